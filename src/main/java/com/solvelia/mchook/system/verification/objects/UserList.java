package com.solvelia.mchook.system.verification.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Linked users and pending tokens. The Discord commands read it from the bot's threads, the Minecraft commands from
 * the server thread.
 */
public class UserList {
    private final List<User> users = new CopyOnWriteArrayList<>();
    private final List<UserAwaitingConf> usersAwaitingConf = new CopyOnWriteArrayList<>();

    public User getUser(UUID uuid) {
        return users.stream().filter(user -> user.getMinecraftUUID().equals(uuid)).findFirst().orElse(null);
    }

    public User getUser(long discordId) {
        return users.stream().filter(user -> user.getDiscordID() == discordId).findFirst().orElse(null);
    }

    public List<User> getUsers() {
        return users;
    }

    public UserAwaitingConf getUserAwaitingConf(UUID uuid) {
        return usersAwaitingConf.stream().filter(user -> user.getMinecraftUUID().equals(uuid)).findFirst().orElse(null);
    }

    /**
     * Starts a link: the player gets a new pending token.
     */
    public UserAwaitingConf addUser(UUID uuid) {
        UserAwaitingConf user = new UserAwaitingConf(uuid);
        usersAwaitingConf.add(user);
        return user;
    }

    /**
     * Links the player whose pending token this is to the Discord user; false for a token that is not pending.
     */
    public boolean verifyUser(String token, long discordId) {
        for (UserAwaitingConf pending : usersAwaitingConf) {
            if (pending.getRandom().equals(token)) {
                users.add(new User(pending.getMinecraftUUID(), discordId));
                usersAwaitingConf.remove(pending);
                return true;
            }
        }
        return false;
    }

    public void removeUser(UUID uuid) {
        users.removeIf(user -> user.getMinecraftUUID().equals(uuid));
    }

    /**
     * Each link as "name:uuid:discordId".
     */
    public List<String> getUsersStringList() {
        List<String> lines = new ArrayList<>();
        for (User user : users) lines.add(user.getMinecraftName() + ":" + user.getMinecraftUUID() + ":" + user.getDiscordID());
        return lines;
    }

    public void loadUsers(List<String> lines) {
        for (String line : lines) {
            String[] parts = line.split(":");
            users.add(new User(parts[0], UUID.fromString(parts[1]), Long.parseLong(parts[2])));
        }
    }

    /**
     * Each pending token as "uuid:token".
     */
    public List<String> getUsersAwaitingConfStringList() {
        List<String> lines = new ArrayList<>();
        for (UserAwaitingConf user : usersAwaitingConf) lines.add(user.getMinecraftUUID() + ":" + user.getRandom());
        return lines;
    }

    public void loadUsersAwaitingConf(List<String> lines) {
        for (String line : lines) {
            String[] parts = line.split(":");
            usersAwaitingConf.add(new UserAwaitingConf(UUID.fromString(parts[0]), parts[1]));
        }
    }
}
