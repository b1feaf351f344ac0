/*
 * Routes touch input during play and while paused. Screen coordinates become game coordinates by
 * subtracting OX and OY and dividing by Tools.SCREENBI. Pointer IDs 0 to 2 each own a slot in
 * TouchPos, ClickPos and isUp_UI, and higher IDs are ignored. A press in the band above the tracks
 * or on the pause dialog is held in clickElement until release, which runs that element's action.
 * A press elsewhere marks isClicked for the track under it, and moves update positions and flag
 * large horizontal jumps in jumpID.
 */
package com.prilaro.touchmusic_ol;

import android.view.MotionEvent;

import com.angle.AngleVector;
import com.menu.ElementOfUI;
import com.menu.MenuUI;

public class gameUI extends gameCanvas {
	ElementOfUI clickElement;
	AngleVector touchPoint = new AngleVector();
	
	public gameUI(CYActivity context, MenuUI m) {
		super(context, m);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 最多处理三个触点
		if (event.getPointerCount() > 3)
			return false;

		float screenScale = Tools.SCREENBI;
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			if (isPlay) {
				int PointerIndex = event.getActionIndex();
				int PointerID = event.getPointerId(PointerIndex);
				if (PointerID <= 2) {
					AngleVector touchP = TouchPos[PointerID];
					AngleVector clickP = ClickPos[PointerID];
					clickP.mX = touchP.mX = (event.getX(PointerIndex) - OX) / screenScale;
					clickP.mY = touchP.mY = (event.getY(PointerIndex) - OY) / screenScale;
					
					// A press above the track endpoints by more than touchH_Up goes to the pause
					// button. It returns early, so no track is marked.
					if (clickP.mY < curTEPoint[0].mY - touchH_Up) {
						touchPoint.mX = (event.getX(PointerIndex) - OX) / screenScale;
						touchPoint.mY = (event.getY(PointerIndex) - OY) / screenScale;
						clickElement = Btn_Pause.checkClick(touchPoint);
						return true;
					}

					// The first track whose window [touchEdge[i][0], touchEdge[i][1]] contains the
					// horizontal offset gets the pointer, so overlapping windows favour the lower
					// index.
					for (int i = 0; i < trackNum; i++) {
						float dis = clickP.mX - curTEPoint[i].mX;
						if (dis >= touchEdge[i][0] && dis <= touchEdge[i][1]) {
							isClicked[i] = PointerID;
							break;
						}
					}
				}
			} else {
				// While paused, dialog taps count only after the dialog has slid in and while the
				// black overlay is not in.
				if (Dlg_Pause.action == ElementOfUI.ACT_IN && black.action != ElementOfUI.ACT_IN) {
					touchPoint.mX = (event.getX() - OX) / screenScale;
					touchPoint.mY = (event.getY() - OY) / screenScale;
					clickElement = Dlg_Pause.checkClick(touchPoint);
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			// Any pointer lifting fires the held element. Dialog buttons 0 to 3 resume the
			// countdown, start the black overlay with 1 or 2, or send handler messages.
			if (clickElement != null) {
				if (clickElement == Btn_Pause)
					Pause();
				else if (clickElement == Btn_Dlg[0]) {
					mCD.setAction(ElementOfUI.ACT_IN, 0);
					Dlg_Pause.setAction(ElementOfUI.ACT_OUT, 200);
					isLostScreen = false;
				} else if (clickElement == Btn_Dlg[1]) {
					black.setAction(ElementOfUI.ACT_IN, 300, 1);
					isLostScreen = false;
				} else if (clickElement == Btn_Dlg[2]) {
					if (mActivity.isChallenge)
						mActivity.mHD.sendEmptyMessage(25);
					else {
						black.setAction(ElementOfUI.ACT_IN, 300, 2);
						isLostScreen = false;
					}
				} else if (clickElement == Btn_Dlg[3]) {
					mActivity.mHD.sendEmptyMessage(4);
				}
				clickElement.up();
				clickElement = null;
			} else if (isPlay) {
				int PointerIndex = event.getActionIndex();
				int PointerID = event.getPointerId(PointerIndex);
				if (PointerID <= 2) {
					TouchPos[PointerID].mX = (event.getX(PointerIndex) - OX) / screenScale;
					TouchPos[PointerID].mY = (event.getY(PointerIndex) - OY) / screenScale;
					// The up flag is recorded per pointer for the game loop to pick up.
					isUp_UI[PointerID] = true;
				}
			}
		}break;
		case MotionEvent.ACTION_MOVE: {
			if (clickElement != null) {
				touchPoint.mX = (event.getX() - OX) / screenScale;
				touchPoint.mY = (event.getY() - OY) / screenScale;
				// Dragging off the element releases it without running its action.
				if (!clickElement.checkIn(touchPoint)) {
					clickElement.up();
					clickElement = null;
				}
			} else if (isPlay) {
				for (int i = event.getPointerCount() - 1; i >= 0; i--) {
					int PointerID = event.getPointerId(i);
					// Only pointer IDs 0 to 2 have slots; a higher one is skipped.
					if (PointerID > 2)
						continue;
					// While jumpID is -1, a move of more than 100 units horizontally in one event
					// by pointer 0 or 1 is recorded as a jump. Once jumpID is set, positions are
					// only updated.
					if (jumpID == -1) {
						saveTP.set(TouchPos[PointerID]);
						TP.set((event.getX(i) - OX) / screenScale, (event.getY(i) - OY) / screenScale);
						TouchPos[PointerID].set(TP);
						if (PointerID < 2)
							if (Math.abs(TP.mX - saveTP.mX) > 100)
								jumpID = PointerID;
					} else
						TouchPos[PointerID].set((event.getX(i) - OX) / screenScale, (event.getY(i) - OY) / screenScale);
				}
			}
		}break;
		}
		return true;
	}
}
