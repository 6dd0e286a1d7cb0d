// Stand-in for Bukkit's YamlConfigurationOptions (the Spigot API is not served).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration configuration;
    private String header;

    YamlConfigurationOptions(YamlConfiguration configuration) {
        this.configuration = configuration;
    }

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    /**
     * With true, each default whose path is not set is copied into the configuration.
     */
    public YamlConfigurationOptions copyDefaults(boolean copy) {
        if (copy) configuration.copyDefaults();
        return this;
    }
}
