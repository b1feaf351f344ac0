// Plain stand-in of the com.angle 2D engine (a renderer, not rebuilt), written from the project's callers.
package com.angle;

import android.graphics.Bitmap;

import com.menu.BitmapLoad;

/**
 * Frame size, frame count and pivot of a sprite image. Sizes come from the caller or from the
 * sprite-list numbers, else from the bitmap. No texture is made, so no bitmap is kept.
 */
public class AngleSpriteLayout
{
	public int roWidth;
	public int roHeight;
	public int roFrameCount = 1;
	public AngleVector[] mPivot = new AngleVector[] { new AngleVector() };

	/** w and h are the visible size of the (single) frame. */
	public AngleSpriteLayout(AngleSurfaceView view, Bitmap bitmap, int w, int h)
	{
		roWidth = w;
		roHeight = h;
	}

	/**
	 * Sprite-list layout. data ("bitmapdata"): [0] frame width, [1] frame height, [2] frame count
	 * (frames side by side in the image), [3..7] unused, [8],[9] pivot (set by the caller through
	 * setPivot). A width or height of 0 is taken from the bitmap: from==1 loads the asset at path,
	 * any other value the file at path.
	 */
	public AngleSpriteLayout(AngleSurfaceView view, int[] data, String path, int from)
	{
		roWidth = data[0];
		roHeight = data[1];
		if (data[2] > 1)
			roFrameCount = data[2];
		if (roWidth == 0 || roHeight == 0)
		{
			Bitmap bitmap = from == 1 ? BitmapLoad.createFromAssets(path) : BitmapLoad.createFromSDCard(path);
			if (bitmap != null)
			{
				if (roWidth == 0)
					roWidth = bitmap.getWidth() / roFrameCount;
				if (roHeight == 0)
					roHeight = bitmap.getHeight();
			}
		}
	}

	public void setPivot(float x, float y)
	{
		mPivot[0].set(x, y);
	}

	/** Nothing is held for drawing, so there is nothing to release. */
	public void onDestroy()
	{
	}
}
