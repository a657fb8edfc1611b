// Stand-in for Bukkit's BukkitRunnable: hands itself to the stand-in server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

/**
 * Asynchronous tasks run at their tick on the server's thread, like the others.
 */
public abstract class BukkitRunnable implements Runnable {
	
	private BukkitTask task;
	
	public BukkitTask runTaskLater(Plugin plugin, long delay) {
		return schedule(delay, 0);
	}
	
	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		return schedule(delay, period);
	}
	
	public BukkitTask runTaskAsynchronously(Plugin plugin) {
		return schedule(0, 0);
	}
	
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
		return schedule(delay, period);
	}
	
	public void cancel() {
		task.cancel();
	}
	
	private BukkitTask schedule(long delay, long period) {
		return task = ((StandInServer) Bukkit.getServer()).schedule(this, delay, period);
	}
}
