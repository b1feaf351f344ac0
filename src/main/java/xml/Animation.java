/*
 * Base class for XML-defined timed animations. The constructor reads the timing and easing
 * attributes, and genT derives totalTime from duration and repeatCount. Subclasses get progress
 * from one of two clocks: isAlive(int), which measures from an absolute startTime, or step() with
 * isAlive(), which uses the accumulated goneTime and StartOffset. Copy builds the subclass
 * instance, and copy() transfers the shared state, drawing a new duration or offset when a range
 * was given.
 */
package xml;

import com.angle.AngleUI;
import com.prilaro.touchmusic_ol.Tools;

import org.xml.sax.Attributes;

public abstract class Animation
{
	abstract void changeSWA(SomeWithAnimation pSWA);

	/** @Fields DOT 动画逗号分隔 */

	final static String DOT = ",";
	/** @Fields TYPE_MOVE 移动动画标志 */

	public final static String TYPE_MOVE = "move";

	/** @Fields TYPE_FRAME 帧动画标志 */

	public final static String TYPE_FRAME = "frame";

	/** @Fields TYPE_ROTATE 旋转动画标志 */

	public final static String TYPE_ROTATE = "rotate";

	/** @Fields TYPE_SCALE 缩放动画标志 */

	public final static String TYPE_SCALE = "scale";

	/** @Fields TYPE_ALHPA 透明动画标志 */

	public final static String TYPE_ALHPA = "alpha";

	/** @Fields TYPE_COLOR 颜色动画标志 */

	final static String TYPE_COLOR = "color";

	/**
	 * As AnimTrans applies them, DANCHENG runs once per duration and WANGFAN goes out and back
	 * within it.
	 */
	public final static byte MOVETYPE_DANCHENG = 0, MOVETYPE_WANGFAN = 1;

	/** @Fields WAY 变换的方式 0为平和 1为瞬时 */

	final static String WAY = "way";

	/** @Fields duration 动画播放时间 */

	public int duration;

	/** @Fields repeat 播放次数 -1位永远播放 */

	public int repeatCount;

	/** @Fields way 逐帧变换的方式 */

	byte way;

	/** @Fields startTime 开始时间 */

	int startTime;

	/** @Fields goneTime 已经流逝的时间 */

	private int goneTime;

	/** @Fields totalTime 总共播放的时间 */

	int totalTime;
	int T;

	/** @Fields type 动画类型 */

	public String type;

	/** @Fields progress 动画的进度值 最大totalTime */

	public int progress;

	/** @Fields startAttr 定义了开始时间的属性 */

	final static String startAttr = "s";

	/** @Fields endAttr 定义了结束时间的属性 */

	final static String endAttr = "e";

	/** @Fields startOffset 开启偏移 */

	int StartOffset;

	/** @Fields startOffset_ 偏移值的随机范围 */

	private int[] startOffset_;

	SomeWithAnimation mSWA;

	final static String REPEAT = "repeat", DURATION = "duration",
			STARTOFFSET = "startOffset", TID = "tID";

	/////////////属性区
	/** @Fields SX 移动的初始X坐标 */

	final static String SX = "sX";

	/** @Fields EX 移动的结束X坐标 */

	final static String EX = "eX";

	/** @Fields SY 移动的初始Y坐标 */

	final static String SY = "sY";

	/** @Fields EY 移动的结束Y坐标 */

	final static String EY = "eY";

	final static String ACCTYPE = "accType";

	public final static byte ACCTYPE_JIANSU = 2;

	final static byte ACCTYPE_YUNSU = 0, ACCTYPE_JIASU = 1;

	public byte accType;

	/** @Fields FRAME 结束帧 */

	final static String FRAME = "frame";

	final static String RED = "red", GREEN = "green", BLUE = "blue";

	/** @Fields SCALE 缩放比例 */

	final static String SCALE = "scale";

	/** @Fields SCALEX 基于X轴的缩放比例 */

	final static String SCALEX = "scaleX";

	/** @Fields SCALEY 基于Y轴的缩放比例 */

	final static String SCALEY = "scaleY";

	/** @Fields ROTATION 旋转角度 */

	final static String ROTATION = "rotation";

	/** @Fields OFFSETX 绘制点偏移量 */

	final static String OFFSETX = "offsetX";

	/** @Fields OFFSETY 绘制点偏移量 */

	final static String OFFSETY = "offsetY";

	/** @Fields ALPHA 动画透明度 */

	final static String ALPHA = "alpha";

	/** @Fields ISDYN 是否动态 */

	final static String ISDYN = "isDyn";

	final static String MOVETYPE = "moveType";

	public byte moveType;

	/** @Fields DURATION_ 持续时间范围 */

	private int[] duration_;

	/** @Fields triggerID 触发器ID */

	byte triggerID = -1;

	byte triggerType;

	public Animation()
	{

	}

	public Animation(Attributes attributes)
	{

		// Attributes are matched by local name, unknown names are ignored, and bad numbers throw
		// NumberFormatException. "duration" and "startOffset" also accept "min,max" ranges.
		// totalTime stays 0 until genT runs, and isAlive() returns false while it is 0.
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String tempStr;
			tempStr = attributes.getLocalName(i);
			if (tempStr.equals(WAY))
			{
				way = Byte.parseByte(attributes.getValue(i));

			} else if (tempStr.equals(TID))//控制触发器
			{
				triggerID = Byte.parseByte(attributes.getValue(i));

			} else if (tempStr.equals(DURATION))
			{
				String[] tempSs = attributes.getValue(i).split(DOT);
				if (tempSs.length == 1)
				{
					duration = Integer.parseInt(tempSs[0]);
				} else if (tempSs.length == 2)
				{
					duration_ = new int[2];
					duration_[0] = Integer.parseInt(tempSs[0]);
					duration_[1] = Integer.parseInt(tempSs[1]);
					duration = Tools.GetRandom(duration_[0], duration_[1]);

				}
			} else if (tempStr.equals(REPEAT))
			{
				repeatCount = Integer.parseInt(attributes.getValue(i));
			} else if (tempStr.equals(STARTOFFSET))
			{
				String[] tempSs = attributes.getValue(i).split(DOT);
				if (tempSs.length == 1)
				{
					StartOffset = Integer.parseInt(tempSs[0]);
				} else if (tempSs.length == 2)
				{
					startOffset_ = new int[2];
					startOffset_[0] = Integer.parseInt(tempSs[0]);
					startOffset_[1] = Integer.parseInt(tempSs[1]);
					StartOffset = Tools.GetRandom(startOffset_[0],
							startOffset_[1]);
				}

			} else if (tempStr.equals(ACCTYPE))
			{
				accType = Byte.parseByte(attributes.getValue(i));
			} else if (tempStr.equals(MOVETYPE))
			{
				moveType = Byte.parseByte(attributes.getValue(i));
			}
		}
	}

	abstract Animation Copy();

	void copy(Animation tempA)
	{
		tempA.way = way;
		tempA.repeatCount = repeatCount;
		tempA.startTime = startTime;
		tempA.goneTime = goneTime;
		tempA.progress = progress;

		tempA.type = type;
		tempA.accType = accType;
		tempA.moveType = moveType;
		tempA.triggerID = triggerID;

		// With a duration range, each copy draws its own duration, and genT recomputes totalTime
		// and T from it. Otherwise the three timing values are copied unchanged.
		if (duration_ != null)
		{
			tempA.duration = Tools.GetRandom(duration_[0], duration_[1]);
			tempA.genT();
		} else
		{
			tempA.duration = duration;
			tempA.totalTime = totalTime;
			tempA.T = T;
		}

		if (startOffset_ != null)
		{
			// Each copy likewise draws a fresh random offset from the stored range.
			tempA.StartOffset = Tools.GetRandom(startOffset_[0],
					startOffset_[1]);
		} else
		{
			tempA.StartOffset = StartOffset;
		}

	}

	boolean isAlive(int Time)
	{
		//判断活动的状态
		if (startTime <= Time)
		{
			if (Time - startTime < totalTime)
			{
				// Within the run, progress is the time elapsed since startTime, held at 0 when
				// duration is 0.
				if (duration == 0)//时间为0的情况下，返回数值为0
				{
					progress = 0;
				} else
				{
					progress = (Time - startTime);
				}
				return true;
			} else if (Time - startTime - totalTime >= AngleUI.step
					&& triggerID == -1)
			{
				return false;
			} else
			{
				// Past the end, the animation stays alive with progress held at totalTime. This
				// lasts for less than one AngleUI.step, or for as long as a trigger ID is set, so
				// the final frame still gets drawn.
				progress = totalTime;
				return true;
			}

		} else
		{
			return false;
		}
	}

	public void genT()
	{
		// -1 means endless, capped at Tools.MAXTIME. Otherwise the time covers the first play plus
		// each repeat, so duration 500 with repeatCount 2 gives 1500.
		if (repeatCount == -1)
		{
			totalTime = Tools.MAXTIME;//防止溢出
		} else
		{
			totalTime = duration * (repeatCount + 1);
		}
		T = totalTime;
	}

	public void step()
	{
		// Advances the goneTime clock by one frame; isAlive() reads it and start() resets it.
		goneTime += AngleUI.step;
	}

	public boolean isAlive()
	{
		boolean re = false;
		if (totalTime != 0)
		{
			//动画结束于 动画总时间
			if (goneTime < (StartOffset + totalTime))
			{
				// During the offset, progress holds at 0 and the animation still counts as alive.
				// For example, with StartOffset 100, totalTime 1000 and step 16: goneTime 50 gives
				// 0, 600 gives 500, 1105 gives 1000 as the final frame, and 1116 ends the
				// animation.
				if (goneTime < StartOffset)
				{
					progress = 0;
				} else
				{
					progress = (goneTime - StartOffset);
				}
				return true;
			} else if (goneTime - (StartOffset + totalTime) < AngleUI.step)
			{
				progress = totalTime;
				return true;
			} else
			{
				re = false;
			}
		}
		return re;

	}

	public void start()
	{
		goneTime = 0;
	}

	/**
	 * Hook for subclasses, empty here; AnimTrans uses it to reset its period tracking.
	 */
	void over()
	{

	};
}
