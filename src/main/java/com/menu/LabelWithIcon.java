/*
 * Holds one labelled entry with an icon and text sprites. Its hit box uses the pivot of
 * mUI.mSpriteArray[20], a 5-pixel margin, and the static w and h shared by every instance. A hit
 * sets curFrame to 1 and up() sets it back to 0. release() destroys the text layouts and the
 * icon's layout, but leaves mUI.defaultIcon intact.
 */
package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleActivity;
import com.angle.AngleSprite;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import xml.AnimRotate;
import xml.Animation;

class LabelWithIcon {
	static int w;
	static int h;
	AngleAbstractSprite iconSprite;
	MenuUI mUI;
	AngleVector center;
	AngleVector curPos;
	AngleVector iconPos;
	int curFrame;
	AnimRotate anim_rotate;
	float curAlpha=1.0f;
	float curRotation=0.0f;
	ArrayList<Animation> otherAnimL;
	ArrayList<AngleVector> textPos;
	ArrayList<AngleSprite> text;
	public boolean checkClick(AngleVector point){
		boolean flag=false;
		float tx=curPos.mX-mUI.mSpriteArray[20].roLayout.mPivot[0].mX-5;
		float ty=curPos.mY-mUI.mSpriteArray[20].roLayout.mPivot[0].mY-5;
		if(point.mX>tx&&point.mX<(tx+w)&&point.mY>ty&&point.mY<(ty+h)){
			flag=true;
			curFrame=1;
		}
		return flag;
	}
	public void up(){
		curFrame=0;
	}
	public void release(){
 		if(text!=null){
			for(int i=text.size()-1;i>=0;i--){
				text.get(i).roLayout.onDestroy();
			}
			text.clear();
			textPos.clear();
    	}
 		if(iconSprite!=null&&iconSprite.roLayout!=mUI.defaultIcon)iconSprite.roLayout.onDestroy();
 		iconSprite=null;
	}
	public void setIconBmp(){
		
	}
	void draw(GL10 gl){
		
	}
	public void loadIconAndText(){
		
	}
	public void step() {
    	// otherAnimL is not created in this class, so it must be set before step runs. Only rotate
    	// animations update state.
    	if(otherAnimL.size()!=0){
			for(int i=otherAnimL.size()-1;i>=0;i--){
				Animation tempA=otherAnimL.get(i);
				tempA.step();
				if(tempA.isAlive()){
					if(tempA.type=="rotate")curRotation=((AnimRotate) tempA).getRotate();
				}
				else{
					otherAnimL.remove(i);
				}
			}
			
		}
    	
    }
	public void setText(AngleActivity mA,String string,AngleVector pos,MyFont font){
		if(text==null){
			text=new ArrayList<AngleSprite>();
		}
		text.add(Tools.createText(mA.mGLSurfaceView, string, font,0));
		if(textPos==null)textPos=new ArrayList<AngleVector>();
		textPos.add(pos);
	}

}
