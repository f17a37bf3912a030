// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final int mType;
	private final int mAmount;

	public ItemStack(int type, int amount) {
		mType = type;
		mAmount = amount;
	}

	public Material getType() {
		return Material.getMaterial(mType);
	}

	public int getAmount() {
		return mAmount;
	}
}
