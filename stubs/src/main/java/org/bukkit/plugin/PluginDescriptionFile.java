// Stand-in for the Bukkit API (the game server is not rebuilt): only the members MobileAdmin calls.
package org.bukkit.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Reads the top-level "key: value" lines of a plugin.yml; name and main are required.
 */
public class PluginDescriptionFile {
	private final HashMap<String, String> mValues = new HashMap<String, String>();

	public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon > 0 && !line.startsWith(" ") && !line.startsWith("#")) {
					mValues.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim().replaceAll("^['\"]|['\"]$", ""));
				}
			}
		} catch (IOException e) {
			throw new InvalidDescriptionException(e.toString());
		}
		// Bukkit also rejects a missing version; here getVersion just gives null.
		if (getName() == null || getMain() == null) {
			throw new InvalidDescriptionException("plugin.yml needs name and main");
		}
	}

	public String getName() {
		return mValues.get("name");
	}

	public String getMain() {
		return mValues.get("main");
	}

	public String getVersion() {
		return mValues.get("version");
	}
}
