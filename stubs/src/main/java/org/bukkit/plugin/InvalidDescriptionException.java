// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
	public InvalidDescriptionException(String message) {
		super(message);
	}
}
