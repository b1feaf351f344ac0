package com.prilaro.touchmusic_ol;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host's asset listing as a device gives it: Robolectric 4.18.1 lists a file of a sub-folder
 * of the apk's assets as "sub/file", where a device lists the sub-folder "sub" once.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] l = ShadowArscAssetManager14.nativeList(ptr, path);
		// null means there is nothing to list and is passed on unchanged.
		if (l == null) {
			return null;
		}
		Set<String> s = new LinkedHashSet<String>();
		for (String n : l) {
			// For example, "a/b.png" and "a/c.png" become one "a"; LinkedHashSet keeps first-seen
			// order.
			s.add(n.split("/")[0]);
		}
		return s.toArray(new String[0]);
	}
}
