// Stand-in for Bukkit's Entity (the Spigot API is not served).
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {
    UUID getUniqueId();

    String getName();
}
