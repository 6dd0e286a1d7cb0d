// Stand-in for Bukkit's MapMeta (the Spigot API is not served): whether a filled map scales.
package org.bukkit.inventory.meta;

import java.util.List;

public class MapMeta extends ItemMeta {
    private boolean scaling;

    public boolean isScaling() {
        return scaling;
    }

    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    @Override
    public MapMeta clone() {
        return (MapMeta) super.clone();
    }

    @Override
    List<Object> state() {
        List<Object> state = super.state();
        state.add(scaling);
        return state;
    }
}
