package com.solvelia.mchook.api.inventoryapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvelia.mchook.api.inventoryapi.inventorybase.BorderAbleInventory;
import com.solvelia.mchook.api.inventoryapi.inventorybase.CustomInventory;
import com.solvelia.mchook.api.inventoryapi.items.WrappedEnchantment;
import com.solvelia.mchook.api.inventoryapi.items.WrappedItemStack;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * Job 16: the item API as a caller plug-in uses it, with inventories from the stand-in server.
 */
class WrappedItemStackIT {

    @BeforeAll
    static void server() {
        new StandInServer();
    }

    @Test
    void buildsItemsWithoutChangingThoseHandedOutAndPutsThemIntoInventories() {
        WrappedItemStack sword = new WrappedItemStack(Material.DIAMOND_SWORD).withColoredName("&bBlade").withLore("Sharp")
                .withEnchants(new WrappedEnchantment(Enchantment.SHARPNESS, 7));
        ItemStack first = sword.toItem();
        // withName and addToLore change sword itself, as the later placements equal second, while
        // first keeps the old name and lore, so toItem gives out an item that later changes do not
        // touch.
        ItemStack second = sword.withName("Edge").addToLore("Old").toItem();

        ItemMeta firstMeta = first.getItemMeta();
        assertEquals("§bBlade", firstMeta.getDisplayName());
        assertEquals(List.of("Sharp"), firstMeta.getLore());
        assertEquals(7, firstMeta.getEnchants().get(Enchantment.SHARPNESS));
        assertEquals("Edge", second.getItemMeta().getDisplayName());
        assertEquals(List.of("Sharp", "Old"), second.getItemMeta().getLore());

        CustomInventory shop = new CustomInventory(27, "Shop");
        // With 27 slots the valid indices are 0 to 26: the wrapper is set at 26, then added to the
        // first empty slot, 0; 27 and -1 throw.
        sword.indexInCustomInventory(26, shop).addToCustomInventory(shop);
        assertEquals(second, shop.getInventory().getItem(26));
        assertEquals(second, shop.getInventory().getItem(0));
        assertThrows(IllegalArgumentException.class, () -> sword.indexInCustomInventory(27, shop));
        assertThrows(IllegalArgumentException.class, () -> sword.indexInCustomInventory(-1, shop));

        Inventory chest = Bukkit.createInventory(null, 9, "Chest");
        // The reverse order in a 9-slot chest: add fills slot 0, then index 8 is the last slot.
        sword.addToInventory(chest).indexInInventory(8, chest);
        assertEquals(second, chest.getItem(0));
        assertEquals(second, chest.getItem(8));
        assertThrows(IllegalArgumentException.class, () -> sword.indexInInventory(9, chest));
    }

    @Test
    void typeSpecificMethodsChangeOnlyTheirMetaAndRefuseOthers() {
        ItemStack book = new WrappedItemStack(Material.WRITTEN_BOOK).setBookTitle("Guide").setBookAuthor("Steve")
                .setBookPages("One").addBookPage("Two").toItem();
        BookMeta bookMeta = (BookMeta) book.getItemMeta();
        assertEquals("Guide", bookMeta.getTitle());
        assertEquals("Steve", bookMeta.getAuthor());
        assertEquals(List.of("One", "Two"), bookMeta.getPages());

        // Pattern equality compares colour and type, so the list read back equals List.of(stripe).
        Pattern stripe = new Pattern(DyeColor.RED, PatternType.values()[0]);
        ItemStack banner = new WrappedItemStack(Material.WHITE_BANNER).setBannerPattern(stripe).toItem();
        assertEquals(List.of(stripe), ((BannerMeta) banner.getItemMeta()).getPatterns());

        WrappedItemStack stone = new WrappedItemStack(Material.STONE);
        ItemStack before = stone.toItem();
        // Stone has neither book nor banner meta, so both setters throw, and the next assertion
        // shows the failed calls left the stone item as it was.
        assertThrows(IllegalArgumentException.class, () -> stone.setBookTitle("Guide"));
        assertThrows(IllegalArgumentException.class, () -> stone.setBannerPattern(stripe));
        assertEquals(before, stone.toItem());
        assertNotEquals(before, book);
    }

    @Test
    void showBorderFillsExactlyTheOuterRing() {
        BorderAbleInventory menu = new BorderAbleInventory(36, "Menu");
        new WrappedItemStack(Material.GRAY_STAINED_GLASS_PANE).showAsBorder(menu);

        for (int slot = 0; slot < 36; slot++) {
            // 36 slots make four rows of nine: the ring is row 0-8, row 27-35 and columns 0 and 8
            // between, such as 18 and 26; slots 10-16 and 19-25 stay empty, 22 ring slots against
            // 14 inside.
            boolean ring = slot < 9 || slot >= 27 || slot % 9 == 0 || slot % 9 == 8;
            // An empty slot gives null, so its type is compared as null.
            assertEquals(ring ? Material.GRAY_STAINED_GLASS_PANE : null,
                    menu.getInventory().getItem(slot) == null ? null : menu.getInventory().getItem(slot).getType(), "slot " + slot);
        }
    }
}
