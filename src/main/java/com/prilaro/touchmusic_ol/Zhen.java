/*
 * Wraps the system vibrator behind an on/off flag loaded from and saved to preferences.
 * playVibrate and Stop do nothing while the flag is off.
 */
package com.prilaro.touchmusic_ol;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibration only happens when the setting saved under Pref.ZHEN_GAME is on.
 */
public final class Zhen {
	Vibrator vibrator = null;
	public boolean isOn;

	public Zhen(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		isOn = Pref.loadBoolean(context, Pref.ZHEN_GAME);
	}

	public void save(Context context) {
		Pref.saveBoolean(context, Pref.ZHEN_GAME, isOn);
	}

	/**
	 * The time goes to Vibrator.vibrate, which takes milliseconds.
	 */
	public void playVibrate(int time) {
		if (isOn)
			vibrator.vibrate(time);
	}

	public void Stop() {
		if (isOn)
			vibrator.cancel();
	}
}
