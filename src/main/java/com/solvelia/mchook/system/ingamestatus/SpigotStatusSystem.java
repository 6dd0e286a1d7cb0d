/*
 * Links Minecraft presence to Discord through three event handlers that setup attaches to the
 * plugin. A player in the user list gets the online role and loses the offline role on join, and
 * the reverse on quit, in every guild where their linked Discord ID is a member. After the role
 * step, each handler posts a formatted join or leave line to the configured update channel. A
 * verify event grants the online role right away. Every handler rereads its settings from the
 * shared config and treats the literal "ID" as not configured.
 */
package com.solvelia.mchook.system.ingamestatus;

import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.main.MCHook;
import com.solvelia.mchook.system.verification.events.SpigotVerifyUserEvent;

import java.util.Objects;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.TextChannel;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class SpigotStatusSystem extends StatusSystem {

    public SpigotStatusSystem(MCHook plugin) {
        super(plugin);
    }

    public void setup() {
        // The three wrappers share the plugin from get("plugin"); each only starts handling once
        // onEvent is given a lambda below.
        Events<PlayerJoinEvent> playerJoinEvent = new Events<>((Plugin) get("plugin"), PlayerJoinEvent.class);
        Events<PlayerQuitEvent> playerQuitEvent = new Events<>((Plugin) get("plugin"), PlayerQuitEvent.class);
        Events<SpigotVerifyUserEvent> verifyUserEvent = new Events<>((Plugin) get("plugin"), SpigotVerifyUserEvent.class);

        //Player Join Event
        playerJoinEvent.onEvent(event -> {
            // Unregistered players skip the role block entirely but still reach the channel
            // message further down.
            if (getUserList("users").getUser(event.getPlayer().getUniqueId()) != null) {
                // Either role ID left as "ID" ends the handler, so for a registered player neither
                // roles nor the join line are sent.
                if (getConfig("config").getConfig().getString("StatusSystem.OnlineRoleID").equals("ID") ||
                        getConfig("config").getConfig().getString("StatusSystem.OfflineRoleID").equals("ID")) {
                    getLogger().warning("Config option: 'StatusSystem.OnlineRoleID' and/or '" +
                            "StatusSystem.OfflineRoleID' are not setup.");
                    return;
                }

                // The user is re-fetched from the list for each guild, and guilds without a member
                // for that Discord ID are skipped.
                for (Guild guild : getBot("bot").getBot().getGuilds()) {
                    if (guild.getMemberById(getUserList("users")
                            .getUser(event.getPlayer().getUniqueId()).getDiscordID()) != null) {
                        //Give Online Role
                        guild.addRoleToMember(guild.getMemberById(getUserList("users")
                                .getUser(event.getPlayer().getUniqueId()).getDiscordID()),
                                guild.getRoleById(getConfig("config").getConfig()
                                        .getLong("StatusSystem.OnlineRoleID"))).queue();
                        //Remove Offline Role
                        guild.removeRoleFromMember(guild.getMemberById(getUserList("users")
                                .getUser(event.getPlayer().getUniqueId()).getDiscordID()),
                                guild.getRoleById(getConfig("config").getConfig()
                                        .getLong("StatusSystem.OfflineRoleID"))).queue();
                    }
                }
            }

            // This check sits after the role block, so role requests may already be queued when an
            // unset channel ID returns here.
            if (getConfig("config").getConfig().getString("StatusSystem.UpdateChannel.ID").equals("ID")) {
                getLogger().warning("Config option: 'StatusSystem.UpdateChannel.ID' is not setup.");
                return;
            }

            // Each guild is asked for the channel, and only one that actually contains the
            // configured ID yields a non-null channel.
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                long id = getConfig("config").getConfig().getLong("StatusSystem.UpdateChannel.ID");
                String player = event.getPlayer().getName();
                // The empty default guarantees requireNonNull passes; without an OnJoin format the
                // text stays empty.
                String message = "";
                if (getConfig("config").getConfig().getString("StatusSystem.UpdateChannel.MessageFormat.OnJoin") != null) {
                    message = getConfig("config").getConfig().getString("StatusSystem.UpdateChannel.MessageFormat.OnJoin");
                }
                // All [player] markers take the account name, e.g. "**[player]** joined the game."
                // with Alex gives "**Alex** joined the game.".
                message = Objects.requireNonNull(message).replace("[player]", player);

                TextChannel channel = guild.getTextChannelById(id);
                if (channel != null) {
                    channel.sendMessage(message).queue();
                }
            }

        });

        //Player Quit Event
        playerQuitEvent.onEvent(event -> {
            // Registered-player gate again, followed by the role swap in the opposite direction to
            // the join handler.
            if (getUserList("users").getUser(event.getPlayer().getUniqueId()) != null) {
                if (getConfig("config").getConfig().getString("StatusSystem.OnlineRoleID").equals("ID") ||
                        getConfig("config").getConfig().getString("StatusSystem.OfflineRoleID").equals("ID")) {
                    getLogger().warning("Config option: 'StatusSystem.OnlineRoleID' and/or '" +
                            "StatusSystem.OfflineRoleID' are not setup.");
                    return;
                }

                for (Guild guild : getBot("bot").getBot().getGuilds()) {
                    if (guild.getMemberById(getUserList("users")
                            .getUser(event.getPlayer().getUniqueId()).getDiscordID()) != null) {
                        //Give Offline Role
                        guild.addRoleToMember(guild.getMemberById(getUserList("users")
                                .getUser(event.getPlayer().getUniqueId()).getDiscordID()),
                                guild.getRoleById(getConfig("config").getConfig()
                                        .getLong("StatusSystem.OfflineRoleID"))).queue();
                        //Remove Online Role
                        guild.removeRoleFromMember(guild.getMemberById(getUserList("users")
                                .getUser(event.getPlayer().getUniqueId()).getDiscordID()),
                                guild.getRoleById(getConfig("config").getConfig()
                                        .getLong("StatusSystem.OnlineRoleID"))).queue();
                    }
                }
            }

            // Read as a string first so that a missing key is caught by the null check before
            // equals is called.
            String channelStatus = getConfig("config").getConfig().getString("StatusSystem.UpdateChannel.ID");
            if (channelStatus == null) {
                getLogger().warning("Config option: 'StatusSystem.UpdateChannel.ID' is not setup.");
                return;
            }

            // Both the missing and the placeholder case log the same warning and return.
            if (channelStatus.equals("ID")) {
                getLogger().warning("Config option: 'StatusSystem.UpdateChannel.ID' is not setup.");
                return;
            }

            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                TextChannel channel = guild.getTextChannelById(getConfig("config").getConfig().getLong("StatusSystem.UpdateChannel.ID"));
                // Without an OnLeave format, message stays null and no guild receives a leave
                // line.
                String message = getConfig("config").getConfig().getString("StatusSystem.UpdateChannel.MessageFormat.OnLeave");
                if (message != null) {
                    message = message.replace("[player]", event.getPlayer().getName());
                }

                if (message != null && channel != null) {
                    channel.sendMessage(message).queue();
                }

            }

        });

        //On Verify
        verifyUserEvent.onEvent(event -> {
            // The event supplies the verified user directly, but all three config IDs must be set
            // before the role is granted.
            if (getConfig("config").getConfig().getString("StatusSystem.OnlineRoleID").equals("ID") ||
                    getConfig("config").getConfig().getString("StatusSystem.OfflineRoleID").equals("ID")) {
                getLogger().warning("Config option: 'StatusSystem.OnlineRoleID' and/or '" +
                        "StatusSystem.OfflineRoleID' are not setup.");
                return;
            }
            if (getConfig("config").getConfig().getString("StatusSystem.UpdateChannel.ID").equals("ID")) {
                getLogger().warning("Config option: 'StatusSystem.UpdateChannel.ID' is not setup.");
                return;
            }

            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                // Adds only the online role; the offline role is not removed on verification.
                if (guild.getMemberById(event.getUser().getDiscordID()) != null) {
                    guild.addRoleToMember(guild.getMemberById(event.getUser().getDiscordID()),
                            guild.getRoleById(getConfig("config").getConfig().getLong("StatusSystem.OnlineRoleID"))).queue();
                }
            }

        });
    }
}
