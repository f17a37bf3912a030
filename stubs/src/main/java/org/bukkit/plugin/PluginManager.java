// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
	Plugin[] getPlugins();

	Plugin getPlugin(String name);

	void enablePlugin(Plugin plugin);

	void disablePlugin(Plugin plugin);

	Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException;

	void registerEvents(Listener listener, Plugin plugin);

	void callEvent(Event event);
}
