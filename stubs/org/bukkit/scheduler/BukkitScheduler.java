// Stand-in for the Bukkit server's API: the queue of tasks for the server's main thread.
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler extends LinkedBlockingQueue<Runnable> {

	public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
		FutureTask<T> future = new FutureTask<>(task);
		add(future);
		return future;
	}

}
