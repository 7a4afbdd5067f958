/*
 * Handles the download command: a player gives a name and a link, the jar is fetched into the
 * plugins folder under that name on a worker thread, and then it is loaded and enabled on the
 * server thread. onCommand checks the sender type, the permission and the argument count, then
 * hands the work to downloadPlugin. downloadPlugin streams the bytes, waits for load to finish
 * through the scheduler, and reports each outcome with a configured message whose %name% is
 * replaced by the requested name. isInsidePluginsFolder rejects names whose canonical path leaves
 * the plugins folder, both before writing and before loading.
 */
package me.elmerio.simpleplugindownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class COMMAND_download implements CommandExecutor {

	/**
	 * Supplies every message, prefix and permission setting; each getter rereads the config file
	 * on every call.
	 */
	private Main m;

	public COMMAND_download(Main m) {

		this.m = m;

	}

	/**
	 * Every path returns true, so Bukkit never prints the command's own usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {

			System.out.println("[SimplePluginDownloader] This command is only for players!");
			return true;

		}

		Player p = (Player) sender;

		// The permission is only checked when the config enables it.
		if (m.isPermissionEnabled() && !p.hasPermission(m.getPermission())) {

			p.sendMessage(m.isPrefixEnabled() ? m.getPrefix() + m.getNoPermissionMessage() : m.getNoPermissionMessage());
			return true;

		}

		// Exactly two arguments are accepted, the name and then the link; any other count gets the
		// usage message.
		if (args.length == 2) {

			// The download runs off the server thread so network I/O does not stall the game tick.
			ExecutorService service = Executors.newCachedThreadPool();
			service.execute(() -> downloadPlugin(args[0], args[1], p));

		} else {

			p.sendMessage(m.isPrefixEnabled() ? m.getPrefix() + m.getCommandMessage() : m.getCommandMessage());

		}

		return true;

	}

	public void downloadPlugin(String name, String link, Player p) {

		// Set only once the output stream has been opened, so the catch deletes only a file this
		// call created, never a plugin that already existed.
		File created = null;

		try {

			// For example, the name Foo gives plugins/Foo.jar, and ../Foo resolves outside the
			// folder and is rejected.
			File file = new File("plugins//" + name + ".jar");

			if (!isInsidePluginsFolder(file)) {
				throw new IOException("Invalid plugin name: " + name);
			}

			// An existing jar is never overwritten; the player gets the already-exists message
			// instead.
			if (!file.exists()) {
				p.sendMessage(
						m.isPrefixEnabled()
								? m.getPrefix() + (m.getStartDownloadMessage().contains("%name%")
										? m.getStartDownloadMessage().replace("%name%", name)
										: m.getStartDownloadMessage())
								: (m.getStartDownloadMessage().contains("%name%")
										? m.getStartDownloadMessage().replace("%name%", name)
										: m.getStartDownloadMessage()));

				URL url = new URL(link);
				url.openConnection();

				InputStream reader = url.openStream();
				FileOutputStream writer = new FileOutputStream(file);
				created = file;

				byte[] buffer = new byte[153600];
				int bytesRead = 0;

				// read returns -1 at end of stream, which ends the loop.
				while ((bytesRead = reader.read(buffer)) > 0) {

					writer.write(buffer, 0, bytesRead);
					buffer = new byte[153600];

				}

				writer.close();
				reader.close();

				// Loading a plugin has to happen on the main thread; get() blocks this worker
				// until it is done, so the end message is sent only after a successful load, and a
				// failure in load arrives here wrapped and falls through to the catch.
				Bukkit.getScheduler().callSyncMethod(m, () -> {
					load(name);
					return null;
				}).get();

				p.sendMessage(
						m.isPrefixEnabled()
								? m.getPrefix() + (m.getEndDownloadMessage().contains("%name%")
										? m.getEndDownloadMessage().replace("%name%", name)
										: m.getEndDownloadMessage())
								: (m.getEndDownloadMessage().contains("%name%")
										? m.getEndDownloadMessage().replace("%name%", name)
										: m.getEndDownloadMessage()));

			} else {

				p.sendMessage(m.isPrefixEnabled() ? m.getPrefix() + (m.getPluginAlreadyExistsMessage().contains("%name%")
						? m.getPluginAlreadyExistsMessage().replace("%name%", name)
						: m.getPluginAlreadyExistsMessage()) : (m.getPluginAlreadyExistsMessage().contains("%name%")
								? m.getPluginAlreadyExistsMessage().replace("%name%", name) : m.getPluginAlreadyExistsMessage()));

			}

		} catch (Exception ex) {

			ex.printStackTrace();

			if (created != null) {
				created.delete();
			}

			p.sendMessage(m.isPrefixEnabled()
					? m.getPrefix() + (m.getErrorDownloadMessage().contains("%name%")
							? m.getErrorDownloadMessage().replace("%name%", name) : m.getErrorDownloadMessage())
					: (m.getErrorDownloadMessage().contains("%name%")
							? m.getErrorDownloadMessage().replace("%name%", name) : m.getErrorDownloadMessage()));

		}

	}

	/**
	 * Finds the jar for a name, loads it through the plugin manager, calls onLoad, and then
	 * enables it.
	 */
	public void load(String name) {

		Plugin target = null;

		File pluginDir = new File("plugins");

		if (!pluginDir.isDirectory()) {
			return;
		}

		File pluginFile = new File(pluginDir, name + ".jar");

		if (!isInsidePluginsFolder(pluginFile)) {
			return;
		}

		// Falls back to scanning every jar for one whose plugin description name matches, ignoring
		// case; unreadable jars are skipped.
		if (!pluginFile.isFile()) {

			// look for a jar whose plugin description carries the given name
			for (File f : pluginDir.listFiles()) {

				try {

					if (f.getName().endsWith(".jar")) {
						PluginDescriptionFile desc = Main.getPlugin(Main.class).getPluginLoader()
								.getPluginDescription(f);
						if (desc.getName().equalsIgnoreCase(name)) {

							pluginFile = f;
							break;

						}
					}

				} catch (Exception e) {
				}

			}

		}

		try {

			target = Bukkit.getPluginManager().loadPlugin(pluginFile);

		} catch (Exception e) {
			// Wraps the checked failure so it propagates through callSyncMethod back to
			// downloadPlugin's catch.
			throw new RuntimeException(e);
		}

		target.onLoad();

		Bukkit.getPluginManager().enablePlugin(target);

	}

	/**
	 * Canonical paths resolve ".." and links, so a target counts as inside only if it lies under
	 * plugins and is not the folder itself; an IOException counts as outside.
	 */
	private static boolean isInsidePluginsFolder(File file) {

		try {
			File base = new File("plugins").getCanonicalFile();
			File target = file.getCanonicalFile();
			return target.toPath().startsWith(base.toPath()) && !target.equals(base);
		} catch (IOException e) {
			return false;
		}

	}

}
