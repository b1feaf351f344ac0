/*
 * Keeps a pool of 20 fading sprites for a trail, split into a dead list and an alive list. addLz
 * takes a dead sprite, or reuses the oldest alive one when all are in use, and puts it at the
 * front. draw fades each alive sprite and moves any that have fully faded back to the dead list.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

final class Tail {
	ArrayList<Lz> aliveV=new ArrayList<Lz>(),deadV=new ArrayList<Lz>();
	int LzNum = 20;

	class Lz extends AngleSprite {

		public Lz(AngleSpriteLayout sc,int color) {
			super(sc);
			mScale.mX=mScale.mY=0.4f;
			super.blend=1;
			if(color!=-1)
			{
				// Unpacks 0xRRGGBB, so 0xFF8000 gives red 1.0, green 128/255 and blue 0; -1 keeps
				// the sprite's own colours.
				mGreen=((65280&color)>>8)/255.0f;
				mBlue=(color&255)/255.0f;
				mRed=(color>>16)/255.0f;
			}
			
		}

		public boolean Draw(GL10 gl) {
			// Alpha falls by step/240 on each call; for example, 0.8 with a step of 16 reaches 0
			// after 12 calls, and the sprite is then reported dead without being drawn.
			mAlpha-=(AngleUI.step/240.0f);
			if(0>=mAlpha)
				{return false;}
			super.draw(gl);
			return true;
		}

	}
	
	public Tail(AngleSpriteLayout sc,int color) {
		super();
		for (int i = 0; i < LzNum; i++) {
			deadV.add(new Lz(sc,color));
		}
	
	}
	
	public void draw(GL10 gl)
	{
		// Walks backwards so that remove(i) does not shift elements that are still to be visited.
		for (int i = aliveV.size()-1; i >=0; i--) {
			if(!aliveV.get(i).Draw(gl))
			{deadV.add(aliveV.remove(i));}
		}
	}
	
	public void addLz(float alpha,AngleVector pos)
	{
		Lz ls;
		if(deadV.size()==0) 
		{
			// New sprites go in at index 0, so the last index holds the oldest live one, which is
			// recycled.
			ls=aliveV.remove(aliveV.size()-1);
		}
		else
		{
			ls=deadV.remove(deadV.size()-1);
		}
		ls.mAlpha=alpha;
		ls.mPosition.mX=pos.mX;
		ls.mPosition.mY=pos.mY;
		 aliveV.add(0, ls);
	}
}
