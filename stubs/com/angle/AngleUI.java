// Plain stand-in of the com.angle 2D engine (a renderer, not rebuilt), written from the project's callers.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

import android.view.MotionEvent;

import com.prilaro.touchmusic_ol.CYActivity;

/**
 * A screen driven by the surface view: each frame calls step() then draw(gl), and touches go to
 * onTouchEvent. The static clock fields are written by the project's UIs; the engine only holds them.
 */
public class AngleUI
{
	public static int OX, OY;
	public static int curMediaTime;
	public static int curPreTime;
	public static int step;

	public CYActivity mActivity;
	public AngleAbstractSprite[] mSpriteArray;

	public AngleUI(AngleActivity activity)
	{
		mActivity = (CYActivity) activity;
	}

	public AngleSurfaceView getSurfaceView()
	{
		return mActivity.mGLSurfaceView;
	}

	public void step() throws InterruptedException
	{
	}

	public void draw(GL10 gl)
	{
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	public void UIclear()
	{
	}
}
