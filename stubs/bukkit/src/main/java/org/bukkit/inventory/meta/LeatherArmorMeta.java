// Stand-in for Bukkit's LeatherArmorMeta (the Spigot API is not served): the dye colour of leather armour.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    /**
     * The brown of undyed leather.
     */
    private static final Color UNDYED = Color.fromRGB(0xA0, 0x65, 0x40);

    private Color color = UNDYED;

    public Color getColor() {
        return color;
    }

    /**
     * Null gives back the undyed colour.
     */
    public void setColor(Color color) {
        this.color = color == null ? UNDYED : color;
    }

    @Override
    public LeatherArmorMeta clone() {
        return (LeatherArmorMeta) super.clone();
    }

    @Override
    List<Object> state() {
        List<Object> state = super.state();
        state.add(color);
        return state;
    }
}
