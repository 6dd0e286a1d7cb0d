// Stand-in for Bukkit's YamlConfiguration (the Spigot API is not served): YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import standin.server.Console;

/**
 * Reads and writes YAML through SnakeYAML, turning nested maps into sections and back.
 */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);
    private final ConfigurationSection defaults = new ConfigurationSection();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            if (file.exists()) configuration.load(file);
        } catch (Exception e) {
            Console.println("[SEVERE] Cannot load " + file + ": " + e);
        }
        return configuration;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    /**
     * Copies the defaults once, at the call; Bukkit keeps a flag and includes defaults whenever
     * keys and values are read.
     */
    void copyDefaults() {
        for (String path : defaults.getKeys(true)) {
            Object value = defaults.get(path);
            if (!(value instanceof ConfigurationSection) && !isSet(path)) set(path, value);
        }
    }

    @Override
    public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setWidth(4096);
        String header = options.header() == null ? "" : "# " + options.header().replace("\n", "\n# ") + "\n";
        return map.isEmpty() ? header : header + new Yaml(dumperOptions).dump(toMap(this));
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object loaded = new Yaml().load(contents);
        // Non-map content leaves it empty; Bukkit throws InvalidConfigurationException.
        if (loaded instanceof Map<?, ?> values) load(this, values);
    }

    private static void load(ConfigurationSection section, Map<?, ?> values) {
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                ConfigurationSection childSection = new ConfigurationSection();
                load(childSection, child);
                section.set(String.valueOf(key), childSection);
            } else {
                section.set(String.valueOf(key), value);
            }
        });
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            values.put(key, value instanceof ConfigurationSection child ? toMap(child) : value);
        }
        return values;
    }
}
