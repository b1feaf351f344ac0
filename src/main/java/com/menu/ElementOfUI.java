/*
 * Builds a tree of touchable, animated sprite nodes for the menus. Each frame, step() advances two
 * animation lists, copies their live values into curAlpha, curPos, curScale, curRotation and
 * curFrame, and then recurses into the children. draw() pushes those values into the sprite,
 * places each child at its center offset from this node's position, and draws the text sprites at
 * their own offsets. checkClick() walks the tree and hit-tests with checkIn(), whose box comes
 * from setSprite(), so setSprite must run before any hit test.
 */
package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleActivity;
import com.angle.AngleSprite;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import xml.AnimAlpha;
import xml.AnimFrame;
import xml.AnimRotate;
import xml.AnimScale;
import xml.AnimTrans;
import xml.Animation;

public class ElementOfUI {
	static final int ID_BACKBOARD=0;
	static final int ID_PLAY=1;
	static final int ID_ON=15;
	static final int ID_OFF=16;
	static final int ID_COINS=7;
	static final int ID_HELP=6;
	static final int ID_BUY=8;
	static final int ID_SETTING=3;
	static final int ID_STORE=2;
	static final int ID_NAME=-21;
	static final int ID_BACK=10;
	static final int ID_HOME=13;
	static final int ID_DIFFCULT_MIN=90;
	static final int ID_DIFFCULT_MAX=99;
	static final int ID_EASY=91;
	static final int ID_NORMAL=92;
	static final int ID_HARD=93;
	static final int ID_Challenge=21;
	static final int ID_DABAO=9;
	static final int ID_LISTBOARD=14;
	static final int ID_ABC=8;
	static final int ID_DEL_OK=11;
	static final int ID_HELP_NEXT=17;
	static final int ID_HELP_FORE=18;
	static final int ID_DOWNLOAD=19;
	static final int ID_PLAYAGAIN=20;
	static final int ID_CHALLENGE=4;
	static final int ID_STORE_TOOLBAR=-20;
	static final int ID_Challenge_All=22;
	static final int ID_Challenge_My=23;
	static final int ID_ABOUT=5;
	static final int TP_TOOLBAR=1;
	static final int TP_FLOAT=2;
	static final int TP_CHILD=3;
	static final int TP_DIALOG=4;
	static final int TP_BUTTON=5;
	static final int TP_FLOATTEXT=7;
	static final int TP_FLOATLOADING=8;
	static final int TP_FLOATNUMBER=9;
	public static final int ACT_IN=1;
	public static final int ACT_OUT=2;
	public static final int ACT_STAY=3;
	static final int ACT_HIDE=4;
	public static final int ACT_WAIT=5;
	static final int ACT_BACK=6;
	static final int ACT_GO=7;
	static final int ACT_APPEAR=8;
	static final int ACT_OUTBAO=9;
	static final int ACT_DISAPPEAR=10;
	public static final int ACT_OUT_RELEASE=11;
	public static ArrayList<ElementOfUI> messageV;
	int type;
	int ID;
	int w,h;
	int checkExtra;
	public int action;
	public AngleAbstractSprite mainSprite;
	public int curFrame;
	public float curAlpha=1.0f;
	public float curRotation=0.0f;
	public float red=1.0f;
	public float green=1.0f;
	public float blue=1.0f;
	boolean isVisable=true;
	public AngleVector center=new AngleVector();
	public AngleVector curPos=new AngleVector();
	public AngleVector curScale=new AngleVector(1.0f,1.0f);
	public AnimTrans anim_move=new AnimTrans();
	public AnimAlpha anim_alpha=new AnimAlpha();
	public AnimScale anim_scale=new AnimScale();
	AnimRotate anim_rotate=new AnimRotate();
	public AnimFrame anim_frame=new AnimFrame();
	ArrayList<AngleVector> textPos;
	ArrayList<AngleSprite> text;
	public ArrayList<ElementOfUI> children;
	public ArrayList<Animation> animL=new ArrayList<Animation>();
	public ArrayList<Animation> otherAnimL=new ArrayList<Animation>();
	/**
	 * Widens the hit box. With a 100x40 sprite and extra 5, w is 110 and h is 55. Because checkIn
	 * starts the box extra pixels before the pivot, the box reaches 5 past the left, right and top
	 * edges but 10 past the bottom.
	 */
	public void setSprite(AngleAbstractSprite sprite,int extra){
		mainSprite=sprite;
		checkExtra=extra;
		w=mainSprite.roLayout.roWidth+checkExtra*2;
		h=mainSprite.roLayout.roHeight+checkExtra*3;
	}
	public void setID(int i){
		ID=i;
	}
	/**
	 * text and textPos are parallel lists: entry i of each forms one label, drawn at pX,pY
	 * relative to curPos. Only TP_FLOATTEXT nodes build the sprite through createTextEx.
	 */
	public void setText(AngleActivity mA,String string,int pX,int pY,MyFont font){
		if(text==null){
			text=new ArrayList<AngleSprite>();
		}
		if(type==TP_FLOATTEXT){
			text.add(Tools.createTextEx(mA.mGLSurfaceView, string, font, 0));
		}
		else{
			text.add(Tools.createText(mA.mGLSurfaceView, string, font,0));
		}
		if(textPos==null)textPos=new ArrayList<AngleVector>();
		textPos.add(new AngleVector(pX,pY));
	}
	/**
	 * The child's center is an offset from this node's curPos and is applied in draw. This
	 * overload appends, so the child is stepped, drawn and hit-tested after the existing ones.
	 */
	public void addChild(ElementOfUI e,int i,int j){
		if(children==null){
			children=new ArrayList<ElementOfUI>();
		}
		children.add(e);
		e.center.set(i, j);
	}
	/**
	 * Inserts at index a instead of appending, which moves the child earlier in step, draw and
	 * hit-test order. An index a beyond the list size makes ArrayList.add throw.
	 */
	public void addChild(int a,ElementOfUI e,int i,int j){
		if(children==null){
			children=new ArrayList<ElementOfUI>();
		}
		children.add(a,e);
		e.center.set(i, j);
	}
	/**
	 * duration is not used here; act is stored as the new action and every queued transition
	 * animation is dropped, while ACT_WAIT also drops the looping rotate and frame animations.
	 */
	public void setAction(int act,int duration){
		action=act;
		animL.clear();
		if(action==ACT_WAIT){
			otherAnimL.clear();
		}
			
	}
	public void step(){
		if(isVisable){
			// Only rotate and frame entries of otherAnimL change state. setAction keeps this list
			// unless the new action is ACT_WAIT, while every setAction clears animL.
			if(otherAnimL.size()!=0){
				// Walks backwards so that removing a finished animation does not shift the ones
				// still to visit.
				for(int i=otherAnimL.size()-1;i>=0;i--){
					Animation tempA=otherAnimL.get(i);
					tempA.step();
					if(tempA.isAlive()){
						if(tempA.type=="rotate")curRotation=((AnimRotate) tempA).getRotate();
						else if(tempA.type=="frame")curFrame=((AnimFrame) tempA).getCurFrame();
					}
					else{
						otherAnimL.remove(i);
					}
				}
			}
			if(animL.size()!=0){
				for(int i=animL.size()-1;i>=0;i--){
					Animation tempA=animL.get(i);
					tempA.step();
					if(tempA.isAlive()){
						if(tempA.type=="alpha"){
							curAlpha=((AnimAlpha) tempA).getCurAlpha();
						}
						else if(tempA.type=="move"){
							curPos.set(((AnimTrans) tempA).getTrans());
						}
						else if(tempA.type=="scale"){
							((AnimScale) tempA).getScale(curScale);
						}
						else if(tempA.type=="rotate"){
							curRotation=((AnimRotate) tempA).getRotate();
						}
					}
					else{
						animL.remove(i);
					}
				}
				// animOver fires only on the step in which the last animation in animL expires,
				// because this block is skipped while the list is already empty.
				if(animL.size()==0){
					animOver();
				}
			}
			// Children step even while this node is ACT_WAIT, but not while it is invisible.
			if(children!=null){
				for(int i=0;i<children.size();i++){
					children.get(i).step();
				}
			}
		}
	}
	/**
	 * Empty here; step calls this hook when animL has just drained.
	 */
	public void animOver(){
	
	}
	public void draw(GL10 gl){
		// Waiting elements and their children and text are not drawn but still step.
		if(isVisable&&action!=ACT_WAIT){
			if(mainSprite!=null){
				if(curFrame!=mainSprite.roFrame)mainSprite.setFrame(curFrame);
				mainSprite.mAlpha=curAlpha;
				mainSprite.mRed=red;
				mainSprite.mGreen=green;
				mainSprite.mBlue=blue;
				mainSprite.mScale.set(curScale);
				mainSprite.mPosition.set(curPos);
				mainSprite.draw(gl);
			}
			if(children!=null){
				for(int i=0;i<children.size();i++){
					ElementOfUI tempE=children.get(i);
					// The parent's values overwrite the child's own alpha, scale and position on
					// each draw, so alpha, scale and move animations on a child do not show. For
					// example, a parent at (100,200) with a child center of (-74,0) puts the child
					// at (26,200).
					tempE.curAlpha=curAlpha;
					tempE.curScale.set(curScale);
					tempE.curPos.set(tempE.center.mX+curPos.mX,tempE.center.mY+curPos.mY);
					tempE.draw(gl);
				}
			}
			if(text!=null){
				int tempSize=text.size();
				AngleSprite tempS=null;
				AngleVector tempAV=null;
				for(int i=0;i<tempSize;i++){
					tempS=text.get(i);
					// Null text entries are skipped, but textPos keeps the same index, so each
					// text stays paired with its position.
					if(tempS==null)continue;
					tempAV=textPos.get(i);
					tempS.mAlpha=curAlpha;
					tempS.mPosition.mX=curPos.mX+tempAV.mX;
					tempS.mPosition.mY=curPos.mY+tempAV.mY;
					tempS.mScale.set(curScale);
					tempS.draw(gl);
				}
			}
		}
		
	}
	public ElementOfUI checkClick(AngleVector point) {
		if(!isVisable)return null;
		// IDs of zero or below mark containers. Their children are searched first, and only while
		// neither this node nor that child has animations in animL, so elements in mid-transition
		// ignore touches.
		if(this.ID<=0){
			if(animL.size()==0&&children!=null){
				for(int i=0;i<children.size();i++){
					if(children.get(i).animL.size()>0)continue;
					ElementOfUI tempE=children.get(i).checkClick(point);
					if(tempE!=null)return tempE;
				}
			}
			// Only the ID 0 backboard returns itself, for a touch that misses every child.
			// Negative IDs never match themselves.
			if(this.ID==0){
				if(checkIn(point))return this;
			}
		}else{
			// Positive IDs are leaves for hit testing: their children are never searched, and
			// down() runs before the method returns.
			if(checkIn(point)){
				down();
				return this;
			}
		}
		return null;
	}
	public boolean checkIn(AngleVector point) {
		if(mainSprite!=null){
			float tx=curPos.mX-mainSprite.roLayout.mPivot[0].mX-checkExtra;
			float ty=curPos.mY-mainSprite.roLayout.mPivot[0].mY-checkExtra;
			// The strict comparisons leave the box's edges outside. Without a sprite, nothing is
			// hit.
			if(point.mX>tx&&point.mX<(tx+w)&&point.mY>ty&&point.mY<(ty+h)){
				return true;
			}
		}
		return false;
	}
	public void down(){
	}
	public void up(){
	}
	/**
	 * Destroys each text sprite's layout and empties both parallel lists, then does the same down
	 * the whole child tree. The lists stay allocated, so setText can refill them.
	 */
	public void releaseText(){
		if(text!=null){
			for(int i=text.size()-1;i>=0;i--){
				AngleSprite tempS=text.get(i);
				if(tempS!=null)tempS.roLayout.onDestroy();
			}
			text.clear();
			textPos.clear();
		}
		if(children!=null){
			for(int i=0;i<children.size();i++){
				children.get(i).releaseText();
			}
		}
	}
}
