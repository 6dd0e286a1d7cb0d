package com.solvelia.mchook;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Jobs 5, 6 and 7: linking with /verify in game and in Discord, unlinking, and links that last.
 */
class VerificationIT {

    /**
     * The run moves the mark, so the await sees only what this verify prints; the pattern needs
     * exactly eight word characters at the end of the line, and group 1 returns them.
     */
    static String token(TestServer server, String player) {
        server.run("cmd " + player + " verify");
        return server.await(player + " <- To verify please run !verify (\\w{8})$").group(1);
    }

    /**
     * Links the online player to the member, as they do it, and waits until the verify role is given.
     */
    static void link(TestServer server, String player, String member) {
        String token = token(server, player);
        // A new run moves the mark again, so the role await below ignores anything printed before
        // this slash command.
        server.run("discord slash " + member + " general verify verification_token:" + token);
        server.await("\\[Discord\\] " + member + " \\+role Verified");
    }

    @Test
    void verifyLinksTheMemberGivesTheRoleAndRunsTheSuccessCommands() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            String token = token(server, "Steve");
            // The awaits below all scan from this run's mark, so the four lines may print in any
            // order.
            server.run("discord slash Bob general verify verification_token:" + token);
            server.await("#general StandInBot \\(to Bob's /verify\\): Congratulations, you are now synced with your Minecraft Account!");
            server.await("\\[Discord\\] Bob \\+role Verified");
            server.await("Broadcast to \\[Steve\\]: \\[Server\\] Steve has verified\\.");
            server.await("Broadcast to \\[Steve\\]: \\[Server\\] 5627dd98-e6be-3c21-b8a8-e92344183641 also works");
        }
    }

    @Test
    void aWrongTokenIsRejectedAndAnUnsetRoleLinksWithoutTheRole() {
        // Paths and values alternate; here the verify role ID becomes the string RoleID instead of
        // the guild's Verified role ID.
        try (TestServer server = TestServer.setUp("VerificationSystem.VerifyRole.ID", "RoleID")) {
            server.run("join Steve");
            String token = token(server, "Steve");
            // Only the first character is replaced, so a token such as ab12cd34 is sent as
            // xb12cd34.
            server.run("discord slash Bob general verify verification_token:x" + token.substring(1));
            server.await("\\(to Bob's /verify\\): Uh oh, the code you gave us was not found");
            server.run("discord slash Bob general verify verification_token:" + token);
            server.await("\\(to Bob's /verify\\): Hmm, seems the role you would get from verifying is currently not setup");
            // The re-sync prompt shows that the second try linked Steve even though no role was
            // given.
            server.run("cmd Steve verify").await("Steve <- §cWait, are you sure you want to re-sync your discord account?");
            assertFalse(server.printed("\\+role Verified"));
        }
    }

    @Test
    void aMemberWithoutTheNeededPermissionIsRefused() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            String token = token(server, "Steve");
            server.run("discord slash Dave general verify verification_token:" + token);
            server.await("\\(to Dave's /verify, only Dave sees it\\): Sorry, you need the Send Messages permission to use /verify\\.");
            // The same token still works for Bob, so Dave's refused attempt did not use it up.
            server.run("discord slash Bob general verify verification_token:" + token);
            server.await("\\(to Bob's /verify\\): Congratulations");
        }
    }

    @Test
    void unverifyRemovesTheRolesUnlinksAndRunsTheUnverifyCommands() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            link(server, "Steve", "Bob");
            server.run("cmd Steve unverify");
            server.await("\\[Discord\\] Bob -role Verified");
            server.await("\\[Discord\\] Bob -role Online");
            server.await("Steve <- §eYou have unverified your Discord account\\.");
            server.await("Broadcast to \\[Steve\\]: \\[Server\\] Steve has unverified\\.");
            // Awaiting a fresh token prompt, not the re-sync prompt a linked player gets, shows
            // the link is gone.
            token(server, "Steve");
        }
    }

    @Test
    void linksAndPendingTokensLastAcrossARestart() {
        String alexToken;
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            link(server, "Steve", "Bob");
            server.run("join Alex");
            alexToken = token(server, "Alex");
        }
        // restart starts again without deleting the plugins folder, so Steve's link and Alex's
        // pending token must be read back from it.
        try (TestServer server = TestServer.restart()) {
            server.run("join Steve");
            server.run("cmd Steve verify").await("Steve <- §cWait, are you sure you want to re-sync your discord account?");
            server.run("join Alex");
            server.run("discord slash Carol general verify verification_token:" + alexToken);
            server.await("\\(to Carol's /verify\\): Congratulations");
        }
    }
}
