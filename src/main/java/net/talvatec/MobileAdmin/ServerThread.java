/*
 * Runs one remote-admin session over a socket on its own thread. run() reads a HELLO line that
 * sets the client flags. It then runs a login loop of USER, PASS and PING until a password is
 * accepted, followed by a command loop that turns each line into server actions through
 * ServerCommandWrapper and answers with OK, ERR, single data lines or lists ended by EOF. After
 * HELLO, each incoming line passes through decrypt and most replies through encrypt, both keyed
 * from the ClientSession key unless the client switched encryption off. The private helpers
 * re-read the ops, ban, whitelist and log files from the working directory on every call, and
 * quit() lets another thread close the streams.
 */
package net.talvatec.MobileAdmin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import biz.source_code.base64Coder.Base64Coder;

/**
 * Holds the state of one connection (socket, streams, matched user, client flags), so each
 * accepted client needs its own instance.
 */
public class ServerThread extends Thread {
	/**
	 * Static, so every connection thread writes to the same named logger.
	 */
	protected static final Logger log = Logger.getLogger("Minecraft");
	
    /**
     * Closed either by the finally block at the end of run() or by quit().
     */
    private Socket socket = null;
    
    /**
     * Set only when PASS succeeds. It decides whether the command loop runs and whether the outer
     * catch in run() sends its ERR encrypted or as plain text.
     */
    protected boolean bAuthenticated = false;
    protected boolean bConnected = false;
    
    /**
     * Set by USER to the last entry in Properties.users whose name matches, or null when none
     * does. PASS and every command message read it.
     */
    private User mUser = null;
    
    /**
     * Assigned in run() and closed in quit() or the finally block. It is built with auto-flush on,
     * so each println already flushes.
     */
    private PrintWriter out = null;
    private BufferedReader in = null;
    
    /**
     * Supplies the chat log for GET_CHAT_LOG and is told about MESSAGE_ALL lines through
     * onPlayerChat.
     */
    private PlayerListener listener = null;
    
    /**
     * Taken from the third HELLO token. Together with the user's admin flag, it decides whether a
     * correct password authenticates.
     */
    private boolean mPaidUser = false;
    /**
     * Defaults to true, and only a fourth HELLO token can change it. Both encrypt and decrypt pass
     * text through unchanged when it is false.
     */
    private boolean mUseEncryption = true;
    
    /**
     * Source of the key bytes used by encrypt and decrypt, and of the key string sent back in the
     * HELLO reply.
     */
    private ClientSession mClientSession = null;
    private ServerCommandWrapper mCmdWrapper = null;

    /**
     * Each connection builds its own ServerCommandWrapper from the plugin instance. The thread is
     * named "ServerThread" for every connection.
     */
    public ServerThread(MobileAdmin instance, Socket socket, ClientSession clientSession, PlayerListener listener) {
    	super("ServerThread");
        this.socket = socket;
        this.listener = listener;
        this.mClientSession = clientSession;
        this.mCmdWrapper = new ServerCommandWrapper(instance);
    }
    
    /**
     * Delegates to quit(). Closing the socket from another thread makes the blocking readLine in
     * run() fail, which ends the session through the outer catch and finally.
     */
    public void stopThread() {
    	quit();
    }
    
    /**
     * Drives the whole session: an optional HELLO handshake, then the login loop, then the command
     * loop, until QUIT, end of stream or an uncaught exception. The finally block closes the
     * streams and socket in every case.
     */
    @Override
    public void run() {
    	try {    		
    		out = new PrintWriter(socket.getOutputStream(), true);
    		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String inputLine;
            
            // A null first line means the client closed before sending anything. The return still
            // passes through finally, which closes everything.
            inputLine = in.readLine();
            if (inputLine == null) {
            	return;
            }
            
            // A first line that does not start with HELLO is consumed and dropped unprocessed. In
            // that case the flags keep their defaults, and the login loop starts with the next
            // line.
            if (inputLine.startsWith("HELLO")) {
            	String clientVersion;
            	
	            // Example: "HELLO 3.2.4 true false" gives version 3.2.4, a paid user and no
	            // encryption. With fewer than three tokens, args[2] throws, and the outer catch
	            // answers a plain ERR. parseBoolean accepts only "true" in any case, so "HELLO
	            // 3.2.4 yes" leaves mPaidUser false.
	            String [] args = inputLine.split(" ", 4); //HELLO <client version string> <paid version> [<encrypt>]
            	clientVersion = args[1];
            	mPaidUser = Boolean.parseBoolean(args[2]);
            	if (args.length > 3) {
            		mUseEncryption = Boolean.parseBoolean(args[3]);
            	}            	

            	// Rejects clients whose version compareVersion reports as lower than 3.2.3. The
            	// reply is plain text, and the later close in finally repeats the closes done
            	// here.
            	if (Utils.compareVersion(clientVersion, "3.2.3") < 0) {
        			out.println("ERR_VERSION_MISMATCH");
        			
        			out.close();
        			in.close();
        			socket.close();
        			
        			log.info("Client version mismatch detected (" + clientVersion + " < " + "3.2.3" + ").");
        			return;
            	}

        		// Sent unencrypted. The key bytes become a String in the platform default charset,
        		// and the server's own version string and "bukkit" follow them.
        		out.println("HELLO " + new String(mClientSession.getEncryptionKey()) + " " + "3.2.4" + " bukkit");
            }
            
            // Loops until a PASS sets bAuthenticated or the stream ends. A PASS with the correct
            // password breaks out even when authentication is refused.
            while (!bAuthenticated && (inputLine = in.readLine()) != null) {
            	// Every line after HELLO is decrypted before matching, so the prefixes below are
            	// compared against plaintext.
            	inputLine = decrypt(inputLine);
                // Commands are matched by prefix, so any line beginning with PING is answered with
                // PONG here, even before login.
                if (inputLine.startsWith("PING")) {
                	String outputLine = encrypt("PONG");
                    out.println(outputLine);
                    out.flush();
                	continue;
                }
            	
                if (inputLine.startsWith("USER")) { //USER <username>
                	// substring(5) skips "USER " (four letters plus the space). A bare "USER"
                	// throws, and the outer catch ends the session.
                	String username = inputLine.substring(5);
                	
                	mUser = null;
        			// Scans the whole list without stopping, so with duplicate case-insensitive
        			// names the last entry wins. A failed USER resets mUser to null.
        			Iterator<User> i = Properties.users.iterator();
            		while (i.hasNext()) {
            			User user = i.next();
            			if (username.equalsIgnoreCase(user.getUsername())) {
            				mUser = user;
            			}
            		}
            		
            		// "PASS" here is a prompt for the password, and "AUTH_ERR" reports an unknown
            		// name. Both continue the loop, so they never reach the invalid-command branch
            		// below.
            		if (mUser != null) {
						String outputLine = encrypt("PASS");
						out.println(outputLine);
						out.flush();
						
						continue;
            		} else {
						String outputLine = encrypt("AUTH_ERR");
						out.println(outputLine);
						out.flush();
						
                		continue;
            		}
            	}
                
                if (inputLine.startsWith("PASS")) { //PASS <password>
                	String password = inputLine.substring(5);
                	
        			// If no USER has matched, mUser is null, so this call throws and the outer
        			// catch replies with a plain ERR and closes.
        			if (password.equals(mUser.getPassword())) {
        				String outputLine;
        				
	    				// A correct password authenticates only a paid client or an admin user.
	    				// The AUTH_OK line carries the user's permissions as text from toString().
	    				if (mPaidUser || mUser.isAdmin()) {
	    					outputLine = encrypt("AUTH_OK " + mUser.getPermissions().toString());
	    					bAuthenticated = true;
	    				} else {
	    					outputLine = encrypt("AUTH_ERR_NON_ADMIN");
	    					log.info("paid version required");
	    				}
						
						out.println(outputLine);
	                    out.flush();
	                    // Leaves the login loop after any correct password. For a refused
	                    // non-admin, bAuthenticated stays false, the command loop is skipped, and
	                    // finally closes the socket.
	                    break;
					} else {
						// A wrong password only answers AUTH_ERR and keeps looping, so the client
						// may retry.
						String outputLine = encrypt("AUTH_ERR");
						out.println(outputLine);
						out.flush();
					}
                } else { //invalid command
                	log.info("Invalid command (" + inputLine + ")");
                	
                	String outputLine = encrypt("INVALID_CMD");
                    out.println(outputLine);
                    out.flush();
                }
            }

            if (bAuthenticated) {
	            // Runs until end of stream or QUIT. Argument parsing done outside a command's
	            // inner try escapes to the outer catch, which ends the whole session rather than
	            // answering ERR and continuing.
	            while ((inputLine = in.readLine()) != null) {
            		inputLine = decrypt(inputLine);
	                if (inputLine.startsWith("PING")) {
	                	String outputLine = encrypt("PONG");
	                    out.println(outputLine);
	                    out.flush();
	                } else if (inputLine.startsWith("MESSAGE_ALL")) {
	                	// Skips "MESSAGE_ALL " (12 characters). The chat line is framed as "<name>
	                	// message", with the name in the configured text color and the brackets in
	                	// white.
	                	String message = inputLine.substring(12);
	                	
	                	try {
							mCmdWrapper.broadcastMessage(ChatColor.WHITE + "<" + Utils.getTextColor() + mUser.getUsername() + ChatColor.WHITE + "> " + message);
							log.info("<" + mUser.getUsername() + "> " + message);
							// Passing the message to the listener is what makes remote chat appear
							// in the log that GET_CHAT_LOG returns.
							listener.onPlayerChat(mUser.getUsername(), message);
							
							String outputLine = encrypt("OK");
		                    out.println(outputLine);
		                    out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling broadcastMessage.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("BAN_PLAYER")) { //BAN_PLAYER <player> <reason>
	                	// Limit 3 keeps the whole reason, spaces included, in args[2]. With no
	                	// reason, args[2] throws before the inner try is entered.
	                	String [] args = inputLine.split(" ", 3);

	                	String player = args[1];
	                	String reason = args[2];
	                	
	                	try {
		                	String msg = "";
	                		// Only the player name goes to the ban command. The reason is used
	                		// just in the broadcast and the kick message.
	                		if (mCmdWrapper.dispatchCommand("ban " + player)) {
		                		msg = "[MobileAdmin] " + mUser.getUsername() + " banned " + player + " (" + reason + ").";
								mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
								
			                	log.info(msg);
			                	
			                	// Kicks the player only if getPlayer finds them, so banning an
			                	// offline name still reports OK.
			                	Player p = mCmdWrapper.getPlayer(player);
			                	if (p != null) {
			                		mCmdWrapper.kickPlayer(p, reason);
			                	}
	                		} else {
	                			log.log(Level.WARNING, "[MobileAdmin] Command execution failed while calling add on banPlayer.");
			                	String outputLine = encrypt("ERR");
			                    out.println(outputLine);
			                    out.flush();
			                    // Skips the shared OK below, so the client gets exactly one reply.
			                    continue;
	                		}
	                		
	                		String outputLine = encrypt("OK");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling banPlayer.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("KICK_PLAYER")) { //KICK_PLAYER <player> <reason>
	                	String [] args = inputLine.split(" ", 3);

	                	String player = args[1];
	                	
	                	try {
	                		// Kicks before broadcasting. An unknown player gets "ERR Player does
	                		// not exist" and no broadcast.
	                		Player p = mCmdWrapper.getPlayer(player);
		                	
	                		if (p != null) {
								mCmdWrapper.kickPlayer(p, args[2]);

								String msg = "[MobileAdmin] " + mUser.getUsername() + " kicked " + player + " (" + args[2] + ").";
								mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
								
			                	log.info(msg);
			                	
			                	String outputLine = encrypt("OK");
			                    out.println(outputLine);
			                    out.flush();
	                		} else {
			                	String outputLine = encrypt("ERR Player does not exist");
		                        out.println(outputLine);
		                        out.flush();
	                		}
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling kickPlayer.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("UNBAN_PLAYER")) { //UNBAN_PLAYER <player>
	                	// Skips "UNBAN_PLAYER " (13 characters). The rest of the line, spaces
	                	// included, is passed to the pardon command.
	                	String player = inputLine.substring(13);
						
	                	try {
		                	String msg = "";
	                		if (mCmdWrapper.dispatchCommand("pardon " + player)) {
		                		msg = "[MobileAdmin] " + mUser.getUsername() + " pardoned " + player + ", they are allowed to join the server again.";
					        	
		                		mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
			                	log.info(msg);
	                		} else {
	                			log.log(Level.WARNING, "[MobileAdmin] Command execution failed while calling add on unbanPlayer.");
			                	String outputLine = encrypt("ERR");
			                    out.println(outputLine);
			                    out.flush();
			                    continue;
	                		}
	                		
	                		String outputLine = encrypt("OK");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling unbanPlayer.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("GET_PLAYER_LIST")) { //GET_PLAYER_LIST <show offline>
	                	String [] args = inputLine.split(" ", 2);
	                    // A missing flag makes args[1] throw outside the inner try and ends the
	                    // session. Any text other than "true" means online players only.
	                    boolean showOfflinePlayers = Boolean.parseBoolean(args[1]);

						// OK is sent before the list is built. A failure partway through sends ERR
						// after some data lines, and then no EOF follows.
						String outputLine = encrypt("OK");
						out.println(outputLine);
						out.flush();
	                    	
						try {
	                        List<PlayerData> players = ServerStats.getInstance().getPlayerData();
	                        for (int i = 0; i < players.size(); i++) {
	                        	PlayerData playerData = players.get(i);
	                        	Player p = mCmdWrapper.getPlayer(playerData.getUsername());
                        		// Only sets the online flag to true on the PlayerData it gets
                        		// back, and never clears it here.
                        		if (p != null && mCmdWrapper.isPlayerOnline(p)) {
                        			playerData.setIsOnline(true);
                        		}
                        		
                        		if (playerData.isOnline() || showOfflinePlayers) {
                        			String data = playerData.toString();
                        			// Each listed player appends ",admin,banned,whitelisted" and
                        			// causes three file reads. For example, 20 listed players read
                        			// ops.txt, banned-players.txt and white-list.txt 20 times
                        			// each.
                        			data += "," + isPlayerAdmin(playerData.getUsername());
                        			data += "," + isPlayerBanned(playerData.getUsername());
                        			data += "," + isPlayerInWhitelist(playerData.getUsername());
		                        	outputLine = encrypt(data);
		                            out.println(outputLine);
		                            out.flush();
                        		}
                        	}
	                        outputLine = encrypt("EOF");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling getOnlinePlayers.", e);

							outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("SEND_MESSAGE")) {
	                	// Limit 3 keeps the message text whole in args[2]. The player sees it
	                	// prefixed with the text color and the sender's name followed by "> ".
	                	String [] args = inputLine.split(" ", 3);

	                	String player = args[1];
	                	
						try {
	                		Player p = mCmdWrapper.getPlayer(player);
	                		if (p != null) {
				                String message = Utils.getTextColor() + mUser.getUsername() + "> " + args[2];
								mCmdWrapper.sendPlayerMessage(p, message);

			                	String outputLine = encrypt("OK");
			                    out.println(outputLine);
			                    out.flush();
	                		} else {
			                	String outputLine = encrypt("ERR Player does not exist");
		                        out.println(outputLine);
		                        out.flush();
	                		}
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling sendMessage.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("GET_PLUGIN_LIST")) {
						String outputLine = encrypt("OK");
						out.println(outputLine);
						out.flush();

						try {
	                        Plugin p[] = mCmdWrapper.getPlugins();
	                        for (int i = 0; i < p.length; i++) {
	                        	// Each line is the plugin name plus "(E)" if enabled or "(D)" if
	                        	// not, and EOF ends the list.
	                        	PluginDescriptionFile pdf = mCmdWrapper.getPluginDescriptionFile(p[i]);
	                        	
	                        	String name = mCmdWrapper.getPluginName(pdf);
	                        	name += " (" + (mCmdWrapper.isPluginEnabled(p[i]) ? "E" : "D") + ")";
	                        	outputLine = encrypt(name);
	                            out.println(outputLine);
	                            out.flush();
                        	}
	                        outputLine = encrypt("EOF");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling getPlugins.", e);
	                        
							outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("DISABLE_PLUGIN")) {
	                	// Skips "DISABLE_PLUGIN " (15 characters). The name is looked up with
	                	// getPlugin, and failures from lookup or disabling are answered with ERR.
	                	String name = inputLine.substring(15);
	                	
	                	try {
	                		Plugin p = mCmdWrapper.getPlugin(name);
							mCmdWrapper.disablePlugin(p);

							String msg = "[MobileAdmin] " + mUser.getUsername() + " disabled a plugin (" + name + ")";
							mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
							
			                log.info(msg);
			                
	                		String outputLine = encrypt("OK");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling disablePlugin.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("ENABLE_PLUGIN")) {
	                	// Skips "ENABLE_PLUGIN " (14 characters). It works like DISABLE_PLUGIN but
	                	// enables the plugin.
	                	String name = inputLine.substring(14);
	                	
	                	try {
	                		Plugin p = mCmdWrapper.getPlugin(name);
							mCmdWrapper.enablePlugin(p);

							String msg = "[MobileAdmin] " + mUser.getUsername() + " enabled a plugin (" + name + ")";
							mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
							
			                log.info(msg);
			                
	                		String outputLine = encrypt("OK");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling enablePlugin.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("LOAD_PLUGIN")) {
	                	String fileName = inputLine.substring(12);
	                	// Appends ".jar" unless the name already ends with it in any case. For
	                	// example, "Foo" becomes "Foo.jar" and "Foo.JAR" stays as is.
	                	if (!fileName.toLowerCase().endsWith(".jar")) {
	                		fileName += ".jar";
	                	}
	                	
                		// The path is relative to the server's working directory. No inner try
                		// surrounds loadPlugin, so an exception from it ends the session through
                		// the outer catch.
                		File f = new File("plugins/" + fileName);
                		Plugin p = mCmdWrapper.loadPlugin(f);

	                	if (p != null) {
		                	String msg = "[MobileAdmin] " + mUser.getUsername() + " loaded a plugin (" + fileName + ")";
							mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
							
			                log.info(msg);
			                
			                String outputLine = encrypt("OK");
                            out.println(outputLine);
                            out.flush();
	                	} else {
			                String outputLine = encrypt("ERR");
		                	out.println(outputLine);
		                    out.flush();
	                	}
	                } else if (inputLine.startsWith("SET_PROPERTY")) { //SET_PROPERTY <setting name> <setting value>
	                	String [] args = inputLine.split(" ", 3);

	                	// Keys starting with "mobileadmin-" go to the plugin's own properties file
	                	// and all others to server.properties. Both are opened before the try, so
	                	// a failure there escapes to the outer catch.
	                	PropertiesFile p = new PropertiesFile(args[1].startsWith("mobileadmin-") ? "plugins/MobileAdmin/MobileAdmin.properties" : "server.properties");

	                	try {
	                		// "whitelist" is not written to a file. It turns the whitelist on for
	                		// a value of "true" in any case and off for anything else, and the
	                		// dispatch result is ignored.
	                		if (args[1].equals("whitelist")) {
	                			mCmdWrapper.dispatchCommand("whitelist " + (args[2].equalsIgnoreCase("true") ? "on" : "off"));
	                		} else {
	                			p.setString(args[1], args[2]);
	                  			p.save();
	                		}
	                		
	                		// Broadcast and OK follow either branch whenever no exception is
	                		// thrown.
	                		String msg = "[MobileAdmin] " + mUser.getUsername() + " set " + args[1] + " to " + args[2];
	                		mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
		                	
	                		log.info(msg);
	                		
							String outputLine = encrypt("OK");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling setProperty.", e);
							
							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("GET_PROPERTY")) { //GET_PROPERTY <setting name>
	                	String key = inputLine.substring(13);
	                	String value = "";
	                	
	                	PropertiesFile p = null;
	                	// The file is chosen from the key as the client sent it, before the rename
	                	// below.
	                	if (key.startsWith("mobileadmin-")) {
	                		p = new PropertiesFile("plugins/MobileAdmin/MobileAdmin.properties");
	                	} else {
	                		p = new PropertiesFile("server.properties");
	                	}
	                	
	                	// The client's "whitelist" name is read from the server.properties key
	                	// "white-list".
	                	if (key.equals("whitelist")) {
	                		key = "white-list";
	                	}
	           
	                	try {
	                  		// A missing key is answered with "N/A" rather than ERR, so the client
	                  		// cannot tell an absent key from one whose value is "N/A".
	                  		if (p.containsKey(key)) {
	                  			value = p.getProperty(key);
	                  		} else {
	                  			value = "N/A";
	                  		}
	                  		
	                  		String outputLine = encrypt(value);
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling getProperty.", e);
							
							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("IS_ADMIN")) { //IS_ADMIN <player>
	                	String [] args = inputLine.split(" ", 2);

	                	String player = args[1];
	                	try {
			                String outputLine;
			                
	                		Player p = mCmdWrapper.getPlayer(player);
	                		// Replies TRUE or FALSE for a found player, or "ERR Player does not
	                		// exist" otherwise.
	                		if (p != null) {
				                outputLine = mCmdWrapper.isPlayerOp(p) ? encrypt("TRUE") : encrypt("FALSE");
				                
				                out.println(outputLine);
				                out.flush();
	                		} else {
			                	outputLine = encrypt("ERR Player does not exist");
		                        out.println(outputLine);
		                        out.flush();
	                		}
			                
							// Sent after either answer above, so a successful IS_ADMIN produces
							// two reply lines.
							outputLine = encrypt("OK");
		                    out.println(outputLine);
		                    out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling isAdmin.", e);
							
							String outputLine = encrypt("ERR");
							out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("SET_ADMIN")) { //SET_ADMIN <player> <isAdmin>
	                	String [] args = inputLine.split(" ", 3);

	                	String player = args[1];
	                	
	                	boolean admin = Boolean.parseBoolean(args[2]);
						try {
		                	String msg = "";
		                	
			                // Dispatches "op name" or "deop name". The broadcast happens only if
			                // the dispatch reports success.
			                if (mCmdWrapper.dispatchCommand((admin ? "op" : "deop") + " " + player)) {
		                		if (admin) {
		                			msg = "[MobileAdmin] " + mUser.getUsername() + " made " + args[1] + " an admin.";
		                		} else {
		                			msg = "[MobileAdmin] " + mUser.getUsername() + " removed " + args[1] + "'s admin status.";
		                		}
		                		mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);

		                		log.info(msg);
			                }

	                		// OK is sent even when the dispatch returned false.
	                		String outputLine = encrypt("OK");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling setAdmin.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("ADD_TO_WHITELIST")) { //ADD_TO_WHITELIST <player>
	                	String player = inputLine.substring(17);
	                	
						try {
	                		String outputLine;  
		                	String msg;
		                	
			                // On success it also dispatches "whitelist reload" before sending OK.
			                // The result of that reload is not checked.
			                if (mCmdWrapper.dispatchCommand("whitelist add " + player)) {
			                	msg = "[MobileAdmin] " + mUser.getUsername() + " added " + player + " to the whitelist.";	                	
								mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
				                log.info(msg);

				                outputLine = encrypt("OK");
							
				                mCmdWrapper.dispatchCommand("whitelist reload");
			                } else {
			    				log.log(Level.WARNING, "[MobileAdmin] Command execution failed while calling add on Whitelist.");
			                  	outputLine = encrypt("ERR");
			                }

                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling addPlayerToWhitelist.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("REMOVE_FROM_WHITELIST")) { //REMOVE_FROM_WHITELIST <player>
	                	// Skips "REMOVE_FROM_WHITELIST " (22 characters), and then mirrors
	                	// ADD_TO_WHITELIST with the remove subcommand.
	                	String player = inputLine.substring(22);
	                	
						try {
							String outputLine; 							
							String msg;
							
							if (mCmdWrapper.dispatchCommand("whitelist remove " + player)) {
								msg = "[MobileAdmin] " + mUser.getUsername() + " removed " + player + " from the whitelist.";
								mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
								
				                log.info(msg);
				                
								outputLine = encrypt("OK");
								
								mCmdWrapper.dispatchCommand("whitelist reload");
							} else {
								log.log(Level.WARNING, "[MobileAdmin] Command execution failed while calling remove on Whitelist.");
			                	outputLine = encrypt("ERR");
							}
							
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling removePlayerFromWhitelist.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("SET_TIME")) { //SET_TIME <time>
	                	// Parsed outside the try, so a non-numeric time ends the session through
	                	// the outer catch.
	                	long time = new Long(inputLine.substring(9));
	                	
						try {
							List<World> worlds = mCmdWrapper.getWorlds();
                        	
			                // Applies the same time to every world the wrapper returns.
			                for (int i = 0; i < worlds.size(); i++) {
			                	World world = worlds.get(i);
								mCmdWrapper.setWorldTime(world, time);
							}
	                        
	                        // Only the announcement wording changes: 0 shows as "Day", 13000 as
	                        // "Night", and any other value such as 6000 as the number itself.
	                        String timeString = time == 0 ? "Day" : (time == 13000 ? "Night" : time + "");
	                        String msg = "[MobileAdmin] " + mUser.getUsername() + " set the time to " + timeString;
	                        
							mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
							
                        	log.info(msg);
                        	
                        	String outputLine = encrypt("OK");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling setTime.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("GIVE_ITEM")) { //GIVE_ITEM <player> <id> <amount>
	                	// Limit 4 gives player, item id and amount. Both numbers are parsed before
	                	// the try, so bad numbers end the session through the outer catch.
	                	String [] args = inputLine.split(" ", 4);

	                	String player = args[1];
	                	int itemId = Integer.parseInt(args[2]);
	                	int amount = Integer.parseInt(args[3]);
	                	
						try {
	                		Player p = mCmdWrapper.getPlayer(player);
	                		if (p != null) {
								ItemStack newItem = new ItemStack(itemId, amount);
								mCmdWrapper.givePlayerItems(p, newItem);

								String itemName = Utils.toCamelCase(newItem.getType().name());
								
								// For an amount of 1 the article is "an" when the item name starts
								// with a, e, i, o or u in any case, and "a" otherwise. For any
								// other amount the number itself is used, for example "3".
								String sAmt = amount == 1 ? (!itemName.toLowerCase().startsWith("a") && !itemName.toLowerCase().startsWith("e") && !itemName.toLowerCase().startsWith("i") && !itemName.toLowerCase().startsWith("o") && !itemName.toLowerCase().startsWith("u") ? "a" : "an") : amount + "";
								
			                    String message = Utils.getTextColor() + "MobileAdmin> " + mUser.getUsername() + " just gave you " + sAmt + " " + itemName;
			                    // Adds "'s" to the player's message when the amount is above 1.
			                    // The log line below is built without that suffix.
			                    if (amount > 1) {
			                    	message += "'s";
			                    }
			                    
			                    mCmdWrapper.sendPlayerMessage(p, message);
			                    
				                String msg = "[MobileAdmin] " + mUser.getUsername() + " just gave " + player + " " + sAmt + " " + itemName;
		                    	log.info(msg);
		                    	
		                        String outputLine = encrypt("OK");
			                    out.println(outputLine);
			                    out.flush();
	                		} else {
			                	String outputLine = encrypt("ERR Player does not exist");
		                        out.println(outputLine);
		                        out.flush();
	                		}
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling addItem.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("GET_CHAT_LOG")) { // GET_CHAT_LOG <last update> <num lines>
	                	String [] args = inputLine.split(" ", 3);

	                	// The first argument is the last index the client already has, or -1 for
	                	// none. The second is the largest number of lines to return.
	                	int lastChatLogLine = Integer.parseInt(args[1]);
	                	int maxChatLogLines = Integer.parseInt(args[2]);
	                	
						String outputLine = encrypt("OK");
						out.println(outputLine);
						out.flush();
						
						try {
	                        ArrayList<ChatMessage> chatLog = listener.getChatLog();
	                        // Resumes one past the given index when that index lies within the
	                        // log. For -1, or an index past the end, it restarts from 0.
	                        if (lastChatLogLine != -1 && lastChatLogLine <= chatLog.size()) {
	                        	lastChatLogLine++;
	                        } else {
	                        	lastChatLogLine = 0;
	                        }

	                        // Caps the window to the newest max lines. Example with 50 entries and
	                        // max 10: -1 becomes 0, then 40, so entries 40 to 49 are sent; 45
	                        // becomes 46, 4 are left, so entries 46 to 49 are sent.
	                        if ((lastChatLogLine == 0 && chatLog.size() > maxChatLogLines) || ((chatLog.size() - lastChatLogLine) > maxChatLogLines)) {
                        		lastChatLogLine = chatLog.size() - maxChatLogLines;
	                        }

	                        for (int i = lastChatLogLine; i < chatLog.size(); i++) {
	                        	String line = chatLog.get(i).toString();
	                        	
	                        	outputLine = encrypt(line);
	                            out.println(outputLine);
	                            out.flush();
	                        }
	                        outputLine = encrypt("EOF");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling getChatLog.", e);

							outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("USE_CONSOLE_COMMAND")) { // USE_CONSOLE_COMMAND <command>
		               	// Limit 2 passes the rest of the line, spaces included, to
		               	// dispatchCommand. The reply reports its boolean result as OK or ERR.
		               	String [] args = inputLine.split(" ", 2);
	
		               	String command = args[1];
		               	
	                	try {
			               	if (mCmdWrapper.dispatchCommand(command)) {
	                            String outputLine = encrypt("OK");
	                            out.println(outputLine);
	                            out.flush();
			               	} else {
	                            String outputLine = encrypt("ERR");
	                            out.println(outputLine);
	                            out.flush();
			               	}
		               	} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while calling consoleCommand.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
	                } else if (inputLine.startsWith("GET_SERVER_STATS")) {
	                	try {
            				List<World> worlds = mCmdWrapper.getWorlds();
	                		
                        	String serverStats = "";
	                		// Reports the time of the first world only. An empty world list
	                		// throws, which this try answers with ERR.
	                		serverStats += "Time\t" + worlds.get(0).getTime() + "\n";
	                		serverStats += "Uptime\t" + ServerStats.getInstance().getUptime() + "\n";
	                		serverStats += "Players Online\t" + ServerStats.getInstance().getPlayersOnlineCount() + "/" + ServerStats.getInstance().getMaxPlayersCount() + "\n";
	                		serverStats += "Player Deaths\t" + ServerStats.getInstance().getPlayerDeathCount() + "\n";
	                		serverStats += "Blocks Broken\t" + ServerStats.getInstance().getBlocksBrokenCount() + "\n";
	                		serverStats += "Blocks Placed\t" + ServerStats.getInstance().getBlocksPlacedCount() + "\n";

	                		// All rows are joined with tabs and newlines into one payload, so a
	                		// single encrypted reply carries every stat.
	                		String outputLine = encrypt(serverStats);
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while obtaining server stats.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
					} else if (inputLine.startsWith("RELOAD")) {
		                // OK is sent before the reload, so the client gets no report if the reload
		                // itself fails.
		                String outputLine = encrypt("OK");
                        out.println(outputLine);
                        out.flush();

                        mCmdWrapper.loadConfiguration();
            			mCmdWrapper.reloadServer();
	                    String msg = "[MobileAdmin] " + mUser.getUsername() + " reloaded the server.";
	                    mCmdWrapper.broadcastMessage(Utils.getTextColor(), msg);
								
	                    log.info(msg);
					} else if (inputLine.startsWith("GET_SERVER_LOG")) { //GET_SERVER_LOG <last update> <num lines>
	                	String [] args = inputLine.split(" ", 3);

	                	// Works like GET_CHAT_LOG. The arguments are the last index received and
	                	// the largest number of lines, and they are parsed before the try.
	                	int lastLogLine = Integer.parseInt(args[1]);
	                	int maxLogLines = Integer.parseInt(args[2]);
	                	
	                	try {
							String outputLine = encrypt("OK");
							out.println(outputLine);
							out.flush();
	                    	
	                        List<String> serverLog = getServerLog();
	                        if (lastLogLine != -1 && lastLogLine <= serverLog.size()) {
	                        	lastLogLine++;
	                        } else {
	                        	lastLogLine = 0;
	                        }

	                        if ((lastLogLine == 0 && serverLog.size() > maxLogLines) || ((serverLog.size() - lastLogLine) > maxLogLines)) {
                        		lastLogLine = serverLog.size() - maxLogLines;
	                        }
	                        
	                        for (int i = lastLogLine; i < serverLog.size(); i++) {
	                        	String line = serverLog.get(i);
	                        	
	                        	// Each line is prefixed with its index, for example "41,text". The
	                        	// client can send that index back as the next starting point.
	                        	outputLine = encrypt(i + "," + line);
	                            out.println(outputLine);
	                            out.flush();
	                        }
	                        outputLine = encrypt("EOF");
                            out.println(outputLine);
                            out.flush();
						} catch (Exception e) {
							log.log(Level.WARNING, "[MobileAdmin] An exception occurred while obtaining the server log.", e);

							String outputLine = encrypt("ERR");
		                    out.println(outputLine);
		                    out.flush();
						}
                    } else if (inputLine.startsWith("QUIT")) {
	                	// Answers OK and leaves the loop, so finally closes the connection.
	                	String outputLine = encrypt("OK");
                        out.println(outputLine);
                        out.flush();
                        
                        break;
	                } else {
	                	// Unknown commands are logged with their full decrypted text and answered
	                	// with INVALID_CMD, and the session continues.
	                	log.info("Invalid command: " + inputLine);
	                	String outputLine = encrypt("INVALID_CMD");
                        out.println(outputLine);
                        out.flush();
	                }
	            }
            }
        } catch (Exception e) {
        	// Before login, the failure is answered as a plain "ERR"; after login it goes through
        	// encrypt.
        	if (bAuthenticated) {
	        	String outputLine = encrypt("ERR");
	            out.println(outputLine);
        	} else {
        		out.println("ERR");
        	}
        } finally {
			// Runs on every exit path, including the returns after HELLO.
			out.close();
			try {
				in.close();
	        	socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
	
    /**
     * Closes whatever run() has opened so far. Fields still null are skipped, and the socket is
     * closed only if it reports as connected.
     */
    public void quit() {
		try {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "[MobileAdmin] Exception while calling quit", e);
		}
    }
    
    /**
     * Reverses encrypt: Base64-decodes the line, decrypts it with AES-CBC under the
     * session-derived key, and reads the bytes as UTF-16LE. With encryption off, the line comes
     * back unchanged.
     */
    private String decrypt(String text) {
    	if (!mUseEncryption) {
    		return text;
    	}
    	
    	String results = "";

    	try {
    		// A new Cipher is created and initialised on every call, so no cipher state is shared
    		// between lines.
    		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    		// Session key in the first half, salt in the second; the same bytes serve as the IV
    		byte[] keyBytes = new byte[16];
    		// The session key is copied whole from offset 0 and the salt at offset 8. Together
    		// they must fit the 16-byte array, or arraycopy throws an exception that none of the
    		// catches below handle.
    		System.arraycopy(mClientSession.getEncryptionKey(), 0, keyBytes, 0, mClientSession.getEncryptionKey().length);
    		System.arraycopy(Constants.salt, 0, keyBytes, 8, Constants.salt.length);
    		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

			IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

			byte[] resultBytes = cipher.doFinal(Base64Coder.decode(text));
			results = new String(resultBytes, "UTF-16LE");
    		// In debug mode it logs each decrypted line but masks any PASS line as "PASS ****".
    		if (Properties.debugMode) {
    			Utils.log(results.startsWith("PASS") ? "PASS ****" : results);
    		}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return results;
    }
    
    /**
     * Encodes the text as UTF-16LE, encrypts it with the same key and IV as decrypt, and
     * Base64-encodes the result into one line. For example, "PONG" is 8 bytes, pads to 16, and
     * becomes 24 Base64 characters.
     */
    private String encrypt(String text) {
    	if (!mUseEncryption) {
    		return text;
    	}
    	
    	// Debug mode logs the plaintext before encryption, including AUTH_OK permission lists.
    	if (Properties.debugMode) {
    		Utils.log(text);
    	}
    	
    	String results = "";

    	try {
    		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    		// Session key in the first half, salt in the second; the same bytes serve as the IV
    		byte[] keyBytes = new byte[16];
    		System.arraycopy(mClientSession.getEncryptionKey(), 0, keyBytes, 0, mClientSession.getEncryptionKey().length);
    		System.arraycopy(Constants.salt, 0, keyBytes, 8, Constants.salt.length);
    		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

			IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

			byte[] resultBytes = cipher.doFinal(text.getBytes("UTF-16LE"));
			results = new String(Base64Coder.encode(resultBytes));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return results;
    }
    
	/**
	 * Case-insensitive match against ops.txt, read again on every call.
	 */
	private boolean isPlayerAdmin(String player) {
		List<String> players = getAdmins();
		boolean isAdmin = false;
		for (String p : players) {
			if (p.equalsIgnoreCase(player)) {
				isAdmin = true;
				break;
			}
		}
		return isAdmin;
	}
	
	/**
	 * Case-insensitive match against white-list.txt, read again on every call.
	 */
	private boolean isPlayerInWhitelist(String player) {
		List<String> players = getWhitelistPlayers();
		boolean isOnWhitelist = false;
		for (String p : players) {
			if (p.equalsIgnoreCase(player)) {
				isOnWhitelist = true;
				break;
			}
		}
		return isOnWhitelist;
	}
	
	/**
	 * Case-insensitive match against banned-players.txt, read again on every call.
	 */
	private boolean isPlayerBanned(String player) {
		List<String> players = getBannedPlayers();
		boolean isBanned = false;
		for (String p : players) {
			if (p.equalsIgnoreCase(player)) {
				isBanned = true;
				break;
			}
		}
		return isBanned;
	}
	
	/**
	 * Returns the trimmed, non-blank, non-comment lines of ops.txt. A missing or unreadable file
	 * is logged, and whatever was collected is returned, which is empty when the open fails.
	 */
	private List<String> getAdmins() {
		List<String> players = new ArrayList<String>();
		
		try {
			FileInputStream fstream = new FileInputStream("ops.txt");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			// Read File Line By Line
			while ((line = br.readLine()) != null) {
				// Trims before both checks, so an indented "#" line or a line of only spaces is
				// skipped too.
				if (!line.trim().startsWith("#") && !line.trim().isEmpty()) {
					players.add(line.trim());
				}
			}
			// Close the input stream
			in.close();
			
			return players;
		} catch (IOException e) {
			log.log(Level.WARNING, "[MobileAdmin] IOException in getAdmins", e);
		} 
		
		return players;
	}
	
	/**
	 * Same parsing as getAdmins, applied to banned-players.txt.
	 */
	private List<String> getBannedPlayers() {
		List<String> players = new ArrayList<String>();
		
		try {
			FileInputStream fstream = new FileInputStream("banned-players.txt");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			// Read File Line By Line
			while ((line = br.readLine()) != null) {
				if (!line.trim().startsWith("#") && !line.trim().isEmpty()) {
					players.add(line.trim());
				}
			}
			// Close the input stream
			in.close();
			
			return players;
		} catch (IOException e) {
			log.log(Level.WARNING, "[MobileAdmin] IOException in getBannedPlayers", e);
		} 
		
		return players;
	}
	
	/**
	 * Keeps every line, blank ones included, with no comment filtering. Each list index therefore
	 * matches the zero-based line position that GET_SERVER_LOG sends.
	 */
	private List<String> getServerLog() {
		List<String> lines = new ArrayList<String>();
		try {
			FileInputStream fstream = new FileInputStream("server.log");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			// Read File Line By Line
			while ((line = br.readLine()) != null) {
				lines.add(line.trim());
			}
			// Close the input stream
			in.close();
			
			return lines;
		} catch (IOException e) {
			log.log(Level.WARNING, "[MobileAdmin] An exception occurred while obtaining the server log.", e);
		} 
		return lines;
	}
	
	/**
	 * Same parsing as getAdmins, applied to white-list.txt.
	 */
	private List<String> getWhitelistPlayers() {
		List<String> players = new ArrayList<String>();
		
		try {
			FileInputStream fstream = new FileInputStream("white-list.txt");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			// Read File Line By Line
			while ((line = br.readLine()) != null) {
				if (!line.trim().startsWith("#") && !line.trim().isEmpty()) {
					players.add(line.trim());
				}
			}
			// Close the input stream
			in.close();
			
			return players;
		} catch (IOException e) {
			log.log(Level.WARNING, "[MobileAdmin] IOException in getWhitelistPlayers", e);
		} 
		
		return players;
	}
}
