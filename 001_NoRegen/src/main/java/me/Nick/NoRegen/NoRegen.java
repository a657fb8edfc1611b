/*
 * Plugin entry point that builds the managers and exposes them, along with itself, through static
 * getters used across the plugin.
 */
package me.Nick.NoRegen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.Nick.NoRegen.Commands.NoRegenCommands;
import com.tchristofferson.configupdater.ConfigUpdater;
import me.Nick.NoRegen.Listeners.OtherListeners;
import me.Nick.NoRegen.Listeners.RegainListener;
import me.Nick.NoRegen.Managers.RegenManager;
import me.Nick.NoRegen.Managers.TaskManager;
import me.Nick.NoRegen.Utils.Metrics;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class NoRegen extends JavaPlugin {
	
	private static NoRegen instance;
	private static RegenManager regenManager;
	private static TaskManager taskManager;
	
	public String Prefix;
	
	public void onEnable() {
		// The statics are set before anything that calls the getters.
		instance = this;
		regenManager = new RegenManager();
		taskManager = new TaskManager();
		
		// The default config is written first, then merged by the updater into the file at the
		// fixed plugins/NoRegenPlus path, and reloadConfig makes the in-memory config match that
		// file; an updater error is only printed.
		saveDefaultConfig();	
		
		try {
			ConfigUpdater.update(getInstance(), "config.yml", new File("plugins/NoRegenPlus/config.yml"), new ArrayList<>());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		reloadConfig();
		
		registerCommands();
		registerListeners();
		
		// Rule loading, the cache timer and metrics start one tick later, after onEnable has
		// returned; until then Prefix is unset and no player has a cache entry.
		new BukkitRunnable() {

			@Override
			public void run() {
				NoRegen.getRegenManager().loadStartup();
				NoRegen.getTaskManager().startTasks();
				if (getConfig().getBoolean("Metrics"))
					new Metrics(NoRegen.getInstance());
			}
			
		}.runTaskLater(this, 1);
	}
	
	public void onDisable() {
		getRegenManager().clearAll();
	}
	
	public static NoRegen getInstance() {
		return instance;
	}
	
	public static RegenManager getRegenManager() {
		return regenManager;
	}
	
	public static TaskManager getTaskManager() {
		return taskManager;
	}
	
	private void registerCommands() {
		this.getCommand("noregen").setExecutor(new NoRegenCommands());
	}
	
	private void registerListeners() {
		this.getServer().getPluginManager().registerEvents(new RegainListener(), this);
		this.getServer().getPluginManager().registerEvents(new OtherListeners(), this);
	}
	
}
