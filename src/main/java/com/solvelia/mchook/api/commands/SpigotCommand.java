/*
 * Bundles a command's label, description, permission, usage text and the callback that runs it,
 * all fixed at construction because nothing here changes them later.
 */
package com.solvelia.mchook.api.commands;

import java.util.function.BiConsumer;

import org.bukkit.command.CommandSender;

class SpigotCommand {

    private String label;
    private String description;
    private String permission;
    private String usage;
    /**
     * Receives the sender and the argument array. Its getter is package-private, so only code in
     * this package can invoke the command.
     */
    private BiConsumer<CommandSender, String[]> onCommand;

    SpigotCommand(String label, String description, String permission, String usage, BiConsumer<CommandSender, String[]> onCommand) {
        this.label = label;
        this.description = description;
        this.permission = permission;
        this.usage = usage;
        this.onCommand = onCommand;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }

    BiConsumer<CommandSender, String[]> getOnCommand() {
        return onCommand;
    }
}
