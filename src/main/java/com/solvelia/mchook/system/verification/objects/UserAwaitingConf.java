/*
 * Holds a player UUID paired with a confirmation code. The code is generated as eight random
 * characters or supplied by the caller.
 */
package com.solvelia.mchook.system.verification.objects;

import com.solvelia.mchook.api.RandomString;

import java.util.UUID;

public class UserAwaitingConf {
    private UUID playerUUID;
    private String random;

    public UserAwaitingConf(final UUID uuid) {
        this.playerUUID = uuid;
        // RandomString(8) sets the generated code length to eight.
        this.random = new RandomString(8).nextString();
    }

    /**
     * Lets a caller restore a known code instead of generating a new one.
     */
    public UserAwaitingConf(final UUID uuid, final String code) {
        this.playerUUID = uuid;
        this.random = code;
    }

    public UUID getMinecraftUUID() {
        return playerUUID;
    }

    public String getRandom() {
        return random;
    }
}
