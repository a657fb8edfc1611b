package me.Nick.NoRegen.Utils;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the bStats statistics service, which can't be reached here: it sends nothing and
 * logs one line saying so.
 */
public class Metrics {
	
	public Metrics(JavaPlugin plugin) {
		plugin.getLogger().info("Metrics stand-in: no statistics are sent.");
	}
}
