// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
	private final String mMessage;

	public AsyncPlayerChatEvent(Player player, String message) {
		super(player);
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
