package com.solvelia.mchook.api.inventoryapi.inventorybase;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Base of the plug-in's own inventories: holds a server inventory of its size and title, which getInventory hands
 * out to be shown to a player. The size is whole rows of 9.
 */
public class CustomInventory implements InventoryHolder {
    private final Inventory inventory;

    public CustomInventory(int size, String title) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Stacks the item into the first free room; returns what did not fit (empty when all did).
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack item) {
        return inventory.addItem(item);
    }

    public void setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
    }

    public int getSize() {
        return inventory.getSize();
    }
}
