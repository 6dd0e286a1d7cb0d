// Stand-in for Bukkit's BukkitScheduler (the Spigot API is not served): tasks run on the server's main thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    /**
     * Returns the task id; delay and period are in ticks (20 a second).
     */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
}
