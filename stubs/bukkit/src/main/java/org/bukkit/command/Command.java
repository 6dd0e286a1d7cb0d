// Stand-in for Bukkit's Command (the Spigot API is not served): a command that a plug-in registers in the command map.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private String permission;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * Tells the sender when the permission is missing.
     */
    public boolean testPermission(CommandSender target) {
        if (permission == null || permission.isEmpty() || target.hasPermission(permission)) return true;
        target.sendMessage("§cI'm sorry, but you do not have permission to perform this command.");
        return false;
    }
}
