/*
 * Shows a countdown sprite that fades in over 300 ms while a frame animation steps through frames
 * 3, 2 and 1 at 1000 ms each. It then holds for 2200 ms and fades out over 500 ms, so the three
 * stages total 3000 ms, matching the frames. animOver() chains the stages and, after the fade-out,
 * starts play through gameCanvas.Play().
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleAbstractSprite;
import com.menu.ElementOfUI;

import javax.microedition.khronos.opengles.GL10;

public final class Countdown extends ElementOfUI{
	gameCanvas mUI;
	public Countdown(final gameCanvas ui,final AngleAbstractSprite sprite,final int x,final int y){
		setSprite(sprite,0);
		mUI=ui;
		mainSprite.mPosition.set(x, y);
		anim_frame.set(new int[][]{{1000,3},{1000,2},{1000,1}});anim_frame.genT();
	}
	@Override
	public void setAction(final int act,final int dura){
		super.setAction(act,dura);
		if(act==ACT_IN){
			anim_alpha.set(0.f, 1.f, 300);
			anim_alpha.genT();anim_alpha.start();
			animL.add(anim_alpha);
			curAlpha=0.f;
			anim_frame.start();
			otherAnimL.add(anim_frame);
		}
		else if(act==ACT_STAY){
			anim_alpha.set(1.f, 1.f, 2200);
			anim_alpha.genT();anim_alpha.start();
			animL.add(anim_alpha);
		}
		else if(act==ACT_OUT){
			anim_alpha.set(1.f, 0.f, 500);
			anim_alpha.genT();anim_alpha.start();
			animL.add(anim_alpha);			
		}
	}
	@Override
	public void animOver(){
		if(action==ACT_OUT){
			setAction(ACT_WAIT,0);
			mUI.Play();
		}
		else if(action==ACT_IN){
			setAction(ACT_STAY,0);
		}
		else if(action==ACT_STAY){
			setAction(ACT_OUT,0);
		}
	}
	@Override
	public void draw(final GL10 gl) {
		// The frame is reset only when it changes.
		if(mainSprite.roFrame	!=curFrame)mainSprite.setFrame(curFrame);
		mainSprite.mAlpha	=curAlpha;
		mainSprite.draw(gl);
	}
}
