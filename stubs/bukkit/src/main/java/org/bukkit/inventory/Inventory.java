// Stand-in for Bukkit's Inventory (the Spigot API is not served): numbered slots of item stacks, each held as a copy.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    /**
     * Copies of the stacks, null for an empty slot.
     */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    /**
     * A copy of the stack, or null when the slot is empty.
     */
    public ItemStack getItem(int slot) {
        return slots[slot] == null ? null : slots[slot].clone();
    }

    /**
     * Stores a copy; null, AIR or an amount below 1 empties the slot.
     */
    public void setItem(int slot, ItemStack item) {
        boolean empty = item == null || item.getType() == Material.AIR || item.getAmount() < 1;
        slots[slot] = empty ? null : item.clone();
    }

    /**
     * Tops up similar stacks first, then fills empty slots, up to the material's stack size. Returns what did not
     * fit, keyed by the index of the argument it came from.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) throw new IllegalArgumentException("Item cannot be null");
            ItemStack item = items[i];
            if (item.getType() == Material.AIR) continue;
            int max = item.getType().getMaxStackSize();
            int rest = item.getAmount();
            for (int slot = 0; slot < slots.length && rest > 0; slot++) {
                if (item.isSimilar(slots[slot]) && slots[slot].getAmount() < max) {
                    int moved = Math.min(rest, max - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    rest -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && rest > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = item.clone();
                    slots[slot].setAmount(Math.min(rest, max));
                    rest -= slots[slot].getAmount();
                }
            }
            if (rest > 0) {
                ItemStack left = item.clone();
                left.setAmount(rest);
                leftOver.put(i, left);
            }
        }
        return leftOver;
    }
}
