package com.solvelia.mchook.system.chatsync;

import com.solvelia.mchook.api.Events;
import com.solvelia.mchook.main.MCHook;

import java.awt.Color;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.TextChannel;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

/*
 * Chat sync system that syncs the channels listed in the config. Discord messages from those channels are
 * broadcast in Minecraft and Minecraft chat is sent to the configured Discord channels.
 */
public class SpigotChatSyncSystem extends ChatSyncSystem {

    public SpigotChatSyncSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!this.getBoolean("configCreated")) {
            // Stores the Color's toString() text rather than a hex value.
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.Color", new Color(60, 160, 40).toString());
            // 1 puts the avatar in the embed footer and 2 in the author line; any other value adds
            // no avatar.
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.AvatarPosition", 1);
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.TimeStamp", true);
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.FormatLinks", true);
            // <uuid> is replaced with the player's UUID when the embed is built.
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.EmbedStyle.AvatarGrabberLink", "https://crafatar.com/avatars/<uuid>");
            // [player] and [message] are replaced with the colour-stripped display name and chat
            // text in text style.
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.TextStyle.MessageFormat", "**[player]** [message]");
            // These IDs stay strings in the config and are parsed with Long.parseLong on each chat
            // event.
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.ChannelIds", Arrays.asList("519233644016173056", "519233709405372450"));
            this.getConfig("config").saveConfig();
        }
    }

    @Override
    public void broadcastMessage(String channelName, String message) {
        // [channel] is filled in before '&' codes are translated, so with "&b#[channel]" and
        // channel "general" the line starts with an aqua "#general"; an '&' code inside the
        // channel name or message is also turned into colour.
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message.replace("[channel]", channelName)));
    }

    @Override
    public void setup() {
        // Each chat event runs the handler below, which reads the config fresh rather than caching
        // values.
        Events<AsyncPlayerChatEvent> asyncPlayerChatEvents = new Events<>((Plugin) get("plugin"), AsyncPlayerChatEvent.class);
        asyncPlayerChatEvents.onEvent(event -> {
            // For each configured ID, every text channel of every guild is checked, so a channel
            // is sent one message per matching config entry.
            for (String channelIDString : this.getConfig("config").getConfig().getStringList("ChatSyncSystem.MinecraftToDiscord.ChannelIds")) {
                for (Guild guild : getBot("bot").getBot().getGuilds()) {
                    for (TextChannel channel : guild.getTextChannels()) {
                        if (channel.getIdLong() == Long.parseLong(channelIDString)) {
                            // Any Style other than exactly "Embed" falls to the plain text branch;
                            // a missing Style key makes equals throw.
                            if (this.getConfig("config").getConfig().getString("ChatSyncSystem.MinecraftToDiscord.Style").equals("Embed")) {
                                EmbedBuilder eb = new EmbedBuilder();
                                String message = event.getMessage();
                                // Colour codes are removed before link detection, and only this
                                // stripped text ends up in the embed.
                                String messageNoColor = ChatColor.stripColor(message);
                                // No default for ChatColorOption is written, and Bukkit's getInt
                                // returns 0 for a missing path, so this branch runs unless the key
                                // is set to something else.
                                if (this.getConfig("config").getConfig().getInt("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.ChatColorOption") == 0) {
                                    Color color = Color.getColor(this.getConfig("config").getConfig().getString("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.Color"));
                                    eb.setColor(color);
                                } else {
                                    eb.setColor(new Color(60, 160, 40));
                                }
                                if (this.getConfig("config").getConfig().getBoolean("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.FormatLinks")) {
                                    List<String> urls = new ArrayList<>();
                                    // Matches an optional http, https or ftp scheme followed by
                                    // word-like characters containing at least one dot; in "go to
                                    // a.b now" the match is "a.b".
                                    Pattern pattern = Pattern.compile("(?:(?:https?|ftp)://)?[\\w/\\-?=%.]+\\.[\\w/\\-?=%.]+", 42);
                                    Matcher matcher = pattern.matcher(messageNoColor);
                                    while (matcher.find()) {
                                        urls.add(matcher.group());
                                    }
                                    for (String url : urls) {
                                        // Each match is wrapped in Markdown link form, so "a.b"
                                        // becomes "[a.b](a.b)".
                                        messageNoColor = messageNoColor.replace(url, "[" + url + "](" + url + ")");
                                    }
                                }
                                eb.setDescription(messageNoColor);
                                if (this.getConfig("config").getConfig().getBoolean("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.TimeStamp")) {
                                    // The timestamp is the time the embed is built, not when the
                                    // player typed.
                                    eb.setTimestamp(OffsetDateTime.now());
                                }
                                if (this.getConfig("config").getConfig().getInt("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.AvatarPosition") == 1) {
                                    // The footer shows the display name with colour codes kept,
                                    // while the author form below strips them.
                                    eb.setFooter(event.getPlayer().getDisplayName(), this.getConfig("config").getConfig().getString("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.AvatarGrabberLink").replace("<uuid>", event.getPlayer().getUniqueId().toString()));
                                } else if (this.getConfig("config").getConfig().getInt("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.AvatarPosition") == 2) {
                                    eb.setAuthor(ChatColor.stripColor(event.getPlayer().getDisplayName()), null, this.getConfig("config").getConfig().getString("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.AvatarGrabberLink").replace("<uuid>", event.getPlayer().getUniqueId().toString()));
                                }

                                // The counter rises once for each channel actually sent to, so one
                                // chat line posted to two channels counts twice.
                                if (getStatSystem("statSystem") != null) {
                                    getStatSystem("statSystem").addMessageRecieved();
                                }

                                // queue() sends asynchronously without waiting for the result.
                                channel.sendMessageEmbeds(eb.build()).queue();
                            } else {
                                if (getStatSystem("statSystem") != null) {
                                    getStatSystem("statSystem").addMessageRecieved();
                                }

                                // Text style strips colour codes from both the display name and
                                // the message before filling the format.
                                channel.sendMessage(this.getConfig("config").getConfig().getString("ChatSyncSystem.MinecraftToDiscord.TextStyle.MessageFormat").replace("[player]", ChatColor.stripColor(event.getPlayer().getDisplayName())).replace("[message]", ChatColor.stripColor(event.getMessage()))).queue();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void sendMessage(String message) {
    }
}
