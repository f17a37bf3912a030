// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
	/**
	 * Returns what did not fit, keyed by argument index.
	 */
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
