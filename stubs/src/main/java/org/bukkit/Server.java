// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	BukkitScheduler getScheduler();

	int broadcastMessage(String message);

	Player getPlayer(String name);

	PluginManager getPluginManager();

	List<World> getWorlds();

	void reload();

	boolean dispatchCommand(CommandSender sender, String commandLine);

	ConsoleCommandSender getConsoleSender();
}
