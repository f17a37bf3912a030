package net.talvatec.MobileAdmin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Utils {
	protected static final Logger log = Logger.getLogger("Minecraft");

	public static void log(String message) {
		log.info("[MobileAdmin] " + message);
	}

	public static void log(String message, Exception e) {
		log.log(Level.WARNING, "[MobileAdmin] " + message, e);
	}

	/**
	 * Compares dotted versions number by number; a missing number counts as 0. Returns less than,
	 * equal to or greater than 0 as a is older than, the same as or newer than b.
	 */
	public static int compareVersion(String a, String b) {
		// A part that is not a number, including the empty one from "", makes parseInt throw
		// NumberFormatException.
		String[] numbersA = a.split("\\.");
		String[] numbersB = b.split("\\.");

		for (int i = 0; i < Math.max(numbersA.length, numbersB.length); i++) {
			int numberA = i < numbersA.length ? Integer.parseInt(numbersA[i]) : 0;
			int numberB = i < numbersB.length ? Integer.parseInt(numbersB[i]) : 0;
			if (numberA != numberB) {
				// Parts compare as numbers: "3.2.10" against "3.2.9" gives 1, where string order
				// would give -1.
				return numberA < numberB ? -1 : 1;
			}
		}

		return 0;
	}

	public static String getTextColor() {
		return Properties.textColor.toString();
	}

	/**
	 * "DIAMOND_SWORD" gives "Diamond Sword".
	 */
	public static String toCamelCase(String name) {
		String result = "";

		for (String word : name.toLowerCase().split("_")) {
			// Empty words are skipped, so "A__B" gives "A B" with one space.
			if (!word.isEmpty()) {
				result += (result.isEmpty() ? "" : " ") + Character.toUpperCase(word.charAt(0)) + word.substring(1);
			}
		}

		return result;
	}
}
