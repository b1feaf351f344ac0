/*
 * A floating text label rendered with MyFont, either in a default color or in a color parsed from
 * afterfix. Its hit size is the first text sprite's size plus a checkExtra margin on each side.
 * Fly-in starts from the current position rather than from outside. Stay drifts up to 15 px, and
 * out flies back off-screen. ACT_OUTBAO moves to the fixed point (-145,24) and then queues itself
 * in messageV. ACT_OUT_RELEASE frees the text when it ends.
 */
package com.menu;

import com.angle.AngleActivity;
import com.angle.AngleSprite;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import javax.microedition.khronos.opengles.GL10;

class UIFloat_Text extends UIFloat {
	int listID;

	public UIFloat_Text(AngleActivity activity, int id,String t,String afterfix,int extra) {
		type = TP_FLOATTEXT;
		listID = id;
		if(afterfix == null){
			setText(activity, t, 0, 0, 
					new MyFont(22,0xff391818, true, 49));
		} else {
			// Integer.decode accepts forms such as "0x391818" or "#391818" and throws
			// NumberFormatException on anything else. OR-ing sets alpha to fully opaque, giving
			// 0xff391818.
			int color = Integer.decode(afterfix).intValue();
			color = color | 0xFF000000;
			setText(activity, t, 0, 0,
					new MyFont(22,color, true, 49));
		}
		checkExtra = extra;
		AngleSprite tempS = text.get(0);
		w=tempS.roLayout.roWidth+checkExtra*2;
		h=tempS.roLayout.roHeight+checkExtra*2;
	}

	@Override
	public void setAction(int act, int duration) { // 设置当前动画，不支持加速度
		action = act;
		animL.clear();
		if (action == ACT_IN) {// in
			anim_move.set((int)curPos.mX, (int)center.mX, (int)curPos.mY, (int)center.mY, Tools.GetRandom(200, 300));
			anim_move.moveType = 0;
			anim_move.repeatCount = 0;
			anim_move.genT();
			anim_move.start();
			animL.add(anim_move);
		} else if (action == ACT_OUTBAO) {
			// Moves to a fixed point in 300 ms; animOver then queues this label in messageV.
			anim_move.set((int)curPos.mX, -145, (int)curPos.mY, 24, 300);
			anim_move.moveType = 0;
			anim_move.repeatCount = 0;
			anim_move.genT();
			anim_move.start();
			animL.add(anim_move);
		} else if (action == ACT_OUT || action == ACT_OUT_RELEASE) {// outside move/alpha
			anim_move.set((int)curPos.mX, (int)outside.mX, (int)curPos.mY, (int)outside.mY, Tools.GetRandom(200, 300));
			anim_move.moveType = 0;
			anim_move.repeatCount = 0;
			anim_move.genT();
			anim_move.start();
			animL.add(anim_move);
		} else if (action == ACT_STAY) {
			anim_move.set((int)curPos.mX, (int)curPos.mX+Tools.GetRandom(-15, 15), (int)curPos.mY, (int)curPos.mY+Tools.GetRandom(-15, 15),Tools.GetRandom(3500, 4000));
			anim_move.moveType = 1;
			anim_move.repeatCount = -1;
			anim_move.genT();
			anim_move.start();
			animL.add(anim_move);
		} 
	}

	@Override
	public void animOver() {
		if (action == ACT_IN) {
			setAction(ACT_STAY, 0);
		} else if(action == ACT_OUT || action == ACT_OUTBAO || action == ACT_OUT_RELEASE){
			if(action == ACT_OUTBAO)
				messageV.add(this);
			else if(action == ACT_OUT_RELEASE)
				releaseText();
			setAction(ACT_WAIT, 0);
		}
	}

	public void draw(GL10 gl){
		if (!isVisable)
			return;

			if (action == ACT_WAIT) {
				return;
			}
			if (text != null) {
				int tempSize = text.size();
				for (int i = 0; i < tempSize; i++) {
					AngleSprite tempS = text.get(i);
					AngleVector tempAV = textPos.get(i);

					// Each text sprite sits at its own textPos offset from the shared current
					// position.
					tempS.mPosition.set(curPos.mX+tempAV.mX, curPos.mY+tempAV.mY);
					tempS.mScale.set(curScale);
					tempS.draw(gl);
				}
			}
	}

	public boolean checkIn(AngleVector t){
		float tx,ty;//curPos
		AngleSprite tempS = text.get(0);
		// Subtracting the pivot gives the sprite's top-left corner, from the position set at the
		// last draw. The box is then widened by checkExtra on every side.
		tx = tempS.mPosition.mX - tempS.roLayout.mPivot[0].mX - checkExtra;
		ty = tempS.mPosition.mY - tempS.roLayout.mPivot[0].mY - checkExtra;
		if(
				t.mX>tx&&t.mX<tx+w&&
				t.mY>ty&&t.mY<ty+h)
			return true;
		else return false;
	}
	public void down() {
		// Only the first text sprite dims when pressed.
		text.get(0).mAlpha=0.5f;
	}

	public void up() {
		text.get(0).mAlpha=1f;
	}

}
