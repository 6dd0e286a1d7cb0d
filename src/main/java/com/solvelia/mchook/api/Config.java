package com.solvelia.mchook.api;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The YAML file {@code <folder>/<name>.yml}. A missing file is created with its folders and the Runnable runs, which
 * is how MCHook learns that the systems must write their defaults; an existing file is loaded.
 */
public class Config {
    private final File file;
    private final FileConfiguration config;

    public Config(String folder, String name) {
        this(folder, name, () -> {});
    }

    public Config(String folder, String name, Runnable onCreate) {
        this.file = new File(folder, name + ".yml");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new UncheckedIOException("Could not create " + file, e);
            }
            onCreate.run();
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void saveConfig() {
        try {
            config.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save " + file, e);
        }
    }
}
