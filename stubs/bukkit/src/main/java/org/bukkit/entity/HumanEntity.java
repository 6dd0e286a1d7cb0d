// Stand-in for Bukkit's HumanEntity (the Spigot API is not served).
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
