// Stand-in for the Bukkit server's API.
package org.bukkit.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

public class PluginLoader {

	public PluginDescriptionFile getPluginDescription(File file) throws IOException {
		try (URLClassLoader jar = new URLClassLoader(new URL[] { file.toURI().toURL() }, null)) {
			InputStream in = jar.getResourceAsStream("plugin.yml");
			if (in == null) {
				// Bukkit throws InvalidDescriptionException here instead.
				throw new FileNotFoundException("No plugin.yml in " + file);
			}
			return new PluginDescriptionFile(in);
		}
	}

}
