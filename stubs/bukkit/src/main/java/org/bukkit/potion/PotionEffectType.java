// Stand-in for Bukkit's PotionEffectType (the Spigot API is not served): a few kinds of potion effect.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, STRENGTH, INSTANT_HEALTH, REGENERATION, FIRE_RESISTANCE, INVISIBILITY, NIGHT_VISION, POISON
}
