// Stand-in for Bukkit's SimpleCommandMap (the Spigot API is not served): commands by label and "prefix:label".
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.Console;

public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> commands = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String label = command.getName().toLowerCase(Locale.ROOT);
        commands.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + label, command);
        return commands.putIfAbsent(label, command) == null;
    }

    /**
     * Runs the command with the words after its label; false when no command has that label.
     */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) return false;
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            Console.println("[SEVERE] Unhandled exception executing '" + commandLine + "': " + e);
            e.printStackTrace(System.out);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }
}
