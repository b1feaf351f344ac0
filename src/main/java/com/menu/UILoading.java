/*
 * Loading indicator: a spinning main sprite drawn over an optional image and a dimmed full-screen
 * backdrop. setAction fades and scales it in, or fades it out. messageID records the reason it was
 * shown, and animOver uses it at the end of a fade-out to decide whether to post itself to
 * ElementOfUI.messageV.
 */
package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleRotatingSprite;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import javax.microedition.khronos.opengles.GL10;

public class UILoading extends ElementOfUI {
    public int messageID;
    public static final int MID_NONE = -1;//直接消失
    final static int MID_LOCALLIST = 2;//读取本地歌曲列表
    final static int MID_GAMELOAD = 3;//游戏准备中
    public final static int MID_GAMESTART = 4;//游戏进入中，直接进入游戏界面
    public final static int MID_STORE = 5;//缓冲
    public final static int MID_STORELIST = 6;//读取收藏列表
    final static int MID_CHALLENGE_MY = 7;
    public final static int MID_CHALLENGE_ALL = 8;
    
    /**
     * Set only when a MID_GAMESTART fade-out ends.
     */
    boolean menuIsOver;
    AngleAbstractSprite image;
    AngleAbstractSprite backSprite;
    AngleVector backScale;
    float backAlpha;
	public UILoading(AngleAbstractSprite sprite,int type) {
		setSprite(sprite,type);
		backScale = new AngleVector(1,1);
	}
	public void Init(int px,int py){
		this.curPos.set(px, py);
	}
	public void setBack(AngleAbstractSprite s){
		backSprite = s;
		backSprite.mAlpha = 0.7f;
		backAlpha = 0.7f;
		// Stretches the backdrop to the virtual size over 16, plus one; with VPW 480 and VPH 800
		// that gives 31 by 51.
		backScale.set(Tools.VPW/16+1, Tools.VPH/16+1);
	}
	@Override
	public void animOver() {
		if(action==ACT_IN){
			// Every finished fade-in posts this element to messageV.
			ElementOfUI.messageV.add(this);
		}
		else if(action==ACT_OUT){
			// ACT_WAIT makes draw skip everything.
			setAction(ACT_WAIT, 0);
			if(messageID==MID_GAMESTART){
				if(this.image!=null){
					this.image.roLayout.onDestroy();
					this.image = null;
				}
				this.menuIsOver = true;
				ElementOfUI.messageV.add(this);
			}
		}
	}
	@Override
	public void draw(GL10 gl) {
		if(!isVisable||action==ACT_WAIT)
			return;
		if(backSprite!=null)
		{
			backSprite.mAlpha = backAlpha*curAlpha;
			backSprite.mPosition.set(curPos);
			backSprite.mScale.set(backScale);
			backSprite.draw(gl);
		}
		if(image!=null)
		{
			image.mAlpha = curAlpha;
			image.mScale.set(curScale);
			image.mPosition.set(curPos);
			image.draw(gl);
		}
		((AngleRotatingSprite)this.mainSprite).mRotation = this.curRotation;
		mainSprite.mAlpha = curAlpha;
		mainSprite.mPosition.set(curPos);
		mainSprite.draw(gl);
	}
	public void setAction(int act, int duration,int other) {
		super.setAction(act, duration);
		if(action==ACT_IN)
		{
			// The spinner starts on every ACT_IN, whatever the duration.
			anim_rotate.set(0, 360, 1000);
			anim_rotate.repeatCount=-1;
			anim_rotate.genT();
			anim_rotate.start();
			otherAnimL.add(anim_rotate);
			// A zero duration shows the indicator at full alpha and scale at once, and leaves
			// messageID unchanged.
			if(duration==0)
			{
				curAlpha = 1;
				curScale.set(1, 1);
			}
			else
			{
				messageID = other;
				
				anim_alpha.set(0, 1, duration);
				anim_alpha.genT();
				anim_alpha.start();
				animL.add(anim_alpha);
				if(anim_alpha.isAlive())
		        	curAlpha = anim_alpha.getCurAlpha();
				
	    		anim_scale.set(0,1,0,1,duration);
	    		anim_scale.genT();
	    		anim_scale.start();
	    		animL.add(anim_scale);
			}
		}
		else if(action==ACT_OUT)
		{
			// Stored so that animOver can act on it when the fade ends.
			messageID = other;
			
			anim_alpha.set(1, 0, duration);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
		}
	}
}
