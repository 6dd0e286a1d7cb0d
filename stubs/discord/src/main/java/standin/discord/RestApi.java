// Stand-in for Discord: the REST API (v9) routes that the bot uses, answered from the guild's state.
package standin.discord;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.discord.DiscordStandIn.Interaction;
import standin.discord.GuildData.Channel;
import standin.discord.GuildData.Member;

import static standin.discord.GuildData.id;
import static standin.discord.GuildData.json;

/**
 * Serves the Discord REST routes the bot calls. Each request has its /api/ and version prefix
 * stripped and its JSON body parsed. It is then routed under a lock on the shared guild data, with
 * is() matching path patterns. Route failures are thrown as Refusal and answered with their status
 * and Discord-style message and code; any other runtime failure becomes a 500. Changes Discord
 * would announce are also dispatched to the gateway as MESSAGE_CREATE, MESSAGE_DELETE,
 * MESSAGE_UPDATE or GUILD_MEMBER_UPDATE and logged through print.
 */
class RestApi implements HttpHandler {
    private final DiscordStandIn discord;
    private final GuildData data;

    /** A refusal, answered as Discord's JSON error. */
    private static final class Refusal extends RuntimeException {
        final int status, code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    RestApi(DiscordStandIn discord) {
        this.discord = discord;
        this.data = discord.data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/(v\\d+/)?", "");
        int status = 200;
        JsonElement answer;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            // Only the presence of an Authorization header is checked, so any value passes;
            // Discord validates the token and answers 401 for a wrong one.
            if (exchange.getRequestHeaders().getFirst("Authorization") == null && !path.equals("gateway")) {
                throw new Refusal(401, 0, "401: Unauthorized");
            }
            synchronized (data) {
                answer = route(method, path.split("/"), body);
            }
            if (answer == null) status = 204;
        } catch (Refusal r) {
            status = r.status;
            answer = json("message", r.getMessage(), "code", r.code);
            discord.print((r.code == 0 && r.status == 404 ? "unknown route: " : "refused ") + method + " " + path + ": " + r.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = json("message", "500: " + e, "code", 0);
            discord.print("failed " + method + " " + path + ": " + e);
        }
        // Only Content-Type is set: Discord also sends X-RateLimit headers and answers 429 when
        // limits are exceeded, while this stub sends neither.
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        byte[] bytes = answer == null ? new byte[0] : GuildData.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Whether path matches pattern, where "*" matches any one part and "[guilds/*]" an optional guild scope. */
    private static boolean is(String[] path, String pattern) {
        if (pattern.contains("[")) {
            return is(path, pattern.replaceAll("\\[|]", "")) || is(path, pattern.replaceAll("\\[.*?]", ""));
        }
        String[] parts = pattern.split("/");
        if (parts.length != path.length) return false;
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equals(path[i])) return false;
        }
        return true;
    }

    /** The answer's JSON, or null for 204 No Content. */
    private JsonElement route(String method, String[] p, JsonElement body) {
        JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (method + " " + p[0]) {
            case "GET gateway" -> {
                if (p.length == 1) return json("url", discord.gatewayUrl());
            }
            case "GET users" -> {
                if (is(p, "users/@me")) {
                    JsonObject self = data.userJson(data.bot);
                    self.addProperty("verified", true);
                    self.addProperty("mfa_enabled", false);
                    return self;
                }
                if (is(p, "users/*")) return data.userJson(user(p[1]));
            }
            case "POST users" -> {
                if (is(p, "users/@me/channels")) {
                    Member m = user(b.get("recipient_id").getAsString());
                    if (m.dm == null) {
                        m.dm = new Channel(data.nextId(), m.name, 1, 0, m);
                        data.channels.put(m.dm.id, m.dm);
                    }
                    return data.channelJson(m.dm);
                }
            }
            case "POST channels" -> {
                if (is(p, "channels/*/messages")) {
                    Channel c = channel(p[1]);
                    if (c.type == 2) throw new Refusal(400, 50008, "Cannot send messages in a non-text channel");
                    JsonObject message = data.message(c, data.bot, notEmpty(b), 0);
                    discord.print(c.label() + (c.type == 1 ? ": " : " " + data.bot.name + ": ") + DiscordStandIn.describe(message));
                    discord.dispatch("MESSAGE_CREATE", message);
                    return message;
                }
            }
            case "DELETE channels" -> {
                if (is(p, "channels/*/messages/*")) {
                    Channel c = channel(p[1]);
                    // Any message in the channel is deleted, with no check that the bot wrote it
                    // or holds Manage Messages, which Discord requires for others' messages.
                    if (c.messages.remove(number(p[3], 10008, "Message")) == null) throw new Refusal(404, 10008, "Unknown Message");
                    discord.print("deleted message " + p[3] + " in " + c.label());
                    JsonObject event = json("id", p[3], "channel_id", id(c.id));
                    if (c.type != 1) event.addProperty("guild_id", id(data.id));
                    discord.dispatch("MESSAGE_DELETE", event);
                    return null;
                }
            }
            case "PUT guilds", "DELETE guilds" -> {
                if (is(p, "guilds/*/members/*/roles/*")) {
                    Member m = member(p[1], p[3]);
                    long roleId = number(p[5], 10011, "Role");
                    GuildData.Role role = data.roles.get(roleId);
                    if (role == null || roleId == data.id) throw new Refusal(404, 10011, "Unknown Role");
                    boolean add = method.equals("PUT");
                    // No permission or role-hierarchy check is made; Discord answers 403 Missing
                    // Permissions (50013) when the bot lacks Manage Roles or the role is not below
                    // its highest role.
                    if (add ? m.roles.add(roleId) : m.roles.remove(roleId)) {
                        discord.print(m.name + (add ? " +role " : " -role ") + role.name());
                        memberUpdate(m);
                    }
                    return null;
                }
            }
            case "PATCH guilds" -> {
                if (is(p, "guilds/*/members/*") || is(p, "guilds/*/members/@me/nick")) {
                    Member m = member(p[1], p[3].equals("@me") ? id(data.bot.id) : p[3]);
                    // The nickname changes without the checks Discord makes (Manage Nicknames for
                    // another member, Change Nickname for the bot itself).
                    if (b.has("nick")) {
                        String nick = b.get("nick").isJsonNull() || b.get("nick").getAsString().isEmpty() ? null : b.get("nick").getAsString();
                        if (!Objects.equals(nick, m.nick)) {
                            m.nick = nick;
                            discord.print(m.name + (nick == null ? " nickname cleared" : " nickname -> " + nick));
                            memberUpdate(m);
                        }
                    }
                    return data.memberJson(m, true);
                }
            }
            case "POST applications" -> {
                if (is(p, "applications/*/[guilds/*/]commands")) return register(p, b);
            }
            case "PUT applications" -> {
                if (is(p, "applications/*/[guilds/*/]commands")) {
                    commands(p).clear(); // the bot's whole list replaces the old one
                    JsonArray list = new JsonArray();
                    body.getAsJsonArray().forEach(e -> list.add(register(p, e.getAsJsonObject())));
                    return list;
                }
            }
            case "POST interactions" -> {
                if (is(p, "interactions/*/*/callback")) {
                    Interaction i = interaction(p[2]);
                    if (i.deferred || i.original != 0) throw new Refusal(400, 40060, "Interaction has already been acknowledged.");
                    JsonObject reply = b.has("data") ? b.getAsJsonObject("data") : new JsonObject();
                    int type = b.get("type").getAsInt();
                    // Only callback types 4 and 5 are accepted; Discord also accepts other types
                    // such as 6 (deferred update) and 7 (update message), which this stub refuses
                    // with 50035.
                    if (type == 4) {
                        answer(i, reply);
                    } else if (type == 5) {
                        i.deferred = true;
                        i.ephemeral = ephemeral(reply);
                        discord.print(i.channel.label() + " " + data.bot.name + " is thinking... (" + i.label(i.ephemeral) + ")");
                    } else {
                        throw new Refusal(400, 50035, "Invalid Form Body: callback type " + type);
                    }
                    return null;
                }
            }
            case "POST webhooks" -> {
                if (is(p, "webhooks/*/*")) return answer(interaction(p[2]), b);
            }
            case "PATCH webhooks" -> {
                if (is(p, "webhooks/*/*/messages/*")) {
                    Interaction i = interaction(p[2]);
                    boolean original = p[4].equals("@original");
                    if (original && i.original == 0 && i.deferred) return answer(i, b); // the deferred answer comes
                    JsonObject message = i.channel.messages.get(original ? i.original : number(p[4], 10008, "Message"));
                    if (message == null) throw new Refusal(404, 10008, "Unknown Message");
                    if (b.has("content")) message.add("content", b.get("content"));
                    if (b.has("embeds")) message.add("embeds", GuildData.embeds(b));
                    message.addProperty("edited_timestamp", GuildData.now());
                    boolean onlyThem = ephemeral(message);
                    discord.print(i.channel.label() + " " + data.bot.name + " (to " + i.label(onlyThem) + ", edited): " + DiscordStandIn.describe(message));
                    if (!onlyThem) discord.dispatch("MESSAGE_UPDATE", message);
                    return message;
                }
            }
            default -> { }
        }
        throw new Refusal(404, 0, "404: Not Found");
    }

    // ---- lookups, refused as Discord refuses them ----

    private static long number(String text, int code, String what) {
        try {
            return Long.parseUnsignedLong(text);
        } catch (NumberFormatException e) {
            throw new Refusal(404, code, "Unknown " + what);
        }
    }

    private Member user(String id) {
        Member m = data.users.get(number(id, 10013, "User"));
        if (m == null) throw new Refusal(404, 10013, "Unknown User");
        return m;
    }

    private Member member(String guild, String user) {
        if (number(guild, 10004, "Guild") != data.id) throw new Refusal(404, 10004, "Unknown Guild");
        Member m = data.users.get(number(user, 10007, "Member"));
        if (m == null || !m.inGuild) throw new Refusal(404, 10007, "Unknown Member");
        return m;
    }

    private Channel channel(String id) {
        Channel c = data.channels.get(number(id, 10003, "Channel"));
        if (c == null) throw new Refusal(404, 10003, "Unknown Channel");
        return c;
    }

    private Interaction interaction(String token) {
        Interaction i = discord.interactions.get(token);
        if (i == null) throw new Refusal(404, 10015, "Unknown Webhook");
        return i;
    }

    private Map<String, JsonObject> commands(String[] p) {
        if (!p[1].equals(id(data.bot.id))) throw new Refusal(403, 50001, "Missing Access");
        if (p[2].equals("guilds") && number(p[3], 10004, "Guild") != data.id) throw new Refusal(404, 10004, "Unknown Guild");
        return p[2].equals("guilds") ? discord.guildCommands : discord.globalCommands;
    }

    private static JsonObject notEmpty(JsonObject b) {
        boolean text = b.has("content") && !b.get("content").isJsonNull() && !b.get("content").getAsString().isEmpty();
        if (!text && GuildData.embeds(b).size() == 0) throw new Refusal(400, 50006, "Cannot send an empty message");
        return b;
    }

    private static boolean ephemeral(JsonObject b) {
        return b.has("flags") && (b.get("flags").getAsInt() & 64) != 0;
    }

    // ---- what the bot does ----

    /** Creates or replaces (by name) a slash command. */
    private JsonObject register(String[] p, JsonObject command) {
        Map<String, JsonObject> commands = commands(p);
        String name = command.get("name").getAsString();
        JsonObject json = command.deepCopy();
        json.addProperty("id", commands.containsKey(name) ? commands.get(name).get("id").getAsString() : id(data.nextId()));
        json.addProperty("application_id", id(data.bot.id));
        json.addProperty("version", id(data.nextId()));
        json.addProperty("type", 1);
        if (!json.has("default_permission")) json.addProperty("default_permission", true);
        if (!json.has("options")) json.add("options", new JsonArray());
        if (p[2].equals("guilds")) json.addProperty("guild_id", id(data.id));
        commands.put(name, json);
        discord.print("/" + name + " registered" + (p[2].equals("guilds") ? " in the guild" : ""));
        return json;
    }

    /** An answer to a member's slash command (reply or follow-up): a new message in its channel. */
    private JsonObject answer(Interaction i, JsonObject b) {
        boolean onlyThem = ephemeral(b) || (i.deferred && i.original == 0 && i.ephemeral);
        JsonObject body = notEmpty(b).deepCopy();
        if (onlyThem) body.addProperty("flags", 64);
        JsonObject message = data.message(i.channel, data.bot, body, 20);
        message.add("interaction", json("id", id(i.id), "type", 2, "name", i.command, "user", data.userJson(i.member)));
        message.addProperty("application_id", id(data.bot.id));
        if (i.original == 0) i.original = message.get("id").getAsLong();
        discord.print(i.channel.label() + " " + data.bot.name + " (to " + i.label(onlyThem) + "): " + DiscordStandIn.describe(message));
        if (!onlyThem) discord.dispatch("MESSAGE_CREATE", message);
        return message;
    }

    private void memberUpdate(Member m) {
        JsonObject event = data.memberJson(m, true);
        event.addProperty("guild_id", id(data.id));
        discord.dispatch("GUILD_MEMBER_UPDATE", event);
    }
}
