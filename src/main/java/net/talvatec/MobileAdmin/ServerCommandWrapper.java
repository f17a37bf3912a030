/*
 * Runs Bukkit server, plugin, world and player operations on the main server thread for callers on
 * other threads, using the owning plugin's scheduler. Methods with no result queue a Runnable with
 * zero delay through scheduleSyncDelayedTask and return at once, so their effect happens later on
 * the main thread. Methods that return a value wrap the call in a Callable passed to
 * callSyncMethod and block on the Future until the main thread has run it. On InterruptedException
 * or ExecutionException those methods log a warning and return their starting value, which is null
 * for objects and false for booleans. The blocking methods must not be called from the main thread
 * itself, because get() would wait for a task that only that thread can run.
 */
package net.talvatec.MobileAdmin;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.UnknownDependencyException;

/**
 * Executes various Bukkit commands in the main thread.
 *
 */
public class ServerCommandWrapper {

	/**
	 * Shared by every instance and by the tasks they schedule; each message here carries the
	 * [MobileAdmin] prefix so its lines can be told apart in the server log.
	 */
	protected static final Logger log = Logger.getLogger("Minecraft");

	/**
	 * Owns every scheduled task and supplies the server handle; all methods dereference it, so the
	 * constructor must be given a non-null plugin before any call.
	 */
	protected Plugin mPlugin = null;

	public ServerCommandWrapper(Plugin plugin) {
		mPlugin = plugin;
	}

	/**
	 * Returns before anything is sent; the broadcast happens when the scheduler next runs tasks on
	 * the main thread.
	 */
	public void broadcastMessage(final String message) {

		// Execute server commands in the main thread
		mPlugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(mPlugin, new Runnable() {
					public void run() {
						mPlugin.getServer().broadcastMessage(message);
					}
				}, 0L);
	}

	/**
	 * Prepends color with no separator, so color "X" and message "hi" are broadcast as "Xhi"; the
	 * send goes through the single-argument overload and is just as deferred.
	 */
	public void broadcastMessage(String color, String message) {

		// Colour the response before send a message to the server
		message = color + message;

		broadcastMessage(message);
	}

	/**
	 * Blocks until the main thread has looked up playerName; null comes back both when no such
	 * player is found and when the call fails, so callers cannot tell the two apart.
	 */
	public Player getPlayer(final String playerName) {

		Player player = null;

		// Execute server commands in the main thread
		Future<Player> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<Player>() {
					public Player call() {
						return mPlugin.getServer().getPlayer(playerName);
					}
				});
		try {
			player = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling getPlayer",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling getPlayer",
					ee);
			// The warning above already logs ee; this also writes the exception thrown inside
			// call() to standard error.
			ee.getCause().printStackTrace();
		}
		return player;
	}

	/**
	 * Returns the server's plugin array as read on the main thread, or null if the wait is
	 * interrupted or the lookup throws, so callers that iterate it must handle null.
	 */
	public Plugin[] getPlugins() {
		Plugin[] plugins = null;

		Future<Plugin[]> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<Plugin[]>() {
					public Plugin[] call() {
						return mPlugin.getServer().getPluginManager()
								.getPlugins();
					}
				});
		try {
			plugins = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling getPlugins",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling getPlugins",
					ee);
			ee.getCause().printStackTrace();
		}
		return plugins;
	}

	/**
	 * Looks up pluginName through the plugin manager on the main thread; null means either no such
	 * plugin or a failed call.
	 */
	public Plugin getPlugin(final String pluginName) {
		Plugin p = null;
		
		Future<Plugin> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<Plugin>() {
					public Plugin call() {
						return mPlugin.getServer().getPluginManager()
								.getPlugin(pluginName);
					}
				});
		try {
			p = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling getPlugin",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling getPlugin",
					ee);
			ee.getCause().printStackTrace();
		}
		return p;
	}

	/**
	 * Only queues the disable, so p may still be enabled when this returns.
	 */
	public void disablePlugin(final Plugin p) {

		// Execute server commands in the main thread
		mPlugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(mPlugin, new Runnable() {
					public void run() {
						mPlugin.getServer().getPluginManager()
								.disablePlugin(p);
					}
				}, 0L);
	}

	/**
	 * Enabling is a separate step from loadPlugin, which loads without enabling; the enable itself
	 * is queued and happens after this returns.
	 */
	public void enablePlugin(final Plugin p) {

		// Execute server commands in the main thread
		mPlugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(mPlugin, new Runnable() {
					public void run() {
						mPlugin.getServer().getPluginManager()
								.enablePlugin(p);
					}
				}, 0L);
	}

	/**
	 * Loads the plugin file on the main thread and returns the plugin without enabling it, or null
	 * if loading failed.
	 */
	public Plugin loadPlugin(final File file) {
		Plugin p = null;
		Future<Plugin> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<Plugin>() {
					public Plugin call() {
						Plugin plug = null;
						// The three checked load exceptions are caught inside call(), logged and
						// turned into a null result, so they never reach the outer
						// ExecutionException handler; only unchecked exceptions do.
						try {
							plug = mPlugin.getServer().getPluginManager()
									.loadPlugin(file);
						} catch (InvalidDescriptionException ide) {
							log.log(Level.WARNING,
									"[MobileAdmin] An InvalidDescriptionException occurred while calling loadPlugin.",
									ide);
						} catch (InvalidPluginException ipe) {
							log.log(Level.WARNING,
									"[MobileAdmin] An InvalidPluginException occurred while calling loadPlugin.",
									ipe);
						} catch (UnknownDependencyException ude) {
							log.log(Level.WARNING,
									"[MobileAdmin] An UnknownDependencyException occurred while calling loadPlugin.",
									ude);
						}
						return plug;
					}
				});

		try {
			p = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling loadPlugin",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling loadPlugin",
					ee);
			ee.getCause().printStackTrace();
		}
		return p;
	}

	/**
	 * Returns the server's world list as obtained on the main thread, or null on failure.
	 */
	public List<World> getWorlds() {
		List<World> worlds = null;
		Future<List<World>> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<List<World>>() {
					public List<World> call() {
						return mPlugin.getServer().getWorlds();
					}
				});

		try {
			worlds = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling getWorlds",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling getWorlds",
					ee);
			ee.getCause().printStackTrace();
		}
		return worlds;
	}

	/**
	 * time is unboxed only inside run(), so a null time does not fail here but throws on the main
	 * thread when the task runs.
	 */
	public void setWorldTime(final World world, final Long time) {
		// Execute server commands in the main thread
		mPlugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(mPlugin, new Runnable() {
					public void run() {
						world.setTime(time);
					}
				}, 0L);
	}

	/**
	 * player is used as passed in; nothing here checks that it is still online before the queued
	 * kick runs.
	 */
	public void kickPlayer(final Player player, final String message) {
		// Execute server commands in the main thread
		mPlugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(mPlugin, new Runnable() {
					public void run() {
						player.kickPlayer(message);
					}
				}, 0L);
	}

	public void sendPlayerMessage(final Player player, final String message) {
		// Execute server commands in the main thread
		mPlugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(mPlugin, new Runnable() {
					public void run() {
						player.sendMessage(message);
					}
				}, 0L);
	}

	/**
	 * Defaults to false, so a failed check reads as offline.
	 */
	public Boolean isPlayerOnline(final Player player) {
		Boolean isOnline = false;

		Future<Boolean> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<Boolean>() {
					public Boolean call() {
						return player.isOnline();
					}
				});

		try {
			isOnline = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling isPlayerOnline",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling isPlayerOnline",
					ee);
			ee.getCause().printStackTrace();
		}
		return isOnline;
	}

	/**
	 * As in isPlayerOnline, false also stands for a failed check, so a false result does not prove
	 * the player lacks operator status.
	 */
	public Boolean isPlayerOp(final Player player) {
		Boolean isOp = false;

		Future<Boolean> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<Boolean>() {
					public Boolean call() {
						return player.isOp();
					}
				});

		try {
			isOp = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling isPlayerOp",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling isPlayerOp",
					ee);
			ee.getCause().printStackTrace();
		}
		return isOp;
	}

	/**
	 * Reads p's description on the main thread; null on failure.
	 */
	public PluginDescriptionFile getPluginDescriptionFile(final Plugin p) {
		PluginDescriptionFile pdf = null;

		Future<PluginDescriptionFile> returnFuture = mPlugin.getServer()
				.getScheduler()
				.callSyncMethod(mPlugin, new Callable<PluginDescriptionFile>() {
					public PluginDescriptionFile call() {
						return p.getDescription();
					}
				});

		try {
			pdf = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling getPluginDescriptionFile",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling getPluginDescriptionFile",
					ee);
			ee.getCause().printStackTrace();
		}
		return pdf;
	}

	/**
	 * If pdf is null, call() throws inside the Callable, which surfaces as the logged
	 * ExecutionException and a null name.
	 */
	public String getPluginName(final PluginDescriptionFile pdf) {
		String name = null;

		Future<String> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<String>() {
					public String call() {
						return pdf.getName();
					}
				});

		try {
			name = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling getPluginName",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling getPluginName",
					ee);
			ee.getCause().printStackTrace();
		}
		return name;
	}

	/**
	 * False covers both a disabled plugin and a failed check.
	 */
	public Boolean isPluginEnabled(final Plugin p) {
		Boolean isEnabled = false;
		Future<Boolean> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<Boolean>() {
					public Boolean call() {
						return p.isEnabled();
					}
				});
		try {
			isEnabled = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling isPluginEnabled",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling isPluginEnabled",
					ee);
			ee.getCause().printStackTrace();
		}
		return isEnabled;

	}

	/**
	 * Returns the map from addItem, holding the part of itemStack that did not fit in the
	 * inventory keyed by argument index; an empty map means everything was given, null means the
	 * call failed.
	 */
	public HashMap<Integer, ItemStack> givePlayerItems(final Player player,
			final ItemStack itemStack) {
		HashMap<Integer, ItemStack> results = null;

		Future<HashMap<Integer, ItemStack>> returnFuture = mPlugin.getServer()
				.getScheduler()
				.callSyncMethod(mPlugin, new Callable<HashMap<Integer, ItemStack>>() {
					public HashMap<Integer, ItemStack> call() {
						return player.getInventory().addItem(itemStack);
					}
				});

		try {
			results = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling givePlayerItems",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling givePlayerItems",
					ee);
			ee.getCause().printStackTrace();
		}
		return results;
	}

	/**
	 * Queues a reread of this plugin's own configuration; values read from getConfig() before the
	 * task runs are still the old ones.
	 */
	public void loadConfiguration() {
		// Execute server commands in the main thread
		mPlugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(mPlugin, new Runnable() {
					public void run() {
						mPlugin.reloadConfig();
					}
				}, 0L);
	}

	/**
	 * Queues a full server reload owned by this plugin; the method returns before the reload
	 * starts.
	 */
	public void reloadServer() {
		// Execute server commands in the main thread
		mPlugin.getServer().getScheduler()
				.scheduleSyncDelayedTask(mPlugin, new Runnable() {
					public void run() {
						mPlugin.getServer().reload();
					}
				}, 0L);
	}

	/**
	 * Runs command as the console sender on the main thread; false means the command was not
	 * handled or the call was interrupted or failed.
	 */
	public boolean dispatchCommand(final String command) {
		Boolean result = false;
		
		Future<Boolean> returnFuture = mPlugin.getServer().getScheduler()
				.callSyncMethod(mPlugin, new Callable<Boolean>() {
					public Boolean call() {
						return mPlugin.getServer().dispatchCommand(mPlugin.getServer().getConsoleSender(), command);
					}
				});
		try {
			result = returnFuture.get();
		} catch (java.lang.InterruptedException ie) {
			log.log(Level.WARNING,
					"[MobileAdmin] InterruptedException while calling dispatchCommand",
					ie);
		} catch (java.util.concurrent.ExecutionException ee) {
			log.log(Level.WARNING,
					"[MobileAdmin] ExecutionException while calling dispatchCommand",
					ee);
			ee.getCause().printStackTrace();
		}
		// result is never null here: it starts as false and call() boxes a primitive boolean, so
		// unboxing on return cannot throw.
		return result;
	}
}
