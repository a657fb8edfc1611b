// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Declares only a few of Bukkit's Player methods.
 */
public interface Player extends HumanEntity, CommandSender {
	
	boolean isOp();
	
	boolean isOnline();
	
	World getWorld();
	
	float getSaturation();
	
	void setSaturation(float value);
}
