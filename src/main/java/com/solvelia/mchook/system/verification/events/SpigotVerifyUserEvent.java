package com.solvelia.mchook.system.verification.events;

import com.solvelia.mchook.system.verification.objects.User;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a Discord member links to a player; a listener may cancel it, and then no role is given.
 */
public class SpigotVerifyUserEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final User user;
    private boolean canceled;

    public SpigotVerifyUserEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
