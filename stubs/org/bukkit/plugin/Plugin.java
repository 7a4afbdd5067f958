// Stand-in for the Bukkit server's API.
package org.bukkit.plugin;

public interface Plugin {

	void onLoad();

	void onEnable();

	void onDisable();

}
