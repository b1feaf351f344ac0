/*
 * Drives the app's online features end to end under Robolectric, each test starting the app
 * through Host and acting only through taps, typed dialog fields and button presses. Results are
 * checked on the requests the app sent (host.request with a CMD number), the activity's ID and
 * goldCoins fields, saved preferences, files under the app's root path, and the server's own
 * records. ask seeds the server directly, bypassing the app, so accounts, coins and challenges can
 * exist before the app logs in. The page helpers must be called in the order a user reaches those
 * pages, since each waits for the previous page's loading to finish.
 */
package com.prilaro.touchmusic_ol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.menu.ChallengeMessage;
import com.menu.ElementOfUI;
import com.menu.MenuUI;
import com.menu.SongMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The online jobs, each run as a user would, against the server stand-in (Host.server). */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * The running app; restart returns a new Host, so tests that restart reassign this field.
	 */
	Host host;

	/**
	 * JUnit runs this after every test, pass or fail, so a server left running by one test never
	 * answers the next.
	 */
	@After
	public void stopServer() {
		Host.server.stop();
	}

	/**
	 * Sends a command straight to the server as another client would, and returns its reply; for
	 * example the reply to a CMD 8 registration carries the new account's "Id". The JSON uses
	 * unquoted keys, which org.json accepts.
	 */
	static JSONObject ask(String json) throws JSONException {
		return Host.server.answer(new JSONObject(json));
	}

	/** Fills the login dialog (or, with a nick name, the register dialog from its link) and sends it. */
	void enter(String account, String password, String nick) {
		// The register link must be pressed before typing, because the nick field exists only in
		// the register dialog; an empty but non-null nick still goes through registration.
		if (nick != null) {
			host.press("txt_toregister");
			host.type("txt_nicename", nick);
		}
		host.type("txt_username", account);
		host.type("txt_password", password);
		host.press("ok");
	}

	/**
	 * ID and goldCoins are -1 while logged out (the refusal tests assert -1), so both turning
	 * non-negative marks a finished login.
	 */
	void loggedIn() {
		host.waitFor(() -> host.activity.ID >= 0 && host.activity.goldCoins >= 0, 10000);
	}

	/** The shown menu elements of this class (by simple name). */
	List<ElementOfUI> shown(String cls) {
		// Matching on the simple class name means the test needs no compile-time access to the
		// menu element types.
		List<ElementOfUI> l = new ArrayList<ElementOfUI>();
		for (ElementOfUI e : host.shown()) {
			if (e.getClass().getSimpleName().equals(cls)) {
				l.add(e);
			}
		}
		return l;
	}

	/** The coins the store and challenge toolbar shows. */
	int shownCoins() {
		// Reads the first UIFloat_Number's "num" field and then its "zhi" field by reflection, so
		// it relies on the toolbar number being the first such element shown.
		return (Integer) Host.field(Host.field(shown("UIFloat_Number").get(0), "num"), "zhi");
	}

	File sd(String path) {
		// Downloads land here: icons as Icon/<song id>.dat and songs under DownLoad/<song id>/.
		return new File(host.activity.rootPath, path);
	}

	/** Opens the store, logged in. */
	void openStore() {
		// Button 2 opens the store from home; the store counts as ready once two text elements
		// show, the first with action 3, and no spinner remains.
		host.tap(2);
		host.waitFor(() -> shown("UIFloat_Text").size() == 2 && shown("UIFloat_Text").get(0).action == 3
				&& shown("UILoading").isEmpty(), 10000);
	}

	/** Opens the store's first category (Pop), its two pages loaded. */
	void openPop() {
		// Four rows means both pages of the category, songs 1001 to 1004, have arrived.
		host.tap(shown("UIFloat_Text").get(0));
		host.waitFor(() -> host.rows().size() == 4 && shown("UILoading").isEmpty(), 10000);
	}

	/** Opens the challenge page, logged in, its list loaded. */
	void openChallenges() {
		// Button 4 opens the challenge page; looking up its CMD 14 request confirms the list was
		// asked for before waiting for loading to end.
		host.tap(4);
		host.request(14);
		host.waitFor(() -> !host.activity.menu.isLoading && shown("UILoading").isEmpty(), 10000);
	}

	/** Takes challenge row i: its song downloaded when needed, accepted (CMD 16), then played. */
	void accept(int i, boolean download) {
		// The row's ChallengeMessage is read from its mCM field; the difficulty button id is 91
		// plus its difficult value, and when a download is needed that button appears only after
		// button 19 has fetched the song.
		host.tapRow(i);
		ChallengeMessage cm = (ChallengeMessage) Host.field(host.rows().get(i), "mCM");
		if (download) {
			host.tap(19);
			host.waitFor(() -> host.find(91 + cm.difficult) != null, 20000);
		}
		host.tap(91 + cm.difficult);
		host.waitFor(() -> host.screen().startsWith("game"), 20000);
	}

	/** Lets the game run to its result page. */
	void toTheResultPage() {
		// Waits up to 60 s for the game object to be gone, menu page 8 with button 21 shown, and
		// every shown element with children to have no animation left, so later taps land on
		// settled elements.
		host.waitFor(() -> host.activity.game == null && host.activity.menu.Page == 8 && host.find(21) != null
				&& host.shown().stream().allMatch(e -> e.children == null || e.animL.isEmpty()), 60000);
	}

	/**
	 * Reads through the application context, so it still works after a restart; it returns null
	 * for an unset key, as the refusal test asserts.
	 */
	static String pref(String key) {
		return Pref.loadString(RuntimeEnvironment.getApplication(), key);
	}

	@Test
	public void noticeShowsAtStart() {
		host = Host.start();
		// CMD 1 is the startup version check; the notice dialog that follows shows the server's
		// welcome text in its "message" view.
		assertEquals(1, host.request(1).optInt("VERSIONCODE"));
		host.waitFor(() -> Host.view("message") != null, 10000);
		assertEquals("Welcome to Touch Music! New songs are in the store.", Host.text("message"));
	}

	@Test
	public void registerFromTheLoginDialog() {
		host = Host.start();
		enter("ann", "pw", "Ann");
		loggedIn();
		assertTrue(ShadowToast.showedToast("Registration succeeded."));
		// A new account starts with 200 coins, both in memory and in the saved coins for its ID,
		// and the same 200 is sent to the server with CMD 13.
		assertEquals(200, host.activity.goldCoins);
		assertEquals(200, Pref.loadCoins(host.activity, host.activity.ID));
		assertEquals("ann", pref("account"));
		JSONObject r = host.request(8);
		assertEquals("ann pw Ann", r.optString("account") + " " + r.optString("password") + " " + r.optString("name"));
		assertEquals(200, host.request(13).optInt("coins"));
	}

	@Test
	public void loginFromTheDialogThenAutoLoginKeepingTheLocalCoins() throws JSONException {
		host = Host.start();
		// Bob's server balance is set to 90 before login, so the 90 the app shows can only have
		// come from the server.
		int id = ask("{CMD:8,account:bob,password:pw,name:Bob}").getInt("Id");
		ask("{CMD:13,Id:" + id + ",coins:90}");
		enter("bob", "pw", null);
		loggedIn();
		assertTrue(ShadowToast.showedToast("Logged in."));
		assertEquals(90, host.activity.goldCoins);
		assertEquals("bob pw", pref("account") + " " + pref("password"));
		// Now the server says 10 while the app has 90 saved locally; after the restart the
		// auto-login (CMD 11, no dialog) keeps the local 90 and pushes it back to the server.
		ask("{CMD:13,Id:" + id + ",coins:10}");
		// Clearing the log ensures the CMD 11 checked below comes from the auto-login, not the
		// earlier dialog login.
		Host.server.requests.clear();
		host = host.restart(false);
		loggedIn();
		assertEquals("bob", host.request(11).optString("account"));
		assertEquals(90, host.activity.goldCoins);
		assertEquals(90, Pref.loadCoins(host.activity, id));
		assertEquals(90, Host.server.coinsOf(id));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws JSONException {
		host = Host.start();
		ask("{CMD:8,account:bob,password:pw,name:Bob}");
		enter("bob", "nope", null);
		host.waitFor(() -> Host.view("txt_loginerror") != null, 10000);
		assertTrue(ShadowToast.showedToast("Wrong account or password."));
		assertEquals("Wrong account or password.", Host.text("txt_loginerror"));
		Host.server.requests.clear();
		enter("", "pw", null);
		// The "?" default tells an absent key from an empty one: the app still sends the empty
		// account.
		assertEquals("", host.request(11).optString("account", "?"));
		host.waitFor(() -> Host.view("txt_loginerror") != null, 10000);
		enter("cat", "pw", "");
		// An empty nick is sent as an empty name and the server refuses the registration.
		assertEquals("", host.request(8).optString("name", "?"));
		host.waitFor(() -> Host.view("txt_loginerror") != null, 10000);
		assertTrue(ShadowToast.showedToast("Registration failed."));
		assertEquals("Registration failed.", Host.text("txt_loginerror"));
		// After all three refusals the app is still logged out and has saved no account.
		assertEquals(-1, host.activity.ID);
		assertNull(pref("account"));
	}

	@Test
	public void storeShowsRecommendedSongsCategoriesAndAListWithIcons() {
		host = Host.start();
		enter("ann", "pw", "Ann");
		loggedIn();
		openStore();
		// The store shows three recommended slots; each gets a sprite once recommandSL_HM holds
		// three songs.
		assertEquals(3, shown("UIFloat_Loading").size());
		assertEquals(200, shownCoins());
		host.waitFor(() -> host.activity.recommandSL_HM.size() == 3, 10000);
		for (ElementOfUI e : shown("UIFloat_Loading")) {
			assertNotNull(e.mainSprite);
		}
		openPop();
		assertEquals(3, host.request(4).optInt("data1"));
		// Icons download in the background; the last icon file having data and the download queue
		// being empty together mean all four are written.
		host.waitFor(() -> sd("Icon/1004.dat").length() > 0 && MenuUI.downIconTSA.size() == 0, 10000);
		for (int i = 1001; i <= 1004; i++) {
			assertTrue(sd("Icon/" + i + ".dat").length() > 0);
		}
		assertEquals("Morning Steps", ((SongMessage) Host.field(host.rows().get(0), "mSM")).projectName);
	}

	@Test
	public void downloadASongThenPlayIt() {
		host = Host.start();
		enter("ann", "pw", "Ann");
		loggedIn();
		openStore();
		openPop();
		host.tapRow(0);
		host.tap(19);
		host.waitFor(() -> host.find(91) != null, 10000);
		assertTrue(sd("DownLoad/1001/song.xml").exists());
		// Buying song 1001 costs 20 coins here: 200 becomes 180 on screen, in the saved coins and
		// on the server, which also counts one download.
		assertEquals(128731, sd("DownLoad/1001/song.m").length());
		assertEquals(180, shownCoins());
		assertEquals(180, Pref.loadCoins(host.activity, host.activity.ID));
		host.waitFor(() -> Host.server.downloadsOf(1001) == 1 && Host.server.coinsOf(1) == 180, 10000);
		host.tap(10);
		host.run(500);
		host.tapRow(0);
		// Reopening the bought song's dialog shows no download button 19.
		assertNull(host.find(19));
		host.tap(10);
		host.runUntil(() -> host.find(10) == null, 2000);
		// Button 13 goes back one level each tap, then button 1 opens the local song list.
		host.tap(13);// back to the store
		host.tap(13);// home
		host.tap(1);
		host.waitFor(() -> downloadedRow() >= 0, 10000);
		assertEquals("Morning Steps", ((SongMessage) Host.field(host.rows().get(downloadedRow()), "mSM")).projectName);
		host.tapRow(downloadedRow());
		host.tap(91);
		host.waitFor(() -> host.screen().startsWith("game"), 10000);
	}

	/** The row of the local list that shows the downloaded song 1001, once laid out, or -1. */
	int downloadedRow() {
		// A row that is not yet laid out sits at y 0, so curPos.mY must be non-zero for the row to
		// count.
		List<Object> rows = host.rows();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getClass().getSimpleName().equals("SongLabel")
					&& ((SongMessage) Host.field(rows.get(i), "mSM")).id == 1001
					&& ((AngleVector) Host.field(rows.get(i), "curPos")).mY != 0) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void downloadNeedsCoinsAndANewEnoughApp() throws JSONException {
		host = Host.start();
		int id = ask("{CMD:8,account:bob,password:pw,name:Bob}").getInt("Id");
		// With 10 coins Bob cannot afford a 20-coin song, so row 0's download is refused with a
		// toast.
		ask("{CMD:13,Id:" + id + ",coins:10}");
		enter("bob", "pw", null);
		loggedIn();
		openStore();
		openPop();
		host.tapRow(0);
		host.tap(19);
		assertTrue(ShadowToast.showedToast("You do not have enough coins."));
		host.tap(10);
		host.run(500);
		host.tapRow(1);
		host.tap(19);
		// Row 1's song asks for a newer app; the dialog's ok starts an activity whose data is the
		// update URL.
		assertEquals("A newer version of the game is needed for this song.", Host.text("message"));
		host.press("ok");
		assertEquals("http://localhost/touchmusic/update.apk",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
		// Neither refusal leaves a song folder or changes the coins.
		assertFalse(sd("DownLoad/1001").exists() || sd("DownLoad/1002").exists());
		assertEquals(10, host.activity.goldCoins);
	}

	@Test
	public void acceptAChallengeDownloadingItsSongThenLoseIt() throws JSONException {
		host = Host.start();
		ask("{CMD:8,account:cat,password:pw,name:Cat}");
		// Cat registers first and so has ID 1, and the challenge is on song 1003 with difficulty 1
		// and a 20-coin stake; Ann, registered next, becomes ID 2.
		int ch = ask("{CMD:10,Id_song:1003,Id_user:1,difficult:1,score:0,acc:0,coins:20}").getInt("Id");
		enter("ann", "pw", "Ann");
		loggedIn();
		openChallenges();
		assertEquals(1, host.rows().size());
		accept(0, true);
		assertEquals(1003, host.request(15).optInt("Id_song"));
		assertEquals(ch, host.request(16).optInt("Id"));
		assertTrue(sd("DownLoad/1003/song.xml").exists());
		// Taking the challenge downloads its song and accepts it: coins go from 200 to 160, then
		// to 140 once the lost game is reported with CMD 18.
		assertEquals(160, host.activity.goldCoins);
		toTheResultPage();
		assertEquals(ch, host.request(18).optInt("Id"));
		assertEquals(140, host.activity.goldCoins);
		host.waitFor(() -> Host.server.coinsOf(2) == 140, 10000);
		// The challenger's copy of the challenge moves to state 3 after the loss.
		assertEquals(3, Host.server.challengesOf(1).getJSONObject(0).getInt("state"));
	}

	@Test
	public void winAChallenge() throws JSONException {
		host = Host.start();
		ask("{CMD:8,account:cat,password:pw,name:Cat}");
		// Song 1 is bundled, so the challenge needs no download and accept is called with false.
		int ch = ask("{CMD:10,Id_song:1,Id_user:1,difficult:2,score:0,acc:0,coins:20}").getInt("Id");
		enter("ann", "pw", "Ann");
		loggedIn();
		openChallenges();
		accept(0, false);
		host.waitFor(() -> AngleUI.curMediaTime >= 6680, 30000); // the last note: a tap on track 0 at 6750 ms
		// The press at (-100, 440) is on track 0 and is held 48 ms so it spans the last note's
		// judging frame.
		host.down(-100, 440);
		host.run(48);
		host.up(-100, 440);
		toTheResultPage();
		assertEquals(ch, host.request(17).optInt("Id"));
		// A win is reported with CMD 17, leaves Ann with 220 coins and puts the challenge in state
		// 2.
		assertEquals(220, host.activity.goldCoins);
		assertEquals(2, Host.server.challengesOf(1).getJSONObject(0).getInt("state"));
	}

	@Test
	public void releaseAChallengeFromTheResultPage() throws JSONException {
		host = Host.start();
		ask("{CMD:8,account:cat,password:pw,name:Cat}");
		// Cat (ID 1) posts three challenges first, so Ann's released challenge gets server Id 4.
		for (int i = 0; i < 3; i++) {
			ask("{CMD:10,Id_song:2,Id_user:1,difficult:0,score:5,acc:1,coins:20}");
		}
		enter("ann", "pw", "Ann");
		loggedIn();
		openStore();
		openPop();
		host.tapRow(0);
		host.tap(19);
		host.waitFor(() -> host.find(91) != null, 20000);
		host.tap(91);
		toTheResultPage();
		host.tap(21);
		// Option 1 of the stake list is 40 coins; after buying the song for 20 and staking 40, Ann
		// has 140.
		host.pick(1);
		host.press("ok");
		host.waitFor(() -> ShadowToast.showedToast("Your challenge has been released."), 10000);
		JSONObject r = host.request(10);
		assertEquals("1001 2 0 40", r.getInt("Id_song") + " " + r.getInt("Id_user") + " " + r.getInt("difficult") + " " + r.getInt("coins"));
		assertEquals(140, host.activity.goldCoins);
		assertEquals(4, Host.server.challengesOf(2).getJSONObject(0).getInt("Id"));
		host = host.restart(false);
		loggedIn();
		openChallenges();
		// After the restart the list shows all four challenges and the CMD 14 request carries
		// data1 3.
		host.waitFor(() -> host.rows().size() == 4 && !host.activity.menu.isLoading, 10000);
		assertEquals(3, host.request(14).optInt("data1"));
		host.tapRow(0);
		// Row 0 is Ann's own challenge, which she may not take; button 23 then narrows the list to
		// her single open challenge with song 1001, stake 40 and state 0.
		assertTrue(ShadowToast.showedToast("You cannot take your own challenge."));
		host.tap(23);
		host.waitFor(() -> host.rows().size() == 1 && !host.activity.menu.isLoading, 10000);
		ChallengeMessage cm = (ChallengeMessage) Host.field(host.rows().get(0), "mCM");
		assertEquals("1001 40 0", cm.songID + " " + cm.coins + " " + cm.state);
	}

	@Test
	public void settledChallengesPayOutOnceAtLogin() throws JSONException {
		host = Host.start();
		ask("{CMD:8,account:ann,password:pw,name:Ann}");
		// Ann posts three challenges with stakes 20, 40 and 60; the first is then lost by its
		// taker (CMD 18) and the second won (CMD 17), the third left open.
		int won = ask("{CMD:10,Id_song:1,Id_user:1,difficult:0,score:5,acc:1,coins:20}").getInt("Id");
		int lost = ask("{CMD:10,Id_song:1,Id_user:1,difficult:0,score:5,acc:1,coins:40}").getInt("Id");
		ask("{CMD:10,Id_song:1,Id_user:1,difficult:0,score:5,acc:1,coins:60}");
		ask("{CMD:18,Id:" + won + "}");
		ask("{CMD:17,Id:" + lost + "}");
		enter("ann", "pw", null);
		loggedIn();
		// The login settles both ended challenges, bringing Ann to 240, and reports their ids in
		// CMD 19's MSG, lost first.
		assertEquals(240, host.activity.goldCoins);
		assertEquals(lost + "," + won + ",", host.request(19).getString("MSG"));
		host.waitFor(() -> Host.server.coinsOf(1) == 240, 10000);
		assertEquals(1, Host.server.challengesOf(1).length());
		Host.server.requests.clear();
		// After the restart the balance is still 240 locally and on the server, so the settled
		// challenges are not paid again.
		host = host.restart(false);
		loggedIn();
		assertEquals(240, host.activity.goldCoins);
		assertEquals(240, Host.server.coinsOf(1));
	}

	@Test
	public void releaseRulesFullAccuracyStakeAndOpenChallengesLimit() throws JSONException {
		host = Host.start();
		ask("{CMD:8,account:ann,password:pw,name:Ann}");
		for (int i = 0; i < 3; i++) {
			ask("{CMD:10,Id_song:2,Id_user:1,difficult:0,score:5,acc:1,coins:20}");
		}
		ask("{CMD:8,account:cat,password:pw,name:Cat}");
		// Cat's challenge has an unbeatable score, so Ann loses it and drops from 200 to 180.
		ask("{CMD:10,Id_song:1,Id_user:2,difficult:0,score:999999,acc:1,coins:20}");
		enter("ann", "pw", null);
		loggedIn();
		openChallenges();
		accept(0, false);
		toTheResultPage();
		// Accuracy is set directly after the game, before the release dialog reads it.
		host.activity.menu.Accuracy = 1f; // stands for a perfect play
		host.tap(21);
		host.pick(0);
		// With accuracy 1 the first stake choice is refused by a toast; the second ok sends the
		// release with the stake raised to 60.
		host.press("ok");
		assertTrue(ShadowToast.showedToast("With 100% accuracy the stake must be at least 60 coins."));
		host.press("ok");
		assertEquals(60, host.request(10).getInt("coins"));
		// Ann already has three open challenges, so the server refuses the fourth; her coins stay
		// 180, no 1.ch file is kept and the server still holds three.
		host.waitFor(() -> ShadowToast.showedToast("You have released too many challenges."), 10000);
		assertEquals(180, host.activity.goldCoins);
		assertFalse(sd("1.ch").exists());
		assertEquals(3, Host.server.challengesOf(1).length());
	}

	@Test
	public void noNetworkAndARefusedConnectionStopTheLoadingWithAToast() {
		host = Host.start();
		enter("ann", "pw", "Ann");
		loggedIn();
		// With the server stopped the connection is refused; the page must still clear its loading
		// state and show no rows.
		Host.server.stop();
		host.tap(4);
		host.waitFor(() -> ShadowToast.showedToast("Cannot connect to the server."), 10000);
		host.waitFor(() -> !host.activity.menu.isLoading && shown("UILoading").isEmpty(), 10000);
		assertTrue(host.rows().isEmpty());
		host.tap(13);
		host.run(500);
		// A null active network makes the store button fail before any connection is tried, with
		// its own toast.
		shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		host.tap(2);
		host.waitFor(() -> ShadowToast.showedToast("No network is available."), 10000);
		host.waitFor(() -> !host.activity.menu.isLoading && shown("UILoading").isEmpty(), 10000);
	}
}
