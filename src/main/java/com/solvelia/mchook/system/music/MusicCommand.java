/*
 * Defines the play slash command, which takes a required video_id, finds the voice channel the
 * caller is in, and downloads the video's first audio format to a temp file in the background.
 * When the download finishes, the file is decoded with Java Sound and handed to the guild's audio
 * manager through a MusicSendHandler, and then the bot joins the caller's channel. Download
 * progress and errors go to standard output.
 */
package com.solvelia.mchook.system.music;

import com.solvelia.discord.object.ProgramCommand;
import com.solvelia.mchook.api.youtubedownloader.OnYoutubeDownloadListener;
import com.solvelia.mchook.api.youtubedownloader.YoutubeDownloader;
import com.solvelia.mchook.api.youtubedownloader.YoutubeException;
import com.solvelia.mchook.api.youtubedownloader.model.YoutubeVideo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.VoiceChannel;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.managers.AudioManager;

public class MusicCommand extends ProgramCommand {

    YoutubeDownloader youtubeDownloader;
    public MusicCommand(YoutubeDownloader youtubeDownloader) {
        this.youtubeDownloader = youtubeDownloader;
    }

    @Override
    public String getLabel() {
        return "play";
    }

    @Override
    public String getDescription() {
        return "Play a song/video from YouTube.";
    }

    @Override
    public List<OptionData> getOptionData() {
        return Arrays.asList(new OptionData(OptionType.STRING, "video_id", "The video's id tag.", true));
    }

    @Override
    protected boolean run(SlashCommandEvent event) {
        VoiceChannel voiceChannel = null;

        // Scans every voice channel of the guild, matching members by user ID; with no break, the
        // last match is kept, and the result stays null when the caller is in no channel.
        for (VoiceChannel vc : event.getGuild().getVoiceChannels()) {
            for (Member member : vc.getMembers()) {
                if (member.getUser().getIdLong() == event.getUser().getIdLong()) {
                    voiceChannel = vc;
                }
            }
        }
        if (voiceChannel == null) {
            // Callers outside voice get a notice in the text channel, and the command ends before
            // any download starts.
            event.getChannel().sendMessage("Sorry, you need to be in the voice channel to use this command.").queue(delete());
            return true;
        }
        String video_id = event.getOption("video_id").getAsString();
        try {
            YoutubeVideo video = youtubeDownloader.getVideo(video_id);
            // The listener below can only capture effectively final locals, and voiceChannel is
            // reassigned in the loop above.
            final VoiceChannel finalVoiceChannel = voiceChannel;
            // The temp file uses youtube-download as its prefix and the video ID as its suffix.
            video.downloadAsync(video.audioFormats().get(0), File.createTempFile("youtube-download", video_id), new OnYoutubeDownloadListener() {
                @Override
                public void onDownloading(int progress) {
                    System.out.printf("Downloaded %d%%\n", progress);
                }
                @Override
                public void onFinished(File file) {
                    AudioManager audio = event.getGuild().getAudioManager();
                    try {
                        // The handler is set before the connection opens; if AudioSystem cannot
                        // recognize the file's format, the exception is printed and the bot does
                        // not join.
                        audio.setSendingHandler(new MusicSendHandler(AudioSystem.getAudioInputStream(file)));
                        audio.openAudioConnection(finalVoiceChannel);
                    } catch (UnsupportedAudioFileException | IOException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable throwable) {
                    System.out.println("Error: " + throwable.getLocalizedMessage());
                }
            });
        } catch (YoutubeException | IOException e) {
            e.printStackTrace();
        }
        event.getHook().sendMessage("Queuing the song.").queue(delete());
        return false;
    }
}
