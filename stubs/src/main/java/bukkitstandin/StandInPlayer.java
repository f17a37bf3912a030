// Stand-in for a player of the Bukkit game server (not rebuilt): it prints what it is sent, and its
// inventory keeps what it is given.
package bukkitstandin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player, PlayerInventory {
	private static final Logger log = Logger.getLogger("Minecraft");

	private final StandInServer mServer;
	private final String mName;
	private final List<ItemStack> mContents = new ArrayList<ItemStack>();

	public StandInPlayer(StandInServer server, String name) {
		mServer = server;
		mName = name;
	}

	public void sendMessage(String message) {
		log.info("[to " + mName + "] " + message);
	}

	public String getName() {
		return mName;
	}

	public void kickPlayer(String message) {
		mServer.removePlayer(this, " was kicked: " + message);
	}

	public boolean isOnline() {
		return mServer.getPlayer(mName) == this;
	}

	public boolean isOp() {
		return mServer.isListed("ops.txt", mName);
	}

	public PlayerInventory getInventory() {
		return this;
	}

	/**
	 * Each item is kept exactly as given and the returned map is always empty, whereas Bukkit
	 * merges stacks and returns the items that did not fit.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		for (ItemStack item : items) {
			mContents.add(item);
			log.info(mName + " got " + item.getAmount() + " " + item.getType());
		}
		return new HashMap<Integer, ItemStack>();
	}

	public List<ItemStack> getContents() {
		return mContents;
	}
}
