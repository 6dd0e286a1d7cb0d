// Stand-in for Bukkit's BukkitTask (the Spigot API is not served).
package org.bukkit.scheduler;

public interface BukkitTask {
}
