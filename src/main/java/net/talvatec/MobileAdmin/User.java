/*
 * Holds one account's username, password, an admin flag and a map of named permissions that count
 * as denied unless set to true.
 */
package net.talvatec.MobileAdmin;

import java.util.HashMap;

public class User {
	private String mUsername;
	private String mPassword;
	private boolean mIsAdmin;
	private HashMap<String, Boolean> mPermissions;
	
	/**
	 * Starts with empty username and password, no admin flag and no permissions.
	 */
	public User() {
		mUsername = "";
		mPassword = "";
		mIsAdmin = false;
		mPermissions = new HashMap<String, Boolean>();
	}
	
	public User(String username, String password) {
		mUsername = username;
		mPassword = password;
		mIsAdmin = false;
		mPermissions = new HashMap<String, Boolean>();
	}
	
	public User(String username, String password, boolean isAdmin) {
		mUsername = username;
		mPassword = password;
		mIsAdmin = isAdmin;
		mPermissions = new HashMap<String, Boolean>();
	}

	
	public void setUsername(String username) {
		mUsername = username;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public String getPassword() {
		return mPassword;
	}

	/**
	 * Returns the live map, so changes made through it are seen by hasPermission.
	 */
	public HashMap<String, Boolean> getPermissions() {
		return mPermissions;
	}
	
	/**
	 * Absent ids and ids stored as false both give false; the admin flag is not consulted, so an
	 * admin still needs explicit grants here.
	 */
	public boolean hasPermission(String id) {
		boolean hasPermission = false;

		if (mPermissions.containsKey(id)) {
			hasPermission = mPermissions.get(id);
		}
		
		return hasPermission;
	}
	
	public void setPermission(String id, boolean hasPermission) {
		mPermissions.put(id, hasPermission);
	}

	public void setAdmin(boolean isAdmin) {
		mIsAdmin = isAdmin;
	}
	
	public boolean isAdmin() {
		return mIsAdmin;
	}
}
