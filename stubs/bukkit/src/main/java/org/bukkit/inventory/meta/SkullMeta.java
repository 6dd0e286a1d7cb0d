// Stand-in for Bukkit's SkullMeta (the Spigot API is not served): the name of a player head's owner.
package org.bukkit.inventory.meta;

import java.util.List;

public class SkullMeta extends ItemMeta {
    private String owner;

    /**
     * Null when no owner is set.
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }

    @Override
    List<Object> state() {
        List<Object> state = super.state();
        state.add(owner);
        return state;
    }
}
