// Stand-in for Bukkit's Enchantment (the Spigot API is not served): a few enchantments with their highest normal level.
package org.bukkit.enchantments;

public enum Enchantment {
    PROTECTION(4), SHARPNESS(5), EFFICIENCY(5), UNBREAKING(3), FORTUNE(3), MENDING(1);

    private final int maxLevel;

    Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
