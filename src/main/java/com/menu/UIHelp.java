/*
 * Shows a six-page animated help screen inside a menu dialog, with back, previous and next buttons
 * and a current/total page counter. parseXML must run before step, draw, next or fore, because it
 * builds the page effects, the per-page timers and the page-slide animation. Pages lie side by
 * side, one virtual width apart. next and fore slide page 0 by one width, and step drags the other
 * pages along while advancing only the current page's effect timer. draw paints the dialog, the
 * on-screen pages, the buttons, any text and the counter, all with the shared curAlpha.
 */
package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import xml.AnimAlpha;
import xml.AnimTrans;
import xml.Animation;
import xml.Effect;
import xml.Sax_Effect;
import xml.Sax_SpriteList;
import xml.SomeWithAnimation;
import xml.SpriteGroup;

public class UIHelp extends Dialog{
	/**
	 * One effect per help page, each loaded from its own XML file; the array index equals
	 * pageIndex.
	 */
	Effect[] mEffect;
	/**
	 * Sprites from the help sprite list, shared by all page effects and the two paging buttons,
	 * and released in releaseHardwareBuffers.
	 */
	AngleAbstractSprite[] sArray;
	/**
	 * Slides page 0 horizontally; page 0's position then drives every other page.
	 */
	AnimTrans anim_page;
	/**
	 * Zero-based; the counter shows pageIndex+1.
	 */
	int pageIndex;
	Number[] num;//1为当前页码 2为共几页
	int[] Time;//每个effect的运行时间
	public UIHelp(MenuUI ui){
		super(ui);
		
		UIButton temp = new UIButton();
        temp.setID(ID_BACK);
        addChild(temp, 140, -230);
        
        // The current page starts at 1 and the total is fixed at 6, the same count of effects that
        // parseXML loads.
        num = new Number[]{new Number(-13,-180,1),new Number(13,-180,1)};
        num[0].setNum(1);
        num[1].setNum(6);
	}
	public void setSprite() {
		super.setSprite(new AngleSprite(mUI.mSpriteArray[9].roLayout), 1000);
		children.get(0).setSprite(mUI.mSpriteArray[30], 20);
		num[0].setSprite(mUI.mSpriteArray[16]);
		num[1].setSprite(mUI.mSpriteArray[16]);
	}
	@Override
	public void setAction(int act, int duration) {
		super.setAction(act, duration);
		if(action==ACT_IN){
			// Time is null until parseXML runs; after that, every page restarts its effect from
			// time 0 each time the dialog comes in.
			if(Time!=null)
			for(int i=0;i<Time.length;i++)
				Time[i] = 0;
				anim_alpha.set(0, 1, duration);
				anim_alpha.genT();
				anim_alpha.start();
				animL.add(anim_alpha);
				// Takes the starting alpha at once, so the first frame is not drawn with the
				// previous alpha.
				if(anim_alpha.isAlive())
        			curAlpha = anim_alpha.getCurAlpha();				
		}
		else if(action==ACT_OUT){
			anim_alpha.set(1, 0, duration);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
		}
	}
	@Override
	public void step() {
		// Only the visible page's effect advances; the other pages keep their elapsed time until a
		// page change resets it.
		Time[pageIndex] += MenuUI.step;
		mEffect[pageIndex].run(Time[pageIndex]);
		if(anim_page.isAlive()){
			AngleVector headPos = mEffect[0].mSG.mPosition;
			anim_page.step();
			headPos.set(anim_page.getTrans());
			// Each other page follows page 0 at k virtual widths to its right; e.g. after one
			// next, page 0 sits at -VPW and page 1 at 0.
			for(int k=1;k<mEffect.length;k++){
				mEffect[k].mSG.mPosition.mX = headPos.mX+ Tools.VPW*k;
			}
		}
		if(animL.size()!=0)
        {
        	// Walks the list backwards so that removing a finished animation does not skip the one
        	// after it.
        	for(int i=animL.size()-1;i>=0;i--){
        		Animation tempA = animL.get(i);
        		tempA.step();
        		if(tempA.isAlive()){
        			if(tempA.type=="alpha")
        				curAlpha = ((AnimAlpha)tempA).getCurAlpha();
        		}
        		else
        			animL.remove(i);
        	}
        	// Runs animOver once the last animation in animL has ended.
        	if(animL.size()==0)
	        	this.animOver();
        	return;
        }
	}

	@Override
	public void draw(GL10 gl) {
		if(!this.isVisable)
			return;
		if(backSprite!=null)
		{
			backSprite.mAlpha = backAlpha*curAlpha;
			backSprite.mPosition.set(curPos);
			backSprite.mScale.set(backScale);
			backSprite.draw(gl);
		}
		// ui背景保持不变
		if (curFrame != mainSprite.roFrame)
			mainSprite.setFrame(curFrame);
		mainSprite.mAlpha = curAlpha;

		mainSprite.mPosition.set(curPos);
		mainSprite.draw(gl);
		
		//effect
		mEffect[pageIndex].mSG.mAlpha = curAlpha;
		for (int i = 0; i < mEffect.length; i++) {
			SpriteGroup tempSG = mEffect[i].mSG;
			// Skips pages lying a whole virtual width or more off centre, and groups that are not
			// running.
			if (tempSG.mPosition.mX > -Tools.VPW && tempSG.mPosition.mX < Tools.VPW
					&& tempSG.lifeState==SomeWithAnimation.LS_RUNNING) {
				for (int k = 0; k < tempSG.matterL.size(); k++) {
					if(tempSG.matterL.get(k).lifeState==SomeWithAnimation.LS_RUNNING)
						if(i>0&&k==1)
						{
							gl.glScissor(0, AngleUI.OY+Tools.VH-(int)(327*Tools.SCREENBI), Tools.VW, Tools.VH);
							tempSG.matterL.get(k).draw(gl);
							gl.glScissor(0, AngleUI.OY, Tools.VW, Tools.VH);
						}
						else
							tempSG.matterL.get(k).draw(gl);
				}
			}
		}
		
		if (children != null) {
			for(int i=0;i<children.size();i++)
			{
				ElementOfUI tempE = children.get(i);
				tempE.curAlpha = curAlpha;
				tempE.curPos.set(tempE.center.mX + curPos.mX,
						tempE.center.mY + curPos.mY);
				tempE.draw(gl);
			}
		}
		if (text != null) {
			int tempSize = text.size();
			for (int i = 0; i < tempSize; i++) {
				AngleSprite tempS = text.get(i);
				AngleVector tempAV = textPos.get(i);
				tempS.mAlpha = curAlpha;
				tempS.mPosition.set(curPos.mX + tempAV.mX, curPos.mY
						+ tempAV.mY);
				tempS.draw(gl);
			}
		}
		num[0].sprite.mAlpha =curAlpha;
		num[0].Draw(gl, curPos);
		num[1].sprite.mAlpha =curAlpha;
		// Frame 11 is drawn 8 units left of the total, before the total's digits.
		num[1].sprite.setFrame(11);
		num[1].sprite.mPosition.set(curPos.mX-8,num[1].posY+curPos.mY-1);
		num[1].sprite.draw(gl);
		num[1].Draw(gl, curPos);
	}
	public void parseXML(){
		mEffect = new Effect[6];
		Time = new int[mEffect.length];
		anim_page = new AnimTrans();
		
		SAXParser parser = null;
		try {
			parser = SAXParserFactory.newInstance().newSAXParser();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e2) {
			e2.printStackTrace();
		}
		
		// One parser serves the sprite list and then all six page files in turn.
		Sax_SpriteList slHandler = new Sax_SpriteList(mUI.mActivity,"menu",Tools.FROM_ASSETS); 
		try{
			InputStream is = mUI.mActivity.getResources().getAssets().open("menu/help_spriteList.xml");  
			parser.parse(is,slHandler);
			is.close();
		}catch( SAXException e){  
			e.printStackTrace();    
		}catch( IOException e){  
			e.printStackTrace();   
		}
		sArray = slHandler.getSprites();
		
		String path = "menu/help";
		// Page i comes from menu/help(i+1).xml and is shifted i virtual widths to the right, so
		// page 3 starts at 3*VPW.
		for (int i = 0; i < mEffect.length; i++) {
			Sax_Effect effectHandler = new Sax_Effect(sArray); 
			try{
				InputStream is = mUI.mActivity.getResources().getAssets().open(path+(i+1)+".xml");  
				parser.parse(is,effectHandler);
				is.close();
			}catch( SAXException e){  
				e.printStackTrace();    
			}catch( IOException e){  
				e.printStackTrace();   
			}
			mEffect[i] = (Effect) effectHandler.getEffect(null);
			mEffect[i].mSG.mPosition.mX += Tools.VPW*i;
		}
		
		UIButton tempBtn = new UIButton();
		tempBtn.setSprite(sArray[10], 20);
		tempBtn.setID(ID_HELP_FORE);
		this.addChild(tempBtn, -110, 0);
		
		tempBtn = new UIButton();
		tempBtn.setSprite(sArray[11], 20);
		tempBtn.setID(ID_HELP_NEXT);
		this.addChild(tempBtn, 110, 0);
		
		// Children hold back, previous and next in the order they were added; previous starts
		// hidden because the help opens on page 0.
		children.get(1).isVisable=false;
	}
	public void next() {
		// Ignored while a slide runs, so rapid taps cannot move more than one page per slide.
		if(!anim_page.isAlive()){
			AngleVector headPos = mEffect[0].mSG.mPosition;
			// The target is one virtual width to the left, reached over a duration of 400.
			anim_page.set((int)headPos.mX, (int)headPos.mX - Tools.VPW, (int)headPos.mY, (int)headPos.mY, 400);
			anim_page.genT();
			anim_page.start();
			pageIndex ++;
			
			num[0].setNum(pageIndex+1);
			
			// The newly shown page plays its effect from the start.
			Time[pageIndex] = 0;
			
			// Keeps pageIndex in range by hiding next on the last page, and shows previous once
			// page 0 is left.
			if(pageIndex==mEffect.length-1)
				children.get(2).isVisable=false;
			else if(pageIndex==1)
				children.get(1).isVisable=true;
		}
	}
	public void fore() {
		if(!anim_page.isAlive()){
			AngleVector headPos = mEffect[0].mSG.mPosition;
			// Mirror of next: slides page 0 one width to the right.
			anim_page.set((int)headPos.mX, (int)headPos.mX + Tools.VPW, (int)headPos.mY, (int)headPos.mY, 400);
			anim_page.genT();
			anim_page.start();
			pageIndex --;
			
			num[0].setNum(pageIndex+1);
			
			Time[pageIndex] = 0;
			
			// Hides previous on page 0 and shows next again when leaving the last page.
			if(pageIndex==0)
				children.get(1).isVisable=false;
			else if(pageIndex==mEffect.length-2)
				children.get(2).isVisable=true;
		}
			
	}
	public void releaseHardwareBuffers(GL10 gl)
	{
		if(sArray!=null)
		{
			for(int i=0;i<sArray.length;i++)
			{
				if(sArray[i]!=null)
					sArray[i].releaseHardwareBuffers(gl);
			}
		}
	}
}
