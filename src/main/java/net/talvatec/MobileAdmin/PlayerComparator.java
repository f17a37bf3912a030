package net.talvatec.MobileAdmin;

import java.util.Comparator;

/**
 * Orders players by username, ignoring case.
 */
public class PlayerComparator implements Comparator<PlayerData> {
	/**
	 * Ignores case, so "bob" sorts before "Carl", where plain compareTo puts "Carl" first.
	 */
	public int compare(PlayerData a, PlayerData b) {
		return a.getUsername().compareToIgnoreCase(b.getUsername());
	}
}
