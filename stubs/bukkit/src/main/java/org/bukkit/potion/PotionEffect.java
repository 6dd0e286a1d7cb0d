// Stand-in for Bukkit's PotionEffect (the Spigot API is not served): a kind of effect, its length in ticks and its amplifier.
package org.bukkit.potion;

import java.util.Objects;

public final class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = Objects.requireNonNull(type, "type");
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PotionEffect)) return false;
        PotionEffect other = (PotionEffect) o;
        return other.type == type && other.duration == duration && other.amplifier == amplifier;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, duration, amplifier);
    }
}
