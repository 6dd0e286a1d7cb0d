// Part of the stand-in Minecraft server (Spigot is not served; this is not the game): it loads the plug-ins in
// plugins/ (each plugin.yml; a soft dependency loads first), calls onLoad, then onEnable, and onDisable on "stop",
// and runs a main thread of 20 ticks a second with the scheduled tasks and the console lines (see the README).
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Players, placed blocks and chests exist only as console lines create them, and every event runs
 * synchronously on the server thread here, AsyncPlayerChatEvent included, which Bukkit fires off
 * the main thread.
 */
public class StandInServer implements Server {
    private final PluginManager pluginManager = new PluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final Map<String, Material> blocks = new ConcurrentHashMap<>();
    private final Map<String, Inventory> chests = new ConcurrentHashMap<>();
    private final Map<Player, Inventory> openInventories = new ConcurrentHashMap<>();
    private final List<Predicate<String>> consoleHandlers = new CopyOnWriteArrayList<>();
    private final List<Runnable> stopHooks = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String> consoleLines = new LinkedBlockingQueue<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile boolean running;

    public StandInServer() {
        Bukkit.setServer(this);
        commandMap.register("minecraft", new Command("say", "Says a message to every player.", "/say <message>", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                broadcastMessage("[" + (sender instanceof Player ? sender.getName() : "Server") + "] " + String.join(" ", args));
                return true;
            }
        });
        Command op = new Command("op", "Makes a player a server operator.", "/op <player>", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                if (!testPermission(sender)) return true;
                operators.add(args[0].toLowerCase(Locale.ROOT));
                Player player = getPlayer(args[0]);
                if (player != null) player.setOp(true);
                sender.sendMessage("Made " + args[0] + " a server operator");
                return true;
            }
        };
        op.setPermission("minecraft.command.op");
        commandMap.register("minecraft", op);
    }

    /**
     * Loads the plug-ins of the folder, enables them and starts the main thread.
     */
    public void start(File pluginFolder) throws IOException {
        Console.println("[INFO] Starting the stand-in Minecraft server " + getVersion());
        loadPlugins(pluginFolder);
        for (JavaPlugin plugin : plugins) {
            Console.println("[INFO] [" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (RuntimeException | LinkageError e) {
                Console.println("[SEVERE] Error occurred while enabling " + plugin.getName() + ": " + e);
                e.printStackTrace(System.out);
            }
        }
        running = true;
        Thread mainThread = new Thread(this::run, "Server thread");
        mainThread.start();
        Console.println("[INFO] Done! The console takes server commands and the lines in the README.");
    }

    private void loadPlugins(File folder) throws IOException {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) jars = new File[0];
        Arrays.sort(jars);
        URL[] urls = new URL[jars.length];
        List<PluginDescriptionFile> descriptions = new ArrayList<>();
        for (int i = 0; i < jars.length; i++) {
            urls[i] = jars[i].toURI().toURL();
            try (JarFile jar = new JarFile(jars[i]); InputStream yml = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                descriptions.add(new PluginDescriptionFile(yml));
            }
        }
        // A plug-in loads after the plug-ins it soft-depends on, when they are there.
        List<PluginDescriptionFile> ordered = new ArrayList<>();
        while (!descriptions.isEmpty()) {
            // When every remaining plug-in still waits on another, the first one is taken, which
            // ends a soft-dependency cycle; the depend list is never read, so a plug-in whose hard
            // dependency is missing still loads, which Bukkit refuses.
            PluginDescriptionFile next = descriptions.stream()
                    .filter(d -> d.getSoftDepend().stream().noneMatch(dep -> descriptions.stream().anyMatch(o -> o.getName().equals(dep))))
                    .findFirst().orElse(descriptions.get(0));
            descriptions.remove(next);
            ordered.add(next);
        }
        // All plug-ins share this one class loader, where Bukkit gives each jar its own.
        ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
        for (PluginDescriptionFile description : ordered) {
            try {
                JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
                plugin.init(this, description, new File(folder, description.getName()), pluginLogger(description.getName()));
                pluginManager.addPlugin(plugin);
                plugins.add(plugin);
                Console.println("[INFO] [" + plugin.getName() + "] Loading " + plugin.getName() + " v" + description.getVersion());
                plugin.onLoad();
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                Console.println("[SEVERE] Could not load " + description.getName() + ": " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    private static Logger pluginLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                Console.println("[" + record.getLevel() + "] [" + name + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    /**
     * Other stand-ins (Discord) take the console lines that are theirs.
     */
    public void addConsoleHandler(Predicate<String> handler) {
        consoleHandlers.add(handler);
    }

    public void addStopHook(Runnable hook) {
        stopHooks.add(hook);
    }

    /**
     * Queues a console line for the main thread.
     */
    public void console(String line) {
        consoleLines.add(line);
    }

    public boolean awaitStop(long timeout, TimeUnit unit) throws InterruptedException {
        return stopped.await(timeout, unit);
    }

    private void run() {
        while (running) {
            long start = System.nanoTime();
            String line;
            while (running && (line = consoleLines.poll()) != null) {
                try {
                    handleConsoleLine(line.trim());
                } catch (RuntimeException e) {
                    Console.println("[WARNING] Console line '" + line + "' failed: " + e);
                }
            }
            if (!running) break;
            scheduler.tick();
            try {
                Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void handleConsoleLine(String line) {
        if (line.isEmpty()) return;
        String[] words = line.split(" +");
        switch (words[0]) {
            case "stop" -> shutdown();
            case "join" -> join(words[1]);
            case "quit" -> quit(online(words[1]));
            case "chat" -> chat(online(words[1]), rest(line, 2));
            case "cmd" -> {
                Player player = online(words[1]);
                String command = rest(line, 2).replaceFirst("^/", "");
                Console.println("[INFO] " + player.getName() + " issued server command: /" + command);
                dispatchCommand(player, command);
            }
            case "nick" -> online(words[1]).setDisplayName(rest(line, 2));
            case "place" -> {
                Block block = block(words, Material.valueOf(words[5].toUpperCase(Locale.ROOT)));
                // The block is stored before the event, and this code reads no cancellation
                // afterwards, where the game undoes a cancelled place.
                blocks.put(words[2] + " " + words[3] + " " + words[4], block.getType());
                Console.println("[INFO] " + words[1] + " placed " + block.getType() + " at " + words[2] + " " + words[3] + " " + words[4]);
                pluginManager.callEvent(new BlockPlaceEvent(block, online(words[1])));
            }
            case "break" -> {
                Block block = block(words, blocks.getOrDefault(words[2] + " " + words[3] + " " + words[4], Material.STONE));
                Console.println("[INFO] " + words[1] + " broke " + block.getType() + " at " + words[2] + " " + words[3] + " " + words[4]);
                pluginManager.callEvent(new BlockBreakEvent(block, online(words[1])));
                // The block becomes air whatever the handlers did; in the game a cancelled break
                // leaves it standing, and a position never placed here reads as stone.
                blocks.put(words[2] + " " + words[3] + " " + words[4], Material.AIR);
            }
            case "open" -> {
                Player player = online(words[1]);
                Inventory inventory = chests.computeIfAbsent(words[2], name -> createInventory(null, 27, name));
                openInventories.put(player, inventory);
                Console.println("[INFO] " + player.getName() + " opened " + words[2]);
                pluginManager.callEvent(new InventoryOpenEvent(player, inventory));
            }
            case "put" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[3].toUpperCase(Locale.ROOT)), words.length > 4 ? Integer.parseInt(words[4]) : 1);
                openInventory(words[1]).setItem(Integer.parseInt(words[2]), item);
                Console.println("[INFO] " + words[1] + " put " + item + " into slot " + words[2]);
            }
            case "take" -> {
                Inventory inventory = openInventory(words[1]);
                Console.println("[INFO] " + words[1] + " took " + inventory.getItem(Integer.parseInt(words[2])) + " from slot " + words[2]);
                inventory.setItem(Integer.parseInt(words[2]), null);
            }
            case "close" -> {
                Player player = online(words[1]);
                Inventory inventory = openInventory(words[1]);
                openInventories.remove(player);
                Console.println("[INFO] " + player.getName() + " closed the inventory");
                pluginManager.callEvent(new InventoryCloseEvent(player, inventory));
            }
            case "tick" -> {
                // As Minecraft's "/tick sprint <ticks>": the ticks run at once.
                long ticks = Long.parseLong(words[2]);
                for (long i = 0; i < ticks; i++) scheduler.tick();
                Console.println("[INFO] Sprinted " + ticks + " ticks");
            }
            default -> {
                for (Predicate<String> handler : consoleHandlers) {
                    if (handler.test(line)) return;
                }
                dispatchCommand(console, line);
            }
        }
    }

    private static String rest(String line, int words) {
        return line.split(" +", words + 1)[words];
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Block block(String[] words, Material type) {
        return new Block(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]), type);
    }

    private Inventory openInventory(String name) {
        Inventory inventory = openInventories.get(online(name));
        if (inventory == null) throw new IllegalArgumentException(name + " has no inventory open");
        return inventory;
    }

    private void join(String name) {
        if (getPlayer(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player player = new Player(name);
        // Operator status comes only from the names the op command saved, compared
        // case-insensitively, and none of it is kept on disk as the game keeps ops.json.
        player.setOp(operators.contains(name.toLowerCase(Locale.ROOT)));
        players.put(name.toLowerCase(Locale.ROOT), player);
        Console.println("[INFO] " + name + " (" + player.getUniqueId() + ") joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        openInventories.remove(player);
        Console.println("[INFO] " + player.getName() + " left the game");
    }

    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        // Only cancellation is read back: the line uses the original message and a fixed format,
        // whereas Bukkit formats the event's message with the event's format.
        if (!event.isCancelled()) broadcastMessage("<" + player.getDisplayName() + "> " + message);
    }

    /**
     * The command map, as a plug-in reaches it on a real server through the server object.
     */
    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        // Exact, case-insensitive lookup only; Bukkit's getPlayer(String) also matches the online
        // name that best starts with the text.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public int broadcastMessage(String message) {
        // No player receives anything: the broadcast is a single console line naming the online
        // players, and the count is those players alone.
        List<String> names = players.values().stream().map(Player::getName).sorted().toList();
        Console.println("Broadcast to " + names + ": " + message);
        return names.size();
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) return true;
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /**
     * "@a" selects every online player and a name that player; a name no one online has selects nobody.
     */
    @Override
    public List<Entity> selectEntities(CommandSender sender, String selector) {
        // Only @a and plain names are understood; any other selector, such as @p or @s, throws,
        // though Bukkit accepts the vanilla selectors.
        if (selector.equals("@a")) return new ArrayList<>(players.values());
        if (selector.startsWith("@")) throw new IllegalArgumentException("Could not parse selector: " + selector);
        Player player = getPlayer(selector);
        return player == null ? new ArrayList<>() : new ArrayList<>(List.of(player));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }

    /**
     * Disables the plug-ins in the reverse order of their loading and ends the main thread.
     */
    @Override
    public synchronized void shutdown() {
        if (stopped.getCount() == 0) return;
        Console.println("[INFO] Stopping the server");
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = plugins.get(i);
            Console.println("[INFO] [" + plugin.getName() + "] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(false);
            } catch (RuntimeException | LinkageError e) {
                Console.println("[SEVERE] Error occurred while disabling " + plugin.getName() + ": " + e);
                e.printStackTrace(System.out);
            }
            scheduler.cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
        }
        running = false;
        stopHooks.forEach(Runnable::run);
        Console.println("[INFO] Server stopped");
        stopped.countDown();
    }
}
