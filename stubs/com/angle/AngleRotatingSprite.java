// Plain stand-in of the com.angle 2D engine (a renderer, not rebuilt), written from the project's callers.
package com.angle;

/** A sprite with a rotation; the int (sprite type 1 or 2 in the sprite list) is not used. */
public class AngleRotatingSprite extends AngleAbstractSprite
{
	public float mRotation;

	public AngleRotatingSprite(AngleSpriteLayout layout, int type)
	{
		super(layout);
		isRotate = true;
	}
}
