/*
 * Pairs an enchantment with a level in two final fields read back through getters; neither value
 * is checked, so null or any int is kept as given.
 */
package com.solvelia.mchook.api.inventoryapi.items;

import org.bukkit.enchantments.Enchantment;

/**
 * An enchantment and the level to give it, for WrappedItemStack.withEnchants.
 */
public class WrappedEnchantment {
    private final Enchantment enchantment;
    private final int level;

    public WrappedEnchantment(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public int getLevel() {
        return level;
    }
}
