/*
 * Turns game events into statistics and chat history. Each handler passes the acting player's name
 * to the ServerStats singleton, except chat, which goes into a log kept here and read through
 * getChatLog.
 */
package net.talvatec.MobileAdmin;

import java.util.ArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Feeds the game's events to ServerStats and keeps the chat log. Chat arrives off the main thread,
 * so the log is locked and read as a copy.
 */
public class PlayerListener implements Listener {
	/**
	 * Lines are appended in arrival order and none is removed here, so a line keeps its index from
	 * one read to the next.
	 */
	private final ArrayList<ChatMessage> mChatLog = new ArrayList<ChatMessage>();

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		ServerStats.getInstance().onPlayerJoin(event.getPlayer().getName());
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		ServerStats.getInstance().onPlayerQuit(event.getPlayer().getName());
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		ServerStats.getInstance().onPlayerMove(event.getPlayer().getName());
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		// Goes through the public overload, which other code can also call to add a line under any
		// name.
		onPlayerChat(event.getPlayer().getName(), event.getMessage());
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		// The death event's entity is the player who died.
		ServerStats.getInstance().onPlayerDeath(event.getEntity().getName());
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		ServerStats.getInstance().onBlockBreak(event.getPlayer().getName());
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		ServerStats.getInstance().onBlockPlace(event.getPlayer().getName());
	}

	public void onPlayerChat(String username, String message) {
		synchronized (mChatLog) {
			mChatLog.add(new ChatMessage(username, message));
		}
	}

	public ArrayList<ChatMessage> getChatLog() {
		synchronized (mChatLog) {
			// The copy is taken under the lock, so a caller can walk it while new chat keeps
			// arriving.
			return new ArrayList<ChatMessage>(mChatLog);
		}
	}
}
