/*
 * Groups child animated objects under a shared timeline, with an optional light and optional grid
 * snapping. run sets the group's life state, runs its own animations, then runs every child with
 * the same Time; a child is drawn only while both the group and the child are running. genT can
 * derive the group's length from its children, so child T values must be computed first; copySelf
 * meets this by copying the children before it calls genT. synP, genSavePos, over and getTrigerALs
 * recurse into the children.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

public class SpriteGroup extends SomeWithAnimation {

	/**
	 * Children in run and draw order; each copied child gets this group as its mContainer.
	 */
	public ArrayList<SomeWithAnimation> matterL;

	public SpriteGroup() {
	}

	public SpriteGroup(Attributes attributes) {
		matterL = new ArrayList<SomeWithAnimation>();
		super.loadAtt(attributes);
	}

	@Override
	SomeWithAnimation copySelf() {
		SpriteGroup copy = new SpriteGroup();
		this.copy(copy);
		if (this.matterL != null) {
			copy.matterL = new ArrayList<SomeWithAnimation>();
			for (int i = 0; i < this.matterL.size(); i++) {
				SomeWithAnimation tempSA = this.matterL.get(i).copySelf();
				copy.matterL.add(tempSA);
				// Children compute their start from their container, so each copy must point at
				// the new group.
				tempSA.mContainer = copy;
			}
		}
		if (this.isDingDuration) {
			copy.duration = this.duration;
			copy.T = this.T;
		} else {
			copy.genT();
		}
		return copy;
	}

	void addMatter(SomeWithAnimation matter) {
		matterL.add(matter);
	}

	@Override
	void Init() {
		super.Init();
		for (int i = this.matterL.size() - 1; i >= 0; i--) {
			matterL.get(i).Init();
		}
	}

	@Override
	void genT() {
		super.genT();

		// Zero duration takes the latest child end, T + StartOffset, and any endless child makes
		// the group endless. Example: children (T 1000, offset 500) and (T 2000, offset 0) give
		// duration 2000, and repeatCount 1 then gives T 4000.
		if (duration == 0) {
			for (int i = matterL.size() - 1; i >= 0; i--) {
				SomeWithAnimation tempSA = matterL.get(i);
				if (tempSA.T == Tools.MAXTIME) {
					duration = Tools.MAXTIME;
					T = Tools.MAXTIME;
					return;
				}
				if (tempSA.T + tempSA.StartOffset > duration) {
					duration = tempSA.T + tempSA.StartOffset;
				}
			}
		}
		if (duration == 0) {
			duration = Tools.MAXTIME;
			T = Tools.MAXTIME;
		} else if (repeatCount == -1) {
			T = Tools.MAXTIME;
		} else {
			T = duration * (repeatCount + 1);
		}
	}

	@Override
	void run(int Time) {
		// Without a container, the previously stored startTime is kept.
		if (mContainer != null) {
			startTime = mContainer.ast + StartOffset;
		}
		int tempTime = Time - startTime;
		if (tempTime >= T + AngleUI.step) {
			lifeState = LS_OVER;
			// Reaching the end also ends all of the group's animations and children.
			this.over();
		} else if (tempTime < 0) {
			lifeState = LS_NOSTART;
		} else {
			lifeState = LS_RUNNING;
			super.run(Time);
			int tempSize = matterL.size();
			for (int i = 0; i < tempSize; i++) {
				matterL.get(i).run(Time);
			}

			if (this.mLight != null) {
				// Line lights use the positions of the first two children, so such groups need at
				// least two.
				if (this.mLight.isLine) {
					triggerLight(matterL.get(0).getPos(), matterL.get(1)
							.getPos());
				} else {
					AngleVector Pos = getPos();
					triggerLight(this.savePos, Pos);
					this.savePos.mX = Pos.mX;
					this.savePos.mY = Pos.mY;
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (lifeState == LS_RUNNING) {
			int tempSize = matterL.size();
			// The group position is snapped only while the children draw and is restored
			// afterwards, so run keeps working from the unsnapped value.
			if (lhWay != 0) {
				int halfW = Tools.VPW / 2;
				AngleVector sgPos = this.mPosition;
				float realSGX = sgPos.mX;
				float realSGY = sgPos.mY;
				float[] tLHP = lhParam[0];
				float size = tLHP[2];
				if (lhWay == 1) {
					// Math.floor makes any point left of or above the grid negative, e.g.
					// floor(-10/40) = -1, and then no child is drawn this frame.
					int col = (int) Math.floor((halfW + realSGX) / size);
					if (col < 0) {
						sgPos.mX = realSGX;
						sgPos.mY = realSGY;
						return;
					}
					int row = (int) Math.floor(realSGY / size);
					if (row < 0) {
						sgPos.mX = realSGX;
						sgPos.mY = realSGY;
						return;
					}
					sgPos.mX = (col + 0.5f) * size - halfW + tLHP[0];
					sgPos.mY = (row + 0.5f) * size + tLHP[1];
				}
				for (int i = 0; i < tempSize; i++) {
					SomeWithAnimation tempSWA = matterL.get(i);
					if (tempSWA.lifeState == LS_RUNNING) {
						tempSWA.draw(gl);
					}
				}
				sgPos.mX = realSGX;
				sgPos.mY = realSGY;
			} else {
				for (int i = 0; i < tempSize; i++) {
					SomeWithAnimation tempSWA = matterL.get(i);
					if (tempSWA.lifeState == LS_RUNNING) {
						tempSWA.draw(gl);
					}
				}
			}
		}
	}

	/**
	 * Follows the first child repeatedly; each first child must be a SpriteGroup, and a group with
	 * no children returns itself.
	 */
	SpriteGroup getLastSG() {
		SpriteGroup tSG = this;
		ArrayList<SomeWithAnimation> tMatterL = this.matterL;
		while (tMatterL.size() > 0) {
			tSG = (SpriteGroup) tMatterL.get(0);
			tMatterL = tSG.matterL;
		}
		return tSG;
	}

	@Override
	void synP(SomeWithAnimation pSWA) {
		super.synP(pSWA);
		ArrayList<SomeWithAnimation> pMatterL = pSWA.getMatterL();
		if (pMatterL == null) {
			return;
		}
		int pSWAChildCount = pMatterL.size();
		int childCount = matterL.size();
		// Children pair by index up to the shorter list; extra children on either side are left
		// alone.
		for (int i = 0; i < childCount && i < pSWAChildCount; i++) {
			matterL.get(i).synP(pMatterL.get(i));
		}
	}

	@Override
	void genSavePos(int Time, AngleVector oPos) {
		if (mContainer != null) {
			startTime = mContainer.ast + StartOffset;
		}
		int tempTime = Time - startTime;
		if (tempTime < T + AngleUI.step) {
			super.genSavePos(Time, oPos);
			int tempSize = matterL.size();
			for (int i = 0; i < tempSize; i++) {
				matterL.get(i).genSavePos(Time, oPos);
			}
		}

	}

	@Override
	ArrayList<SomeWithAnimation> getMatterL() {
		return matterL;
	}
	
	@Override
	void over(){
		int i;
		for(i=animL.size()-1;i>=0;i--){
			Animation tempA = animL.get(i);
			tempA.over();
		}
		for(i=matterL.size()-1;i>=0;i--){
			SomeWithAnimation tempSWA = matterL.get(i);
			tempSWA.over();
		}
	}
	
	@Override
	void getTrigerALs(){
		super.getTrigerALs();
		for(int i=matterL.size()-1;i>=0;i--){
			SomeWithAnimation tempSWA = matterL.get(i);
			tempSWA.getTrigerALs();
		}
	}

}
