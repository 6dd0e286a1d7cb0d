// Stand-in for Bukkit's Plugin (the Spigot API is not served): the members the plug-in and bStats call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    PluginDescriptionFile getDescription();

    Logger getLogger();

    File getDataFolder();

    Server getServer();

    boolean isEnabled();

    String getName();

    void onLoad();

    void onEnable();

    void onDisable();
}
