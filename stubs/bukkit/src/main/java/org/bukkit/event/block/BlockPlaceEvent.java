// Stand-in for Bukkit's BlockPlaceEvent (the Spigot API is not served).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Carries the placed block and player; unlike Bukkit's, it cannot be cancelled.
 */
public class BlockPlaceEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Block block;
    private final Player player;

    public BlockPlaceEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlockPlaced() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
