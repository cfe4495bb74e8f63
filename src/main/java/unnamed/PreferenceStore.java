/*
 * Stores strings and integers in the Java user preferences under a fixed node, with one child node
 * per class name and one key per value name.
 */
package unnamed;

import java.util.prefs.Preferences;

public final class PreferenceStore {
	private static Preferences root = Preferences.userRoot().node("ru/medsoftpro/Exam302");
	
	public static void putString(String className, String nodeName, String value) {
		// node creates the child node if it does not exist yet, so writes need no setup.
		Preferences node = root.node(className);
		node.put(nodeName, value);
	}
	
	public static void putInt(String className, String nodeName, int value) {
		Preferences node = root.node(className);
		node.putInt(nodeName, value);
	}
	
	public static String getStringOrDefault(String className, String nodeName, String def) {
		Preferences node = root.node(className);
		return node.get(nodeName, def);
	}	
	
	public static int getIntOrDefault(String className, String nodeName, int def) {
		Preferences node = root.node(className);
		return node.getInt(nodeName, def);
	}
	
	/**
	 * An absent key gives an empty string.
	 */
	public static String getString(String className, String nodeName)
	{
		Preferences node = root.node(className);
		return node.get(nodeName, "");
	}
}
