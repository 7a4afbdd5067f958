/*
 * Registers the download command with the alias dl and keeps a YAML config at
 * plugins/SimplePluginDownloader/config.yml. createPluginDataBase writes default values only when
 * the file is missing, so edited files are left as they are. Every getter recreates the file if it
 * is absent and then loads it again from disk, so changes to the file take effect on the next
 * command without a reload. The text getters turn each & into §, which chat renders as a
 * formatting code.
 */
package me.elmerio.simpleplugindownloader;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	public void onEnable() {

		createPluginDataBase();
		registerCommands();

		System.out.println("[SimplePluginDownloader] The plugin has been activated!");

	}

	public void onDisable() {

		System.out.println("[SimplePluginDownloader] The plugin has been disabled!");

	}

	/**
	 * Creates the folder and then the file; loading the new empty file yields an empty
	 * configuration, which is then filled with defaults and saved. Any exception is ignored, so
	 * enabling continues even if the write fails.
	 */
	public void createPluginDataBase() {

		File file = new File("plugins//SimplePluginDownloader");

		if (!file.exists()) {
			file.mkdir();
		}

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			try {

				f.createNewFile();

				YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);

				// These paths are exactly the keys the getters below read.
				cfg.set("Prefix.Enabled", true);
				cfg.set("Prefix.Prefix", "&8[&6SimplePluginDownloader&8] ");

				cfg.set("Permission.Needed", true);
				cfg.set("Permission.Permission", "simpleplugindownloader.download");

				cfg.set("Message.noPermission", "&3You don't have the right permission!");
				cfg.set("Message.Command", "&3/download <Name> <Link>");

				// %name% is left as it is here; COMMAND_download replaces it with the requested
				// plugin name when it sends the message.
				cfg.set("Message.PluginAlreadyExists", "&3A plugin with the name &b%name%&3 already exists!");

				cfg.set("Message.startDownload", "&3The plugin &b%name%&3 will be downloaded..");
				cfg.set("Message.endDownload", "&3The plugin &b%name%&3 has been downloaded!");
				cfg.set("Message.errorDownload", "&3The plugin &b%name%&3 couldn't be downloaded!");

				cfg.save(f);

			} catch (Exception e) {
			}

		}

	}

	/**
	 * getCommand looks up "download" in the plugin description, so the command must be declared
	 * there for setExecutor to work.
	 */
	public void registerCommands() {

		getCommand("download").setExecutor(new COMMAND_download(this));

		ArrayList<String> aliases = new ArrayList<>();

		aliases.add("dl");

		getCommand("download").setAliases(aliases);

	}

	/**
	 * getBoolean gives false when the key is absent, which turns the prefix off.
	 */
	public boolean isPrefixEnabled() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		return YamlConfiguration.loadConfiguration(f).getBoolean("Prefix.Enabled");

	}

	public String getPrefix() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// replaceAll takes a regex, but & has no special meaning there, so each one is replaced
		// literally: "&8[" becomes "§8[". The file is loaded again for each branch.
		return YamlConfiguration.loadConfiguration(f).getString("Prefix.Prefix").contains("&") ? YamlConfiguration
				.loadConfiguration(f).getString("Prefix.Prefix").replaceAll("&", "§")
				: YamlConfiguration.loadConfiguration(f).getString("Prefix.Prefix");

	}

	public boolean isPermissionEnabled() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// When false, COMMAND_download skips the permission check entirely.
		return YamlConfiguration.loadConfiguration(f).getBoolean("Permission.Needed");

	}

	public String getPermission() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// The node tested with hasPermission; the default is simpleplugindownloader.download.
		return YamlConfiguration.loadConfiguration(f).getString("Permission.Permission");

	}

	public String getNoPermissionMessage() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// If the key is absent, getString returns null and the contains call throws.
		return YamlConfiguration.loadConfiguration(f).getString("Message.noPermission").contains("&")
				? YamlConfiguration.loadConfiguration(f).getString("Message.noPermission").replaceAll("&", "§")
				: YamlConfiguration.loadConfiguration(f).getString("Message.noPermission");

	}

	public String getCommandMessage() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// Sent whenever the argument count is not two.
		return YamlConfiguration.loadConfiguration(f).getString("Message.Command").contains("&")
				? YamlConfiguration.loadConfiguration(f).getString("Message.Command").replaceAll("&", "§")
				: YamlConfiguration.loadConfiguration(f).getString("Message.Command");

	}

	public String getPluginAlreadyExistsMessage() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// Sent when plugins/<name>.jar already exists.
		return YamlConfiguration.loadConfiguration(f).getString("Message.PluginAlreadyExists").contains("&") ? YamlConfiguration
				.loadConfiguration(f).getString("Message.PluginAlreadyExists").replaceAll("&", "§")
				: YamlConfiguration.loadConfiguration(f).getString("Message.PluginAlreadyExists");

	}

	public String getStartDownloadMessage() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// Sent before the connection is opened.
		return YamlConfiguration.loadConfiguration(f).getString("Message.startDownload").contains("&") ? YamlConfiguration
				.loadConfiguration(f).getString("Message.startDownload").replaceAll("&", "§")
				: YamlConfiguration.loadConfiguration(f).getString("Message.startDownload");

	}

	public String getEndDownloadMessage() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// Sent only after the plugin has loaded and been enabled.
		return YamlConfiguration.loadConfiguration(f).getString("Message.endDownload").contains("&") ? YamlConfiguration
				.loadConfiguration(f).getString("Message.endDownload").replaceAll("&", "§")
				: YamlConfiguration.loadConfiguration(f).getString("Message.endDownload");

	}

	public String getErrorDownloadMessage() {

		File f = new File("plugins//SimplePluginDownloader//config.yml");

		if (!f.exists()) {
			this.createPluginDataBase();
		}

		// Sent after any failure during download or load, once a partial file has been removed.
		return YamlConfiguration.loadConfiguration(f).getString("Message.errorDownload").contains("&") ? YamlConfiguration
				.loadConfiguration(f).getString("Message.errorDownload").replaceAll("&", "§")
				: YamlConfiguration.loadConfiguration(f).getString("Message.errorDownload");

	}

}
