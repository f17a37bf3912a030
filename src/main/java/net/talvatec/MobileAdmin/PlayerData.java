/*
 * Holds one player's online flag, last join and last online times, and counters of blocks broken,
 * blocks placed and deaths; toString gives the line form that stats.txt holds.
 */
package net.talvatec.MobileAdmin;

/**
 * One player's statistics. toString gives the fields comma-separated in the order ServerStats.load
 * reads them.
 */
public class PlayerData {
	private String mUsername;
	private boolean mIsOnline = false;
	/**
	 * Times and counters start at 0, so a player who was never seen joining prints 0 for both
	 * times.
	 */
	private long mLastJoinTime = 0;
	private long mLastOnlineTime = 0;
	private long mBlocksBroken = 0;
	private long mBlocksPlaced = 0;
	private long mDeaths = 0;

	public PlayerData(String username) {
		mUsername = username;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setIsOnline(boolean isOnline) {
		mIsOnline = isOnline;
	}

	public boolean isOnline() {
		return mIsOnline;
	}

	public void setLastJoinTime(long lastJoinTime) {
		mLastJoinTime = lastJoinTime;
	}

	public void setLastOnlineTime(long lastOnlineTime) {
		mLastOnlineTime = lastOnlineTime;
	}

	public void setBlocksBroken(long blocksBroken) {
		mBlocksBroken = blocksBroken;
	}

	public void setBlocksPlaced(long blocksPlaced) {
		mBlocksPlaced = blocksPlaced;
	}

	public void setDeaths(long deaths) {
		mDeaths = deaths;
	}

	public long getBlocksBrokenCount() {
		return mBlocksBroken;
	}

	public long getBlocksPlacedCount() {
		return mBlocksPlaced;
	}

	public long getDeathCount() {
		return mDeaths;
	}

	public void increaseBlocksBrokenCount() {
		mBlocksBroken++;
	}

	public void increaseBlocksPlacedCount() {
		mBlocksPlaced++;
	}

	public void increaseDeathCount() {
		mDeaths++;
	}

	@Override
	public String toString() {
		// Example: new PlayerData("Steve") after one increaseBlocksBrokenCount and one
		// increaseDeathCount prints "Steve,false,0,0,1,0,1".
		return mUsername + "," + mIsOnline + "," + mLastJoinTime + "," + mLastOnlineTime + "," + mBlocksBroken + "," + mBlocksPlaced + "," + mDeaths;
	}
}
