/*
 * Registers giverole and removerole commands that add or remove a Discord role for Minecraft
 * players; RoleSystem calls setup during enable. Each command checks the argument count and the
 * numeric role ID, resolves the target with the server's entity selector, and looks up the role in
 * the bot's guilds. Players who have an entry in the users list get the role change and a private
 * message at once. For other players, the same command text is queued under their name through the
 * queue system. If the selector matches nothing, the second argument is treated as a plain player
 * name.
 */
package com.solvelia.mchook.system.roles;

import com.solvelia.mchook.main.MCHook;

import java.util.List;
import java.util.Objects;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class SpigotRoleSystem extends RoleSystem {
    public SpigotRoleSystem(MCHook mcHook) {
        super(mcHook);
    }

    @Override
    public void setup() {
        // Giverole
        getCommandAPI().addCommand("giverole", "Schedule giving a discord role to a player.", "minecrafthook.giverole", "/giverole [Role ID] [Player Name]", (sender, args) -> {
            // Exactly two arguments are accepted, the role ID followed by a selector or player
            // name.
            if (args.length == 2) {
                String roleID = args[0];
                // Only digits pass, so a role name such as "Admin" is rejected. A digit string too
                // long for a long still reaches Long.parseLong below and makes it throw
                // NumberFormatException.
                if (!roleID.matches("^[0-9]+$")) {
                    sender.sendMessage("§cUh oh, make sure you are only using the Role's ID and not it's name.");
                    return;
                }
                // Get all the entities that match the selector
                List<Entity> selected = sender.getServer().selectEntities(sender, args[1]);
                // Loop through all the selected players
                for(Entity entity: selected) {
                    // Entities that are not players, for example those matched by @e, are skipped
                    // without a message.
                    if (entity instanceof Player player) {
                        // Loop through all the Discord guilds the bot is in, just incase there is multiple.
                        for (Guild guild :getBot("bot").getBot().getGuilds()) {
                            // If any guild lacks the role, the whole command ends with an error,
                            // even when another guild has that role.
                            if (guild.getRoleById(Long.parseLong(roleID)) == null) {
                                sender.sendMessage("§cUh oh, make sure you're args are right. Try '§e/giverole [Role ID] [Player Name]§c'.");
                                return;
                            }
                            Role role = guild.getRoleById(Long.parseLong(roleID));
                            if(role == null) {
                                sender.sendMessage("This role could not be found make sure to use the proper role id.");
                                return;
                            }
                            // A player with an entry in the users list is handled in the first
                            // guild that has the role, then the command returns. Later guilds and
                            // later selected players are not processed.
                            if(getUserList("users").getUser(player.getUniqueId()) != null) {
                                sender.sendMessage("Adding the role: '" + role.getName() + "' to player: '" + player.getName() + "'.");
                                // The private message goes through chained queued callbacks: the
                                // user is fetched by Discord ID, a private channel is opened, and
                                // then the text is sent.
                                getBot("bot").getBot().retrieveUserById(getUserList("users").getUser(player.getUniqueId()).getDiscordID()).queue(user -> user.openPrivateChannel().queue(privateChannel -> privateChannel.sendMessage("You've been given the new role of " + role.getName() + ".\nEnjoy! 👋").queue()));
                                // requireNonNull throws NullPointerException when getMemberById
                                // finds no member in this guild for the stored Discord ID.
                                guild.addRoleToMember(Objects.requireNonNull(guild.getMemberById(getUserList("users").getUser(player.getUniqueId()).getDiscordID())), role).queue();
                                return;
                            }
                            sender.sendMessage("Queuing the role: '" + roleID + "' to be added to player: '" + player.getName() + "'.");
                            // The queued text repeats the original arguments, so the same command
                            // runs again later with the same selector or name. There is no return
                            // here, so one entry is queued for each guild.
                            getQueueSystem().queueForPlayer(player.getName(), "giverole " + args[0] + " " + args[1]);
                        }
                    }
                }
                // An empty selection falls back to using args[1] as a plain player name.
                if(selected.isEmpty()) {
                    String playerName = args[1];
                    // Bukkit.getPlayer returns null when no online player matches. Such players
                    // are queued straight away, without checking the role against any guild.
                    if(Bukkit.getPlayer(playerName) == null) {
                        sender.sendMessage("Queuing the role: '" + roleID + "' to be added to player: '" + playerName + "'.");
                        getQueueSystem().queueForPlayer(playerName, "giverole " + args[0] + " " + args[1]);
                        return;
                    }

                    // Loop through all the Discord guilds the bot is in, just incase there is multiple.
                    for (Guild guild : getBot("bot").getBot().getGuilds()) {
                        if (guild.getRoleById(Long.parseLong(roleID)) == null) {
                            sender.sendMessage("§cUh oh, make sure you're args are right. Try '§e/giverole [Role ID] [Player Name]§c'.");
                            return;
                        }
                        Role role = guild.getRoleById(Long.parseLong(roleID));
                        if(role == null) {
                            sender.sendMessage("This role could not be found make sure to use the proper role id.");
                            return;
                        }
                        // The player is looked up by name again on each use through
                        // Bukkit.getPlayer.
                        if(getUserList("users").getUser(Bukkit.getPlayer(playerName).getUniqueId()) != null) {
                            sender.sendMessage("Adding the role: '" + role.getName() + "' to player: '" + playerName + "'.");
                            getBot("bot").getBot().retrieveUserById(getUserList("users").getUser(Bukkit.getPlayer(playerName).getUniqueId()).getDiscordID()).queue(user -> user.openPrivateChannel().queue(privateChannel -> privateChannel.sendMessage("You've been given the new role of " + role.getName() + ".\nEnjoy! 👋").queue()));
                            guild.addRoleToMember(Objects.requireNonNull(guild.getMemberById(getUserList("users").getUser(Bukkit.getPlayer(playerName).getUniqueId()).getDiscordID())), role).queue();
                            return;
                        }
                        sender.sendMessage("Queuing the role: '" + roleID + "' to be added to player: '" + playerName + "'.");
                        // As above, a player with no entry in the users list is queued once for
                        // each guild visited.
                        getQueueSystem().queueForPlayer(playerName, "giverole " + args[0] + " " + args[1]);
                    }
                }
            } else {
                // Any argument count other than two only prints the usage hint.
                sender.sendMessage("§cUh oh, your args were off.§7 Try 'giverole <Role> <Player>");
            }
        });

        // Removerole
        getCommandAPI().addCommand("removerole", "Schedule giving a discord role to a player.", "minecrafthook.giverole", "/removerole <Role ID> <Player>", (sender, args) -> {
            if (args.length == 2) {
                String roleID = args[0];
                // The same digit-only rule applies as for giverole, and the same parseLong range
                // limit follows from it.
                if (!roleID.matches("^[0-9]+$")) {
                    sender.sendMessage("§cUh oh, make sure you are only using the Role's ID and not it's name.");
                    return;
                }

                // Get all the entities that match the selector
                List<Entity> selected = sender.getServer().selectEntities(sender, args[1]);
                // Loop through all the selected players
                for(Entity entity: selected) {
                    // As in giverole, only Player entities from the selection are handled.
                    if (entity instanceof Player player) {
                        // Loop through all the Discord guilds the bot is in, just incase there is multiple.
                        for (Guild guild :getBot("bot").getBot().getGuilds()) {
                            if (guild.getRoleById(Long.parseLong(roleID)) == null) {
                                sender.sendMessage("§cUh oh, make sure you're args are right. Try '§e/giverole [Role ID] [Player Name]§c'.");
                                return;
                            }
                            Role role = guild.getRoleById(Long.parseLong(roleID));
                            if(role == null) {
                                sender.sendMessage("This role could not be found make sure to use the proper role id.");
                                return;
                            }
                            // A player with an entry in the users list loses the role in the first
                            // guild that has it, and the command then returns.
                            if(getUserList("users").getUser(player.getUniqueId()) != null) {
                                sender.sendMessage("Removing the role: '" + role.getName() + "' from player: '" + player.getName() + "'.");
                                getBot("bot").getBot().retrieveUserById(getUserList("users").getUser(player.getUniqueId()).getDiscordID()).queue(user -> user.openPrivateChannel().queue(privateChannel -> privateChannel.sendMessage(role.getName() + " has been removed from you. 😭").queue()));
                                // Throws NullPointerException when the stored Discord ID has no
                                // member in this guild.
                                guild.removeRoleFromMember(Objects.requireNonNull(guild.getMemberById(getUserList("users").getUser(Objects.requireNonNull(player).getUniqueId()).getDiscordID())), role).queue();
                                return;
                            }
                            sender.sendMessage("Queuing the role: '" + roleID + "' to be removed from player: '" + player.getName() + "'.");
                            // The removerole text is queued with the original arguments, once for
                            // each guild visited.
                            getQueueSystem().queueForPlayer(player.getName(), "removerole " + args[0] + " " + args[1]);
                        }
                    }
                }

                // If the selection is empty
                if(selected.isEmpty()) {
                    // With nothing selected, args[1] is treated as a player name.
                    String playerName = args[1];
                    // Check if the player is online
                    if(Bukkit.getPlayer(playerName) == null) {
                        // Offline players are queued before any guild or role is checked.
                        sender.sendMessage("Queuing the role: '" + roleID + "' to be removed from player: '" + playerName + "'.");
                        getQueueSystem().queueForPlayer(playerName, "removerole " + args[0] + " " + args[1]);
                        return;
                    }
                    // Loop through all the Discord guilds the bot is in, just incase there is multiple.
                    for (Guild guild : getBot("bot").getBot().getGuilds()) {
                        if (guild.getRoleById(Long.parseLong(roleID)) == null) {
                            sender.sendMessage("§cUh oh, make sure you're args are right. Try '§e/giverole [Role ID] [Player Name]§c'.");
                            return;
                        }
                        Role role = guild.getRoleById(Long.parseLong(roleID));
                        if(role == null) {
                            sender.sendMessage("This role could not be found make sure to use the proper role id.");
                            return;
                        }
                        // The online player's entry in the users list decides between an immediate
                        // removal and a queued one.
                        if(getUserList("users").getUser(Bukkit.getPlayer(playerName).getUniqueId()) != null) {
                            sender.sendMessage("Removing the role: '" + role.getName() + "' from player: '" + playerName + "'.");
                            getBot("bot").getBot().retrieveUserById(getUserList("users").getUser(Bukkit.getPlayer(playerName).getUniqueId()).getDiscordID()).queue(user -> user.openPrivateChannel().queue(privateChannel -> privateChannel.sendMessage(role.getName() + " has been removed from you. 😭").queue()));
                            // requireNonNull applies to both the player lookup and the member
                            // lookup, so either a null player or a missing member throws
                            // NullPointerException.
                            guild.removeRoleFromMember(Objects.requireNonNull(guild.getMemberById(getUserList("users").getUser(Objects.requireNonNull(Bukkit.getPlayer(playerName)).getUniqueId()).getDiscordID())), role).queue();
                            return;
                        }
                        sender.sendMessage("Queuing the role: '" + roleID + "' to be removed from player: '" + playerName + "'.");
                        // One queued entry is added for each guild visited when the player has no
                        // entry in the users list.
                        getQueueSystem().queueForPlayer(playerName, "removerole " + args[0] + " " + args[1]);
                    }
                }
            } else {
                // Any argument count other than two only prints a usage hint.
                sender.sendMessage("§cUh oh, your args were off.§7 Try '/giverole <Role> <Player>");
            }
        });
    }
}
