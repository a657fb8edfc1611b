// Stand-in for Bukkit's YamlConfiguration: SnakeYAML loads the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	
	YamlConfiguration(Map<?, ?> map) {
		super(map);
	}
	
	public static YamlConfiguration loadConfiguration(Reader reader) {
		// Malformed YAML throws here, while Bukkit logs it and returns an empty configuration.
		Map<?, ?> map = new Yaml(new YamlConstructor()).load(reader);
		return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
	}
	
	/**
	 * A missing or unreadable file gives an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			return loadConfiguration(reader);
		} catch (IOException e) {
			return new YamlConfiguration(new LinkedHashMap<>());
		}
	}
}
