/*
 * Plain stand-in of the ad SDK's points listener, written from the project's callers
 * (CYActivity implements it).
 */
package net.youmi.android.offers;

public interface PointsChangeNotify {

	void onPointBalanceChange(float balance);
}
