/*
 * Implements a vertical index bar with a movable marker. The constructor builds it as bar, child
 * and marker grandchild, and setSprite(mUI) gives them sprites, so setSprite must run before
 * drawing or touching. A touch maps its height to an index from 0 to 26 and moves the marker.
 * draw() shows the marker only while the bar's frame is 1 and pushes each newly chosen index onto
 * the static letterMessageV, which must already exist.
 */
package com.menu;

import com.angle.AngleVector;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class LetterBar extends UIToolBar{
	static ArrayList<Integer> letterMessageV;
	int curLetter;
	public LetterBar() {
		super();
		ID=ID_ABC;
		ElementOfUI tempE=new ElementOfUI();
		tempE.addChild(new ElementOfUI(),2,13);
		this.addChild(tempE, -74, 0);
	}
	public void setSprite(MenuUI mUI){
		super.setSprite(mUI.mSpriteArray[5], 0);
		ElementOfUI tempE=children.get(0);
		tempE.setSprite(mUI.mSpriteArray[7], 0);
		ElementOfUI tempE1=tempE.children.get(0);
		tempE1.setSprite(mUI.mSpriteArray[32], 0);
		tempE1.mainSprite.roFrame=curLetter;
	}
	@Override
	public void draw(GL10 gl) {
		if(isVisable&&action!=ACT_WAIT){
			if(curFrame!=mainSprite.roFrame)mainSprite.setFrame(curFrame);
			mainSprite.mPosition.set(curPos);
			mainSprite.mScale.set(curScale);
			mainSprite.draw(gl);
			if(mainSprite.roFrame==1){
				ElementOfUI tempE=children.get(0);
				tempE.curScale.set(curScale);
				tempE.curPos.set(tempE.center.mX+curPos.mX,tempE.center.mY+curPos.mY);
				int temp=tempE.children.get(0).curFrame;
				// The marker's curFrame differs from its sprite frame only until the marker's own
				// draw below syncs them, so each change is queued once.
				if(temp!=tempE.children.get(0).mainSprite.roFrame){
					letterMessageV.add(temp);
					curLetter=temp;
				}
				tempE.draw(gl);
			}
		}
		
	}
	@Override
	public LetterBar checkClick(AngleVector point) {
		if(action==ACT_HIDE)return null;
		if(checkIn(point)){
			down();
			return this;
		}
		return null;
	}
	@Override
	public boolean checkIn(AngleVector point) {
		float tx=curPos.mX-mainSprite.roLayout.mPivot[0].mX-checkExtra;
		float ty=curPos.mY-mainSprite.roLayout.mPivot[0].mY-checkExtra;
		if(point.mX>tx&&point.mX<(tx+w)&&point.mY>ty&&point.mY<(ty+h)){
			// pick the letter (0..26) from the touch height and move the marker to it
			children.get(0).children.get(0).curFrame=(int) ((point.mY-(ty+checkExtra+37))/13.407408f);
			if(children.get(0).children.get(0).curFrame<0){
				children.get(0).children.get(0).curFrame=0;
			}
			else if(children.get(0).children.get(0).curFrame>26){
				children.get(0).children.get(0).curFrame=26;
			}
			children.get(0).center.mY=24+children.get(0).children.get(0).curFrame*13.407408f;
			return true;
		}
		return false;
		
	}

}
