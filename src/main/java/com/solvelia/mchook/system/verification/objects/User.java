/*
 * Links a Minecraft player's UUID and name to a numeric Discord ID and keeps that player's warning
 * texts. The warning list is created only on the first call to addWarns.
 */
package com.solvelia.mchook.system.verification.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;

public class User {

	private String minecraftName;
	private UUID minecraftUUID;
	private long discordID;
	private List<String> warns;
	private String ban_reason;

	public User(String minecraftName, UUID minecraftUUID, long discordID) {
		this.minecraftName = minecraftName;
		this.minecraftUUID = minecraftUUID;
		this.discordID = discordID;
	}

	public User(UUID uuid, long discordID) {
		this.minecraftUUID = uuid;
		this.discordID = discordID;

		// The name comes from the player currently online with this UUID, so this constructor
		// needs that player to be online.
		this.minecraftName = Bukkit.getPlayer(uuid).getName();

	}

	/**
	 * @return the minecraftUUID
	 */
	public UUID getMinecraftUUID() {
		return minecraftUUID;
	}

	/**
	 * @return the discordID
	 */
	public long getDiscordID() {
		return discordID;
	}

	/**
	 * @return the minecraftName
	 */
	public String getMinecraftName() {
		return minecraftName;
	}

	/**
	 * @return the warns
	 */
	public List<String> getWarns() {
		// Returns null until addWarns has been called at least once.
		return warns;
	}

	/**
	 * @return the ban_reason
	 */
	public String getBan_reason() {
		return ban_reason;
	}

	public void addWarns(String warn) {
		// Creates the list on first use. Later warnings are appended in call order, and duplicates
		// are kept.
		if (warns == null) {
			warns = new ArrayList<>();
		}
		warns.add(warn);
	}

}
