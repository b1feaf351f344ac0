/*
 * Score multiplier badge shown near a background sprite. factorUp doubles the factor and picks the
 * frame for it; frames 3 to 0 match factors 2 to 16. It then places the badge and starts
 * ACT_CHANGE. That action runs a scale animation and an alpha fade, and draw overlays an
 * enlarging, fading copy until animOver switches to ACT_STAY. At factor 1 nothing is drawn.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.menu.ElementOfUI;

import javax.microedition.khronos.opengles.GL10;

import xml.AnimAlpha;

public final class ScoreFactor extends ElementOfUI
{
	float start;
	int level,factor;
	AnimAlpha mAlphaA;
	final int ACT_CHANGE=1,ACT_STAY=2;
	public ScoreFactor(AngleAbstractSprite sprite,AngleSprite mBg) 
	{
		super();
		setSprite(sprite, 0);
		mAlphaA=new AnimAlpha();
		factor=1;
		float tempSO=gameCanvas.offsetScale;
		// Places the badge 1 scaled unit to the right of the background, since -54+55 is 1.
		mainSprite.mPosition.mX=mBg.mPosition.mX+(-54+55)*(tempSO);
		start=mBg.mPosition.mY+40*tempSO;
	}
	public void factorUp()
	{
		level++;
		factor*=2;
		// Factors above 16 match no branch, so the previous frame stays.
		if(factor==2)mainSprite.setFrame(3);
		else if(factor==4)mainSprite.setFrame(2);
		else if(factor==8)mainSprite.setFrame(1);
		else if(factor==16)mainSprite.setFrame(0);
		// Each frame step moves the badge 27 scaled units up from start. Frame 3 (factor 2) sits
		// at start, and frame 0 (factor 16) sits 81 units higher.
		mainSprite.mPosition.mY=(mainSprite.roFrame-3)*27*(gameCanvas.offsetScale)+start;
		setAction(ACT_CHANGE, 0);
	}
	public void clear()
	{
		factor=1;
		level=0;
	}
	@Override
	public void setAction(int act, int completion) 
	{
		super.setAction(act, completion);
		if(act==ACT_CHANGE)
		{
			anim_scale.set(3, 1, 3, 1, 300);
			anim_scale.genT();
			anim_scale.start();
			animL.add(anim_scale);
			mAlphaA.set(1.0f, 0.0f, 300);
			mAlphaA.genT();
			mAlphaA.start();
		}
	}
	@Override
	public void animOver() 
	{
		if(action==ACT_CHANGE)
		{
			mainSprite.mScale.set(1,1);
			action=ACT_STAY;
		}
	}
	@Override
	public void draw(GL10 gl)
	{
		if(factor>1)
		{
			mainSprite.mScale.set(curScale);
			mainSprite.draw(gl);
			if(action==ACT_CHANGE)
			{

				mAlphaA.step();
				if(mAlphaA.isAlive())
					mainSprite.mAlpha=mAlphaA.getCurAlpha();
				// The overlay copy is scaled from 3 up to 3+4*progress/duration, and its alpha is
				// then reset to 1 so the next draw is opaque.
				float tempScale=mAlphaA.progress*4.0f/mAlphaA.duration;
				mainSprite.mScale.set(3+tempScale, 3+tempScale);
				mainSprite.draw(gl);
				mainSprite.mAlpha=1.0f;
			}
		}
	}

}
