/*
 * A floating number display. It shows a value, either with a percent sign or followed by a tinted
 * sign frame and a second value. The Number helpers draw the digits; when a percent sign or second
 * value follows, draw moves it 13 px right of the digits' sprite position.
 */
package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

class UIFloat_Number extends UIFloat {
	Number num,num2;
	private boolean isPercent;
	int changeNum;

	public UIFloat_Number(int chor,int offsetX,int offsetY) {
		type = TP_FLOATNUMBER;
		num = new Number(offsetX, offsetY,chor);
	}

	public void setSprite(AngleAbstractSprite main,AngleAbstractSprite numS) {
		super.setSprite(main, 0);
		num.setSprite(numS);
	}

	public void setNumber(int n) {
		num.setNum(n);
	}
	
	public void changeNumber(int n){
		// Queues this element in messageV and stores the value; the shown number does not change
		// here.
		messageV.add(this);
		changeNum = n;
	}
	
	public void setNumber(int one, int two) {
		num.setNum(one);
		if (num2 == null) {
			num2 = new Number(0, 0,3);
		}
		num2.setSprite(num.sprite);
		num2.setNum(two);
	}

	public void setNumber(float n) {
		isPercent = true;
		// Values above 0.99 round down so they never show 100 early: 0.996 shows 99. Smaller
		// values round to nearest: 0.456 shows 46.
		if (n > 0.99) { // 54/55的吞并
			num.setNum((int) Math.floor((double) (n*100)));
		} else {
			num.setNum((int) Math.round((double) (n*100)));
		}
	}
	
	public void draw(GL10 gl) {
		if (!isVisable)
			return;
		
		super.draw(gl);
		num.sprite.mAlpha = curAlpha;
		if(num2!=null){
			num.Draw(gl, curPos);

			if(num2.zhi!=0){
				//approximate number!!
				AngleAbstractSprite sprite = num2.sprite;
				// num2 shares num's sprite, so the tint set here is reset to white after drawing.
				sprite.mGreen=0xd7/255f;
				sprite.mBlue=0;
				if(num2.zhi<0){
					// Frame 13 marks a negative second value and frame 12 a positive one; a zero
					// second value is not drawn.
					sprite.setFrame(13);
				}else{
					sprite.setFrame(12);
				}
				sprite.mPosition.mX = num.sprite.mPosition.mX+13;
				sprite.draw(gl);

				sprite.mPosition.mX += 13;
				num2.Draw(gl, sprite.mPosition);
				sprite.mGreen=1f;
				sprite.mBlue=1f;
			}
		}else{
			if (isPercent) {
				num.sprite.mAlpha = curAlpha;
				num.Draw(gl, curPos);
				num.sprite.setFrame(10);
				num.sprite.mPosition.mX+=13;
				num.sprite.draw(gl);
			}else{
				num.Draw(gl, curPos);
			}
		}
	}
	public ElementOfUI checkClick(AngleVector t) {
		return null;
	}
	
}
