// Stand-in for the DiscordBotAPI plug-in: a bot's console command manager on Spigot; callers only hand it to the bot.
package com.solvelia.discord.object;

public class CommandSpigotManager {
}
