/*
 * Bukkit plugin entry point that ties an MCHook to the server lifecycle. onLoad builds the MCHook
 * and stores the plugin and command API in its shared variables. It then runs config setup, adds
 * the systems in a fixed order and loads them. onEnable and onDisable pass straight through to the
 * MCHook.
 */
package com.solvelia.mchook.main;

import com.solvelia.mchook.api.commands.SpigotCommandAPI;
import com.solvelia.mchook.system.bot.BotSystem;
import com.solvelia.mchook.system.bstats.StatSystem;
import com.solvelia.mchook.system.chatsync.SpigotChatSyncSystem;
import com.solvelia.mchook.system.ingamestatus.SpigotStatusSystem;
import com.solvelia.mchook.system.names.SpigotNameSystem;
import com.solvelia.mchook.system.queue.SpigotQueueSystem;
import com.solvelia.mchook.system.replay.ProtectionSystem;
import com.solvelia.mchook.system.roles.SpigotRoleSystem;
import com.solvelia.mchook.system.staff.StaffSystem;
import com.solvelia.mchook.system.verification.SpigotVerificationSystem;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class MCHookSpigot extends JavaPlugin {
    private static Plugin plugin;
    private static MCHook mcHook;

    @Override
    public void onLoad() {
        mcHook = new MCHook(getLogger());
        plugin = this;
        // The stored shutdown action stops the whole server, not only this plugin.
        mcHook.setShutdown(() -> Bukkit.getServer().shutdown());
        mcHook.variables.put("plugin", this);
        // Reads the plugin back from the variables stored on the line above, so that put must come
        // first.
        mcHook.variables.put("commands", new SpigotCommandAPI(((Plugin) mcHook.variables.get("plugin")), true));
        mcHook.configSetup();
        // Systems are loaded, enabled and disabled in this insertion order.
        mcHook.addSystem(new BotSystem(mcHook));
        // The stats system is left out when the server version string contains 1.8.
        if (!getServer().getVersion().contains("1.8")) mcHook.addSystem(new StatSystem(mcHook));
        mcHook.addSystem(new SpigotQueueSystem(mcHook));
        mcHook.addSystem(new SpigotVerificationSystem(mcHook));
        mcHook.addSystem(new SpigotChatSyncSystem(mcHook));
        mcHook.addSystem(new SpigotRoleSystem(mcHook));
        mcHook.addSystem(new SpigotNameSystem(mcHook));
        mcHook.addSystem(new SpigotStatusSystem(mcHook));
        mcHook.addSystem(new StaffSystem(mcHook));
        mcHook.addSystem(new ProtectionSystem(mcHook));
        // Does nothing if configSetup has already disabled the MCHook.
        mcHook.load();
    }

    @Override
    public void onEnable() {
        mcHook.enable();
    }

    @Override
    public void onDisable() {
        mcHook.disable();
    }

    public static Plugin getPlugin() {
        return plugin;
    }
}
