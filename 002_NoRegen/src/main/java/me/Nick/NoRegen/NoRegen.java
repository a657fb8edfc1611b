/*
 * Plugin entry point. On enable it stores itself and fresh RegenManager and TaskManager instances
 * in static fields that other classes reach. It then brings config.yml up to date while leaving
 * the RegenRules section untouched, and registers the command and listeners. One tick later it
 * loads the rules, starts the tasks and optionally metrics. On disable it empties the manager's
 * state.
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
	
	@Override
	public void onEnable(){
		
		// This is set first because later steps, including the config updater and listener
		// registration, reach the plugin through getInstance.
		instance = this;
		
		regenManager = new RegenManager();
		taskManager = new TaskManager();
		
		reloadConfig();
		saveDefaultConfig();
		
		ArrayList<String> ignore_sections = new ArrayList<String>();
		
		ignore_sections.add("RegenRules");
		
		try{
			
			// An IOException here is only printed, and enabling continues with the file as it was.
			ConfigUpdater.update(getInstance(), "config.yml", new File("plugins/NoRegenPlus/config.yml"), ignore_sections);
			
		}catch(IOException e){
			e.printStackTrace();
		}
		
		// The config is read again after the updater writes the file, so the added keys are
		// visible from here on.
		reloadConfig();
		
		registerCommands();
		registerListeners();
		
		// Deferred by one tick so that worlds are loaded before the rules are read
		new BukkitRunnable(){
			public void run(){
			
				getRegenManager().loadStartup();
				getTaskManager().startTasks();
				
				if(getConfig().getBoolean("Metrics")){		
					new Metrics(getInstance());
				}
			}
		}.runTaskLater(getInstance(), 1);
	}
	
	@Override
	public void onDisable(){
		getRegenManager().clearAll();
	}
	
	/**
	 * Returns null until onEnable has run, and the same holds for the two manager getters.
	 */
	public static NoRegen getInstance(){
		return instance;
	}
	
	public static RegenManager getRegenManager(){
		return regenManager;
	}
	
	public static TaskManager getTaskManager(){
		return taskManager;
	}
	
	private void registerCommands(){
		getCommand("noregen").setExecutor(new NoRegenCommands());
	}
	
	private void registerListeners(){
		getServer().getPluginManager().registerEvents(new RegainListener(), getInstance());
		getServer().getPluginManager().registerEvents(new OtherListeners(), getInstance());
	}
	
}
