package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.angle.AngleVector;

import java.util.ArrayList;

/**
 * Bar that slides between outside and center. Action 1 slides in and stays 1, reporting to
 * messageV when it arrives; 2 slides out and becomes 5; 4 slides out and stays hidden.
 */
class UIToolBar extends ElementOfUI {
	AngleVector outside=new AngleVector();
	// Height change made before the first setSprite (h-=55 keeps the bar's shadow from taking
	// touches), kept on every later setSprite.
	private int offsetH;
	public UIToolBar(){
		type=TP_TOOLBAR;
	}
	public void Init(int outX,int outY,int inX,int inY){
		outside.set(outX, outY);
		center.set(inX, inY);
		curPos.set(outside);
	}
	@Override
	public void setSprite(AngleAbstractSprite sprite,int extra){
		if(mainSprite==null)offsetH=h;
		super.setSprite(sprite, extra);
		h+=offsetH;
	}
	/**
	 * Shows the sprite, which stays owned by the caller, where it is now on screen.
	 */
	public void setTitle(AngleSprite s){
		if(text==null){
			text=new ArrayList<AngleSprite>();
			textPos=new ArrayList<AngleVector>();
		}
		// textPos is cleared when text is empty, so stale offsets cannot shift the indexes.
		if(text.size()==0)textPos.clear();
		text.add(s);
		// Stored as an offset from the bar, so the title moves with it afterwards.
		textPos.add(new AngleVector(s.mPosition.mX-curPos.mX,s.mPosition.mY-curPos.mY));
	}
	@Override
	public void setAction(int act,int duration){
		super.setAction(act, duration);
		if(action==ACT_IN){
			slide(center,duration);
		}
		else if(action==ACT_OUT||action==ACT_HIDE){
			slide(outside,duration);
		}
		else if(action==ACT_WAIT){
			// ACT_WAIT jumps straight outside, with no slide.
			curPos.set(outside);
		}
	}
	private void slide(AngleVector to,int duration){
		// A zero-length slide ends at once.
		if(duration==0){
			curPos.set(to);
			// Called at once, so ACT_IN still reports and ACT_OUT still ends in ACT_WAIT.
			animOver();
			return;
		}
		// Positions are truncated to whole pixels.
		anim_move.set((int)curPos.mX, (int)to.mX, (int)curPos.mY, (int)to.mY, duration);
		anim_move.moveType=0;
		anim_move.repeatCount=0;
		anim_move.genT();
		anim_move.start();
		animL.add(anim_move);
	}
	@Override
	public void animOver(){
		// ACT_HIDE matches neither branch, so the bar stays outside in that action.
		if(action==ACT_IN){
			ElementOfUI.messageV.add(this);
		}
		else if(action==ACT_OUT){
			setAction(ACT_WAIT, 0);
		}
	}
	@Override
	public void down(){
		curFrame=1;
	}
	@Override
	public void up(){
		curFrame=0;
	}
}
