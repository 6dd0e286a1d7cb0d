// Stand-in for Bukkit's Event (the Spigot API is not served): each event class keeps a static HandlerList.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
