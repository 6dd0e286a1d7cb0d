/*
 * Links players to Discord members with VerificationIT.link and then checks the Discord actions
 * the server prints: nickname changes, status roles and messages in #status and #welcome.
 */
package com.solvelia.mchook;

import org.junit.jupiter.api.Test;

/**
 * Jobs 11 and 12: Discord nicknames follow Minecraft names, and who is online is shown in Discord.
 */
class NamesAndStatusIT {

    @Test
    void verifyGivesTheMemberTheMinecraftNameButNotTheOwner() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            VerificationIT.link(server, "Steve", "Bob");
            server.await("\\[Discord\\] Bob nickname -> Steve");
            server.run("join Alex");
            VerificationIT.link(server, "Alex", "Alice");
            // Linking Alice gives no nickname line; the name sync skips the guild owner and logs
            // this info line instead.
            server.await("\\[INFO\\] \\[MCHook\\] Skipped syncing discord owner name");
        }
    }

    @Test
    void theRepeatingTaskGivesLinkedPlayersTheirDisplayName() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            VerificationIT.link(server, "Steve", "Bob");
            server.run("nick Steve Captain");
            // 200 ticks is ten seconds at 20 ticks per second, which is enough for the repeating
            // task to push the name set by nick.
            server.run("tick sprint 200").await("\\[Discord\\] Bob nickname -> Captain");
        }
    }

    @Test
    void linkedPlayersJoiningAndQuittingSwapTheStatusRolesAndArePosted() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve").await("#status StandInBot: \\*\\*Steve\\*\\* joined the game\\.");
            VerificationIT.link(server, "Steve", "Bob");
            // Linking a player who is already online gives the Online role at once.
            server.await("\\[Discord\\] Bob \\+role Online");
            server.run("quit Steve").await("#status StandInBot: \\*\\*Steve\\*\\* left the game\\.");
            server.await("\\[Discord\\] Bob \\+role Offline");
            // Quitting adds Offline and removes Online; joining again below swaps them back.
            server.await("\\[Discord\\] Bob -role Online");
            server.run("join Steve").await("\\[Discord\\] Bob \\+role Online");
            server.await("\\[Discord\\] Bob -role Offline");
        }
    }

    @Test
    void membersJoiningAndLeavingTheGuildAreWelcomed() {
        try (TestServer server = TestServer.setUp()) {
            // Guild joins and leaves are posted to #welcome, and only the join message ends with
            // "!".
            server.run("discord join Eve").await("#welcome StandInBot: Eve has joined the discord server!");
            server.run("discord leave Bob").await("#welcome StandInBot: Bob has left the discord server\\.");
        }
    }
}
