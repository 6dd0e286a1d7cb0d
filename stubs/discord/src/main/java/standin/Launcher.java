// Starts the stand-ins as one server (none is the real thing): the Discord stand-in on loopback, then the stand-in
// Minecraft server with the plug-in jars given, whose console reads standard input. See the README.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.discord.DiscordStandIn;
import standin.server.Console;
import standin.server.StandInServer;

public final class Launcher {
    private Launcher() {}

    /**
     * Arguments: the plug-in jars to put into plugins/ in the working folder.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(Arrays.stream(args).map(File::new).toList());
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) server.console(line);
            } catch (IOException e) {
                Console.println("[WARNING] Console input failed: " + e);
            }
            server.console("stop");
        }, "Console");
        console.setDaemon(true);
        console.start();
        server.awaitStop(Long.MAX_VALUE, TimeUnit.DAYS);
        System.exit(0);
    }

    /**
     * Copies the jars into plugins/, starts the Discord stand-in, points DiscordBotAPI at it through the setting
     * discord.api.url, and starts the server; stopping the server stops Discord too.
     */
    public static StandInServer start(List<File> pluginJars) throws IOException {
        File plugins = new File("plugins");
        plugins.mkdirs();
        for (File jar : pluginJars) {
            Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // bStats' own setting: no run of the stand-ins sends anything to bStats.
        File bStats = new File(plugins, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        DiscordStandIn discord = new DiscordStandIn(Console::println);
        discord.start();
        System.setProperty("discord.api.url", discord.apiUrl());
        StandInServer server = new StandInServer();
        server.addConsoleHandler(discord::handle);
        server.addStopHook(discord::stop);
        server.start(plugins);
        return server;
    }
}
