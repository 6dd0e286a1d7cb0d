// Stand-in for Bukkit's Player (the Spigot API is not served): what a player receives is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

import standin.server.Console;

public class Player implements HumanEntity, CommandSender {
    private final String name;
    private final UUID uuid;
    private String displayName;
    private boolean op;

    public Player(String name) {
        this.name = name;
        // Offline-mode servers derive the UUID from the name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.displayName = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        Console.println(name + " <- " + message);
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    /**
     * Operators have every permission; others get the default that a plug-in's plugin.yml gives the node.
     */
    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getPluginManager().hasDefaultPermission(permission, op);
    }
}
