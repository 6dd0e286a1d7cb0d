/*
 * Base for the role commands. After the shared enable step, it reads VerificationSystem.Enabled,
 * which defaults to true when unset, and only then calls the subclass's setup. When the flag is
 * false, it logs that the system is disabled and sets nothing up.
 */
package com.solvelia.mchook.system.roles;

import com.solvelia.mchook.main.MCHook;

public abstract class RoleSystem extends com.solvelia.mchook.main.objects.System {
    /**
     * The constructor is package-private, so only classes in this package can extend this class.
     */
    RoleSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public String getName() {
        return "RoleSystem";
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    public void onEnable() {
        super.onEnable();
        if(!getConfig("config").getConfig().getBoolean("VerificationSystem.Enabled", true)) {
            getLogger().info("Verification System Disabled.");
            return;
        }
        setup();
    }

    public abstract void setup();
}
