// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
	private final Player mPlayer;

	public PlayerEvent(Player player) {
		mPlayer = player;
	}

	public final Player getPlayer() {
		return mPlayer;
	}
}
