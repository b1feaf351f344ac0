/*
 * Draws an m:ss clock from a single digit sprite by redrawing it at x positions w apart, using
 * frames 0 to 9 for digits and frame 10 for the separator. Paint takes a total number of seconds;
 * for example, 125 draws "2", ":", "0", "5".
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

public final class Time {
	AngleSprite mSprite;
	int w, start;

	public Time(AngleSpriteLayout sc, int px, int py) {
		mSprite = new AngleSprite(sc);
		// Width of one frame, used as the step between characters.
		w = sc.roWidth;
		start = px;
		mSprite.mPosition.mY = py;
	}

	public void Paint(GL10 gl, int num) {
		int m, s;
		m = num / 60;
		s = num % 60;
		// Minutes take one digit below 10 and two digits otherwise.
		if (m < 10) {
			mSprite.mPosition.mX = start;
			mSprite.setFrame(m);
			mSprite.draw(gl);
		} else {
			mSprite.mPosition.mX = start;
			mSprite.setFrame(m / 10);
			mSprite.draw(gl);
			mSprite.mPosition.mX = mSprite.mPosition.mX + w;
			mSprite.setFrame(m % 10);
			mSprite.draw(gl);
		}
		// Each character is placed w to the right of the last one drawn, so the separator follows
		// one or two minute digits.
		mSprite.mPosition.mX = mSprite.mPosition.mX + w;
		mSprite.setFrame(10);
		mSprite.draw(gl);
		// Seconds always take two digits, with a leading 0 frame below 10.
		if (s < 10) {
			mSprite.mPosition.mX = mSprite.mPosition.mX + w;
			mSprite.setFrame(0);
			mSprite.draw(gl);
			mSprite.mPosition.mX = mSprite.mPosition.mX + w;
			mSprite.setFrame(s);
			mSprite.draw(gl);
		} else {
			mSprite.mPosition.mX = mSprite.mPosition.mX + w;
			mSprite.setFrame(s / 10);
			mSprite.draw(gl);
			mSprite.mPosition.mX = mSprite.mPosition.mX + w;
			mSprite.setFrame(s % 10);
			mSprite.draw(gl);
		}
	}
}
