package net.talvatec.MobileAdmin;

/**
 * The salt fills key bytes 8 to 15, after the session's eight.
 */
public class Constants {
	/**
	 * The second half of the protocol's AES key and IV; the client holds the same bytes.
	 */
	public static final byte[] salt = { 0x4d, 0x6f, 0x62, 0x41, 0x64, 0x6d, 0x33, 0x32 };
}
