// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import java.io.InputStream;

public interface Plugin {
	
	InputStream getResource(String filename);
}
