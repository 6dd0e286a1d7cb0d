/*
 * Holds the plugin's shared state and drives a list of System modules through load, enable and
 * disable. The constructor creates the config and a shared variables map that systems read and
 * write by name, and addSystem also stores each system there under its name. configSetup runs
 * before load, and either one can call disable. disable sets shutdown, so later load and enable
 * calls return early, and it reaches the systems' onDisable only if enable has finished.
 */
package com.solvelia.mchook.main;

import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.main.objects.System;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

public class MCHook {
    /**
     * Shared by name across systems: holds the config, the configCreated flag, each added system
     * and whatever the host plugin stores, such as plugin and commands.
     */
    public Map<String, Object> variables = new HashMap<>();
    private final List<System> systems = new ArrayList<>();
    /**
     * shutdown makes later load and enable calls return at once; enabled decides whether disable
     * calls each system's onDisable.
     */
    private boolean shutdown, enabled;
    private static final String VERSION = "12";
    private Logger logger;
    private static final String PLUGIN_NAME = "Discord Minecraft Hook";
    private Runnable shutdownRun;
    /**
     * Set to the most recently constructed instance, which getMcHook returns.
     */
    private static MCHook mcHook;

    public MCHook(Logger logger) {
        mcHook = this;
        this.logger = logger;
        // Starts true; the callback passed to Config below sets it to false, and configSetup logs
        // that case.
        variables.put("configCreated", true);
        variables.put("config", new Config("plugins/" + PLUGIN_NAME, PLUGIN_NAME + " Config " + VERSION, () -> variables.put("configCreated", false)));
    }

    public void configSetup() {
        // If the DiscordBotAPI plugin is absent, setup stops here and disable sets shutdown, so
        // load and enable then do nothing.
        if (Bukkit.getPluginManager().getPlugin("DiscordBotAPI") == null) {
            getLogger().warning("The bot's token is not set in the config.");
            getLogger().warning("Please setup the config before restarting the server.");
            getLogger().info("Requested shutdown from - Config Setup");
            disable();
            return;
        }
        logger.info("Setting up config.");
        if (!((boolean) variables.get("configCreated"))) logger.info("Config wasn't created.");
        ((Config) variables.get("config")).getConfig().set(PLUGIN_NAME + ".Version", VERSION);
        ((Config) variables.get("config")).getConfig().set(PLUGIN_NAME + ".Bot-API Version", Objects.requireNonNull(Bukkit.getPluginManager().getPlugin("DiscordBotAPI")).getDescription().getVersion());
        ((Config) variables.get("config")).getConfig().set(PLUGIN_NAME + ".Version", VERSION);
        ((Config) variables.get("config")).saveConfig();
    }

    public void load() {
        // This check also keeps the next line from running when configSetup found no DiscordBotAPI
        // plugin and disabled.
        if (shutdown) return;
        // Only the exact version string 5.1 passes; any other value, such as 5.1.1, disables the
        // plugin.
        if (!Bukkit.getPluginManager().getPlugin("DiscordBotAPI").getDescription().getVersion().equals("5.1")) {
            logger.warning("You need to update Discord Bot API to version 5.1!");
            disable();
            return;
        }
        for (System system : systems) system.onLoad();
    }

    public void enable() {
        if (shutdown) return;
        for (System system : systems) system.onEnable();
        // Set only after every system's onEnable has returned, so disable skips onDisable if
        // enabling threw or never ran.
        enabled = true;
    }

    public void disable() {
        shutdown = true;
        if (enabled) for (System system : systems) system.onDisable();
    }

    public static String getPluginName() {
        return PLUGIN_NAME;
    }

    public static String getVersion() {
        return VERSION;
    }

    public System getSystem(String name) {
        // Linear search by exact name; returns null when nothing matches, and the first added wins
        // if names repeat.
        for (System system : systems) if (system.getName().equals(name)) return system;
        return null;
    }

    public void addSystem(System system) {
        // A later system with the same name replaces this map entry, but both stay in the list and
        // both get lifecycle calls.
        variables.put(system.getName(), system);
        systems.add(system);
    }

    public Logger getLogger() {
        return logger;
    }

    public void setShutdown(Runnable shutdownRun) {
        this.shutdownRun = shutdownRun;
    }

    public static MCHook getMcHook() {
        return mcHook;
    }
}
