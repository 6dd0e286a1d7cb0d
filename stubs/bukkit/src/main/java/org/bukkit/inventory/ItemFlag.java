// Stand-in for Bukkit's ItemFlag (the Spigot API is not served): parts of an item's tooltip to hide.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE, HIDE_DESTROYS, HIDE_PLACED_ON, HIDE_DYE
}
