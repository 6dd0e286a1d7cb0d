/*
 * Registers a plugin system named MusicBot that, once enabled, adds the play slash command to the
 * bot looked up under "bot", handing it this system's one YoutubeDownloader.
 */
package com.solvelia.mchook.system.music;

import com.solvelia.mchook.api.youtubedownloader.YoutubeDownloader;
import com.solvelia.mchook.main.MCHook;

public class MusicBot extends com.solvelia.mchook.main.objects.System {

    YoutubeDownloader youtubeDownloader = new YoutubeDownloader();

    public MusicBot(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public String getName() {
        return "MusicBot";
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    public void onEnable() {
        super.onEnable();
        getBot("bot").addCommand(new MusicCommand(youtubeDownloader));
    }
}
