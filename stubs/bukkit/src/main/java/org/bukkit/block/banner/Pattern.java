// Stand-in for Bukkit's Pattern (the Spigot API is not served): one banner layer, a colour and a shape.
package org.bukkit.block.banner;

import java.util.Objects;

import org.bukkit.DyeColor;

public final class Pattern {
    private final DyeColor color;
    private final PatternType pattern;

    public Pattern(DyeColor color, PatternType pattern) {
        this.color = Objects.requireNonNull(color, "color");
        this.pattern = Objects.requireNonNull(pattern, "pattern");
    }

    public DyeColor getColor() {
        return color;
    }

    public PatternType getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pattern && ((Pattern) o).color == color && ((Pattern) o).pattern == pattern;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, pattern);
    }
}
