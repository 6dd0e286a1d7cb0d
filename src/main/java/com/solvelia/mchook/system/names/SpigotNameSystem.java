/*
 * Periodically renames the Discord member of each linked online player, in every guild, to that
 * player's display name, using one repeating sync task scheduled from setup.
 */
package com.solvelia.mchook.system.names;

import com.solvelia.mchook.main.MCHook;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class SpigotNameSystem extends NameSystem {

    public SpigotNameSystem(MCHook mcHook) {
        super(mcHook);
    }

    /**
     * The first run comes 200 ticks (10 seconds) after scheduling; with DaysTillUpdate 1, the
     * period is 1 × 24 × 60 × 60 × 20 = 1,728,000 ticks.
     */
    @Override
    public void setup() {
        // The period converts the configured days into server ticks (20 per second)
        Bukkit.getScheduler().scheduleSyncRepeatingTask((Plugin) get("plugin"), () -> {
            Bukkit.getOnlinePlayers().forEach(player -> {
                // Players with no entry in the users list are skipped.
                if (getUserList("users").getUser(player.getUniqueId()) == null) return;
                getBot("bot").getBot().getGuilds().forEach(guild -> {
                    // The user is looked up again by UUID for each guild, and requireNonNull
                    // throws when that Discord ID is not a member of the guild.
                    Objects.requireNonNull(guild.getMemberById(getUserList("users").getUser(player.getUniqueId()).getDiscordID())).modifyNickname(player.getDisplayName()).reason("Updated Player Name").queue();
                });
            });
        }, 200, (long)(getConfig("config").getConfig().getDouble("NameSystem.DiscordNameSync.DaysTillUpdate") * 24D * 60D * 60D * 20D));
    }
}
