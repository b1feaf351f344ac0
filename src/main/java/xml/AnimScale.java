/*
 * Computes an X/Y scale from animation progress and writes it into a SomeWithAnimation's mScale
 * vector. The combined s and e attributes set both axes at once; otherwise each axis is read on
 * its own and defaults to 1. Data rows 0 to 3 hold start X, end X, start Y and end Y, and combined
 * lists put one array in both the X and Y rows. getScale rerolls values from the lists at each new
 * cycle and then eases from start to end; changeSWA records progress for that cycle test, and over
 * resets it.
 */
package xml;

import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import org.xml.sax.Attributes;

public class AnimScale extends Animation {
	private static final String SSCALEY = "sScaleY";
	private static final String SSCALEX = "sScaleX";
	private static final String ESCALEY = "eScaleY";
	private static final String ESCALEX = "eScaleX";
	private int saveProgress = Tools.MAXTIME;
	private float sX;
	private float eX;
	private float sY;
	private float eY;
	private float[][] data;

	private byte subType;

	public AnimScale() {
		type = "scale";
	}

	public AnimScale(Attributes attributes) {
		super(attributes);
		type = "scale";
		String tempS = attributes.getValue("s");
		if (tempS != null) {
			String[] tempSs = tempS.split(",");
			if (tempSs.length == 1) {
				sX = sY = Float.parseFloat(tempS);
			} else {
				if (data == null) {
					data = new float[4][];
				}
				// One array fills both the start X and start Y rows; getScale checks this identity
				// to give Y the same random value as X.
				data[0] = data[2] = new float[tempSs.length];
				float[] tempData = data[0];
				for (int i = 0; i < tempData.length; i++) {
					tempData[i] = Float.parseFloat(tempSs[i]);
				}
			}
		}else{
			tempS = attributes.getValue(SSCALEX);
			if (tempS == null) {
				tempS = attributes.getValue("sX");
			}
			if (tempS != null) {
				String[] tempSs = tempS.split(",");
				if (tempSs.length == 1) {
					sX = Float.parseFloat(tempS);
				} else {
					if (data == null) {
						data = new float[4][];
					}
					data[0] = new float[tempSs.length];
					float[] tempData = data[0];
					for (int i = 0; i < tempData.length; i++) {
						tempData[i] = Float.parseFloat(tempSs[i]);
					}
				}
			}else{
				sX=1;
			}
			
			tempS =attributes.getValue(SSCALEY);
			if(tempS==null){
				tempS = attributes.getValue("sY");
			}
			if (tempS != null) {
				String[] tempSs = tempS.split(",");
				if (tempSs.length == 1) {
					sY = Float.parseFloat(tempS);
				} else {
					if (data == null) {
						data = new float[4][];
					}
					data[2] = new float[tempSs.length];
					float[] tempData = data[2];
					for (int i = 0; i < tempData.length; i++) {
						tempData[i] = Float.parseFloat(tempSs[i]);
					}
				}
			}else{
				sY=1;
			}
		}
		
		tempS = attributes.getValue("e");
		if (tempS != null) {
			String[] tempSs = tempS.split(",");
			if (tempSs.length == 1) {
				eX = eY = Float.parseFloat(tempS);
			} else {
				if (data == null) {
					data = new float[4][];
				}
				data[1] = data[3] = new float[tempSs.length];
				float[] tempData = data[1];
				for (int i = 0; i < tempData.length; i++) {
					tempData[i] = Float.parseFloat(tempSs[i]);
				}
			}
		}else{
			tempS = attributes.getValue(ESCALEX);
			if (tempS == null) {
				tempS = attributes.getValue("eX");
			}
			if (tempS != null) {
				String[] tempSs = tempS.split(",");
				if (tempSs.length == 1) {
					eX = Float.parseFloat(tempS);
				} else {
					if (data == null) {
						data = new float[4][];
					}
					data[1] = new float[tempSs.length];
					float[] tempData = data[1];
					for (int i = 0; i < tempData.length; i++) {
						tempData[i] = Float.parseFloat(tempSs[i]);
					}
				}
			}else{
				eX=1;
			}
			
			tempS =attributes.getValue(ESCALEY);
			if(tempS==null){
				tempS = attributes.getValue("eY");
			}
			if (tempS != null) {
				String[] tempSs = tempS.split(",");
				if (tempSs.length == 1) {
					eY = Float.parseFloat(tempS);
				} else {
					if (data == null) {
						data = new float[4][];
					}
					data[3] = new float[tempSs.length];
					float[] tempData = data[3];
					for (int i = 0; i < tempData.length; i++) {
						tempData[i] = Float.parseFloat(tempSs[i]);
					}
				}
			}else{
				eY=1;
			}
		}
		// Axes given as single values become one-element rows so getScale can index all four rows.
		if (data != null) {
			if (data[0] == null) {
				data[0] = new float[] { sX };
			}
			if (data[1] == null) {
				data[1] = new float[] { eX };
			}
			if (data[2] == null) {
				data[2] = new float[] { sY };
			}
			if (data[3] == null) {
				data[3] = new float[] { eY };
			}
			
		}
	}

	@Override
	Animation Copy() {
		AnimScale tempA = new AnimScale();
		tempA.subType = subType;
		if (data == null) {
			tempA.sX = sX;
			tempA.eX = eX;
			tempA.sY = sY;
			tempA.eY = eY;
		} else {
			// Copies share the rows, which are only read after construction; the copy's own scalar
			// values stay 0 until getScale rerolls them.
			tempA.data = data;
		}
		copy(tempA);
		return tempA;
	}

	public void set(float p1, float p2, float p3, float p4, int d) {
		sX = p1;
		eX = p2;
		sY = p3;
		eY = p4;
		duration = d;
	}

	public void getScale(AngleVector scale) {
		int tProgress;
		// Progress equal to T yields the end of a cycle instead of wrapping back to its start.
		if (progress == T) {
			tProgress = duration;
		} else {
			if (subType == 0 && data != null) {
				// A cycle number differing from the one at the last changeSWA triggers a reroll;
				// with s "0.5,1.5", sX is drawn from that range each loop.
				int curT = progress / duration;
				int saveT = saveProgress / duration;
				if (curT != saveT) {// 一个新的循环了
					if (data[0].length == 1) {
						sX = data[0][0];
					} else {
						sX = Tools.GetRandom(data[0][0], data[0][1]);
					}
					if (data[1].length == 1) {
						eX = data[1][0];
					} else {
						eX = Tools.GetRandom(data[1][0], data[1][1]);
					}
					if (data[2].length == 1) {
						sY = data[2][0];
					} else if(data[2]==data[0]){
						sY=sX;
					} else {
						sY = Tools.GetRandom(data[2][0], data[2][1]);
					}
					
					if (data[3].length == 1) {
						eY = data[3][0];
					} else if(data[3]==data[1]){
						eY=eX;
					}else {
						eY = Tools.GetRandom(data[3][0], data[3][1]);
					}
				}

			}
			tProgress = progress % duration;
		}
		int tempT;
		if (moveType == MOVETYPE_DANCHENG) {
			tempT = duration;
		} else {// 去和回
			// With duration 600, tProgress 450 folds to 150 against tempT 300, so linear easing
			// from 1 to 2 gives 1.5.
			if (tProgress > duration / 2) {
				tProgress = duration - tProgress;
			}
			tempT = duration / 2;
		}

		if (accType == ACCTYPE_YUNSU) {
			scale.mX = (eX - sX) * tProgress / tempT + sX;
			scale.mY = (eY - sY) * tProgress / tempT + sY;

		} else if (accType == ACCTYPE_JIASU) {
			float diff;
			float accel;
			// x方向
			diff = eX - sX;
			// Each axis starts at rest and accelerates to reach its end value at tempT; going from
			// 1 to 2 over tempT 300, tProgress 150 gives 1.25.
			accel = 2 * diff / (tempT * tempT);
			scale.mX = sX + tProgress * accel * tProgress
					/ 2;
			// y方向
			diff = eY - sY;
			accel = 2 * diff / (tempT * tempT);
			scale.mY = sY + tProgress * accel * tProgress
					/ 2;

		} else {
			float diff;
			float accel;
			float v0;
			// x方向
			diff = eX - sX;
			// Starts at speed 2*diff/tempT and slows to zero at tempT; the same 1 to 2 case gives
			// 1.75 at tProgress 150.
			accel = -2 * diff / (tempT * tempT);
			v0 = 2 * diff / tempT;
			scale.mX = sX + tProgress * v0
					+ tProgress * accel * tProgress / 2;
			// y方向
			diff = eY - sY;

			accel = -2 * diff / (tempT * tempT);
			v0 = 2 * diff / tempT;
			scale.mY = sY + tProgress * v0
					+ tProgress * accel * tProgress / 2;
		}
	}

	@Override
	void changeSWA(SomeWithAnimation pSWA) {
		getScale(pSWA.mScale);
		// Saving after getScale lets that call compare against the progress from the previous
		// changeSWA.
		saveProgress = progress;
	}

	@Override
	void over() {
		// Only list-based instances reset, putting saveProgress back to its starting Tools.MAXTIME
		// for the next cycle test.
		if (this.data != null) {
			saveProgress =Tools.MAXTIME;
		}
	}

}
