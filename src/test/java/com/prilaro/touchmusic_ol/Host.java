package com.prilaro.touchmusic_ol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleAbstractSprite;
import com.angle.AngleUI;
import com.menu.ElementOfUI;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, which Robolectric does not do by itself: external storage is mounted, the
 * configuration change that a requested orientation brings is delivered, the main looper is idled
 * while the engine stand-in's frame loop runs, and touches (in the menu's virtual coordinates)
 * and keys are handed to the app.
 */
public class Host {
	public final ActivityController<CYActivity> controller;
	public final CYActivity activity;
	private int deliveredOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	private Host(ActivityController<CYActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts CYActivity and runs it until the main menu is on screen. */
	public static Host start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host host = new Host(Robolectric.buildActivity(CYActivity.class).setup());
		host.runUntil(() -> host.activity.menu != null && host.activity.menu.Page == 1
				&& host.find(1) != null && host.find(1).action == 3, 10000);
		return host;
	}

	/** Delivers the configuration change of a newly requested orientation. */
	public void rotate() {
		int o = activity.getRequestedOrientation();
		if (o == deliveredOrientation) {
			return;
		}
		boolean land = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		boolean port = o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		if (!land && !port) {
			return;
		}
		deliveredOrientation = o;
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		controller.configurationChange();
	}

	/** Runs the app (frames, messages, orientation changes) for ms of looper time. */
	public void run(int ms) {
		for (int t = 0; t < ms; t += 16) {
			step();
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		rotate();
	}

	/** Runs the app until the condition holds; fails after ms of looper time. */
	public void runUntil(BooleanSupplier condition, int ms) {
		for (int t = 0; !condition.getAsBoolean(); t += 16) {
			if (t > ms) {
				fail("timed out; screen: " + screen());
			}
			step();
		}
	}

	/** Waits, in real time, for a background job, idling the looper meanwhile. */
	public void waitFor(BooleanSupplier condition, int ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; screen: " + screen());
			}
			step();
		}
	}

	private void touch(int action, float vx, float vy) {
		float x = AngleUI.OX + vx * Tools.SCREENBI;
		float y = AngleUI.OY + vy * Tools.SCREENBI;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.mGLSurfaceView.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger down at a point of the virtual screen (menu or game coordinates). */
	public void down(float vx, float vy) {
		touch(MotionEvent.ACTION_DOWN, vx, vy);
	}

	public void move(float vx, float vy) {
		touch(MotionEvent.ACTION_MOVE, vx, vy);
	}

	public void up(float vx, float vy) {
		touch(MotionEvent.ACTION_UP, vx, vy);
	}

	/** A short tap at a point of the virtual screen. */
	public void tap(float vx, float vy) {
		down(vx, vy);
		run(64);
		up(vx, vy);
		run(64);
	}

	/** Taps the middle of the menu element with this id, once the menu's elements stand still. */
	public void tap(int id) {
		runUntil(() -> shown().stream().allMatch(e -> e.animL.isEmpty()), 3000);
		ElementOfUI e = find(id);
		if (e == null) {
			fail("no element " + id + " on screen: " + screen());
		}
		AngleAbstractSprite s = e.mainSprite;
		tap(e.curPos.mX - s.roLayout.mPivot[0].mX + s.roLayout.roWidth / 2f,
				e.curPos.mY - s.roLayout.mPivot[0].mY + s.roLayout.roHeight / 2f);
	}

	/** A key press; the release goes to the window that has the focus then, a dialog if one opened. */
	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Dialog d = dialog();
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		if (d != null) {
			d.dispatchKeyEvent(up);
		} else {
			activity.dispatchKeyEvent(up);
		}
		run(32);
	}

	/** The shown menu element with this id (children included), or null. */
	public ElementOfUI find(int id) {
		for (ElementOfUI e : shown()) {
			if (id(e) == id) {
				return e;
			}
		}
		return null;
	}

	/** The menu elements on screen: visible, not gone or hidden, parents before children. */
	public List<ElementOfUI> shown() {
		List<ElementOfUI> l = new ArrayList<ElementOfUI>();
		if (activity.menu != null && activity.mGLSurfaceView.getCurUI() == activity.menu) {
			for (ElementOfUI e : new ArrayList<ElementOfUI>(activity.menu.elementV)) {
				addShown(e, l);
			}
		}
		return l;
	}

	private static void addShown(ElementOfUI e, List<ElementOfUI> l) {
		if (!(Boolean) get(e, "isVisable") || e.action == 4 || e.action == 5) {
			return;
		}
		l.add(e);
		if (e.children != null) {
			for (ElementOfUI c : e.children) {
				addShown(c, l);
			}
		}
	}

	public static int id(ElementOfUI e) {
		return (Integer) get(e, "ID");
	}

	static Object get(Object o, String name) {
		try {
			Field f = ElementOfUI.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	/** The latest dialog still showing, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** What the screen shows, in one line. */
	public String screen() {
		StringBuilder b = new StringBuilder();
		if (activity.game != null && activity.mGLSurfaceView.getCurUI() == activity.game) {
			b.append("game");
		} else if (activity.menu != null) {
			b.append("menu page ").append(activity.menu.Page).append(" elements [");
			for (ElementOfUI e : shown()) {
				b.append(' ').append(e.getClass().getSimpleName()).append('#').append(id(e));
			}
			b.append(" ]");
		} else {
			b.append("starting");
		}
		b.append(" coins ").append(activity.goldCoins);
		b.append(" vibration ").append(activity.zhenDong.isOn ? "on" : "off");
		b.append(" music ").append(activity.Music.isPaused() ? "paused" : "playing");
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			b.append(" dialog \"").append(shadowOf((AlertDialog) d).getTitle()).append(": ")
					.append(shadowOf((AlertDialog) d).getMessage()).append('"');
		} else if (d != null) {
			b.append(" dialog showing");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			b.append(" toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
		}
		return b.toString();
	}
}
