/*
 * Runs queued console commands for players on Spigot at three points: when a player joins, when a
 * user is verified while online, and on a ten-minute timer for online players named in the queue.
 * Each trigger dispatches as the console sender and then removes what it ran.
 */
package com.solvelia.mchook.system.queue;

import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.main.MCHook;
import com.solvelia.mchook.main.MCHookSpigot;
import com.solvelia.mchook.system.verification.events.SpigotVerifyUserEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class SpigotQueueSystem extends QueueSystem {

    public SpigotQueueSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public void setup() {
        new Events<>((Plugin) get("plugin"), PlayerJoinEvent.class).onEvent(event -> {
            // Only the first matching entry runs per join, and other commands queued for the same
            // name wait for a later trigger; removal happens after the loop so the list is not
            // changed while it is being iterated.
            QueueSystem.Queue delete = null;
            for (QueueSystem.Queue queue : queues) {
                if (event.getPlayer().getName().equals(queue.getPlayerName())) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), queue.getCommand());
                    delete = queue;
                    break;
                }
            }
            if (delete != null) removeQueue(delete);
        });
        new Events<>((Plugin) get("plugin"), SpigotVerifyUserEvent.class).onEvent(event -> {
            // Verified users who are offline are left for the join handler.
            if (Bukkit.getPlayer(event.getUser().getMinecraftUUID()) == null) return;

            QueueSystem.Queue delete = null;
            for (QueueSystem.Queue queue : queues) {
                if (Bukkit.getPlayer(event.getUser().getMinecraftUUID()).getName().equals(queue.getPlayerName())) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), queue.getCommand());
                    delete = queue;
                    break;
                }
            }
            if (delete != null) removeQueue(delete);
        });
        // The first run comes after 20 ticks (one second), then every 10 × 60 × 20 = 12,000 ticks,
        // or ten minutes.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(MCHookSpigot.getPlugin(), () -> {
            List<QueueSystem.Queue> delete = new ArrayList<>();
            for (QueueSystem.Queue queue : queues) {
                if (Bukkit.getPlayer(queue.getPlayerName()) != null) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), queue.getCommand());
                    delete.add(queue);
                    // Because of the break, each timer run dispatches at most one queued command
                    // in total.
                    break;
                }
            }
            // When nothing was dispatched, the list is empty and removeQueue changes nothing.
            removeQueue(delete);
        }, 20, 10L * 60L * 20L);
    }
}
