// Stand-in for Bukkit's ConfigurationSection (the Spigot API is not served): values by dotted path, with nested
// sections, read the way Bukkit reads them (a value of another type gives the default).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A concrete class here; in Bukkit ConfigurationSection is an interface, implemented by
 * MemorySection.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        // An empty path gives def here, where Bukkit returns the section itself, and no defaults
        // section is read for missing values.
        String[] keys = path.split("\\.", -1);
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.map.get(keys[i]) instanceof ConfigurationSection child)) return def;
            section = child;
        }
        Object value = section.map.get(keys[keys.length - 1]);
        return value != null ? value : def;
    }

    /**
     * A null value removes the path; a path through a value that is not a section replaces it with one.
     */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.map.get(keys[i]) instanceof ConfigurationSection)) {
                if (value == null) return;
                section.map.put(keys[i], new ConfigurationSection());
            }
            section = (ConfigurationSection) section.map.get(keys[i]);
        }
        if (value == null) section.map.remove(keys[keys.length - 1]);
        else section.map.put(keys[keys.length - 1], value);
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                for (String child : section.getKeys(true)) keys.add(key + "." + child);
            }
        });
        return keys;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public long getLong(String path) {
        return get(path) instanceof Number number ? number.longValue() : 0;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    /**
     * Never null: a path that holds no list gives an empty one.
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) list.add(String.valueOf(value));
            }
        }
        return list;
    }
}
