// Stand-in for Bukkit's Block (the Spigot API is not served): a block at a position, of a material.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
    private final int x;
    private final int y;
    private final int z;
    private final Material type;

    public Block(int x, int y, int z, Material type) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }
}
