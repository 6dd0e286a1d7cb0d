/*
 * Reads the plugin's bStats charts in a running server through reflection. read finds a chart by
 * its ID in the metrics object kept in the plugin's variables map and asks it for its JSON. field
 * looks up private fields, walking up the class hierarchy.
 */
package com.solvelia.mchook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvelia.mchook.main.MCHook;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;

/**
 * Job 13: the bStats charts, read as bStats reads them before it sends them (nothing is sent here: the stand-in
 * server's plugins/bStats/config.yml has enabled: false).
 */
class StatsIT {

    @Test
    void chartsCountSinceTheirLastReadAndMembersByStatus() throws ReflectiveOperationException {
        try (TestServer server = TestServer.setUp()) {
            server.run("join Steve");
            server.run("discord say Bob general one");
            server.run("discord say Bob chat two").await("Broadcast.*two");
            VerificationIT.link(server, "Steve", "Carol");
            server.run("discord status Bob dnd").await("Bob is now dnd");
            server.run("discord say Bob general three").await("Broadcast.*three");

            // Three Discord messages were relayed, two in #general and one in #chat, so the value
            // is 3.
            assertEquals("{\"chartId\":\"messages-synced\",\"data\":{\"value\":3}}", read("messages-synced"));
            // Reading resets the count, so a second read has nothing to report and gives null.
            assertNull(read("messages-synced"));
            assertEquals("{\"chartId\":\"users-verified\",\"data\":{\"value\":1}}", read("users-verified"));
            assertNull(read("users-verified"));
            String users = read("discord-users");
            // The status chart counts members at read time; Bob's switch to dnd shows up as
            // DoNotDisturb 1.
            for (String count : List.of("\"Online\":2", "\"Away\":1", "\"DoNotDisturb\":1", "\"Offline\":1")) {
                assertTrue(users.contains(count), users);
            }
        }
    }

    /**
     * The chart's data as bStats builds it to send; null when a line chart has nothing to report.
     */
    private static String read(String chartId) throws ReflectiveOperationException {
        Object metrics = MCHook.getMcHook().variables.get("metrics");
        Object base = field(metrics, "metricsBase");
        for (Object chart : (Set<?>) field(base, "customCharts")) {
            if (field(chart, "chartId").equals(chartId)) {
                // The BiConsumer and boolean are passed as the method's signature requires, and
                // the JSON object's toString gives the text that is compared.
                Object json = chart.getClass().getMethod("getRequestJsonObject", BiConsumer.class, boolean.class).invoke(chart, null, false);
                return json == null ? null : json.toString();
            }
        }
        // Reached when no registered chart has the ID.
        throw new AssertionError("No chart " + chartId);
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        // The loop climbs from the object's class up to Object, because the field may be declared
        // in a superclass.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
