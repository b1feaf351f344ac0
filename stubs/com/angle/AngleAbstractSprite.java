// Plain stand-in of the com.angle 2D engine (a renderer, not rebuilt), written from the project's callers.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

/** Sprite state (layout, frame, position, scale, colour, blend, flip); nothing is drawn. */
public abstract class AngleAbstractSprite
{
	public AngleSpriteLayout roLayout;
	public int roFrame;
	public AngleVector mPosition = new AngleVector();
	public AngleVector mScale = new AngleVector(1, 1);
	public float mAlpha = 1;
	public float mRed = 1;
	public float mGreen = 1;
	public float mBlue = 1;
	public int blend;
	public int flipWay;
	public boolean isRotate;

	public AngleAbstractSprite(AngleSpriteLayout layout)
	{
		roLayout = layout;
	}

	public void setFrame(int frame)
	{
		roFrame = frame;
	}

	public void setFlip(int way)
	{
		flipWay = way;
	}

	public void draw(GL10 gl)
	{
	}

	public void releaseHardwareBuffers(GL10 gl)
	{
	}
}
