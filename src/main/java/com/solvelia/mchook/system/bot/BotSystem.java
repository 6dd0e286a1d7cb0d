/*
 * Creates the Discord bot from the token in the shared config while loading, stores it under the
 * "bot" key that the other systems read, and finishes its setup on enable. On a first load it
 * writes placeholder settings, and a token still equal to the placeholder stops the plugin before
 * any bot is built. onEnable sets the activity, worker thread and console command manager right
 * away, or, when the bot's client isn't ready yet, registers those same steps as a load action.
 * onDisable logs the bot out.
 */
package com.solvelia.mchook.system.bot;

import com.solvelia.discord.object.Bot;
import com.solvelia.discord.object.CommandSpigotManager;
import com.solvelia.discord.object.ThreadSpigot;
import com.solvelia.mchook.main.MCHook;

import java.util.Objects;

import org.bukkit.plugin.Plugin;

/*
 * This is the bot system it handles most of the bots code.
 */
public class BotSystem extends com.solvelia.mchook.main.objects.System {

    public BotSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public String getName() {
        return "BotSystem";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // configCreated is false only before the config has been written, so these defaults are
        // saved once and later edits survive restarts.
        if (!this.getBoolean("configCreated")) {
            this.getConfig("config").getConfig().set("BotSystem.Token", "Token");
            this.getConfig("config").getConfig().set("BotSystem.Activity.Action", "Listening");
            this.getConfig("config").getConfig().set("BotSystem.Activity.Text", "ExampleCreator on Spigot");
            this.getConfig("config").saveConfig();
        }
        // The comparison ignores case, so "token" or "TOKEN" also counts as unset; a missing Token
        // key makes requireNonNull throw instead.
        if (Objects.requireNonNull(this.getConfig("config").getConfig().getString("BotSystem.Token")).equalsIgnoreCase("Token")) {
            this.getLogger().warning("The bot's token is not set in the config.");
            this.getLogger().warning("Please setup the config before restarting the server.");
            this.disablePlugin(this);
            // Returning here means no bot is stored under "bot" for this run.
            return;
        }

        Bot bot = new Bot(this.getConfig("config").getConfig().getString("BotSystem.Token"));
        this.setBot("bot", bot);
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // The wrapper exists but its client is still null, so the setup below is deferred to the
        // bot's load action.
        if (getBot("bot").getBot() == null) {
            getLogger().info("Uh oh, crashing...");
            getLogger().warning("The Discord Bot has not been initialised properly.\nPlease make sure the server has internet before starting with the Minecraft Hook plugin installed.");
            getBot("bot").setLoadAction(() -> {
                if (getBot("bot") == null) {
                    getLogger().warning("The Discord Bot has not been initialised properly.\nPlease make sure the server has internet before starting with the Minecraft Hook plugin installed.");
                    mcHook.disable();
                    return;
                }
                // Action must be present or requireNonNull throws; Text is passed through even if
                // null.
                getBot("bot").setActivity(Objects.requireNonNull(
                        getConfig("config").getConfig().getString("BotSystem.Activity.Action")),
                        getConfig("config").getConfig().getString("BotSystem.Activity.Text"));
                getBot("bot").setBotThread(new ThreadSpigot((Plugin) get("plugin")));
                getBot("bot").setConsoleCommandManager(new CommandSpigotManager());
            });
            return;
        }
        // Same three steps as the deferred path, run at once because the client is already
        // available.
        getBot("bot").setActivity(Objects.requireNonNull(
                getConfig("config").getConfig().getString("BotSystem.Activity.Action")),
                getConfig("config").getConfig().getString("BotSystem.Activity.Text"));
        getBot("bot").setBotThread(new ThreadSpigot((Plugin) get("plugin")));
        getBot("bot").setConsoleCommandManager(new CommandSpigotManager());
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // The bot is only logged out when one was stored during load.
        if (getBot("bot") != null) {
            getBot("bot").logout();
        }
    }
}
