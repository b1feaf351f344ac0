/*
 * A clickable element that shows its pressed state either by switching to sprite frame 1 or by
 * dimming its tint to 40%, depending on clickType; up() restores it.
 */
package com.menu;

import com.angle.AngleVector;

public class UIButton extends ElementOfUI {
	int clickType;//0 : frame; 1 : tint;
	
	public UIButton(){
		type = TP_BUTTON;
	}
	public UIButton(int t){
		type = TP_BUTTON;
		clickType = t;
	}

	
	@Override
	public UIButton checkClick(AngleVector t) {
		if(!isVisable)
			return null;
		// A hit applies the pressed look at once, so the caller must call up() later to undo it.
		if(checkIn(t)){
			down();
			return this;
		} else return null;
		
	}
	
	public void setPos(int px,int py){
		curPos.set(px, py);
	}

	public void down(){
		if(clickType == 0){
			curFrame = 1;
		} else if(clickType == 1){
			blue = 0.4f;
			green = 0.4f;
			red = 0.4f;
		}
	}
	
	public void up(){
		if(clickType == 0){
			curFrame = 0;
		} else if(clickType == 1){
			blue = 1f;
			green = 1f;
			red = 1f;
		}
	}
}
