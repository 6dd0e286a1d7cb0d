// Stand-in for the DiscordBotAPI plug-in: the plug-in class, whose logger the bot logs through.
package standin.discordbotapi;

import org.bukkit.plugin.java.JavaPlugin;

public class DiscordBotAPIPlugin extends JavaPlugin {
    private static DiscordBotAPIPlugin instance;

    public DiscordBotAPIPlugin() {
        instance = this;
    }

    /** The loaded plug-in, or null when no server loaded it. */
    public static DiscordBotAPIPlugin getInstance() {
        return instance;
    }
}
