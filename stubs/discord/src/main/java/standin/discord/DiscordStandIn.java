// Stand-in for Discord: a small Discord on loopback (REST and gateway) with one guild, that JDA logs into; it prints
// what the bot does and takes Discord members' actions from console lines.
package standin.discord;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;

import standin.discord.GuildData.Channel;
import standin.discord.GuildData.Member;

import static standin.discord.GuildData.id;
import static standin.discord.GuildData.json;

public class DiscordStandIn {
    private static final String[] USAGE = {
        "discord say <member> <channel> <text...>",
        "discord slash <member> <channel> <command> [option:value ...]",
        "discord join <username>",
        "discord leave <member>",
        "discord status <member> <online|idle|dnd|invisible|offline>",
        "discord members"
    };
    private static final String[] ACTIVITY_TYPES = {"PLAYING", "STREAMING", "LISTENING", "WATCHING", "CUSTOM", "COMPETING"};

    /** A slash command used by a member, and how the bot has answered it. */
    static final class Interaction {
        long id;
        Channel channel;
        Member member;
        String command;
        boolean deferred, ephemeral;
        long original; // the first answer's message id

        String label(boolean onlyThem) {
            return member.name + "'s /" + command + (onlyThem ? ", only " + member.name + " sees it" : "");
        }
    }

    final GuildData data;
    final Map<String, JsonObject> globalCommands = new LinkedHashMap<>();
    final Map<String, JsonObject> guildCommands = new LinkedHashMap<>();
    final Map<String, Interaction> interactions = new ConcurrentHashMap<>();
    private final Consumer<String> out;
    private HttpServer rest;
    private ExecutorService restThreads;
    Gateway gateway;

    public DiscordStandIn(Consumer<String> out) {
        this.out = out;
        try (InputStream in = DiscordStandIn.class.getResourceAsStream("/guild.json")) {
            if (in == null) throw new IllegalStateException("guild.json is missing from the classpath");
            data = new GuildData(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read guild.json", e);
        }
    }

    public void start() throws IOException {
        rest = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        rest.createContext("/api/", new RestApi(this));
        restThreads = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "Discord stand-in REST");
            thread.setDaemon(true);
            return thread;
        });
        rest.setExecutor(restThreads);
        rest.start();
        gateway = new Gateway(this);
        gateway.start();
        gateway.awaitStart();
        print("stand-in for guild " + data.name + ": REST " + apiUrl() + ", gateway " + gateway.url());
    }

    public String apiUrl() {
        return "http://localhost:" + rest.getAddress().getPort() + "/api/";
    }

    public void stop() {
        try {
            if (gateway != null) gateway.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (rest != null) rest.stop(0);
        if (restThreads != null) restThreads.shutdownNow();
        print("stand-in stopped");
    }

    void print(String line) {
        out.accept("[Discord] " + line);
    }

    void dispatch(String type, JsonObject d) {
        if (gateway != null) gateway.dispatch(type, d);
    }

    String gatewayUrl() {
        return gateway.url();
    }

    // ---- console lines for Discord members ----

    public boolean handle(String consoleLine) {
        String[] words = consoleLine.trim().split("\\s+");
        if (!words[0].equalsIgnoreCase("discord")) return false;
        String action = words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "";
        synchronized (data) {
            switch (action) {
                case "say" -> say(consoleLine.trim().split("\\s+", 5));
                case "slash" -> slash(words);
                case "join" -> join(words);
                case "leave" -> leave(words);
                case "status" -> status(words);
                case "members" -> members();
                default -> print("usage: " + String.join(" | ", USAGE));
            }
        }
        return true;
    }

    private Member member(String name) {
        Member m = data.member(name);
        if (m == null) print("no member named " + name);
        return m;
    }

    private Channel channel(String name) {
        Channel c = data.textChannel(name);
        if (c == null) print("no text channel named " + name);
        return c;
    }

    private void say(String[] words) {
        if (words.length < 5) {
            print("usage: " + USAGE[0]);
            return;
        }
        Member m = member(words[2]);
        Channel c = m == null ? null : channel(words[3]);
        if (c == null) return;
        long needed = GuildData.VIEW_CHANNEL | GuildData.SEND_MESSAGES;
        if ((data.permissions(m) & needed) != needed) {
            print(m.name + " can't send messages in " + c.label());
            return;
        }
        JsonObject message = data.message(c, m, json("content", words[4]), 0);
        print(c.label() + " " + m.name + ": " + describe(message));
        dispatch("MESSAGE_CREATE", message);
    }

    private void slash(String[] words) {
        if (words.length < 5) {
            print("usage: " + USAGE[1]);
            return;
        }
        Member m = member(words[2]);
        Channel c = m == null ? null : channel(words[3]);
        if (c == null) return;
        String name = words[4].startsWith("/") ? words[4].substring(1) : words[4];
        JsonObject command = guildCommands.getOrDefault(name, globalCommands.get(name));
        if (command == null) {
            print("no slash command /" + name + " is registered");
            return;
        }
        Map<String, JsonObject> known = new LinkedHashMap<>();
        command.getAsJsonArray("options").forEach(o -> known.put(o.getAsJsonObject().get("name").getAsString(), o.getAsJsonObject()));
        // name:value pairs; words without a known "name:" go on the value before
        Map<String, String> values = new LinkedHashMap<>();
        String last = null;
        for (int i = 5; i < words.length; i++) {
            int colon = words[i].indexOf(':');
            if (colon > 0 && known.containsKey(words[i].substring(0, colon))) {
                last = words[i].substring(0, colon);
                values.put(last, words[i].substring(colon + 1));
            } else if (last != null) {
                values.put(last, values.get(last) + " " + words[i]);
            } else {
                print("/" + name + " has no option " + words[i].split(":")[0] + "; options: " + known.keySet());
                return;
            }
        }
        JsonArray options = new JsonArray();
        for (JsonObject option : known.values()) {
            String optionName = option.get("name").getAsString();
            if (values.containsKey(optionName)) {
                // Each value goes out as the string typed on the console, whatever the option's
                // type, unlike Discord, which sends integer, number and boolean options as JSON
                // numbers and booleans.
                options.add(json("name", optionName, "type", option.get("type"), "value", values.get(optionName)));
            } else if (option.has("required") && option.get("required").getAsBoolean()) {
                print("/" + name + " needs option " + optionName);
                return;
            }
        }
        Interaction interaction = new Interaction();
        interaction.id = data.nextId();
        interaction.channel = c;
        interaction.member = m;
        interaction.command = name;
        String token = "token" + Long.toHexString(interaction.id ^ System.nanoTime());
        interactions.put(token, interaction);
        JsonObject member = data.memberJson(m, true);
        member.addProperty("permissions", Long.toString(data.permissions(m)));
        JsonObject event = json("id", id(interaction.id), "application_id", id(data.bot.id), "type", 2, "token", token, "version", 1,
                "guild_id", id(data.id), "channel_id", id(c.id), "member", member,
                "data", json("id", command.get("id"), "name", name, "type", 1, "options", options));
        StringBuilder shown = new StringBuilder("/" + name);
        values.forEach((k, v) -> shown.append(' ').append(k).append(':').append(v));
        print(c.label() + " " + m.name + ": " + shown);
        dispatch("INTERACTION_CREATE", event);
    }

    private void join(String[] words) {
        if (words.length != 3) {
            print("usage: " + USAGE[2]);
            return;
        }
        if (data.member(words[2]) != null) {
            print(words[2] + " is already a member");
            return;
        }
        Member m = data.users.values().stream().filter(u -> u.name.equalsIgnoreCase(words[2])).findFirst().orElse(null);
        if (m == null) {
            m = new Member(data.nextId(), words[2], String.format("%04d", 1000 + data.users.size()), false);
            data.users.put(m.id, m);
        }
        m.inGuild = true;
        m.joinedAt = GuildData.now();
        m.status = "online";
        print(m.name + " joined the guild");
        JsonObject event = data.memberJson(m, true);
        event.addProperty("guild_id", id(data.id));
        dispatch("GUILD_MEMBER_ADD", event);
        dispatch("PRESENCE_UPDATE", data.presenceJson(m));
    }

    private void leave(String[] words) {
        if (words.length != 3) {
            print("usage: " + USAGE[3]);
            return;
        }
        Member m = member(words[2]);
        if (m == null) return;
        if (m == data.owner || m == data.bot) {
            print(m.name + (m == data.bot ? " is the bot and" : " owns the guild and") + " can't leave it");
            return;
        }
        m.inGuild = false;
        m.roles.clear();
        m.nick = null;
        print(m.name + " left the guild");
        dispatch("GUILD_MEMBER_REMOVE", json("guild_id", id(data.id), "user", data.userJson(m)));
    }

    private void status(String[] words) {
        Set<String> statuses = Set.of("online", "idle", "dnd", "invisible", "offline");
        if (words.length != 4 || !statuses.contains(words[3].toLowerCase(Locale.ROOT))) {
            print("usage: " + USAGE[4]);
            return;
        }
        Member m = member(words[2]);
        if (m == null) return;
        m.status = words[3].toLowerCase(Locale.ROOT);
        print(m.name + " is now " + m.status);
        dispatch("PRESENCE_UPDATE", data.presenceJson(m));
    }

    private void members() {
        List<Member> members = data.members();
        print(members.size() + " members in " + data.name + ":");
        for (Member m : members) {
            List<String> roles = data.roleNames(m);
            print("  " + m.name + " (" + m.id + ")" + (m == data.owner ? " owner" : "") + (m.bot ? " bot" : "")
                    + " | roles: " + (roles.isEmpty() ? "-" : String.join(", ", roles))
                    + " | nickname: " + (m.nick == null ? "-" : m.nick) + " | status: " + m.status);
        }
    }

    // ---- gateway: the bot's session ----

    void identify(WebSocket conn, JsonObject d) {
        // Any IDENTIFY is accepted, and its token and intents are never read, unlike Discord,
        // which closes the gateway with code 4004 on a bad token and sends a session only the
        // events its intents ask for.
        synchronized (data) {
            String session = Long.toHexString(data.nextId());
            gateway.identified(conn);
            JsonObject self = data.userJson(data.bot);
            self.addProperty("verified", true);
            self.addProperty("mfa_enabled", false);
            gateway.send(conn, "READY", json("v", 9, "user", self, "session_id", session,
                    "guilds", List.of(json("id", id(data.id), "unavailable", true)), "application", json("id", id(data.bot.id), "flags", 0),
                    "private_channels", List.of(), "relationships", List.of(), "presences", List.of(), "guild_join_requests", List.of()));
            data.bot.status = "online";
            gateway.send(conn, "GUILD_CREATE", data.guildJson());
            print(data.bot.name + " logged in (gateway session " + session + ")");
            if (d.has("presence") && d.get("presence").isJsonObject()) presence(d.getAsJsonObject("presence"));
        }
    }

    /** The bot's presence (op 3, or in IDENTIFY): its status and activity. */
    void presence(JsonObject d) {
        synchronized (data) {
            Member bot = data.bot;
            String status = d.has("status") ? d.get("status").getAsString() : "online";
            JsonArray activities = d.has("activities") && d.get("activities").isJsonArray() ? d.getAsJsonArray("activities") : new JsonArray();
            if (!status.equals(bot.status)) print(bot.name + " is now " + status);
            if (!activities.equals(bot.activities)) {
                List<String> shown = new ArrayList<>();
                for (JsonElement e : activities) {
                    JsonObject a = e.getAsJsonObject();
                    int type = a.has("type") ? a.get("type").getAsInt() : 0;
                    shown.add((type >= 0 && type < ACTIVITY_TYPES.length ? ACTIVITY_TYPES[type] : "TYPE " + type) + " "
                            + a.get("name").getAsString() + (a.has("url") && !a.get("url").isJsonNull() ? " (" + a.get("url").getAsString() + ")" : ""));
                }
                print("activity: " + (shown.isEmpty() ? "none" : String.join(", ", shown)));
            }
            bot.status = status;
            bot.activities = activities;
            dispatch("PRESENCE_UPDATE", data.presenceJson(bot));
        }
    }

    /** op 8: members by query (username prefix) or by ids, in one chunk. */
    void requestMembers(WebSocket conn, JsonObject d) {
        synchronized (data) {
            Set<String> guildIds = strings(d.get("guild_id"));
            Set<String> userIds = d.has("user_ids") ? strings(d.get("user_ids")) : null;
            String query = d.has("query") ? d.get("query").getAsString().toLowerCase(Locale.ROOT) : "";
            int limit = d.has("limit") ? d.get("limit").getAsInt() : 0;
            if (!guildIds.contains(id(data.id))) return;
            JsonArray members = new JsonArray();
            JsonArray presences = new JsonArray();
            for (Member m : data.members()) {
                boolean wanted = userIds != null ? userIds.contains(id(m.id)) : m.name.toLowerCase(Locale.ROOT).startsWith(query);
                if (wanted && (limit <= 0 || members.size() < limit)) {
                    members.add(data.memberJson(m, true));
                    presences.add(data.presenceJson(m));
                }
            }
            // Every match goes into this one chunk and not_found stays empty, whereas Discord
            // splits a large answer into chunks of up to 1000 members and lists the requested user
            // ids it could not find.
            JsonObject chunk = json("guild_id", id(data.id), "members", members, "chunk_index", 0, "chunk_count", 1, "not_found", List.of());
            if (d.has("presences") && d.get("presences").getAsBoolean()) chunk.add("presences", presences);
            if (d.has("nonce")) chunk.add("nonce", d.get("nonce"));
            gateway.send(conn, "GUILD_MEMBERS_CHUNK", chunk);
        }
    }

    void loggedOut(int code) {
        synchronized (data) {
            data.bot.status = "offline";
            data.bot.activities = new JsonArray();
            print(data.bot.name + " logged out (gateway closed with " + code + ")");
        }
    }

    private static Set<String> strings(JsonElement e) {
        Set<String> set = new HashSet<>();
        if (e == null || e.isJsonNull()) return set;
        if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> set.add(x.getAsString()));
        else set.add(e.getAsString());
        return set;
    }

    // ---- how messages are printed ----

    /** A message's content and embeds on one line. */
    static String describe(JsonObject message) {
        StringBuilder line = new StringBuilder(oneLine(message.get("content").getAsString()));
        for (JsonElement e : message.getAsJsonArray("embeds")) {
            JsonObject embed = e.getAsJsonObject();
            List<String> parts = new ArrayList<>();
            if (embed.has("title")) parts.add("title=" + text(embed, "title") + (embed.has("url") ? " (link)" : ""));
            if (embed.has("author")) {
                JsonObject author = embed.getAsJsonObject("author");
                parts.add("author=" + text(author, "name") + (author.has("icon_url") ? " (icon)" : "") + (author.has("url") ? " (link)" : ""));
            }
            if (embed.has("description")) parts.add("description=" + text(embed, "description"));
            if (embed.has("fields")) {
                List<String> fields = new ArrayList<>();
                for (JsonElement f : embed.getAsJsonArray("fields")) {
                    fields.add(text(f.getAsJsonObject(), "name") + "=" + text(f.getAsJsonObject(), "value"));
                }
                parts.add("fields: " + String.join("; ", fields));
            }
            if (embed.has("footer")) {
                JsonObject footer = embed.getAsJsonObject("footer");
                parts.add("footer=" + text(footer, "text") + (footer.has("icon_url") ? " (icon)" : ""));
            }
            if (embed.has("color")) parts.add(String.format("color=#%06x", embed.get("color").getAsInt()));
            for (String flag : new String[] {"thumbnail", "image", "timestamp"}) {
                if (embed.has(flag)) parts.add(flag);
            }
            line.append(line.length() > 0 ? " " : "").append("[embed] ").append(String.join(" | ", parts));
        }
        return line.toString();
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? oneLine(json.get(key).getAsString()) : "";
    }

    private static String oneLine(String text) {
        return text.replace("\r", "").replace("\n", "\\n");
    }
}
