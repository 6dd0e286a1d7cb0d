/*
 * Wraps a Bukkit ItemStack in chainable builder methods, each of which edits the single wrapped
 * stack and returns the same wrapper. Meta edits follow one pattern: read the stack's ItemMeta,
 * change it, then write it back through withMeta so the change reaches the stack. The
 * type-specific setters first test for the matching meta subtype and throw
 * IllegalArgumentException when the item lacks it. Every method that hands the item out, or places
 * it in an inventory, goes through toItem and so passes a clone, which keeps later builder calls
 * from altering items already given away.
 */
package com.solvelia.mchook.api.inventoryapi.items;

import com.google.common.collect.Lists;
import com.solvelia.mchook.api.inventoryapi.inventorybase.BorderAbleInventory;
import com.solvelia.mchook.api.inventoryapi.inventorybase.CustomInventory;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.material.MaterialData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class WrappedItemStack {

    /**
     * The only state. Every builder method mutates this object in place rather than making a new
     * one.
     */
    private ItemStack stack;

    public WrappedItemStack(Material material) {
        this(material, 1);
    }

    public WrappedItemStack(Material material, int count) {
        this(material, count, (short) 0);
    }

    public WrappedItemStack(Material material, short durability) {
        this(material, 1, durability);
    }

    /**
     * The shorter constructors chain here with count 1 and durability 0 as defaults, so new
     * WrappedItemStack(material) yields one item at durability 0.
     */
    public WrappedItemStack(Material material, int count, short durability) {
        this.stack = new ItemStack(material, count);
        this.stack.setDurability(durability);
    }

    /**
     * Stores the given stack itself without copying it, so edits made through this wrapper and
     * through the caller's reference reach the same object. clone() avoids the sharing by passing
     * a fresh copy from toItem.
     */
    public WrappedItemStack(ItemStack cloned) {
        this.stack = cloned;
    }

    public WrappedItemStack withType(Material material) { stack.setType(material); return this; }

    public WrappedItemStack withCount(int count) { stack.setAmount(count); return this; }

    public WrappedItemStack withDurability(short durability) { stack.setDurability(durability); return this; }

    public WrappedItemStack withData(MaterialData data) { stack.setData(data); return this; }

    public WrappedItemStack withMeta(ItemMeta meta) { stack.setItemMeta(meta); return this; }

    public WrappedItemStack withName(String name) { ItemMeta meta = stack.getItemMeta(); meta.setDisplayName(name); return withMeta(meta); }

    /**
     * Colour codes written with '&' are translated before the name is set, so "&aShop" shows
     * "Shop" in green.
     */
    public WrappedItemStack withColoredName(String name) { return withName(color(name)); }

    public WrappedItemStack withLore(String... lore) { return withLore(Lists.newArrayList(lore)); }

    public WrappedItemStack withLore(List<String> lore) { ItemMeta meta = stack.getItemMeta(); meta.setLore(lore); return withMeta(meta); }

    public WrappedItemStack withColoredLore(String... lore) { return withColoredLore(Lists.newArrayList(lore)); }

    /**
     * Builds a new list of the same size and fills it by index from the original, so the caller's
     * list is never modified. An empty list gives empty lore.
     */
    public WrappedItemStack withColoredLore(List<String> lore) {
        List<String> copy = Lists.newArrayList(lore);

        for (int i = 0; i < copy.size(); i++) copy.set(i, color(lore.get(i)));

        return withLore(copy);
    }

    /**
     * Appends to any existing lore, starting from an empty list when the meta has none. The
     * strings are added without colour translation, so lore ["a"] followed by addToLore("b", "c")
     * becomes ["a", "b", "c"].
     */
    public WrappedItemStack addToLore(String... strings) {
        ItemMeta meta = stack.getItemMeta();

        List<String> lore = meta.getLore();
        if (lore == null) lore = Lists.newArrayList();

        for (String string : strings) lore.add(string);

        meta.setLore(lore);

        return withMeta(meta);
    }

    public WrappedItemStack withItemFlags(ItemFlag... flags) {
        ItemMeta meta = stack.getItemMeta();

        meta.addItemFlags(flags);

        return withMeta(meta);
    }

    public WrappedItemStack withoutItemFlags(ItemFlag... flags) {
        ItemMeta meta = stack.getItemMeta();

        meta.removeItemFlags(flags);

        return withMeta(meta);
    }

    /**
     * The third argument, true, tells Bukkit to ignore the enchantment's normal level cap, so a
     * level above the vanilla maximum is kept as given.
     */
    public WrappedItemStack withEnchants(WrappedEnchantment... enchants) {
        ItemMeta meta = stack.getItemMeta();

        for (WrappedEnchantment enchantment : enchants) meta.addEnchant(enchantment.getEnchantment(), enchantment.getLevel(), true);

        return withMeta(meta);
    }

    public WrappedItemStack withoutEnchants(Enchantment... enchants) {
        ItemMeta meta = stack.getItemMeta();

        for (Enchantment enchantment : enchants) meta.removeEnchant(enchantment);

        return withMeta(meta);
    }

    // Type-related methods.
    public WrappedItemStack setBannerPattern(Pattern pattern) {
        ItemMeta itemMeta = stack.getItemMeta();
        // This instanceof test is shared by every type-specific setter below. It is also false
        // when the meta is null, so those items throw IllegalArgumentException instead of a
        // NullPointerException.
        if (itemMeta instanceof BannerMeta) {
            BannerMeta meta = (BannerMeta) itemMeta;
            meta.addPattern(pattern);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BannerMeta");
    }

    @Deprecated
    public WrappedItemStack setBannerBaseColor(DyeColor color) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BannerMeta) {
            BannerMeta meta = (BannerMeta) itemMeta;
            meta.setBaseColor(color);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BannerMeta");
    }

    /**
     * Replaces the pattern at layer i rather than adding a new layer like the single-argument
     * overload does.
     */
    public WrappedItemStack setBannerPattern(int i, Pattern pattern) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BannerMeta) {
            BannerMeta meta = (BannerMeta) itemMeta;
            meta.setPattern(i, pattern);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BannerMeta");

    }

    public WrappedItemStack setBannerPatterns(List<Pattern> patterns) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BannerMeta) {
            BannerMeta meta = (BannerMeta) itemMeta;
            meta.setPatterns(patterns);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BannerMeta");
    }

    /**
     * Each string passed becomes a separate new page appended after the existing ones.
     */
    public WrappedItemStack addBookPage(String... page) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BookMeta) {
            BookMeta meta = (BookMeta) itemMeta;
            meta.addPage(page);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BookMeta");
    }

    public WrappedItemStack setBookAuthor(String author) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BookMeta) {
            BookMeta meta = (BookMeta) itemMeta;
            meta.setAuthor(author);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BookMeta");
    }

    public WrappedItemStack setBookPage(int i, String page) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BookMeta) {
            BookMeta meta = (BookMeta) itemMeta;
            meta.setPage(i, page);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BookMeta");
    }

    /**
     * Replaces the whole page list rather than appending to it. The varargs overload below behaves
     * the same way.
     */
    public WrappedItemStack setBookPages(List<String> pages) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BookMeta) {
            BookMeta meta = (BookMeta) itemMeta;
            meta.setPages(pages);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BookMeta");
    }

    public WrappedItemStack setBookPages(String... pages) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BookMeta) {
            BookMeta meta = (BookMeta) itemMeta;
            meta.setPages(pages);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BookMeta");
    }

    public WrappedItemStack setBookTitle(String title) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof BookMeta) {
            BookMeta meta = (BookMeta) itemMeta;
            meta.setTitle(title);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: BookMeta");
    }

    @Deprecated
    public WrappedItemStack setSkullOwner(String owner) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof SkullMeta) {
            SkullMeta meta = (SkullMeta) itemMeta;
            meta.setOwner(owner);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: SkullMeta");
    }

    public WrappedItemStack setLeatherArmorColor(Color color) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof LeatherArmorMeta) {
            LeatherArmorMeta meta = (LeatherArmorMeta) itemMeta;
            meta.setColor(color);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: LeatherArmorMeta");
    }

    public WrappedItemStack setMapScaling(boolean scaling) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof MapMeta) {
            MapMeta meta = (MapMeta) itemMeta;
            meta.setScaling(scaling);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: MapMeta");
    }

    /**
     * When overwrite is true, an existing custom effect of the same type is replaced. Otherwise
     * the existing effect is kept.
     */
    public WrappedItemStack addPotionCustomEffect(PotionEffect effect, boolean overwrite) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof PotionMeta) {
            PotionMeta meta = (PotionMeta) itemMeta;
            meta.addCustomEffect(effect, overwrite);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: PotionMeta");
    }

    public WrappedItemStack potionClearCustomEffects() {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof PotionMeta) {
            PotionMeta meta = (PotionMeta) itemMeta;
            meta.clearCustomEffects();
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: PotionMeta");
    }

    public WrappedItemStack removePotionCustomEffect(PotionEffectType type) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof PotionMeta) {
            PotionMeta meta = (PotionMeta) itemMeta;
            meta.removeCustomEffect(type);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: PotionMeta");
    }

    @Deprecated
    public WrappedItemStack setPotionMainEffect(PotionEffectType type) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta instanceof PotionMeta) {
            PotionMeta meta = (PotionMeta) itemMeta;
            meta.setMainEffect(type);
            return withMeta(meta);
        }
        throw new IllegalArgumentException("Can't invoke method on this AdvancedItem! Required meta: PotionMeta");
    }

    /**
     * Shared by the colored name and lore methods, with '&' as the only prefix it translates.
     */
    private String color(String text) { return ChatColor.translateAlternateColorCodes('&', text); }

    /**
     * Returns null, not an empty string, when the item has no meta or no display name, so callers
     * must check for null.
     */
    public String getName() {
        ItemMeta meta = stack.getItemMeta();

        if (meta != null && meta.hasDisplayName()) return meta.getDisplayName();

        return null;
    }

    /**
     * Falls back to a new empty list instead of null, so callers can iterate over the result
     * without a check.
     */
    public List<String> getLore() {
        ItemMeta meta = stack.getItemMeta();

        if (meta != null && meta.hasLore()) return meta.getLore();

        return Lists.newArrayList();
    }

    /**
     * Every output path uses this copy, so edits made to the wrapper after an item has been placed
     * do not change that item.
     */
    public ItemStack toItem() {
        return stack.clone();
    }

    @Override
    public WrappedItemStack clone() { return new WrappedItemStack(toItem()); }

    /**
     * Passes a copy and returns this, so the same wrapper can be placed several times and still be
     * chained.
     */
    public WrappedItemStack addToCustomInventory(CustomInventory inventory) {
        inventory.addItem(toItem());
        return this;
    }

    public WrappedItemStack indexInCustomInventory(int slot, CustomInventory inventory) {
        // Valid slots run from 0 to size - 1. For a 27-slot inventory, 26 passes while 27 or -1
        // throws before setItem is called.
        if (!(slot < inventory.getSize()) || slot < 0) throw new IllegalArgumentException("Slot cannot go above inventory size or below 0.");

        inventory.setItem(slot, toItem()); return this;
    }

    public WrappedItemStack addToInventory(Inventory inventory) {
        inventory.addItem(toItem());
        return this;
    }

    public WrappedItemStack indexInInventory(int slot, Inventory inventory) {
        // Same bounds as the custom-inventory version: a 54-slot chest accepts 0 to 53.
        if (!(slot < inventory.getSize()) || slot < 0) throw new IllegalArgumentException("Slot cannot go above inventory size or below 0.");

        inventory.setItem(slot, toItem());

        return this;
    }

    /**
     * Hands a copy of the item to the inventory to show as its border.
     */
    public WrappedItemStack showAsBorder(BorderAbleInventory inventory) {
        inventory.showBorder(toItem());
        return this;
    }
}
