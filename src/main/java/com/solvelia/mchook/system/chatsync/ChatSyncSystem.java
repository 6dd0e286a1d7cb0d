/*
 * Base for the chat bridges: it writes the shared default config, and on enable it parses the
 * Discord channel IDs and registers a bot listener that passes messages from those channels to the
 * subclass's broadcastMessage. It then calls setup so the subclass can hook the Minecraft side.
 * channelIDs is shared with subclasses, and the two-argument constructor seeds it with one ID
 * before onEnable appends the configured ones. Subclasses supply broadcastMessage, setup and
 * sendMessage.
 */
package com.solvelia.mchook.system.chatsync;

import com.solvelia.mchook.main.MCHook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public abstract class ChatSyncSystem extends com.solvelia.mchook.main.objects.System {

    /**
     * IDs of the Discord channels whose messages are relayed into Minecraft; the listener checks
     * them in list order.
     */
    protected List<Long> channelIDs = new ArrayList<>();

    ChatSyncSystem(MCHook mcHook) {
        super(mcHook);
    }


    ChatSyncSystem(MCHook mcHook, long channelID) {
        super(mcHook);
        this.channelIDs.add(channelID);
    }

    @Override
    public String getName() {
        return "ChatSyncSystem";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!this.getBoolean("configCreated")) {
            // Keys are prefixed with getName(), which no shown subclass overrides, so both bridges
            // share the "ChatSyncSystem" section, and that is why the listeners read literal
            // "ChatSyncSystem." paths.
            this.getConfig("config").getConfig().set(this.getName() + ".Enabled", true);
            this.getConfig("config").getConfig().set(this.getName() + ".MinecraftToDiscord.Style", "Embed");
            this.getConfig("config").getConfig().set(this.getName() + ".DiscordToMinecraft.MessageFormat", "&b#[channel] &a[role] &7[name]&f: [message]");
            // The specific-channel bridge gets its channel from its constructor, so no default
            // channel list is written for it.
            if (!(this instanceof SpigotSpecificChannelChatSyncSystem)) {
                this.getConfig("config").getConfig().set(this.getName() + ".DiscordToMinecraft.ChannelsIds", Arrays.asList("519233644016173056", "519233709405372450", "519233725691723777"));
            }
            this.getConfig("config").saveConfig();
        }
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // A missing Enabled key counts as true, so only an explicit false stops the listener and
        // setup.
        if (!this.getConfig("config").getConfig().getBoolean(this.getName() + ".Enabled", true)) {
            this.getLogger().info(this.getName() + " Disabled.");
            return;
        }

        for (String channelIDString : this.getConfig("config").getConfig().getStringList(this.getName() + ".DiscordToMinecraft.ChannelsIds")) {
            // A non-numeric entry throws NumberFormatException here, which ends onEnable before
            // the listener is registered.
            this.channelIDs.add(Long.parseLong(channelIDString));
        }

        getBot("bot").addEvent((e) -> {
            if (e instanceof MessageReceivedEvent) {
                MessageReceivedEvent event = (MessageReceivedEvent) e;
                // Messages with no text after stripping are skipped, for example a message that is
                // only an attachment.
                if (event.getMessage().getContentStripped().toCharArray().length == 0) {
                    return false;
                }
                // Messages starting with '!', such as "!help", are left out of the relay.
                if (event.getMessage().getContentStripped().toCharArray()[0] == '!') {
                    return false;
                }

                // Bot-authored messages return true without being broadcast, so the bot's own
                // posts, including relayed Minecraft chat, do not come back into the game.
                if (event.getAuthor().isBot()) return true;

                event.getTextChannel();
                // The first matching ID relays the message and returns, so a channel listed twice
                // is still broadcast only once.
                for (Long channelID : this.channelIDs) {
                    if (event.getChannel().getIdLong() == channelID) {
                        if (getStatSystem("statSystem") != null) {
                            getStatSystem("statSystem").addMessageRecieved();
                        }
                        // [role] becomes the name of the first entry of getRoles() only when the
                        // member has more than one role; with zero or one role, or no member, it
                        // is empty.
                        this.broadcastMessage(event.getChannel().getName(),
                                Objects.requireNonNull(this.getConfig("config").getConfig().getString("ChatSyncSystem.DiscordToMinecraft.MessageFormat"))
                                        .replace("[role]", event.getMember() != null ? (event.getMember().getRoles().size() > 1 ? event.getMember().getRoles().get(0).getName() : "") : "")
                                        .replace("[name]", event.getMember().getEffectiveName())
                                        .replace("[message]", event.getMessage().getContentDisplay()));
                        return true;
                    }
                }

                // This is reached only when no listed channel matched; the warning depends on the
                // ...Channels key being absent, and the event yields false either way.
                if (this.getConfig("config").getConfig().get("ChatSyncSystem.DiscordToMinecraft.Channels") == null) {
                    this.getLogger().warning("Config option: 'ChatSyncSystem.DiscordToMinecraft.Channels' is not setup.");
                    return false;
                }
            }
            return false;
        });
        // setup runs only after the listener is registered, and not at all when the system is
        // disabled.
        this.setup();
    }

    public abstract void broadcastMessage(String channelName, String message);

    public abstract void setup();
    public abstract void sendMessage(String message);
}
