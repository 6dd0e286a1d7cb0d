// Stand-in for Bukkit's CommandMap (the Spigot API is not served).
package org.bukkit.command;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String commandLine);
}
