// Stand-in for the DiscordBotAPI plug-in: a bot command, used as the slash command /label and the text command !label.
package com.solvelia.discord.object;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

public abstract class ProgramCommand {
    public abstract String getLabel();

    public abstract String getDescription();

    /** The slash command's options; none unless overridden. */
    public List<OptionData> getOptionData() {
        return Collections.emptyList();
    }

    /** What the member needs in the channel; null lets anyone use the command. */
    public Permission getPermissionNeeded() {
        return null;
    }

    /** The slash command; the reply is already deferred, so answer through event.getHook(). */
    public boolean run(SlashCommandEvent event) {
        event.getHook().sendMessage("/" + getLabel() + " can't be used as a slash command; type !" + getLabel() + " instead.").queue();
        return false;
    }

    /** The text command "!label args...". */
    public boolean run(User user, MessageChannel channel, Guild guild, String label, List<String> args) {
        channel.sendMessage("!" + label + " can't be used as a text command; use /" + getLabel() + " instead.").queue(delete());
        return false;
    }

    /** Deletes the message it is given after 5 seconds. */
    public Consumer<Message> delete() {
        return message -> message.delete().queueAfter(5, TimeUnit.SECONDS, null, failure -> { });
    }
}
