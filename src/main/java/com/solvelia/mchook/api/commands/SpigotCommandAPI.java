package com.solvelia.mchook.api.commands;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Registers commands at run time in the server's command map, because their labels come from the config and
 * plugin.yml can't list them.
 */
public class SpigotCommandAPI {
    private final Plugin plugin;

    /**
     * No caller shows what the flag means, so it has no effect.
     */
    public SpigotCommandAPI(Plugin plugin, boolean flag) {
        this.plugin = plugin;
    }

    /**
     * The handler gets the sender and the arguments after the label; a sender without the permission is refused.
     */
    public void addCommand(String label, String description, String permission, String usage, BiConsumer<CommandSender, String[]> onCommand) {
        SpigotCommand spigotCommand = new SpigotCommand(label, description, permission, usage, onCommand);
        Command command = new Command(spigotCommand.getLabel(), spigotCommand.getDescription(), spigotCommand.getUsage(), new ArrayList<>()) {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                if (testPermission(sender)) spigotCommand.getOnCommand().accept(sender, args);
                return true;
            }
        };
        command.setPermission(spigotCommand.getPermission());
        getCommandMap().register(plugin.getName(), command);
    }

    /**
     * Servers hold the command map in the server object, which the API doesn't expose.
     */
    private static CommandMap getCommandMap() {
        try {
            return (CommandMap) Bukkit.getServer().getClass().getMethod("getCommandMap").invoke(Bukkit.getServer());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The server's command map can't be reached.", e);
        }
    }
}
