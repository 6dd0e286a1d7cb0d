/*
 * Gives Discord members online and offline roles and posts join and leave lines without relying on
 * linked accounts. setup attaches a join and a quit handler to the plugin. Each handler compares
 * the player's display name with every member's server nickname in every guild the bot is in. On a
 * match, the join handler adds the online role and removes the offline role, and the quit handler
 * does the reverse. Both handlers then post a formatted message to the configured update channel
 * in each guild.
 */
package com.solvelia.mchook.system.ingamestatus;

import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.main.MCHook;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class SpigotUnverifiedStatusSystem extends StatusSystem {

    public SpigotUnverifiedStatusSystem(MCHook plugin) {
        super(plugin);
    }

    public void setup() {
        Events<PlayerJoinEvent> playerJoinEvent = new Events<>((Plugin) get("plugin"), PlayerJoinEvent.class);
        Events<PlayerQuitEvent> playerQuitEvent = new Events<>((Plugin) get("plugin"), PlayerQuitEvent.class);

        //Player Join Event
        playerJoinEvent.onEvent(event -> {
            if (getConfig("config").getConfig().getString("StatusSystem.OnlineRoleID").equals("ID") ||
                    getConfig("config").getConfig().getString("StatusSystem.OfflineRoleID").equals("ID")) {
                getLogger().warning("Config option: 'StatusSystem.OnlineRoleID' and/or '" +
                        "StatusSystem.OfflineRoleID' are not setup.");
                return;
            }

            for (Guild guild : getBot("bot").getBot().getGuilds()) {

                // Members are matched to the player by their nickname
                for (Member member : guild.getMembers()) {
                    // Members without a nickname have a null nickname, which never equals the
                    // display name; every member sharing the nickname gets the change.
                    if (event.getPlayer().getDisplayName().equals(member.getNickname())) {
                            guild.addRoleToMember(member,
                                    guild.getRoleById(getConfig("config").getConfig()
                                            .getLong("StatusSystem.OnlineRoleID"))).queue();
                            guild.removeRoleFromMember(member,
                                    guild.getRoleById(getConfig("config").getConfig()
                                            .getLong("StatusSystem.OfflineRoleID"))).queue();
                    }
                }

            }

            // Reached after the role loop, so role requests may already be queued when an unset
            // channel ID returns here.
            if (getConfig("config").getConfig().getString("StatusSystem.UpdateChannel.ID").equals("ID")) {
                getLogger().warning("Config option: 'StatusSystem.UpdateChannel.ID' is not setup.");
                return;
            }

            // The message uses the player's display name, e.g. "**[player]** joined the game."
            // with display name Sam gives "**Sam** joined the game.".
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                guild.getTextChannelById(getConfig("config").getConfig()
                        .getLong("StatusSystem.UpdateChannel.ID")).sendMessage(
                                getConfig("config").getConfig()
                                        .getString("StatusSystem.UpdateChannel.MessageFormat.OnJoin").replace("[player]",
                                event.getPlayer().getDisplayName())).queue();
            }

        });

        //Player Quit Event
        playerQuitEvent.onEvent(event -> {
            // Same role-ID gate as on join; it returns before any role change or leave message.
            if (getConfig("config").getConfig().getString("StatusSystem.OnlineRoleID").equals("ID") ||
                    getConfig("config").getConfig().getString("StatusSystem.OfflineRoleID").equals("ID")) {
                getLogger().warning("Config option: 'StatusSystem.OnlineRoleID' and/or '" +
                        "StatusSystem.OfflineRoleID' are not setup.");
                return;
            }

            for (Guild guild : getBot("bot").getBot().getGuilds()) {

                for (Member member : guild.getMembers()) {
                    if (event.getPlayer().getDisplayName().equals(member.getNickname())) {
                        // Adds the offline role and then removes the online role, the mirror of
                        // the join handler.
                        guild.addRoleToMember(member,
                                guild.getRoleById(getConfig("config").getConfig()
                                        .getLong("StatusSystem.OfflineRoleID"))).queue();
                        guild.removeRoleFromMember(member,
                                guild.getRoleById(getConfig("config").getConfig()
                                        .getLong("StatusSystem.OnlineRoleID"))).queue();
                    }
                }

            }

            // An unset update channel stops here, after the role requests for matched members were
            // queued.
            if (getConfig("config").getConfig().getString("StatusSystem.UpdateChannel.ID").equals("ID")) {
                getLogger().warning("Config option: 'StatusSystem.UpdateChannel.ID' is not setup.");
                return;
            }

            // One leave message is sent per guild the bot is in, to the channel with the
            // configured ID, with [player] replaced by the display name.
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                guild.getTextChannelById(getConfig("config").getConfig()
                        .getLong("StatusSystem.UpdateChannel.ID")).sendMessage(
                        getConfig("config").getConfig()
                                .getString("StatusSystem.UpdateChannel.MessageFormat.OnLeave").replace("[player]",
                        event.getPlayer().getDisplayName())).queue();
            }

        });
    }

}
