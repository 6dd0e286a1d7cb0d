// Stand-in for Bukkit's Server (the Spigot API is not served): the members the plug-in and bStats call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares far fewer methods than Bukkit's Server interface.
 */
public interface Server {
    String getName();

    String getVersion();

    boolean getOnlineMode();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID uuid);

    Player getPlayer(String name);

    int broadcastMessage(String message);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    List<Entity> selectEntities(CommandSender sender, String selector);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    void shutdown();
}
