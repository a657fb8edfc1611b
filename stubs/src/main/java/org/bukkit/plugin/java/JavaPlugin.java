// Stand-in for Bukkit's JavaPlugin: a plugin's main class, with its plugin.yml, config and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * The data folder is plugins/NAME under the working folder, NAME being the name in plugin.yml.
 */
public abstract class JavaPlugin implements Plugin {
	
	private final FileConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("plugin.yml"), StandardCharsets.UTF_8));
	private final File configFile = new File("plugins/" + description.getString("name"), "config.yml");
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private FileConfiguration config;
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}
	
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
	}
	
	/**
	 * Copies the jar's config.yml only when the file is missing.
	 */
	public void saveDefaultConfig() {
		if (configFile.exists())
			return;
		try (InputStream in = getResource("config.yml")) {
			configFile.getParentFile().mkdirs();
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Null for a command that plugin.yml does not declare.
	 */
	public PluginCommand getCommand(String name) {
		if (!description.contains("commands." + name))
			return null;
		return commands.computeIfAbsent(name, n -> new PluginCommand(description.getString("commands." + n + ".usage")));
	}
	
	public Server getServer() {
		return Bukkit.getServer();
	}
	
	@Override
	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}
	
	public Logger getLogger() {
		return Logger.getLogger(description.getString("name"));
	}
}
