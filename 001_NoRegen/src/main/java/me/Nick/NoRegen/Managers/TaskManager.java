/*
 * Schedules the optional timer that rebuilds every online player's permission cache, on the main
 * thread or asynchronously as the config chooses, and keeps the task handle so a reload can cancel
 * it.
 */
package me.Nick.NoRegen.Managers;

import me.Nick.NoRegen.NoRegen;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TaskManager {
	
	public BukkitTask cacheRunnable;
	
	public void startTasks() {
		startCacheTasks();
	}
	
	/**
	 * With refreshTask off nothing is scheduled and cacheRunnable keeps its previous value.
	 */
	private void startCacheTasks() {
		if (!NoRegen.getInstance().getConfig().getBoolean("PermissionsCache.refreshTask"))
			return;
		
		if (NoRegen.getInstance().getConfig().getBoolean("PermissionsCache.async"))
			asyncCacheStart();
		else
			syncCacheStart();
	}
	
	private void asyncCacheStart() {
		cacheRunnable = new BukkitRunnable() {

			@Override
			public void run() {
				for (Player on : Bukkit.getOnlinePlayers()) {
					if (!on.isOnline())
						continue;
					
					NoRegen.getRegenManager().removePlayer(on);
					NoRegen.getRegenManager().loadPlayer(on);
				}
				
			}
			
		}.runTaskTimerAsynchronously(NoRegen.getInstance(), 20, getCacheTaskInterval());
	}
	
	private void syncCacheStart() {
		cacheRunnable = new BukkitRunnable() {

			@Override
			public void run() {
				for (Player on : Bukkit.getOnlinePlayers()) {
					if (!on.isOnline())
						continue;
					
					NoRegen.getRegenManager().removePlayer(on);
					NoRegen.getRegenManager().loadPlayer(on);
				}
			}

		}.runTaskTimer(NoRegen.getInstance(), 20, getCacheTaskInterval());
	}
	
	/**
	 * The config gives seconds and the timer needs ticks: an interval of 30 becomes 600 ticks; the
	 * first run comes after 20 ticks.
	 */
	public int getCacheTaskInterval() {
		return (NoRegen.getInstance().getConfig().getInt("PermissionsCache.interval")*20);
	}
}
