package net.talvatec.MobileAdmin;

import java.security.SecureRandom;

/**
 * One connection's session key: 8 random letters and digits, sent in the HELLO reply and used as
 * the first half of the AES key.
 */
public class ClientSession {
	/**
	 * ASCII only, one byte per character, so the key equals the UTF-8 bytes of the string sent in
	 * HELLO.
	 */
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom mRandom = new SecureRandom();

	private byte[] mEncryptionKey = new byte[8];

	public ClientSession() {
		for (int i = 0; i < mEncryptionKey.length; i++) {
			mEncryptionKey[i] = (byte) CHARACTERS.charAt(mRandom.nextInt(CHARACTERS.length()));
		}
	}

	public byte[] getEncryptionKey() {
		// The array itself, not a copy.
		return mEncryptionKey;
	}
}
