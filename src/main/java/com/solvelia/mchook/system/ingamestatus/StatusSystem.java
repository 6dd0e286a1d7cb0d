/*
 * Shared base for the status variants, handling their config defaults and enable sequence. onLoad
 * writes the default StatusSystem keys once, using "ID" as the unset value for role and channel
 * IDs. onEnable stops if StatusSystem.Enabled is false. Otherwise it calls the variant's setup and
 * registers a bot listener that posts welcome and farewell lines when Discord members join or
 * leave a guild.
 */
package com.solvelia.mchook.system.ingamestatus;

import com.solvelia.mchook.main.MCHook;

import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.events.guild.member.GuildMemberRemoveEvent;

public abstract class StatusSystem extends com.solvelia.mchook.main.objects.System {

    /**
     * Package-private, so only classes in this package can construct a status system.
     */
    StatusSystem(MCHook plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        // The returned name also forms the config prefix read in onEnable, giving the key
        // StatusSystem.Enabled.
        return "StatusSystem";
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // Defaults are written only while configCreated is false, so values an admin has already
        // changed are not overwritten here.
        if (!getBoolean("configCreated")) {
            getConfig("config").getConfig().set("StatusSystem.Enabled", true);
            getConfig("config").getConfig().set("StatusSystem.OnlineRoleID","ID");
            getConfig("config").getConfig().set("StatusSystem.OfflineRoleID","ID");
            getConfig("config").getConfig().set("StatusSystem.UpdateChannel.ID","ID");
            getConfig("config").getConfig().set("StatusSystem.UpdateChannel.MessageFormat.OnJoin","**[player]** joined the game.");
            getConfig("config").getConfig().set("StatusSystem.UpdateChannel.MessageFormat.OnLeave","**[player]** left the game.");
            getConfig("config").getConfig().set("StatusSystem.WelcomeChannel.ID", "ID");
            // [user] in the welcome formats is replaced with the member's effective name by the
            // listener in onEnable.
            getConfig("config").getConfig().set("StatusSystem.WelcomeChannel.MessageFormat.OnJoin", "[user] has joined the discord server!");
            getConfig("config").getConfig().set("StatusSystem.WelcomeChannel.MessageFormat.OnLeave", "[user] has left the discord server.");
            getConfig("config").saveConfig();
        }
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // A missing Enabled key counts as true, so the system runs unless it is explicitly
        // switched off.
        if (!getConfig("config").getConfig().getBoolean(getName() + ".Enabled", true)) {
            getLogger().info(getName() + " Disabled.");
            return;
        }

        // setup runs before the Discord listener is added, so the variant's Minecraft handlers are
        // in place first.
        setup();

        // The listener receives every bot event; only guild member join and remove events produce
        // a message.
        getBot("bot").addEvent(genericEvent -> {
            if (genericEvent instanceof GuildMemberJoinEvent) {
                // Returns false without sending while the welcome channel ID is still the "ID"
                // default.
                if (getConfig("config").getConfig().get("StatusSystem.WelcomeChannel.ID").equals("ID")) {
                    getLogger().info("Config option: 'StatusSystem.WelcomeChannel.ID' is not setup.");
                    return false;
                }
                GuildMemberJoinEvent event = ((GuildMemberJoinEvent) genericEvent);
                // Example: with "[user] has joined the discord server!" and a member whose
                // effective name is Robin, the posted text is "Robin has joined the discord
                // server!".
                event.getGuild().getTextChannelById(getConfig("config").getConfig()
                        .getLong("StatusSystem.WelcomeChannel.ID")).sendMessage(getConfig("config").getConfig()
                        .getString("StatusSystem.WelcomeChannel.MessageFormat.OnJoin").replace("[user]",
                                event.getMember().getEffectiveName())).queue();
                // true is returned only after a welcome or farewell message has been queued; every
                // other path returns false.
                return true;
            }
            if (genericEvent instanceof GuildMemberRemoveEvent) {
                if (getConfig("config").getConfig().get("StatusSystem.WelcomeChannel.ID").equals("ID")) {
                    getLogger().info("Config option: 'StatusSystem.WelcomeChannel.ID' is not setup.");
                    return false;
                }
                GuildMemberRemoveEvent event = ((GuildMemberRemoveEvent) genericEvent);
                event.getGuild().getTextChannelById(getConfig("config").getConfig()
                        .getLong("StatusSystem.WelcomeChannel.ID")).sendMessage(getConfig("config").getConfig()
                        .getString("StatusSystem.WelcomeChannel.MessageFormat.OnLeave").replace("[user]",
                                event.getMember().getEffectiveName())).queue();
                return true;
            }
            return false;
        });

    }

    /**
     * Each variant registers its own Minecraft-side handlers here, and onEnable calls it only when
     * the system is enabled.
     */
    public abstract void setup();
}
