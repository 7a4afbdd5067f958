// Stand-in for the Bukkit server's API.
package org.bukkit.plugin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Plugin> plugins = new ArrayList<>();

	public List<Plugin> getPlugins() {
		return plugins;
	}

	public Plugin loadPlugin(File file) throws Exception {
		PluginDescriptionFile description = new PluginLoader().getPluginDescription(file);
		ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description);
		plugins.add(plugin);
		return plugin;
	}

	public void enablePlugin(Plugin plugin) {
		// Calls onEnable every time, while Bukkit skips a plugin already enabled.
		plugin.onEnable();
	}

}
