// Stand-in for Bukkit's BannerMeta (the Spigot API is not served): a banner's base colour and pattern layers.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;

public class BannerMeta extends ItemMeta {
    private DyeColor baseColor;
    private List<Pattern> patterns = new ArrayList<>();

    /**
     * Null until set.
     */
    public DyeColor getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(DyeColor color) {
        this.baseColor = color;
    }

    public List<Pattern> getPatterns() {
        return new ArrayList<>(patterns);
    }

    public void setPatterns(List<Pattern> patterns) {
        this.patterns = new ArrayList<>(patterns);
    }

    /**
     * Adds a layer on top.
     */
    public void addPattern(Pattern pattern) {
        patterns.add(pattern);
    }

    /**
     * Replaces the layer at index i (from 0); IndexOutOfBoundsException when there is none.
     */
    public void setPattern(int i, Pattern pattern) {
        patterns.set(i, pattern);
    }

    @Override
    public BannerMeta clone() {
        BannerMeta copy = (BannerMeta) super.clone();
        copy.patterns = new ArrayList<>(patterns);
        return copy;
    }

    @Override
    List<Object> state() {
        List<Object> state = super.state();
        state.add(baseColor);
        state.add(patterns);
        return state;
    }
}
