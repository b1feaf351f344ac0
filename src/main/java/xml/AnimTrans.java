/*
 * Computes the position of a move animation and applies it to a SomeWithAnimation. The XML
 * constructor reads the start and end X and Y values; each is one number or a comma list, and
 * lists are kept in data. getTrans picks endpoints from data according to subType, then
 * interpolates them using the base class's moveType and accType. changeSWA calls getTrans, writes
 * or adds the result to the target's position, and stores progress in saveProgress. The next
 * getTrans compares against saveProgress to detect a new period or a restart.
 */
package xml;

import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import org.xml.sax.Attributes;

public class AnimTrans extends Animation
{

	/** @Fields isDyn 是否动态 */

	boolean isDyn;

	/**
	* @Fields sX 开始x
	*/ 
	
	private float sX, eX, sY, eY;
	/**
	 * A single result vector is reused: getTrans returns this same instance on every call and
	 * overwrites it each time.
	 */
	private AngleVector dis;
	/**
	* @Fields subType 0 自定义, 1 连续移动, 2 随机选一组参数, 3 随机X/Y
	*/
	private byte subType;
	/** 
	* @Fields data 高级移动的数据集;0（SX） 1（EX） 2（SY） 3（EY）
	*/ 
	private float[][] data;
	public AnimTrans()
	{
		type = TYPE_MOVE;
		dis = new AngleVector();
	}

	public AnimTrans(Attributes attributes)
	{
		super(attributes);
		dis = new AngleVector();
		type = TYPE_MOVE;

		// A coordinate attribute with one value sets its scalar. With several comma-separated
		// values it becomes a row of data (0 sX, 1 eX, 2 sY, 3 eY), and subTypes 0 and 1 treat the
		// first two values as a random range.
		String tempS = attributes.getValue("subT");
		if (tempS != null)
		{
			subType = Byte.parseByte(tempS);
		}

		tempS = attributes.getValue(SX);
		if (tempS != null)
		{

			String[] tempSs = tempS.split(DOT);
			if (tempSs.length == 1)
			{
				sX = Float.parseFloat(tempS);
			} else
			{

				if (data == null)
				{
					data = new float[4][];
				}
				data[0] = new float[tempSs.length];
				float[] tempData = data[0];
				for (int i = 0; i < tempData.length; i++)
				{
					tempData[i] = Float.parseFloat(tempSs[i]);
				}
			}

		}

		tempS = attributes.getValue(EX);
		if (tempS != null)
		{
			String[] tempSs = tempS.split(DOT);
			if (tempSs.length == 1)
			{
				eX = Float.parseFloat(tempS);
			} else
			{
				if (data == null)
				{
					data = new float[4][];
				}
				data[1] = new float[tempSs.length];
				float[] tempData = data[1];
				for (int i = 0; i < tempData.length; i++)
				{
					tempData[i] = Float.parseFloat(tempSs[i]);
				}

			}
		}

		tempS = attributes.getValue(SY);
		if (tempS != null)
		{
			String[] tempSs = tempS.split(DOT);
			if (tempSs.length == 1)
			{
				sY = Float.parseFloat(tempS);
			} else
			{
				if (data == null)
				{
					data = new float[4][];
				}
				data[2] = new float[tempSs.length];
				float[] tempData = data[2];
				for (int i = 0; i < tempData.length; i++)
				{
					tempData[i] = Float.parseFloat(tempSs[i]);
				}
			}
		}

		tempS = attributes.getValue(EY);
		if (tempS != null)
		{

			String[] tempSs = tempS.split(DOT);
			if (tempSs.length == 1)
			{
				eY = Float.parseFloat(tempS);
			} else
			{
				if (data == null)
				{
					data = new float[4][];
				}
				data[3] = new float[tempSs.length];
				float[] tempData = data[3];
				for (int i = 0; i < tempData.length; i++)
				{
					tempData[i] = Float.parseFloat(tempSs[i]);
				}
			}
		}

		// Once any row is a list, the rows still missing are filled with their scalar, which is 0
		// when the attribute was absent. For example, sX="0,100" and eX="50" give data[0]={0,100},
		// data[1]={50}, data[2]={0} and data[3]={0}.
		if (data != null)
		{
			if (data[0] == null)
			{
				data[0] = new float[] { sX };
			}
			if (data[1] == null)
			{
				data[1] = new float[] { eX };
			}
			if (data[2] == null)
			{
				data[2] = new float[] { sY };
			}
			if (data[3] == null)
			{
				data[3] = new float[] { eY };
			}
		}

	}

	@Override
	Animation Copy()
	{
		AnimTrans tempA = new AnimTrans();
		tempA.subType = subType;
		tempA.isDyn = isDyn;
		if (data == null)
		{
			tempA.sX = sX;
			tempA.sY = sY;

			tempA.eX = eX;
			tempA.eY = eY;
		} else
		{
			// The copy shares these same data arrays, and its scalar endpoints stay 0 until its
			// own getTrans picks them.
			tempA.data = data;
		}

		copy(tempA);

		return tempA;
	}

	/**
	 * Only the endpoints and duration change here; totalTime and T keep their old values until
	 * genT runs.
	 */
	public void set(int sx, int ex, int sy, int ey, int d)
	{
		sX = sx;
		eX = ex;
		sY = sy;
		eY = ey;
		duration = d;
	}

	/**
	* @Fields saveProgress 上次的进度值
	*/ 
	
	private int saveProgress = Tools.MAXTIME;
	public AngleVector getTrans()
	{
		int tProgress;
		// At the clamped last frame the full duration is used, so the point lands on the end value
		// instead of wrapping to 0 through the modulo.
		if (progress == totalTime)
		{
			tProgress = duration;
		} else
		{
			if (subType == 0)
			{
				if (data != null)
				{
					// A new period starts when progress/duration differs from the previous call's
					// value. Each endpoint is then reloaded: fixed if its row holds one value,
					// otherwise random between the row's first two values.
					int curT = progress / duration;
					int saveT = saveProgress / duration;
					if (curT != saveT)
					{
						if (data[0].length == 1)
						{
							sX = data[0][0];
						} else
						{
							sX = Tools.GetRandom(data[0][0], data[0][1]);
						}
						if (data[1].length == 1)
						{
							eX = data[1][0];
						} else
						{
							eX = Tools.GetRandom(data[1][0], data[1][1]);
						}

						if (data[2].length == 1)
						{
							sY = data[2][0];
						} else
						{
							sY = Tools.GetRandom(data[2][0], data[2][1]);
						}
						if (data[3].length == 1)
						{
							eY = data[3][0];
						} else
						{
							eY = Tools.GetRandom(data[3][0], data[3][1]);
						}
					}
				}
			} else if (subType == 1 && data != null)
			{
				// If progress fell below the previous value, the animation restarted, so all four
				// endpoints are picked again. Otherwise each new period starts from the last end
				// point and picks only a new end, chaining the moves into one path.
				if (progress < saveProgress)
				{
					if (data[0].length == 1)
					{
						sX = data[0][0];
					} else
					{
						sX = Tools.GetRandom(data[0][0], data[0][1]);
					}
					if (data[1].length == 1)
					{
						eX = data[1][0];
					} else
					{
						eX = Tools.GetRandom(data[1][0], data[1][1]);
					}
					if (data[2].length == 1)
					{
						sY = data[2][0];
					} else
					{
						sY = Tools.GetRandom(data[2][0], data[2][1]);
					}
					if (data[3].length == 1)
					{
						eY = data[3][0];
					} else
					{
						eY = Tools.GetRandom(data[3][0], data[3][1]);
					}
				} else
				{
					int curT = progress / duration;
					int saveT = saveProgress / duration;
					if (curT > saveT)
					{
						sX = eX;
						sY = eY;

						if (data[1].length == 1)
						{
							eX = data[1][0];
						} else
						{
							eX = Tools.GetRandom(data[1][0], data[1][1]);
						}
						if (data[3].length == 1)
						{
							eY = data[3][0];
						} else
						{
							eY = Tools.GetRandom(data[3][0], data[3][1]);
						}
					}
				}

			} else if (subType == 2)
			{
				int curT = progress / duration;
				int saveT = saveProgress / duration;
				if (curT != saveT)
				{
					// One random index takes the same column from all four rows, so the rows act
					// as parallel parameter sets.
					int tIndex = Tools.GetRandom(0, (data[0].length - 1)); //随机选择一个参数
					sX = data[0][tIndex];
					eX = data[1][tIndex];
					sY = data[2][tIndex];
					eY = data[3][tIndex];

				}
			} else if (subType == 3)
			{
				int curT = progress / duration;
				int saveT = saveProgress / duration;
				if (curT != saveT)
				{
					// Start and end are set equal, so on a listed axis the object holds a random
					// position for the whole period.
					if (data[0].length > 1)
					{
						sX = eX = Tools.GetRandom(data[0][0], data[0][1]);
					}
					if (data[2].length > 1)
					{
						sY = eY = Tools.GetRandom(data[2][0], data[2][1]);
					}
				}
			}
			tProgress = progress % duration;
		}

		int tempT;//使用的总周期
		if (moveType == MOVETYPE_DANCHENG)//单层
		{
			tempT = duration;
		} else
		{
			// For a round trip the second half is mirrored and half the duration is the travel
			// time. For example, duration 1000 and tProgress 700 give 300 over tempT 500, which is
			// 60 percent of the way, on the way back.
			if (tProgress > duration / 2)//如果在后半段
			{
				tProgress = duration - tProgress;//往回走
			}
			tempT = duration / 2;
		}

		if (accType == ACCTYPE_YUNSU)//匀速
		{

			dis.mX = ((eX - sX) * tProgress) / tempT + sX;
			dis.mY = ((eY - sY) * tProgress) / tempT + sY;

		} else if (accType == ACCTYPE_JIASU)//加速
		{
			// Starts at rest and accelerates: a = 2S/T² reaches S exactly at t = T. With S=100,
			// T=10 and t=5 this gives 25.
			float S, accel;

			S = eX - sX;
			accel = 2 * S / (tempT * tempT);
			dis.mX = sX + accel * tProgress * tProgress / 2;

			S = eY - sY;
			accel = 2 * S / (tempT * tempT);
			dis.mY = sY + accel * tProgress * tProgress / 2;
		} else
		//减速
		{
			// Decelerates to rest at T, using v0 = 2S/T and a = -2S/T². With S=100 and T=10, t=5
			// gives 75 and t=10 gives 100.
			float S, v0, accel;

			S = eX - sX;
			accel = -2 * S / (tempT * tempT);
			v0 = 2 * S / tempT;
			dis.mX = sX + v0 * tProgress + accel * tProgress * tProgress / 2;

			S = eY - sY;
			accel = -2 * S / (tempT * tempT);
			v0 = 2 * S / tempT;
			dis.mY = sY + v0 * tProgress + accel * tProgress * tProgress / 2;
		}

		return dis;
	}

	@Override
	void changeSWA(SomeWithAnimation pSWA)
	{

		AngleVector tempV = getTrans();
		if (way == 0)
		{
			pSWA.mPosition.set(tempV);
		} else if (way == 1)
		{

			// way 1 treats the vector as a rate and scales it by the progress elapsed since the
			// last call divided by 17. After a restart that difference is negative, so progress
			// alone is used instead.
			float bili = (progress - saveProgress) / 17.0F;
			if (bili < 0)
			{
				bili = progress / 17.0F;
			}
			tempV.mX *= bili;
			tempV.mY *= bili;

			pSWA.mPosition.add(tempV);
		}
		// This must stay after getTrans, because getTrans reads the previous progress from
		// saveProgress.
		saveProgress = progress;
	}

	@Override
	void over()
	{
		if (data != null)
		{
			saveProgress = Tools.MAXTIME;
		}
	}

}
