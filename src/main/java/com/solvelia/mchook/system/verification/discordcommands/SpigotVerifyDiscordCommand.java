/*
 * Provides the Discord /verify slash command that takes the token a player received in game. run
 * asks the shared UserList to link that token to the calling Discord user. On success it fires the
 * verify event on the server thread, adds the configured role unless the event is cancelled,
 * counts the verification and replies. Every reply is a config string sent through the interaction
 * hook.
 */
package com.solvelia.mchook.system.verification.discordcommands;

import com.solvelia.discord.object.ProgramCommand;
import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.main.MCHookSpigot;
import com.solvelia.mchook.system.bstats.StatSystem;
import com.solvelia.mchook.system.verification.events.SpigotVerifyUserEvent;
import com.solvelia.mchook.system.verification.objects.UserList;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

import org.bukkit.Bukkit;

public class SpigotVerifyDiscordCommand extends ProgramCommand {

    /**
     * Shared with the Minecraft side, so a link made here is seen by /unverify and saved on
     * disable.
     */
    private Config config;
    private UserList users;
    private StatSystem statSystem;

    public SpigotVerifyDiscordCommand(Config config, UserList users, StatSystem statSystem) {
        this.config = config;
        this.users = users;
        this.statSystem = statSystem;
    }

    public String getLabel() {
        return "verify";
    }

    public String getDescription() {
        return config.getConfig().getString("VerificationSystem.VerifyCommand.Discord.Description");
    }

    public Permission getPermissionNeeded() {
        // Anyone allowed to send messages can run the command.
        return Permission.MESSAGE_SEND;
    }

    public List<OptionData> getOptionData() {
        // One required string option; its name must match the getOption lookup in run.
        return Collections.singletonList(new OptionData(OptionType.STRING, "verification_token", "The token you receive in game when starting the verification process.", true));
    }

    public boolean run(SlashCommandEvent event) {
        String verifyID = event.getOption("verification_token").getAsString();
        // verifyUser makes the link and reports success; a false result gets the Rejected reply.
        if (users.verifyUser(verifyID, event.getUser().getIdLong())) {
            // With the role unconfigured, the link just made is kept, but no event fires, no role
            // or stat is given, and the user gets the Waiting reply.
            if (config.getConfig().get("VerificationSystem.VerifyRole.ID").equals("RoleID")) {
                event.getHook().sendMessage(config.getConfig().getString("VerificationSystem.VerifyCommand.Discord.Waiting")).queue();
                return true;
            }

            // Looked up on the calling thread; if the id is not a role in this guild, the event
            // still fires but no role is added.
            Role role = event.getGuild().getRoleById(config.getConfig().getLong("VerificationSystem.VerifyRole.ID"));
            // Bukkit events must be fired on the server thread
            Bukkit.getScheduler().runTask(MCHookSpigot.getPlugin(), () -> {
                // The user is found by Discord ID, which the successful verifyUser call has just
                // linked.
                SpigotVerifyUserEvent verifyUserEvent = new SpigotVerifyUserEvent(users.getUser(event.getUser().getIdLong()));
                Bukkit.getPluginManager().callEvent(verifyUserEvent);
                if (!verifyUserEvent.isCanceled()) {
                    if (role != null) {
                        // complete() blocks the server thread until Discord answers.
                        event.getGuild().addRoleToMember(Objects.requireNonNull(event.getGuild().getMember(event.getUser())), role).complete();
                    }
                }
            });

            // The stat is counted without waiting for the scheduled task, so it counts even if a
            // listener later cancels the event.
            if (statSystem != null) {
                statSystem.addPlayersVerified();
            }

            event.getHook().sendMessage(config.getConfig().getString("VerificationSystem.VerifyCommand.Discord.Accepted")).queue();
            return true;
        }

        event.getHook().sendMessage(config.getConfig().getString("VerificationSystem.VerifyCommand.Discord.Rejected")).queue();
        // run returns true on all three paths.
        return true;
    }
}
