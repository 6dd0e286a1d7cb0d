/*
 * Holds console commands waiting on named players and keeps them in the userData config between
 * runs. On enable, setup runs first, and then each key under Queue is loaded as one pending
 * command. On disable, the Queue section is overwritten, every pending entry is written back as
 * Queue.<player> = command, and the config is saved. Subclasses decide when queued commands run
 * and when they are removed.
 */
package com.solvelia.mchook.system.queue;

import com.solvelia.mchook.main.MCHook;

import java.util.ArrayList;
import java.util.List;

public abstract class QueueSystem extends com.solvelia.mchook.main.objects.System {
    /**
     * One pending command bound to a player name; with no equals override, removeQueue drops
     * exactly the instance it is given.
     */
    static class Queue {
        private String playerName;
        private String command;
        Queue(String playerName, String command) {
            this.playerName = playerName;
            this.command = command;
        }
        String getPlayerName() {
            return this.playerName;
        }
        String getCommand() {
            return this.command;
        }
    }
    /**
     * Shared with subclasses, whose event handlers and tasks read and change it.
     */
    final List<Queue> queues = new ArrayList<>();
    QueueSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public String getName() {
        return "QueueSystem";
    }

    @Override
    public void onEnable() {
        super.onEnable();
        setup();
        // getConfigurationSection returns null when no Queue section exists, as on a first run.
        if (getConfig("userData").getConfig().getConfigurationSection("Queue") != null) {
            for (String playerName : getConfig("userData").getConfig().getConfigurationSection("Queue").getKeys(false)) {
                queueForPlayer(playerName, getConfig("userData").getConfig().getString("Queue." + playerName));
            }
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Queue is overwritten first, so entries already run and removed are not saved again.
        getConfig("userData").getConfig().set("Queue", "");
        for (Queue queue : queues) {
            getConfig("userData").getConfig().set("Queue." + queue.getPlayerName(), queue.getCommand());
        }
        getConfig("userData").saveConfig();
    }

    /**
     * Only one command per player lasts across a restart, because a later entry with the same name
     * overwrites the earlier key on save.
     */
    public void queueForPlayer(String playerName, String command) {
        queues.add(new Queue(playerName, command));
    }

    void removeQueue(Queue queue) {
        queues.remove(queue);
    }

    void removeQueue(List<Queue> queue) {
        queues.removeAll(queue);
    }

    public abstract void setup();
}
