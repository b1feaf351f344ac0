package com.prilaro.touchmusic_ol;

import com.angle.AngleAbstractSprite;
import com.angle.AngleVector;
import com.menu.ElementOfUI;

import javax.microedition.khronos.opengles.GL10;

/**
 * Floating text: show() fades alpha from 0.8 to 0 over 1000 and moves it up by 100 over 1500;
 * ACT_WAIT means hidden.
 */
public final class Text extends ElementOfUI{

	@Override
	public void animOver() {
		// Only the show action (ACT_OUT) returns to hidden once an animation finishes.
		if(action==ACT_OUT){
			setAction(ACT_WAIT, 0);
		}
	}

	@Override
	public void draw(GL10 gl) {
		if(action!=ACT_WAIT){
			mainSprite.mAlpha=curAlpha;
			AngleVector pos=mainSprite.mPosition;
			pos.mX=this.center.mX+this.curPos.mX;
			pos.mY=this.center.mY+this.curPos.mY;
			mainSprite.draw(gl);
		}
	}
	public Text(AngleAbstractSprite sprite){
		this.setSprite(sprite, 0);
		this.action=ACT_WAIT;
		anim_alpha.set(0.8f, 0.0f, 1000);
		anim_alpha.genT();
		anim_move.set(0,0,0,-100,1500);
		anim_move.genT();
	}
	public void show(float cx,float cy){
		this.center.set(cx, cy);
		super.setAction(ACT_OUT, 0);
		anim_alpha.start();
		this.animL.add(anim_alpha);
		anim_move.start();
		this.animL.add(anim_move);
	}
}
