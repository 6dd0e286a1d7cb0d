// Part of the stand-in Minecraft server: every line the server, its players and Discord print goes through here.
package standin.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Console {
    private static final List<Consumer<String>> LISTENERS = new CopyOnWriteArrayList<>();

    private Console() {}

    public static synchronized void println(String line) {
        System.out.println(line);
        for (Consumer<String> listener : LISTENERS) listener.accept(line);
    }

    /**
     * Listeners see each printed line, as a test reads a console.
     */
    public static void addListener(Consumer<String> listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(Consumer<String> listener) {
        LISTENERS.remove(listener);
    }
}
