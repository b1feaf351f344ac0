/*
 * A floating tile for a recommended song. It shows the song's picture when a layout for its id is
 * already in recommandSL_HM; otherwise it spins shared sprite 33 as a loading indicator. When the
 * fly-in ends, it starts at most one picture download per id, recorded in MenuUI.downRecommandTSA.
 * setRecommandBmp swaps the picture in and stops the spin. The icon is read from the SD card as id
 * plus ".dat"; if that file is missing, a DownBmpToSDThread is started once per id, tracked in
 * MenuUI.downIconTSA. releaseText destroys the icon's layout unless it is the shared default.
 */
package com.menu;

import android.graphics.Bitmap;

import com.angle.AngleAbstractSprite;
import com.angle.AngleRotatingSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import javax.microedition.khronos.opengles.GL10;

class UIFloat_Loading extends UIFloat{
	MenuUI mUI;
	SongMessage ssm;
	AngleAbstractSprite iconSprite;
	public UIFloat_Loading(MenuUI ui,SongMessage m){
		type = TP_FLOATLOADING;
		w=110;
		h=110;
		mUI = ui;
		ssm = m;

		// A null layout means the picture for this song id is not available yet.
		AngleSpriteLayout tempLayout =
				mUI.mActivity.recommandSL_HM.get(ssm.id) ;
		if(tempLayout != null){
			mainSprite = new AngleSprite(tempLayout);
		}else{
			// A full turn every 1000 ms; repeatCount -1 keeps it spinning until setRecommandBmp
			// removes it.
			anim_rotate.set(0f, 360f, 1000);
			anim_rotate.repeatCount = -1;
			anim_rotate.genT();
			anim_rotate.start();
			otherAnimL.add(anim_rotate);
			
		}
		// No margin, so the hit area is exactly the 110x110 tile.
		checkExtra = 0;
		
	}

	public void loadIcon(){
		Bitmap tempBmp = BitmapLoad.createFromSDCard(mUI.mActivity.iconPath.getPath()+"/"+ssm.id+SongMessage.iconSuffix);
		
		if(tempBmp!=null){
			iconSprite = new AngleSprite(new AngleSpriteLayout(
					mUI.getSurfaceView(), tempBmp, 
					tempBmp.getWidth(), tempBmp.getHeight()) );
		}else{//不存在就下载，存在就不管
			// The map entry stops a second download thread from starting for the same id.
			if(MenuUI.downIconTSA.get(ssm.id) == null){
				DownBmpToSDThread tempTD = 
						new DownBmpToSDThread(mUI.mActivity,ssm.id);
				MenuUI.downIconTSA.put(ssm.id, tempTD);
				tempTD.start();
			}
		}
	}
	
	public void Init(int px,int py) {
		center.set(px, py);
		if(Tools.GetRandom(0, 1) == 0)
			outside.mX = -Tools.VPW/2 - w/2;
		else 								//为什么是VPW/2，而不是 VPW-w/2？
			outside.mX = Tools.VPW/2 + w/2;
			
		outside.mY = center.mY;
		curPos.set(outside);
	}

	@Override
	public void setAction(int act, int duration) { // 设置当前动画，不支持加速度
		action = act;
		// Clearing first keeps animations from the previous action from running alongside the new
		// ones.
		animL.clear();
		
		if (action == ACT_IN) {// in
			anim_move.set((int)outside.mX, (int)center.mX, (int)outside.mY, (int)center.mY, Tools.GetRandom(200, 300));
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
		} else if (action == ACT_HIDE) {
			anim_alpha.set(0.5f, 0.0f, 200);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
		} else if (action == ACT_APPEAR) {
			anim_alpha.set(0.0f, 1.0f, 300);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
		} else if (action == ACT_STAY) {
			// Drifts up to 20 px on each axis over 3 to 4 seconds and repeats endlessly.
			anim_move.set((int)curPos.mX, (int)curPos.mX+Tools.GetRandom(-20, 20), (int)curPos.mY, (int)curPos.mY+Tools.GetRandom(-20, 20),Tools.GetRandom(3000, 4000));
			anim_move.moveType = 1;
			anim_move.repeatCount = -1;
			anim_move.genT();
			anim_move.start();
			animL.add(anim_move);
			float startScale = Tools.GetRandom(0.8f, 0.9f);
			float endScale = Tools.GetRandom(1.1f, 1.2f);
			// A random direction picks whether the tile pulses from small to large or from large
			// to small; it shares the drift's duration so both loops stay in step.
			if(Tools.GetRandom(0, 1) == 0){
				anim_scale.set(startScale,endScale,
						startScale,endScale, anim_move.duration);
			} else {
				anim_scale.set(endScale,startScale,
						endScale,startScale, anim_move.duration);
			}

			anim_scale.moveType = 1;
			anim_scale.repeatCount = -1;
			anim_scale.genT();
			anim_scale.start();
			animL.add(anim_scale);
		} else if(action == ACT_WAIT){
			curAlpha = 1.0f;
			curScale.set(1.0f, 1.0f);
		} 

	}

	@Override
	public void animOver() {
		if (action == ACT_IN) {
			setAction(ACT_STAY, 0);
			
			
			// Downloads only when there is no picture yet and no thread is recorded for this id.
			if(mainSprite == null && MenuUI.downRecommandTSA.get(ssm.id) == null){
				DownBmpThread tempTD = 
						new DownBmpThread(mUI.mActivity,ssm.id);
				MenuUI.downRecommandTSA.put(ssm.id, tempTD);
				tempTD.start();
			}
		} else if(action == ACT_OUT || action == ACT_OUTBAO || action == ACT_OUT_RELEASE){
			// ACT_OUT_RELEASE also frees the icon before the tile is parked.
			if(action == ACT_OUT_RELEASE)
				releaseText();
			setAction(ACT_WAIT, 0);
		} else if(action == ACT_APPEAR){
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

	public boolean checkIn(AngleVector t){
		float tx,ty;
		// The box is centered on curPos: 55 is half of w and h (110). For curPos (200,300) a touch
		// counts when x lies strictly between 145 and 255 and y strictly between 245 and 355.
		tx = curPos.mX-55;
		ty = curPos.mY-55;
		if(
				t.mX>tx&&t.mX<tx+w&&
				t.mY>ty&&t.mY<ty+h){
			return true;
		}else return false;
	}
	public void down() {
		if(mainSprite != null)
			mainSprite.mAlpha = 0.5f;
	}

	public void up() {
		if(mainSprite != null)
			mainSprite.mAlpha = 1.0f;
	}
	public void draw(GL10 gl){

		// Parked tiles are not drawn at all.
		if (!isVisable||action == ACT_WAIT)
			return;
		
		if(mainSprite == null){//转圈
			// Sprite 33 is shared, so its rotation, alpha, scale and position are all set just
			// before each draw.
			AngleRotatingSprite sprite33 = (AngleRotatingSprite)mUI.mSpriteArray[33];
			sprite33.mRotation = curRotation;
			sprite33.mAlpha=curAlpha;
			
			sprite33.mScale.set(curScale);
			sprite33.mPosition.set(curPos);						//方法调用顺序不知道怎么样……
			sprite33.draw(gl);
		}else{
			mainSprite.mScale.set(curScale);
			mainSprite.mPosition.set(curPos);
			mainSprite.draw(gl);
		}
		
	}
	
	public void setRecommandBmp(){
		// Meant to run once recommandSL_HM holds a layout for ssm.id; removing the rotation stops
		// the spinner.
		otherAnimL.remove(anim_rotate);
		AngleSpriteLayout tempLayout = mUI.mActivity.recommandSL_HM.get(ssm.id) ;
		mainSprite = new AngleSprite(tempLayout);
	}
	
	public void setIconBmp(){
		Bitmap tempBmp = BitmapLoad.createFromSDCard(mUI.mActivity.iconPath.getPath()+"/"+ssm.id+SongMessage.iconSuffix);
		
		if(tempBmp!=null){
			iconSprite = new AngleSprite(new AngleSpriteLayout(
					mUI.getSurfaceView(), tempBmp, 
					tempBmp.getWidth(), tempBmp.getHeight()) );
		}
		else{
			// Falls back to the shared default icon; releaseText compares against this exact
			// layout so it is never destroyed.
			iconSprite = new AngleSprite(mUI.defaultIcon);
		}
	}

	@Override
	public void releaseText() {
		if(iconSprite!=null && iconSprite.roLayout!=mUI.defaultIcon){
			iconSprite.roLayout.onDestroy();
		}
		iconSprite = null;
	}
}
