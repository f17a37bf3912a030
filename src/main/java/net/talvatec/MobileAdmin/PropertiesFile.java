/*
 * Wraps java.util.Properties around one file path. The constructor reads the file if it exists,
 * gets and sets work in memory, and only save writes back.
 */
package net.talvatec.MobileAdmin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A key=value file in java.util.Properties format. A missing file reads as empty; save() writes it.
 */
public class PropertiesFile {
	private String mPath;
	private java.util.Properties mProperties = new java.util.Properties();

	public PropertiesFile(String path) {
		mPath = path;

		if (!new File(path).exists()) {
			return;
		}

		try {
			FileInputStream in = new FileInputStream(path);
			// Properties.load(InputStream) reads ISO-8859-1 text with backslash escapes.
			mProperties.load(in);
			in.close();
		} catch (IOException e) {
			Utils.log("An error occurred while reading file: " + path, e);
		}
	}

	public boolean containsKey(String key) {
		return mProperties.containsKey(key);
	}

	public String getProperty(String key) {
		return mProperties.getProperty(key);
	}

	public void setString(String key, String value) {
		mProperties.setProperty(key, value);
	}

	public void save() {
		try {
			FileOutputStream out = new FileOutputStream(mPath);
			// store writes a date comment line and every key in no set order, replacing the whole
			// file.
			mProperties.store(out, null);
			out.close();
		} catch (IOException e) {
			Utils.log("An error occurred while writing file: " + mPath, e);
		}
	}
}
