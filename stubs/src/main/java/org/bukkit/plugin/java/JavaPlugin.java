// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server mServer = null;
	private PluginDescriptionFile mDescription = null;
	private boolean mEnabled = false;

	public JavaPlugin() {
	}

	/**
	 * Called by the stand-in server once, after it has made the plug-in.
	 */
	public final void init(Server server, PluginDescriptionFile description) {
		mServer = server;
		mDescription = description;
	}

	/**
	 * Calls onEnable or onDisable when the state changes.
	 */
	public final void setEnabled(boolean enabled) {
		if (mEnabled != enabled) {
			mEnabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public Server getServer() {
		return mServer;
	}

	public PluginDescriptionFile getDescription() {
		return mDescription;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Empty, unlike Bukkit, which rereads config.yml from the data folder.
	 */
	public void reloadConfig() {
	}

	public File getDataFolder() {
		return new File("plugins", getName());
	}

	public String getName() {
		return mDescription.getName();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
