// Stand-in for Bukkit's MaterialData (the Spigot API is not served): a material and its legacy data byte.
package org.bukkit.material;

import org.bukkit.Material;

public final class MaterialData {
    private final Material type;
    private final byte data;

    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }
}
