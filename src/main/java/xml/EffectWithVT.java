/*
 * Moves an Effect along a path. start resets the track indices, records startTime and the starting
 * point, and triggers mEffect there. evtStep then runs each frame: it gets the position for the
 * elapsed time from getPos, copies that position and animSG's scale into the effect's group, and
 * runs the effect. getPos combines VT.genVirtualSEP output with animSG's rotation and offset, then
 * calls Synthesis, a hook that LZ overrides. isOver latches once the path ends or the effect
 * finishes, until start is called again.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

//带有虚拟轨道的特效 比如雨水
//以及既带有轨道又带有动画的
public class EffectWithVT {
	public VirtualTrack VT;
	float speed_vt = 1.0f;
	public int startTime;
	public AngleVector returnAV = new AngleVector();
	public VTParam vtp = new VTParam();
	/**
	 * A negative value makes getPos compute progress from media time and ignore its argument.
	 */
	float speed_o;
	public Effect mEffect;
	SpriteGroup animSG;
	public int[] op;//先设置LZ的Scale
	public static int savePreTime;
	AngleVector startPoint = new AngleVector();
	public int startOffset;
	/**
	 * Replaces VT.startOffset whenever that value is above 9000.
	 */
	float vtSO;
	
	private boolean isOver;
	
	public boolean evtStep(int Time)
	{
		if(isOver)
		{
			return false;
		}
		
		int tempTime = Time - startTime;
		if(mEffect == null || mEffect.isDynamic)
		{
			tempTime = (tempTime) * Tools.PRETIME / AngleUI.curPreTime;
		}
		// Zero is bumped to 1 so getPos applies animSG's rotation, which it skips at 0.
		if(tempTime == 0)
		{
			tempTime++; 
		}
		if (!getPos(tempTime))
		{
			isOver = true;
		}
		if(mEffect != null)
		{
			AngleVector effectPos = mEffect.mSG.mPosition;
			effectPos.set(returnAV);
			if(animSG != null)
			{
				mEffect.mSG.mScale.set(animSG.mScale);
			}
			// Receives raw Time; Effect does its own scaling.
			if(!mEffect.run(Time))
			{
				isOver = true;
				return false;
			}
			if(op != null)
			{
				AngleVector tempScale = mEffect.mSG.mScale;
				if(op[0] == 1)
				{
					// The scale is the distance from op[1] divided by op[2], on x when op[0] is 1
					// and on y otherwise. For example, x 300 with op {1,100,400} gives 0.5.
					tempScale.mX = tempScale.mY = (Math.abs(effectPos.mX - op[1]) / (float) op[2]);							
				}
				else
				{
					tempScale.mX = tempScale.mY = (Math.abs(effectPos.mY - op[1]) / (float) op[2]);
				}
			}
			
		}
		return true;
	}
	
	public void start(int Time)
	{
		isOver = false;
		if(VT != null)
		{
			vtp.eIndex = 0;
			vtp.sIndex = 0;	
		}
		startTime = Time;
		if(animSG != null)
		{
			animSG.Init();
			animSG.startTime = Time + animSG.StartOffset;
		}
		// Must run before startPoint is copied, because triggerEffect uses startPoint.
		getPos(0);
		startPoint.set(returnAV);
		if(mEffect != null)
		{
			triggerEffect();
		}
	}
	void triggerEffect()
	{
		int tempTime = (AngleUI.curMediaTime - startTime);
		if(tempTime == 0)
		{
			mEffect.Trigger(startTime, startPoint);
		}
		else 
		{
			// Handles a late start: the position for the time already passed is computed and the
			// effect is triggered there.
			if(mEffect.isDynamic)
			{
				tempTime = tempTime * Tools.PRETIME / AngleUI.curPreTime;
			}
			getPos(tempTime);
			mEffect.Trigger(startTime, returnAV);
		}
	}
	
	private boolean getPos(int timeToStart)
	{
		boolean result = true;
		if(VT != null)
		{
			float progress;
			if(speed_o < 0)
			{
				if(speed_o < -1000)
				{
					// For example, a speed_o of -1002.5 gives 2.5 plus the time ratio.
					speed_vt = -speed_o % 1000 + (float) Tools.PRETIME / AngleUI.curPreTime;
				}
				else 
				{
					speed_vt = (-speed_o) * Tools.PRETIME / AngleUI.curPreTime;
				}
				if(savePreTime != AngleUI.curPreTime)
				{
					// Shifts startTime when curPreTime has changed since savePreTime, so progress
					// keeps pace with the new rate.
					startTime -= (AngleUI.curPreTime - savePreTime)
							* (AngleUI.curMediaTime - startTime) / AngleUI.curPreTime;
				}
				float tempSO = VT.startOffset;
				if(tempSO > 9000f)
				{
					tempSO = vtSO;
				}
				progress =  tempSO + (AngleUI.curMediaTime - startTime) * speed_vt / Tools.PRETIME;
			}
			else
			{
				progress =  (timeToStart) * speed_vt / Tools.PRETIME;
			}
			// Progress is clamped at VT.T, and false tells the caller the end was reached.
			if(progress >= VT.T)
			{
				progress = VT.T;
				result = false;
			}
			vtp.progress = progress;
			VT.genVirtualSEP(vtp, returnAV, true);
			if(animSG != null)
			{
				animSG.run(startTime + timeToStart);
				if(timeToStart != 0)
				{
					float tempFloat = animSG.mRotation;
					if(tempFloat != 0)
					{
						// Rotates the point about startPoint by animSG's rotation, converted from
						// degrees to radians.
						returnAV.mX -= startPoint.mX;
						returnAV.mY -= startPoint.mY;
						returnAV.rotate(3.1415926f * tempFloat / 180f);
						returnAV.mX += startPoint.mX;
						returnAV.mY += startPoint.mY;
					}
				}
				returnAV.add(animSG.getLastSG().getPos());
			}
		}
		else
		{
			returnAV.set(0, 0);
			if(animSG != null)
			{
				animSG.run(startTime + timeToStart);
				returnAV.add(animSG.getLastSG().getPos());
			}
		}
		Synthesis(timeToStart);
		return result;
	}
	
	void Synthesis(int toStartTime)
	{
		
	}
}
