package net.talvatec.MobileAdmin;

import java.util.Date;

/**
 * One line of the chat log, stamped with the time it was made.
 */
public class ChatMessage {
	private long mTime;
	private String mUsername;
	private String mMessage;

	public ChatMessage(String username, String message) {
		mTime = new Date().getTime();
		mUsername = username;
		mMessage = message;
	}

	@Override
	public String toString() {
		// The message goes last because it may hold commas; readers split into at most three
		// fields.
		return mTime + "," + mUsername + "," + mMessage;
	}
}
