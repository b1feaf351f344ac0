package com.menu;

import android.view.MotionEvent;

import com.angle.AngleAbstractSprite;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

import xml.AnimTrans;
import xml.Animation;

/**
 * Keeps a vertically scrolling list of labels, split into one or more pages, with drag, fling,
 * overscroll snap-back, long-press and tap detection, and a letter-grouped layout.
 */
public class ScrollList {
	/**
	 * Height of a letter header row; header centres and the divider line offset are derived from
	 * it.
	 */
	private final int letterLineH = 20;
	private final int labelH = 80;
	private final int labelW = 266;
	/**
	 * Overscroll margin: how far the list may be dragged past either end before momentum is cut
	 * and the snap-back animation starts.
	 */
	private final int extra = 80;
	/**
	 * Bucket keys for mode 1 grouping; the final '*' bucket receives every name whose first
	 * character is not one of the 26 lowercase letters.
	 */
	private final char Letter[] = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
			'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
			'v', 'w', 'x', 'y', 'z', '*', };
	/**
	 * Outgoing queue filled by step: a tapped or long-pressed label, or null when the list bottom
	 * comes into view on a paged store or challenge list.
	 */
	static ArrayList<LabelWithIcon> messageL;
	public static ArrayList<JSONObject> message_ListL;
	private LabelWithIcon curLabel;
	private LabelWithIcon clickedLabel;
	/**
	 * Long-press countdown: -1 means idle, a positive value counts down once per step, and 0 means
	 * the long-press already fired, so the following moves are ignored and the release is not
	 * treated as a tap.
	 */
	int Count = -1;
	private AngleAbstractSprite lineSprite, letterSprite;
	ListBoard mBoard;
	MenuUI mUI;
	private AngleVector touchPoint;
	// center of list
	private AngleVector center;
	private AngleVector pos;
	private ArrayList<Animation> animL;
	private AnimTrans anim_move;
	private int viewHeight;

	private float accOfMove;
	private float speedOfMove;
	private float touchSaveY;
	private boolean isUp;

	public ScrollList(MenuUI ui, int page) {
		mUI = ui;
		touchPoint = new AngleVector();
		center = new AngleVector();
		pos = new AngleVector();
		animL = new ArrayList<Animation>();
		anim_move = new AnimTrans();
		// Visible list height in virtual units; the scissor rectangle, the bounds checks and the
		// snap targets all use it.
		viewHeight = 429;
		menuPage = page;
		// The challenge page holds two switchable pages; every other page holds one.
		if (page == MenuUI.PAGE_CHALLENGE) {
			listPage = new Page[] { new Page(), new Page() };
		} else
			listPage = new Page[] { new Page() };
	}

	public void setSprite(MenuUI ui) {
		lineSprite = ui.mSpriteArray[23];
		letterSprite = ui.mSpriteArray[32];
	}

	/**
	 * Links both ways so the board can reach this list; center becomes the list origin relative to
	 * the board's current position when drawing.
	 */
	public void setContainer(ListBoard board, int px, int py) {
		mBoard = board;
		mBoard.scroll = this;
		center.set(px, py);
	}

	/**
	 * Releases every label on every page and drops the pages, so step, draw and touch handling
	 * need new pages before they are used again.
	 */
	public void clear() {
		if (mBoard != null) {
			mBoard.scroll = null;
			mBoard = null;
		}
		if (listPage != null) {
			ArrayList<LabelWithIcon> tempList;
			for (int i = 0; i < listPage.length; i++) {
				tempList = listPage[i].mList;
				if (tempList != null) {
					for (int k = tempList.size() - 1; k >= 0; k--) {
						tempList.get(k).release();
					}
					tempList.clear();
				}
			}
			listPage = null;
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// 将系统触摸坐标转换为本类坐标
		touchPoint.mX = (ev.getX() - AngleUI.OX) * Tools.VPW / Tools.VW;
		touchPoint.mY = (ev.getY() - AngleUI.OY) * Tools.VPW / Tools.VW;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches are ignored while the snap-back animation is running, so a press cannot
			// fight the animation for listO.
			if (animL.size() > 0)
				return false;

			if (curLabel != null) {
				curLabel.up();
				curLabel = null;
			}
			ArrayList<LabelWithIcon> bufferList = listPage[index_LP].bufferList;
			if (bufferList != null) {
				LabelWithIcon tempSL;
				// Hit-testing runs from the end of the buffer and stops at the first label that
				// reports a hit.
				for (int i = bufferList.size() - 1; i >= 0; i--) {
					tempSL = bufferList.get(i);
					if (tempSL.checkClick(touchPoint)) {
						curLabel = tempSL;
						// On the local list, a held press sends the label after 50 frames of step
						// unless a move larger than 10 cancels it first.
						if (menuPage == MenuUI.PAGE_LOCALLIST) {
							Count = 50;
						}
						break;
					}
				}
				// Resetting speed here stops any fling still in progress as soon as the finger
				// goes down.
				accOfMove = speedOfMove = 0;
				touchSaveY = touchPoint.mY;
				break;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (Count == 0) {
				break;
			}
			// Speed is the per-event drag delta, so on release the last delta becomes the fling
			// velocity.
			speedOfMove = touchPoint.mY - touchSaveY;
			if (curLabel != null) {
				// A drift above 10 units turns a press into a drag: the pending long-press is
				// cancelled and the label is released.
				if (Math.abs(speedOfMove) > 10) {// 防止误差
					Count = -1;
					curLabel.up();
					curLabel = null;
				} else
					break;
			}
			AngleVector scrollO = listPage[index_LP].listO;
			int scrollH = listPage[index_LP].listH;
			scrollO.mY += speedOfMove;

			// 是否到达尽头， 到达则停止
			if (scrollO.mY >= extra) {// 顶端较低,不允许停止在上面
				speedOfMove = accOfMove = 0;
			} else if (scrollO.mY + scrollH <= viewHeight - extra)
				speedOfMove = accOfMove = 0;

			touchSaveY = touchPoint.mY;
			break;
		case MotionEvent.ACTION_UP:
			if (Count == 0) {
				Count = -1;
				break;
			} else
				Count = -1;
			if (curLabel != null) {
				// A tap is only recorded here and is queued in step, after that frame's scroll
				// update.
				clickedLabel = curLabel;
				speedOfMove = 0;
			} else
				Continue();
			break;
		}
		return true;
	}

	/**
	 * Sets a deceleration of 0.5 per frame opposite to the current speed; with zero speed nothing
	 * moves, because step only advances a non-zero speed.
	 */
	public void Continue() {
		if (speedOfMove > 0)
			accOfMove = -0.5f;
		else
			accOfMove = 0.5f;

		isUp = true;
	}

	public void step() {

		AngleVector scrollO = listPage[index_LP].listO;
		int scrollH = listPage[index_LP].listH;

		// 列表底部进入显示区域时，贴底并发送空消息
		if (((menuPage == MenuUI.PAGE_STORELIST && mUI.songQuery_index > 0)
				|| (menuPage == MenuUI.PAGE_CHALLENGE
				&& mUI.challengeQuery_index > 0 && !mUI.challengeBtn[0].isVisable))
				&& (scrollO.mY + scrollH < viewHeight)) {
			isUp = false;
			scrollO.mY = viewHeight - scrollH;
			speedOfMove = accOfMove = 0;
			messageL.add(null);
		}

		if (Count > 0) {
			// The label is queued on the step where the countdown reaches 0, which then blocks the
			// moves and the tap that would otherwise follow.
			if (--Count == 0)
				if (curLabel != null) {
					messageL.add(curLabel);
				}
		}
		if (animL.size() == 1) {
			anim_move.step();
			if (anim_move.isAlive()) {
				scrollO.set(anim_move.getTrans());
			} else
				animL.remove(0);
		} else if (isUp) {
			// 松手后效果
			if ((speedOfMove + accOfMove) * speedOfMove < 0) {// 停止前一帧
				speedOfMove = 0;
			} else if (speedOfMove != 0) {
				speedOfMove += accOfMove;
				scrollO.mY += speedOfMove;
				// Momentum is clamped at the top margin, and at the bottom margin for lists taller
				// than viewHeight - extra (349); shorter lists are clamped only once their top
				// reaches 0.
				if (scrollO.mY >= extra) {// 顶端较低,不允许停止在上面
					scrollO.mY = extra;
					speedOfMove = accOfMove = 0;
				} else if (scrollO.mY + scrollH <= viewHeight - extra) {
					if (scrollH > viewHeight - extra) {// 底端较低,允许停止在底部
						scrollO.mY = viewHeight - extra - scrollH;
						speedOfMove = accOfMove = 0;
					} else if (scrollO.mY <= 0) {
						scrollO.mY = 0;
						speedOfMove = accOfMove = 0;
					}
				}
			}
			// After the fling ends, any overscroll is animated back; the last argument grows with
			// distance, so an 80-unit top overshoot gives 80 * 200 / 80 = 200.
			if (speedOfMove == 0) {
				if (scrollO.mY > 0) {
					anim_move.set((int) (scrollO.mX), (int) (scrollO.mX),
							(int) (scrollO.mY), 0,
							(int) (scrollO.mY * 200 / extra));
					anim_move.accType = 2;
					anim_move.genT();
					anim_move.start();
					animL.add(anim_move);
				} else if (scrollO.mY + scrollH < viewHeight) {
					// A list taller than the view snaps its bottom to the view bottom; a shorter
					// one snaps its top back to 0.
					if (scrollH > viewHeight + 0) {
						anim_move.set((int) (scrollO.mX), (int) (scrollO.mX),
								(int) (scrollO.mY),
								viewHeight - scrollH, (int) ((viewHeight
										- scrollO.mY - scrollH) * 200 / extra));
					} else {
						anim_move.set((int) (scrollO.mX), (int) (scrollO.mX),
								(int) (scrollO.mY), 0,
								(int) (-scrollO.mY * 200 / extra));
					}
					anim_move.accType = 2;
					anim_move.genT();
					anim_move.start();
					animL.add(anim_move);
				}

				isUp = false;
			}
		}
		if (clickedLabel != null) {
			messageL.add(clickedLabel);
			clickedLabel = null;
		}
		listPage[index_LP].step();
	}

	public void draw(GL10 gl) {
		listPage[index_LP].draw(gl);
	}

	public void delLabel(SongLabel sl) {
		Page tempP = listPage[index_LP];
		tempP.mList.remove(sl);
		tempP.updateList(tempP.mode);
		sl.release();
	}

	public void setListPage(int i, ArrayList<LabelWithIcon> list) {
		listPage[i].mList = list;
	}

	public void changeListPage(int i) {
		index_LP = i;
	}

	public void findToLetter(int letterIndex) {
		listPage[index_LP].findToLetter(letterIndex);
	}

	public void updateList_net(int startIndex) {
		listPage[index_LP].updateList_net(startIndex);
	}

	public void updateList(int o) {
		listPage[index_LP].updateList(o);
	}

	/**
	 * Index of the page currently scrolled and drawn; changeListPage must keep it below
	 * listPage.length, which is 2 only on the challenge page.
	 */
	int index_LP;
	int menuPage;
	Page listPage[];

	class Page {
		private int mode;
		AngleVector listO;
		int listH;
		ArrayList<LabelWithIcon> mList;
		/**
		 * Contiguous, in-order slice of mList holding the labels that overlap the view;
		 * updateBufferList relies on that order to extend it at both ends.
		 */
		ArrayList<LabelWithIcon> bufferList;

		private ArrayList<ArrayList<SongLabel>> slL;
		private ArrayList<Integer> letterIndexL;
		private HashMap<Integer, Integer> letterLineHM;

		public Page() {
			super();
			listO = new AngleVector();
			bufferList = new ArrayList(20);
		}

		private void step() {
			if (bufferList != null) {
				for (int i = bufferList.size() - 1; i >= 0; i--)
					bufferList.get(i).step();
				updateBufferList();
			}
		}

		private void draw(GL10 gl) {
			pos.mX = center.mX + mBoard.curPos.mX;
			pos.mY = center.mY + mBoard.curPos.mY;
			LabelWithIcon tempSL;
			AngleVector scrollO = listPage[index_LP].listO;

			// The scissor box uses bottom-up screen coordinates, so the list bottom is subtracted
			// from the view height; it is reset to the full view after drawing.
			gl.glScissor(
					0,
					(int) (AngleUI.OY + Tools.VH - (pos.mY + viewHeight)
							* Tools.SCREENBI), Tools.VW,
					(int) (viewHeight * Tools.SCREENBI));
			if (mode == 1) {
				// Headers are visited from the last to the first, so once one lies above the view
				// every earlier one does too and the loop can stop.
				for (int i = letterIndexL.size() - 1; i >= 0; i--) {
					int letterIndex = letterIndexL.get(i);
					float letterY = letterLineHM.get(letterIndex) + scrollO.mY
							+ pos.mY;
					if (letterY + letterLineH < pos.mY) {
						break;
					}
					if (letterY - letterLineH > pos.mY + viewHeight)
						continue;
					letterSprite.setFrame(letterIndex);
					letterSprite.mPosition.set(pos.mX + scrollO.mX, letterY);
					letterSprite.draw(gl);

					lineSprite.mPosition.set(
							pos.mX + letterLineH + scrollO.mX, letterY);
					lineSprite.draw(gl);
				}
				for (int i = bufferList.size() - 1; i >= 0; i--) {
					tempSL = bufferList.get(i);
					tempSL.curPos.set(pos.mX + scrollO.mX + tempSL.center.mX,
							pos.mY + scrollO.mY + tempSL.center.mY);
					tempSL.draw(gl);
				}
			} else if (mode == 2)
				for (int i = bufferList.size() - 1; i >= 0; i--) {
					tempSL = bufferList.get(i);
					tempSL.curPos.set(pos.mX + scrollO.mX + tempSL.center.mX,
							pos.mY + scrollO.mY + tempSL.center.mY);
					tempSL.draw(gl);
				}
			gl.glScissor(0, AngleUI.OY, Tools.VW, Tools.VH);
		}

		/**
		 * Lays out from y = 0: each header takes 20 and each label 80; e.g. one 'a' label and two
		 * 'b' labels give header centres 10 and 110, label centres 60, 160 and 240, and listH 280.
		 */
		private void Refresh() {
			int tempY = 0;
			if (mode == 1) {
				for (int i = 0; i < letterIndexL.size(); i++) {
					letterLineHM.put(letterIndexL.get(i), tempY + letterLineH
							/ 2);
					tempY += letterLineH;

					ArrayList<SongLabel> tempL = slL.get(i);
					for (int k = 0; k < tempL.size(); k++) {
						tempL.get(k).center.set(145,
								tempY + labelH / 2);
						tempY += labelH;
					}
				}
			} else if (mode == 2) {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).center
							.set(145, tempY + labelH / 2);
					tempY += labelH;
				}
			}
			listH = tempY;
		}

		/**
		 * Appends layout in mode 2 only, from the current listH for labels from startIndex on, so
		 * the labels before startIndex must already be laid out.
		 */
		private void Refresh(int startIndex) {
			int tempY = listH;
			if (mode == 2) {
				for (int i = startIndex; i < mList.size(); i++) {
					mList.get(i).center
							.set(145, tempY + labelH / 2);
					tempY += labelH;
				}
			}
			listH = tempY;
		}

		// 根据列表偏移更新可见标签缓冲
		private void updateBufferList() {
			LabelWithIcon tempSL;
			int i;
			for (i = bufferList.size() - 1; i >= 0; i--) {
				tempSL = bufferList.get(i);
				// A label occupies its centre ±40 in list coordinates; it is dropped and released
				// once it lies entirely outside 0..viewHeight.
				if (listO.mY + tempSL.center.mY + labelH / 2 < 0
						|| listO.mY + tempSL.center.mY - labelH / 2 > viewHeight) {
					bufferList.remove(i);
					tempSL.release();
				}
			}
			// With nothing left to extend from, the visible run is rebuilt by a linear scan that
			// skips labels above the view and stops at the first label below it.
			if (bufferList.size() == 0) {
				for (i = 0; i < mList.size(); i++) {
					tempSL = mList.get(i);
					if (listO.mY + tempSL.center.mY + labelH / 2 < 0)
						continue;
					if (listO.mY + tempSL.center.mY - labelH / 2 > viewHeight)
						break;
					bufferList.add(tempSL);
					if (tempSL.iconSprite == null) {
						tempSL.loadIconAndText();
					}
				}
				return;
			}
			// Otherwise the run grows upward from the label before its first entry and downward
			// from the label after its last, stopping at the first label that is not visible.
			for (i = mList.indexOf(bufferList.get(0)) - 1; i >= 0; i--) {
				tempSL = mList.get(i);
				if (listO.mY + tempSL.center.mY + labelH / 2 >= 0
						&& listO.mY + tempSL.center.mY - labelH / 2 <= viewHeight) {
					bufferList.add(0, tempSL);
					if (tempSL.iconSprite == null) {
						tempSL.loadIconAndText();
					}
				} else
					break;
			}
			for (i = mList.indexOf(bufferList.get(bufferList.size() - 1)) + 1; i < mList
					.size(); i++) {
				tempSL = mList.get(i);
				if (listO.mY + tempSL.center.mY + labelH / 2 >= 0
						&& listO.mY + tempSL.center.mY - labelH / 2 <= viewHeight) {
					bufferList.add(tempSL);
					if (tempSL.iconSprite == null) {
						tempSL.loadIconAndText();
					}
				} else
					break;
			}
		}

		private void updateList(int o) {
			bufferList.clear();
			mode = o;
			if (mode == 1) {
				// 将标签按照英文字母排列
				if (letterIndexL == null) {
					letterIndexL = new ArrayList(27);
					slL = new ArrayList(27);
					letterLineHM = new HashMap<Integer, Integer>();
				} else {
					letterIndexL.clear();
					slL.clear();
					letterLineHM.clear();
				}
				int i;
				for (i = 0; i < Letter.length; i++) {
					letterIndexL.add(i);
					slL.add(new ArrayList<SongLabel>());
				}

				for (i = 0; i < mList.size(); i++) {
					SongLabel tempSL = (SongLabel) mList.get(i);
					// Labels in mode 1 are taken to be SongLabels; the scan stops before '*', so
					// an unmatched character leaves index at 26, the catch-all bucket.
					char key = tempSL.mSM.oName.charAt(0);
					int index = 0;

					for (; index < Letter.length - 1; index++) {
						if (Letter[index] == key) {
							break;
						}
					}
					slL.get(index).add(tempSL);
				}
				// mList is rebuilt in bucket order only when its first label does not start with a
				// lowercase letter; otherwise (or when it is empty) its current order is kept.
				char key = mList.isEmpty() ? 'a' : ((SongLabel) mList.get(0)).mSM.oName.charAt(0);
				if (key < 'a' || key > 'z') {
					mList.clear();
					for (i = 0; i < slL.size(); i++) {
						ArrayList<SongLabel> tempL = slL.get(i);
						for (int k = 0; k < tempL.size(); k++)
							mList.add(tempL.get(k));
					}
				}
				// jump seperator who has no content
				for (i = letterIndexL.size() - 1; i >= 0; i--) {
					if (slL.get(i).size() == 0) {
						letterIndexL.remove(i);
						slL.remove(i);
					}
				}
				Refresh();
				updateBufferList();
			} else if (mode == 2) {
				Refresh();
				updateBufferList();
			}
		}

		private void updateList_net(int startIndex) {
			bufferList.clear();
			mode = 2;
			Refresh(startIndex);
			updateBufferList();
		}

		private void findToLetter(int letterIndex) {
			// Letters with no header are ignored; otherwise the header centre c gives an offset of
			// -c + 10, which puts the header's top edge at the top of the view.
			Integer tempI = letterLineHM.get(letterIndex);
			if (tempI != null) {
				listO.mY = -tempI + letterLineH / 2;
				updateBufferList();
			}
		}
	}
}
