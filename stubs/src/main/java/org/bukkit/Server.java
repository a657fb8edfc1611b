// Stand-in for Bukkit's Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Declares only three of Bukkit's Server methods.
 */
public interface Server {
	
	PluginManager getPluginManager();
	
	List<World> getWorlds();
	
	Collection<? extends Player> getOnlinePlayers();
}
