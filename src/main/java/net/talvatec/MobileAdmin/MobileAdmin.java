/*
 * Runs the plug-in's life cycle. onEnable loads the settings and restores statistics from
 * stats.txt in the data folder. It registers one PlayerListener, opens a ServerSocket on
 * Properties.port and accepts connections on a thread named MobileAdmin. Each socket gets its own
 * ServerThread, with a fresh ClientSession and the shared listener. onDisable closes the socket,
 * which ends that loop, stops each live ServerThread and saves the statistics.
 */
package net.talvatec.MobileAdmin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in the server enables: it reads the configuration and statistics, counts player events
 * through one PlayerListener, and serves each admin connection on its own ServerThread.
 */
public class MobileAdmin extends JavaPlugin {
	private ServerSocket mServerSocket = null;
	private PlayerListener mListener = null;
	private final ArrayList<ServerThread> mThreads = new ArrayList<ServerThread>();

	@Override
	public void onEnable() {
		// Must run before the socket opens, because Properties.port comes from the settings it
		// loads.
		reloadConfig();
		ServerStats.getInstance().setStartTime();
		ServerStats.getInstance().load(getStatsPath());

		mListener = new PlayerListener();
		getServer().getPluginManager().registerEvents(mListener, this);

		try {
			mServerSocket = new ServerSocket(Properties.port);
		} catch (IOException e) {
			Utils.log("Could not listen on port " + Properties.port + ".", e);
			return;
		}

		// The accept loop captures these locals, so it keeps this socket and listener even if a
		// later onEnable assigns new ones to the fields.
		final ServerSocket serverSocket = mServerSocket;
		final PlayerListener listener = mListener;
		new Thread("MobileAdmin") {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket socket = serverSocket.accept();
						ServerThread thread = new ServerThread(MobileAdmin.this, socket, new ClientSession(), listener);
						synchronized (mThreads) {
							// Runs under the same lock as onDisable. Finished threads are dropped
							// before the new one is added, and walking backwards keeps the
							// unvisited indexes valid while removing.
							for (int i = mThreads.size() - 1; i >= 0; i--) {
								if (!mThreads.get(i).isAlive()) {
									mThreads.remove(i);
								}
							}
							mThreads.add(thread);
						}
						thread.start();
					} catch (IOException e) {
						// Closing the socket in onDisable makes accept throw. That case is not
						// logged, and the loop then ends on isClosed.
						if (!serverSocket.isClosed()) {
							Utils.log("An error occurred while accepting a connection.", e);
						}
					}
				}
			}
		}.start();

		Utils.log("Listening on port " + Properties.port + ".");
	}

	@Override
	public void onDisable() {
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
			Utils.log("An error occurred while closing port " + Properties.port + ".", e);
		}

		synchronized (mThreads) {
			for (ServerThread thread : mThreads) {
				if (thread.isAlive()) {
					thread.stopThread();
				}
			}
			mThreads.clear();
		}

		ServerStats.getInstance().save(getStatsPath(), true);
	}

	/**
	 * Re-reads MobileAdmin.properties and users.txt.
	 */
	@Override
	public void reloadConfig() {
		Properties.load(getDataFolder());
	}

	private String getStatsPath() {
		return new File(getDataFolder(), "stats.txt").getPath();
	}
}
