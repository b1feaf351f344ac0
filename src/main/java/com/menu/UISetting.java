/*
 * Settings dialog with a back button, a title and two labelled choices, ID_ON and ID_OFF. Each
 * choice's frame shows whether it matches mUI.mActivity.zhenDong.isOn. setSprite places the dialog
 * and assigns the sprites. draw repositions children and text from curPos on every frame, so they
 * move with the dialog.
 */
package com.menu;

import com.angle.AngleSprite;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.R;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class UISetting extends Dialog{
	/**
	 * The on and off choices, at index 0 and 1.
	 */
	ElementOfUI[] zhenE;
	public UISetting(MenuUI ui){
		super(ui);
		
		ElementOfUI temp = new UIButton();
        temp.setID(ID_BACK);
        addChild(temp, 133, -79);
        
        // Entry 0 is the title; entries 1 and 2 are the choice labels.
        String[] mTexts = ui.mActivity.getResources().getStringArray(R.array.settingText);
        text = new ArrayList<AngleSprite>();
		MyFont font = new MyFont(20,0xccFFFFFF,true,51);
        text.add(Tools.createText(mUI.mActivity.mGLSurfaceView, mTexts[0], font, 0));
        textPos = new ArrayList<AngleVector>();
        textPos.add(new AngleVector(0,-55));
        
        zhenE = new ElementOfUI[]{new ElementOfUI(),new ElementOfUI()};
        // The title is already built at size 20, so shrinking the shared font here affects only
        // the two labels.
        font.size = 14;
    	zhenE[0].setText(mUI.mActivity,mTexts[1], 0, 30, font);
    	zhenE[0].setID(ID_ON);
    	zhenE[1].setText(mUI.mActivity,mTexts[2], 0, 30, font);
    	zhenE[1].setID(ID_OFF);
    	// The initial frames follow the current zhenDong.isOn value.
    	setZhen(mUI.mActivity.zhenDong.isOn);
    	addChild(zhenE[0],-60,0);
    	addChild(zhenE[1],60,0);
	}
	public void setSprite() {
		super.setSprite(mUI.mSpriteArray[19], 1000);
		this.Init(0, Tools.VPH/2);
		children.get(0).setSprite(mUI.mSpriteArray[30], 20);
		zhenE[0].setSprite(mUI.mSpriteArray[17], 20);
		zhenE[1].setSprite(mUI.mSpriteArray[17], 20);
	}
	public void setZhen(boolean on){
		// The selected choice gets frame 0 and the other gets frame 1.
		if(on)
		{
			zhenE[0].curFrame = 0;
			zhenE[1].curFrame = 1;
		}
		else
		{
			zhenE[0].curFrame = 1;
			zhenE[1].curFrame = 0;
		}
	}
	@Override
	public void animOver() {
		// Only a finished fade-out is handled, by switching to ACT_WAIT; the end of a fade-in does
		// nothing here.
		if(action==ACT_OUT){
			setAction(ACT_WAIT, 0);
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
		
		if (children != null) {
			for(int i=0;i<children.size();i++)
			{
				ElementOfUI tempE = children.get(i);
				tempE.curAlpha = curAlpha;
				// Child positions are offsets from the dialog position, recomputed on every frame.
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
	}
}
