/*
 * Plain stand-in of the ad SDK's points account (an ad service is not rebuilt), written from the
 * project's callers. The balance starts at 0 and only rises through addPoints, which no part of
 * the app calls (the offers wall that would award points does not exist here); listeners are told
 * of every change on the main thread.
 */
package net.youmi.android.offers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class PointsManager {

	private static PointsManager instance;

	// one account per application, as on a device, where a process has one application (a test
	// host starts a new application for each test: it gets a new account and no old listeners)
	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new PointsManager();
			instance.app = context.getApplicationContext();
		}
		return instance;
	}

	private Context app;

	private final ArrayList<PointsChangeNotify> notifies = new ArrayList<PointsChangeNotify>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private float balance;

	public synchronized void registerNotify(PointsChangeNotify notify) {
		if (!notifies.contains(notify)) {
			notifies.add(notify);
		}
	}

	public synchronized void unRegisterNotify(PointsChangeNotify notify) {
		notifies.remove(notify);
	}

	public synchronized float queryPoints() {
		return balance;
	}

	public synchronized boolean spendPoints(int points) {
		if (points <= 0 || points > balance) {
			return false;
		}
		balance -= points;
		notifyChange();
		return true;
	}

	public synchronized void addPoints(int points) {
		balance += points;
		notifyChange();
	}

	private void notifyChange() {
		final float now = balance;
		for (final PointsChangeNotify notify : new ArrayList<PointsChangeNotify>(notifies)) {
			main.post(new Runnable() {
				public void run() {
					notify.onPointBalanceChange(now);
				}
			});
		}
	}
}
