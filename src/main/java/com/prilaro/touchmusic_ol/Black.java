/*
 * Draws a full-screen overlay that fades in or out. After a fade-in, messageID decides the next
 * step: 2 or 3 ends the game, clearing resource textures and destroying the sprite layout, and 1
 * restarts through gameCanvas.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleAbstractSprite;
import com.menu.ElementOfUI;

import javax.microedition.khronos.opengles.GL10;

public final class Black extends ElementOfUI{
	int messageID;//2,3退出,1重新
	gameCanvas mUI;
	boolean gameIsOver;
	public Black(final gameCanvas ui,final AngleAbstractSprite sprite){		
		setSprite(sprite,0);
		mUI=ui;
		mainSprite.roLayout.setPivot(8.f, 8.f);
	}
	void init(){
		mainSprite.mPosition.set(0.f,Tools.VPH/2);
		// For example, VPW 800 gives an x scale of 51.
		mainSprite.mScale.set(Tools.VPW/16+1,Tools.VPH/16+1);
	}
	public void setAction(final int act,final int dura,final int msg){
		super.setAction(act, dura);
		// ACT_IN fades in and keeps msg for animOver(). ACT_OUT fades out. A zero duration sets
		// the final alpha at once.
		if(act==ACT_IN){
			messageID=msg;
			anim_alpha.set(0.f, 1.f, dura);anim_alpha.genT();anim_alpha.start();
			animL.add(anim_alpha);
			if(dura==0)curAlpha=1.f;else curAlpha=0.f;
		}
		else if(act==ACT_OUT){
			anim_alpha.set(1.f, 0.f, dura);anim_alpha.genT();anim_alpha.start();
			animL.add(anim_alpha);
			if(dura==0)curAlpha=0.f;else curAlpha=1.f;
		}
	}
	public void animOver() {
		// A finished fade-out only returns to waiting; a finished fade-in also acts on messageID.
		if(action==ACT_OUT)setAction(ACT_WAIT,0);
		else if(action==ACT_IN){
			setAction(ACT_WAIT,0);
			if(messageID==3||messageID==2){
				gameIsOver=true;
				mUI.mActivity.mGLSurfaceView.mTextureEngine.clearResourceTextures();
				mainSprite.roLayout.onDestroy();
			}
			else if(messageID==1){
				mUI.restart();
			}
		}
	}
	@Override
	public void draw(final GL10 gl) {
		// Alpha is copied from curAlpha on every frame, so the fade shows while the animation
		// runs.
		mainSprite.mAlpha=curAlpha;
		mainSprite.draw(gl);		
	}
}
