/*
 * Builds CYActivity through Robolectric's full create-start-resume setup and checks what that
 * alone leaves: an ATPlayer as Music, a zhenDong object, the main ViewGroup, the GL view, version
 * code 1, a portrait request and no menu yet.
 */
package com.prilaro.touchmusic_ol;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void onCreateSetsUpPlayerLayoutAndPortraitRequest() {
		CYActivity a = Robolectric.buildActivity(CYActivity.class).setup().get();
		assertTrue(a.Music instanceof ATPlayer);
		assertNotNull(a.zhenDong);
		assertTrue(a.findViewById(R.id.main) instanceof ViewGroup);
		assertNotNull(a.mGLSurfaceView);
		assertEquals(1, a.versionCode);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertNull(a.menu);
	}
}
