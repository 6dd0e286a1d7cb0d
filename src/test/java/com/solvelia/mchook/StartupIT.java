/*
 * Starts servers with chosen plugin jars or a prepared config, then checks the start-up log, the
 * written config and the user data saved on close. Two tests close the server by hand so the files
 * can be read after it stops. A helper builds a copy of the DiscordBotAPI jar that declares
 * another version.
 */
package com.solvelia.mchook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1, 2 and 17: start-up, the config, the bot's login and logout, and what is saved at shutdown.
 */
class StartupIT {

    @Test
    void firstStartWritesEverySystemsDefaultsAndDisablesWithThePlaceholderToken() {
        // With both jars loaded, the plugin writes every default and then stops, because the token
        // is still the default "Token".
        try (TestServer server = TestServer.firstStart(TestServer.MCHOOK, TestServer.DISCORD_BOT_API)) {
            server.await("\\[WARNING\\] \\[MCHook\\] The bot's token is not set in the config.");
            // BotSystem is never enabled while the token is unset.
            assertFalse(server.printed("Enabling BotSystem"));
        }
        YamlConfiguration config = TestServer.load(TestServer.CONFIG);
        assertEquals("Token", config.getString("BotSystem.Token"));
        // The config records the Discord Bot API version the plugin expects.
        assertEquals("5.1", config.getString("Discord Minecraft Hook.Bot-API Version"));
        // One path from each system's section shows that the system wrote its defaults; the path
        // doubles as the assertion message.
        for (String path : List.of("BotSystem.Activity.Action", "ChatSyncSystem.DiscordToMinecraft.ChannelsIds",
                "ChatSyncSystem.MinecraftToDiscord.EmbedStyle.AvatarPosition", "VerificationSystem.VerifyRole.SuccessCommands",
                "NameSystem.DiscordNameSync.DaysTillUpdate", "StatusSystem.WelcomeChannel.ID",
                "Minecraft.Command.StaffChat.Label", "ProtectionSystem.MessageFormat.AvatarGrabber")) {
            assertTrue(config.isSet(path), path);
        }
    }

    @Test
    void withoutDiscordBotApiOrWithAnotherVersionItWarnsAndDisablesItself() throws IOException {
        try (TestServer server = TestServer.firstStart(TestServer.MCHOOK)) {
            // Without the Discord Bot API jar, config setup asks for shutdown and the bot system
            // is never loaded.
            server.await("\\[INFO\\] \\[MCHook\\] Requested shutdown from - Config Setup");
            assertFalse(server.printed("Loading BotSystem"));
        }
        // Only the version in plugin.yml differs, and 5.1.1 is still treated as another version,
        // not a match.
        try (TestServer server = TestServer.firstStart(TestServer.MCHOOK, discordBotApiVersion("5.1.1"))) {
            server.await("\\[WARNING\\] \\[MCHook\\] You need to update Discord Bot API to version 5.1!");
            assertFalse(server.printed("Loading BotSystem"));
        }
    }

    @Test
    void theSetUpConfigIsReadBackAndTheBotShowsItsActivityAndLogsOut() {
        // The server is closed by hand here so the logout line and the saved config can be checked
        // after close.
        TestServer server = TestServer.setUp("BotSystem.Activity.Action", "Watching", "BotSystem.Activity.Text", "the server");
        server.await("\\[Discord\\] activity: WATCHING the server");
        server.close();
        server.await("\\[Discord\\] StandInBot logged out");
        assertEquals("Watching", TestServer.load(TestServer.CONFIG).getString("BotSystem.Activity.Action"));
    }

    @Test
    void stopSavesTheLinksAndTheQueue() {
        TestServer server = TestServer.setUp();
        server.run("join Steve");
        VerificationIT.link(server, "Steve", "Bob");
        server.run("giverole " + TestServer.STAFF + " Alex").await("Queuing the role");
        server.close();
        YamlConfiguration userData = TestServer.load(TestServer.USER_DATA);
        // Each link is saved as name:uuid:discordId, so Steve's line holds his UUID and Bob's
        // Discord ID.
        assertEquals(List.of("Steve:5627dd98-e6be-3c21-b8a8-e92344183641:282345678901234688"), userData.getStringList("Users"));
        // Queue entries are keyed by player name and hold the whole command; Alex never joined,
        // yet his entry is saved.
        assertEquals("giverole " + TestServer.STAFF + " Alex", userData.getString("Queue.Alex"));
    }

    /**
     * A copy of the DiscordBotAPI jar whose plugin.yml gives another version.
     */
    private static File discordBotApiVersion(String version) throws IOException {
        File copy = new File("other/DiscordBotAPI.jar");
        copy.getParentFile().mkdirs();
        // Every entry is copied in order, and only plugin.yml is changed.
        try (JarFile jar = new JarFile(TestServer.DISCORD_BOT_API); JarOutputStream out = new JarOutputStream(new FileOutputStream(copy))) {
            for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                out.putNextEntry(new JarEntry(entry.getName()));
                byte[] bytes = jar.getInputStream(entry).readAllBytes();
                if (entry.getName().equals("plugin.yml")) {
                    // Only the quoted '5.1' is replaced, so if plugin.yml does not write it that
                    // way, the copy keeps the old version.
                    bytes = new String(bytes, StandardCharsets.UTF_8).replace("'5.1'", "'" + version + "'").getBytes(StandardCharsets.UTF_8);
                }
                out.write(bytes);
            }
        }
        // Each call overwrites the same copy, because FileOutputStream truncates the file.
        return copy;
    }
}
