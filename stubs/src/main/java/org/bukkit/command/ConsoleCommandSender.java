// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
