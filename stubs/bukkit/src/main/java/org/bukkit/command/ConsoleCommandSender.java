// Stand-in for Bukkit's ConsoleCommandSender (the Spigot API is not served): has every permission.
package org.bukkit.command;

import org.bukkit.Server;

import standin.server.Console;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        // Adds a CONSOLE <- prefix, which Bukkit's console does not print.
        Console.println("CONSOLE <- " + message);
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
