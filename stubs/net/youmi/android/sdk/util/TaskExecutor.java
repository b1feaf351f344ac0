/*
 * Plain stand-in of the ad SDK's task executor, written from the project's callers (OffersBootstrap
 * schedules its tasks here, the downloader stand-in its downloads). One background daemon thread
 * runs the tasks one after another, in the order they were given.
 */
package net.youmi.android.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TaskExecutor");
			t.setDaemon(true);
			return t;
		}
	});

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
