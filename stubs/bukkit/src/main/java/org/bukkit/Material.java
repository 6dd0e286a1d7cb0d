// Stand-in for Bukkit's Material (the Spigot API is not served): a modest list of blocks and items with their stack sizes.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, OAK_PLANKS, COBBLESTONE, CHEST, DIAMOND, DIAMOND_SWORD(1), GOLDEN_APPLE, ENDER_PEARL(16),
    WHITE_BANNER(16), RED_BANNER(16), WRITTEN_BOOK(16), WRITABLE_BOOK(1), PLAYER_HEAD, LEATHER_HELMET(1),
    LEATHER_CHESTPLATE(1), LEATHER_LEGGINGS(1), LEATHER_BOOTS(1), FILLED_MAP, POTION(1), SPLASH_POTION(1),
    GRAY_STAINED_GLASS_PANE;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /**
     * How many of this material fit in one slot.
     */
    public int getMaxStackSize() {
        return maxStackSize;
    }
}
