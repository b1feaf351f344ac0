/*
 * Maps animation progress to a frame index and merges it into a SomeWithAnimation's curFrame. The
 * subT attribute fixes how data is parsed and read: 3 holds a frame count and candidate step
 * times, 4 a frame count and slot length, and any other value rows of time span and frame.
 * getCurFrame wraps progress into one cycle and picks the frame, and changeSWA masks curFrame by
 * subType and ORs that frame in.
 */
package xml;

import com.prilaro.touchmusic_ol.Tools;

import org.xml.sax.Attributes;

public class AnimFrame extends Animation {

	static final String SUBT = "subT";
	private static final String DATA = "data";

	private byte subType;// 对于 帧 是从哪里取

	private int[][] data;

	private int other;

	/**
	 * Copies share data by reference, except for subType 4, whose row holds each copy's own slot
	 * and pick; for subType 3 each copy picks its own random index, so durations can differ
	 * between copies.
	 */
	@Override
	Animation Copy() {
		AnimFrame tempA = new AnimFrame();
		tempA.data = subType == 4 ? new int[][] { data[0].clone() } : data;
		tempA.subType = subType;
		copy(tempA);
		if (subType == 3) {
			int[] tempData = data[0];
			final int dataCount = tempData.length;
			if (dataCount == 2) {
				tempA.other = 1;
			} else {
				tempA.other = Tools.GetRandom(1, dataCount - 1);
				if (moveType == MOVETYPE_DANCHENG) {
					tempA.duration = tempData[0] * tempData[tempA.other];

				} else if (moveType == MOVETYPE_WANGFAN) {
					tempA.duration = (tempData[0] - 1) * 2 * tempData[tempA.other];
				}
				tempA.genT();
				
			}
		}
		return tempA;
	}

	public AnimFrame() {
		type = "frame";
	}

	public void set(int[][] pdata) {
		this.data = pdata;
		for (int i = 0; i < data.length; i++) {
			duration += this.data[i][0];
		}
	}

	public AnimFrame(Attributes attributes) {
		super(attributes);
		type = "frame";
		String tempS = attributes.getValue(SUBT);
		if (tempS != null) {
			subType = Byte.parseByte(tempS);
		}
		tempS = attributes.getValue(DATA);
		if (tempS != null) {

			String[] tempStr = tempS.split(",");
			if (subType == 3) {
				data = new int[1][tempStr.length];
				int[] tempData = data[0];
				int dataCount = tempStr.length;
				for (int i = 0; i < dataCount; i++) {
					tempData[i] = Integer.parseInt(tempStr[i]);
				}
				if (dataCount == 2) {
					other = 1;
				} else {
					other = Tools.GetRandom(1, dataCount - 1);
				}
				// Duration is count*step for MOVETYPE_DANCHENG and (count-1)*2*step for
				// MOVETYPE_WANGFAN, so "5,100" gives 500 or 800.
				if (moveType == MOVETYPE_DANCHENG) {
					duration = tempData[0] * tempData[other];

				} else if (moveType == MOVETYPE_WANGFAN) {
					duration = (tempData[0] - 1) * 2 * tempData[other];
				}
				return;
			}
			if (subType == 4) {
				data = new int[1][4];
				int[] tempData = data[0];
				tempData[0] = Integer.parseInt(tempStr[0]);
				tempData[1] = Integer.parseInt(tempStr[1]);
				// Slot -1 matches no real slot, so the first getCurFrame call rolls a frame into
				// index 3.
				tempData[2] = -1;
				// A zero duration is replaced with Tools.MAXTIME, which keeps progress % duration
				// from dividing by zero.
				if (duration == 0) {
					duration = Tools.MAXTIME;
				}
			} else {
				// Values follow "rows,cols": row i, column k sits at i*cols+2+k, and column 1 goes
				// through Integer.decode so hex is accepted; "2,2,100,3,50,0x10" yields
				// {100,3},{50,16} and adds 150 to duration.
				data = new int[Integer.parseInt(tempStr[0])][Integer
						.parseInt(tempStr[1])];
				for (int i = 0; i < data.length; i++) {
					for (int k = 0; k < data[i].length; k++) {
						if (k == 1) {
							data[i][k] = Integer.decode(tempStr[i
									* data[i].length + 2 + k]);
						} else {
							data[i][k] = Integer.parseInt(tempStr[i
									* data[i].length + 2 + k]);
						}
					}
					duration += data[i][0];
				}
			}
		}
	}

	public int getCurFrame() {
		// Progress equal to T is pinned to the cycle end instead of wrapping to 0; this writes the
		// inherited progress field itself, and duration must be non-zero.
		if (progress == T) {
			progress = duration;
		} else {
			progress = progress % duration;
		}
		if (subType == 3) {
			int[] tempData = data[0];
			int frameCount = tempData[0];//总个数
			int frameDis = tempData[other];//每个的时间
			int i=0;
			if (moveType == MOVETYPE_DANCHENG) {
				i = progress / frameDis;//第i个
				if(i>=frameCount){
					i= frameCount-1;
				}
				return i;
			} else if (moveType == MOVETYPE_WANGFAN) {//去和回
				// With 5 frames of step 100 (duration 800), progress 450 gives frame 4 on the way
				// out, and 600 gives (800-600+100)/100 = 3 on the way back.
				if (progress < duration / 2 + frameDis) {
					i = progress / frameDis;
				} else {
					i = (duration - progress +frameDis) / frameDis;
				}
				if(i>=frameCount){
					i= frameCount-1;
				}
				return i;
			}
			return 0;
		}
		if (subType == 4) {
			// 每个时间段随机取一帧
			int[] tempData = data[0];
			// The slot is progress / slot length, e.g. 450/200 = 2; a new random frame is cached
			// in index 3 only when the slot changes.
			int tempInt = progress / tempData[1];
			if (tempInt != tempData[2]) {
				tempData[2] = tempInt;
				tempData[3] = Tools.GetRandom(0, tempData[0] - 1);
			}
			return tempData[3];

		}
		for (int i = 0; i < data.length; i++) {
			// Subtracts spans from the progress field itself; with rows {100,3},{50,16}, progress
			// 120 returns 16 and progress 0 returns 3.
			progress -= data[i][0];
			if (progress <= 0) {
				return data[i][1];
			}
		}
		return 0;
	}

	@Override
	void changeSWA(SomeWithAnimation pSWA) {
		// subType -1 replaces curFrame outright; the other listed cases keep the bits of their
		// mask and OR the frame in, and any other subType leaves curFrame unchanged.
		if (subType == -1) {
			pSWA.curFrame = getCurFrame();
		} else if (subType == 1) {
			pSWA.curFrame = (pSWA.curFrame & 0xFF00FF) | getCurFrame();
		} else if (subType == 2) {
			pSWA.curFrame = (pSWA.curFrame & 0xFFFF) | getCurFrame();
		}else if(subType== 0||subType== 3||subType== 4){
			pSWA.curFrame = (pSWA.curFrame & 0xFFFF00) | getCurFrame();
		}
	}
}
