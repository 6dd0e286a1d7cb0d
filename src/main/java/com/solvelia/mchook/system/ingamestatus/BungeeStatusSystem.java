/*
 * Status system variant whose setup registers nothing, so enabling it runs only the inherited
 * enable logic.
 */
package com.solvelia.mchook.system.ingamestatus;

import com.solvelia.mchook.main.MCHook;

public class BungeeStatusSystem extends StatusSystem {

    public BungeeStatusSystem(MCHook plugin) {
        super(plugin);
    }

    public void setup() {

    }

}
