/*
 * A floating element that flies in from off-screen to its center, idles there, and leaves by
 * flying out, fading, or fading while growing. Init picks the off-screen start point. setAction
 * builds the animations for the chosen action and queues them in animL. animOver then chains the
 * next state: in goes to stay (except for the name element), out and the burst go to wait, and
 * appear goes to stay.
 */
package com.menu;

import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

class UIFloat extends ElementOfUI {
	AngleVector outside;

	public UIFloat() {
		type = TP_FLOAT;
		outside = new AngleVector();

	}

	public void Init(AngleVector c) {
		center.set(c);
		
		if(ID == ID_NAME){//cai ren
			// The name element starts one height above the origin, straight above its center, and
			// drops in vertically.
			outside.mY = -h;
			outside.mX = center.mX;
		}else{
			// The other elements pick a random side and start half a viewport plus half their
			// width away from the origin, at the center's height.
			if(Tools.GetRandom(0, 1) == 0)
				outside.mX = -Tools.VPW/2 - w/2;
			else 								//为什么是VPW/2，而不是 VPW-w/2？
				outside.mX = Tools.VPW/2 + w/2;
			
			outside.mY = center.mY;
		}
		curPos.set(outside);
	}

	@Override
	public void setAction(int act, int duration) { // 设置当前动画，不支持加速度
		// 8也需要
		if(act == ACT_APPEAR || act == ACT_HIDE)
			action = act;
		else
			super.setAction(act, duration);
			
		if (action == ACT_IN) {// in
			anim_move.set((int)outside.mX, (int)center.mX, (int)outside.mY, (int)center.mY, Tools.GetRandom(200, 250));
			anim_move.moveType = 0;
			anim_move.repeatCount = 0;
			anim_move.genT();
			anim_move.start();
			animL.add(anim_move);

		} else if (action == ACT_OUTBAO) {// mCountAddOne combine
			anim_alpha.set(0.5f, 0.0f, 200);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
			// The scale uses the alpha's duration, so the fade and the growth from 1x to 2x finish
			// together.
			anim_scale.set(1f, 2f, 1f, 2f, anim_alpha.duration);
			anim_scale.moveType = 0;
			anim_scale.repeatCount = 0;
			anim_scale.genT();
			anim_scale.start();
			animL.add(anim_scale);
		} else if (action == ACT_OUT) {// fly out
			anim_move.set((int)curPos.mX, (int)outside.mX, (int)curPos.mY, (int)outside.mY, Tools.GetRandom(200, 300));
			anim_move.moveType = 0;
			anim_move.repeatCount = 0;
			anim_move.genT();
			anim_move.start();
			animL.add(anim_move);

		} else if (action == ACT_HIDE) {// mCountAddOne and disappear
			anim_alpha.set(0.5f, 0.0f, 200);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
		} else if (action == ACT_APPEAR) {// appear
			anim_alpha.set(0.0f, 1.0f, 300);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
		} else if(action == ACT_STAY){
			
		}
		else if (action == ACT_WAIT) {// disappear immediately;刷新时间点不对，不停刷新
			// Resets alpha and scale so a parked element comes back at full opacity and normal
			// size.
			curAlpha = 1.0f;
			curScale.set(1.0f, 1.0f);
		}
	}

	@Override
	public void animOver() {
		if (action == ACT_IN) {
			if (ID != ID_NAME)
				setAction(ACT_STAY, 0);
		} else if (action == ACT_OUT || action == ACT_OUTBAO) {										//为什么没考虑 loveIn ？
			setAction(ACT_WAIT, 0);
		} else if (action == ACT_APPEAR) {			
			setAction(ACT_STAY, 0);
		}
	}

	@Override
	public ElementOfUI checkClick(AngleVector t) {
		if (!isVisable)
			return null;
		if (checkIn(t)) {
			down();
			return this;
		} else
			return null;
	}

	public void down() {
		curFrame = 1;
	}

	public void up() {
		curFrame = 0;
	}
}
