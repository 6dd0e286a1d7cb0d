/*
 * Plugin entry point whose load, enable and disable hooks do nothing.
 */
package com.solvelia.mchook.main;

import org.bukkit.plugin.java.JavaPlugin;

public class MCHookAPI extends JavaPlugin {
    @Override
    public void onLoad() {}

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}
}
