// Stand-in for the DiscordBotAPI plug-in: the server-side thread a bot is tied to; it keeps the plug-in it is given.
package com.solvelia.discord.object;

import org.bukkit.plugin.Plugin;

public class ThreadSpigot {
    private final Plugin plugin;

    public ThreadSpigot(Plugin plugin) {
        this.plugin = plugin;
    }
}
