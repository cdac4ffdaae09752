package com.ixravio.system.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Factory methods for executors whose threads are managed by this library.
 */
public final class ManagedExecutors {

	private ManagedExecutors() {
	}

	/**
	 * Creates a single-threaded scheduled executor whose thread is a daemon, so it never keeps the JVM alive.
	 * 
	 * @param threadName the name of the executor's thread.
	 * @return a new scheduled executor service.
	 */
	public static ScheduledExecutorService newDaemonSingleThreadScheduledExecutor(final String threadName) {
		return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, threadName);
				thread.setDaemon(true);
				return thread;
			}
		});
	}
}
