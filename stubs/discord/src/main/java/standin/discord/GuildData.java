// Stand-in for Discord: the guild's state (roles, channels, members, messages) and its JSON as Discord sends it.
package standin.discord;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class GuildData {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final long ADMINISTRATOR = 1L << 3, VIEW_CHANNEL = 1L << 10, SEND_MESSAGES = 1L << 11;
    private static final List<String> PERMISSIONS = List.of("CREATE_INSTANT_INVITE", "KICK_MEMBERS", "BAN_MEMBERS",
            "ADMINISTRATOR", "MANAGE_CHANNELS", "MANAGE_GUILD", "ADD_REACTIONS", "VIEW_AUDIT_LOG", "PRIORITY_SPEAKER",
            "STREAM", "VIEW_CHANNEL", "SEND_MESSAGES", "SEND_TTS_MESSAGES", "MANAGE_MESSAGES", "EMBED_LINKS",
            "ATTACH_FILES", "READ_MESSAGE_HISTORY", "MENTION_EVERYONE", "USE_EXTERNAL_EMOJIS", "VIEW_GUILD_INSIGHTS",
            "CONNECT", "SPEAK", "MUTE_MEMBERS", "DEAFEN_MEMBERS", "MOVE_MEMBERS", "USE_VAD", "CHANGE_NICKNAME",
            "MANAGE_NICKNAMES", "MANAGE_ROLES", "MANAGE_WEBHOOKS", "MANAGE_EMOJIS", "USE_APPLICATION_COMMANDS"); // bit = index

    record Role(long id, String name, long permissions, int position, int color, boolean managed) {}

    static final class Channel {
        final long id;
        final String name;
        final int type; // 0 text, 1 DM, 2 voice
        final int position;
        final Member recipient; // of a DM
        final Map<Long, JsonObject> messages = new LinkedHashMap<>();

        Channel(long id, String name, int type, int position, Member recipient) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.position = position;
            this.recipient = recipient;
        }

        String label() {
            return type == 1 ? "DM to " + recipient.name : "#" + name;
        }
    }

    static final class Member {
        final long id;
        final String name;
        final String discriminator;
        final boolean bot;
        final Set<Long> roles = new LinkedHashSet<>();
        String nick;
        String joinedAt;
        String status;
        JsonArray activities = new JsonArray();
        boolean inGuild = true;
        Channel dm;

        Member(long id, String name, String discriminator, boolean bot) {
            this.id = id;
            this.name = name;
            this.discriminator = discriminator;
            this.bot = bot;
        }
    }

    final long id;
    final String name;
    final Map<Long, Role> roles = new LinkedHashMap<>(); // lowest first
    final Map<Long, Channel> channels = new LinkedHashMap<>(); // guild channels and DMs
    final Map<Long, Member> users = new LinkedHashMap<>(); // everyone seen, in the guild or not
    final Member owner;
    final Member bot;
    private final AtomicLong lastId = new AtomicLong();

    GuildData(JsonObject json) {
        id = json.get("id").getAsLong();
        name = json.get("name").getAsString();
        Map<String, Long> roleIds = new HashMap<>();
        for (JsonElement e : json.getAsJsonArray("roles")) {
            JsonObject r = e.getAsJsonObject();
            long permissions = 0;
            for (JsonElement p : r.has("permissions") ? r.getAsJsonArray("permissions") : new JsonArray()) {
                if (!PERMISSIONS.contains(p.getAsString())) throw new IllegalArgumentException("Unknown permission in guild.json: " + p);
                permissions |= 1L << PERMISSIONS.indexOf(p.getAsString());
            }
            Role role = new Role(r.get("id").getAsLong(), r.get("name").getAsString(), permissions, roles.size(),
                    r.has("color") ? r.get("color").getAsInt() : 0, r.has("managed") && r.get("managed").getAsBoolean());
            roles.put(role.id(), role);
            roleIds.put(role.name(), role.id());
        }
        for (JsonElement e : json.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            Channel channel = new Channel(c.get("id").getAsLong(), c.get("name").getAsString(),
                    c.get("type").getAsString().equals("voice") ? 2 : 0, channels.size(), null);
            channels.put(channel.id, channel);
        }
        Member botUser = null;
        for (JsonElement e : json.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            Member member = new Member(m.get("id").getAsLong(), m.get("username").getAsString(), m.get("discriminator").getAsString(),
                    m.has("bot") && m.get("bot").getAsBoolean());
            m.getAsJsonArray("roles").forEach(r -> member.roles.add(roleIds.get(r.getAsString())));
            member.nick = m.has("nick") ? m.get("nick").getAsString() : null;
            member.joinedAt = m.get("joined_at").getAsString();
            member.status = m.get("status").getAsString();
            users.put(member.id, member);
            if (member.bot) botUser = member;
        }
        bot = botUser;
        owner = member(json.get("owner").getAsString());
    }

    /** A JSON object from keys and values; ids go in as strings. */
    static JsonObject json(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return json;
    }

    static String id(long id) {
        return Long.toString(id);
    }

    long nextId() {
        long time = (System.currentTimeMillis() - 1420070400000L) << 22;
        return lastId.updateAndGet(last -> Math.max(last + 1, time));
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).toString();
    }

    /** A member of the guild by username, ignoring case; null if none. */
    Member member(String username) {
        return members().stream().filter(m -> m.name.equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    /** A text channel by name, with or without '#'; null if none. */
    Channel textChannel(String channelName) {
        String plain = channelName.startsWith("#") ? channelName.substring(1) : channelName;
        return channels.values().stream().filter(c -> c.type == 0 && c.name.equalsIgnoreCase(plain)).findFirst().orElse(null);
    }

    List<Member> members() {
        return users.values().stream().filter(m -> m.inGuild).toList();
    }

    long permissions(Member m) {
        long permissions = roles.get(id).permissions();
        for (long role : m.roles) {
            permissions |= roles.get(role).permissions();
        }
        // Owners and administrators get every bit this list knows, the lowest 32, while Discord's
        // permission set has further bits beyond these.
        return m == owner || (permissions & ADMINISTRATOR) != 0 ? (1L << PERMISSIONS.size()) - 1 : permissions;
    }

    /** Roles' names, highest first. */
    List<String> roleNames(Member m) {
        List<String> names = new ArrayList<>();
        roles.values().stream().filter(r -> m.roles.contains(r.id())).forEach(r -> names.add(0, r.name()));
        return names;
    }

    JsonObject userJson(Member m) {
        return json("id", id(m.id), "username", m.name, "discriminator", m.discriminator, "avatar", null, "bot", m.bot, "public_flags", 0);
    }

    JsonObject memberJson(Member m, boolean withUser) {
        JsonObject json = json("roles", m.roles.stream().map(GuildData::id).toList(), "nick", m.nick, "joined_at", m.joinedAt,
                "avatar", null, "premium_since", null, "communication_disabled_until", null, "deaf", false, "mute", false, "pending", false);
        if (withUser) json.add("user", userJson(m));
        return json;
    }

    JsonObject channelJson(Channel c) {
        if (c.type == 1) return json("id", id(c.id), "type", 1, "recipients", List.of(userJson(c.recipient)));
        JsonObject json = json("id", id(c.id), "type", c.type, "guild_id", id(id), "name", c.name, "position", c.position,
                "permission_overwrites", List.of(), "parent_id", null, "nsfw", false);
        if (c.type == 2) {
            json.addProperty("bitrate", 64000);
            json.addProperty("user_limit", 0);
        }
        return json;
    }

    JsonObject presenceJson(Member m) {
        String status = m.status.equals("invisible") ? "offline" : m.status;
        return json("user", json("id", id(m.id)), "guild_id", id(id), "status", status, "activities", m.activities,
                "client_status", status.equals("offline") ? json() : json("desktop", status));
    }

    JsonObject guildJson() {
        JsonArray roleArray = new JsonArray();
        for (Role r : roles.values()) {
            roleArray.add(json("id", id(r.id()), "name", r.name(), "permissions", Long.toString(r.permissions()), "position", r.position(),
                    "color", r.color(), "hoist", false, "managed", r.managed(), "mentionable", false));
        }
        JsonArray channelArray = new JsonArray();
        channels.values().stream().filter(c -> c.type != 1).forEach(c -> channelArray.add(channelJson(c)));
        JsonArray memberArray = new JsonArray();
        JsonArray presences = new JsonArray();
        for (Member m : members()) {
            memberArray.add(memberJson(m, true));
            if (!m.status.equals("offline") && !m.status.equals("invisible")) presences.add(presenceJson(m));
        }
        // large stays false however many members there are, unlike Discord, which sets it once the
        // member count passes the large_threshold the bot gave in IDENTIFY.
        return json("id", id(id), "name", name, "icon", null, "owner_id", id(owner.id), "unavailable", false, "large", false,
                "afk_timeout", 300, "nsfw_level", 0, "joined_at", bot.joinedAt, "roles", roleArray, "channels", channelArray,
                "member_count", memberArray.size(), "members", memberArray, "presences", presences, "threads", List.of(),
                "emojis", List.of(), "stickers", List.of(), "voice_states", List.of(), "stage_instances", List.of(), "features", List.of());
    }

    /** The embeds of a message body, typed as Discord types the bot's own. */
    static JsonArray embeds(JsonObject body) {
        JsonArray embeds = new JsonArray();
        if (body.has("embeds") && body.get("embeds").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("embeds")) {
                JsonObject embed = e.getAsJsonObject().deepCopy();
                if (!embed.has("type")) embed.addProperty("type", "rich");
                embeds.add(embed);
            }
        }
        return embeds;
    }

    /** A new message by author in c, kept there; body gives content, embeds and flags as a REST call does. */
    JsonObject message(Channel c, Member author, JsonObject body, int type) {
        long messageId = nextId();
        // mentions and mention_everyone stay empty and false whatever the content says, unlike
        // Discord, which fills them from the users and @everyone that the content mentions.
        JsonObject json = json("id", id(messageId), "channel_id", id(c.id), "type", type, "author", userJson(author),
                "content", body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString() : "",
                "embeds", embeds(body), "timestamp", now(), "edited_timestamp", null, "tts", false, "mention_everyone", false,
                "mentions", List.of(), "mention_roles", List.of(), "attachments", List.of(), "pinned", false,
                "flags", body.has("flags") ? body.get("flags").getAsInt() : 0);
        if (c.type != 1) {
            json.addProperty("guild_id", id(id));
            json.add("member", memberJson(author, false));
        }
        if (body.has("nonce")) json.add("nonce", body.get("nonce"));
        c.messages.put(messageId, json);
        return json;
    }
}
