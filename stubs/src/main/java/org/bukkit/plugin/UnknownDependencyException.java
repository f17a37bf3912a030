// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.plugin;

public class UnknownDependencyException extends RuntimeException {
	public UnknownDependencyException(String message) {
		super(message);
	}
}
