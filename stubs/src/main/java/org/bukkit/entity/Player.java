// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
	void kickPlayer(String message);

	boolean isOnline();

	boolean isOp();

	PlayerInventory getInventory();
}
