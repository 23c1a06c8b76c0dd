package epos.ui.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads icons from the resources "icons/&lt;key&gt;.png".
 */
public class ResourceManager {

	/**
	 * Keyed by name only, so the first requester's class loader decides the icon for every later
	 * caller.
	 */
	private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

	/**
	 * Returns the icon for the key, found through the class loader of the requester (an object
	 * or a class), or null when there is no such resource.
	 */
	public static synchronized ImageIcon getIcon(String key, Object requester) {
		if (key == null)
			return null;
		if (cache.containsKey(key))
			return cache.get(key);
		Class<?> c = requester instanceof Class ? (Class<?>) requester
				: requester != null ? requester.getClass() : ResourceManager.class;
		ClassLoader loader = c.getClassLoader();
		// Classes of the bootstrap loader report a null loader; this class's loader is used
		// instead.
		if (loader == null)
			loader = ResourceManager.class.getClassLoader();
		URL url = loader.getResource("icons/" + key + ".png");
		ImageIcon icon = url != null ? new ImageIcon(url) : null;
		// Misses are not cached, so a missing icon is searched for again on every call.
		if (icon != null)
			cache.put(key, icon);
		return icon;
	}
}
