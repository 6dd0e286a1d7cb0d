/*
 * Bungee name system whose setup adds nothing beyond the inherited verification-driven nickname
 * sync.
 */
package com.solvelia.mchook.system.names;

import com.solvelia.mchook.main.MCHook;

public class BungeeNameSystem extends NameSystem {
    public BungeeNameSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public void setup() {

    }
}
