/*
 * Handles the reload command: after a permission check it rereads the config, rebuilds every rule
 * and player cache, and restarts the cache refresh timer.
 */
package me.Nick.NoRegen.Commands.Methodes;

import me.Nick.NoRegen.NoRegen;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ReloadCommand {
	
	public static void reloadPlugin(Player p) {
		if (!p.hasPermission("noregen.reload")) {
			p.sendMessage(NoRegen.getInstance().Prefix + ChatColor.translateAlternateColorCodes('&',NoRegen.getInstance().getConfig().getString("Messages.NoPermissions")));
			return;
		}
		
		NoRegen.getInstance().reloadConfig(); 
		NoRegen.getRegenManager().clearAll();
		NoRegen.getRegenManager().loadStartup();
		
		// The old timer is cancelled first so startTasks does not leave two refresh timers
		// running.
		if (NoRegen.getTaskManager().cacheRunnable != null) {
			NoRegen.getTaskManager().cacheRunnable.cancel(); 
		}
		
		NoRegen.getTaskManager().startTasks();
		
		p.sendMessage(NoRegen.getInstance().Prefix + "§aReload finished!");
	}
}
