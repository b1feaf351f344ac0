/*
 * Computes a point on a moving line between a start point and an end point for a given progress.
 * Each end is a base point plus an offset. The base point is either a row of the shared glPoints
 * table indexed by trackID or the VTParam's own point, and the offset is interpolated along
 * keyframe rows of [progress, x, y, acceleration]. genVirtualSEP updates the cached segment
 * indices in the VTParam it receives, so reusing one VTParam across calls keeps the searches
 * short.
 */
package xml;

import com.angle.AngleVector;

import org.xml.sax.Attributes;

public final class VirtualTrack {

	/**
	 * Two shared rows of base points, selected when s_gl or e_gl is 0 or 1 and indexed by trackID.
	 */
	public static final AngleVector[][] glPoints = new AngleVector[2][];

	private static final String KEY_DYN = "isDyn";// Use dynamicSE

	private static final String KEY_EGL = "e_gl";// End Global line

	private static final String KEY_REPEATCOUNT = "repeat";

	private static final String KEY_SGL = "s_gl";// Start Global line

	private static final String KEY_Z = "isZ";// reverse Z

	private static final String V0 = "v0";

	static final String VTID = "vtID";// virtual track ID

	static final String VTSPEED = "speed";// virtual track Speed

	byte s_gl = -1;// Start Global Point Line

	byte e_gl = -1;

	private float acceleration;

	boolean isDynamic = true; // Is dynamic

	float T = 1;

	float startOffset;

	private float v0 = 1;

	boolean isZ; // reverse Z

	private float[][] SPoints;// Start Points

	private float[][] EPoints;// End Points

	void setSEPs(float[][] s, float[][] e) {
		this.SPoints = s;
		this.EPoints = e;
	}

	public VirtualTrack(Attributes att) {
		for (int i = 0; i < att.getLength(); i++) {
			String tempStr = att.getLocalName(i);
			if (tempStr.equals(KEY_SGL)) {
				s_gl = Byte.parseByte(att.getValue(i));
			} else if (tempStr.equals(KEY_EGL)) {
				e_gl = Byte.parseByte(att.getValue(i));
			} else if (tempStr.equals(KEY_Z)) {
				isZ = Boolean.parseBoolean(att.getValue(i));
			} else if (tempStr.equals(KEY_REPEATCOUNT) || tempStr.equals("T")) {
				// Both keys set T, and -1 is replaced by 6000.
				T = Float.parseFloat(att.getValue(i));
				if (T == -1) {
					T = 6000;
				}
			} else if (tempStr.equals(KEY_DYN)) {
				this.isDynamic = Boolean.parseBoolean(att.getValue(i));
			} else if (tempStr.equals(V0)) {
				this.v0 = Float.parseFloat(att.getValue(i));
				// Chosen so that toAcc(1) = 1: with v0 0.5 the acceleration is 1, and toAcc(0.5) =
				// 0.25 + 0.125 = 0.375. Without a v0 attribute, acceleration stays 0 and progress
				// is unchanged.
				this.acceleration = 2f * (1f - v0);
			} else if (tempStr.equals("startOffset")) {
				startOffset = Float.parseFloat(att.getValue(i));
			}
		}
	}

	public void genVirtualSEP(VTParam vtp, AngleVector toAV, boolean isA) {
		float spX, spY;
		float epX, epY;
		int SIndex = vtp.sIndex;
		int EIndex = vtp.eIndex;
		float progress = vtp.progress;

		if (isA && this.acceleration != 0) {
			progress = v0 * progress + acceleration * progress * progress / 2;
		}

		if (SPoints != null) {
			// Walks the cached index forward or back to the segment that contains progress, then
			// saves it; progress past the last row holds the last point.
			while (SIndex + 1 < SPoints.length
					&& progress > SPoints[SIndex + 1][0]) {
				SIndex++;
			}
			while (SIndex > 0 && progress < SPoints[SIndex][0]) {
				SIndex--;
			}
			vtp.sIndex = SIndex;
			if (SIndex + 1 < SPoints.length) {
				float T = SPoints[SIndex + 1][0] - SPoints[SIndex][0];
				float a = SPoints[SIndex][3];
				// This start speed makes s reach T at the segment end, since (1 - aT/2)T + aT²/2 =
				// T, so s / T runs from 0 to 1; a = 0 gives linear motion.
				float v0 = 1f - a * T / 2;
				float t = progress - SPoints[SIndex][0];
				float s = v0 * t + 0.5f * a * t * t;
				spX = SPoints[SIndex][1];
				spX += (SPoints[SIndex + 1][1] - SPoints[SIndex][1]) * s / T;
				spY = SPoints[SIndex][2];
				spY += (SPoints[SIndex + 1][2] - SPoints[SIndex][2]) * s / T;

			} else {
				spX = SPoints[SIndex][1];
				spY = SPoints[SIndex][2];
			}
		} else {
			spX = spY = 0;
		}

		if (EPoints != null) {
			while (EIndex + 1 < EPoints.length
					&& progress > EPoints[EIndex + 1][0]) {
				EIndex++;
			}
			while (EIndex > 0 && progress < EPoints[EIndex][0]) {
				EIndex--;
			}
			vtp.eIndex = EIndex;
			if (EIndex + 1 < EPoints.length) {
				float T = EPoints[EIndex + 1][0] - EPoints[EIndex][0];
				float a = EPoints[EIndex][3];
				float v0 = 1f - a * T / 2;
				float t = progress - EPoints[EIndex][0];
				float s = v0 * t + 0.5f * a * t * t;
				epX = EPoints[EIndex][1];
				epX += (EPoints[EIndex + 1][1] - EPoints[EIndex][1]) * s / T;
				epY = EPoints[EIndex][2];
				epY += (EPoints[EIndex + 1][2] - EPoints[EIndex][2]) * s / T;
			} else {
				epX = EPoints[EIndex][1];
				epY = EPoints[EIndex][2];
			}
		} else {
			epX = epY = 0;
		}

		AngleVector tempAV;
		if (s_gl == 0 || s_gl == 1) {
			tempAV = glPoints[s_gl][vtp.trackID];
		} else {
			tempAV = vtp.sPoint;
		}
		spX += tempAV.mX;
		spY += tempAV.mY;
		if (e_gl == 0 || e_gl == 1) {
			tempAV = glPoints[e_gl][vtp.trackID];
		} else {
			tempAV = vtp.ePoint;
		}
		epX += tempAV.mX;
		epY += tempAV.mY;
		// The final interpolation uses the possibly accelerated progress; e.g. start (0,0), end
		// (100,0) and progress 0.25 give (25,0).
		toAV.mX = spX - (spX - epX) * progress;
		toAV.mY = spY - (spY - epY) * progress;

	}

	/**
	 * Applies the same easing that genVirtualSEP uses when isA is set.
	 */
	public float toAcc(float p) {
		return v0 * p + acceleration * p * p / 2;
	}
}
