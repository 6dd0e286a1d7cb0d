/*
 * Relays staff chat between a Discord channel and in-game players who hold a configured
 * permission, and registers a Discord warn command. On load it writes default staff-chat settings
 * unless the configCreated flag is set. On enable it attaches a Discord message listener, the warn
 * command and an in-game command that sends text to Discord channels and to permitted players. The
 * listener reads its settings from the "config" configuration on each message, while the command's
 * label, description, permission and usage are read once, when the command is registered.
 */
package com.solvelia.mchook.system.staff;

import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.main.MCHook;
import com.solvelia.mchook.system.staff.discordcommands.WarnDiscordCommand;
import com.solvelia.mchook.system.verification.objects.User;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class StaffSystem extends com.solvelia.mchook.main.objects.System {

    public StaffSystem(MCHook mcHook) {
        super(mcHook);
        // Registers a second configuration under the key "staffSystem", backed by the warn-data
        // file, alongside whatever "config" the base class provides.
        setConfig("staffSystem", new Config("plugins/Minecraft Hook V4.2/StaffSystem", "warn-data"));
    }

    @Override
    public String getName() {
        return "StaffSystem";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Defaults are written and saved only while configCreated is false, so existing values are
        // never overwritten here.
        if (!getBoolean("configCreated")) {
            getConfig("config").getConfig().set("Minecraft.Command.StaffChat.Label", "sc");
            getConfig("config").getConfig().set("Minecraft.Command.StaffChat.Description", "Send a message in the staff chat.");
            getConfig("config").getConfig().set("Minecraft.Command.StaffChat.Permission", "minecrafthook.staffchat");
            getConfig("config").getConfig().set("Minecraft.Command.StaffChat.Usage", "/sc [Message. . . ]");
            getConfig("config").getConfig().set("Minecraft.Command.StaffChat.MessageFormat", "#[user]: [message]");
            // The listener reads this key with getLong, so it must hold a numeric Discord channel
            // ID for any incoming message to match.
            getConfig("config").getConfig().set("Minecraft.Command.StaffChat.ChannelID", "StaffChannelID");
            getConfig("config").getConfig().set("Discord.Commands.Warn.Description", "Give a player a warning.");
            getConfig("config").saveConfig();
        }

    }

    @Override
    public void onEnable() {
        super.onEnable();
        getBot("bot")
                .addCommand(new WarnDiscordCommand(getConfig("config"), getUserList("users"), getQueueSystem()));
        getBot("bot").addEvent(e -> {
            // The cast through Object lets the instanceof check compile whatever event type the
            // listener is declared with.
            if ((Object) e instanceof MessageReceivedEvent) {
                MessageReceivedEvent event = (MessageReceivedEvent) (Object) e;
                if (event.getChannel().getIdLong() == getConfig("config").getConfig()
                        .getLong("Minecraft.Command.StaffChat.ChannelID")) {
                    Bukkit.getOnlinePlayers().forEach(p -> {
                        if (p.hasPermission(getConfig("config").getConfig().getString("Minecraft.Command.StaffChat.Permission"))) {
                            // The counter rises once per permitted player who receives the line,
                            // not once per Discord message. For example, three permitted players
                            // online give three increments.
                            getStatSystem("statSystem").addMessageRecieved();
                            p.sendMessage(getConfig("config")
                                    .getConfig().getString("Minecraft.Command.StaffChat.MessageFormat")
                                    .replace("[user]", event.getAuthor().getName()).replace("[message]", event.getMessage().getContentDisplay()));
                        }
                    });
                }
            }
            return false;
        });

        getCommandAPI()
                .addCommand(getConfig("config").getConfig().getString("Minecraft.Command.StaffChat.Label"),
                        getConfig("config").getConfig().getString("Minecraft.Command.StaffChat.Description"),
                        getConfig("config").getConfig().getString("Minecraft.Command.StaffChat.Permission"),
                        getConfig("config").getConfig().getString("Minecraft.Command.StaffChat.Usage"), (sender, args) -> {
                            if (sender instanceof Player) {
                                Player player = (Player) sender;
                                // Players without an entry in the users list get no output and no
                                // error message.
                                if (getUserList("users").getUser(player.getUniqueId()) != null) {
                                    User admin = getUserList("users").getUser(player.getUniqueId());
                                    StringBuilder message = new StringBuilder();
                                    // The text is every argument joined by single spaces. For
                                    // example, {"hello","world"} gives "hello world".
                                    for (int i = 0; i < args.length; i++) {
                                        message.append(args[i]).append(" ");
                                    }
                                    // Drops the trailing space left by the loop above. The guard
                                    // is needed because with no arguments the builder is empty,
                                    // and setLength(-1) would throw.
                                    if (args.length > 0)
                                        message.setLength(message.length() - 1);

                                    // Outgoing text goes to every text channel, in every guild the
                                    // bot belongs to, whose name equals StaffChat.SendChannelName.
                                    // Incoming messages are matched by channel ID instead.
                                    for (Guild guild : getBot("bot").getBot().getGuilds()) {
                                        for (TextChannel channel : guild.getTextChannels()) {
                                            if (channel.getName().equals(getConfig("config").getConfig().getString("Minecraft.Command.StaffChat.SendChannelName"))) {
                                                // Counted once per matching channel. Two guilds with
                                                // a matching channel each give two increments.
                                                getStatSystem("statSystem").addMessageRecieved();
                                                channel.sendMessage(getConfig("config").getConfig()
                                                        .getString("Minecraft.Command.StaffChat.MessageFormat")
                                                        .replace("[user]", guild.getMemberById(admin.getDiscordID()).getNickname())
                                                        .replace("[message]", message.toString())).queue();
                                            }
                                        }
                                    }
                                    // The in-game echo uses the sender's display name and reaches
                                    // every permitted player, including the sender if they hold
                                    // the permission.
                                    Bukkit.getOnlinePlayers().forEach(p -> {
                                        if (p.hasPermission(getConfig("config").getConfig().getString("Minecraft.Command.StaffChat.Permission"))) {
                                            p.sendMessage(getConfig("config").getConfig().getString("Minecraft.Command.StaffChat.MessageFormat")
                                                    .replace("[user]", player.getDisplayName()).replace("[message]", message.toString()));
                                        }
                                    });
                                }
                            }
                        });
    }

    @Override
    public void onDisable() {

        // No listener or command registered in onEnable is removed here; only the base class's
        // shutdown runs.
        super.onDisable();
    }
}
