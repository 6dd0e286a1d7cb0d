// Stand-in for Bukkit's PluginManager (the Spigot API is not served): plug-ins by name, events and permission defaults.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The event class, or one of its superclasses, must have a static getHandlerList().
     */
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        for (Class<?> type = event; type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                ((HandlerList) method.invoke(null)).register(plugin, listener, priority, executor);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + event.getName());
    }

    public void callEvent(Event event) {
        event.getHandlers().fire(event);
    }

    /**
     * The default that a plug-in's plugin.yml gives the node: true, false, op or not op. A node that no plug-in
     * names is for operators only.
     */
    public boolean hasDefaultPermission(String permission, boolean op) {
        for (Plugin plugin : plugins.values()) {
            Map<String, Object> node = plugin.getDescription().getPermissions().get(permission);
            if (node != null) {
                String value = String.valueOf(node.getOrDefault("default", "op"));
                if (value.equals("true")) return true;
                if (value.equals("false")) return false;
                return value.equals("not op") != op;
            }
        }
        return op;
    }
}
