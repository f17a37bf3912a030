/*
 * Exercises the plug-in end to end. One StandInServer, started once for the class in the working
 * folder, loads MobileAdmin from a jar built here and enables it on a free port. The tests drive
 * it with console lines and with Client connections that log in and send encrypted commands. Every
 * test shares that server, its files and the ServerStats singleton, so each uses its own player
 * names and reads chat and log lines relative to what was already there.
 */
package net.talvatec.MobileAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bukkitstandin.StandInPlayer;
import bukkitstandin.StandInServer;

/**
 * Runs the stand-in server in the working directory (target/server), enables MobileAdmin through
 * it and speaks the protocol to it as the phone app does.
 */
public class MobileAdminTest {
	/**
	 * stopSavesStatisticsAndStartReadsThem stops this server and starts a new one in its place.
	 */
	private static StandInServer mServer;
	private static int mPort;

	public static class OtherPlugin extends JavaPlugin {
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Files left by an earlier run would change the name lists and the saved statistics, so
		// they are removed first.
		for (String name : new String[] { "ops.txt", "banned-players.txt", "white-list.txt", "server.properties", "server.log", "plugins/Other.jar", "plugins/MobileAdmin/stats.txt" }) {
			new File(name).delete();
		}
		new File("plugins/MobileAdmin").mkdirs();
		// Binding port 0 lets the system pick a free port, which is then released so the plug-in
		// can bind it.
		ServerSocket free = new ServerSocket(0);
		mPort = free.getLocalPort();
		free.close();
		// Only the port is written; Properties.load fills in debug and text colour.
		write("plugins/MobileAdmin/MobileAdmin.properties", "mobileadmin-port=" + mPort + "\n");
		// boss is an admin with kick allowed and ban denied, and helper is not an admin. The
		// comment and the blank line check that such lines are skipped.
		write("plugins/MobileAdmin/users.txt", "# comment\n\nboss,secret,true,kick=true,ban=false\nhelper,pw,false\n");
		// The jar holds only plugin.yml. Its main class is found through the parent class loader,
		// which is the test's class path.
		writePlugin("MobileAdmin", new String(Files.readAllBytes(Paths.get(MobileAdminTest.class.getResource("/plugin.yml").toURI())), StandardCharsets.UTF_8));
		mServer = new StandInServer();
		mServer.start();
	}

	@AfterClass
	public static void stopServer() {
		mServer.stop();
	}

	@Test
	public void stopSavesStatisticsAndStartReadsThem() throws Exception {
		// Steve joins, breaks one block and dies once, so his saved line must end with 1,0,1 for
		// broken, placed and deaths.
		console("join Steve", "break Steve", "die Steve");
		mServer.stop();
		String saved = read("plugins/MobileAdmin/stats.txt");
		assertTrue(saved, saved.matches("(?s).*Steve,false,\\d+,\\d+,1,0,1\r\n.*"));

		// Zoe's line is added by hand to show that start reads each line of the file. In the
		// player list, each line gains the admin, banned and whitelisted flags, all false here.
		write("plugins/MobileAdmin/stats.txt", saved + "Zoe,false,1,2,3,4,5\r\n");
		mServer = new StandInServer();
		mServer.start();
		List<String> players = login("boss", "secret").list("GET_PLAYER_LIST true");
		assertTrue(players.contains("Zoe,false,1,2,3,4,5,false,false,false"));
		assertTrue(players.contains(playerLine("Steve") + ",false,false,false"));
	}

	@Test
	public void statisticsCountTheGameEvents() throws Exception {
		console("join Evan", "move Evan", "break Evan", "place Evan", "place Evan", "die Evan", "quit Evan");
		// Both times must be above zero after a join. The counts must be 1 break, 2 places and 1
		// death, with the player offline after quit.
		assertTrue(playerLine("Evan").matches("Evan,false,[1-9]\\d*,[1-9]\\d*,1,2,1"));
	}

	@Test
	public void logIn() throws Exception {
		// Version 3.2.2 is refused in the plain HELLO reply, before any encrypted line.
		assertEquals("ERR_VERSION_MISMATCH", new Client("HELLO 3.2.2 false").mHello);

		Client client = new Client("HELLO 3.2.4 false");
		assertEquals("PONG", client.send("PING"));
		assertEquals("AUTH_ERR", client.send("USER nobody"));
		assertEquals("PASS", client.send("USER helper"));
		assertEquals("AUTH_ERR", client.send("PASS wrong"));
		// helper is not an admin, so with false as HELLO's last word the login is refused and the
		// server closes the connection.
		assertEquals("AUTH_ERR_NON_ADMIN", client.send("PASS pw"));
		assertNull(client.receive());

		client = new Client("HELLO 3.2.4 true");
		client.send("USER helper");
		// With true as the last word, the same non-admin logs in with an empty permission set.
		assertEquals("AUTH_OK {}", client.send("PASS pw"));

		client = new Client("HELLO 3.2.4 false");
		client.send("USER boss");
		String reply = client.send("PASS secret");
		// boss's permissions from users.txt come back inside the braces.
		assertTrue(reply, reply.startsWith("AUTH_OK {") && reply.contains("kick=true") && reply.contains("ban=false"));
	}

	@Test
	public void messageAllBroadcastsAndEntersTheChatLog() throws Exception {
		console("join Mia");
		// Read first, so the new line can be found by index whatever earlier tests left in the
		// log.
		List<String> chatLog = login("boss", "secret").list("GET_CHAT_LOG -1 1000");
		assertEquals("OK", login("boss", "secret").send("MESSAGE_ALL hello all"));
		sync();
		assertTrue(read("server.log").contains("[to Mia] " + ChatColor.WHITE + "<"));
		// Asking from the last old index returns only the lines after it, which must be the one
		// broadcast, logged under boss.
		List<String> newLines = login("boss", "secret").list("GET_CHAT_LOG " + (chatLog.size() - 1) + " 1000");
		assertEquals(1, newLines.size());
		assertTrue(newLines.get(0).endsWith(",boss,hello all"));
	}

	@Test
	public void getChatLogFromALineAtMostNLines() throws Exception {
		console("join Cora", "chat Cora one", "chat Cora two", "chat Cora three");
		Client client = login("boss", "secret");
		int size = client.list("GET_CHAT_LOG -1 1000").size();
		// -1 asks for the newest lines, so a limit of 2 gives two and three.
		assertEquals(Arrays.asList("two", "three"), messages(client.list("GET_CHAT_LOG -1 2")));
		// The start index is exclusive: with size 10, index 8 gives only index 9, three.
		assertEquals(Arrays.asList("three"), messages(client.list("GET_CHAT_LOG " + (size - 2) + " 1000")));
		// With size 10, index 6 covers indexes 7 to 9 (one, two, three), and the limit of 2 keeps
		// the newest two.
		assertEquals(Arrays.asList("two", "three"), messages(client.list("GET_CHAT_LOG " + (size - 4) + " 2")));
		assertEquals(0, client.list("GET_CHAT_LOG " + (size - 1) + " 1000").size());
	}

	@Test
	public void sendMessage() throws Exception {
		console("join Sam");
		assertEquals("OK", login("boss", "secret").send("SEND_MESSAGE Sam psst"));
		sync();
		// The player receives the text colour followed by sender> message.
		assertTrue(read("server.log").contains("[to Sam] " + Utils.getTextColor() + "boss> psst"));
	}

	@Test
	public void kickPlayer() throws Exception {
		console("join Kim");
		Client client = login("boss", "secret");
		assertEquals("OK", client.send("KICK_PLAYER Kim spam"));
		sync();
		assertNull(mServer.getPlayer("Kim"));
		// Kicking fires the quit event, so the statistics show Kim offline, and a second kick
		// finds no such player.
		assertTrue(playerLine("Kim").startsWith("Kim,false,"));
		assertEquals("ERR Player does not exist", client.send("KICK_PLAYER Kim spam"));
	}

	@Test
	public void banAndUnbanPlayer() throws Exception {
		console("join Carl");
		Client client = login("boss", "secret");
		assertEquals("OK", client.send("BAN_PLAYER Carl griefing"));
		sync();
		assertTrue(read("banned-players.txt").contains("Carl"));
		assertNull(mServer.getPlayer("Carl"));
		assertEquals("OK", client.send("UNBAN_PLAYER Carl"));
		assertFalse(read("banned-players.txt").contains("Carl"));
	}

	@Test
	public void playerListWithAdminBannedAndWhitelistFlags() throws Exception {
		console("join Dan", "op Dan", "whitelist add Dan", "join Erin", "quit Erin", "ban Erin");
		Client client = login("boss", "secret");
		List<String> online = client.list("GET_PLAYER_LIST false");
		// The flags come after the statistics fields in the order admin, banned, whitelisted. Dan
		// is op and whitelisted; Erin is banned and offline, so she shows up only when offline
		// players are asked for.
		assertTrue(online.contains(playerLine("Dan") + ",true,false,true"));
		assertFalse(online.contains(playerLine("Erin") + ",false,true,false"));
		assertTrue(client.list("GET_PLAYER_LIST true").contains(playerLine("Erin") + ",false,true,false"));
	}

	@Test
	public void playersAreOrderedOnlineFirstThenByNameAndSavedAsLoaded() throws Exception {
		// Calls ServerStats directly on the test thread, with names that no other test uses.
		ServerStats stats = ServerStats.getInstance();
		stats.onPlayerJoin("zed");
		stats.onPlayerJoin("Amy");
		stats.onPlayerJoin("bob");
		stats.onPlayerQuit("bob");
		stats.onPlayerJoin("Abe");
		stats.onPlayerQuit("Abe");
		List<String> names = new ArrayList<String>();
		for (PlayerData data : stats.getPlayerData()) {
			if (Arrays.asList("zed", "Amy", "bob", "Abe").contains(data.getUsername())) {
				names.add(data.getUsername());
			}
		}
		// Online players come first, then offline ones, each group sorted by name ignoring case.
		assertEquals(Arrays.asList("Amy", "zed", "Abe", "bob"), names);

		// Saving to a file and loading it again must give back the same list text.
		String saved = stats.getPlayerData().toString();
		stats.save("round-trip.txt");
		stats.load("round-trip.txt");
		assertEquals(saved, stats.getPlayerData().toString());
	}

	@Test
	public void isAdminAndSetAdmin() throws Exception {
		console("join Fay");
		Client client = login("boss", "secret");
		assertEquals("FALSE", client.send("IS_ADMIN Fay"));
		// IS_ADMIN answers with TRUE or FALSE and then sends a separate OK line.
		assertEquals("OK", client.receive());
		assertEquals("OK", client.send("SET_ADMIN Fay true"));
		assertEquals("TRUE", client.send("IS_ADMIN Fay"));
		assertEquals("OK", client.receive());
		assertEquals("OK", client.send("SET_ADMIN Fay false"));
		assertFalse(read("ops.txt").contains("Fay"));
	}

	@Test
	public void whitelist() throws Exception {
		Client client = login("boss", "secret");
		assertEquals("OK", client.send("ADD_TO_WHITELIST Gus"));
		assertTrue(read("white-list.txt").contains("Gus"));
		assertEquals("OK", client.send("REMOVE_FROM_WHITELIST Gus"));
		assertFalse(read("white-list.txt").contains("Gus"));
		assertEquals("OK", client.send("SET_PROPERTY whitelist true"));
		assertEquals("true", client.send("GET_PROPERTY whitelist"));
	}

	@Test
	public void getAndSetProperty() throws Exception {
		Client client = login("boss", "secret");
		// 20 comes from the server.properties that the server writes when none exists.
		assertEquals("20", client.send("GET_PROPERTY max-players"));
		assertEquals("OK", client.send("SET_PROPERTY view-distance 8"));
		assertEquals("8", client.send("GET_PROPERTY view-distance"));
		// An unknown key answers N/A, while mobileadmin- keys read and write the plug-in's own
		// settings.
		assertEquals("N/A", client.send("GET_PROPERTY no-such-key"));
		assertEquals("" + mPort, client.send("GET_PROPERTY mobileadmin-port"));
		assertEquals("OK", client.send("SET_PROPERTY mobileadmin-text-color RED"));
		assertEquals("RED", client.send("GET_PROPERTY mobileadmin-text-color"));
	}

	@Test
	public void plugins() throws Exception {
		Client client = login("boss", "secret");
		// No Missing.jar exists, so loading fails.
		assertEquals("ERR", client.send("LOAD_PLUGIN Missing"));
		writePlugin("Other", "name: Other\nmain: " + OtherPlugin.class.getName() + "\nversion: 1\n");
		assertEquals("OK", client.send("LOAD_PLUGIN Other"));
		// Each plug-in is listed with (E) when enabled and (D) when disabled; Other is loaded but
		// not yet enabled.
		assertTrue(client.list("GET_PLUGIN_LIST").containsAll(Arrays.asList("MobileAdmin (E)", "Other (D)")));
		assertEquals("OK", client.send("ENABLE_PLUGIN Other"));
		sync();
		assertTrue(mServer.getPlugin("Other").isEnabled());
		assertEquals("OK", client.send("DISABLE_PLUGIN Other"));
		sync();
		assertFalse(mServer.getPlugin("Other").isEnabled());
	}

	@Test
	public void setTime() throws Exception {
		assertEquals("OK", login("boss", "secret").send("SET_TIME 13000"));
		sync();
		assertEquals(13000, mServer.getTime());
	}

	@Test
	public void giveItem() throws Exception {
		console("join Hal");
		// The test expects item id 276, amount 1, to arrive as a Diamond Sword, named to the
		// player in words.
		assertEquals("OK", login("boss", "secret").send("GIVE_ITEM Hal 276 1"));
		sync();
		StandInPlayer hal = (StandInPlayer) mServer.getPlayer("Hal");
		assertEquals(Material.DIAMOND_SWORD, hal.getContents().get(0).getType());
		assertTrue(read("server.log").contains("boss just gave you a Diamond Sword"));
	}

	@Test
	public void useConsoleCommand() throws Exception {
		Client client = login("boss", "secret");
		assertEquals("OK", client.send("USE_CONSOLE_COMMAND op Ida"));
		assertTrue(read("ops.txt").contains("Ida"));
		// A line the server does not recognise answers ERR.
		assertEquals("ERR", client.send("USE_CONSOLE_COMMAND no-such-command"));
	}

	@Test
	public void getServerStats() throws Exception {
		Client client = login("boss", "secret");
		String before = client.send("GET_SERVER_STATS");
		console("join Olga", "die Olga", "break Olga", "place Olga");
		String after = client.send("GET_SERVER_STATS");
		// The reply has six tab-separated lines; indexes 2 to 5 are players online, deaths, blocks
		// broken and blocks placed.
		assertTrue(after, after.matches("Time\t\\d+\nUptime\t\\d+\nPlayers Online\t\\d+/20\nPlayer Deaths\t\\d+\nBlocks Broken\t\\d+\nBlocks Placed\t\\d+\n"));
		// Olga's join, death, break and place each raise one of those four by exactly one.
		for (int i = 2; i < 6; i++) {
			assertEquals(stat(before, i) + 1, stat(after, i));
		}
	}

	@Test
	public void getServerLogFromALineAtMostNLines() throws Exception {
		sync();
		Client client = login("boss", "secret");
		List<String> log = Files.readAllLines(Paths.get("server.log"), StandardCharsets.UTF_8);
		int last = log.size() - 1;
		// Each line comes back as its 0-based index, a comma and the trimmed text, and -1 2 gives
		// the last two.
		assertEquals(Arrays.asList((last - 1) + "," + log.get(last - 1).trim(), last + "," + log.get(last).trim()), client.list("GET_SERVER_LOG -1 2"));
		assertEquals(Arrays.asList(last + "," + log.get(last).trim()), client.list("GET_SERVER_LOG " + (last - 1) + " 1000"));
	}

	@Test
	public void reloadReadsTheUsersAgainAndReopensThePort() throws Exception {
		FileWriter users = new FileWriter("plugins/MobileAdmin/users.txt", true);
		// late is only added to the file, so logging in as late works only once RELOAD has read
		// users.txt again.
		users.write("late,pw2,true\n");
		users.close();
		Client client = login("boss", "secret");
		assertEquals("OK", client.send("RELOAD"));
		// The server closes the connection after RELOAD's OK.
		assertNull(client.receive());
		sync();
		assertEquals("PONG", login("late", "pw2").send("PING"));
	}

	@Test
	public void quit() throws Exception {
		Client client = login("boss", "secret");
		assertEquals("OK", client.send("QUIT"));
		assertNull(client.receive());
	}

	@Test
	public void compareVersionGoesNumberByNumber() {
		// Parts are compared as numbers, so 3.2.10 is newer than 3.2.9, and a missing third number
		// counts as 0.
		assertTrue(Utils.compareVersion("3.2.10", "3.2.9") > 0);
		assertTrue(Utils.compareVersion("3.2", "3.2.3") < 0);
		assertEquals(0, Utils.compareVersion("3.2.3", "3.2.3"));
	}

	private static long stat(String stats, int line) {
		// Keeps the text between the tab and any slash, so "Players Online\t3/20" gives 3.
		return Long.parseLong(stats.split("\n")[line].replaceAll("^.*\t|/.*$", ""));
	}

	private static List<String> messages(List<String> chatLines) {
		List<String> messages = new ArrayList<String>();
		for (String line : chatLines) {
			// Chat lines are time,username,message; the limit of 3 keeps commas inside the
			// message.
			messages.add(line.split(",", 3)[2]);
		}
		return messages;
	}

	private static String playerLine(String name) throws Exception {
		// Game events run on the main thread, so their counts may not reach ServerStats until
		// queued work is done.
		sync();
		for (PlayerData data : ServerStats.getInstance().getPlayerData()) {
			if (data.getUsername().equals(name)) {
				return data.toString();
			}
		}
		return null;
	}

	private static void console(String... lines) throws Exception {
		for (String line : lines) {
			mServer.console(line);
		}
	}

	/**
	 * Waits until the main thread has run every task queued so far.
	 */
	private static void sync() throws Exception {
		// The server's tasks run one at a time in order, so once this empty task finishes, every
		// earlier task has finished too.
		mServer.callSyncMethod(null, new Callable<Object>() {
			public Object call() {
				return null;
			}
		}).get();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static void write(String path, String text) throws Exception {
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void writePlugin(String name, String description) throws Exception {
		JarOutputStream jar = new JarOutputStream(new FileOutputStream("plugins/" + name + ".jar"));
		jar.putNextEntry(new ZipEntry("plugin.yml"));
		jar.write(description.getBytes(StandardCharsets.UTF_8));
		jar.close();
	}

	private static Client login(String username, String password) throws Exception {
		// Always sends version 3.2.4 with false as the last HELLO word, so only admin users get
		// through.
		Client client = new Client("HELLO 3.2.4 false");
		assertEquals("PASS", client.send("USER " + username));
		assertTrue(client.send("PASS " + password).startsWith("AUTH_OK"));
		return client;
	}

	/**
	 * The phone app's side: after HELLO every line is AES/CBC of UTF-16LE text, in Base64.
	 */
	private static class Client {
		private final BufferedReader mIn;
		private final PrintWriter mOut;
		private final String mHello;
		private final byte[] mKey = new byte[16];

		Client(String hello) throws Exception {
			Socket socket = new Socket("localhost", mPort);
			// A missing reply fails the test after 10 seconds instead of hanging it.
			socket.setSoTimeout(10000);
			mIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			mOut = new PrintWriter(socket.getOutputStream(), true);
			mOut.println(hello);
			mHello = mIn.readLine();
			// A refused HELLO leaves the key unfilled, and only mHello is used then.
			if (mHello.startsWith("HELLO ")) {
				// The 16-byte AES key is the 8 session characters from the reply followed by the 8
				// salt bytes.
				System.arraycopy(mHello.split(" ")[1].getBytes(StandardCharsets.UTF_8), 0, mKey, 0, 8);
				System.arraycopy(Constants.salt, 0, mKey, 8, 8);
			}
		}

		String send(String line) throws Exception {
			// The command is encoded as UTF-16LE, encrypted and sent as one Base64 line.
			mOut.println(Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(line.getBytes("UTF-16LE"))));
			return receive();
		}

		String receive() throws Exception {
			String line = mIn.readLine();
			// null means the server closed the connection.
			return line == null ? null : new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(line)), "UTF-16LE");
		}

		/**
		 * Sends a command answered by OK, lines and EOF, and returns the lines.
		 */
		List<String> list(String command) throws Exception {
			assertEquals("OK", send(command));
			List<String> lines = new ArrayList<String>();
			for (String line = receive(); !line.equals("EOF"); line = receive()) {
				lines.add(line);
			}
			return lines;
		}

		private Cipher cipher(int mode) throws Exception {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key also serves as the IV, and making a new cipher for each call restarts CBC
			// for every line in both directions.
			cipher.init(mode, new SecretKeySpec(mKey, "AES"), new IvParameterSpec(mKey));
			return cipher;
		}
	}
}
