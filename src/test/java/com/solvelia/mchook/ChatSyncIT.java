/*
 * Drives a server through text commands and checks its printed output against regular expressions.
 * Each test opens its own server in try-with-resources, so the server is closed even when an await
 * fails.
 */
package com.solvelia.mchook;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Jobs 3 and 4: chat from Discord to the game and from the game to Discord.
 */
class ChatSyncIT {

    @Test
    void discordMessagesReachTheGameInTheMessageFormat() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            server.run("discord say Carol chat hello &cworld");
            // The & colour code written in Discord arrives as a § code, and the pattern ends at $,
            // so nothing may follow the message.
            server.await("Broadcast to \\[Steve\\]: §b#chat §aStaff §7Carol§f: hello §cworld$");
        }
    }

    @Test
    void commandsBotsAndOtherChannelsAreNotRelayed() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            // This makes the bot post its own message in #general, which must not be broadcast
            // back into the game.
            server.run("chat Steve hi").await("#general StandInBot: \\[embed\\]");
            server.run("discord say Bob general !ping");
            server.run("discord say Bob staff elsewhere");
            server.run("discord say Bob general after");
            // Bob shows no role, so only a space follows §a; waiting for this last message before
            // asserting gives the earlier ones time to be handled.
            server.await("Broadcast to \\[Steve\\]: §b#general §a §7Bob§f: after");
            assertFalse(server.printed("Broadcast.*(!ping|elsewhere|StandInBot)"));
        }
    }

    @Test
    void minecraftChatReachesEachChannelAsAnEmbed() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            server.run("chat Steve §asee example.com");
            // The § colour code is stripped, and the bare link becomes a markdown link in the
            // description.
            String embed = "StandInBot: \\[embed\\] description=see \\[example.com\\]\\(example.com\\) \\| footer=Steve \\(icon\\) \\| timestamp";
            server.await("#general " + embed);
            server.await("#chat " + embed);
            // #minecraft gets no copy, though #general and #chat each do.
            assertFalse(server.printed("#minecraft StandInBot"));
        }
    }

    @Test
    void theEmbedCanShowThePlayerAsAuthor() {
        // Position 2 moves the player from the footer to the author line of the embed.
        try (TestServer server = TestServer.setUp("ChatSyncSystem.MinecraftToDiscord.EmbedStyle.AvatarPosition", 2)) {
            server.run("join Steve");
            server.run("chat Steve hello");
            server.await("#general StandInBot: \\[embed\\] author=Steve \\(icon\\) \\| description=hello \\| timestamp");
        }
    }

    @Test
    void theTextStyleSendsTheMessageFormat() {
        try (TestServer server = TestServer.setUp("ChatSyncSystem.MinecraftToDiscord.Style", "Text")) {
            server.run("join Steve");
            server.run("chat Steve §ahello");
            // The Text style sends the bold name and the plain message, with the colour code
            // removed, instead of an embed.
            server.await("#general StandInBot: \\*\\*Steve\\*\\* hello$");
        }
    }
}
