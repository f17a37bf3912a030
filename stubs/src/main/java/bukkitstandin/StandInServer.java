// Stand-in for the Bukkit game server (not rebuilt): a plain host that loads and enables every
// plugins/*.jar, runs their tasks and events on one main thread, keeps one world, and takes console
// lines: the commands ban, pardon, op, deop, whitelist, say and stop, and the game's part (join, quit,
// chat, move, break, place, die NAME), which fires the events a real game would.
package bukkitstandin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender, World {
	private static final Logger log = Logger.getLogger("Minecraft");

	private static class EventRegistration {
		Plugin plugin;
		Listener listener;
		Method method;
	}

	private final List<Handler> mLogHandlers = new ArrayList<Handler>();
	private final ScheduledExecutorService mScheduler;
	private Thread mMainThread = null;
	private final AtomicInteger mTaskCount = new AtomicInteger();
	private final CountDownLatch mStopped = new CountDownLatch(1);
	private boolean mStopping = false;
	private final List<Plugin> mPlugins = new ArrayList<Plugin>();
	private final List<EventRegistration> mHandlers = new ArrayList<EventRegistration>();
	private final Map<String, StandInPlayer> mPlayers = new LinkedHashMap<String, StandInPlayer>();
	private long mTime = 0;

	/**
	 * Works in the current folder, as the game server does: server.log, server.properties, the
	 * name lists (made empty when missing) and plugins/.
	 */
	public StandInServer() throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tF %1$tT [%4$s] %5$s%6$s%n");
		FileHandler file = new FileHandler("server.log", true);
		file.setEncoding("UTF-8");
		mLogHandlers.add(file);
		mLogHandlers.add(new ConsoleHandler());
		for (Handler handler : mLogHandlers) {
			handler.setFormatter(new SimpleFormatter());
			log.addHandler(handler);
		}
		log.setUseParentHandlers(false);

		for (String fileName : new String[] { "ops.txt", "banned-players.txt", "white-list.txt" }) {
			new File(fileName).createNewFile();
		}
		if (!new File("server.properties").exists()) {
			Files.write(new File("server.properties").toPath(), "max-players=20\nwhite-list=false\n".getBytes(StandardCharsets.UTF_8));
		}

		mScheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				mMainThread = new Thread(runnable, "Server thread");
				return mMainThread;
			}
		});
	}

	public static void main(String[] args) throws Exception {
		final StandInServer server = new StandInServer();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.stop();
			}
		});
		server.start();

		Thread console = new Thread("Console") {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					String line;
					while ((line = in.readLine()) != null && server.mStopped.getCount() > 0) {
						try {
							server.console(line);
						} catch (Exception e) {
							log.log(Level.WARNING, "Could not run: " + line, e);
						}
					}
				} catch (IOException e) {
					log.log(Level.WARNING, "Could not read the console", e);
				}
			}
		};
		console.setDaemon(true);
		console.start();

		server.mStopped.await();
		System.exit(0);
	}

	/**
	 * Loads and enables every plugins/*.jar, in name order.
	 */
	public void start() throws Exception {
		callSyncMethod(null, new Callable<Object>() {
			public Object call() {
				File[] jars = new File("plugins").listFiles();
				if (jars != null) {
					Arrays.sort(jars);
					for (File jar : jars) {
						if (jar.getName().endsWith(".jar")) {
							try {
								loadPlugin(jar);
							} catch (Exception e) {
								log.log(Level.SEVERE, "Could not load " + jar, e);
							}
						}
					}
				}
				for (Plugin plugin : getPlugins()) {
					enablePlugin(plugin);
				}
				return null;
			}
		}).get();
		log.info("Done; type stop to end.");
	}

	/**
	 * Runs one console line on the main thread and waits for it.
	 */
	public void console(final String line) throws Exception {
		callSyncMethod(null, new Callable<Object>() {
			public Object call() {
				if (!playGame(line) && !dispatchCommand(StandInServer.this, line)) {
					log.info("Unknown command: " + line);
				}
				return null;
			}
		}).get();
	}

	/**
	 * Disables every plug-in, ends the main thread and closes the log.
	 */
	public void stop() {
		synchronized (this) {
			if (mStopping) {
				return;
			}
			mStopping = true;
		}
		Runnable disable = new Runnable() {
			public void run() {
				for (Plugin plugin : getPlugins()) {
					disablePlugin(plugin);
				}
			}
		};
		if (Thread.currentThread() == mMainThread) {
			disable.run();
		} else {
			try {
				mScheduler.submit(disable).get();
			} catch (Exception e) {
				log.log(Level.WARNING, "Error while stopping", e);
			}
		}
		mScheduler.shutdown();
		log.info("Stopped.");
		for (Handler handler : mLogHandlers) {
			log.removeHandler(handler);
			handler.close();
		}
		log.setUseParentHandlers(true);
		mStopped.countDown();
	}

	private boolean playGame(String line) {
		String[] args = line.trim().split(" ", 3);
		List<String> actions = Arrays.asList("join", "quit", "chat", "move", "break", "place", "die");
		if (args.length < 2 || !actions.contains(args[0])) {
			return false;
		}
		StandInPlayer player = mPlayers.get(args[1].toLowerCase());
		if (args[0].equals("join")) {
			player = new StandInPlayer(this, args[1]);
			mPlayers.put(args[1].toLowerCase(), player);
			log.info(args[1] + " joined the game.");
			callEvent(new PlayerJoinEvent(player));
		} else if (player == null) {
			log.info(args[1] + " is not online.");
		} else if (args[0].equals("quit")) {
			removePlayer(player, " left the game.");
		} else if (args[0].equals("chat")) {
			String message = args.length > 2 ? args[2] : "";
			// Here chat is fired on the main thread and the broadcast ignores the event. Bukkit
			// fires AsyncPlayerChatEvent for player chat off the main thread and builds the
			// broadcast from the event's format and recipients.
			callEvent(new AsyncPlayerChatEvent(player, message));
			broadcastMessage("<" + player.getName() + "> " + message);
		} else if (args[0].equals("move")) {
			callEvent(new PlayerMoveEvent(player));
		} else if (args[0].equals("break")) {
			callEvent(new BlockBreakEvent(player));
		} else if (args[0].equals("place")) {
			callEvent(new BlockPlaceEvent(player));
		} else {
			log.info(player.getName() + " died.");
			callEvent(new PlayerDeathEvent(player));
		}
		return true;
	}

	void removePlayer(StandInPlayer player, String message) {
		if (mPlayers.remove(player.getName().toLowerCase(), player)) {
			log.info(player.getName() + message);
			callEvent(new PlayerQuitEvent(player));
		}
	}

	boolean isListed(String fileName, String name) {
		for (String listed : readNames(fileName)) {
			if (listed.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private List<String> readNames(String fileName) {
		try {
			return new File(fileName).exists() ? Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean editNames(String fileName, String name, boolean add) {
		List<String> names = new ArrayList<String>();
		for (String listed : readNames(fileName)) {
			if (!listed.trim().isEmpty() && !listed.trim().equalsIgnoreCase(name)) {
				names.add(listed.trim());
			}
		}
		if (add) {
			names.add(name);
		}
		try {
			Files.write(new File(fileName).toPath(), names, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		log.info((add ? "Added " : "Removed ") + name + (add ? " to " : " from ") + fileName);
		return true;
	}

	private boolean setWhitelist(boolean on) {
		try {
			Properties properties = new Properties();
			FileInputStream in = new FileInputStream("server.properties");
			properties.load(in);
			in.close();
			properties.setProperty("white-list", "" + on);
			FileOutputStream out = new FileOutputStream("server.properties");
			properties.store(out, null);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		log.info("Turned the whitelist " + (on ? "on" : "off"));
		return true;
	}

	// Server

	public BukkitScheduler getScheduler() {
		return this;
	}

	public int broadcastMessage(String message) {
		log.info(message);
		for (StandInPlayer player : mPlayers.values()) {
			player.sendMessage(message);
		}
		return mPlayers.size();
	}

	/**
	 * Matches only the whole name, ignoring case, whereas Bukkit's getPlayer(String) also accepts
	 * a unique name prefix.
	 */
	public Player getPlayer(String name) {
		return mPlayers.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public List<World> getWorlds() {
		return Collections.<World>singletonList(this);
	}

	/**
	 * Only disables and re-enables the loaded plug-ins, on the caller's thread. Bukkit's reload
	 * also unloads the jars and loads them again from disk.
	 */
	public void reload() {
		for (Plugin plugin : getPlugins()) {
			disablePlugin(plugin);
		}
		for (Plugin plugin : getPlugins()) {
			enablePlugin(plugin);
		}
	}

	/**
	 * Returns false for an unknown command or a command without its name.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// The sender is ignored and only the commands listed here are known, whereas Bukkit also
		// dispatches commands that plug-ins register.
		String[] args = commandLine.trim().split(" ");
		String command = args[0];
		if (command.equals("stop")) {
			stop();
			return true;
		} else if (command.equals("say") && args.length > 1) {
			broadcastMessage("[Server] " + commandLine.trim().substring(4));
			return true;
		} else if (args.length == 2 && command.matches("ban|pardon")) {
			return editNames("banned-players.txt", args[1], command.equals("ban"));
		} else if (args.length == 2 && command.matches("op|deop")) {
			return editNames("ops.txt", args[1], command.equals("op"));
		} else if (args.length == 3 && command.equals("whitelist") && args[1].matches("add|remove")) {
			return editNames("white-list.txt", args[2], args[1].equals("add"));
		} else if (args.length == 2 && command.equals("whitelist") && args[1].matches("on|off")) {
			return setWhitelist(args[1].equals("on"));
		} else if (args.length == 2 && command.equals("whitelist") && args[1].equals("reload")) {
			// The name lists are read from their files each time.
			return true;
		}
		return false;
	}

	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	// ConsoleCommandSender

	public void sendMessage(String message) {
		log.info(message);
	}

	public String getName() {
		return "CONSOLE";
	}

	// World

	public long getTime() {
		return mTime;
	}

	/**
	 * Time is a plain field that never advances by itself, unlike a Bukkit world, whose time moves
	 * on with each tick.
	 */
	public void setTime(long time) {
		mTime = time;
	}

	// PluginManager

	public Plugin[] getPlugins() {
		return mPlugins.toArray(new Plugin[0]);
	}

	public Plugin getPlugin(String name) {
		for (Plugin plugin : mPlugins) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	public void enablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) {
			log.info("Enabling " + plugin.getName());
			((JavaPlugin) plugin).setEnabled(true);
		}
	}

	/**
	 * Only the plug-in's listeners are dropped and its scheduled tasks still run, whereas Bukkit
	 * also cancels a plug-in's tasks when disabling it.
	 */
	public void disablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) {
			log.info("Disabling " + plugin.getName());
			((JavaPlugin) plugin).setEnabled(false);
		}
		for (EventRegistration handler : new ArrayList<EventRegistration>(mHandlers)) {
			if (handler.plugin == plugin) {
				mHandlers.remove(handler);
			}
		}
	}

	/**
	 * Reads the jar's plugin.yml and makes its main class through a class loader of its own; the
	 * plug-in is not enabled.
	 */
	public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
		PluginDescriptionFile description;
		try {
			JarFile jar = new JarFile(file);
			ZipEntry entry = jar.getEntry("plugin.yml");
			if (entry == null) {
				jar.close();
				throw new InvalidDescriptionException(file + " has no plugin.yml");
			}
			description = new PluginDescriptionFile(jar.getInputStream(entry));
			jar.close();
		} catch (IOException e) {
			throw new InvalidPluginException(e.toString());
		}
		try {
			ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
			JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
			plugin.init(this, description);
			mPlugins.add(plugin);
			log.info("Loaded " + description.getName() + " " + description.getVersion());
			return plugin;
		} catch (Exception e) {
			throw new InvalidPluginException(e.toString());
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				EventRegistration handler = new EventRegistration();
				handler.plugin = plugin;
				handler.listener = listener;
				handler.method = method;
				mHandlers.add(handler);
			}
		}
	}

	/**
	 * Handlers run in registration order, with no priorities and no skipping of cancelled events,
	 * unlike Bukkit with EventPriority and ignoreCancelled.
	 */
	public void callEvent(Event event) {
		for (EventRegistration handler : new ArrayList<EventRegistration>(mHandlers)) {
			if (handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (Exception e) {
					log.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e);
				}
			}
		}
	}

	// BukkitScheduler: a tick is 50 ms

	public int scheduleSyncDelayedTask(Plugin plugin, final Runnable task, long delay) {
		mScheduler.schedule(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					log.log(Level.WARNING, "A scheduled task failed", e);
				}
			}
		}, delay * 50, TimeUnit.MILLISECONDS);
		return mTaskCount.incrementAndGet();
	}

	public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
		// The plugin argument is ignored, and the task runs as soon as the single thread is free
		// instead of on the next server tick as in Bukkit.
		return mScheduler.submit(task);
	}
}
