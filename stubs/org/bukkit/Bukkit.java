// Stand-in for the Bukkit server and its API: loads plugins/*.jar, then runs the commands typed on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Bukkit {

	private static final PluginManager pluginManager = new PluginManager();

	private static final BukkitScheduler scheduler = new BukkitScheduler();

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * The label is matched case-sensitively here, while Bukkit's command map lowercases labels.
	 */
	public static boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		for (Plugin plugin : pluginManager.getPlugins()) {
			for (PluginCommand command : ((JavaPlugin) plugin).getCommands()) {
				if (command.getName().equals(words[0]) || command.getAliases().contains(words[0])) {
					return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
				}
			}
		}
		sender.sendMessage("Unknown command: " + words[0]);
		return false;
	}

	// args: the permissions of the player, whose lines start with '/'. Tasks and commands run on the main thread.
	public static void main(String[] args) throws Exception {
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				Plugin plugin = pluginManager.loadPlugin(jar);
				plugin.onLoad();
				pluginManager.enablePlugin(plugin);
			} catch (Exception e) {
				System.out.println("Could not load " + jar + ": " + e);
			}
		}
		List<String> permissions = Arrays.asList(args);
		Player player = new Player() {
			public void sendMessage(String message) {
				System.out.println(message);
			}

			public boolean hasPermission(String permission) {
				return permissions.contains(permission);
			}
		};
		new Thread(() -> {
			new BufferedReader(new InputStreamReader(System.in)).lines().takeWhile(line -> !line.trim().equals("stop"))
					.forEach(line -> scheduler.add(() -> {
				if (line.startsWith("/")) {
					dispatchCommand(player, line.substring(1));
				} else {
					dispatchCommand(System.out::println, line);
				}
			}));
			scheduler.add(() -> {
				for (Plugin plugin : pluginManager.getPlugins()) {
					plugin.onDisable();
				}
				System.exit(0);
			});
		}).start();
		while (true) {
			scheduler.take().run();
		}
	}

}
