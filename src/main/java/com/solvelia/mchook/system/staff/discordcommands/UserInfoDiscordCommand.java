package com.solvelia.mchook.system.staff.discordcommands;

/**
 * Unlike the other commands here, it declares no members and extends nothing.
 */
public class UserInfoDiscordCommand {
}
