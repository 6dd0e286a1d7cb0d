/*
 * Base class for the plugin's modules: each holds the shared MCHook, logs its lifecycle steps by
 * default, and reads or writes MCHook's named variables map through typed getters and setters.
 * Getters cast whatever is stored under the name, so a missing entry gives null and an entry of
 * another type throws ClassCastException at the call. disablePlugin logs which module asked and
 * then shuts the whole MCHook down.
 */
package com.solvelia.mchook.main.objects;

import com.solvelia.discord.object.Bot;
import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.api.commands.SpigotCommandAPI;
import com.solvelia.mchook.main.MCHook;
import com.solvelia.mchook.system.bstats.StatSystem;
import com.solvelia.mchook.system.queue.SpigotQueueSystem;
import com.solvelia.mchook.system.verification.objects.UserList;

import java.util.logging.Logger;

import org.bstats.bukkit.Metrics;

public abstract class System {
    /**
     * Serves as this system's key in MCHook's variables map and is the name getSystem matches
     * against.
     */
    public abstract String getName();

    protected MCHook mcHook;

    public System(MCHook mcHook) {
        this.mcHook = mcHook;
    }

    public void onLoad() {
        getLogger().info("Loading " + getName());
    }

    public void onEnable() {
        getLogger().info("Enabling " + getName());
    }

    public void onDisable() {
        getLogger().info("Disabling " + getName());
    }

    public Logger getLogger() {
        return mcHook.getLogger();
    }

    /**
     * Disables every system, not only the caller; the argument is used only to name it in the log.
     */
    public void disablePlugin(System destroyed) {
        getLogger().info("Requested shutdown from - " + destroyed.getName());
        mcHook.disable();
    }

    public SpigotQueueSystem getQueueSystem() {
        // Expects the queue system to be stored under the key QueueSystem.
        return (SpigotQueueSystem) getVariable("QueueSystem");
    }

    private Object getVariable(String name) {
        return mcHook.variables.get(name);
    }

    private void setVariable(String name, Object variable) {
        mcHook.variables.put(name, variable);
    }

    public Config getConfig(String name) {
        return (Config) getVariable(name);
    }

    public void setConfig(String name, Config config) {
        setVariable(name, config);
    }

    public String getString(String name) {
        return (String) getVariable(name);
    }

    public void setString(String name, String string) {
        setVariable(name, string);
    }

    public UserList getUserList(String name) {
        return (UserList) getVariable(name);
    }

    public void setUserList(String name, UserList userList) {
        setVariable(name, userList);
    }

    public SpigotCommandAPI getCommandAPI() {
        // The commands entry is stored by MCHookSpigot during onLoad, before any system is added.
        return (SpigotCommandAPI) getVariable("commands");
    }

    public Boolean getBoolean(String name) {
        return (Boolean) getVariable(name);
    }

    public void setBoolean(String name, Boolean bool) {
        setVariable(name, bool);
    }

    public Bot getBot(String name) {
        return (Bot) getVariable(name);
    }

    public void setBot(String name, Bot bot) {
        setVariable(name, bot);
    }

    public Events getEvent(String name) {
        return (Events) getVariable(name);
    }

    public void setEvents(String name, Events events) {
        setVariable(name, events);
    }

    public Metrics getMetrics(String name) {
        return (Metrics) getVariable(name);
    }

    public void setMetrics(String name, Metrics metrics) {
        setVariable(name, metrics);
    }

    public StatSystem getStatSystem(String name) {
        return (StatSystem) getVariable(name);
    }

    public void setStatSystem(String name, StatSystem statSystem) {
        setVariable(name, statSystem);
    }

    /**
     * Untyped access to any shared variable, with no cast.
     */
    public Object get(String name) {
        return getVariable(name);
    }

    /**
     * With a name, this overload returns a stored log4j core logger; without one, getLogger
     * returns the MCHook's java.util.logging logger.
     */
    public org.apache.logging.log4j.core.Logger getLogger(String name) {
        return (org.apache.logging.log4j.core.Logger) getVariable(name);
    }

    public void setLogger(String name, org.apache.logging.log4j.core.Logger logger) {
        setVariable(name, logger);
    }
}
