package com.solvelia.mchook.system.verification.events;

import com.solvelia.mchook.system.verification.objects.User;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player unlinks; a listener may cancel it, and then the link and roles stay.
 */
public class SpigotUnverifyUserEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final User user;
    private boolean canceled;

    public SpigotUnverifyUserEvent(User user) {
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
