/*
 * Draws a non-negative integer as a row of digit frames from one sprite, centred near posO, with
 * frame 10 inserted as a separator every three digits. setNum and addNum split the value into num,
 * least significant digit first, and record the digit count in WeiShu. Draw then walks num from
 * the most significant digit. A value of 0 leaves no digits, so nothing is drawn.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

public final class Number extends AngleSprite
{
	int num[]=new int[10],WeiShu,zhi;
	int posO;
	int digitWidth;
	public Number(AngleSpriteLayout spl) 
	{
		super(spl);
		
		if(spl!=null)
			digitWidth=spl.roWidth;
	}
	public void init(int x,int y)
	{
		posO=x;
		mPosition.mY=y;
	}
	public void setNum(int zhi)
	{
		if(zhi<0)zhi=0;
		this.zhi=zhi;
		WeiShu=0;
		while(zhi!=0)
		{
			num[WeiShu]=zhi%10;
			zhi/=10;
			WeiShu++;
		}
	}
	public void addNum(int zhi)
	{
		this.zhi+=zhi;
		if(this.zhi<0)
			this.zhi=0;
		zhi=this.zhi;
		WeiShu=0;
		while(zhi!=0)
		{
			num[WeiShu]=zhi%10;
			zhi/=10;
			WeiShu++;
		}
	}
	public void Draw(GL10 gl)
	{
		// Starts one digit width left of the first slot, because each digit advances before
		// drawing. For example, posO=100, digitWidth=10 and four digits start at 70, so the first
		// digit lands at 80.
		mPosition.mX=posO-WeiShu*digitWidth/2-digitWidth;
		for(int i=WeiShu-1;i>=0;i--)
		{
			// thousands separator frame
			if(i%3==2&&i!=WeiShu-1)
			{
				mPosition.mX+=digitWidth;
				this.setFrame(10);
				this.draw(gl);
			}
			mPosition.mX+=digitWidth;
			this.setFrame(num[i]);
			this.draw(gl);
		}
	}
}
