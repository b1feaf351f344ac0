/*
 * Draws a ten-sprite level meter stacked upward 9·offsetScale apart. clickLevel is static, so
 * every instance shares one level, and each Draw() call lowers it by 0.03.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

final class Led {
	final int ledCount;
	AngleSprite[] leds;
	static float clickLevel;//0-1
	public Led(final AngleSpriteLayout spriteLayout,final AngleSprite bgSprite){
		ledCount=10;
		leds=new AngleSprite[ledCount];
		float tempOS = gameCanvas.offsetScale;
		for(int i=0;i<leds.length;i++){
			leds[i]=new AngleSprite(spriteLayout);
			leds[i].mPosition.set(bgSprite.mPosition.mX-9*tempOS,bgSprite.mPosition.mY+40*tempOS-i*9*tempOS);
		}
	}
	public void setLevel(final float level){
		clickLevel=level;
	}
	public void Draw(final GL10 gl){
		if(clickLevel>0){
			final float tempFloat = clickLevel*ledCount;
			final int tempInt = (int) tempFloat;
			for(int i=0;i<tempInt;i++)leds[i].draw(gl);
			// At level 1.0 tempInt is 10 and no partial LED is drawn; this check also keeps the
			// index in range.
			if(tempInt<ledCount){
				// For level 0.45, four LEDs are drawn full and leds[4] at alpha 0.5; the alpha is
				// then restored to 1.
				leds[tempInt].mAlpha=tempFloat-tempInt;
				leds[tempInt].draw(gl);
				leds[tempInt].mAlpha=1.f;
			}
			clickLevel-=0.03f;
			if(clickLevel<0)clickLevel=0.f;
		}
	}
}
