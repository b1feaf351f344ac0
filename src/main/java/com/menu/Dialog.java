package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import javax.microedition.khronos.opengles.GL10;

import xml.AnimAlpha;

/**
 * Modal panel over a dimmed backdrop. Its ID stays 0, so with the wide hit box callers give it a
 * touch outside its buttons returns the dialog itself. Action 1 fades in and stays 1, action 2
 * fades out and then frees the dialog's own texts and becomes 5.
 */
public class Dialog extends ElementOfUI {
	public AngleUI mUI;
	public AngleAbstractSprite backSprite;
	public float backAlpha;
	public AngleVector backScale;
	// Own fade, so a subclass that also queues anim_alpha does not step one object twice.
	private AnimAlpha anim_fade=new AnimAlpha();
	public Dialog(AngleUI ui){
		mUI=ui;
		type=TP_DIALOG;
		backScale=new AngleVector(1,1);
	}
	public void Init(int px,int py){
		curPos.set(px, py);
	}
	public void setBack(AngleAbstractSprite s){
		// Default backdrop opacity of 0.7, which the dialog's fade then scales.
		setBack(s,0.7f);
	}
	public void setBack(AngleAbstractSprite s,float alpha){
		backSprite=s;
		backSprite.mAlpha=alpha;
		// Kept apart from backSprite.mAlpha, which draw overwrites with backAlpha*curAlpha; a
		// 480-wide viewport gives 480/16+1 = 31 below.
		backAlpha=alpha;
		// A 16-pixel backdrop scaled to cover the screen, plus one so edges don't show.
		backScale.set(Tools.VPW/16+1, Tools.VPH/16+1);
	}
	/**
	 * Frees only the dialog's own texts; the children keep their labels.
	 */
	public void releaseMessage(){
		if(text!=null){
			for(int i=text.size()-1;i>=0;i--){
				AngleSprite tempS=text.get(i);
				// Null entries are skipped; each remaining layout is freed before the lists are
				// cleared.
				if(tempS!=null)tempS.roLayout.onDestroy();
			}
			// Cleared together so text and textPos keep the same length.
			text.clear();
			textPos.clear();
		}
	}
	@Override
	public void setAction(int act,int duration){
		super.setAction(act, duration);
		if(action==ACT_IN){
			// Resets any scale left by an earlier action.
			curScale.set(1, 1);
			// No fade and no animOver; the dialog shows fully at once.
			if(duration==0){
				curAlpha=1;
			}
			else{
				anim_fade.set(0, 1, duration);
				anim_fade.genT();
				anim_fade.start();
				animL.add(anim_fade);
				// Takes the starting alpha now, so the first frame is not drawn at the previous
				// alpha.
				if(anim_fade.isAlive())
					curAlpha=anim_fade.getCurAlpha();
			}
		}
		else if(action==ACT_OUT){
			// A zero-length close hides at once: the game never steps its pause dialog afterwards.
			if(duration==0){
				animOver();
			}
			else{
				anim_fade.set(1, 0, duration);
				anim_fade.genT();
				anim_fade.start();
				animL.add(anim_fade);
			}
		}
	}
	@Override
	public void animOver(){
		// The end of the fade-in posts nothing: a queued dialog would start the game in MenuUI.
		if(action==ACT_OUT){
			releaseMessage();
			// ACT_WAIT makes draw skip the dialog from now on.
			setAction(ACT_WAIT, 0);
		}
	}
	@Override
	public void draw(GL10 gl){
		// A dialog in ACT_WAIT draws neither its backdrop nor its children.
		if(!isVisable||action==ACT_WAIT)
			return;
		if(backSprite!=null){
			backSprite.mAlpha=backAlpha*curAlpha;
			backSprite.mPosition.set(curPos);
			backSprite.mScale.set(backScale);
			backSprite.draw(gl);
		}
		super.draw(gl);
	}
}
