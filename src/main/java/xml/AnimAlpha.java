/*
 * Alpha animation, parsed from XML attributes, that computes the current opacity from the base
 * class's progress, duration and motion settings and writes it into a SomeWithAnimation on each
 * changeSWA. Start and end values are either single numbers or comma lists kept in data. With
 * lists, subType 0 draws new values each loop, and subType 1 redraws on a rewind and otherwise
 * starts each loop from the previous end. saveProgress remembers the progress of the last
 * changeSWA so that loop changes and rewinds can be detected.
 */
package xml;

import com.prilaro.touchmusic_ol.Tools;

import org.xml.sax.Attributes;

public class AnimAlpha extends Animation {

	// 属性
	/**
	 * 初始（类型－透明度）
	 */
	private final static String SALPHA = "sAlpha";
	private float sAlpha;

	/**
	 * 最终
	 */
	private final static String EALPHA = "eAlpha";
	private float eAlpha;

	/**
	 * Row 0 holds start values and row 1 end values. A single value becomes a one-element row, and
	 * only the first two entries of a longer row are used, as the range passed to Tools.GetRandom.
	 */
	private float[][] data;// {初始类,最终类}

	/**
	 * Starting at Tools.MAXTIME means that, for any progress below it, subType 1 takes the rewind
	 * branch and draws fresh values.
	 */
	private int saveProgress = Tools.MAXTIME;

	/**
	 * 子类型（随机刷新－１，...）
	 */
	private byte subType;

	public AnimAlpha() {
		type = "alpha";
	}

	public AnimAlpha(Attributes attributes) {
		super(attributes);
		type = "alpha";// 必须
		// Without a subT attribute, subType stays 0.
		String tempS = attributes.getValue("subT");// "subT"
		if (tempS != null)
			subType = Byte.parseByte(tempS);

		tempS = attributes.getValue(SALPHA);
		if (tempS == null)
			tempS = attributes.getValue("");
		if (tempS != null) {
			String tempSs[] = tempS.split(",");
			// A value such as "0.2,0.8" gives a two-entry row; a value without a comma is parsed
			// as one float.
			if (tempSs.length == 1)
				sAlpha = Float.parseFloat(tempS);
			else {
				if (data == null)
					data = new float[2][];
				data[0] = new float[tempSs.length];
				float tempData[] = data[0];
				for (int i = 0; i < tempData.length; i++)
					tempData[i] = Float.parseFloat(tempSs[i]);
			}
		} else
			sAlpha = 1.0f;

		tempS = attributes.getValue(EALPHA);
		if (tempS == null)
			tempS = attributes.getValue("");
		if (tempS != null) {
			String tempSs[] = tempS.split(",");
			if (tempSs.length == 1)
				eAlpha = Float.parseFloat(tempS);
			else {
				if (data == null)
					data = new float[2][];
				data[1] = new float[tempSs.length];
				float tempData[] = data[1];
				for (int i = 0; i < tempData.length; i++)
					tempData[i] = Float.parseFloat(tempSs[i]);
			}

		} else
			eAlpha = 1.0f;

		// If only one side was a list, the other side gets a one-element row from its parsed
		// value, so getCurAlpha can index both rows.
		if (data != null) {
			if (data[0] == null)
				data[0] = new float[] { sAlpha };
			if (data[1] == null)
				data[1] = new float[] { eAlpha };
		}
	}

	/**************************************************************** 功能函数 */

	@Override
	public Animation Copy() {
		AnimAlpha tempA = new AnimAlpha();
		tempA.subType = subType;
		// With data present, only the array reference is copied, and start and end values are left
		// for getCurAlpha to draw.
		if (data == null) {
			tempA.sAlpha = sAlpha;
			tempA.eAlpha = eAlpha;
		} else
			tempA.data = data;
		copy(tempA);
		return tempA;
	}

	public void set(float s, float e, int d) {
		sAlpha = s;
		eAlpha = e;
		duration = d;
	}

	/**
	 * 获取信息
	 */
	public float getCurAlpha() {
		int tProgress;
		// When progress equals T, tProgress uses the full duration instead of progress % duration,
		// which would wrap to 0 at an exact multiple.
		if (progress == T)// 处理边界值
			tProgress = duration;
		else {
			if (subType == 0) {// 每动画循环随机生成
				if (data != null) {
					// Integer division gives the loop index. For example, with duration 500,
					// progress 1200 is loop 2 and a saved 900 is loop 1, so new values are drawn.
					int curT = progress / duration;
					int saveT = saveProgress / duration;
					if (curT != saveT) {
						if (data[0].length == 1)
							sAlpha = data[0][0];
						else
							sAlpha = Tools.GetRandom(data[0][0], data[0][1]);

						if (data[1].length == 1)
							eAlpha = data[1][0];
						else
							eAlpha = Tools.GetRandom(data[1][0], data[1][1]);
					}
				}
			} else if (subType == 1 && data != null) {// 进度回退时重新随机生成，否则每个循环以上次终值为起点
				if (progress < saveProgress) {
					if (data[0].length == 1)
						sAlpha = data[0][0];
					else
						sAlpha = Tools.GetRandom(data[0][0], data[0][1]);

					if (data[1].length == 1)
						eAlpha = data[1][0];
					else
						eAlpha = Tools.GetRandom(data[1][0], data[1][1]);
				} else {
					int curT = progress / duration;
					int saveT = saveProgress / duration;
					// When progress moves into a later loop, the previous end value becomes the
					// new start, so the opacity continues without a jump.
					if (curT > saveT) {
						sAlpha = eAlpha;
						if (data[1].length == 1)
							eAlpha = data[1][0];
						else
							eAlpha = Tools.GetRandom(data[1][0], data[1][1]);
					}
				}
			}
			tProgress = progress % duration;
		}

		int tempT;// 重新分段处理，变速的话通过设置Acc来实现
		// In DANCHENG mode the full duration is used. Otherwise time folds at the midpoint: with
		// duration 1000, tProgress 700 becomes 300 against tempT 500, so the value goes to the end
		// value and back.
		if (moveType == MOVETYPE_DANCHENG)
			tempT = duration;
		else {
			if (tProgress > duration / 2)
				tProgress = duration - tProgress;
			tempT = duration / 2;
		}
		float f;
		// Linear case: with start 0, end 1, tProgress 250 and tempT 500, the result is 0.5.
		if (accType == ACCTYPE_YUNSU)
			f = (eAlpha - sAlpha) * tProgress / tempT + sAlpha;
		else if (accType == ACCTYPE_JIASU) {
			// Constant acceleration from rest, with a = 2S/T², reaches the end value at tProgress
			// = tempT; with S 1 and T 500, tProgress 250 gives 0.25.
			float S = eAlpha - sAlpha;
			float a = 2 * S / (tempT * tempT);
			f = sAlpha + tProgress * a * tProgress / 2;
		} else {
			// Deceleration starts at speed 2S/T and reaches the end value with zero speed; the
			// same numbers give 0.75 at the halfway point.
			float S = eAlpha - sAlpha;
			float a = -2 * S / (tempT * tempT);
			float v0 = 2 * S / tempT;
			f = sAlpha + tProgress * v0 + tProgress * a * tProgress / 2;
		}
		return f;
	}

	@Override
	void changeSWA(SomeWithAnimation pSWA) {
		pSWA.mAlpha = getCurAlpha();
		// Progress must be saved after getCurAlpha, which compares the current progress against
		// the previous frame's value.
		saveProgress = progress;
	}

	@Override
	public void over() {
		// saveProgress is read only when data exists, so only then is it reset to its initial
		// value.
		if (data != null)
			saveProgress = Tools.MAXTIME;
	}
}
