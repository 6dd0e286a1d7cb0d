// Stand-in for Bukkit's PatternType (the Spigot API is not served): a few banner pattern shapes.
package org.bukkit.block.banner;

public enum PatternType {
    BASE, BORDER, CROSS, STRIPE_TOP, STRIPE_BOTTOM, CREEPER, SKULL
}
