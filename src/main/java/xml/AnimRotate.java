/*
 * Computes a rotation angle from animation progress and applies it to a SomeWithAnimation's
 * mRotation. Start and end angles come from single values or comma lists; with lists, getRotate
 * draws a new start/end pair each time progress enters a new cycle, chosen by subType. changeSWA
 * either sets the angle or adds it scaled by elapsed progress, then stores progress in
 * saveProgress for the next cycle test; over resets that value.
 */
package xml;

import com.prilaro.touchmusic_ol.Tools;

import org.xml.sax.Attributes;

public class AnimRotate extends Animation {
	private static final String SDEGREED = "sDegreed";
	private static final String EDEGREED = "eDegreed";

	private byte subType;
	private float sDegreed;
	private float eDegreed;

	// sDegreed 和 eDegreed 一样大小的2维数组 ,动态改变
	private float[][] data;
	boolean isDyn;// 是否动态
	private int saveProgress = Tools.MAXTIME;

	public AnimRotate() {
		type = "rotate";
	}

	public AnimRotate(Attributes attributes) {
		super(attributes);
		type = "rotate";
		String tempS = attributes.getValue(AnimFrame.SUBT);
		if (tempS != null) {
			subType = Byte.parseByte(tempS);
		}
		tempS = attributes.getValue(SDEGREED);
		if (tempS == null) {
			tempS = attributes.getValue("s");
		}
		if (tempS != null) {
			String[] tempSs = tempS.split(",");
			if (tempSs.length == 1) {
				sDegreed = Float.parseFloat(tempS);
			} else {
				if (data == null) {
					data = new float[2][];
				}
				data[0] = new float[tempSs.length];
				float[] tempData = data[0];
				for (int i = 0; i < tempData.length; i++) {
					tempData[i] = Float.parseFloat(tempSs[i]);
				}
			}
		}
		tempS = attributes.getValue(EDEGREED);
		if (tempS == null) {
			tempS = attributes.getValue("e");
		}
		if (tempS != null) {
			String[] tempSs = tempS.split(",");
			if (tempSs.length == 1) {
				eDegreed = Float.parseFloat(tempS);
			} else {
				if (data == null) {
					data = new float[2][];
				}
				data[1] = new float[tempSs.length];
				float[] tempData = data[1];
				for (int i = 0; i < tempData.length; i++) {
					tempData[i] = Float.parseFloat(tempSs[i]);
				}
			}
		}
		// When only one of start or end is a list, the other becomes a one-element row so
		// getRotate can index both rows.
		if (data != null) {
			if (data[0] == null) {
				data[0] = new float[] { sDegreed };
			}
			if (data[1] == null) {
				data[1] = new float[] { eDegreed };
			}
		}
	}

	@Override
	Animation Copy() {
		AnimRotate tempA = new AnimRotate();

		if (data == null) {
			tempA.sDegreed = sDegreed;
			tempA.eDegreed = eDegreed;
		} else {
			tempA.data = data;
		}
		tempA.isDyn = isDyn;
		tempA.subType = subType;
		copy(tempA);
		return tempA;
	}

	public void set(float s, float e, int d) {
		this.sDegreed = s;
		this.eDegreed = e;
		this.duration = d;
	}

	public float getRotate() {
		int tProgress;
		if (progress == T) {
			tProgress = duration;
		} else {
			if (data != null) {
				int curT = progress / duration;
				int saveT = saveProgress / duration;
				// Cycle numbers are progress / duration; with duration 1000, saveProgress 950 and
				// progress 1020 give 0 and 1, which counts as a new loop.
				if (curT != saveT) {// 一个新的循环了
					if (subType == 0) {
						if (data[0].length == 1) {
							sDegreed = data[0][0];
						} else {
							sDegreed = Tools.GetRandom(data[0][0], data[0][1]);
						}
						if (data[1].length == 1) {
							eDegreed = data[1][0];
						} else {
							eDegreed = Tools.GetRandom(data[1][0], data[1][1]);
						}
					} else if (subType == 1) {
						// One index shared by both lists keeps start and end paired, so data[1]
						// needs at least as many values as data[0].
						int tIndex = Tools.GetRandom(0, data[0].length - 1);
						sDegreed = data[0][tIndex];
						eDegreed = data[1][tIndex];
					} else if (subType == 2) {
						sDegreed = eDegreed = Tools.GetRandom(data[0][0],
								data[0][1]);
					} else if (subType == 3
							|| subType == 4) {
						// The last end angle becomes the new start, so consecutive loops join
						// without a jump.
						sDegreed = eDegreed;
						eDegreed = Tools.GetRandom(data[1][0], data[1][1]);
					}
				}

			}
			tProgress = progress % duration;
		}
		int tempT;
		if (moveType == MOVETYPE_DANCHENG) {
			tempT = duration;
		} else {// 去和回
			// Folding mirrors the second half, e.g. duration 1000 and tProgress 700 become 300
			// against tempT 500.
			if (tProgress > duration / 2) {
				tProgress = duration - tProgress;
			}
			tempT = duration / 2;
		}
		if (accType == ACCTYPE_YUNSU) {
			return (eDegreed - sDegreed) * tProgress / tempT + sDegreed;
		} else if (accType == ACCTYPE_JIASU) {

			float diff = eDegreed - sDegreed;
			// Going from 0 to 90 over tempT 500, tProgress 250 gives 22.5 here, 45 in the linear
			// branch and 67.5 in the final branch; each reaches the end angle at tempT. tempT *
			// tempT is int math and stays exact only up to tempT 46340.
			float accel = 2 * diff / (tempT * tempT);
			return sDegreed + tProgress * accel * tProgress
					/ 2;

		} else {
			float diff = eDegreed - sDegreed;
			float accel = -2 * diff / (tempT * tempT);
			float v0 = 2 * diff / tempT;
			return sDegreed + tProgress * v0 + tProgress * accel * tProgress
					/ 2;
		}
	}

	@Override
	void changeSWA(SomeWithAnimation pSWA) {
		if (way == 0) {
			pSWA.mRotation = getRotate();
		} else if (way == 1) {
			// Progress since the last call in units of 17, e.g. (68 - 34) / 17 = 2; a negative
			// gap, such as when progress restarts below saveProgress, falls back to progress / 17.
			float bili = (progress - saveProgress) / 17f;
			if (bili < 0) {
				bili = (progress) / 17f;
			}
			pSWA.mRotation += getRotate() * (bili);
		}
		if (subType == 4) {// 方向变换
			float temp = pSWA.mRotation;
			// data[0][2] and data[1][2] act as lower and upper bounds on mRotation, so both lists
			// need at least three values for this subType.
			if (temp < data[0][2]) {
				eDegreed = Math.abs(eDegreed);
			} else if (temp > data[1][2]) {
				eDegreed = -Math.abs(eDegreed);
			}
		}
		saveProgress = progress;
	}

	@Override
	void over() {
		if (this.data != null) {
			saveProgress = Tools.MAXTIME;
		}
	}

}
