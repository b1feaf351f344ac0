package com.prilaro.touchmusic_ol;

import android.app.AlertDialog;
import android.view.KeyEvent;

import net.youmi.android.offers.PointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs CYActivity in its host (Robolectric) to the main menu and prints what the
 * screen shows. `mvn -q test -Dtest=Start -Dscript="tap 3; run 1000"` then plays a script, each
 * step separated by ';': "tap ID" (the menu element with that id), "at X Y" (a point of the
 * virtual screen), "key back|volup|voldown", "press ok|cancel" (a button of the dialog showing),
 * "points N" (the offers SDK awards N points), "run MS". The screen is printed after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host host = Host.start();
		System.out.println(host.screen());
		for (String step : System.getProperty("script", "").split(";")) {
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap")) {
				host.tap(Integer.parseInt(w[1]));
			} else if (w[0].equals("at")) {
				host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			} else if (w[0].equals("key")) {
				host.key(w[1].equals("back") ? KeyEvent.KEYCODE_BACK
						: w[1].equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
			} else if (w[0].equals("press")) {
				((AlertDialog) Host.dialog()).getButton(w[1].equals("ok") ? AlertDialog.BUTTON_POSITIVE
						: AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (w[0].equals("points")) {
				PointsManager.getInstance(host.activity).addPoints(Integer.parseInt(w[1]));
			} else if (w[0].equals("run")) {
				host.run(Integer.parseInt(w[1]));
			} else {
				continue;
			}
			host.run(500);
			System.out.println("> " + step.trim() + "\n" + host.screen());
		}
	}
}
