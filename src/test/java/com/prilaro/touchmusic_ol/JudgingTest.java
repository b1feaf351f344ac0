package com.prilaro.touchmusic_ol;

import static com.prilaro.touchmusic_ol.PlayTest.combo;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The judging rules the score rests on, each played on a downloaded song whose chart (track 1,
 * x 0) the test writes. Song time runs 17 ms a frame from 0 (the player's resync lands on it, as
 * the track plays on the host's clock), and a note at mt is due at mt + 10, so each touch below is
 * judged at a chosen distance from its note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.prilaro.touchmusic_ol")
public class JudgingTest {
	private Host host;
	private gameUI game;

	private void play(String notes) throws Exception {
		host = Host.start();
		host.download(2002, "Delta", notes);
		game = host.play("Delta", 0);
	}

	/** Touches track 1 so that the frame at song time {@code at} judges it. */
	private void touch(int at, boolean flick) {
		// Starts a frame before at. The 17 ms drag runs exactly one frame, so that frame judges
		// the touch; a flick moves 20 up.
		host.playTo(at - 17);
		host.drag(0, 440, 0, flick ? 420 : 440, 17);
	}

	private void check(int score, int combo, String counts) {
		assertEquals(score, game.mScore.zhi);
		assertEquals(combo, combo(game));
		assertTrue(host.screen(), host.screen().contains(counts));
	}

	@Test
	public void windowRunsFrom150msEarlyTo209msLateAndFromFlicks210msEarly() throws Exception {
		// Each note is due at mt + 10. 1680 touched at 1530 is 150 early and counts; 2191 touched
		// at 2040 is 151 early and does not.
		play("<Note tID='1' mt='1670'/><Note tID='1' mt='2181'/><Note tID='1' mt='2501'/><Note tID='1' mt='3180'/>"
				+ "<Note tID='1' mt='4280' dir='1'/><Note tID='1' mt='4791' dir='1'/>");
		touch(1530, false);
		check(28, 1, "hits 1 misses 0");
		touch(2040, false);
		check(28, 1, "hits 1 misses 0");
		host.playTo(2414);
		check(0, 0, "hits 1 misses 1");
		touch(2720, false);
		check(0, 1, "hits 2 misses 1");
		touch(3400, false);
		check(0, 0, "hits 2 misses 2");
		touch(4080, true);
		check(8, 1, "hits 3 misses 2");
		touch(4590, true);
		check(8, 1, "hits 3 misses 2");
		host.playTo(5015);
		check(0, 0, "hits 3 misses 3");
	}

	@Test
	public void every31stComboDoublesTheFactorAndAMissCostsFactorTimes50() throws Exception {
		StringBuilder notes = new StringBuilder();
		for (int i = 0; i <= 32; i++) {
			// mt is 10 before the touch frame, so each note is due exactly when touched: i 0 gives
			// mt 1690, touched at 1700.
			notes.append("<Note tID='1' mt='").append(17 * (100 + 10 * i) - 10).append("'/>");
		}
		play(notes.toString());
		for (int i = 0; i < 32; i++) {
			touch(17 * (100 + 10 * i), false);
			// The factor becomes 2 on the 31st combo (i 30).
			assertEquals(i < 30 ? 1 : 2, game.stageBar.factor);
		}
		check(3400, 32, "hits 32 misses 0");
		host.playTo(17 * 440);
		// 3400 minus one miss at factor 2 (2 × 50) gives 3300.
		check(3300, 0, "x1 led");
		String screen = PlayTest.result(host);
		assertTrue(screen, screen.contains("result: accuracy 97% score 3300 max combo 32 "));
	}

	@Test
	public void aHoldScoresTheFactorEachFrameHeldUntilItsEndOrTheRelease() throws Exception {
		play("<Note tID='1' mt='1690' other='1' emt='2200'/><Note tID='1' mt='3390' other='1' emt='3900'/>");
		host.playTo(1700 - 17);
		host.press(0, 440, 17 * 32);
		// 100 for the hit plus the factor 1 for each of the 29 frames held.
		check(100 + 29, 1, "hits 1 misses 0");
		host.playTo(3400 - 17);
		host.press(0, 440, 17 * 11);
		check(129 + 100 + 11, 2, "hits 2 misses 0");
		host.playTo(4200);
		check(240, 2, "hits 2 misses 0");
	}
}
