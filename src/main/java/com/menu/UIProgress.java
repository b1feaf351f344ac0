/*
 * Draws a progress bar with a percent readout: frame 0 is the track and frame 1 is the fill,
 * clipped by glScissor to the progressed width.
 */
package com.menu;

import com.angle.AngleUI;
import com.prilaro.touchmusic_ol.Tools;

import javax.microedition.khronos.opengles.GL10;

class UIProgress extends ElementOfUI {
	int length;
	private float progress;
	private Number num;
	public UIProgress(){
		length = 229;
		progress = 0;
		num = new Number(204,5,2);
	}
	public void setSprite(AngleUI ui){
		super.setSprite(ui.mSpriteArray[22], 0);
		num.setSprite(ui.mSpriteArray[16]);
	}
	public void setProgress(float p)
	{
		progress = p;
		// E.g. 0.5 shows 50, while 0.999 shows 99 because the cast truncates.
		num.setNum((int)(progress*100));
	}
	@Override
	public void draw(GL10 gl) {
		if(!isVisable)
			return;
		mainSprite.mAlpha = curAlpha;
		mainSprite.setFrame(0);
		mainSprite.mPosition.set(curPos);
		mainSprite.draw(gl);
		
		// Maps the bar's x into screen pixels using SCREENBI and OX.
		int startX = (int)(curPos.mX*Tools.SCREENBI)+AngleUI.OX;
		// For a progress of 0.5 at SCREENBI 1, the fill is 229*0.5+13 = 127 pixels wide.
		int tempW = (int)((length*progress+13)*Tools.SCREENBI);
		gl.glScissor(startX, AngleUI.OY, tempW, Tools.VH);
		mainSprite.setFrame(1);
		mainSprite.draw(gl);
		
		// A 13-unit strip right of the fill draws the fill shifted so its right end cap lands at
		// the progress edge.
		gl.glScissor(startX+tempW, AngleUI.OY, (int)(13*Tools.SCREENBI), Tools.VH);
		mainSprite.mPosition.set(curPos.mX+length*progress-length, curPos.mY);
		mainSprite.draw(gl);
		// Restores the full-view scissor for later drawing.
		gl.glScissor(0,AngleUI.OY, Tools.VW, Tools.VH);
		
		num.sprite.mAlpha = curAlpha;
		num.sprite.setFrame(10);
		num.sprite.mPosition.set(num.posX+curPos.mX+10,num.posY+curPos.mY);
		num.sprite.draw(gl);
		num.Draw(gl, curPos);
	}
}
