/*
 * Handles the Discord "warn" command, which adds a warning to a verified player. The first
 * argument names the Minecraft player and the other words form the reason. Each user in the shared
 * UserList whose Minecraft name matches gets the reason through addWarns. The channel reply and
 * the console line say whether any user matched.
 */
package com.solvelia.mchook.system.staff.discordcommands;

import com.solvelia.discord.object.ProgramCommand;
import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.system.queue.QueueSystem;
import com.solvelia.mchook.system.verification.objects.UserList;

import java.util.List;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.entities.User;

public class WarnDiscordCommand extends ProgramCommand {

    private Config config;
    private UserList users;
    private QueueSystem queueSystem;

    public WarnDiscordCommand(Config config, UserList users, QueueSystem queueSystem) {
        this.config = config;
        this.users = users;
        this.queueSystem = queueSystem;
    }

    public String getLabel() {
        return "warn";
    }

    public String getDescription() {
        return config.getConfig().getString("Discord.Commands.Warn.Description");
    }

    /**
     * Only members with the ban-members permission may run this command.
     */
    public Permission getPermissionNeeded() {
        return Permission.BAN_MEMBERS;
    }

    public boolean run(User user, MessageChannel channel, Guild guild, String label, List<String> args) {
        // The first argument is the Minecraft name, so args must hold at least one element.
        String username = args.get(0);
        StringBuilder reason = new StringBuilder();
        // Every word equal to the name is dropped, wherever it appears. For example, [Steve, spam,
        // links] builds "spam links " before trimming.
        for (String word : args) {
            if (!word.equals(username)) {
                reason.append(word).append(" ");
            }
        }
        // The reason is empty when only the name was given. The guard skips trimming then, because
        // lastIndexOf would return -1.
        if (reason.length() > 0) {
            reason.deleteCharAt(reason.lastIndexOf(" "));
        }
        boolean worked = false;
        // Every matching user is warned, not just the first one found.
        for (com.solvelia.mchook.system.verification.objects.User u : users.getUsers()) {
            if (u.getMinecraftName().equals(username)) {
                u.addWarns(reason.toString());
                worked = true;
            }
        }
        // Both outcomes return true and only the reply text differs.
        if (!worked) {
            channel.sendMessage("Sorry, couldn't find a user with that name.").queue(delete());
            System.out.println("Sorry, couldn't find a user with that name.");
            return true;
        }
        channel.sendMessage("You have warned " + username + ".").queue(delete());
        System.out.println("You have warned " + username + ".");
        return true;
    }
}
