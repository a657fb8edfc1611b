// Stand-in for Bukkit's Bukkit: static access to the running server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

public final class Bukkit {
	
	private static Server server;
	
	public static Server getServer() {
		return server;
	}
	
	/**
	 * Replaces any earlier server; Bukkit's setServer throws once one is set.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	
	public static List<World> getWorlds() {
		return server.getWorlds();
	}
	
	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
}
