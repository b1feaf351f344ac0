/*
 * Plain stand-in of the ad SDK's update lock, written from the project's callers: the resource
 * package update locks it on one thread and the download and unzip callbacks unlock it on others,
 * and ForceRefreshTask unlocks it when it may not be locked. So it is a flag, not an owned lock:
 * lock() never blocks, any thread may unlock(), and unlocking twice is harmless.
 */
package net.youmi.android.sdk.core.task.state.sync;

import java.util.concurrent.atomic.AtomicBoolean;

public class SyncLock {

	private static final SyncLock instance = new SyncLock();

	private final AtomicBoolean locked = new AtomicBoolean();

	public static SyncLock getInstance() {
		return instance;
	}

	public void lock() {
		locked.set(true);
	}

	public void unlock() {
		locked.set(false);
	}

	public boolean isLocked() {
		return locked.get();
	}
}
