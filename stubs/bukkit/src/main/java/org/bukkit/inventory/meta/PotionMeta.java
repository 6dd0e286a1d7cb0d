// Stand-in for Bukkit's PotionMeta (the Spigot API is not served): a potion's custom effects, at most one per kind.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionMeta extends ItemMeta {
    private List<PotionEffect> effects = new ArrayList<>();

    /**
     * The custom effects, the main one first.
     */
    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(effects);
    }

    /**
     * Adds the effect; one of the same kind is replaced only when overwrite is true. Returns whether the meta changed.
     */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        int index = indexOf(effect.getType());
        if (index < 0) return effects.add(effect);
        if (!overwrite || effects.get(index).equals(effect)) return false;
        effects.set(index, effect);
        return true;
    }

    public boolean removeCustomEffect(PotionEffectType type) {
        return effects.removeIf(effect -> effect.getType() == type);
    }

    public boolean clearCustomEffects() {
        boolean changed = !effects.isEmpty();
        effects.clear();
        return changed;
    }

    /**
     * Moves the custom effect of this kind to the front; false when the potion has none of it.
     */
    public boolean setMainEffect(PotionEffectType type) {
        int index = indexOf(type);
        if (index < 0) return false;
        effects.add(0, effects.remove(index));
        return true;
    }

    private int indexOf(PotionEffectType type) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getType() == type) return i;
        }
        return -1;
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    List<Object> state() {
        List<Object> state = super.state();
        state.add(effects);
        return state;
    }
}
