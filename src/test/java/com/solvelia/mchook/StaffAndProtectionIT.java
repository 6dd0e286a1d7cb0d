/*
 * Tests the staff chat, the Discord !warn command, the inventory reports posted to #protection and
 * the per-player block lists. The block lists are read straight from the Config kept in the
 * plugin's variables map.
 */
package com.solvelia.mchook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.main.MCHook;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 14 and 15: the staff chat and warnings, and the protection logs.
 */
class StaffAndProtectionIT {

    @Test
    void staffChatReachesTheStaffChannelAndPermittedPlayers() {
        try (TestServer server = TestServer.setUp()) {
            server.run("op Steve");
            server.run("join Steve");
            server.run("join Alex");
            VerificationIT.link(server, "Steve", "Bob");
            server.run("discord say Bob general synced").await("Broadcast.*synced");
            // Steve is opped, so sc is allowed; the message goes to #staff and to permitted
            // players, prefixed with #name.
            server.run("cmd Steve sc hello world").await("#staff StandInBot: #Steve: hello world$");
            server.await("Steve <- #Steve: hello world$");
            server.run("discord say Carol staff hi team").await("Steve <- #Carol: hi team$");
            // Alex has no staff permission, so nothing at all is sent to him.
            assertFalse(server.printed("Alex <-"));
        }
    }

    @Test
    void warnNeedsBanMembersAndALinkedName() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            VerificationIT.link(server, "Steve", "Bob");
            // Carol has Ban Members and Steve is a linked name, so the warning succeeds.
            server.run("discord say Carol general !warn Steve griefing").await("#general StandInBot: You have warned Steve\\.$");
            // A name that no linked user has is not found.
            server.run("discord say Carol general !warn Nobody griefing").await("#general StandInBot: Sorry, couldn't find a user with that name\\.$");
            // Bob is linked but lacks Ban Members, so he is refused.
            server.run("discord say Bob general !warn Steve griefing").await("#general StandInBot: Sorry, you need the Ban Members permission to use !warn\\.$");
        }
    }

    @Test
    void anInventoryChangedBetweenOpenAndCloseIsReported() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            server.run("open Steve chest");
            server.run("put Steve 3 DIAMOND 2");
            // Putting 2 diamonds into empty slot 3 gives one field, named after the old item (here
            // an empty slot), that lists the old type, the new name and the new type.
            server.run("close Steve").await("#protection StandInBot: \\[embed\\] author=Steve \\(icon\\) \\| fields: "
                    + "Empty slot=Old item type: AIR\\\\nNew item name: .*\\\\nNew item type: DIAMOND \\| color=#3ca028$");
            server.run("open Steve chest");
            // Opening and closing without a change posts nothing, which the count of two below
            // checks.
            server.run("close Steve");
            server.run("open Steve chest");
            server.run("take Steve 3");
            // Taking the diamonds back gives the reverse field, ending with an empty slot of type
            // AIR.
            server.run("close Steve").await("#protection StandInBot: \\[embed\\] author=Steve \\(icon\\) \\| fields: "
                    + ".*=Old item type: DIAMOND\\\\nNew item name: Empty slot\\\\nNew item type: AIR \\| color=#3ca028$");
            assertEquals(2, server.count("#protection StandInBot"));
        }
    }

    @Test
    void blocksPlacedAndBrokenAreRecordedPerPlayer() {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            server.run("place Steve 1 64 1 STONE");
            server.run("break Steve 1 64 1");
            server.run("break Steve 5 60 5");
            // The echo of say marks that the earlier commands have been handled before the Config
            // is read.
            server.run("say recorded").await("\\[Server\\] recorded");
            // The key is Steve's UUID followed by -data.
            Config data = (Config) MCHook.getMcHook().variables.get("5627dd98-e6be-3c21-b8a8-e92344183641-data");
            // Entries have the form x.y.z.TYPE; the block broken right after it was placed at 1 64
            // 1 is taken off PlacedBlocks and is not added to BrokenBlocks.
            assertEquals(List.of("1.64.1.STONE"), data.getConfig().getStringList("PlacedBlocks"));
            assertEquals(List.of("5.60.5.STONE"), data.getConfig().getStringList("BrokenBlocks"));
            server.run("place Steve 5 60 5 STONE");
            server.run("say placed").await("\\[Server\\] placed");
            // Placing a block where one was broken takes that position off BrokenBlocks.
            assertEquals(List.of(), data.getConfig().getStringList("BrokenBlocks"));
        }
    }
}
