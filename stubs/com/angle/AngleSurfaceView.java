// Plain stand-in of the com.angle 2D engine (a renderer, not rebuilt), written from the project's callers.
package com.angle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * The view that runs the current UI. While attached to a window it runs a frame every 16 ms on
 * the main looper: step() then draw(gl) of the current UI, with a GL10 that does nothing (every
 * GL10 method the project calls returns void). Touches go to the current UI's onTouchEvent.
 */
public class AngleSurfaceView extends View
{
	/** Textures are not made, so loading and clearing them does nothing. */
	public static class TextureEngine
	{
		public void loadTextures(GL10 gl)
		{
		}

		public void clearResourceTextures()
		{
		}
	}

	static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler()
			{
				@Override
				public Object invoke(Object proxy, Method method, Object[] args)
				{
					return null;
				}
			});

	public final TextureEngine mTextureEngine = new TextureEngine();
	private AngleUI mCurUI;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFrame = new Runnable()
	{
		@Override
		public void run()
		{
			drawFrame();
			if (isAttachedToWindow())
				mHandler.postDelayed(this, 16);
		}
	};

	public AngleSurfaceView(Context context)
	{
		super(context);
	}

	public void setUI(AngleUI ui)
	{
		mCurUI = ui;
	}

	public AngleUI getCurUI()
	{
		return mCurUI;
	}

	/** One frame of the current UI: step() then draw(gl). Exceptions from the UI propagate. */
	public void drawFrame()
	{
		AngleUI ui = mCurUI;
		if (ui == null)
			return;
		try
		{
			ui.step();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		ui.draw(NO_GL);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		mHandler.postDelayed(mFrame, 16);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		mHandler.removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		AngleUI ui = mCurUI;
		if (ui == null)
			return false;
		return ui.onTouchEvent(event);
	}
}
