// Stand-in for Bukkit's Color (the Spigot API is not served): an RGB colour value.
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    /**
     * Each component from 0 to 255, else IllegalArgumentException.
     */
    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Colour components must be from 0 to 255: " + red + ", " + green + ", " + blue);
        }
        return new Color(red << 16 | green << 8 | blue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }
}
