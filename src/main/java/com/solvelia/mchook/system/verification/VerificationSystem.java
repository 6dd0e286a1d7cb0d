/*
 * Gives the verification feature its lifecycle. The constructor creates the user-data config file
 * and an empty user list, and onLoad writes default config keys when the configCreated flag is
 * false. When the feature is enabled, onEnable rebuilds the user list from the saved linked and
 * pending entries and then calls the subclass's setup. onDisable writes both lists back to the
 * user-data file, and the shared state lives in named slots ("config", "userData", "users") on the
 * System base.
 */
package com.solvelia.mchook.system.verification;

import com.solvelia.mchook.api.Config;
import com.solvelia.mchook.main.MCHook;
import com.solvelia.mchook.system.verification.objects.UserList;

public abstract class VerificationSystem extends com.solvelia.mchook.main.objects.System {

    /**
     * Package-private, so subclasses must live in this package.
     */
    VerificationSystem(MCHook mcHook) {
        super(mcHook);

        // The user-data file is named "user-data" and sits in a VerificationSystem folder under
        // the plugin's directory.
        setConfig("userData", new Config("plugins/"+ MCHook.getPluginName() +"/VerificationSystem", "user-data"));

        // An empty list is placed here and replaced in onEnable.
        setUserList("users", new UserList());
    }

    @Override
    public String getName() {
        return "VerificationSystem";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Defaults are written only when configCreated is false, so values set on earlier loads
        // are not overwritten.
        if (!getBoolean("configCreated")) {
            getConfig("config").getConfig().set("VerificationSystem.Enabled", true);
            // "RoleID" is the placeholder that the verify, unverify and Discord paths check for to
            // detect an unconfigured role.
            getConfig("config").getConfig().set("VerificationSystem.VerifyRole.ID", "RoleID");
            getConfig("config").getConfig().set("VerificationSystem.VerifyRole.SuccessCommands", new String[]{"say [player] has verified.", "say [uuid] also works"});
            getConfig("config").getConfig().set("VerificationSystem.VerifyRole.UnVerifyCommands", new String[]{"say [player] has unverified.", "say [uuid] also works"});
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Minecraft.Label", "verify");
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Minecraft.Description", "Start the process of verifing your discord account.");
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Minecraft.Permission", "minecrafthook.verify");
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Minecraft.Usage", "/verify");
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Minecraft.Message", "To verify please run !verify [token]");
            getConfig("config").getConfig().set("VerificationSystem.UnVerifyCommand.Minecraft.Message", "&eYou have unverified your Discord account.");
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Discord.Accepted", "Congratulations, you are now synced with your Minecraft Account!");
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Discord.Waiting", "Hmm, seems the role you would get from verifying is currently not setup.\nPlease contact the discord owner if this is an error.");
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Discord.Rejected", "Uh oh, the code you gave us was not found. Please double check and retry.");
            getConfig("config").getConfig().set("VerificationSystem.VerifyCommand.Discord.Description", "Verify your account with your minecraft account.");
            getConfig("config").saveConfig();
        }
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // A missing key counts as enabled; when disabled, setup never runs, so no commands or
        // listeners are registered.
        if (!getConfig("config").getConfig().getBoolean("VerificationSystem.Enabled", true)) {
            this.getLogger().info("Verification System Disabled.");
            return;
        }

        // A fresh list replaces the current one, so enabling again does not mix in entries from an
        // earlier run.
        setUserList("users", new UserList());
        if (getConfig("userData").getConfig().getStringList("Users") != null) {
            getUserList("users").loadUsers(getConfig("userData").getConfig().getStringList("Users"));
        }

        if (getConfig("userData").getConfig().getStringList("UsersAwaitingConf") != null) {
            getUserList("users").loadUsersAwaitingConf(getConfig("userData").getConfig().getStringList("UsersAwaitingConf"));
        }
        setup();
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // When disabled, the user-data file is left as it is.
        if (!getConfig("config").getConfig().getBoolean("VerificationSystem.Enabled", true)) {
            return;
        }
        if (getUserList("users") != null) {
            if (getUserList("users").getUsersStringList() != null) {
                getConfig("userData").getConfig().set("Users", getUserList("users").getUsersStringList());
            }
            if (getUserList("users").getUsersAwaitingConfStringList() != null) {
                getConfig("userData").getConfig().set("UsersAwaitingConf", getUserList("users").getUsersAwaitingConfStringList());
            }

        }
        // The file is saved even when neither list was written.
        getConfig("userData").saveConfig();
    }

    /**
     * Called at the end of onEnable, after saved users are loaded; subclasses register their
     * commands and listeners here.
     */
    public abstract void setup();
}
