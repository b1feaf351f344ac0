/*
 * Drives one sprite group through its life. The constructor reads rotation, flip, position and
 * start-time settings from SAX attributes. Trigger sets the group's start time and Init resets its
 * position, its trigger animations and the saved position. run advances the group each frame and
 * reports when it is over, and draw renders it, turning it toward the direction it moved since the
 * last draw. Dynamic effects keep their own clock in saveCurTime and beforeTime, scaled by
 * Tools.PRETIME / AngleUI.curPreTime. genTrigerALs and then genStopT must run after mSG and
 * otherSG are set, or triggerAnim finds no slots.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

/**
 * Wraps a SpriteGroup with trigger animations, optional auto-rotation toward the direction of
 * motion and a per-effect time base: dynamic effects rescale time by Tools.PRETIME /
 * AngleUI.curPreTime, static ones use media time as is.
 */
public class Effect extends EP {

	public SpriteGroup mSG;
	/**
	 * Copied and scanned for trigger animations along with mSG; LZ moves it out into its own
	 * animSG.
	 */
	SpriteGroup otherSG;//临时的
	boolean isDynamic = true;
	/**
	 * One entry per trigger slot: the largest T + StartOffset among that slot's animations, or 0
	 * for an empty slot.
	 */
	private int[] stopT;
	/**
	 * mSG.T captured by genTrigerALs; Init puts it back after a stop has shortened mSG.T.
	 */
	private int T_back;
	public boolean isAutoRotate;
	private AngleVector savePos;
	/**
	 * -1 means there is no SomeWithAnimation.eLight / Light_p entry to clear when the group ends;
	 * row_l and col_l index that entry.
	 */
	public byte LPID = -1;
	private ArrayList<Animation>[] trigerAnimLs;
	/**
	 * Static scratch shared by every instance, so two genTrigerALs calls must not overlap.
	 */
	static ArrayList<Animation>[] tempALs = new ArrayList[10];
	boolean isSynP;
	private int triggerTime = -1;//上次Trigger时的时间
	/**
	 * beforeTime is the last real time seen by run, and saveCurTime is the scaled time reached so
	 * far.
	 */
	private int beforeTime;
	private int saveCurTime;
	private byte autoFlip;
	private static final String AUTOFLIP = "autoFlip";
	/**
	 * run walks this list by index and assumes it is in ascending order.
	 */
	public int[] time;
	private static final String ISAR = "isAR";
	public byte row_l;
	public byte col_l;
	boolean isTLight;

	public Effect() {

	}

	public Effect(Attributes attr) {
		for (int i = 0; i < attr.getLength(); i++) {
			String tempStr = attr.getLocalName(i);
			if (tempStr.equals(ISAR)) {
				isAutoRotate = Boolean.parseBoolean(attr.getValue(i));
			} else if (tempStr.equals(AUTOFLIP)) {
				autoFlip = Byte.parseByte(attr.getValue(i));
			} else if (tempStr.equals("posData")) {
				// Init treats 2 values as a fixed x,y and 4 values as x,y plus random ranges; any
				// other length leaves the position alone.
				String[] tempS = String.valueOf(attr.getValue(i)).split(",");
				posData = new int[tempS.length];
				for (int k = 0; k < tempS.length; k++) {
					posData[k] = Integer.parseInt(tempS[k]);
				}
			} else if (tempStr.equals("startTime")) {
				String[] tempS = String.valueOf(attr.getValue(i)).split(",");
				time = new int[tempS.length];
				for (int k = 0; k < tempS.length; k++) {
					time[k] = Integer.parseInt(tempS[k]);
				}
			}
		}
		if (isAutoRotate) {
			savePos = new AngleVector();
		}
		// An effect is dynamic by default only when it has no startTime list; an explicit isDyn
		// attribute overrides this either way.
		if (time == null) {
			isDynamic = true;
		} else {
			isDynamic = false;
		}
		String tempStr = attr.getValue("isDyn");
		if (tempStr != null) {
			isDynamic = Boolean.parseBoolean(tempStr);
		}
	}

	/**
	 * Clears the shared slots, lets the groups fill them, then sizes trigerAnimLs to the highest
	 * filled slot. For example, if only slots 0 and 2 are filled, the array has length 3 and slot
	 * 1 is null. If no slot is filled, trigerAnimLs keeps its old value.
	 */
	void genTrigerALs() {
		for (int i = tempALs.length - 1; i >= 0; i--) {
			tempALs[i] = null;
		}
		mSG.getTrigerALs();
		if (otherSG != null) {
			otherSG.getTrigerALs();
		}
		for (int i = tempALs.length - 1; i >= 0; i--) {
			if (tempALs[i] != null) {
				trigerAnimLs = new ArrayList[i + 1];
				break;
			}
		}
		if (trigerAnimLs != null) {
			T_back = mSG.T;
			for (int i = 0; i < trigerAnimLs.length; i++) {
				trigerAnimLs[i] = tempALs[i];
			}
		}
	}

	/**
	 * A max that starts at 0, so negative sums never lower an entry.
	 */
	void genStopT() {
		if (trigerAnimLs != null) {
			stopT = new int[trigerAnimLs.length];
			for (int i = 0; i < trigerAnimLs.length; i++) {
				ArrayList<Animation> tTAL = trigerAnimLs[i];
				if (tTAL != null) {
					for (int k = tTAL.size() - 1; k >= 0; k--) {
						Animation tempA = tTAL.get(k);
						int tempT = tempA.T + tempA.StartOffset;
						if (stopT[i] < tempT) {
							stopT[i] = tempT;
						}
					}
				}
			}
		}
	}

	@Override
	public void stop(){
		// Id 16 gives slot 0 and also sets the stop flag.
		triggerAnim(16);
	}
	/**
	 * Uses id % 16 as the slot. Ids 16 to 31 set isStop, and ids 32 and above do not. isStop is
	 * set before the null check, so stopping still marks the effect even when no animations exist
	 * for that slot, or the slot lies past the last one that has any.
	 */
	public void triggerAnim(int id) {
		int taID = id % 16;
		// ids 16..31 also stop the effect
		if (id / 16 == 1) {
			isStop = true;
		}

		if (trigerAnimLs == null || taID >= trigerAnimLs.length || trigerAnimLs[taID] == null) {
			return;
		}

		int newTime;
		// A dynamic effect uses its integrated clock, so animation start times share the scaled
		// time base that run feeds to mSG.
		if (isDynamic) {
			newTime = saveCurTime;
		} else {
			newTime = AngleUI.curMediaTime;
		}
		for (int i = trigerAnimLs[taID].size() - 1; i >= 0; i--) {
			Animation tempA = trigerAnimLs[taID].get(i);
			tempA.triggerType = 1;
			tempA.startTime = tempA.StartOffset + newTime;
		}
		if (isStop) {
			// mSG.T is only ever shortened. For example, with mSG.startTime 1000, newTime 3000,
			// step 16 and stopT 500, the result is 16+3000-1000+500 = 2516, which replaces a T of
			// 4000.
			newTime = AngleUI.step + newTime - mSG.startTime + stopT[taID];
			if (mSG.T > newTime) {
				mSG.T = newTime;
			}
		}

	}

	@Override
	public EP copySelf() {
		// time is not copied, so a copy has no start schedule and run skips that part. stopT is
		// shared by reference, while the trigger lists are rebuilt from the copied groups.
		Effect copy = new Effect();
		copy.mSG = (SpriteGroup) mSG.copySelf();
		if (otherSG != null) {
			copy.otherSG = (SpriteGroup) otherSG.copySelf();
		}
		copy.isDynamic = isDynamic;
		if (isAutoRotate) {
			copy.isAutoRotate = true;
			copy.savePos = new AngleVector();
		}
		copy.autoFlip = autoFlip;
		copy.posData = posData;
		if (trigerAnimLs != null) {
			copy.genTrigerALs();
			copy.stopT = stopT;
		}
		copy.isSynP = isSynP;
		copy.isTLight = isTLight;
		return copy;
	}

	@Override
	void Init() {
		mSG.Init();
		if (trigerAnimLs != null) {
			if (isStop) {// 只有手动Stop过的才设置
				mSG.T = T_back;
			}
			// triggerType 2 is the reset state; triggerAnim sets 1.
			for (int i = 0; i < trigerAnimLs.length; i++) {
				ArrayList<Animation> tempL = trigerAnimLs[i];
				if (tempL != null) {
					for (int k = tempL.size() - 1; k >= 0; k--) {
						tempL.get(k).triggerType = 2;
					}
				}
			}
		}
		isStop = false;
		if (posData != null) {
			AngleVector sgPos = mSG.mPosition;
			if (posData.length == 2) {
				sgPos.mX = posData[0];
				sgPos.mY = posData[1];
			} else if (posData.length == 4) {
				sgPos.mX = Tools.GetRandom(posData[0], posData[0]
						+ posData[2]);
				sgPos.mY = Tools.GetRandom(posData[1], posData[1]
						+ posData[3]);
			}
		}
		// Converts triggerTime into the group's scaled time. For example, if Tools.PRETIME is
		// twice curPreTime, a trigger 100 after startTime maps to 200 after it.
		if (isAutoRotate || isTLight) {
			int time = triggerTime;
			if (isDynamic) {
				time = (time - mSG.startTime) * Tools.PRETIME
						/ AngleUI.curPreTime + mSG.startTime;
			}
			mSG.genSavePos(time, null);
			if (isAutoRotate) {
				savePos.set(mSG.mPosition);
			}
		} else {
			triggerTime = -1;
		}
	}

	/**
	 * Dynamic effects scale StartOffset by curPreTime / Tools.PRETIME. saveCurTime and beforeTime are
	 * reset here so run() can integrate scaled time from this start.
	 */
	public void Trigger(int time) {
		triggerTime = time;
		if (isDynamic) {
			mSG.startTime = time + mSG.StartOffset * AngleUI.curPreTime
					/ Tools.PRETIME;
			saveCurTime = mSG.startTime;
			beforeTime = mSG.startTime;
		} else {
			mSG.startTime = time + mSG.StartOffset;
		}
		Init();
	}

	/**
	 * Starts the group partway in by moving startTime back by (1 - s) times mSG.T. For example, s
	 * 0.25 with T 2000 moves it 1500 earlier.
	 */
	public void Trigger(int time, float s) {
		triggerTime = time;
		if (isDynamic) {
			mSG.startTime = time + mSG.StartOffset * AngleUI.curPreTime
					/ Tools.PRETIME - (int) (mSG.T * (1 - s));
			saveCurTime = mSG.startTime;
			beforeTime = mSG.startTime;
		} else {
			mSG.startTime = time + mSG.StartOffset
					- (int) (mSG.T * (1 - s));
		}
		Init();
	}

	/**
	 * Repeats Init's reset but takes the position from pos instead of posData. Only isTLight
	 * regenerates the saved positions. triggerTime changes only when isTLight or isAutoRotate is
	 * set.
	 */
	void Trigger(int time, AngleVector pos) {
		if (isDynamic) {
			mSG.startTime = time + mSG.StartOffset * AngleUI.curPreTime
					/ Tools.PRETIME;
			saveCurTime = mSG.startTime;
			beforeTime = mSG.startTime;
		} else {
			mSG.startTime = time + mSG.StartOffset;
		}
		mSG.Init();
		if (trigerAnimLs != null) {
			if (isStop) {// 只有手动Stop过的才设置
				mSG.T = T_back;
			}
			for (int i = 0; i < trigerAnimLs.length; i++) {
				ArrayList<Animation> tempL = trigerAnimLs[i];
				if (tempL != null) {
					for (int k = tempL.size() - 1; k >= 0; k--) {
						tempL.get(k).triggerType = 2;
					}
				}
			}
		}
		isStop = false;
		if (isTLight || isAutoRotate) {
			triggerTime = time;
			if (isTLight) {
				if (isDynamic) {
					time = (time - mSG.startTime) * Tools.PRETIME
							/ AngleUI.curPreTime + mSG.startTime;
				}
				mSG.genSavePos(time, pos);
			}
			if (isAutoRotate) {
				savePos.set(pos);
			}
		}
	}

	/**
	 * Maps Time straight from startTime instead of the integrated clock, so it leaves saveCurTime
	 * and beforeTime untouched.
	 */
	public void runEx(int Time){
		if (isDynamic) {
			mSG.run((Time - mSG.startTime) * Tools.PRETIME
					/ AngleUI.curPreTime + mSG.startTime);
		} else {
			mSG.run(Time);
		}
		
	}
	@Override
	public boolean run(int Time) {
		if (time != null) {
			// timeIndex comes from EP. For example, with time {0,500,900} and index 0, a Time of
			// 600 moves the index to 1 and retriggers at 500. A Time before the first entry
			// returns false.
			int saveIndex = timeIndex;
			while (timeIndex + 1 < time.length && Time >= time[timeIndex + 1]) {
				timeIndex++;
			}
			while (timeIndex >= 0 && Time < time[timeIndex]) {
				timeIndex--;
			}
			if (timeIndex < 0) {
				return false;
			} else if (timeIndex != saveIndex) {
				Trigger(time[timeIndex]);
			}
		}
		int tempT = Time;
		if (isDynamic) {
			// Adds scaled elapsed time to the running clock. For example, with beforeTime 1000,
			// Time 1016 and a ratio of 2, saveCurTime grows by 32, so a change of curPreTime only
			// affects later frames.
			tempT = (Time - beforeTime) * Tools.PRETIME
					/ AngleUI.curPreTime + saveCurTime;
			saveCurTime = tempT;
			beforeTime = Time;
		}
		if (Time == triggerTime) {
			mSG.run(tempT + 1);
		} else {
			mSG.run(tempT);
		}
		if (mSG.lifeState == SomeWithAnimation.LS_OVER) {
			// LPID is reset so the light entry is cleared only once.
			if (LPID != -1) {
				SomeWithAnimation.eLight[LPID][row_l][col_l] = null;
				SomeWithAnimation.Light_p[LPID][row_l][col_l] = 0;
				LPID = -1;
			}
			return false;
		} else {
			return true;
		}

	}

	@Override
	public void draw(GL10 gl) {
		if (mSG.lifeState != SomeWithAnimation.LS_RUNNING) {
			return;
		}
		if (isAutoRotate) {
			AngleVector sgPos = mSG.mPosition;
			// The rotation is atan2(savePos.x - x, y - savePos.y) in degrees. For example, moving
			// +3 in x gives -90. With no movement the previous rotation stays.
			float atanP1 = sgPos.mY - savePos.mY;
			float atanP2 = savePos.mX - sgPos.mX;
			if (atanP1 != 0 || atanP2 != 0) {
				mSG.mRotation = (float) Math.toDegrees(Math.atan2(atanP2,
						atanP1));
			}
			// autoFlip 1 flips on horizontal movement and 2 on vertical movement, ANDing curFrame
			// with one of two masks; with no movement curFrame is left unchanged.
			if (autoFlip == 1) {
				if (atanP2 < 0) {
					mSG.curFrame = mSG.curFrame & 0xFF00FF;
				} else if (atanP2 > 0) {
					mSG.curFrame = mSG.curFrame & 0xFF01FF;
				}
			} else if (autoFlip == 2) {
				if (atanP1 < 0) {
					mSG.curFrame = mSG.curFrame & 0xFF00FF;
				} else if (atanP1 > 0) {
					mSG.curFrame = mSG.curFrame & 0xFF10FF;
				}
			}
			// Updated on every draw, so the direction is measured from frame to frame.
			savePos.mX = sgPos.mX;
			savePos.mY = sgPos.mY;
		}
		mSG.draw(gl);
	}

	public boolean canStop() {
		// Only slot 0 is checked, because that is the slot stop() uses.
		return trigerAnimLs != null && trigerAnimLs[0] != null;
	}
}
