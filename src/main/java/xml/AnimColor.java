/*
 * Colour animation, parsed from XML attributes, that interpolates red, green and blue from start
 * to end with the same timing, folding and acceleration rules as AnimAlpha, and writes them into a
 * SomeWithAnimation's mColor on each changeSWA. A start or end colour comes as one packed integer,
 * as separate float channels defaulting to 1, or as a comma list kept in data. With lists and
 * subType 0, one random index is drawn each new loop and used for both the start and end colour.
 * saveProgress holds the last frame's progress for loop detection.
 */
package xml;

import com.prilaro.touchmusic_ol.Tools;

import org.xml.sax.Attributes;

public class AnimColor extends Animation {

	// 属性
	/**
	 * S－原色
	 */
	private final static String SRED = "sRed";
	private final static String SGREEN = "sGreen";
	private final static String SBLUE = "sBlue";
	private float sRed;
	private float sGreen;
	private float sBlue;

	/**
	 * E－原色
	 */
	private final static String ERED = "eRed";
	private final static String EGREEN = "eGreen";
	private final static String EBLUE = "eBlue";
	private float eRed;
	private float eGreen;
	private float eBlue;

	/**
	 * Row 0 holds packed start colours and row 1 packed end colours. getColor uses the same index
	 * in both rows, so row 1 needs at least as many entries as row 0.
	 */
	private int[][] data;// {初始类,最终类}

	/**
	 * Starting at Tools.MAXTIME makes the first frame's loop index usually differ from the saved
	 * one.
	 */
	private int saveProgress = Tools.MAXTIME;

	/**
	 * 子类型（随机刷新－１，...）
	 */
	private byte subType;

	public AnimColor() {
		type = "color";
	}

	public AnimColor(Attributes attributes) {
		super(attributes);
		type = "color";// 必须
		String tempS = attributes.getValue("subT");// "subT"
		if (tempS != null)
			subType = Byte.parseByte(tempS);

		tempS = attributes.getValue("");
		if (tempS != null) {
			String tempSs[] = tempS.split(",");
			if (tempSs.length == 1) {
				// Integer.decode accepts forms like "0xFF8000" or "#FF8000", which give red 1,
				// green 128/255 ≈ 0.502 and blue 0. Red is not masked, so the value is expected to
				// fit in 24 bits.
				int tColor = Integer.decode(tempS);
				sRed = (tColor >> 16) / 255f;
				sGreen = ((tColor & 0xff00) >> 8) / 255f;
				sBlue = (tColor & 0xff) / 255f;
			} else {
				if (data == null)
					data = new int[2][];
				data[0] = new int[tempSs.length];
				int tempData[] = data[0];
				for (int i = 0; i < tempData.length; i++)
					tempData[i] = Integer.decode(tempSs[i]);
			}
		} else {
			// Without a packed value, each channel falls back to its own float attribute, used as
			// given without the /255 scaling, or to 1 when the attribute is absent.
			tempS = attributes.getValue(SRED);
			if (tempS != null)
				sRed = Float.parseFloat(tempS);
			else
				sRed = 1;
			tempS = attributes.getValue(SBLUE);
			if (tempS != null)
				sBlue = Float.parseFloat(tempS);
			else
				sBlue = 1;
			tempS = attributes.getValue(SGREEN);
			if (tempS != null)
				sGreen = Float.parseFloat(tempS);
			else
				sGreen = 1;
		}

		// The end colour is parsed the same way as the start colour, filling row 1 of data or the
		// e-channels.
		tempS = attributes.getValue("");
		if (tempS != null) {
			String tempSs[] = tempS.split(",");
			if (tempSs.length == 1) {
				int tColor = Integer.decode(tempS);
				eRed = (tColor >> 16) / 255f;
				eGreen = ((tColor & 0xff00) >> 8) / 255f;
				eBlue = (tColor & 0xff) / 255f;
			} else {
				if (data == null)
					data = new int[2][];
				data[1] = new int[tempSs.length];
				int tempData[] = data[1];
				for (int i = 0; i < tempData.length; i++)
					tempData[i] = Integer.decode(tempSs[i]);
			}

		} else {
			tempS = attributes.getValue(ERED);
			if (tempS != null)
				eRed = Float.parseFloat(tempS);
			else
				eRed = 1;
			tempS = attributes.getValue(EBLUE);
			if (tempS != null)
				eBlue = Float.parseFloat(tempS);
			else
				eBlue = 1;
			tempS = attributes.getValue(EGREEN);
			if (tempS != null)
				eGreen = Float.parseFloat(tempS);
			else
				eGreen = 1;
		}
	}

	/**************************************************************** 功能函数 */

	@Override
	Animation Copy() {
		AnimColor tempA = new AnimColor();
		tempA.subType = subType;
		// With data present, only the array reference is shared and the channels are left for
		// getColor to set.
		if (data == null) {
			tempA.sRed = sRed;
			tempA.eRed = eRed;
			tempA.sBlue = sBlue;
			tempA.eBlue = eBlue;
			tempA.sGreen = sGreen;
			tempA.eGreen = eGreen;
		} else
			tempA.data = data;
		copy(tempA);
		return tempA;
	}

	/**
	 * 获取信息
	 */
	private void getColor(float color[]) {
		int tProgress;
		// When progress equals T, the full duration is used so the colour ends on its end value
		// instead of wrapping to 0.
		if (progress == T)// 处理边界值
			tProgress = duration;
		else {
			if (data != null) {
				int curT = progress / duration;
				int saveT = saveProgress / duration;
				// Only a change of loop index triggers a redraw, and only subType 0 redraws; any
				// other subType keeps the current channel values.
				if (curT != saveT) {
					if (subType == 0) {
						// One index between 0 and the last index of row 0 keeps each start colour
						// paired with its end colour.
						int tIndex = Tools.GetRandom(0, data[0].length - 1);
						int tColor = data[0][tIndex];
						sRed = (tColor >> 16) / 255f;
						sGreen = ((tColor & 0xff00) >> 8) / 255f;
						sBlue = (tColor & 0xff) / 255f;

						tColor = data[1][tIndex];
						eRed = (tColor >> 16) / 255f;
						eGreen = ((tColor & 0xff00) >> 8) / 255f;
						eBlue = (tColor & 0xff) / 255f;
					}
				}
			}
			// The remainder gives the position within the current loop.
			tProgress = progress % duration;
		}

		int tempT;// 重新分段处理，变速的话通过设置Acc来实现
		// In DANCHENG mode the full duration is used; otherwise time folds at the midpoint as in
		// AnimAlpha, so the colour goes to the end and back.
		if (moveType == MOVETYPE_DANCHENG)
			tempT = duration;
		else {
			if (tProgress > duration / 2)
				tProgress = duration - tProgress;
			tempT = duration / 2;
		}
		// Linear case, per channel: with sRed 0, eRed 1, tProgress 250 and tempT 500, red is 0.5.
		if (accType == ACCTYPE_YUNSU) {
			color[0] = (eRed - sRed) * tProgress / tempT + sRed;
			color[1] = (eGreen - sGreen) * tProgress / tempT + sGreen;
			color[2] = (eBlue - sBlue) * tProgress / tempT + sBlue;
		} else if (accType == ACCTYPE_JIASU) {
			// Constant acceleration from rest reaches each channel's end value at tempT; the
			// halfway point gives a quarter of the change.
			float S = eRed - sRed;
			float a = 2 * S / (tempT * tempT);
			color[0] = sRed + tProgress * a * tProgress / 2;

			S = eGreen - sGreen;
			a = 2 * S / (tempT * tempT);
			color[1] = sGreen + tProgress * a * tProgress / 2;

			S = eBlue - sBlue;
			a = 2 * S / (tempT * tempT);
			color[2] = sBlue + tProgress * a * tProgress / 2;
		} else {
			// Deceleration from speed 2S/T to zero gives three quarters of the change at the
			// halfway point and the full change at tempT.
			float S = eRed - sRed;
			float a = -2 * S / (tempT * tempT);
			float v0 = 2 * S / tempT;
			color[0] = sRed + tProgress * v0 + tProgress * a * tProgress / 2;

			S = eGreen - sGreen;
			a = -2 * S / (tempT * tempT);
			v0 = 2 * S / tempT;
			color[1] = sGreen + tProgress * v0 + tProgress * a * tProgress / 2;

			S = eBlue - sBlue;
			a = -2 * S / (tempT * tempT);
			v0 = 2 * S / tempT;
			color[2] = sBlue + tProgress * v0 + tProgress * a * tProgress / 2;
		}
	}

	@Override
	void changeSWA(SomeWithAnimation pSWA) {
		getColor(pSWA.mColor);
		// Progress is saved only after getColor has compared it against the previous frame's
		// value.
		saveProgress = progress;
	}

	@Override
	void over() {
		// saveProgress is read only when data exists, so the reset is needed only then and
		// restores its initial value.
		if (data != null)
			saveProgress = Tools.MAXTIME;
	}
}
