/*
 * Tests the role commands, which take a numeric role ID and a player name or selector, and the
 * queue that holds a command until its player is online and linked, including across a restart.
 */
package com.solvelia.mchook;

import static com.solvelia.mchook.TestServer.STAFF;

import org.junit.jupiter.api.Test;

/**
 * Jobs 8, 9 and 10: /giverole and /removerole, and the queue of commands for players who can't get them yet.
 */
class RolesAndQueueIT {

    @Test
    void giveroleGivesALinkedOnlinePlayerTheRoleAndADirectMessage() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            VerificationIT.link(server, "Steve", "Bob");
            // Steve is online and linked, so the role is added at once and Bob gets a direct
            // message.
            server.run("giverole " + STAFF + " Steve").await("CONSOLE <- Adding the role: 'Staff' to player: 'Steve'\\.");
            server.await("\\[Discord\\] Bob \\+role Staff");
            server.await("\\[Discord\\] DM to Bob: You've been given the new role of Staff\\.");
        }
    }

    @Test
    void removeroleTakesTheRoleAndSendsADirectMessage() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            VerificationIT.link(server, "Steve", "Carol");
            // The @a selector resolves to each online player, which here is only Steve.
            server.run("removerole " + STAFF + " @a").await("CONSOLE <- Removing the role: 'Staff' from player: 'Steve'\\.");
            server.await("\\[Discord\\] Carol -role Staff");
            server.await("\\[Discord\\] DM to Carol: Staff has been removed from you\\.");
        }
    }

    @Test
    void badArgumentsAndMissingPermissionsAreAnswered() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            // One argument is too few for the command.
            server.run("giverole " + STAFF).await("CONSOLE <- §cUh oh, your args were off\\.");
            // A role name given instead of its numeric ID is refused with its own message.
            server.run("giverole Staff Steve").await("CONSOLE <- §cUh oh, make sure you are only using the Role's ID");
            // A number that matches no role gets the general message.
            server.run("giverole 123 Steve").await("CONSOLE <- §cUh oh, make sure you're args are right\\.");
            // cmd runs the command as Steve, who has no permission until he is opped.
            server.run("cmd Steve giverole " + STAFF + " Steve").await("Steve <- §cI'm sorry, but you do not have permission");
            server.run("op Steve").await("Made Steve a server operator");
            // As an operator Steve is allowed, but he is not linked, so the removal is queued and
            // the message shows the raw role ID rather than the role name.
            server.run("cmd Steve removerole " + STAFF + " Steve").await("Steve <- Queuing the role: '" + STAFF + "' to be removed from player: 'Steve'\\.");
        }
    }

    @Test
    void queuedCommandsRunWhenThePlayerJoinsOrVerifies() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            VerificationIT.link(server, "Steve", "Bob");
            server.run("quit Steve");
            // Steve is linked but offline, so the role waits in the queue and his next join runs
            // it.
            server.run("giverole " + STAFF + " Steve").await("CONSOLE <- Queuing the role: '" + STAFF + "' to be added to player: 'Steve'\\.");
            server.run("join Steve").await("\\[Discord\\] Bob \\+role Staff");

            server.run("join Alex");
            server.run("giverole " + STAFF + " Alex").await("Queuing the role");
            // Alex is online but not linked, so linking him runs his queued command.
            VerificationIT.link(server, "Alex", "Alice");
            server.await("CONSOLE <- Adding the role: 'Staff' to player: 'Alex'\\.");
        }
    }

    @Test
    void theTenMinuteSweepRunsTheQueueOfOnlinePlayers() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            server.run("giverole " + STAFF + " Steve").await("Queuing the role");
            // 12000 ticks is ten minutes at 20 per second; Steve is still unlinked, so the sweep's
            // awaited line is the same queuing message.
            server.run("tick sprint 12000").await("CONSOLE <- Queuing the role: '" + STAFF + "' to be added to player: 'Steve'\\.");
        }
    }

    @Test
    void theQueueIsLoadedAtTheNextStart() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            VerificationIT.link(server, "Steve", "Bob");
            server.run("quit Steve");
            server.run("giverole " + STAFF + " Steve").await("Queuing the role");
        }
        // The second server must load the queue saved when the first one closed, so Steve's join
        // runs the queued command.
        try (TestServer server = TestServer.restart()) {
            server.run("join Steve").await("\\[Discord\\] Bob \\+role Staff");
        }
    }
}
