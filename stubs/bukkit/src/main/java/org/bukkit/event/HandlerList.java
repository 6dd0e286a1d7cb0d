// Stand-in for Bukkit's HandlerList (the Spigot API is not served): the listeners registered for one event class.
package org.bukkit.event;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;

import standin.server.Console;

/**
 * Keeps one event class's listeners sorted by priority and calls them in that order.
 */
public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new CopyOnWriteArrayList<>();

    private record Registration(Plugin plugin, Listener listener, EventPriority priority, EventExecutor executor) {}

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL_LISTS.add(this);
    }

    public void register(Plugin plugin, Listener listener, EventPriority priority, EventExecutor executor) {
        registrations.add(new Registration(plugin, listener, priority, executor));
        registrations.sort(Comparator.comparing(Registration::priority));
    }

    /**
     * Each listener gets the event; one that throws is logged and the others still run.
     */
    public void fire(Event event) {
        for (Registration registration : registrations) {
            if (!registration.plugin().isEnabled()) continue;
            try {
                registration.executor().execute(registration.listener(), event);
            } catch (RuntimeException e) {
                Console.println("[SEVERE] Could not pass event " + event.getEventName() + " to " + registration.plugin().getName() + ": " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL_LISTS) list.registrations.removeIf(registration -> registration.plugin() == plugin);
    }
}
