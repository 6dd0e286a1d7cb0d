/*
 * Syncs one Discord channel, the ID passed to the constructor and held as the first entry of
 * channelIDs, with Minecraft chat in both directions. Its onEnable replaces the base version,
 * registering its own bot listener that broadcasts messages from that channel through the shared
 * DiscordToMinecraft format, then calling setup. setup hooks player chat and hands each formatted
 * line to sendMessage, which posts it to that channel in whichever guild has it.
 */
package com.solvelia.mchook.system.chatsync;

import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.main.MCHook;

import java.awt.Color;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

public class SpigotSpecificChannelChatSyncSystem extends ChatSyncSystem {

    public SpigotSpecificChannelChatSyncSystem(MCHook mcHook, long channelID) {
        // The base constructor seeds channelIDs with this ID, and it stays the only entry because
        // the base onEnable that would append configured IDs is never called.
        super(mcHook, channelID);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!this.getBoolean("configCreated")) {
            // Same embed and text defaults as the other bridge, under the shared "ChatSyncSystem"
            // section; no Minecraft-to-Discord channel list is written, since the target is the
            // constructor's channel.
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.Color", new Color(60, 160, 40).toString());
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.AvatarPosition", 1);
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.TimeStamp", true);
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.FormatLinks", true);
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.AvatarGrabberLink", "https://crafatar.com/avatars/<uuid>");
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.TextStyle.MessageFormat", "**[player]** [message]");
            this.getConfig("config").saveConfig();
        }
    }

    @Override
    public void broadcastMessage(String channelName, String message) {
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message.replace("[channel]", channelName)));
    }

    @Override
    public void onEnable() {
        // super.onEnable() isn't called, so only this listener and this setup are registered; a
        // missing Enabled key counts as true.
        if (!this.getConfig("config").getConfig().getBoolean(this.getName() + ".Enabled", true)) {
            this.getLogger().info(this.getName() + " Disabled.");
            return;
        }

        getBot("bot").addEvent((e) -> {
            if (e instanceof MessageReceivedEvent) {
                MessageReceivedEvent event = (MessageReceivedEvent) e;
                // Only empty messages are dropped here; unlike the base listener, messages
                // starting with '!' are still relayed.
                if (event.getMessage().getContentStripped().toCharArray().length == 0) {
                    return false;
                }

                // Bot-authored messages, including this bridge's own posts of Minecraft chat,
                // return true without being broadcast.
                if (event.getAuthor().isBot()) return true;

                // Only the first entry of channelIDs is compared, with the Long unboxed against
                // the event's channel ID.
                if (channelIDs.get(0) == event.getChannel().getIdLong()) {
                    if (getStatSystem("statSystem") != null) {
                        getStatSystem("statSystem").addMessageRecieved();
                    }
                    // [role] takes the first role whenever the member has any, and [message] uses
                    // the stripped content rather than the display content used by the base
                    // listener.
                    this.broadcastMessage(event.getChannel().getName(), this.getConfig("config").getConfig().getString("ChatSyncSystem.DiscordToMinecraft.MessageFormat")
                            .replace("[role]", event.getMember().getRoles().isEmpty() ? "" : event.getMember().getRoles().get(0).getName())
                            .replace("[name]", event.getMember().getEffectiveName())
                            .replace("[message]", event.getMessage().getContentStripped()));
                    return true;
                }
            }
            return false;
        });
        this.setup();
    }

    @Override
    public void setup() {
        Events<AsyncPlayerChatEvent> asyncPlayerChatEvents = new Events<>((Plugin) get("plugin"), AsyncPlayerChatEvent.class);
        // Uses the account name, not the display name; with the default format, Steve saying "hi"
        // sends "**Steve** hi".
        asyncPlayerChatEvents.onEvent(event -> this.sendMessage(this.getConfig("config").getConfig().getString(this.getName() + ".MinecraftToDiscord.TextStyle.MessageFormat")
                .replace("[player]", ChatColor.stripColor(event.getPlayer().getName()))
                .replace("[message]", ChatColor.stripColor(event.getMessage()))));
    }

    @Override
    public void sendMessage(String message) {
        // Every guild is searched for the channel, and the counter rises once for each match
        // before the message is queued.
        for (Guild guild : getBot("bot").getBot().getGuilds()) {
            for (TextChannel channel : guild.getTextChannels()) {
                if (channel.getIdLong() == channelIDs.get(0)) {
                    if (getStatSystem("statSystem") != null) {
                        getStatSystem("statSystem").addMessageRecieved();
                    }
                    channel.sendMessage(message).queue();
                }
            }
        }
    }
}
