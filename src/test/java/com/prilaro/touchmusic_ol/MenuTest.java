package com.prilaro.touchmusic_ol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.menu.Dialog;
import com.menu.MenuUI;
import com.menu.ScrollList;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.InputSource;

import xml.Sax_SpriteList;

/** The jobs that work from the start: the main menu, settings, help, about, back and volume keys. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void startShowsMainMenuWithMusicPlayingThroughATPlayer() {
		Host host = Host.start();
		for (int id = 1; id <= 8; id++) {
			assertNotNull("button " + id, host.find(id));
		}
		assertTrue(host.activity.Music instanceof ATPlayer);
		// Start returns once the menu shows, not once music plays, so this polls in real time
		// while the player's decoding catches up.
		host.waitFor(() -> !host.activity.Music.isPaused(), 5000);
	}

	@Test
	public void aLoopingTrackFromAFileReplays() throws Exception {
		Host host = Host.start();
		File f = new File(host.activity.getFilesDir(), "loop.mp3");
		try (InputStream in = host.activity.getAssets().open("menu/menu.mp3")) {
			Files.copy(in, f.toPath());
		}
		ATPlayer p = new ATPlayer(new Audio(), true);
		p.setMusic(host.activity, f.getPath(), 3);
		p.setLoop(true);
		p.play();
		Audio a = (Audio) Host.field(p, "audio");
		// A replay of the looping file shows up as a new AudioTrack in the player's Audio, so the
		// test waits up to 20 s of real time for the field to stop holding the first track.
		AudioTrack first = a.mAudioTrack;
		host.waitFor(() -> a.mAudioTrack != first, 20000);
		p.close();
	}

	@Test
	public void settingsTurnVibrationOffAndOnInPrefAndZhen() {
		Host host = Host.start();
		Vibrator v = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Element 3 opens settings; elements 16 and 15 then switch vibration off and on.
		host.tap(3);
		assertEquals(6, host.activity.menu.Page);
		host.tap(16);
		assertFalse(host.activity.zhenDong.isOn);
		assertFalse(Pref.loadBoolean(host.activity, "zhen1"));
		// A 50 ms request while off must leave the shadow vibrator idle, so the switch reaches
		// zhenDong itself and not just Pref.
		host.activity.zhenDong.playVibrate(50);
		assertFalse(shadowOf(v).isVibrating());
		host.tap(15);
		assertTrue(Pref.loadBoolean(host.activity, "zhen1"));
		// Switching back on triggers a vibration, which the shadow records as 31 ms.
		assertEquals(31, shadowOf(v).getMilliseconds());
		assertEquals(0, host.find(15).curFrame);
		host.tap(10);
		// A fresh Zhen reads the stored setting, so the on state must have reached Pref, not just
		// the running object.
		host.runUntil(() -> host.activity.menu.Page == 1 && host.find(16) == null, 2000);
		assertTrue(new Zhen(host.activity).isOn);
	}

	@Test
	public void helpShowsSixPagesWithNextAndPrevious() {
		Host host = Host.start();
		host.tap(6);
		host.runUntil(() -> host.find(17) != null, 5000);
		assertEquals(5, host.activity.menu.Page);
		assertNull("no previous on page 1", host.find(18));
		// Five next taps walk from page 1 to page 6, with 500 ms after each for the page to
		// settle.
		for (int page = 2; page <= 6; page++) {
			host.tap(17);
			host.run(500);
		}
		// On the last page next is gone; one previous tap brings it back.
		assertNull("no next on page 6", host.find(17));
		host.tap(18);
		host.run(500);
		assertNotNull(host.find(17));
		host.tap(10);
		host.runUntil(() -> host.activity.menu.Page == 1, 2000);
	}

	@Test
	public void helpBuiltOnItsThreadJoinsTheScreenOnlyBetweenFrames() throws InterruptedException {
		Host host = Host.start();
		MenuUI menu = host.activity.menu;
		synchronized (menu) {// as the engine's thread holds it through a frame
			host.tap(6);
			// The worker that tap(6) started is the live thread whose class is nested in MenuUI;
			// if none is found, the loop is skipped and only the assertion runs.
			Thread worker = Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t.getClass().getEnclosingClass() == MenuUI.class).findFirst().orElse(null);
			// Polls up to 1000 times, 10 ms apart, until the worker's ThreadInfo shows it blocked
			// or waiting on the menu's own monitor, matched by identity hash code.
			for (int t = 0; t < 1000 && worker != null && worker.isAlive(); t++) {
				ThreadInfo i = ManagementFactory.getThreadMXBean().getThreadInfo(worker.getId());
				LockInfo l = i == null ? null : i.getLockInfo();
				if (l != null && l.getIdentityHashCode() == System.identityHashCode(menu)) {
					break;
				}
				Thread.sleep(10);
			}
			// While this thread holds the monitor, the help dialog must not be in elementV yet,
			// because adding it has to wait for the lock.
			assertFalse(menu.elementV.contains(Host.field(menu, "Dlg_help")));
		}
		// Once the lock is released, frames let the worker finish and the next button appear.
		host.runUntil(() -> host.find(17) != null, 5000);
	}

	@Test
	public void localListEmptiedByDeletesStaysUp() throws ReflectiveOperationException {
		Host host = Host.start();
		host.tap(1);
		host.runUntil(() -> !host.rows().isEmpty() && !host.activity.menu.isLoading, 5000);
		ScrollList list = (ScrollList) Host.field(host.activity.menu, "songScrollList");
		// Deletes go through a copy of the rows, since delLabel changes the list being read; the
		// method is looked up by each row's own class.
		for (Object row : new ArrayList<Object>(host.rows())) {
			ScrollList.class.getMethod("delLabel", row.getClass()).invoke(list, row);
		}
		host.run(500);
		// With every row deleted the list stays on screen, and element 13 still leads back to page
		// 1.
		assertTrue(host.rows().isEmpty());
		host.tap(13);
		host.runUntil(() -> host.activity.menu.Page == 1, 2000);
	}

	@Test
	public void aboutOpensTheTextDialogAndCloses() {
		Host host = Host.start();
		host.tap(5);
		assertEquals(4, host.activity.menu.Page);
		// The about page is recognised by a com.menu.Dialog among the shown elements; after
		// element 10 it must be gone and button 5 back.
		assertTrue(host.shown().stream().anyMatch(e -> e.getClass() == Dialog.class));
		host.tap(10);
		host.runUntil(() -> host.shown().stream().noneMatch(e -> e.getClass() == Dialog.class)
				&& host.find(5) != null, 2000);
	}

	@Test
	public void backKeyShowsTheExitDialogAndVolumeKeysChangeTheVolume() {
		Host host = Host.start();
		// Host.key sends the release to the exit dialog that the press opened.
		host.key(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(host.activity.getText(R.string.exit_1), shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertFalse(host.activity.isFinishing());

		AudioManager am = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 5, so one step down and one up give 4 and 5 whatever middle volume
		// Host.start set.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// a quick press: its release reaches the activity before the dialog takes the focus
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.run(100);
		// The exit dialog already showing stays up, and the activity keeps running after this
		// second back press.
		assertTrue(exit.isShowing());
		assertFalse(host.activity.isFinishing());
		// The positive button finishes the activity and clears the static isActive flag.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(32);
		assertTrue(host.activity.isFinishing());
		assertFalse(CYActivity.isActive);
	}

	@Test
	public void theMenusSpriteListReaderTakesAPictureItsFolderLacks() throws Exception {
		Host host = Host.start();
		Sax_SpriteList h = new Sax_SpriteList(host.activity, "menu", Tools.FROM_ASSETS);
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
				"<s><Sprite id=\"1\" bitmapname=\"none.png\" bitmapdata=\"8,8,1,0,0,0,0,0,4,4\"/></s>")), h);
		assertNotNull(h.getSprites()[1]);
	}
}
