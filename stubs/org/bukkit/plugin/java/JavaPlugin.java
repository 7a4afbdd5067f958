// Stand-in for the Bukkit server's API.
package org.bukkit.plugin.java;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin implements Plugin {

	private static final Map<Class<?>, JavaPlugin> loaded = new HashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();

	public void init(PluginDescriptionFile description) {
		for (String name : description.getCommands()) {
			commands.put(name, new PluginCommand(name));
		}
		loaded.put(getClass(), this);
	}

	public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
		// A type never loaded gives null here, whereas Bukkit throws.
		return type.cast(loaded.get(type));
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public Collection<PluginCommand> getCommands() {
		return commands.values();
	}

	public PluginLoader getPluginLoader() {
		return new PluginLoader();
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

}
