// Plain stand-in of the com.angle 2D engine (a renderer, not rebuilt), written from the project's callers.
package com.angle;

/** A 2D vector with the in-place maths the project uses. */
public class AngleVector
{
	public float mX;
	public float mY;

	public AngleVector()
	{
	}

	public AngleVector(float x, float y)
	{
		mX = x;
		mY = y;
	}

	public void set(AngleVector v)
	{
		mX = v.mX;
		mY = v.mY;
	}

	public void set(float x, float y)
	{
		mX = x;
		mY = y;
	}

	public void add(AngleVector v)
	{
		mX += v.mX;
		mY += v.mY;
	}

	/** Rotates in place by an angle in radians. */
	public void rotate(float rad)
	{
		float c = (float) Math.cos(rad);
		float s = (float) Math.sin(rad);
		float x = mX * c - mY * s;
		mY = mX * s + mY * c;
		mX = x;
	}

	public float getLength()
	{
		return (float) Math.sqrt(mX * mX + mY * mY);
	}

	/** Divides by the given current length, leaving a unit vector. */
	public void normalize(float len)
	{
		mX /= len;
		mY /= len;
	}

	public float dis(AngleVector v)
	{
		float dx = mX - v.mX;
		float dy = mY - v.mY;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public float dot(float x, float y)
	{
		return mX * x + mY * y;
	}
}
