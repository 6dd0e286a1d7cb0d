// Stand-in for Bukkit's ItemStack (the Spigot API is not served): a material, an amount, a durability and a meta, held per stack.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.material.MaterialData;

/**
 * The meta is a value: getItemMeta hands out a copy and setItemMeta stores one, so only setItemMeta changes the
 * stack. Its class follows the material (null for AIR).
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private MaterialData data;
    private ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
        this.meta = newMeta(type);
    }

    public Material getType() {
        return type;
    }

    /**
     * Keeps the meta as far as the new material's kind of meta allows.
     */
    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "type");
        this.meta = fit(meta, type);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public void setData(MaterialData data) {
        this.data = data;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    /**
     * Stores a copy of the meta (null resets it). False, and nothing changes, when the meta does not suit the
     * material: another kind of meta, or any meta for AIR. A plain ItemMeta suits every other material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = newMeta(type);
            return true;
        }
        ItemMeta fitted = fit(itemMeta, type);
        if (fitted == null || fitted.getClass() != itemMeta.getClass() && itemMeta.getClass() != ItemMeta.class) return false;
        meta = fitted;
        return true;
    }

    /**
     * Equal apart from the amount.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.durability == durability && Objects.equals(other.meta, meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = getItemMeta();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * For example "2 x DIAMOND", or "1 x DIAMOND_SWORD \"Blade\"" with a display name.
     */
    @Override
    public String toString() {
        return amount + " x " + type + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "");
    }

    private static ItemMeta newMeta(Material type) {
        return switch (type) {
            case AIR -> null;
            case WHITE_BANNER, RED_BANNER -> new BannerMeta();
            case WRITTEN_BOOK, WRITABLE_BOOK -> new BookMeta();
            case PLAYER_HEAD -> new SkullMeta();
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS -> new LeatherArmorMeta();
            case FILLED_MAP -> new MapMeta();
            case POTION, SPLASH_POTION -> new PotionMeta();
            default -> new ItemMeta();
        };
    }

    /**
     * A copy of the meta in the kind the material takes; only the plain part is kept when the kind differs.
     */
    private static ItemMeta fit(ItemMeta from, Material type) {
        ItemMeta to = newMeta(type);
        if (to == null || from == null) return to;
        if (to.getClass() == from.getClass()) return from.clone();
        to.setDisplayName(from.getDisplayName());
        to.setLore(from.getLore());
        from.getEnchants().forEach((enchantment, level) -> to.addEnchant(enchantment, level, true));
        to.addItemFlags(from.getItemFlags().toArray(new ItemFlag[0]));
        return to;
    }
}
