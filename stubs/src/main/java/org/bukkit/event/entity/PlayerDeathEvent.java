// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {
	private final Player mPlayer;

	public PlayerDeathEvent(Player player) {
		mPlayer = player;
	}

	public Player getEntity() {
		return mPlayer;
	}
}
