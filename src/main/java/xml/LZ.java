/*
 * Builds one moving effect from a copy of a Port's Effect style. The constructor picks a motion
 * mode from mrId: a non-negative id selects an LzMoveRule in the port's mPS, -2 follows the port's
 * own track, and other values keep a plain start position. Init(px, py, time) sets the start
 * position and velocity for that mode and calls start. step is then called once per frame; it
 * applies the stop timing, runs evtStep, and clamps or discards the effect against downEdge and
 * the port's edge box. Synthesis adds rule-based motion when there is no track.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

public class LZ extends EffectWithVT {

	private AngleVector startPos;
	public AngleVector speed;
	private AngleVector acc;
	private Port mPort;
	private byte mrIndex;

	public LZ(Effect style, Port port, byte mrId) {

		mPort = port;
		mrIndex = mrId;
		// Copied so each instance owns its groups. otherSG moves to animSG and is cleared on the
		// effect.
		mEffect = (Effect) style.copySelf();
		if(mEffect.otherSG != null)
		{
			animSG = mEffect.otherSG;
			mEffect.otherSG = null;
		}
		if (mrId >= 0) {
			LzMoveRule mr = port.mPS.LzMRs[mrId];
			// Rules with tracks allocate no vectors. moveType 0 shares the rule's own acc object.
			if (mr.vts == null) {
				speed = new AngleVector();
				startPos = new AngleVector();
				if (mr.moveType == 0) {
					acc = mr.acc;
				} else {
					acc = new AngleVector();
				}
			}
		} else if (mrId == -2) {// 顺着轨道飞
			speed_vt = port.speed_vt;
			if(port.animSG != null)
			{
				animSG = (SpriteGroup) port.animSG.copySelf();
				// Clearing the init ranges stops the copy from getting its own random start
				// rotation and position ranges.
				animSG.initRotationRange = null;
				animSG.initPosRangeX = null;
				animSG.initPosRangeY = null;
			}
		} else {
			startPos = new AngleVector();
		}

	}

	void Init(float px, float py, int time) {// 设初始位置与初速度
		if (mrIndex != -1) {
			if (mrIndex == -2) {// 自带轨道
				VT = mPort.VT;//从轨道宿主身上要到轨道
				if (VT != null) {
					if(VT.isZ)
					{
					    op = mPort.mPS.op;
					}
					vtp.trackID = mPort.vtp.trackID;
					start(time);
					if(animSG != null)
					{
						animSG.mRotation = mPort.initRotation;
					}
				}
			} else {
				LzMoveRule mr = mPort.mPS.LzMRs[mrIndex];
				if (mr.vts != null) {
					VT = mr.vts[Tools.GetRandom(0, mr.vts.length - 1)];
					speed_vt = Tools.GetRandom(mr.minSpeed, mr.maxSpeed);
					// A negative speed is kept in speed_o, which switches getPos to progress based
					// on media time.
					if(speed_vt < 0){
						speed_o = speed_vt;
					}
					if(VT.startOffset > 9000f)
					{
						vtSO = mPort.vtp.progress;
					}
					if(VT.isZ)
					{
					    op = mPort.mPS.op;
					}
					vtp.trackID = mPort.vtp.trackID;
					
					// A track end whose s_gl or e_gl equals 10 is pinned to px, py.
					if (VT.s_gl == 10) {
						AngleVector tempPos = vtp.sPoint;
						tempPos.set(px, py);
					}
					if (VT.e_gl == 10) {
						AngleVector tempPos = vtp.ePoint;
						tempPos.set(px, py);
					}
					start(time);
				} else if (mr.moveType == 1) {

					start(time);
					// From here speed_vt is a countdown that Synthesis uses to pick a new
					// acceleration.
					speed_vt = 0;
					AngleVector tempAV = mEffect.mSG.mPosition;
					tempAV.set(px, py);
					float tempSpeed = Tools.GetRandom(mr.minSpeed, mr.maxSpeed);
					float tempAngle = Tools.GetRandom(mr.startAngle,mr.endAngle)* 3.1415926f / 180f;
					speed.mX = (float) Math.sin(tempAngle) * tempSpeed;
					speed.mY = (float) Math.cos(tempAngle) * tempSpeed;
				} else {
					// startPos and speed are set before start, so the first getPos already places
					// the effect at startPos.
					startPos.set(px, py);
					float tempSpeed = Tools.GetRandom(mr.minSpeed, mr.maxSpeed);
					float tempAngle = Tools.GetRandom(mr.startAngle,mr.endAngle)* 3.1415926f / 180f;
					speed.mX = (float) Math.sin(tempAngle) * tempSpeed;
					speed.mY = (float) Math.cos(tempAngle) * tempSpeed;
					start(time);
				}
				
			}
		} else {
			if(!mEffect.isSynP)
			{
				startPos.set(px, py);
			}
			else 
			{
				startPos.set(0, 0);
			}
			start(time);
		}
		if (mEffect.isSynP) {
			mEffect.mSG.synP(mPort.mEffect.mSG);
		}
	}

	boolean step() {
		if (mPort.lzShowTime != -1 && !mEffect.isStop) {
			if(mPort.lzDisWay == 3)
			{
				// For example, with lzShowTime 2500 and mSG.T 1000, the stop comes 500 after
				// start. The isStop check makes the stop happen only once.
				if (AngleUI.curMediaTime >= startTime + (mPort.lzShowTime % mEffect.mSG.T)) {
					mEffect.stop();
				}
			}
			else
			{
				if (AngleUI.curMediaTime >= startTime + mPort.lzShowTime) {
					mEffect.stop();
				}
			}
		}
		if (evtStep(AngleUI.curMediaTime)) {
			if(mrIndex >= 0)
			{
				LzMoveRule mr = mPort.mPS.LzMRs[mrIndex];
				// A downEdge of -1000 turns the clamp off; otherwise y is held at or below
				// downEdge.
				if(mr.downEdge != -1000)
				{
					AngleVector effPos = mEffect.mSG.mPosition;
					if(effPos.mY > mr.downEdge)
					{
						effPos.mY = mr.downEdge;
					}
				}
			}
			int[] edge = mPort.edge;
			if(edge != null)
			{
				AngleVector effPos = mEffect.mSG.mPosition;
				// edge holds minX, maxX, minY and maxY; leaving that box ends the effect.
				if(effPos.mX < edge[0] || effPos.mX > edge[1]
						|| effPos.mY < edge[2] || effPos.mY > edge[3])
				{
					return false;
				}
				
			}
			return true;
		} else {
			return false;
		}

	}

	@Override
	void Synthesis(int toStartTime) {
		if (mrIndex >= 0) {
			LzMoveRule mr = mPort.mPS.LzMRs[mrIndex];
			if (VT == null) {
				float tScale = mEffect.mSG.mScale.mY;
				if (mr.moveType == 1) {
					int tempStep = AngleUI.step;
					if (mr.isDynamic) {
						tempStep = tempStep * Tools.PRETIME
								/ AngleUI.curPreTime;
					}
					// The compound assignment truncates the scaled step back to an int.
					tempStep *= tScale;
					speed_vt -= 1;
					if (speed_vt < 0) {
						int cdt = mr.accCDT;
						if (mr.isDynamic) {
							cdt = cdt * AngleUI.curPreTime
									/ Tools.PRETIME;
						}
						// The countdown restarts between two-thirds of cdt and cdt. When the
						// rule's acc is positive, each new acceleration component has the opposite
						// sign to the current speed component.
						speed_vt = Tools.GetRandom(cdt - cdt / 3, cdt);
						if (speed.mX < 0) {
							acc.mX = Tools.GetRandom(0, mr.acc.mX);
						} else {
							acc.mX = Tools.GetRandom(-mr.acc.mX, 0);
						}
						if (speed.mY < 0) {
							acc.mY = Tools.GetRandom(0, mr.acc.mY);
						} else {
							acc.mY = Tools.GetRandom(-mr.acc.mY, 0);
						}
					}
					speed.mX = speed.mX + acc.mX;
					speed.mY = speed.mY + acc.mY;
					AngleVector tempAV = mEffect.mSG.mPosition;
					// getPos zeroes returnAV first, so this yields the current position plus speed
					// times the step.
					returnAV.mX += speed.mX * (tempStep) + tempAV.mX;
					returnAV.mY += speed.mY * (tempStep) + tempAV.mY;
				} else {
					// Uses the closed form v t + a t²/2, scaled by tScale and added to startPos.
					// For example, speed 0.1, acc 0, t 100, scale 1 and startPos 50 give 60.
					returnAV.mX += ((speed.mX * toStartTime + acc.mX
							* toStartTime * toStartTime / 2) * tScale + startPos.mX);
					returnAV.mY += ((speed.mY * toStartTime + acc.mY
							* toStartTime * toStartTime / 2) * tScale + startPos.mY);
				}
			}
		} else if (mrIndex == -1) {
			// startPos is (0,0) when isSynP is set, so the offset then comes only from the synced
			// group.
			returnAV.mX += startPos.mX;
			returnAV.mY += startPos.mY;
		}
	}
}
