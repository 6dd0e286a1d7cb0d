// Stand-in for Bukkit's InventoryHolder (the Spigot API is not served).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
