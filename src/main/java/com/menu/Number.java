package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws zhi with the digit sheet (frames 0-9), w apart, at posX/posY from the origin given to
 * Draw. chor 2 ends the number at posX; any other chor starts it there.
 */
class Number {
	AngleAbstractSprite sprite;
	int posX,posY;
	int w;
	int zhi;
	int chor;
	public Number(int posX,int posY,int chor){
		this.posX=posX;
		this.posY=posY;
		this.chor=chor;
	}
	public void setSprite(AngleAbstractSprite s){
		sprite=s;
		// Digits step by the layout width, so they sit edge to edge.
		w=s.roLayout.roWidth;
	}
	public void setNum(int n){
		zhi=n;
	}
	/**
	 * Draws |zhi|, at least one digit, and leaves sprite.mPosition on the last digit. The origin
	 * is read first because callers may pass sprite.mPosition itself.
	 */
	public void Draw(GL10 gl,AngleVector origin){
		float tx=origin.mX+posX;
		float ty=origin.mY+posY;
		int n=zhi<0?-zhi:zhi;
		// len starts at 1, so zero still draws one digit.
		int len=1;
		int div=1;
		// For example, 305 ends with div 100 and len 3.
		while(n/div>=10){
			div*=10;
			len++;
		}
		// With chor 2, 305 starts 2*w left, so its last digit sits at posX.
		if(chor==2)tx-=(len-1)*w;
		for(;div>0;div/=10){
			// Most significant digit first: 305 gives frames 3, 0, 5.
			sprite.setFrame(n/div%10);
			sprite.mPosition.set(tx,ty);
			sprite.draw(gl);
			tx+=w;
		}
	}
}
