// Stand-in for Bukkit's YamlConstructor.
package org.bukkit.configuration.file;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConstructor extends SafeConstructor {
	
	/**
	 * Adds no handling of "==" serialized objects, unlike Bukkit's.
	 */
	public YamlConstructor() {
		super(new LoaderOptions());
	}
}
