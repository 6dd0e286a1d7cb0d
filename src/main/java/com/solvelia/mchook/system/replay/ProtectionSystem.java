/*
 * Watches players in two ways: it reports inventory edits to a Discord channel, and it keeps a
 * per-player record of blocks placed and broken. onLoad writes default settings, and onEnable
 * registers four event listeners. The inventory open listener stores the contents in
 * editingInventory, and the close listener compares against them and posts one embed field per
 * changed slot. The block place and break listeners share per-player configs named by UUID plus
 * "-data", each holding PlacedBlocks and BrokenBlocks lists of keys built from coordinates and
 * material.
 */
package com.solvelia.mchook.system.replay;

import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.main.MCHook;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ProtectionSystem extends com.solvelia.mchook.main.objects.System {
    /**
     * Contents snapshot taken when a player opens an inventory, keyed by player; the close
     * listener reads it back for that player to find changed slots. Each open overwrites the
     * previous snapshot, and nothing here removes entries.
     */
    private final HashMap<Player, ItemStack[]> editingInventory = new HashMap<>();

    public ProtectionSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public String getName() {
        return "ProtectionSystem";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Defaults are written only while configCreated is false. The channel ID starts as the
        // literal "ID", which the close listener treats as not configured, and the colour defaults
        // to RGB 60, 160, 40.
        if (!getBoolean("configCreated")) {
            getConfig("config").getConfig().set("ProtectionSystem.ChannelID", "ID");
            getConfig("config").getConfig().set("ProtectionSystem.MessageFormat.Color.R", 60);
            getConfig("config").getConfig().set("ProtectionSystem.MessageFormat.Color.G", 160);
            getConfig("config").getConfig().set("ProtectionSystem.MessageFormat.Color.B", 40);
            getConfig("config").getConfig().set("ProtectionSystem.MessageFormat.AvatarGrabber", "https://visage.surgeplay.com/full/512/<uuid>");
            getConfig("config").getConfig().set("ProtectionSystem.", "");
            getConfig("config").saveConfig();
        }
    }

    @Override
    public void onEnable() {
        super.onEnable();

        Events<InventoryOpenEvent> inventoryOpenEvents = new Events<>((Plugin) get("plugin"), InventoryOpenEvent.class);
        // Each open replaces that player's stored contents, so the close listener always compares
        // against the most recent open.
        inventoryOpenEvents.onEvent(event -> editingInventory.put((Player) event.getPlayer(), event.getInventory().getContents()));

        Events<InventoryCloseEvent> inventoryCloseEvents = new Events<>((Plugin) get("plugin"), InventoryCloseEvent.class);
        inventoryCloseEvents.onEvent(event -> {
            ItemStack[] originalInv = editingInventory.get(event.getPlayer());
            ItemStack[] newInv = event.getInventory().getContents();
            // Arrays.equals compares slot by slot using each ItemStack's equals, so closing an
            // unchanged inventory sends nothing.
            if (Arrays.equals(originalInv, newInv)) return;
            // Messages go out only after ChannelID has been changed from "ID"; the value is later
            // read with getLong, so it has to be a numeric channel ID.
            if (!getConfig("config").getConfig().get("ProtectionSystem.ChannelID").equals("ID")) {
                EmbedBuilder embedBuilder = new EmbedBuilder();
                embedBuilder.setAuthor(event.getPlayer().getName(), null, getConfig("config").getConfig().getString("ProtectionSystem.MessageFormat.AvatarGrabber").replace("<uuid>", event.getPlayer().getUniqueId().toString()));
                // Each colour part is read as an int and passed to java.awt.Color, which needs
                // values from 0 to 255.
                embedBuilder.setColor(new Color(getConfig("config").getConfig().getInt("ProtectionSystem.MessageFormat.Color.R"), getConfig("config").getConfig().getInt("ProtectionSystem.MessageFormat.Color.G"), getConfig("config").getConfig().getInt("ProtectionSystem.MessageFormat.Color.B")));
                // Adds a field only for slots whose items differ. For example, moving one stack
                // from slot 0 to slot 5 changes both slots and yields two fields.
                for (int i = 0; i < originalInv.length; i++) {
                    if (!Objects.equals(originalInv[i], newInv[i])) {
                        String oldName = originalInv[i] == null ? "Empty slot" : originalInv[i].getItemMeta().getDisplayName();
                        // An item with no custom display name falls back to its localized name. An
                        // empty slot keeps "Empty slot", because that text is not empty and skips
                        // the fallback.
                        if (oldName == null || oldName.equals("") || oldName.isEmpty())
                            oldName = originalInv[i].getItemMeta().getLocalizedName();
                        String newName = newInv[i] == null ? "Empty slot" : newInv[i].getItemMeta().getDisplayName();
                        if (newName == null || newName.equals("") || newName.isEmpty())
                            newName = newInv[i].getItemMeta().getLocalizedName();
                        // The field title is the old item's name, and a null slot is reported with
                        // the type AIR.
                        embedBuilder.addField(oldName, "Old item type: " + (originalInv[i] == null ? Material.AIR : originalInv[i].getType()).name() + "\nNew item name: " + newName + "\nNew item type: " + (newInv[i] == null ? Material.AIR : newInv[i].getType()).name(), false);
                    }
                }
                // All changed slots go into one embed per close, which is queued asynchronously to
                // the channel looked up by the configured ID.
                getBot("bot").getBot().getTextChannelById(getConfig("config").getConfig().getLong("ProtectionSystem.ChannelID")).sendMessageEmbeds(embedBuilder.build()).queue();
            }
        });

        Events<BlockBreakEvent> blockBreakEvents = new Events<>((Plugin) get("plugin"), BlockBreakEvent.class);
        Events<BlockPlaceEvent> blockPlaceEvents = new Events<>((Plugin) get("plugin"), BlockPlaceEvent.class);

        blockPlaceEvents.onEvent(event -> {
            Player player = event.getPlayer();
            int x = event.getBlockPlaced().getX();
            int y = event.getBlockPlaced().getY();
            int z = event.getBlockPlaced().getZ();
            Material type = event.getBlockPlaced().getType();
            // The key has the form x.y.z.MATERIAL, so a stone block at 10, 64, -3 gives
            // "10.64.-3.STONE". The break listener builds the same key, which is what lets entries
            // in the two lists match.
            String block = x + "." + y + "." + z + "." + type.toString();

            // Creates the player's data config on first use, under plugins/<plugin
            // name>/ProtectionSystem with the name <uuid>-data.
            if (getConfig(player.getUniqueId().toString() + "-data") == null)
                setConfig(player.getUniqueId().toString() + "-data", new Config("plugins/" + MCHook.getPluginName() + "/ProtectionSystem", player.getUniqueId().toString() + "-data"));
            if (getConfig(player.getUniqueId().toString() + "-data") != null) {
                List<String> blocks = getConfig(player.getUniqueId().toString() + "-data").getConfig().getStringList("BrokenBlocks");
                // Placing a block that matches a recorded broken block clears that record.
                // List.remove drops only the first matching entry.
                if (blocks.contains(block)) {
                    blocks.remove(block);
                    getConfig(player.getUniqueId().toString() + "-data").getConfig().set("BrokenBlocks", blocks);
                }
            }

            List<String> blocks = getConfig(player.getUniqueId().toString() + "-data").getConfig().getStringList("PlacedBlocks");
            // The key is appended without a duplicate check, so placing the same key twice stores
            // it twice.
            blocks.add(block);
            getConfig(player.getUniqueId().toString() + "-data").getConfig().set("PlacedBlocks", blocks);
        });

        blockBreakEvents.onEvent(event -> {
            Player player = event.getPlayer();
            int x = event.getBlock().getX();
            int y = event.getBlock().getY();
            int z = event.getBlock().getZ();
            Material type = event.getBlock().getType();
            String block = x + "." + y + "." + z + "." + type.toString();

            if (getConfig(player.getUniqueId().toString() + "-data") != null) {
                List<String> blocks = getConfig(player.getUniqueId().toString() + "-data").getConfig().getStringList("PlacedBlocks");
                // A block this player placed is not recorded as broken, and its entry stays in
                // PlacedBlocks.
                if (blocks.contains(block))
                    return;
            }

            if (getConfig(player.getUniqueId().toString() + "-data") == null)
                setConfig(player.getUniqueId().toString() + "-data", new Config("plugins/" + MCHook.getPluginName() + "/ProtectionSystem", player.getUniqueId().toString() + "-data"));
            List<String> blocks = getConfig(player.getUniqueId().toString() + "-data").getConfig().getStringList("BrokenBlocks");
            // Every other break is appended to BrokenBlocks, duplicates included.
            blocks.add(block);
            getConfig(player.getUniqueId().toString() + "-data").getConfig().set("BrokenBlocks", blocks);
        });
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }
}
