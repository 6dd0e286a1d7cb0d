// Stand-in for Bukkit's PluginDescriptionFile (the Spigot API is not served): a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream stream) {
        this.yml = new Yaml().load(stream);
    }

    public String getName() {
        return String.valueOf(yml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yml.get("main"));
    }

    @SuppressWarnings("unchecked")
    public List<String> getSoftDepend() {
        return (List<String>) yml.getOrDefault("softdepend", List.of());
    }

    /**
     * Each permission node with its default: "true", "false", "op" or "not op".
     */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
    }
}
