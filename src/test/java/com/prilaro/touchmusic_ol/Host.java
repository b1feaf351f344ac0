package com.prilaro.touchmusic_ol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.angle.AngleAbstractSprite;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.menu.ChallengeMessage;
import com.menu.ElementOfUI;
import com.menu.SongMessage;
import com.menu.UIHelp;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/**
 * The host's part, which Robolectric does not do by itself: external storage is mounted, the
 * configuration change that a requested orientation brings is delivered, the main looper is idled
 * while the engine stand-in's frame loop runs, and touches (in the menu's virtual coordinates)
 * and keys are handed to the app.
 */
public class Host {
	public final ActivityController<CYActivity> controller;
	public final CYActivity activity;
	/**
	 * Starts at UNSPECIFIED, which rotate() never delivers, so the first portrait or landscape
	 * request always gets delivered once.
	 */
	private int deliveredOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	private Host(ActivityController<CYActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/**
	 * Starts the server stand-in, then CYActivity on a device whose music volume is at its middle,
	 * and runs it until the main menu is on screen.
	 */
	public static Host start() {
		// Mounted before the activity exists, so it finds external storage from its very first
		// call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Set before the activity is built, so the app reads this volume at startup.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		ActivityController<CYActivity> c = Robolectric.buildActivity(CYActivity.class);
		// The server gets the activity object before setup() runs onCreate, so it is up by the
		// time the app first contacts it.
		startServer(c.get());
		return open(c);
	}

	private static Host open(ActivityController<CYActivity> c) {
		Host host = new Host(c.setup());
		// Waits for page 1 with element 1 at action 3. 10000 ms of host time is about 590 frames.
		host.runUntil(() -> host.activity.menu != null && host.activity.menu.Page == 1
				&& host.find(1) != null && host.find(1).action == 3, 10000);
		return host;
	}

	/** Delivers the configuration change of a newly requested orientation. */
	public void rotate() {
		int o = activity.getRequestedOrientation();
		// An orientation already delivered is not delivered again, so frames don't recreate the
		// configuration each time.
		if (o == deliveredOrientation) {
			return;
		}
		boolean land = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		boolean port = o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		// Other values (unspecified, sensor and the like) have no qualifier. They are ignored, and
		// the last delivered value is kept for the next comparison.
		if (!land && !port) {
			return;
		}
		deliveredOrientation = o;
		// Qualifiers are set first, so the configuration passed to configurationChange carries the
		// new orientation.
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		controller.configurationChange();
	}

	/** Runs the app (frames, messages, orientation changes) for ms of host time. */
	public void run(int ms) {
		// Rounds up to whole frames: run(64) runs 4 frames (68 ms), and run(0) runs none.
		for (int t = 0; t < ms; t += 17) {
			frame();
		}
	}

	/**
	 * One frame: the host's clock moves on 17 ms, then what is due runs, so the engine's frame loop
	 * steps the current UI once, 17 ms after the last frame, and the music's decoders fill their
	 * tracks. Where the app's package is instrumented (@Config(instrumentedPackages)), its
	 * System.currentTimeMillis() is this clock, and each frame is exactly 17 ms of song time;
	 * otherwise the game clock follows real time.
	 */
	public void frame() {
		// The clock moves first, so work posted with a delay of up to 17 ms becomes due in this
		// idle.
		ShadowSystemClock.advanceBy(Duration.ofMillis(17));
		shadowOf(Looper.getMainLooper()).idle();
		// After the idle, so an orientation requested during this frame is delivered before the
		// next one.
		rotate();
		try {
			AudioTrackShadow.settle();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the app until the condition holds; fails after ms of host time. */
	public void runUntil(BooleanSupplier condition, int ms) {
		// Checked before each frame, so a condition that already holds runs no frame. With ms 2000
		// it fails at t 2006, after 118 frames.
		for (int t = 0; !condition.getAsBoolean(); t += 17) {
			if (t > ms) {
				fail("timed out; screen: " + screen());
			}
			frame();
		}
	}

	/** Waits, in real time, for a background job, idling the looper meanwhile. */
	public void waitFor(BooleanSupplier condition, int ms) {
		// Wall-clock deadline, because the awaited job runs on its own thread. Each pass still
		// moves host time by a frame.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; screen: " + screen());
			}
			frame();
		}
	}

	private void touch(int action, float vx, float vy) {
		// Virtual to screen pixels. With OX 0 and SCREENBI 1.5, a vx of 100 lands at x 150.
		float x = AngleUI.OX + vx * Tools.SCREENBI;
		float y = AngleUI.OY + vy * Tools.SCREENBI;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.mGLSurfaceView.dispatchTouchEvent(e);
		// The event comes from MotionEvent's pool, so it goes back once dispatched.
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
		// Held for 4 frames and then 4 frames after release, so the UI steps while the finger is
		// down and again after the up.
		run(64);
		up(vx, vy);
		run(64);
	}

	/** Taps the menu element with this id, once it stands still. */
	public void tap(int id) {
		tap(id, 0);
	}

	/**
	 * Taps the n-th menu element with this id (0 first), once it and its parents stand still, or
	 * move only in a loop that never ends (a floating text's drift).
	 */
	public void tap(int id, int n) {
		runUntil(() -> find(id, n) != null && still(find(id, n)), 3000);
		tap(find(id, n));
	}

	private boolean still(ElementOfUI e) {
		// An element counts as still when every animation it has repeats forever (repeatCount -1).
		// An element with no animations is still.
		boolean still = e.animL.stream().allMatch(a -> a.repeatCount == -1);
		for (ElementOfUI p : shown()) {
			// Only the first shown parent that lists e counts, and it must be still too,
			// recursively up to the top.
			if (p.children != null && p.children.contains(e)) {
				return still && still(p);
			}
		}
		return still;
	}

	/** A key press; the release goes to the window that has the focus then, a dialog if one opened. */
	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Looked up between down and up, so a dialog opened by the down receives the release.
		Dialog d = dialog();
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		if (d != null) {
			d.dispatchKeyEvent(up);
		} else {
			activity.dispatchKeyEvent(up);
		}
		// 32 ms is 2 frames.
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
		// Empty unless the menu is the current UI, so during the game find() returns null.
		if (activity.menu != null && activity.mGLSurfaceView.getCurUI() == activity.menu) {
			// Walks a copy, so changes to elementV during the walk do not disturb it.
			for (ElementOfUI e : new ArrayList<ElementOfUI>(activity.menu.elementV)) {
				addShown(e, l);
			}
		}
		return l;
	}

	private static void addShown(ElementOfUI e, List<ElementOfUI> l) {
		// An invisible element, or one at action 4 or 5, is left out together with all its
		// children.
		if (!(Boolean) field(e, "isVisable") || e.action == 4 || e.action == 5) {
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
		return (Integer) field(e, "ID");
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
			b.append(gameScreen());
		} else if (activity.menu != null) {
			b.append("menu page ").append(activity.menu.Page).append(" elements [");
			for (ElementOfUI e : shown()) {
				b.append(' ').append(e.getClass().getSimpleName()).append('#').append(id(e));
			}
			b.append(" ]").append(menuDetail());
		} else {
			b.append("starting");
		}
		b.append(" coins ").append(activity.goldCoins);
		b.append(" vibration ").append(activity.zhenDong.isOn ? "on" : "off");
		b.append(" music ").append(activity.Music.isPaused() ? "paused" : "playing").append(" volume ")
				.append(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		// getShownDialogs keeps dialogs that were since dismissed, so each is checked for
		// isShowing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) {
				continue;
			}
			if (d instanceof AlertDialog) {
				b.append(" dialog \"").append(shadowOf((AlertDialog) d).getTitle()).append(": ")
						.append(shadowOf((AlertDialog) d).getMessage()).append('"');
			} else {
				b.append(" dialog showing");
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			b.append(" toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
		}
		if (activity.isFinishing()) {
			b.append(" finishing");
		}
		return b.toString();
	}

	// ---- the game's server stand-in, android dialogs and list rows ----

	/** The server stand-in of the running start, or null. */
	public static GameServer server;

	private static void startServer(CYActivity a) {
		// The server of the last start is stopped, even one started in another test class's
		// sandbox (its own Host class): it is kept in the JVM's properties as a Closeable.
		Object last = System.getProperties().get(Host.class.getName());
		try {
			if (last instanceof Closeable) {
				((Closeable) last).close();
			}
			// Started after the previous server is closed, which frees what it held.
			server = GameServer.start(a);
			// Stored as a Closeable lambda. Closeable comes from the JDK, which every sandbox
			// shares, so another sandbox's Host can cast and close it.
			System.getProperties().put(Host.class.getName(), (Closeable) server::stop);
		} catch (Exception e) {
			throw new AssertionError("the server stand-in did not start (do other runs hold its ports?)", e);
		}
	}

	/**
	 * The visible view with this id name ("txt_username", or android's "message", "button1" ...;
	 * "ok" and "cancel" name the positive and negative buttons) of the latest showing dialog that
	 * has one, or null.
	 */
	public static View view(String id) {
		id = id.equals("ok") ? "button1" : id.equals("cancel") ? "button2" : id;
		Resources r = RuntimeEnvironment.getApplication().getResources();
		// The app's ids are tried first, then android's. getIdentifier gives 0 for an unknown
		// name.
		int n = r.getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
		n = n != 0 ? n : r.getIdentifier(id, "id", "android");
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// Newest dialog first. isShown also requires the view's parents to be visible and
		// attached.
		for (int i = l.size() - 1; i >= 0; i--) {
			View v = l.get(i).isShowing() ? l.get(i).findViewById(n) : null;
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** Types text into the field with this id name of a showing dialog. */
	public void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Clicks the view with this id name (or "ok", "cancel") of a showing dialog; runs 500 ms. */
	public void press(String id) {
		View v = view(id);
		if (v == null) {
			// fail throws, so performClick is never reached with null.
			fail("no " + id + " in a dialog; screen: " + screen());
		}
		v.performClick();
		// 500 ms is 30 frames.
		run(500);
	}

	/** The text of the view with this id name in a showing dialog, or null. */
	public static String text(String id) {
		View v = view(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** Picks item i of the spinner in the latest dialog. */
	public void pick(int i) {
		// Depth-first through the dialog's views; the first Spinner found is used.
		spinner(dialog().getWindow().getDecorView()).setSelection(i);
	}

	private static Spinner spinner(View v) {
		if (v instanceof Spinner) {
			return (Spinner) v;
		}
		// A view that is not a ViewGroup runs no loop and gives null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Spinner s = spinner(((ViewGroup) v).getChildAt(i));
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Leaves the app (its dialogs close, its frames stop) and starts it again against the same
	 * server, with its data (Pref) kept or, as after clearing them, not.
	 */
	public Host restart(boolean clear) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		// Paused and stopped only; the old activity is not destroyed.
		controller.pause().stop();
		((ViewGroup) activity.mGLSurfaceView.getParent()).removeView(activity.mGLSurfaceView);
		if (clear) {
			// Cleared before the new activity is built, so it starts without saved data.
			Pref.clear(activity, Pref.PREFNAME);
		}
		// startServer is not called again, so the same server and its request log carry over.
		return open(Robolectric.buildActivity(CYActivity.class));
	}

	/** The last request with this CMD the server has had, waiting up to 10 s for it. */
	public JSONObject request(int cmd) {
		// One-slot array, since the lambda cannot assign a local.
		JSONObject[] r = new JSONObject[1];
		waitFor(() -> {
			// Locked on the list while reading, so the server's threads cannot change it mid-walk.
			synchronized (server.requests) {
				for (JSONObject o : server.requests) {
					if (o.optInt("CMD") == cmd) {
						// No break, so the last matching request wins.
						r[0] = o;
					}
				}
			}
			return r[0] != null;
		}, 10000);
		return r[0];
	}

	/** The labels of the list on screen, in list order (each with its fields mSM or mCM). */
	@SuppressWarnings("unchecked")
	public List<Object> rows() {
		Object page = page();
		List<Object> l = page == null ? null : (List<Object>) field(page, "mList");
		return l == null ? new ArrayList<Object>() : l;
	}

	/** The page that the list on screen shows, or null while there is none. */
	private Object page() {
		Object list = field(activity.menu, "songScrollList");
		return list == null || field(list, "listPage") == null ? null
				: ((Object[]) field(list, "listPage"))[(Integer) field(list, "index_LP")];
	}

	/** Taps row i of the list on screen (it must be in view). */
	public void tapRow(int i) {
		Object label = rows().get(i);
		// Sprite 20's layout supplies the row's pivot and size.
		AngleAbstractSprite s = activity.menu.mSpriteArray[20];
		AngleVector p = (AngleVector) field(label, "curPos");
		// Middle = position − pivot + half the size. At x 100 with pivot 50 and width 200, that is
		// 150.
		tap(p.mX - s.roLayout.mPivot[0].mX + s.roLayout.roWidth / 2f,
				p.mY - s.roLayout.mPivot[0].mY + s.roLayout.roHeight / 2f);
	}

	/** The n-th shown menu element with this id (0 first), or null. */
	public ElementOfUI find(int id, int n) {
		for (ElementOfUI e : shown()) {
			// n only counts down once the id matches, because && short-circuits, so n counts
			// matching elements.
			if (id(e) == id && n-- == 0) {
				return e;
			}
		}
		return null;
	}

	/** Taps the middle of this menu element. */
	public void tap(ElementOfUI e) {
		if (e == null) {
			fail("no such element on screen: " + screen());
		}
		float[] p = middle(e);
		tap(p[0], p[1]);
	}

	/** The middle of an element: of its sprite, else of its first text, else its position. */
	@SuppressWarnings("unchecked")
	static float[] middle(ElementOfUI e) {
		List<AngleAbstractSprite> text = (List<AngleAbstractSprite>) field(e, "text");
		// The main sprite, if any; otherwise the first text sprite. With neither, s is null and
		// the bare position is used.
		AngleAbstractSprite s = e.mainSprite != null || text == null ? e.mainSprite : text.get(0);
		// The main sprite (or none) sits at curPos; a text sprite uses its own mPosition.
		AngleVector p = s == e.mainSprite ? e.curPos : s.mPosition;
		return new float[] { s == null ? p.mX : p.mX - s.roLayout.mPivot[0].mX + s.roLayout.roWidth / 2f,
				s == null ? p.mY : p.mY - s.roLayout.mPivot[0].mY + s.roLayout.roHeight / 2f };
	}

	private static String at(float[] p) {
		return " at " + Math.round(p[0]) + ' ' + Math.round(p[1]);
	}

	/** A field of o, declared in its class or a superclass. */
	public static Object field(Object o, String name) {
		// Searches from the object's class upward, so a subclass field shadows a superclass field
		// of the same name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		// An AssertionError, which value() catches when a figure is missing.
		throw new AssertionError("no field " + name);
	}

	// ---- Playing songs: the local list, timed touches in the game, what the game shows ----

	/**
	 * The rows (song or challenge labels) that the list on screen shows; empty while the list
	 * loads, until it has been drawn.
	 */
	private List<Object> shownRows() {
		List<Object> l = new ArrayList<Object>();
		// Empty while loading or until element 14 is shown.
		Object page = activity.menu == null || activity.menu.isLoading || find(14) == null ? null : page();
		if (page != null) {
			for (Object r : (List<?>) field(page, "bufferList")) {
				// A row still at y 0 is not placed yet, so the whole list reads as empty until it
				// is drawn.
				if (((AngleVector) field(r, "curPos")).mY == 0) {
					return new ArrayList<Object>();
				}
				l.add(r);
			}
		}
		return l;
	}

	/** The virtual point of a row's middle. */
	private static float[] point(Object row) {
		AngleVector p = (AngleVector) field(row, "curPos");
		return new float[] { p.mX, p.mY };
	}

	/** The songs the list on screen shows, by name, each with the virtual point of its middle. */
	public Map<String, float[]> songs() {
		Map<String, float[]> m = new LinkedHashMap<String, float[]>();
		for (Object r : shownRows()) {
			// Challenge rows are matched by simple class name and left out.
			if (!(r.getClass().getSimpleName().equals("ChallengeLabel"))) {
				// LinkedHashMap keeps list order. If two songs share a name, the later point is
				// kept.
				m.put(((SongMessage) field(r, "mSM")).projectName, point(r));
			}
		}
		return m;
	}

	/** The virtual point of the middle of the song of this name in the list on screen. */
	public float[] song(String name) {
		float[] p = songs().get(name);
		if (p == null) {
			fail("no song " + name + " on screen: " + screen());
		}
		return p;
	}

	/** From the main menu: the local list, the song, its difficulty (0-2), until the game plays. */
	public gameUI play(String name, int difficulty) {
		tap(1);
		runUntil(() -> songs().containsKey(name), 5000);
		tap(song(name)[0], song(name)[1]);
		// Difficulty 0–2 maps to element ids 91–93.
		runUntil(() -> find(91 + difficulty) != null, 5000);
		tap(91 + difficulty);
		// playTo(0) returns once the game is playing at any song time.
		playTo(0);
		return game();
	}

	/** A press held for ms of host time (a tap, a hold or a long press). */
	public void press(float vx, float vy, int ms) {
		down(vx, vy);
		run(ms);
		// Held for ms rounded up to whole frames, then one frame runs after the release.
		up(vx, vy);
		frame();
	}

	/** Presses, moves a frame at a time in a straight line over ms of host time, and lifts. */
	public void drag(float x1, float y1, float x2, float y2, int ms) {
		down(x1, y1);
		// One move per frame, capped at the end point. With ms 50, moves go to 0.34, 0.68 and 1 of
		// the way; with ms 17, a single move reaches the end.
		for (int t = 17; t < ms + 17; t += 17) {
			frame();
			float f = Math.min(1f, (float) t / ms);
			move(x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
		}
		up(x2, y2);
		frame();
	}

	/** The game, while it is on screen; null otherwise. */
	public gameUI game() {
		return activity.game != null && activity.mGLSurfaceView.getCurUI() == activity.game ? activity.game : null;
	}

	/** Runs the app until the game is playing and its clock (song time) reaches ms. */
	public void playTo(int ms) {
		// Allows ms plus 30 s of host time for loading and the countdown.
		runUntil(() -> game() != null && game().isPlay && AngleUI.curMediaTime >= ms, ms + 30000);
	}

	/**
	 * The game's figures, the pause button's point and, once the pause dialog has opened (its
	 * buttons take no touch while it moves), its buttons'.
	 */
	private String gameScreen() {
		gameUI g = activity.game;
		StringBuilder b = new StringBuilder("game clock " + AngleUI.curMediaTime + " score " + g.mScore.zhi + " combo "
				+ field(g, "comboCount") + " x" + g.stageBar.factor + " led " + Led.clickLevel + " hits "
				+ field(g, "HitCount") + " misses " + field(g, "notHitCount") + (g.isPlay ? "" : " paused")
				+ (g.Dlg_Pause.action == 5 ? "" : " pause-dialog") + (g.mCD.action == 5 ? "" : " countdown")
				+ " pause" + at(middle(g.Btn_Pause)));
		// Buttons are listed only once the dialog is at action 1 with no animation left.
		if (g.Dlg_Pause.action == 1 && g.Dlg_Pause.animL.isEmpty()) {
			String[] names = { "continue", "restart", "menu", "screen" };
			for (int i = 0; i < names.length; i++) {
				if (g.Btn_Dlg[i] != null && g.Btn_Dlg[i].animL.isEmpty()) {
					b.append(' ').append(names[i]).append(at(middle(g.Btn_Dlg[i])));
				}
			}
		}
		return b.toString();
	}

	/**
	 * The rows of the list on screen with their points (a song's name; a challenge's song, player,
	 * stake and state), the help page shown, the figures of the result page.
	 */
	private String menuDetail() {
		StringBuilder b = new StringBuilder();
		for (Object r : shownRows()) {
			if (r.getClass().getSimpleName().equals("ChallengeLabel")) {
				ChallengeMessage c = (ChallengeMessage) field(r, "mCM");
				// A userID of -1 means there is no player to name.
				b.append(" challenge \"").append(c.songName).append(c.userID == -1 ? "\"" : "\" by \"" + c.userName + '"')
						.append(" stake ").append(c.coins).append(" state ")
						.append(activity.getResources().getStringArray(R.array.challenge_state)[c.state]);
			} else {
				b.append(" song \"").append(((SongMessage) field(r, "mSM")).projectName).append('"');
			}
			b.append(at(point(r)));
		}
		for (ElementOfUI e : shown()) {
			if (e instanceof UIHelp) {
				// pageIndex counts from 0.
				b.append(" help page ").append((Integer) field(e, "pageIndex") + 1);
			}
		}
		if (activity.menu.Page == 8 && find(20) != null) {
			Object[] n = (Object[]) field(activity.menu, "scoreUI");
			// substring(1) drops the "=" that value() puts in front.
			b.append(" result: accuracy ").append(value((ElementOfUI) n[2]).substring(1)).append("% score ")
					.append(value((ElementOfUI) n[3]).substring(1)).append(" max combo ")
					.append(value((ElementOfUI) n[4]).substring(1)).append(" best ")
					.append(value((ElementOfUI) n[5]).substring(1));
		}
		return b.toString();
	}

	private static String value(ElementOfUI e) {
		try {
			return "=" + field(field(e, "num"), "zhi");
		} catch (AssertionError ex) {
			return "";
		}
	}

	/**
	 * Puts a song on the SD card as a download leaves it: bundled song 1's files (pictures with a
	 * '_' suffix), a song.xml with this name and the device's id, and, when given, the notes of
	 * its easy chart.
	 */
	public File download(int id, String name, String notes) throws IOException {
		// Called before downPath is read.
		activity.HaveSDCard();
		File dir = new File(activity.downPath, String.valueOf(id));
		dir.mkdirs();
		for (String f : activity.getAssets().list("music/1")) {
			try (InputStream in = activity.getAssets().open("music/1/" + f)) {
				// Pictures get the "_" suffix a download leaves; everything else keeps its name.
				Files.copy(in, new File(dir, f.endsWith(".png") ? f + "_" : f).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.writeString(new File(dir, "song.xml").toPath(), "<song><s_pname>" + name + "</s_pname><s_oname>"
				+ name.toLowerCase() + "</s_oname><s_path>song</s_path><s_songer>Test</s_songer><s_time>0:08</s_time>"
				+ "<s_theme>1</s_theme><s_did>" + activity.deviceID + "</s_did></song>");
		if (notes != null) {
			Files.writeString(new File(dir, "0.xml").toPath(), "<chart><int-array name=\"speed\"><item>160,0,0</item>"
					+ "</int-array><float-array name=\"acc\"><item>0,0,0,0</item></float-array>" + notes + "</chart>");
		}
		return dir;
	}
}
