/*
 * Loads the plug-in's settings and its user list into static fields that the rest of the plug-in
 * reads. load can be called again to refresh them.
 */
package net.talvatec.MobileAdmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.bukkit.ChatColor;

/**
 * The plug-in's settings, from MobileAdmin.properties, and its users, from users.txt, both in the
 * data folder.
 */
public class Properties {
	/**
	 * These values hold until load runs, and load assigns users a new list rather than editing
	 * this one.
	 */
	public static ArrayList<User> users = new ArrayList<User>();
	public static boolean debugMode = false;
	public static int port = 25566;
	public static ChatColor textColor = ChatColor.GREEN;

	/**
	 * Missing files are written: the settings with their defaults, users.txt with a comment alone.
	 */
	public static void load(File dataFolder) {
		dataFolder.mkdirs();

		File settingsFile = new File(dataFolder, "MobileAdmin.properties");
		PropertiesFile settings = new PropertiesFile(settingsFile.getPath());
		String[][] defaults = { { "mobileadmin-port", "25566" }, { "mobileadmin-debug", "false" }, { "mobileadmin-text-color", "GREEN" } };
		for (String[] setting : defaults) {
			// Only missing keys get defaults. For example, a file holding only
			// mobileadmin-port=40000 keeps that port and gains debug false and colour GREEN in
			// memory.
			if (!settings.containsKey(setting[0])) {
				settings.setString(setting[0], setting[1]);
			}
		}
		// The file is written only when it did not exist. Defaults added for an existing file stay
		// in memory and are not saved.
		if (!settingsFile.exists()) {
			settings.save();
		}

		port = Integer.parseInt(settings.getProperty("mobileadmin-port"));
		debugMode = Boolean.parseBoolean(settings.getProperty("mobileadmin-debug"));
		try {
			// Upper-casing lets red match the constant RED. A name with no constant falls back to
			// GREEN.
			textColor = ChatColor.valueOf(settings.getProperty("mobileadmin-text-color").toUpperCase());
		} catch (IllegalArgumentException e) {
			Utils.log("Unknown mobileadmin-text-color, using GREEN.");
			textColor = ChatColor.GREEN;
		}

		users = loadUsers(new File(dataFolder, "users.txt"));
	}

	/**
	 * One user a line: username,password,admin[,permission-id=true|false]...
	 */
	private static ArrayList<User> loadUsers(File file) {
		ArrayList<User> loaded = new ArrayList<User>();

		try {
			if (!file.exists()) {
				FileWriter out = new FileWriter(file);
				out.write("# One user a line: username,password,admin[,permission-id=true|false]...\r\n");
				out.close();
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Ignore comments and blanks
				if (line.trim().startsWith("#") || line.trim().isEmpty()) {
					continue;
				}

				// Fields are split on every comma, so a password cannot hold one. For example,
				// "boss,secret,true,kick=true,ban=false" gives admin boss with kick allowed and
				// ban denied.
				String[] args = line.trim().split(",");
				if (args.length < 3) {
					Utils.log("Ignoring a user line without username, password and admin flag.");
					continue;
				}

				User user = new User(args[0].trim(), args[1].trim(), Boolean.parseBoolean(args[2].trim()));
				for (int i = 3; i < args.length; i++) {
					String[] permission = args[i].split("=", 2);
					// A permission without = or with any value but true is stored as false.
					user.setPermission(permission[0].trim(), permission.length > 1 && Boolean.parseBoolean(permission[1].trim()));
				}
				loaded.add(user);
			}
			br.close();
		} catch (IOException e) {
			Utils.log("An error occurred while reading file: " + file.getPath(), e);
		}

		return loaded;
	}
}
