/*
 * Plain stand-in of the ad SDK's sync listener, written from the project's callers
 * (OffersCleanupListener implements it).
 */
package net.youmi.android.sdk.core.task.state.sync;

public interface SyncListener {

	void onRefresh();

	void onReset();
}
