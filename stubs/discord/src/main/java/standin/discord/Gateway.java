// Stand-in for Discord: the gateway (a websocket) that JDA connects to; sessions get dispatches with a sequence.
package standin.discord;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

class Gateway extends WebSocketServer {
    private final DiscordStandIn discord;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, int[]> sequences = new ConcurrentHashMap<>(); // identified sessions
    private volatile Exception failure;

    Gateway(DiscordStandIn discord) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.discord = discord;
        setReuseAddr(true);
        setDaemon(true);
    }

    void awaitStart() throws IOException {
        try {
            if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
                throw new IOException("The gateway did not start", failure);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    String url() {
        return "ws://localhost:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        JsonObject hello = new JsonObject();
        hello.addProperty("heartbeat_interval", 41250);
        conn.send(payload(10, hello));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject payload = JsonParser.parseString(message).getAsJsonObject();
        JsonElement d = payload.get("d");
        JsonObject data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
        switch (payload.get("op").getAsInt()) {
            // Heartbeats are only acknowledged; a session that stops sending them is never closed
            // here, unlike Discord, which drops such a connection.
            case 1 -> conn.send(payload(11, null)); // heartbeat -> ACK
            case 2 -> discord.identify(conn, data);
            case 3 -> discord.presence(data);
            case 6 -> conn.send("{\"op\":9,\"d\":false}"); // no resuming here: JDA identifies anew
            case 8 -> discord.requestMembers(conn, data);
            // Unknown opcodes are ignored here, where Discord closes the connection with code
            // 4001.
            default -> { }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (sequences.remove(conn) != null) discord.loggedOut(code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
        discord.print("gateway error: " + ex);
    }

    void identified(WebSocket conn) {
        sequences.put(conn, new int[1]);
    }

    /** Sends a dispatch (op 0) to one identified session. */
    synchronized void send(WebSocket conn, String type, JsonObject d) {
        int[] sequence = sequences.get(conn);
        if (sequence == null || !conn.isOpen()) return;
        JsonObject payload = new JsonObject();
        payload.addProperty("op", 0);
        payload.addProperty("t", type);
        payload.addProperty("s", ++sequence[0]);
        payload.add("d", d);
        conn.send(GuildData.GSON.toJson(payload));
    }

    /** Sends a dispatch to every identified session. */
    void dispatch(String type, JsonObject d) {
        for (WebSocket conn : sequences.keySet()) {
            send(conn, type, d);
        }
    }

    private static String payload(int op, JsonObject d) {
        JsonObject payload = new JsonObject();
        payload.addProperty("op", op);
        payload.add("d", d);
        return GuildData.GSON.toJson(payload);
    }
}
