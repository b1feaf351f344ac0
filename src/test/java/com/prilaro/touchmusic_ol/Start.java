package com.prilaro.touchmusic_ol;

import android.view.KeyEvent;

import net.youmi.android.offers.PointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs CYActivity in its host (Robolectric) to the main menu and prints what the
 * screen shows. `mvn -q test -Dtest=Start -Dscript="tap 3; run 1000"` then plays a script, each
 * step separated by ';': "tap ID [N]" (the menu element with that id, or the N-th such from 0),
 * "at X Y" (a point of the virtual screen), "hold X Y MS" (press a point for MS), "drag X1 Y1 X2 Y2
 * MS" (press, move over MS, lift), "clock MS" (run until the game's song clock reaches MS), "row N"
 * (row N of the list on screen), "key back|volup|voldown", "run MS", in a dialog "type FIELD TEXT",
 * "press ok|cancel|VIEW", "pick N" (spinner item), "points N" (the offers SDK awards N points) and
 * "restart [clear]" (the app again, its data kept or cleared). The screen is printed after each
 * step; in the menu after a further 500 ms. The server stand-in runs from the start to the end,
 * through restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host host = Host.start();
		System.out.println(host.screen());
		// An empty or missing script property splits into one empty step, which the final else
		// skips, so only the first screen is printed.
		for (String step : System.getProperty("script", "").split(";")) {
			// Words are split on whitespace, so a TEXT cannot hold spaces; words beyond those a
			// step reads are ignored.
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap")) {
				host.tap(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0);
			} else if (w[0].equals("at")) {
				host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			} else if (w[0].equals("key")) {
				// Any key word other than back or volup sends volume down.
				host.key(w[1].equals("back") ? KeyEvent.KEYCODE_BACK
						: w[1].equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
			} else if (w[0].equals("points")) {
				PointsManager.getInstance(host.activity).addPoints(Integer.parseInt(w[1]));
			} else if (w[0].equals("run")) {
				host.run(Integer.parseInt(w[1]));
			} else if (w[0].equals("row")) {
				host.tapRow(Integer.parseInt(w[1]));
			} else if (w[0].equals("type")) {
				host.type(w[1], w.length > 2 ? w[2] : "");
			} else if (w[0].equals("press")) {
				host.press(w[1]);
			} else if (w[0].equals("pick")) {
				host.pick(Integer.parseInt(w[1]));
			} else if (w[0].equals("restart")) {
				// Later steps use the new host that restart returns; any second word clears the
				// data, not only "clear".
				host = host.restart(w.length > 1);
			} else if (w[0].equals("hold")) {
				host.press(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Integer.parseInt(w[3]));
			} else if (w[0].equals("drag")) {
				host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]),
						Float.parseFloat(w[4]), Integer.parseInt(w[5]));
			} else if (w[0].equals("clock")) {
				host.playTo(Integer.parseInt(w[1]));
			} else {
				// Unknown words are skipped without the 500 ms run and without a print.
				continue;
			}
			// The extra 500 ms runs only when no game is on screen.
			if (host.game() == null) {
				host.run(500);
			}
			System.out.println("> " + step.trim() + "\n" + host.screen());
		}
		// Host.server is static, so it lasts through restarts; it is stopped only here, after the
		// last step.
		System.out.println("server had: " + Host.server.requests + " files: " + Host.server.fileRequests);
		Host.server.stop();
	}
}
