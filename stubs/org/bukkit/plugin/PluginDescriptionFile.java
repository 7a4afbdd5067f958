// Stand-in for the Bukkit server's API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in) {
		yaml = new Yaml().load(in);
	}

	public String getName() {
		// A missing name gives the text "null", whereas Bukkit rejects such a plugin.yml.
		return String.valueOf(yaml.get("name"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	@SuppressWarnings("unchecked")
	public Set<String> getCommands() {
		Map<String, Object> commands = (Map<String, Object>) yaml.get("commands");
		return commands == null ? Set.of() : commands.keySet();
	}

}
