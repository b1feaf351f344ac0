/*
 * Plays the bundled songs, and songs written by host.download, from the local list into a game,
 * touching track points at computed song times. The outcome is read from gameUI fields, the host's
 * screen text, the vibrator and audio shadows, and the score file. touch, points, combo and result
 * are shared by the play tests: points reproduces the hit scoring so expected scores are derived
 * rather than fixed numbers. The last two tests build theme effects from XML strings through
 * Sax_Effect and drive them directly, without starting the app.
 */
package com.prilaro.touchmusic_ol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.view.KeyEvent;

import com.angle.AngleAbstractSprite;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.menu.ElementOfUI;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.xml.sax.InputSource;

import xml.Effect;
import xml.Sax_Effect;

/**
 * Playing the bundled songs, each job as a user does it from the start. The app's package is
 * instrumented, so its clock is the host's simulated one: each Host.frame() is 17 ms of song time
 * and one engine frame, and a touch is judged at a known song time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.prilaro.touchmusic_ol")
public class PlayTest {
	/** Touches a track point when the next frame, which judges it, is at song time {@code at}. */
	static void touch(Host host, float x, float y, int at) {
		// The clock stops one 17 ms frame short and the press lasts one frame, so the frame
		// landing at song time at judges it; for at 2006 the clock stops at 1989.
		host.playTo(at - 17);
		host.press(x, y, 17);
	}

	/** Points of a hit judged d ms from its note, at factor 1. */
	static int points(int d) {
		// Points fall off linearly over 210 ms either side of the note, truncated: d 4 gives 98, d
		// -6 gives 97, d 1 gives 99, d -104 gives 50.
		return (int) (100 * (1 - Math.abs(d / -210f)));
	}

	static int combo(gameUI game) {
		// comboCount is read by reflection from the game.
		return (Integer) Host.field(game, "comboCount");
	}

	static String result(Host host) {
		// The result page counts as shown once the game is gone, button 20 is present and no
		// element is still animating.
		host.runUntil(() -> host.game() == null && host.find(20) != null
				&& host.shown().stream().allMatch(e -> e.animL.isEmpty()), 30000);
		return host.screen();
	}

	@Test
	public void localListShowsBothSongsJumpsToALetterAndScrollsWithADrag() {
		Host host = Host.start();
		host.tap(1);
		host.runUntil(() -> host.songs().size() == 2, 5000);
		// The two bundled rows sit at y 133 and 233, 100 apart.
		assertEquals(133, host.song("Alpha Beeps")[1], 1);
		assertEquals(233, host.song("Bravo Tones")[1], 1);
		ElementOfUI bar = host.find(8);
		// The tap lands horizontally centred on the letter bar's sprite, at a fixed offset below
		// its top, which jumps the list so Bravo Tones sits at 133.
		host.tap(bar.curPos.mX - bar.mainSprite.roLayout.mPivot[0].mX + bar.mainSprite.roLayout.roWidth / 2f, bar.curPos.mY - bar.mainSprite.roLayout.mPivot[0].mY + 37 + 13.4f * 1.5f);
		host.run(100);
		assertEquals(133, host.song("Bravo Tones")[1], 1);
		assertEquals(33, host.song("Alpha Beeps")[1], 1);
		// Dragging down 60 px in 10 px steps, one per 16 ms, moves the list with the finger; on
		// release it springs back within 1.5 s.
		host.down(0, 300);
		for (int y = 310; y <= 360; y += 10) {
			host.run(16);
			host.move(0, y);
		}
		host.run(16);
		assertEquals(193, host.song("Bravo Tones")[1], 1);
		host.up(0, 360);
		host.run(1500);
		assertEquals(133, host.song("Alpha Beeps")[1], 1);
	}

	@Test
	public void aSongsDialogDifficultyLoadsTheGameAndItsMusicPlaysThroughTheDecoder() {
		Host host = Host.start();
		host.tap(1);
		host.runUntil(() -> host.songs().size() == 2, 5000);
		host.tap(host.song("Alpha Beeps")[0], host.song("Alpha Beeps")[1]);
		host.runUntil(() -> host.find(93) != null, 5000);
		assertNotNull(host.find(91));
		// Button 92 is the middle difficulty; the game loads asynchronously, so the menu is
		// loading right after the tap and the game exists only after playTo(0).
		host.tap(92);
		assertTrue(host.activity.menu.isLoading);
		host.playTo(0);
		assertEquals(3, host.game().trackNum);
		assertEquals(8, ((Note1[]) Host.field(host.game(), "notes")).length);
		// On this default device the music goes through the Audio class's AudioTrack, decoded at
		// 44100 Hz.
		AudioTrack track = ((Audio) Host.field(host.activity.Music, "audio")).mAudioTrack;
		host.waitFor(() -> track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING, 2000);
		assertEquals(44100, track.getSampleRate());
		assertEquals(8045, host.game().TotalTime);
	}

	/** A device with one core under 1 GHz. */
	@Implements(CYActivity.class)
	public static class OneSlowCore extends ShadowActivity {
		@Implementation
		protected int getNumCores() {
			// One core with a maximum frequency below 1 GHz makes the activity play music through
			// SoundClass's MediaPlayer, as the test asserts.
			return 1;
		}

		@Implementation
		protected String getMaxCpuFreq() {
			return "600000";
		}
	}

	@Test
	@Config(shadows = OneSlowCore.class)
	public void oneCoreUnder1GHzPlaysThroughMediaPlayer() {
		// The shadow MediaPlayer reports an 8000 ms duration with no preparation delay, which
		// becomes the game's TotalTime.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		Host host = Host.start();
		assertTrue(((SoundClass) host.activity.Music).player.isPlaying());
		gameUI game = host.play("Alpha Beeps", 0);
		assertTrue(((SoundClass) host.activity.Music).player.isPlaying());
		assertEquals(8000, game.TotalTime);
		assertEquals(2080, ((Note1[]) Host.field(game, "notes"))[0].MediaTime);
		touch(host, 0, 440, 2080);
		assertEquals(1, combo(game));
	}

	@Test
	public void touchesAreJudgedHitMissHoldSlideFlickWithScoreAccuracyAndVibration() {
		Host host = Host.start();
		gameUI game = host.play("Alpha Beeps", 0);
		ShadowVibrator vibrator = shadowOf(host.activity.zhenDong.vibrator);
		touch(host, 0, 440, 2006);
		// Hitting the note at 2010 at 2006 is 4 ms off, worth 98; a hit lights the LED and
		// vibrates for 30 ms.
		assertEquals(points(2010 - 2006), game.mScore.zhi);
		assertTrue(Led.clickLevel > 0.9f);
		assertEquals(30, vibrator.getMilliseconds());
		touch(host, -100, 440, 2805); // 205 ms early: not judged, then missed
		assertEquals(1, combo(game));
		host.playTo(3230);
		// The early touch was not judged and its note then missed, costing 50 and resetting the
		// combo.
		assertEquals(points(4) - 50, game.mScore.zhi);
		assertEquals(0, combo(game));
		assertTrue(host.screen(), host.screen().contains("hits 1 misses 1"));
		host.playTo(4114 - 17); // the hold, 104 ms late, held past its end at 5010
		host.down(100, 440);
		host.playTo(5015);
		host.up(100, 440);
		// Besides points(-104) for starting 104 ms late, the hold adds one point per full 17 ms
		// frame held: (4998 - 4114) / 17 is 52.
		int held = (4998 - 4114) / 17;
		assertEquals(points(4) - 50 + points(4010 - 4114) + held, game.mScore.zhi);
		// The last vibration is now the hold's 60 ms.
		assertEquals(60, vibrator.getMilliseconds());
		int before = game.mScore.zhi;
		host.playTo(5508 - 17); // the slide from track 0 to track 1
		// The drag goes from track 0 to track 1 in 510 ms; a slide scores over 500 on top of its
		// start hit.
		host.drag(-100, 440, 0, 440, 510);
		assertTrue(game.mScore.zhi > before + points(2) + 500);
		assertTrue(host.screen(), host.screen().contains("combo 3 x1 led") && host.screen().contains("misses 1"));
		host.playTo(6511 - 17); // the flick up
		// Moving 20 px up within one frame counts as the flick and raises the combo to 4.
		host.drag(0, 440, 0, 420, 17);
		assertEquals(4, combo(game));
	}

	@Test
	public void aFourTrackSongWithClickEffectsTakesAHitOnItsLastTrack() throws Exception {
		Host host = Host.start();
		// The downloaded song has one note on track 3 at 1990; its info.xml is copied from the
		// second bundled song with a click-effect file added.
		File dir = host.download(3002, "Echo", "<Note tID='3' mt='1990'/>");
		String info = new String(host.activity.getAssets().open("music/2/info.xml").readAllBytes());
		Files.writeString(new File(dir, "info.xml").toPath(), info.replace("</files>", "<file path='ce.xml' parseWay='4'/></files>"));
		gameUI game = host.play("Echo", 0);
		assertEquals(4, game.trackNum);
		touch(host, 150, 270, 2000);
		assertEquals(1, combo(game));
	}

	@Test
	public void songEndShowsResultsKeepsTheBestForNextTimeAndPlaysAgainOrGoesBack() throws Exception {
		Host host = Host.start();
		host.play("Alpha Beeps", 1);
		touch(host, -100, 440, 2006);
		touch(host, 100, 440, 2516);
		touch(host, 0, 440, 3009);
		// Three hits 4, -6 and 1 ms off score 98, 97 and 99; the five untouched notes each cost
		// 50.
		int score = points(4) + points(-6) + points(1) - 5 * 50;
		String screen = result(host);
		assertTrue(screen, screen.contains("result: accuracy 38% score " + score + " max combo 3 best 0 "));
		// The best score is saved to 1/score.xml under downPath, and the next play shows it as
		// "best".
		String best = Files.readString(new File(host.activity.downPath, "1/score.xml").toPath());
		assertTrue(best, best.contains("<s_highest>" + score + "</s_highest>"));
		host.tap(20);
		// Button 20 plays again; without touches that round scores 0 and keeps the earlier best.
		host.playTo(0);
		screen = result(host);
		assertTrue(screen, screen.contains("result: accuracy 0% score 0 max combo 0 best " + score + " "));
		host.tap(10);
		host.runUntil(() -> host.songs().size() == 2, 5000);
	}

	@Test
	public void backKeyPausesAndAsksThenResumesAfterACountdownRestartsAndQuits() {
		Host host = Host.start();
		gameUI game = host.play("Alpha Beeps", 2);
		touch(host, -100, 440, 2006);
		host.playTo(2300);
		host.key(KeyEvent.KEYCODE_BACK);
		// The back key pauses the game and shows exitDlg; its negative button closes the dialog
		// but keeps the pause menu.
		assertTrue(host.screen(), host.screen().contains("score 98 ") && host.screen().contains("paused pause-dialog"));
		assertSame(host.activity.exitDlg, Host.dialog());
		host.activity.exitDlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertNull(Host.dialog());
		int paused = AngleUI.curMediaTime;
		// Btn_Dlg[0] resumes after a countdown: 2.5 s later the song time has barely moved, one
		// more second later it runs.
		host.tap(game.Btn_Dlg[0]);
		host.run(2500);
		assertTrue(host.screen(), host.screen().contains("paused countdown"));
		host.playTo(paused);
		assertTrue(AngleUI.curMediaTime < paused + 100);
		host.run(1000);
		assertTrue(host.screen(), AngleUI.curMediaTime > paused + 900);
		host.tap(game.Btn_Pause);
		host.run(200);
		assertTrue(host.screen(), host.screen().contains("paused pause-dialog"));
		// Btn_Dlg[1] restarts the song with score, combo and counts reset; Btn_Dlg[2] quits to the
		// list.
		host.tap(game.Btn_Dlg[1]);
		host.playTo(100);
		assertTrue(host.screen(), host.screen().contains("score 0 combo 0 x1 led 0.0 hits 0 misses 0"));
		host.tap(game.Btn_Pause);
		host.run(200);
		host.tap(game.Btn_Dlg[2]);
		host.runUntil(() -> host.songs().size() == 2, 5000);
	}

	@Test
	public void aLandscapeSongTurnsTheScreenPlaysAndReturnsToPortraitAndTheMenu() {
		Host host = Host.start();
		gameUI game = host.play("Bravo Tones", 0);
		// A landscape song turns the screen and widens Tools.VPW from 320 to 512 until the menu
		// returns.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
		assertEquals(4, game.trackNum);
		assertEquals(512, Tools.VPW);
		touch(host, -50, 270, 2006);
		assertEquals(points(4), game.mScore.zhi);
		host.tap(game.Btn_Pause);
		host.run(200);
		host.tap(game.Btn_Dlg[2]);
		host.runUntil(() -> host.songs().size() == 2, 5000);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
		assertEquals(320, Tools.VPW);
	}

	@Test
	public void longPressDeletesADownloadedSongButNotABundledOne() throws Exception {
		Host host = Host.start();
		File dir = host.download(3001, "Charlie", null);
		host.tap(1);
		host.runUntil(() -> host.songs().size() == 3, 5000);
		// A 1.2 s press on a downloaded song shows delete button 11, which removes its folder and
		// its row; a bundled song's dialog has no button 11.
		host.press(host.song("Charlie")[0], host.song("Charlie")[1], 1200);
		host.runUntil(() -> host.find(11) != null, 2000);
		host.tap(11);
		host.run(500);
		assertEquals("[Alpha Beeps, Bravo Tones]", host.songs().keySet().toString());
		assertFalse(dir.exists());
		host.press(host.song("Alpha Beeps")[0], host.song("Alpha Beeps")[1], 1200);
		host.runUntil(() -> host.find(10) != null, 2000);
		assertNull(host.find(11));
		assertTrue(host.songs().containsKey("Alpha Beeps"));
	}

	@Test
	public void aDownloadedSongsNameWithAnAmpersandShowsWhole() throws Exception {
		Host host = Host.start();
		// The name is passed already escaped as &amp;; the list must show the unescaped name
		// whole.
		host.download(3001, "Rock &amp; Roll", null);
		host.tap(1);
		host.runUntil(() -> host.songs().size() == 3, 5000);
		assertTrue(host.screen(), host.songs().containsKey("Rock & Roll"));
	}

	/** An effect as a theme's effect file gives it, read by the game's reader. */
	static Effect effect(String sg) throws Exception {
		// The effect XML is wrapped in a non-dynamic Effect element and read by the game's
		// handler, given two sprite slots.
		Sax_Effect h = new Sax_Effect(new AngleAbstractSprite[2]);
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
				"<Effect isDyn=\"false\">" + sg + "</Effect>")), h);
		return (Effect) h.getEffect(null);
	}

	static Object sprite(Effect e, int i, String field) {
		// Reads field from the i-th sprite in the effect's sprite group, by reflection.
		return Host.field(e.mSG.matterL.get(i), field);
	}

	@Test
	public void effectsRunAlphaMoveAndRandomFrameTracksFromPlainData() throws Exception {
		Effect e = effect("<SG><Sprite id=\"1\"><Anim type=\"alpha\" subT=\"1\" sAlpha=\"0\" eAlpha=\"1\" duration=\"100\" repeat=\"-1\"/>"
				+ "<Anim type=\"move\" subT=\"1\" sX=\"0\" eX=\"10\" duration=\"100\" repeat=\"-1\"/></Sprite>"
				+ "<Sprite id=\"1\"><Anim type=\"alpha\" subT=\"1\" sAlpha=\"0.5,0.5\" eAlpha=\"1\" duration=\"100\" repeat=\"-1\"/></Sprite>"
				+ "<Sprite id=\"1\"><Anim type=\"frame\" subT=\"4\" data=\"8,100\"/></Sprite></SG>");
		e.Trigger(0);
		e.run(50);
		// Sprite 0 goes 0 to 1 in alpha and 0 to 10 in x over 100 ms, so at 50 ms both are
		// halfway; sprite 1's start alpha comes from its "0.5,0.5" list, halfway to 1 being 0.75.
		assertEquals(0.5f, (Float) sprite(e, 0, "mAlpha"), 0.01f);
		assertEquals(5f, ((AngleVector) sprite(e, 0, "mPosition")).mX, 0.01f);
		assertEquals(0.75f, (Float) sprite(e, 1, "mAlpha"), 0.01f);
		e.run(150);
		assertEquals(1f, (Float) sprite(e, 1, "mAlpha"), 0.01f);
		// Two copies are triggered at different times and run interleaved; a's random frame
		// staying the same while b runs shows the copies keep their frame state apart.
		Effect a = (Effect) e.copySelf(), b = (Effect) e.copySelf();
		a.Trigger(0);
		b.Trigger(-150);
		a.run(10);
		int frame = (Integer) sprite(a, 2, "curFrame");
		for (int t = 20; t < 100; t += 10) {
			b.run(t);
			a.run(t);
			assertEquals(frame, sprite(a, 2, "curFrame"));
		}
	}

	@Test
	public void effectsTakeTriggersPastTheirSlotsColourListsAndALightsStartPoint() throws Exception {
		Effect e = effect("<SG><Sprite id=\"1\" red=\"0.5\" color=\"0xFF0000,0x00FF00\">"
				+ "<Anim type=\"alpha\" tID=\"0\" duration=\"100\"/></Sprite></SG>");
		e.Trigger(0);
		float[] c = (float[]) sprite(e, 0, "mColor");
		// Red and green summing to 1 with blue 0 holds for either listed colour or any mix of
		// them.
		assertTrue(c[0] + c[1] == 1 && c[2] == 0);
		// The only animation has tID 0; triggering 9 must not break the run, which still reports
		// true.
		e.triggerAnim(9);
		assertTrue(e.run(50));
		Effect light = effect("<SG offsetX=\"5\" lId=\"0\"><Sprite id=\"1\"/></SG>");
		// This Trigger overload is not public, so it is called by reflection with a start point.
		Method trigger = Effect.class.getDeclaredMethod("Trigger", int.class, AngleVector.class);
		trigger.setAccessible(true);
		trigger.invoke(light, 0, new AngleVector(30, 40));
		AngleVector start = (AngleVector) Host.field(light.mSG, "savePos");
		// The light's start point is the given point shifted by offsetX: 30 + 5 is 35, y stays 40.
		assertEquals(35, start.mX, 0);
		assertEquals(40, start.mY, 0);
	}
}
