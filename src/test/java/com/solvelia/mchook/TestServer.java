package com.solvelia.mchook;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.Launcher;
import standin.server.Console;
import standin.server.StandInServer;

/**
 * The stand-in server started in this JVM as an admin starts it, in the working folder target/server: the plug-in
 * jar and DiscordBotAPI in plugins/, beside the Discord stand-in. What its console prints is kept to be awaited.
 */
public final class TestServer implements AutoCloseable {
    public static final File CONFIG = new File("plugins/Discord Minecraft Hook/Discord Minecraft Hook Config 12.yml");
    public static final File USER_DATA = new File("plugins/Discord Minecraft Hook/VerificationSystem/user-data.yml");
    public static final File MCHOOK = new File(System.getProperty("mchook.jar"));
    public static final File DISCORD_BOT_API = new File(System.getProperty("discordbotapi.jar"));
    // IDs in the Discord stand-in's guild (stubs/discord/src/main/resources/guild.json).
    public static final long VERIFIED = 519234149113233408L;
    public static final long ONLINE = 519234164485357568L;
    public static final long OFFLINE = 519234179899195392L;
    public static final long STAFF = 519234133863497728L;
    private static String setUpConfig;

    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final Consumer<String> listener = lines::add;
    private final StandInServer server;
    private int mark;

    private TestServer(File... jars) {
        Console.addListener(listener);
        try {
            server = Launcher.start(List.of(jars));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A start in an empty folder.
     */
    public static TestServer firstStart(File... jars) {
        deleteFolder("plugins");
        return new TestServer(jars);
    }

    /**
     * A start again in the same folder, with the plug-in and DiscordBotAPI, once the bot is ready.
     */
    public static TestServer restart() {
        TestServer server = new TestServer(MCHOOK, DISCORD_BOT_API);
        server.await("\\[Discord\\] activity: ");
        return server;
    }

    /**
     * A start with the config that an admin sets up after the first start: the token and the stand-in guild's IDs,
     * then the changes given as path and value pairs.
     */
    public static TestServer setUp(Object... changes) {
        if (setUpConfig == null) {
            firstStart(MCHOOK, DISCORD_BOT_API).close();
            YamlConfiguration config = YamlConfiguration.loadConfiguration(CONFIG);
            config.set("BotSystem.Token", "stand-in-token");
            config.set("VerificationSystem.VerifyRole.ID", VERIFIED);
            config.set("StatusSystem.OnlineRoleID", ONLINE);
            config.set("StatusSystem.OfflineRoleID", OFFLINE);
            config.set("StatusSystem.UpdateChannel.ID", 519233756511518720L);
            config.set("StatusSystem.WelcomeChannel.ID", 519233771939708928L);
            config.set("Minecraft.Command.StaffChat.ChannelID", 519233741080625152L);
            config.set("Minecraft.Command.StaffChat.SendChannelName", "staff");
            config.set("ProtectionSystem.ChannelID", 519233787240464384L);
            setUpConfig = config.saveToString();
        }
        deleteFolder("plugins");
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(setUpConfig);
        for (int i = 0; i < changes.length; i += 2) config.set((String) changes[i], changes[i + 1]);
        try {
            config.save(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return restart();
    }

    /**
     * Types a console line; later awaits look at what is printed from here on.
     */
    public TestServer run(String line) {
        mark = lines.size();
        server.console(line);
        return this;
    }

    /**
     * The first line since the last run that the pattern finds, waiting up to 15 seconds for it.
     */
    public Matcher await(String regex) {
        Pattern pattern = Pattern.compile(regex);
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            for (String line : since()) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) return matcher;
            }
            sleep(20);
        }
        return fail("No line matched " + regex + " in:\n" + String.join("\n", since()));
    }

    /**
     * Whether a line since the last run matches, without waiting.
     */
    public boolean printed(String regex) {
        Pattern pattern = Pattern.compile(regex);
        return since().stream().anyMatch(line -> pattern.matcher(line).find());
    }

    private List<String> since() {
        List<String> seen = List.copyOf(lines);
        return seen.subList(mark, seen.size());
    }

    /**
     * How many lines since the start the pattern finds.
     */
    public long count(String regex) {
        Pattern pattern = Pattern.compile(regex);
        return lines.stream().filter(line -> pattern.matcher(line).find()).count();
    }

    /**
     * Stops the server, as "stop" at the console does.
     */
    @Override
    public void close() {
        mark = lines.size();
        server.console("stop");
        try {
            if (!server.awaitStop(20, TimeUnit.SECONDS)) fail("The server did not stop");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            Console.removeListener(listener);
        }
    }

    public static YamlConfiguration load(File file) {
        return YamlConfiguration.loadConfiguration(file);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void deleteFolder(String folder) {
        try (Stream<Path> paths = Files.exists(Path.of(folder)) ? Files.walk(Path.of(folder)) : Stream.empty()) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
