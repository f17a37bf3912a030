// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit;

public enum Material {
	/**
	 * Far fewer entries than Bukkit's.
	 */
	STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), TORCH(50), IRON_INGOT(265), DIAMOND_SWORD(276), EGG(344);

	private final int mId;

	private Material(int id) {
		mId = id;
	}

	/**
	 * Returns null for an id that no entry has.
	 */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.mId == id) {
				return material;
			}
		}
		return null;
	}
}
