// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
	public InvalidPluginException(String message) {
		super(message);
	}
}
