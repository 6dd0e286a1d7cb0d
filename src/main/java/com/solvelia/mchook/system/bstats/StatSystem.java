/*
 * Reports plugin usage to bStats: on enable it registers itself under "statSystem" so the chat
 * systems can bump its counters, then adds two line charts and a pie chart to a Metrics instance.
 * The line charts report the messages synced and players verified since the previous submission,
 * and each counter is reset when read. The pie chart counts the members of every guild the bot
 * belongs to by online status. The counters are shared between the increment methods, called from
 * listeners, and the chart callbacks, called by bStats.
 */
package com.solvelia.mchook.system.bstats;

import com.solvelia.mchook.main.MCHook;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.dv8tion.jda.api.OnlineStatus;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.AdvancedPie;
import org.bstats.charts.SingleLineChart;
import org.bukkit.plugin.java.JavaPlugin;

public class StatSystem extends com.solvelia.mchook.main.objects.System {
    // The plug-in's id on bStats, which the code never held: set it to the id that bStats gives the plug-in.
    private static final int BSTATS_ID = 0;

    /**
     * Messages relayed in either direction since the last chart read; the chat systems raise it
     * through addMessageRecieved.
     */
    private int messagesReceived;
    private int playersVerified;

    public StatSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public String getName() {
        return "StatSystem";
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // Both counters start from zero on each enable.
        messagesReceived = 0;
        playersVerified = 0;
        // Once registered, getStatSystem("statSystem") in the chat systems is non-null; those
        // callers null-check, so without this step messages are simply not counted.
        this.setStatSystem("statSystem", this);
        // The plugin object stored under "plugin" must be a JavaPlugin for this cast to succeed.
        setMetrics("metrics", new Metrics((JavaPlugin) get("plugin"), BSTATS_ID));
        getMetrics("metrics").addCustomChart(new SingleLineChart("messages-synced", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The value is read and then reset, so each submission covers only its own
                // interval: after 7 synced messages this returns 7 and the next call returns 0
                // unless more arrive.
                int i = messagesReceived;
                messagesReceived = 0;
                return i;
            }
        }));
        getMetrics("metrics").addCustomChart(new SingleLineChart("users-verified", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int i = playersVerified;
                playersVerified = 0;
                return i;
            }
        }));

        // Each of the six getUsers calls walks every guild's member list separately, so one
        // submission scans the members six times.
        getMetrics("metrics").addCustomChart(new AdvancedPie("discord-users", () -> {
            Map<String, Integer> valueMap = new HashMap<>();
            valueMap.put("Online", getUsers("Online", false));
            valueMap.put("Away", getUsers("Away", false));
            valueMap.put("DoNotDisturb", getUsers("DoNotDisturb", false));
            valueMap.put("Invisible", getUsers("Invisible", false));
            valueMap.put("Unknown", getUsers("Unknown", false));
            valueMap.put("Offline", getUsers("Offline", false));
            return valueMap;
        }));
    }

    /**
     * Counts members across all guilds whose status matches the type name; a user who shares two
     * guilds with the bot is counted once per guild, and an unrecognised type returns 0.
     */
    private int getUsers(String type, boolean messageable) {
        int i = 0;
        if (type.equals("Online")) {
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                for (Member member : guild.getMembers()) {
                    // With messageable true this and the other non-offline branches add nothing,
                    // so they return 0.
                    if (member.getOnlineStatus().equals(OnlineStatus.ONLINE) && !messageable) {
                        i++;
                    }
                }
            }
        }
        if (type.equals("Away")) {
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                for (Member member : guild.getMembers()) {
                    if (member.getOnlineStatus().equals(OnlineStatus.IDLE) && !messageable) {
                        i++;
                    }
                }
            }
        }
        if (type.equals("DoNotDisturb")) {
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                for (Member member : guild.getMembers()) {
                    if (member.getOnlineStatus().equals(OnlineStatus.DO_NOT_DISTURB) && !messageable) {
                        i++;
                    }
                }
            }
        }
        if (type.equals("Invisible")) {
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                for (Member member : guild.getMembers()) {
                    if (member.getOnlineStatus().equals(OnlineStatus.INVISIBLE) && !messageable) {
                        i++;
                    }
                }
            }
        }
        if (type.equals("Unknown")) {
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                for (Member member : guild.getMembers()) {
                    if (member.getOnlineStatus().equals(OnlineStatus.UNKNOWN) && !messageable) {
                        i++;
                    }
                }
            }
        }
        if (type.equals("Offline")) {
            for (Guild guild : getBot("bot").getBot().getGuilds()) {
                for (Member member : guild.getMembers()) {
                    // The Offline branch ignores messageable and counts in both cases.
                    if (member.getOnlineStatus().equals(OnlineStatus.OFFLINE)) {
                        i++;
                    }
                }
            }
        }
        return i;
    }

    /**
     * Each call adds one to the messages-synced value sent at the next bStats submission.
     */
    public void addMessageRecieved() {
        messagesReceived++;
    }

    /**
     * Each call adds one to the users-verified value sent at the next bStats submission.
     */
    public void addPlayersVerified() {
        playersVerified++;
    }

}
