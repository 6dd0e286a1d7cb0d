// Stand-in for Bukkit's EventPriority (the Spigot API is not served): listeners run in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
