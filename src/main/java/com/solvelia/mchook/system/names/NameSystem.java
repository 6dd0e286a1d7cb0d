/*
 * Keeps Discord nicknames in step with Minecraft names. On load it writes default config keys; on
 * enable it stops if sync is disabled, or else listens for user verification and renames the
 * verified member in each guild the bot is in, then calls the subclass's setup, which therefore
 * runs only when sync is enabled.
 */
package com.solvelia.mchook.system.names;

import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.main.MCHook;
import com.solvelia.mchook.system.verification.events.SpigotVerifyUserEvent;

import java.util.Objects;

import org.bukkit.plugin.Plugin;

public abstract class NameSystem extends com.solvelia.mchook.main.objects.System {
    NameSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public String getName() {
        return "NameSystem";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Defaults are written only while the configCreated flag is false, and the keys carry the
        // system name as prefix, e.g. NameSystem.DiscordNameSync.Enabled.
        if (!getBoolean("configCreated")) {
            getConfig("config").getConfig().set(getName() + ".DiscordNameSync.Enabled", true);
            getConfig("config").getConfig().set(getName() + ".DiscordNameSync.DaysTillUpdate", 1);
        }
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // A missing Enabled key counts as true.
        if (!getConfig("config").getConfig().getBoolean(getName() + ".DiscordNameSync.Enabled", true)) {
            getLogger().info(getName() + " Disabled.");
            return;
        }
        new Events<>((Plugin) get("plugin"), SpigotVerifyUserEvent.class).onEvent(event -> {
            getBot("bot").getBot().getGuilds().forEach(guild -> {
                // Return only leaves this guild's lambda, so the owner is skipped here while other
                // guilds are still renamed.
                if (guild.getOwner().getUser().getIdLong() == event.getUser().getDiscordID()) {
                    getLogger().info("Skipped syncing discord owner name. Maybe sync your name yourself.");
                    return;
                }
                // requireNonNull throws when the verified user is not a member of this guild.
                Objects.requireNonNull(guild.getMemberById(event.getUser().getDiscordID())).modifyNickname(event.getUser().getMinecraftName()).reason("Updated Player Name").queue();
            });
        });
        setup();
    }

    public abstract void setup();
}
