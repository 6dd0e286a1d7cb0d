package com.solvelia.mchook.api;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Registers consumers of one event class with the server's plugin manager, for the given plugin.
 */
public class Events<T extends Event> implements Listener {
    private final Plugin plugin;
    private final Class<T> eventClass;

    public Events(Plugin plugin, Class<T> eventClass) {
        this.plugin = plugin;
        this.eventClass = eventClass;
    }

    /**
     * Each event of the class fired after this call reaches the consumer.
     */
    public void onEvent(Consumer<T> consumer) {
        Bukkit.getPluginManager().registerEvent(eventClass, this, EventPriority.NORMAL, (listener, event) -> {
            if (eventClass.isInstance(event)) consumer.accept(eventClass.cast(event));
        }, plugin);
    }
}
