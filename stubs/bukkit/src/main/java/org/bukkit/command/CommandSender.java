// Stand-in for Bukkit's CommandSender (the Spigot API is not served): players and the console.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    Server getServer();

    String getName();

    boolean hasPermission(String permission);
}
