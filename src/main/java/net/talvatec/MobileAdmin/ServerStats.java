/*
 * Tracks per-player activity (online flag, last join and last online times, blocks broken and
 * placed, deaths) in memory and saves it to a text file with one comma-separated record per
 * player. Event methods look a player up by upper-cased name, creating a record on first sight,
 * and update it; getPlayerData builds an ordered list that the totals and save all iterate. The
 * player map and start time are static, so every caller of getInstance shares them. load replaces
 * the map from a file and save writes it back, optionally marking everyone offline first.
 */
package net.talvatec.MobileAdmin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ServerStats {
	/**
	 * Created lazily with double-checked locking; volatile makes the fully built instance visible
	 * to threads that read it without taking the lock.
	 */
	private static volatile ServerStats mInstance = null;
	
	// Map to store all player information
	private static HashMap<String, PlayerData> mPlayers = new HashMap<String, PlayerData>();
	
	/**
	 * Milliseconds since the epoch, set by setStartTime; stays 0 until then, so getUptime called
	 * earlier returns the current epoch time.
	 */
	private static long mStartTime;
	
	private ServerStats() {
		// Blank constructor
	}
	
	public void save(String filePath) {
		save(filePath, false);
	}
	
	/**
	 * Overwrites filePath rather than appending. With shutDown set, each live record's online flag
	 * is cleared before it is written, so memory also shows all players offline afterwards; the
	 * list order was fixed by the flags before they were cleared.
	 */
	public void save(String filePath, boolean shutDown) {
		Utils.log("Saving server stats.");
		
		try (FileWriter fstream = new FileWriter(filePath); BufferedWriter out = new BufferedWriter(fstream)) {
			
			PlayerData data;
			
			List<PlayerData> players = getPlayerData();
			for (int i = 0; i < players.size(); i++) {
				data = players.get(i);

				if (shutDown) {
					data.setIsOnline(false);
				}
				
				out.write(data.toString() + "\r\n");
			}
		} catch (IOException e) {
			// An IOException mid-write is logged and swallowed, leaving only the lines written
			// before it.
			Utils.log("An error occurred while writing file: " + filePath, e);
		}
			
	}
	
	/**
	 * A missing file leaves the current map untouched; otherwise the map is cleared once the file
	 * opens, and each data line is read as name, online, last join, last online, blocks broken,
	 * blocks placed, deaths.
	 */
	public void load(String filePath) {
		if (!new File(filePath).exists()) {
			return;
		}
		
		Utils.log("Loading server stats.");

		try (FileInputStream fstream = new FileInputStream(filePath)) {

			// Clear any old data
			mPlayers.clear();

			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String line;
			PlayerData data;
			String[] args;
			while ((line = br.readLine()) != null) {
				// Ignore comments and blanks
				if (line.trim().startsWith("#") || line.trim().isEmpty()) {
					continue;
				}
				
				// Fields are read by position; fewer than seven fields or a non-numeric value
				// throws an unchecked exception out of load, leaving the map with only the earlier
				// lines. parseBoolean gives false for anything but "true" in any case.
				args = line.trim().split(",");
				
				data = new PlayerData(args[0]);
				data.setIsOnline(Boolean.parseBoolean(args[1]));
				data.setLastJoinTime(Long.parseLong(args[2]));
				data.setLastOnlineTime(Long.parseLong(args[3]));
				data.setBlocksBroken(Long.parseLong(args[4]));
				data.setBlocksPlaced(Long.parseLong(args[5]));
				data.setDeaths(Long.parseLong(args[6]));
				
				// Store in map
				mPlayers.put(data.getUsername().toUpperCase(), data);
			}
		} catch (IOException e) {
			Utils.log("An error occurred while reading file: " + filePath, e);
		}
	}

	public static ServerStats getInstance() {
		if (mInstance == null) {
			synchronized (ServerStats.class) {
				if (mInstance == null) {
					mInstance = new ServerStats();
				}
			}
		}
		return mInstance;
	}
	
	public void onBlockBreak(String username) {
		PlayerData playerData = getPlayerData(username);
		playerData.increaseBlocksBrokenCount();
	}
	
	public void onBlockPlace(String username) {
		PlayerData playerData = getPlayerData(username);
		playerData.increaseBlocksPlacedCount();
	}
	
	public void onPlayerDeath(String username) {
		PlayerData playerData = getPlayerData(username);
		playerData.increaseDeathCount();
	}
	
	/**
	 * Any movement marks the player online and refreshes the last online time, so a record marked
	 * offline becomes online again on the next move.
	 */
	public void onPlayerMove(String username) {
		PlayerData playerData = getPlayerData(username);
		playerData.setIsOnline(true);
		playerData.setLastOnlineTime(new Date().getTime());
	}
	
	/**
	 * Join and last online times come from two separate clock reads and can differ by a
	 * millisecond.
	 */
	public void onPlayerJoin(String username) {
		PlayerData playerData = getPlayerData(username);
		playerData.setIsOnline(true);
		playerData.setLastJoinTime(new Date().getTime());
		playerData.setLastOnlineTime(new Date().getTime());
	}
	
	public void onPlayerQuit(String username) {
		PlayerData playerData = getPlayerData(username);
		playerData.setIsOnline(false);
		playerData.setLastOnlineTime(new Date().getTime());
	}
	
	/**
	 * Builds a new list on each call holding the live PlayerData objects: online players first,
	 * then offline ones, each group sorted by PlayerComparator. An empty map gives an empty list.
	 */
	public List<PlayerData> getPlayerData() {
		List<PlayerData> onlinePlayers = new ArrayList<PlayerData>();
		List<PlayerData> offlinePlayers = new ArrayList<PlayerData>();
		List<PlayerData> players = new ArrayList<PlayerData>();
		
		if (!mPlayers.isEmpty()) {
			PlayerData player;
			PlayerData data[] = mPlayers.values().toArray(new PlayerData[0]);

			for (int i = 0; i < data.length; i++) {
				player = data[i];
				if (player.isOnline()) {
					onlinePlayers.add(player);
				} else {
					offlinePlayers.add(player);
				}
			}
			
			// Sort each group
			PlayerComparator comparator = new PlayerComparator();
			Collections.sort(onlinePlayers, comparator);
			Collections.sort(offlinePlayers, comparator);
			
			// Add all online players first
			players.addAll(0, onlinePlayers);
			players.addAll(onlinePlayers.size(), offlinePlayers);
			
			return players;
		}
		
		return players;
	}
	
	/**
	 * Sums every tracked record, so offline players count toward the total.
	 */
	public long getBlocksBrokenCount() {
		List<PlayerData> players = getPlayerData();
		long blocksBroken = 0;
		
		for (int i=0; i < players.size(); i++) {
			blocksBroken+= players.get(i).getBlocksBrokenCount();
		}
		
		return blocksBroken;
	}
	
	public long getBlocksPlacedCount() {
		List<PlayerData> players = getPlayerData();
		long blocksPlaced = 0;
		
		for (int i=0; i < players.size(); i++) {
			blocksPlaced+= players.get(i).getBlocksPlacedCount();
		}
		
		return blocksPlaced;
	}
	
	public int getPlayersOnlineCount() {
		List<PlayerData> players = getPlayerData();
		int playersOnline = 0;
		
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).isOnline()) {
				playersOnline++;
			}
		}

		return playersOnline;
	}
	
	public long getPlayerDeathCount() {
		List<PlayerData> players = getPlayerData();
		long playerDeaths = 0;
		
		for (int i=0; i < players.size(); i++) {
			playerDeaths += players.get(i).getDeathCount();
		}
		
		return playerDeaths;
	}
	
	public void setStartTime() {
		mStartTime = new Date().getTime();
	}
	
	public long getStartTime() {
		return mStartTime;
	}
	
	public long getUptime() {
		return new Date().getTime() - getStartTime();
	}
	
	/**
	 * Builds a PropertiesFile for server.properties on each call; returns 0 when max-players is
	 * absent and throws NumberFormatException if its value is not an integer.
	 */
	public int getMaxPlayersCount() {
		int maxPlayers = 0;
		PropertiesFile properties = new PropertiesFile("server.properties");
		if (properties.containsKey("max-players")) {
			String value = properties.getProperty("max-players");
			maxPlayers = Integer.parseInt(value);
		}

		return maxPlayers;
	}

	/**
	 * Keys are upper-cased usernames, so "Steve" and "STEVE" share one record, which keeps the
	 * spelling it was first created with. An unknown name gets a new record, so every event method
	 * adds an entry for a player on first sight.
	 */
	private PlayerData getPlayerData(String username) {
		PlayerData playerData = mPlayers.get(username.toUpperCase());
		if (playerData == null) {
			playerData = new PlayerData(username);
			mPlayers.put(username.toUpperCase(), playerData);
		}
		return playerData;
	}
}
