/*
 * Handles the Discord "verify" command, which links the caller's Discord id to a player through
 * the code in the first argument. UserList.verifyUser decides whether the code is accepted. If it
 * is accepted, each guild role named like the configured verified role fires a
 * SpigotVerifyUserEvent and is given to the member. The verified-player stat is counted only when
 * such a role exists. Each reply text comes from the config.
 */
package com.solvelia.mchook.system.verification.discordcommands;

import com.solvelia.discord.object.ProgramCommand;
import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.system.bstats.StatSystem;
import com.solvelia.mchook.system.verification.events.SpigotVerifyUserEvent;
import com.solvelia.mchook.system.verification.objects.UserList;

import java.util.List;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;

import org.bukkit.Bukkit;

public class VerifyDiscordCommand extends ProgramCommand {
    private Config config;
    private UserList users;
    private StatSystem statSystem;

    public VerifyDiscordCommand(final Config config, UserList users, final StatSystem statSystem) {
        this.config = config;
        this.users = users;
        this.statSystem = statSystem;
    }

    public String getLabel() {
        return "verify";
    }

    public String getDescription() {
        return config.getConfig().getString("Discord.Commands.Verify.Description");
    }

    public Permission getPermissionNeeded() {
        // Any member who can send messages may run this command.
        return Permission.MESSAGE_SEND;
    }


    public boolean run(final User user, final MessageChannel channel, final Guild guild, final String label, final List<String> args) {
        // With no arguments there is no code to check, so the reply is the same rejection as a
        // wrong code.
        if (args.size() == 0) {
            channel.sendMessage(config.getConfig().getString("Discord.Commands.Verify.Rejected")).queue(delete());
            return true;
        }
        if (users.verifyUser(args.get(0), user.getIdLong())) {
            boolean worked = false;
            for (Role role : guild.getRoles()) {
                // Roles are matched by exact name against the configured value. Several roles with
                // that name each trigger the event and the role grant.
                if (role.getName().equals(config.getConfig().getString("Bot.Verified.Role"))) {
                    // The event fires before the role is added, once for each matching role.
                    Bukkit.getPluginManager().callEvent(new SpigotVerifyUserEvent(users.getUser(user.getIdLong())));
                    // complete() blocks until Discord has applied the role.
                    guild.addRoleToMember(guild.getMember(user), role).complete();
                    worked = true;
                }
            }
            // When no role with the configured name exists, the code is already accepted but the
            // reply says Waiting and the stat is not counted.
            if (worked) {
                statSystem.addPlayersVerified();
                channel.sendMessage(config.getConfig().getString("Discord.Commands.Verify.Accepted")).queue(delete());
            }
            else
                channel.sendMessage(config.getConfig().getString("Discord.Commands.Verify.Waiting")).queue(delete());
            return true;
        } else {
            channel.sendMessage(config.getConfig().getString("Discord.Commands.Verify.Rejected")).queue(delete());
        }
        return true;
    }

}
