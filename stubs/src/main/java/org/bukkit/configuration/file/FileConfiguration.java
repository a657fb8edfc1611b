// Stand-in for Bukkit's FileConfiguration: reads values from YAML loaded as nested maps.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Paths are keys joined by dots; a nested map is returned as a section, and keys keep file order.
 */
public abstract class FileConfiguration implements ConfigurationSection {
	
	private final Map<?, ?> map;
	
	protected FileConfiguration(Map<?, ?> map) {
		this.map = map;
	}
	
	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			// An empty path gives null, where Bukkit returns the section itself. A key that YAML
			// loads as a number or boolean is never matched, while Bukkit stores every key as a
			// string.
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value instanceof Map ? new YamlConfiguration((Map<?, ?>) value) : value;
	}
	
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}
	
	public int getInt(String path) {
		return get(path) instanceof Number value ? value.intValue() : 0;
	}
	
	public boolean isString(String path) {
		return get(path) instanceof String;
	}
	
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> values) {
			for (Object value : values) {
				list.add(String.valueOf(value));
			}
		}
		return list;
	}
	
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection section ? section : null;
	}
	
	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}
	
	public boolean contains(String path) {
		return get(path) != null;
	}
	
	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		map.forEach((key, value) -> {
			keys.add(key.toString());
			if (deep && value instanceof Map) {
				for (String subKey : new YamlConfiguration((Map<?, ?>) value).getKeys(true)) {
					keys.add(key + "." + subKey);
				}
			}
		});
		return keys;
	}
}
