/*
 * Tests the download command through the stub server. Before each test, the plug-in is loaded
 * fresh from the compiled classes into an empty plugins folder. Each test then types command lines
 * as a fake player whose replies collect in a queue. next() runs the scheduler's queued tasks on
 * the test thread until a reply arrives, so work the command posts for the main thread runs there.
 * The tests build small jars whose main class is Hello, serve them by HTTP or file: links, and
 * check the replies, the files and Hello's counters.
 */
package me.elmerio.simpleplugindownloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

// Runs in target/ (see pom.xml), where plugins/ is made anew for each test.
class DownloadTest {

	static final String PREFIX = "§8[§6SimplePluginDownloader§8] ";
	static final String USAGE = PREFIX + "§3/download <Name> <Link>";
	static final File CONFIG = new File("plugins/SimplePluginDownloader/config.yml");

	// The main class of the plug-in jars that the tests make.
	public static class Hello extends JavaPlugin {
		/**
		 * These count onLoad and onEnable calls across every jar made from Hello and are reset in
		 * start(). thread records who ran the last onEnable.
		 */
		static int loaded, enabled;
		static Thread thread;

		public void onLoad() {
			loaded++;
		}

		public void onEnable() {
			enabled++;
			thread = Thread.currentThread();
		}
	}

	@TempDir
	File temp;
	/**
	 * The fake player's replies land here, so next() can tell whether one has come yet.
	 */
	BlockingQueue<String> messages = new LinkedBlockingQueue<>();
	/**
	 * When true, the player holds only the one permission node below. When false, every permission
	 * is denied.
	 */
	boolean permitted = true;
	Player player = new Player() {
		public void sendMessage(String message) {
			messages.add(message);
		}

		public boolean hasPermission(String permission) {
			return permitted && permission.equals("simpleplugindownloader.download");
		}
	};
	JavaPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		// Wiping plugins removes any config.yml left by an earlier test, so enabling writes the
		// default config again.
		delete(new File("plugins"));
		new File("plugins").mkdir();
		// The plugin list is static in the stub, and dispatchCommand stops at the first match, so
		// an earlier test's copy would otherwise take the command.
		Bukkit.getPluginManager().getPlugins().clear();
		Hello.loaded = Hello.enabled = 0;
		// Working in target/, classes is the compiled plug-in folder with its plugin.yml.
		plugin = (JavaPlugin) Bukkit.getPluginManager().loadPlugin(new File("classes"));
		plugin.onLoad();
		Bukkit.getPluginManager().enablePlugin(plugin);
	}

	/**
	 * Deletes depth first. listFiles gives null for a plain file or a missing path, which ends the
	 * recursion there.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		for (File f : files == null ? new File[0] : files) {
			delete(f);
		}
		file.delete();
	}

	/**
	 * The jar holds only plugin.yml. Its main class is found through the parent class loader, e.g.
	 * pluginJar("x") names x with main DownloadTest$Hello.
	 */
	File pluginJar(String name) throws Exception {
		File jar = new File(temp, name + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("plugin.yml"));
			out.write(("name: " + name + "\nmain: " + Hello.class.getName()).getBytes());
		}
		return jar;
	}

	// Runs the tasks, as the server's main thread, until a message comes.
	String next() throws Exception {
		// Polls up to 100 times at 100 ms each, about 10 seconds, before giving up with null.
		for (int i = 0; i < 100 && messages.isEmpty(); i++) {
			Runnable task = Bukkit.getScheduler().poll(100, TimeUnit.MILLISECONDS);
			if (task != null) {
				task.run();
			}
		}
		return messages.poll();
	}

	String send(String line) throws Exception {
		// The command runs on the test thread, so an immediate reply is already queued and next()
		// returns it at once.
		Bukkit.dispatchCommand(player, line);
		return next();
	}

	/**
	 * Reloads the file each time, so earlier edits made through this method are kept.
	 */
	void setConfig(String path, Object value) throws Exception {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(CONFIG);
		config.set(path, value);
		config.save(CONFIG);
	}

	@Test
	void enableWritesTheDefaultConfig() {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(CONFIG);
		assertTrue(config.getBoolean("Permission.Needed"));
		assertEquals("&3The plugin &b%name%&3 has been downloaded!", config.getString("Message.endDownload"));
	}

	@Test
	void downloadSavesLoadsAndEnablesThePlugin() throws Exception {
		byte[] jar = Files.readAllBytes(pluginJar("Hello").toPath());
		// Port 0 lets the system pick a free port. The handler answers every path with the jar's
		// bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, jar.length);
			exchange.getResponseBody().write(jar);
			exchange.close();
		});
		server.start();
		try {
			assertEquals(PREFIX + "§3The plugin §bHello§3 will be downloaded..",
					send("download Hello http://127.0.0.1:" + server.getAddress().getPort() + "/h.jar"));
			// This reply comes only after next() has run the tasks the download queued.
			assertEquals(PREFIX + "§3The plugin §bHello§3 has been downloaded!", next());
		} finally {
			server.stop(0);
		}
		assertEquals(1, Hello.loaded);
		assertEquals(1, Hello.enabled);
		// Enabling must happen on the thread that runs scheduler tasks, which is the test thread
		// here.
		assertEquals(Thread.currentThread(), Hello.thread);
		assertTrue(new File("plugins/Hello.jar").isFile());
	}

	@Test
	void anExistingPluginIsNotDownloadedAgain() throws Exception {
		// The existing file is empty, so a length of 0 afterwards shows it was not overwritten.
		new File("plugins/Hello.jar").createNewFile();
		assertEquals(PREFIX + "§3A plugin with the name §bHello§3 already exists!", send("download Hello file:x"));
		assertEquals(0, new File("plugins/Hello.jar").length());
	}

	@Test
	void otherThanTwoArgumentsShowTheUsage() throws Exception {
		assertEquals(USAGE, send("dl Hello"));
	}

	@Test
	void permissionIsCheckedOnlyWhenNeeded() throws Exception {
		permitted = false;
		// The permission check comes before the argument check: the same empty command is denied
		// at first and gets the usage once Permission.Needed is false.
		assertEquals(PREFIX + "§3You don't have the right permission!", send("download"));
		setConfig("Permission.Needed", false);
		assertEquals(USAGE, send("download"));
	}

	@Test
	void theConsoleIsRefused() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		// A lambda is a CommandSender but not a Player, so the refusal is expected on System.out
		// and not through sendMessage.
		Bukkit.dispatchCommand(messages::add, "download Hello file:x");
		System.setOut(out);
		assertEquals("[SimplePluginDownloader] This command is only for players!", printed.toString().trim());
		assertTrue(messages.isEmpty());
	}

	@Test
	void failedDownloadsShowTheErrorMessage() throws Exception {
		File text = new File(temp, "text.txt");
		Files.writeString(text.toPath(), "no plug-in");
		// Covers a missing file and a file that is not a jar. Each must fail and leave no Bad.jar
		// behind.
		for (String link : new String[] { "file:missing", "file:" + text }) {
			send("download Bad " + link);
			assertEquals(PREFIX + "§3The plugin §bBad§3 couldn't be downloaded!", next());
			assertFalse(new File("plugins/Bad.jar").exists());
		}
		// The jar is valid, but a name containing ../ must still be refused, and nothing gets
		// enabled.
		assertEquals(PREFIX + "§3The plugin §b../x§3 couldn't be downloaded!", send("download ../x file:" + pluginJar("x")));
		assertEquals(0, Hello.enabled);
	}

	@Test
	void configChangesShowInTheNextAnswer() throws Exception {
		setConfig("Prefix.Enabled", false);
		setConfig("Message.startDownload", "&aGetting %name%");
		// With the prefix off, %name% becomes Bad and &a becomes §a.
		assertEquals("§aGetting Bad", send("download Bad file:missing"));
		// Drains the failure reply so the next send reads its own answer.
		next();
		// With the file deleted, the next command still answers and config.yml exists again
		// afterwards.
		CONFIG.delete();
		assertEquals(USAGE, send("download"));
		assertTrue(CONFIG.isFile());
	}

	@Test
	void loadFindsAJarByItsPluginName() throws Exception {
		// The file name differs from the plugin name, and the lookup uses lower case, so load must
		// match on plugin.yml's name ignoring case.
		Files.copy(pluginJar("Hello").toPath(), new File("plugins/other.jar").toPath());
		((COMMAND_download) plugin.getCommand("download").getExecutor()).load("hello");
		assertEquals(1, Hello.enabled);
	}

}
