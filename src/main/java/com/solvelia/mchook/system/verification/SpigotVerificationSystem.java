/*
 * Handles the Minecraft side of linking a player to a Discord account. setup registers an in-game
 * command that issues a token, an /unverify command that removes the Discord roles and the stored
 * link, and a listener that runs console commands when a verify event fires. It can also register
 * the Discord slash command that takes the token, giving it the same config, user list and stat
 * system so both sides share one state. Everything is reached through named lookups such as
 * "config", "users" and "bot", and the base class's onEnable calls setup only after it has
 * reloaded the user list.
 */
package com.solvelia.mchook.system.verification;

import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.main.MCHook;
import com.solvelia.mchook.system.verification.discordcommands.SpigotVerifyDiscordCommand;
import com.solvelia.mchook.system.verification.events.SpigotUnverifyUserEvent;
import com.solvelia.mchook.system.verification.events.SpigotVerifyUserEvent;
import com.solvelia.mchook.system.verification.objects.User;
import com.solvelia.mchook.system.verification.objects.UserAwaitingConf;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class SpigotVerificationSystem extends VerificationSystem {
    /**
     * When false, setup skips the Discord verify command, leaving only the in-game commands and
     * the verify listener.
     */
    boolean keepDiscordCommand;

    public SpigotVerificationSystem(MCHook mcHook, boolean keepDiscordCommand) {
        super(mcHook);
        this.keepDiscordCommand = keepDiscordCommand;
    }

    /**
     * Defaults to registering the Discord verify command as well.
     */
    public SpigotVerificationSystem(MCHook mcHook) {
        super(mcHook);
        this.keepDiscordCommand = true;
    }

    @Override
    public void setup() {
        // The Discord command is handed the list stored under "users" at this point, which
        // onEnable has just replaced and loaded.
        if (keepDiscordCommand)
            this.getBot("bot").addCommand(
                    new SpigotVerifyDiscordCommand(
                            this.getConfig("config"),
                            this.getUserList("users"),
                            this.getStatSystem("statSystem")
                            )
                    );

        // Label, description, permission and usage are read from config once, at registration, so
        // renaming the command means editing the config.
        getCommandAPI().addCommand(this.getConfig("config").getConfig().getString("VerificationSystem.VerifyCommand.Minecraft.Label"), this.getConfig("config").getConfig().getString("VerificationSystem.VerifyCommand.Minecraft.Description"), this.getConfig("config").getConfig().getString("VerificationSystem.VerifyCommand.Minecraft.Permission"), this.getConfig("config").getConfig().getString("VerificationSystem.VerifyCommand.Minecraft.Usage"), (sender, args) -> {
            if (sender instanceof Player player) {
                // A player who is already linked, or already holds a pending token, is told to
                // unverify instead of receiving a second token.
                if (getUserList("users").getUser(player.getUniqueId()) != null || getUserList("users").getUserAwaitingConf(player.getUniqueId()) != null) {
                    player.sendMessage("§cWait, are you sure you want to re-sync your discord account? If so type '/unverify'.");
                    return;
                }

                // addUser may return null, in which case the player gets no message at all.
                UserAwaitingConf user = getUserList("users").addUser(player.getUniqueId());
                if (user != null) {
                    // The [token] placeholder is replaced with the pending entry's random token
                    // and & colour codes are translated; a missing message key falls back to an
                    // empty string.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(this.getConfig("config").getConfig().getString("VerificationSystem.VerifyCommand.Minecraft.Message", "")).replace("[token]", user.getRandom())));
                }
            }
        });
        // /unverify reuses the verify command's permission but has a fixed label, description and
        // usage.
        getCommandAPI().addCommand("unverify", "Unverify your discord account.", this.getConfig("config").getConfig().getString("VerificationSystem.VerifyCommand.Minecraft.Permission"), "/unverify", (sender, args) -> {
            if (sender instanceof Player player) {
                // Only linked players go on; a player holding just a pending token gets no reply.
                if (getUserList("users").getUser(player.getUniqueId()) != null) {
                    // "RoleID" is the default written by onLoad, so seeing it means the role was
                    // never configured, and nothing is undone, not even the local link.
                    if (Objects.equals(this.getConfig("config").getConfig().get("VerificationSystem.VerifyRole.ID"), "RoleID")) {
                        this.getLogger().warning("Config option: 'VerificationSystem.VerifyRole.ID' is not setup.");
                        return;
                    }
                    User user = getUserList("users").getUser(player.getUniqueId());
                    SpigotUnverifyUserEvent unverifyUserEvent = new SpigotUnverifyUserEvent(user);
                    // Listeners may cancel the event, which leaves both the Discord roles and the
                    // stored link untouched.
                    Bukkit.getPluginManager().callEvent(unverifyUserEvent);
                    if (!unverifyUserEvent.isCanceled()) {
                        // Every guild the bot is in is visited; a guild without the verify role
                        // ends the whole command through return, before the link is removed or any
                        // message is sent.
                        for (Guild guild : this.getBot("bot").getBot().getGuilds()) {
                            if (guild.getRoleById(this.getConfig("config").getConfig().getLong("VerificationSystem.VerifyRole.ID")) == null) {
                                this.getLogger().warning("Config option: 'VerificationSystem.VerifyRole.ID' is not setup.");
                                return;
                            }
                            if (user != null) {
                                Member member = guild.getMemberById(user.getDiscordID());
                                if (member != null) {
                                    // Collects whichever of the verify, online and offline roles
                                    // exist in this guild; missing ones are logged and skipped.
                                    List<Role> roles = new ArrayList<>();
                                    if (guild.getRoleById(this.getConfig("config").getConfig().getLong("VerificationSystem.VerifyRole.ID")) != null) {
                                        roles.add(guild.getRoleById(this.getConfig("config").getConfig().getLong("VerificationSystem.VerifyRole.ID")));
                                    } else {
                                        this.getLogger().warning("Path 'VerificationSystem.VerifyRole.ID' was not found.");
                                    }
                                    if (guild.getRoleById(this.getConfig("config").getConfig().getLong("StatusSystem.OnlineRoleID")) != null) {
                                        roles.add(guild.getRoleById(this.getConfig("config").getConfig().getLong("StatusSystem.OnlineRoleID")));
                                    } else {
                                        this.getLogger().warning("Path 'StatusSystem.OnlineRoleID' was not found.");
                                    }
                                    if (guild.getRoleById(this.getConfig("config").getConfig().getLong("StatusSystem.OfflineRoleID")) != null) {
                                        roles.add(guild.getRoleById(this.getConfig("config").getConfig().getLong("StatusSystem.OfflineRoleID")));
                                    } else {
                                        this.getLogger().warning("Path 'StatusSystem.OfflineRoleID' was not found.");
                                    }
                                    // Stagger role removals by 20 ms each
                                    int i = 0;
                                    for (Role role : roles) {
                                        // i restarts at 0 for each guild, so with three roles the
                                        // removals are queued after 0, 20 and 40 ms.
                                        guild.removeRoleFromMember(member, role).queueAfter(20L * i, TimeUnit.MILLISECONDS);
                                        i++;
                                    }
                                }
                            }
                        }
                        // The local link is removed once all guilds are done, whether or not the
                        // member was found in any of them.
                        getUserList("users").removeUser(player.getUniqueId());
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(this.getConfig("config").getConfig().getString("VerificationSystem.UnVerifyCommand.Minecraft.Message"))));
                        // In each command, [player] becomes the display name and [uuid] the UUID,
                        // and every "/" is removed, not only a leading one; for a player shown as
                        // Steve, "/say [player] left" runs as "say Steve left" from the console.
                        for (String command : this.getConfig("config").getConfig().getStringList("VerificationSystem.VerifyRole.UnVerifyCommands")) {
                            command = command
                                    .replace("[player]", player.getDisplayName())
                                    .replace("[uuid]", player.getUniqueId() +"")
                                    .replace("/", "");
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                        }
                    }
                }
            }
        });
        // Runs the configured success commands for each verify event, using the user's Minecraft
        // name for [player], where /unverify uses the display name.
        Events<SpigotVerifyUserEvent> verifyUserEvents = new Events<>((Plugin) this.get("plugin"), SpigotVerifyUserEvent.class);
        verifyUserEvents.onEvent(event -> {
            // Logs a warning and runs no commands if the list lookup returns null.
            if (this.getConfig("config").getConfig().getStringList("VerificationSystem.VerifyRole.SuccessCommands") == null) {
                this.getLogger().warning("Path 'VerificationSystem.VerifyRole.SuccessCommands' was not found.");
                return;
            }
            for (String command : this.getConfig("config").getConfig().getStringList("VerificationSystem.VerifyRole.SuccessCommands")) {
                command = command
                        .replace("[player]", event.getUser().getMinecraftName())
                        .replace("[uuid]", event.getUser().getMinecraftUUID() +"")
                        .replace("/", "");
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            }
        });
    }
}
