// Plain stand-in of the com.angle 2D engine (a renderer, not rebuilt), written from the project's callers.
package com.angle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Creates the surface view in onCreate (without adding it to a layout: the subclass adds it
 * itself) and hands it the current UI.
 */
public class AngleActivity extends Activity
{
	public AngleSurfaceView mGLSurfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new AngleSurfaceView(this);
	}

	public void setUI(AngleUI ui)
	{
		mGLSurfaceView.setUI(ui);
	}
}
