// Plain stand-in of the com.angle 2D engine (a renderer, not rebuilt), written from the project's callers.
package com.angle;

/** A plain sprite; all state is in AngleAbstractSprite. */
public class AngleSprite extends AngleAbstractSprite
{
	public AngleSprite(AngleSpriteLayout layout)
	{
		super(layout);
	}
}
