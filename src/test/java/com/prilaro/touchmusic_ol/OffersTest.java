package com.prilaro.touchmusic_ol;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsManager;
import net.youmi.android.offers.download.DownloadSettings;
import net.youmi.android.offers.download.cache.CacheStore;
import net.youmi.android.sdk.base.digest.TextDigest;
import net.youmi.android.sdk.core.task.state.sync.SyncLock;
import net.youmi.android.sdk.util.TaskExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Free coins (points from the offers SDK), buy coins, and the offers startup check at launch. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
	Host h;
	HttpServer http;
	/**
	 * Volatile because the server's handler thread reads it while the test thread sets it between
	 * launches.
	 */
	volatile String answer;// the config answer; null: 404
	/**
	 * Synchronized because the handler thread appends while the test thread reads.
	 */
	final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void tearDown() {
		// Cleared so a later test never reaches this test's stopped server.
		System.clearProperty("offersConfigUrl");
		if (http != null) {
			http.stop(0);
		}
	}

	/** Serves the offers config at /cfg and a package (no zip) at /pkg; returns the base URL. */
	String serveOffers() throws Exception {
		// Port 0 takes any free port, so tests never clash on a fixed one.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			asked.add(x.getRequestURI().toString());
			// /pkg always answers "pk", whatever answer holds, so a package download always
			// succeeds but never yields a zip.
			String a = x.getRequestURI().getPath().equals("/pkg") ? "pk" : answer;
			// -1 sends no body. The length counts chars, which equals the byte count only for
			// ASCII answers like those used here.
			x.sendResponseHeaders(a == null ? 404 : 200, a == null ? -1 : a.length());
			if (a != null) {
				x.getResponseBody().write(a.getBytes());
			}
			x.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		// Points the offers config lookup at this server's /cfg.
		System.setProperty("offersConfigUrl", base + "/cfg");
		return base;
	}

	/** Waits for the tasks queued so far on the ad SDK's executor (it runs them in order). */
	static void drain() throws InterruptedException {
		// One latch task queued last. Because the executor runs tasks in order, it counts down
		// only after every earlier task has finished.
		CountDownLatch l = new CountDownLatch(1);
		TaskExecutor.execute(l::countDown);
		assertTrue(l.await(60, TimeUnit.SECONDS));
	}

	/** Starts the app, registers Ann (200 coins) on the server and logs her in with the login dialog. */
	void login() throws Exception {
		h = Host.start();
		Host.server.answer(new JSONObject("{CMD:8,account:ann,password:pw,name:Ann}"));
		h.type("txt_username", "ann");
		h.type("txt_password", "pw");
		h.press("ok");
		// Ann is the first account registered, so her Id is 1.
		h.waitFor(() -> h.activity.ID == 1 && h.activity.goldCoins == 200, 10000);
		dismissDialogs();// the start's notice
	}

	static void dismissDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
	}

	@Test
	public void launchChecksOffersConfig() throws Exception {
		serveOffers();
		answer = "{}";
		Context c = RuntimeEnvironment.getApplication();
		// A saved version of "5" lets the test see the "{}" answer clear it to "".
		CacheStore.put(c, DownloadSettings.getVersionKey(c), "5", -1L);
		h = Host.start();
		drain();
		assertEquals("", CacheStore.get(c, DownloadSettings.getVersionKey(c), null));
		// The sign is the digest of an empty string, because the saved version was cleared before
		// the request was sent.
		assertTrue(asked.contains("/cfg?sign=" + TextDigest.digest("") + "&code=533"));
		// The check must release the sync lock, or every later check would stay blocked.
		assertFalse(SyncLock.getInstance().isLocked());
	}

	@Test
	public void offersCheckFreesLockOnEveryAnswerAndSkipsWhenDirThere() throws Exception {
		String base = serveOffers();
		h = Host.start();
		drain();
		Context c = h.activity;
		// no config (404); code 0 with no saved package; code 0 with a saved package that fails its md5
		for (String a : new String[] { null, "{\"\":0}", "{\"\":0}" }) {
			answer = a;
			OffersManager.getInstance(c).onAppLaunch();
			drain();
			// The check queues the download behind itself, so one drain is not enough.
			drain();// the package download, queued by the check
			assertFalse(a, SyncLock.getInstance().isLocked());
			if (a != null) {
				CacheStore.put(c, DownloadSettings.getUrlKey(c), base + "/pkg", -1L);
			}
		}
		assertTrue(asked.contains("/pkg"));
		// mkdirs returning true proves the product dir did not exist before this line.
		assertTrue(new File(DownloadSettings.getProductDir(c)).mkdirs());
		int n = asked.size();
		OffersManager.getInstance(c).onAppLaunch();
		drain();
		// With the product dir present, the check must send no request at all.
		assertEquals(n, asked.size());
	}

	@Test
	public void freeCoinsAwardsArrivingPoints() throws Exception {
		login();
		h.tap(7);// the offers wall: the stand-in has none to show
		assertEquals(h.activity.getString(R.string.login_17), ShadowToast.getTextOfLatestToast());
		PointsManager pm = PointsManager.getInstance(h.activity);
		pm.addPoints(30);
		// The points are consumed to 0 and added to the 200 coins, giving 230.
		h.runUntil(() -> pm.queryPoints() == 0 && h.activity.goldCoins == 230, 3000);
		assertEquals("恭喜你获得30金币", ShadowToast.getTextOfLatestToast());
		assertEquals(230, Pref.loadCoins(h.activity, 1));
		// The server learns of the new coins asynchronously, hence the wait.
		h.waitFor(() -> Host.server.coinsOf(1) == 230, 5000);
	}

	@Test
	public void buyCoinsAnswersUnpaid() throws Exception {
		login();
		h.tap(8);
		AlertDialog d = (AlertDialog) Host.dialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.run(500);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("监测到本机尚未安装支付插件"));
		assertNull(Host.dialog());
		assertEquals(200, h.activity.goldCoins);
		assertEquals(200, Pref.loadCoins(h.activity, 1));
	}

	@Test
	public void coinButtonsAndPointsNeedLogin() throws Exception {
		h = Host.start();
		dismissDialogs();// the login dialog and the notice
		// 7 is free coins and 8 is buy coins. Both must refuse without a login and show no dialog.
		for (int id : new int[] { 7, 8 }) {
			ShadowToast.reset();
			h.tap(id);
			assertEquals(h.activity.getString(R.string.login_18), ShadowToast.getTextOfLatestToast());
			assertNull(Host.dialog());
		}
		PointsManager pm = PointsManager.getInstance(h.activity);
		pm.addPoints(20);
		h.run(200);
		// -1 coins means nobody is logged in, so the 20 points stay unclaimed.
		assertEquals(-1, h.activity.goldCoins);
		assertEquals(20, (int) pm.queryPoints());
	}
}
