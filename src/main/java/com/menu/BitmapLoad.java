package com.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images as ARGB_8888 bitmaps at their natural size (BitmapFactory's defaults: no density
 * scaling for streams and files). Both methods return null when the file is missing or cannot be
 * decoded.
 */
public final class BitmapLoad {
	/**
	 * assetPath is relative to the app's assets, e.g. "menu/icon.png".
	 */
	public static Bitmap createFromAssets(String assetPath){
		try {
			// A missing asset makes open throw IOException, which turns into a null bitmap here.
			return decode(getApplication().getAssets().open(assetPath));
		} catch (IOException e) {
			return null;
		}
	}
	/**
	 * absPath is a file path, e.g. "<iconPath>/<id>.dat"; downloaded ".dat" and ".png_" files
	 * hold plain image bytes.
	 */
	public static Bitmap createFromSDCard(String absPath){
		try {
			// FileNotFoundException is an IOException, so a missing file also yields null.
			return decode(new FileInputStream(absPath));
		} catch (IOException e) {
			return null;
		}
	}
	/**
	 * The stream closes even when decoding throws; decodeStream returns null for bytes it cannot
	 * decode.
	 */
	private static Bitmap decode(InputStream is) throws IOException{
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
	/**
	 * No caller hands in a Context and nothing sets one up for this class, so the assets come
	 * from the running Application, which android.app.ActivityThread.currentApplication() returns
	 * on a device and under Robolectric alike. It is a hidden method, so it is reached by
	 * reflection; the public class-loader route (getResourceAsStream("assets/...")) only works
	 * where the apk itself is on the class path, which is not the case under Robolectric.
	 */
	private static Context getApplication() throws IOException{
		try {
			return (Context)Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			// Wrapped as IOException so the callers' catch turns a failed lookup into a null
			// bitmap.
			throw new IOException(e);
		}
	}
}
