// Stand-in for Bukkit's ItemMeta (the Spigot API is not served): an item's name, lore, enchantments and flags, held as a value.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Plain meta of items that have no special kind; the subclasses add the state of one kind. Two metas are equal when
 * they are of the same class and hold the same state.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /**
     * No localized name is ever set, so always "".
     */
    public String getLocalizedName() {
        return "";
    }

    public boolean hasLore() {
        return lore != null;
    }

    /**
     * A copy the caller may change, or null when there is no lore.
     */
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /**
     * Stores a copy; null or an empty list removes the lore.
     */
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    /**
     * Adds or replaces an enchantment. Unless the restriction is ignored, the level must be from 1 to the
     * enchantment's maximum. Returns whether the meta changed.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) return false;
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    public void removeItemFlags(ItemFlag... itemFlags) {
        flags.removeAll(Arrays.asList(itemFlags));
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = getLore();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The state that equals and hashCode compare; subclasses add theirs.
     */
    List<Object> state() {
        return new ArrayList<>(Arrays.asList(displayName, lore, enchants, flags));
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((ItemMeta) o).state().equals(state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }
}
