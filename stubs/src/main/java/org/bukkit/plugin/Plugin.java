// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;

public interface Plugin {
	Server getServer();

	PluginDescriptionFile getDescription();

	boolean isEnabled();

	void reloadConfig();

	File getDataFolder();

	String getName();

	void onEnable();

	void onDisable();
}
