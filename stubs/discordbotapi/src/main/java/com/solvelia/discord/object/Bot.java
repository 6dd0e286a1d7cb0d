// Stand-in for the DiscordBotAPI plug-in: a bot on JDA that hands every event to its handlers and runs its commands.
package com.solvelia.discord.object;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.GuildChannel;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.GenericEvent;
import net.dv8tion.jda.api.events.ReadyEvent;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.EventListener;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.ChunkingFilter;
import net.dv8tion.jda.api.utils.Compression;
import net.dv8tion.jda.api.utils.MemberCachePolicy;
import net.dv8tion.jda.api.utils.SessionControllerAdapter;
import net.dv8tion.jda.api.utils.cache.CacheFlag;
import net.dv8tion.jda.api.utils.data.DataObject;
import okhttp3.OkHttpClient;
import standin.discordbotapi.DiscordBotAPIPlugin;

/**
 * Logs a JDA client in and, when the system property discord.api.url is set, sends its REST calls
 * and gateway lookup to that address instead. On ReadyEvent it marks itself ready and runs the
 * pending load action. It also replaces the global slash commands with those added so far;
 * commands added later are upserted one at a time. Each event first goes through the built-in
 * slash and "!" text command handling, then to every added handler. Exceptions from either are
 * logged and do not stop the others.
 */
public class Bot {
    private static final String DISCORD_API = "https://discord.com/api/";

    private final List<Predicate<GenericEvent>> events = new CopyOnWriteArrayList<>();
    private final Map<String, ProgramCommand> commands = new ConcurrentHashMap<>(); // by lower-case label
    private volatile JDA jda;
    private volatile boolean ready;
    private Runnable loadAction;
    private ThreadSpigot botThread;
    private CommandSpigotManager consoleCommandManager;

    /** Logs in; getBot() is null until JDA is ready. The setting discord.api.url stands for https://discord.com/api/. */
    public Bot(String token) {
        JDABuilder builder = JDABuilder.create(token, GatewayIntent.GUILD_MEMBERS, GatewayIntent.GUILD_MESSAGES,
                        GatewayIntent.GUILD_PRESENCES, GatewayIntent.DIRECT_MESSAGES)
                .setMemberCachePolicy(MemberCachePolicy.ALL)
                .setChunkingFilter(ChunkingFilter.ALL)
                .enableCache(CacheFlag.ONLINE_STATUS)
                .disableCache(CacheFlag.VOICE_STATE, CacheFlag.EMOTE)
                .addEventListeners((EventListener) this::onEvent);
        String api = System.getProperty("discord.api.url");
        if (api != null && !api.isBlank()) {
            String prefix = api.endsWith("/") ? api : api + "/";
            builder.setHttpClientBuilder(new OkHttpClient.Builder().addInterceptor(chain -> {
                String url = chain.request().url().toString();
                return chain.proceed(chain.request().newBuilder().url(url.replace(DISCORD_API, prefix)).build());
            })).setSessionController(new SessionControllerAdapter() {
                @Override
                public String getGateway() { // as Discord's GET /gateway answers
                    try (InputStream in = new URL(prefix + "v9/gateway").openStream()) {
                        return DataObject.fromJson(in).getString("url");
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }).setCompression(Compression.NONE);
            logger().info("Discord is at " + prefix + " (discord.api.url)");
        }
        try {
            jda = builder.build();
        } catch (Exception e) {
            logger().log(Level.SEVERE, "The bot could not log in to Discord: " + e.getMessage(), e);
        }
    }

    static Logger logger() {
        DiscordBotAPIPlugin plugin = DiscordBotAPIPlugin.getInstance();
        return plugin != null && plugin.getLogger() != null ? plugin.getLogger() : Logger.getLogger("DiscordBotAPI");
    }

    /** The JDA instance once it is ready, else null. */
    public JDA getBot() {
        return ready ? jda : null;
    }

    /** Runs action once JDA is ready (now, if it is). */
    public synchronized void setLoadAction(Runnable action) {
        if (ready) action.run();
        else loadAction = action;
    }

    public void setActivity(String action, String text) {
        JDA current = jda;
        if (current == null) return;
        if (text == null || text.isBlank()) {
            current.getPresence().setActivity(null);
            return;
        }
        String url = text.substring(text.trim().lastIndexOf(' ') + 1).trim();
        Activity activity = switch (action.toLowerCase(Locale.ROOT)) {
            case "listening" -> Activity.listening(text);
            case "watching" -> Activity.watching(text);
            case "competing" -> Activity.competing(text);
            // the stream's URL (twitch.tv or youtube.com) ends the text; without one Discord shows Playing
            case "streaming" -> Activity.isValidStreamingUrl(url)
                    ? Activity.streaming(text.replace(url, "").trim(), url) : Activity.streaming(text, null);
            default -> Activity.playing(text);
        };
        current.getPresence().setActivity(activity);
        logger().info("Activity: " + activity.getType() + " " + activity.getName());
    }

    public void setBotThread(ThreadSpigot botThread) {
        this.botThread = botThread;
    }

    public void setConsoleCommandManager(CommandSpigotManager consoleCommandManager) {
        this.consoleCommandManager = consoleCommandManager;
    }

    /** Every JDA event goes to handler; what it returns is not used. */
    public void addEvent(Predicate<GenericEvent> handler) {
        events.add(handler);
    }

    /** Adds command as !label, and as /label once JDA is ready. */
    public void addCommand(ProgramCommand command) {
        JDA current;
        synchronized (this) { // either onReady's list has it or it goes on its own
            commands.put(command.getLabel().toLowerCase(Locale.ROOT), command);
            current = getBot();
        }
        CommandData data = current == null ? null : commandData(command);
        if (data != null) {
            current.upsertCommand(data).queue(c -> logger().info("Registered /" + c.getName()),
                    e -> logger().warning("Could not register /" + data.getName() + ": " + e.getMessage()));
        }
    }

    public void logout() {
        JDA current = jda;
        ready = false;
        jda = null;
        if (current != null) {
            current.shutdown();
            logger().info("Logged out of Discord.");
        }
    }

    private void onEvent(GenericEvent event) {
        try {
            if (event instanceof ReadyEvent) onReady(event.getJDA());
            if (event instanceof SlashCommandEvent slash) onSlashCommand(slash);
            if (event instanceof MessageReceivedEvent message) onMessage(message);
        } catch (RuntimeException e) {
            logger().log(Level.WARNING, "A bot command failed: " + e, e);
        }
        for (Predicate<GenericEvent> handler : events) {
            try {
                handler.test(event);
            } catch (RuntimeException e) {
                logger().log(Level.WARNING, "An event handler failed on " + event.getClass().getSimpleName() + ": " + e, e);
            }
        }
    }

    private void onReady(JDA readyJda) {
        Runnable action;
        List<CommandData> all;
        synchronized (this) {
            jda = readyJda;
            ready = true;
            action = loadAction;
            loadAction = null;
            all = commands.values().stream().map(Bot::commandData).filter(Objects::nonNull).toList();
        }
        logger().info("Logged in to Discord as " + readyJda.getSelfUser().getAsTag() + " in " + readyJda.getGuilds().size() + " guild(s).");
        readyJda.updateCommands().addCommands(all).queue(list -> logger().info("Registered " + list.size() + " slash command(s)."),
                e -> logger().warning("Could not register the slash commands: " + e.getMessage()));
        if (action != null) action.run();
    }

    private static CommandData commandData(ProgramCommand command) {
        String description = command.getDescription();
        try {
            return new CommandData(command.getLabel().toLowerCase(Locale.ROOT), description == null || description.isBlank() ? command.getLabel() : description)
                    .addOptions(command.getOptionData());
        } catch (IllegalArgumentException e) {
            logger().warning("/" + command.getLabel() + " can't be a slash command: " + e.getMessage());
            return null;
        }
    }

    /** Whether member may use command (as used) in the channel; if not, refuse gets the answer. */
    private static boolean allowed(ProgramCommand command, String used, Member member, Supplier<GuildChannel> channel, Consumer<String> refuse) {
        Permission needed = command.getPermissionNeeded();
        if (needed == null || (member != null && member.hasPermission(channel.get(), needed))) return true;
        refuse.accept("Sorry, you need the " + needed.getName() + " permission to use " + used + ".");
        return false;
    }

    /** A slash command: deferred, so that run answers through event.getHook(). */
    private void onSlashCommand(SlashCommandEvent event) {
        ProgramCommand command = commands.get(event.getName());
        if (command == null) {
            event.reply("/" + event.getName() + " is not a command of this bot.").setEphemeral(true).queue();
        } else if (allowed(command, "/" + event.getName(), event.getMember(), event::getGuildChannel, text -> event.reply(text).setEphemeral(true).queue())) {
            logger().info(event.getUser().getAsTag() + " used /" + event.getName());
            event.deferReply().queue();
            command.run(event);
        }
    }

    /** A text command: "!label args...", not from the bot itself. */
    private void onMessage(MessageReceivedEvent event) {
        String content = event.getMessage().getContentRaw().trim();
        if (!content.startsWith("!") || event.getAuthor().equals(event.getJDA().getSelfUser())) return;
        List<String> args = new ArrayList<>(Arrays.asList(content.substring(1).split("\\s+")));
        String label = args.remove(0);
        ProgramCommand command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command != null && allowed(command, "!" + label, event.getMember(), event::getGuildChannel,
                text -> event.getChannel().sendMessage(text).queue(command.delete()))) {
            logger().info(event.getAuthor().getAsTag() + " used !" + label);
            command.run(event.getAuthor(), event.getChannel(), event.isFromGuild() ? event.getGuild() : null, label, args);
        }
    }
}
