package com.solvelia.mchook.api.inventoryapi.inventorybase;

import org.bukkit.inventory.ItemStack;

/**
 * A custom inventory that can show a border: its outer ring of slots, that is the first and last row and the first
 * and last column.
 */
public class BorderAbleInventory extends CustomInventory {
    private static final int ROW = 9;

    public BorderAbleInventory(int size, String title) {
        super(size, title);
    }

    /**
     * Sets every border slot to the item, replacing what was there; the inner slots are left as they are.
     */
    public void showBorder(ItemStack item) {
        int rows = getSize() / ROW;
        for (int slot = 0; slot < getSize(); slot++) {
            int row = slot / ROW;
            int column = slot % ROW;
            if (row == 0 || row == rows - 1 || column == 0 || column == ROW - 1) setItem(slot, item);
        }
    }
}
