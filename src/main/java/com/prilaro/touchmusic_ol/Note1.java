/*
 * Models one falling note that can be a tap, a held note with a tail, a note chained to others, or
 * a timed trigger, and it drives the note's per-frame movement, drawing and hit handling.
 * setHeadEnd must run once before anything else: it turns stored indices into links to other
 * notes, chooses the accelerated or plain effect set, and precomputes the link points. Each frame,
 * Step advances ToHappenDis and the leave state. genP1P2 sets the link endpoints that drawLink
 * reads. draw renders the head and tail, and addLinkLzS and addLinkLzAll consume link points from
 * linkIndex downward. These methods share leaveType, state, ToHappenDis, linkIndex, linkP1Index
 * and the tail anchors L1TailStart and L2TailStart.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleUI;
import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

import xml.Effect;
import xml.PS;
import xml.SomeWithAnimation;
import xml.SpriteGroup;
import xml.VTParam;

public class Note1 extends Note {
	/**
	 * Unit vector from this note's track end point to endLink's, set in genToEndDis; addLinkLzS
	 * projects the touch onto it to decide which link points have been passed.
	 */
	AngleVector TE_SEVector;
	/**
	 * atan2 with a zero second argument yields only 90, -90 or 0 degrees, by the sign of the x gap
	 * between the two track end points.
	 */
	public float linkAngle;
	/**
	 * Two rows, one per state, chosen in setTBID; drawLink reads a row as a tag at [0], a step
	 * length at [1], a time step at [2] and an end margin at [3], and a null row selects the
	 * timed-point drawing path.
	 */
	int[][] linkDW;
	/**
	 * Straight-line distance between the two track end points, used to turn between link time and
	 * link length.
	 */
	float toEndLinkDis;
	
	/**
	 * Only links are resolved later; setHeadEnd must be called on every note of the array before
	 * drawing or stepping.
	 */
	public Note1(gameCanvas ui, NoteData nd) {
		super(ui, nd);
	}

	public void setHeadEnd(Note1[] allNote) {//与noteBar对齐和设置头尾head/end
		// At this point leavePreTime, leaveTime and leaveType still hold indices into allNote,
		// with -1 meaning no link; they are reset at the end of this method.
		if(leavePreTime == -1){//头
			headLink = null;
		}else{
			headLink = allNote[leavePreTime];
		}
		if(leaveTime==-1){//尾
			endLink = null;
		}else {
			endLink = allNote[leaveTime];
			p1=new AngleVector();
			p2=new AngleVector();
		}
		if(leaveType==-1){//衔
			SyncLink=null;
		}else{
			SyncLink = allNote[leaveType];
		}
		// Type 1 is accelerated and type 0 is not; type 2 copies the flag from SyncLink, or from
		// headLink when there is no SyncLink, so such a note needs one of the two. Type 3 leaves
		// the flag as it was.
		if(type==0)
			isAccNote=false;
		else if(type==1)
			isAccNote=true;
		else if(type==2){
			if(SyncLink!=null)
				isAccNote=SyncLink.isAccNote;
			else
				isAccNote=headLink.isAccNote;
		}
		// genToEndDis reads isAccNote, so the flag has to be settled above before the link points
		// are built.
		if(endLink!=null){
			genToEndDis(tlID);
			linkAngle=(float) Math.toDegrees(Math.atan2(mUI.curTEPoint[endLink.trackID].mX-mUI.curTEPoint[trackID].mX, 0));
		}
		// setTBID and setTLID test endLink, headLink and isAccNote, so they must run after the
		// links are resolved.
		setTBID(tlID);
		mVT=mUI.VT[trackID];
		mVtp=new VTParam();
		mVtp.trackID=trackID;
		setTLID(tlID);
		// The three fields are reused as leave state by Step and draw; a leftover index such as 1
		// or 3 would read as a leave having already happened.
		leaveType=leaveTime=leavePreTime=0;//不可删！
	}

	/**
	 * Builds linkTimes and linkPoint for the link to endLink. linkTimes[i] is a time offset
	 * measured back from endLink; drawLink places point i at endLink's end point plus
	 * linkTimes[i]/ToEndTime of the way toward this note, so the last entry sits at this note's
	 * end point.
	 */
	private void genToEndDis(byte id) {//初始化和预处理尾-头的关系（弹幕）
		// A held note (other 1) links from its tail end, so the gap is measured from endMediaTime
		// instead of MediaTime.
		if( other == 1 )
			ToEndTime = endLink.MediaTime - endMediaTime;
		else
			ToEndTime = endLink.MediaTime - MediaTime;
		TBData tempTB=mUI.mTB[id];
		if(tempTB==null) tempTB = mUI.mTB[0];
		int[] linkSpacing;
		if(isAccNote)
			linkSpacing=tempTB.linkSpaceing_acc;
		else
			linkSpacing=tempTB.linkSpaceing;
		AngleVector[] curTEP=mUI.curTEPoint;
		TE_SEVector = new AngleVector(curTEP[endLink.trackID].mX-curTEP[trackID].mX,curTEP[endLink.trackID].mY-curTEP[trackID].mY);
		toEndLinkDis = TE_SEVector.getLength();
		TE_SEVector.normalize(toEndLinkDis);
		// A one-entry spacing table means fixed spatial steps snapped to a screen grid; otherwise
		// the count of points grows linearly with the time gap.
		if(linkSpacing.length==1){
			linkStepL=SomeWithAnimation.lhParam[0][2];
			float linkStepTime=linkStepL*ToEndTime/toEndLinkDis;
			// This equals toEndLinkDis / linkStepL, truncated: a distance of 300 with a step of 40
			// gives 7 points.
			int pCount=(int) (ToEndTime/linkStepTime);//个数
			linkTimes=new float[pCount];
			linkPoint=new AngleVector[pCount];
			int halfW = Tools.VPW / 2;
			float realX=curTEP[trackID].mX;
			// Snaps to the centre of the grid cell holding the start x. With halfW 400, realX -10
			// and a step of 40, row is 9 and gotoX is -20 plus the lhParam[0][0] offset; with no
			// offset the 10-unit gap becomes offsetTime = 10 * linkStepTime / 40.
			int row=(int) ((halfW+realX)/linkStepL);
			float gotoX=linkStepL*(row+0.5f)-halfW+SomeWithAnimation.lhParam[0][0];
			float offsetTime=Math.abs(gotoX-realX)*linkStepTime/linkStepL;
			// The shift is negated when moving toward the snapped centre runs against the
			// direction of travel toward endLink, so that every point slides by the same grid
			// offset.
			if(gotoX>realX){
				if(curTEP[trackID].mX>curTEP[endLink.trackID].mX)
					offsetTime=-offsetTime;
			} else{
				if(curTEP[trackID].mX<curTEP[endLink.trackID].mX)
					offsetTime=-offsetTime;
			}
			for (int i = 0; i < linkTimes.length; i++) {
				linkTimes[i] = (i + 1) * linkStepTime+offsetTime;
				linkPoint[i]=new AngleVector();
			}
		}else{
			// The entries act as intercept and slope per 1000 time units: with {4, 14} and
			// ToEndTime 500, k is 0.01 and pCount is 9. A one-track gap makes that 9/2+1 = 5; a
			// three-track gap makes it 9+9/2 = 13.
			int b=linkSpacing[0];
			float k=(float)(linkSpacing[1]-b)/1000;
			int pCount=(int) (ToEndTime*k)+b;
			int trackDis=Math.abs(trackID-endLink.trackID);
			if(trackDis==1)
				pCount=pCount/2+1;
			else if(trackDis>=3)//斜4个轨道判断了对称情况，此处不判断
				pCount=pCount+(trackDis-2)*pCount/2;
			// The last linkTimes entry equals ToEndTime, so the final point lands on this note's
			// end point.
			float linkStepTime = (float)ToEndTime / pCount;//头移动一格时时间，（每时每刻）每格时间的变化
			linkStepL = toEndLinkDis*linkStepTime/ToEndTime;//由于线性，与toEndLinkDis/pCount结果相同
			linkTimes = new float[pCount];
			linkPoint=new AngleVector[pCount];
			for (int i = 0; i < linkTimes.length; i++) {
				linkTimes[i] = (i + 1) * linkStepTime;
				linkPoint[i]=new AngleVector();
			}
		}
		// Consumption starts at the point on this note's end and moves toward endLink. A zero
		// count leaves linkIndex at -1, so nothing is drawn or consumed.
		linkIndex=linkTimes.length-1;
		// Starting at the array length keeps addLinkLzS from consuming anything until drawLink
		// sets a real lower bound.
		linkP1Index=linkTimes.length;
	}

	/** 设置这个音符的特效 */
	public void setTBID(byte id){
		TBData tempTB=mUI.mTB[id];
		if(tempTB==null) tempTB = mUI.mTB[0];
		// Tracks at or above trackNum reuse the tables of the lower tracks: with trackNum 4, track
		// 6 reads row 2.
		int tT=trackID%mUI.trackNum;
		if(isAccNote){
			noteTBE=tempTB.noteE[tT][1];
			if(dir!=0){
				Effect[] tEs = tempTB.dirE[tT][1];
				if(tEs==null) tEs = mUI.mTB[0].dirE[tT][1];
				// Held notes, or notes with a head, use the second half of a table longer than 9
				// entries, except for dir 9: dir 3 then picks index 11.
				if((other == 1||headLink!=null)&&tEs.length>9&&dir!=9)
					dirE = tEs[dir - 1 + 9];
				else
					dirE = tEs[dir - 1];
			}
			// Tail and link tables are only copied when the note has a tail (other 1) or an
			// endLink, so draw and drawLink must not read them otherwise.
			TailSpacing_tb=tempTB.tailSpacing_acc;
			if(other==1)
				tailTBE=tempTB.tailE[tT][1];
			if(endLink!=null){
				linkTBE=tempTB.linkE[tT][1];
				linkDW=tempTB.linkDW_acc;
			}
		}else{
			noteTBE=tempTB.noteE[tT][0];
			if(dir!=0){
				Effect[] tEs = tempTB.dirE[tT][0];
				if(tEs==null) tEs = mUI.mTB[0].dirE[tT][0];
				if((other == 1||headLink!=null)&&tEs.length>9&&dir!=9)
					dirE = tEs[dir - 1 + 9];
				else
					dirE = tEs[dir - 1];
			}
			TailSpacing_tb=tempTB.tailSpacing;
			if(other==1)
				tailTBE=tempTB.tailE[tT][0];
			if(endLink!=null){
				linkTBE=tempTB.linkE[tT][0];
				linkDW=tempTB.linkDW;
			}
		}
	}
	/** 设置这个音符的特效 */
	public void setTLID(byte id){
		// Type 3 notes keep their particle IDs unset and do not record tlID.
		if(type==3)return;
		tlID=id;
		TLData tempTLData=mUI.mTL[id];
		if(tempTLData==null) tempTLData = mUI.mTL[0];
		int tT=trackID%mUI.trackNum;
		// Same row scheme as setTBID, with the column taken from isAccNote and the row from the
		// track. The note tables are optional; the tail and link base tables are read without a
		// null check, so they must exist whenever the note has a tail or an endLink.
		if(isAccNote){
			if(tempTLData.psID_note!=null){
				psID_note=tempTLData.psID_note[1][tT];
				portIDs_note=tempTLData.ports_note[1][tT];}
			if(tempTLData.psID_note_extra!=null){
				psID_note_extra=tempTLData.psID_note_extra[1][tT];
				portIDs_note_extra=tempTLData.ports_note_extra[1][tT];}
		}else{
			if(tempTLData.psID_note!=null){
				psID_note=tempTLData.psID_note[0][tT];
				portIDs_note=tempTLData.ports_note[0][tT];}
			if(tempTLData.psID_note_extra!=null){
				psID_note_extra=tempTLData.psID_note_extra[0][tT];
				portIDs_note_extra=tempTLData.ports_note_extra[0][tT];}
		}
		if(other==1){
			if(isAccNote){
				psID_tail=tempTLData.psID_tail[1][tT];
				portIDs_tail=tempTLData.ports_tail[1][tT];
				if(tempTLData.psID_tail_extra!=null){
					psID_tail_extra=tempTLData.psID_tail_extra[1][tT];
					portIDs_tail_extra=tempTLData.ports_tail_extra[1][tT];}
			}else{
				psID_tail=tempTLData.psID_tail[0][tT];
				portIDs_tail=tempTLData.ports_tail[0][tT];
				if(tempTLData.psID_tail_extra!=null){
					psID_tail_extra=tempTLData.psID_tail_extra[0][tT];
					portIDs_tail_extra=tempTLData.ports_tail_extra[0][tT];}
			}
		}
		if(endLink!=null){
			if(isAccNote){
				psID_link=tempTLData.psID_link[1][tT];
				portIDs_link=tempTLData.ports_link[1][tT];
				if(tempTLData.psID_link_extra!=null){
					psID_link_extra=tempTLData.psID_link_extra[1][tT];
					portIDs_link_extra=tempTLData.ports_link_extra[1][tT];}
			}else{
				psID_link=tempTLData.psID_link[0][tT];
				portIDs_link=tempTLData.ports_link[0][tT];
				if(tempTLData.psID_link_extra!=null){
					psID_link_extra=tempTLData.psID_link_extra[0][tT];
					portIDs_link_extra=tempTLData.ports_link_extra[0][tT];}
			}
		}
		if(dir!=0){
			if(isAccNote){
				int[] tt= tempTLData.psID_dir[1];
				int tIndex=dir-1;
				// Same shift by 9 as in setTBID, so the particle index always matches the
				// direction effect chosen there.
				if((other == 1||headLink!=null)&&tt.length>9&&dir!=9)
					tIndex+=9;
				psID_dir=tt[tIndex];
				portIDs_dir=tempTLData.ports_dir[1][tIndex];
				if(tempTLData.psID_dir_extra!=null){
					tt = tempTLData.psID_dir_extra[1];
					tIndex=dir-1;
					if((other == 1||headLink!=null)&&tt.length>9&&dir!=9)
						tIndex+=9;
					psID_dir_extra=tt[tIndex];
					portIDs_dir_extra=tempTLData.ports_dir_extra[1][tIndex];}}
			else{
				int[] tt= tempTLData.psID_dir[0];
				int tIndex=dir-1;
				if((other == 1||headLink!=null)&&tt.length>9&&dir!=9)
					tIndex+=9;
				psID_dir=tt[tIndex];
				portIDs_dir=tempTLData.ports_dir[0][tIndex];
				if(tempTLData.psID_dir_extra!=null){
					tt = tempTLData.psID_dir_extra[0];
					tIndex=dir-1;
					if((other == 1||headLink!=null)&&tt.length>9&&dir!=9)
						tIndex+=9;
					psID_dir_extra=tt[tIndex];
					portIDs_dir_extra=tempTLData.ports_dir_extra[0][tIndex];}}
		}
	}

	@Override
	public void draw(GL10 gl) {
		int curPreTime=AngleUI.curPreTime;
		if (type != 3) {
		if(ToHappenDis <=curPreTime) {
			if (other == 0) {
				// A hit plain note draws nothing more.
				if(leaveType == 3)return;
				int TimeTemp;
				Effect tempE;
				SpriteGroup tempSG;
				// Effect entries 2 and 3 are the direction variants used by chained notes and by
				// notes that broke off; the odd entry is used while state is 1.
				if(dir!=0&&(headLink != null||leaveType==1)){
					if(state == 1){
						tempE = noteTBE[3];
					}else{
						tempE = noteTBE[2];
					}
				}else{
					if(state == 1){
						tempE = noteTBE[1];
					}else{
						tempE = noteTBE[0];
					}
				}

				tempSG=tempE.mSG;
				// Triggering at the time the note entered the window keeps the effect's local
				// clock aligned with the note's appearance.
				TimeTemp = MediaTime - curPreTime;
				tempE.Trigger(TimeTemp);
				if(tempE.isAutoRotate){
					float atanP1,atanP2;
					atanP1=mPosition.mY-savePos.mY;
					atanP2=savePos.mX-mPosition.mX;
					// With no movement since the last frame the previous angle is kept, because
					// atan2(0, 0) would reset the rotation to 0.
					if(atanP1==0&&atanP2==0){
						tempSG.mRotation=mAngle;
					}else{
						mAngle=(float) Math.toDegrees(Math.atan2(atanP2, atanP1));
						tempSG.mRotation=mAngle;
					}
					savePos.set(mPosition);
				}
				tempSG.mPosition.set(mPosition);
				tempSG.mAlpha = mAlpha;
				tempSG.mScale.mY = tempSG.mScale.mX = getS(mPosition);
				tempE.runEx(AngleUI.curMediaTime);
				tempSG.draw(gl);

				if (dir != 0) {
					tempSG=dirE.mSG;
					dirE.Trigger(TimeTemp);

					tempSG.mPosition.set(mPosition);
					tempSG.mAlpha = mAlpha;
					tempSG.mScale.mY = tempSG.mScale.mX = getS(mPosition);
					dirE.runEx(AngleUI.curMediaTime);
					tempSG.draw(gl);
				}
			} else if (other == 1) {
				// Tables with at most two spacing values fall back to the simpler tail in draw_o.
				if(TailSpacing_tb[0].length<=2) {draw_o(gl);return;}
				float[] tTailP;
				Effect tempE;
				SpriteGroup tempSG;

				if(state == 1){
					tempE = tailTBE[1];
					tTailP=TailSpacing_tb[1];
				}else{
					tempE = tailTBE[0];
					tTailP=TailSpacing_tb[0];
				}

				tempSG=tempE.mSG;

				boolean isAR=tempE.isAutoRotate;
				tempSG.mInitAlpha=mAlpha;
				// Columns are read as spacing per tailDisTime, a clock scale at [1] and a
				// per-piece time shift at [2].
				int tempSpacing=(int) (tTailP[0]*tailDisTime);
				float tb1=tTailP[1];
				float tPN=tTailP[2];
				int tempI;
				int ttI;
				int tailEnd;
				AngleVector forePoint;

				Info tInfo;
				// Tracks at or above trackNum read the second Info block.
				if(trackID<mUI.trackNum)tInfo=mUI.mInfo;
				else tInfo=mUI.mInfo1;
				int tempPreTime;
				int tempStartTime;
				int tCurTime;
				float angle;
				// A note that broke off follows the getPos_L1 path with the preview time saved
				// when it left.
				if(leaveType==1){
					tempPreTime=savePreTime;
					// While L1TailStart still holds 10000 the tail starts one spacing behind the
					// head; once the head crosses a screen edge the start is frozen, and the
					// modulo makes the pieces cycle past that fixed point.
					if(L1TailStart==10000){
						if(mPosition.mX>mUI.ScreenEdge[3]||
								mPosition.mX<mUI.ScreenEdge[2]||
								mPosition.mY>mUI.ScreenEdge[1]||
								mPosition.mY<mUI.ScreenEdge[0])
						L1TailStart=ToHappenDis;
						tempI=ToHappenDis+(int)(tempSpacing*getS(mPosition));
					}else
						tempI=L1TailStart+ToHappenDis%(int)(tempSpacing*getS(mPosition));
					// tailEnd is the head distance plus the hold length, clamped to leaveTime,
					// because beyond that point the tail lies on the normal path.
					tailEnd=ToHappenDis+(endMediaTime-MediaTime);
					ttI=tempI;
					if(tailEnd>leaveTime)tailEnd=leaveTime;
					forePoint=getPos_L1(tempI);
					tempStartTime=MediaTime - tempPreTime;
					// Elapsed time since the note appeared, scaled by tb1 and re-based on
					// MediaTime; each piece then subtracts ttI*tPN from it so that the animation
					// phase shifts along the tail.
					tCurTime=(int) ((AngleUI.curMediaTime-tempStartTime)* tb1)+MediaTime;
					for(;tempI<tailEnd;) {
						tempE.Trigger(tempStartTime);
						tempSG.mPosition.set(forePoint);
						tempSG.mScale.mY = tempSG.mScale.mX = getS(forePoint);
						// The step shrinks with the sprite scale, so smaller pieces sit closer
						// together.
						tempI+=tempSpacing* tempSG.mScale.mY;
						ttI+=tempSpacing;
						// The piece crossing leaveTime is aimed at the normal path so the rotation
						// bridges the two paths.
						if(tempI >=tailEnd&&tailEnd>=leaveTime)
							forePoint=getPos_normal((float)(tempPreTime-tempI)/tempPreTime);
						else
							forePoint=getPos_L1(tempI);
						if(isAR){
							angle=(float) Math.toDegrees(Math.atan2(forePoint.mX-tempSG.mPosition.mX, -forePoint.mY+tempSG.mPosition.mY));
							tempSG.mRotation=angle;
						}
						tempE.runEx(tCurTime-(int)(ttI*tPN));
						tempSG.draw(gl);
					}
					// When the tail runs past leaveTime, both bounds are mapped through mVT.toAcc
					// into normal-path units so that the shared loop below can draw the rest.
					if(tailEnd>=leaveTime){
						tailEnd=ToHappenDis+(endMediaTime-MediaTime);
						if(tailEnd>tempPreTime) tailEnd =tempPreTime;
						tailEnd = tempPreTime-(int)(mVT.toAcc((float)(tempPreTime-tailEnd)/tempPreTime)*tempPreTime);
						tempI = tempPreTime-(int)(mVT.toAcc((float)(tempPreTime-tempI)/tempPreTime) * tempPreTime);
						ttI=tempI;
					}
				}else{
					tempPreTime=curPreTime;
					tempStartTime=MediaTime - tempPreTime;
					tCurTime=(int) ((AngleUI.curMediaTime-tempStartTime)* tb1)+MediaTime;
					if(leaveType==2){
						if(L2TailStart==10000){
							if(mPosition.mX>mUI.ScreenEdge[3]||
									mPosition.mX<mUI.ScreenEdge[2]||
									mPosition.mY>mUI.ScreenEdge[1]||
									mPosition.mY<mUI.ScreenEdge[0])
							L2TailStart=ToHappenDis;
							tempI=ToHappenDis;
							tempI = tempPreTime -(int)(mVT.toAcc((float)(tempPreTime-tempI)/tempPreTime) * tempPreTime );
							tempI+=(int)(tempSpacing*getS(mPosition));
							forePoint=getPos_normal_t((float)(tempPreTime-tempI)/tempPreTime);
						}else{
							// Once L2TailStart is set the pieces cycle between the frozen start
							// and one spacing beyond it.
							tempI=L2TailStart+ToHappenDis%tempSpacing;
							forePoint=getPos_normal_t((float)(tempPreTime-tempI)/tempPreTime);
						}
					}else if(leaveType==3){
						// Java's remainder keeps the sign of ToHappenDis, so a negative value
						// needs one spacing added: -130 with spacing 50 gives -30 + 50 = 20, which
						// keeps the first piece within one spacing of the hit point.
						if(ToHappenDis<0) tempI=tempSpacing+ToHappenDis%tempSpacing;
						else tempI=ToHappenDis%tempSpacing;
						forePoint=getPos_normal_t((float)(tempPreTime-tempI)/tempPreTime);
					}else
					 if(ToHappenDis < 0 && (tInfo.dType == 1 || endLink != null || headLink != null)){
						tempI=ToHappenDis % tempSpacing + tempSpacing;
						forePoint=getPos_normal_t((float)(tempPreTime-tempI)/tempPreTime);
					} else {
						tempI = ToHappenDis;
						// For pID 1 the track index moves into the upper half (trackID plus
						// trackNum) while approaching and back to the lower half once passed: with
						// trackNum 4, track 1 becomes 5 and later 1 again. mVT and mVtp follow it.
						if(pID==1){
							byte ttNum=mUI.trackNum;
							if (ToHappenDis < 0)
								trackID%=ttNum;
							else if(trackID<ttNum)trackID+=ttNum;
							mVtp.trackID=trackID;
							mVT=mUI.VT[trackID];
						}
						// The head distance is converted through mVT.toAcc, and the tail starts
						// one scaled spacing behind it.
						tempI = tempPreTime -(int)(mVT.toAcc((float)(tempPreTime-tempI)/tempPreTime) * tempPreTime );
						tempI+=(int)(tempSpacing*getS(mPosition));
						forePoint=getPos_normal_t((float)(tempPreTime-tempI)/tempPreTime);
					}
					tailEnd=ToHappenDis+(endMediaTime-MediaTime);
					if(tailEnd>tempPreTime) tailEnd =tempPreTime;
					// For pID 1 the tail end stays unconverted.
					if(pID!=1) {
						tailEnd = tempPreTime - (int) (mVT.toAcc((float) (tempPreTime - tailEnd) / tempPreTime) * tempPreTime);
					}
					ttI=tempI;
				}
				// Both the leave path and the normal path share the loop below, which triggers the
				// effect one preview time earlier.
				tempStartTime-=tempPreTime;
				for(;tempI<tailEnd;) {
					tempE.Trigger(tempStartTime);
					tempSG.mPosition.set(forePoint);
					tempSG.mScale.mY = tempSG.mScale.mX = getS(forePoint);
					tempI+=tempSpacing* tempSG.mScale.mY;
					ttI+=tempSpacing;
					forePoint=getPos_normal_t((float)(tempPreTime-tempI)/tempPreTime);
					if(isAR){
						angle=(float) Math.toDegrees(Math.atan2(forePoint.mX-tempSG.mPosition.mX, -forePoint.mY+tempSG.mPosition.mY));
						tempSG.mRotation=angle;
					}
					tempE.runEx(tCurTime-(int)(ttI*tPN));
					tempSG.draw(gl);
				}

				// An end cap is drawn only when the tail's end is inside the preview window.
				if(tailEnd<tempPreTime) {
					boolean showTail=false;
					float tFA=0;
					float timeFactor=0;
					if(dir!=0){
						tFA=1;
						// With a direction the cap uses tail entries 2 or 3 at full alpha;
						// timeFactor is the part of the last spacing the cap has covered.
						timeFactor=1-(float)(tempI-tailEnd)/tempSpacing;
						showTail=true;
						if(state == 1){
							tempE = tailTBE[3];
						}else{
							tempE = tailTBE[2];
						}
						tempSG=tempE.mSG;
						isAR=tempE.isAutoRotate;
					}else if(tInfo.isDLTail||(endLink==null&&tInfo.OP!=null)){
						// A hit note whose tail end has already passed gets no cap.
						if(leaveType==3&&tailEnd<0)
							showTail=false;
						else {
							showTail = true;
							// The cap fades with how far the last piece overshot: an overshoot of
							// 20 with spacing 50 and scale 1 gives 0.6.
							tFA=1-(tempI-tailEnd)/(tempSpacing*tempSG.mScale.mY);
							timeFactor=tFA;
						}
					}
					if(showTail){
					tempE.Trigger(tempStartTime);
					// The cap stays on the leave path while tailEnd is before leaveTime;
					// auto-rotation aims it at a point one spacing further, then restores
					// forePoint so the direction overlay lands on the cap itself.
					if(leaveType==1&&tailEnd<leaveTime){
						tempI=tailEnd;
						forePoint=getPos_L1(tempI);
						tempSG.mPosition.set(forePoint);
						tempSG.mScale.mY = tempSG.mScale.mX = getS(forePoint);
						if(isAR){
							tempI+=tempSpacing* tempSG.mScale.mY;
							forePoint=getPos_L1(tempI);
							angle=(float) Math.toDegrees(Math.atan2(forePoint.mX-tempSG.mPosition.mX, -forePoint.mY+tempSG.mPosition.mY));
							tempSG.mRotation=angle;
							forePoint.set(tempSG.mPosition);
						}
					}else{
						tempI=tailEnd;
						forePoint=getPos_normal_t((float)(tempPreTime-tempI)/tempPreTime);
						tempSG.mPosition.set(forePoint);
						tempSG.mScale.mY = tempSG.mScale.mX = getS(forePoint);
						if(isAR){
							tempI+=tempSpacing* tempSG.mScale.mY;
							forePoint=getPos_normal_t((float)(tempPreTime-tempI)/tempPreTime);
							angle=(float) Math.toDegrees(Math.atan2(forePoint.mX-tempSG.mPosition.mX, -forePoint.mY+tempSG.mPosition.mY));
							tempSG.mRotation=angle;
							forePoint.set(tempSG.mPosition);
						}
					}
					tempSG.mAlpha = mAlpha*tFA;
					// The cap's animation phase is advanced by the covered part of a spacing so it
					// continues the pieces' sequence.
					ttI+=tempSpacing* timeFactor;
					tempE.runEx(tCurTime-(int)(ttI*tPN));
					tempSG.draw(gl);

					if (dir != 0) {
						tempSG=dirE.mSG;
						dirE.Trigger(tempStartTime);

						tempSG.mPosition.set(forePoint);
						tempSG.mAlpha = mAlpha;
						tempSG.mScale.mY = tempSG.mScale.mX =getS(forePoint);
						dirE.runEx(AngleUI.curMediaTime);
						tempSG.draw(gl);
					}
					}
				}

				// The head is skipped after a hit and after a broken-off tail has frozen its
				// start.
				if(leaveType==3||(leaveType==2&&L2TailStart!=10000)) return;
				if(state == 1){
					tempE = noteTBE[1];
				}else{
					tempE = noteTBE[0];
				}
				tempSG=tempE.mSG;
				tempE.Trigger(MediaTime - tempPreTime);
				if(tempE.isAutoRotate){
					float atanP1,atanP2;
					atanP1=mPosition.mY-savePos.mY;
					atanP2=savePos.mX-mPosition.mX;
					if(atanP1==0&&atanP2==0){
						tempSG.mRotation=mAngle;
					}else{
						mAngle=(float) Math.toDegrees(Math.atan2(atanP2, atanP1));
						tempSG.mRotation=mAngle;
					}
					savePos.set(mPosition);
				}

				tempSG.mPosition.set(mPosition);
				tempSG.mAlpha = mAlpha;
				AngleVector tempAV=tempSG.mScale;
				// The same pID 1 track swap as in the tail branch, done here so getS sees the
				// current track.
				if(pID==1){
					byte ttNum=mUI.trackNum;
					if (ToHappenDis < 0)
						trackID%=ttNum;
					else if(trackID<ttNum)trackID+=ttNum;
				}
				tempAV.mY = tempAV.mX =getS(mPosition);
				tempE.runEx(AngleUI.curMediaTime);
				tempSG.draw(gl);
			}
		}
	}}

	/** 画引力线 */
	public void drawLink(GL10 gl) {
		if (endLink==null||type == 3||linkTBE==null) return;
		int curPreTime=AngleUI.curPreTime;
		if(ToHappenDis<=curPreTime){
			Effect tempE;
			int[] tLinkP;
			SpriteGroup tempSG;
			if(state == 1){
				tempE = linkTBE[1];
				tLinkP=linkDW[1];
			}else{
				tempE = linkTBE[0];
				tLinkP=linkDW[0];
			}
			tempSG=tempE.mSG;
			boolean isAR=tempE.isAutoRotate;
			int tempTime;
			// A held note's link starts at its tail end, so the trigger time follows endMediaTime.
			if(other==0)
				tempTime=MediaTime - curPreTime;
			else
				tempTime=endMediaTime - curPreTime;
			if(slideTotalTime==0) {
				float angle=0;
				if(isAR)
					angle=(float) Math.toDegrees(Math.atan2(p2.mX-p1.mX, -p2.mY+p1.mY));
				if(tLinkP==null){
					// With no spacing row there is one sprite per linkTimes entry, and each
					// trigger is moved back 60 per index to stagger them. The last entry reaches
					// p1.
					for(int i=linkTimes.length-1;i>=0;i--){
						tempE.Trigger(tempTime-60*i);
						tempSG.mPosition.mX = p2.mX- (linkTimes[i] * (p2.mX - p1.mX)/ToEndTime);
						tempSG.mPosition.mY = p2.mY- (linkTimes[i] * (p2.mY - p1.mY)/ToEndTime);
						if(isAR)
							tempSG.mRotation=angle;
						tempSG.mScale.mY = tempSG.mScale.mX = getS(tempSG.mPosition);
						tempE.runEx(AngleUI.curMediaTime);
						tempSG.draw(gl);
					}
				}else{
					// Tag 0 gives fixed time steps, tag 1 gives time steps scaled by sprite size,
					// and any larger tag draws nothing.
					int tTag=tLinkP[0];if(tTag>1) return;
					int tempL2;
					// For songID at 2110 and above, the time step scales with the current preview
					// time relative to Tools.PRETIME.
					if(mUI.songID<2110)
						tempL2=tLinkP[2];
					else
						tempL2=tLinkP[2]*AngleUI.curPreTime/Tools.PRETIME;
					float disX=p1.mX-p2.mX;
					float disY=p1.mY-p2.mY;
					float p1Top2=(float) Math.sqrt(disX*disX+disY*disY);
					float tempL=0;
					float bili;
					float S=0;
					int tt = 0;
					int tCurTime = AngleUI.curMediaTime+curPreTime+curPreTime;
					AngleVector tPos=tempSG.mPosition;
					AngleVector tScale=tempSG.mScale;
					// Walks from p1 toward p2 in steps of tLinkP[1] times the scale, stopping
					// tLinkP[3] scaled units short of p2.
					while(tempL<=p1Top2-tLinkP[3]*S){
						bili=tempL/p1Top2;
						tempE.Trigger(tempTime);
						tPos.mX=p1.mX-disX*bili;
						tPos.mY=p1.mY-disY*bili;
						if(isAR)
							tempSG.mRotation=angle;
						S=getS(tPos);
						tScale.mY=tScale.mX=S;
						tempE.runEx(tCurTime-tt);
						tempSG.draw(gl);
						tempL+=tLinkP[1]*S;
						if(tTag==0)tt+=tempL2;
						else tt+=tempL2*S;
					}
				}
			}else {
				// Sliding has begun: p1 moves toward endLink in genP1P2.
				AngleVector[] curTEP = mUI.curTEPoint;
				AngleVector sAV = curTEP[trackID];
				AngleVector eAV = curTEP[endLink.trackID];
				if(tLinkP==null){
					// The share of ToEndTime still ahead: ToEndTime 600, endLink.ToHappenDis 200
					// and slideTotalTime 400 give 300.
					int tempFnt = ToEndTime * endLink.ToHappenDis / slideTotalTime;
					float angle=0;
					if(isAR)
						angle=(float) Math.toDegrees(Math.atan2(eAV.mX-sAV.mX, -eAV.mY+sAV.mY));
					int i=linkIndex;
					// Points at or beyond tempFnt are still on the fixed segment between the two
					// track end points. Their positions are stored in linkPoint because addLinkLzS
					// tests touches against them.
					for(;i>=0;i--){
						if(linkTimes[i]<tempFnt) break;
						tempE.Trigger(tempTime-i*60);
						linkPoint[i].mX=eAV.mX + (linkTimes[i] * (sAV.mX - eAV.mX)/ToEndTime);
						linkPoint[i].mY=eAV.mY + (linkTimes[i] * (sAV.mY - eAV.mY)/ToEndTime);
						tempSG.mPosition.mX = eAV.mX + (linkTimes[i] * (sAV.mX - eAV.mX)/ToEndTime);
						tempSG.mPosition.mY = eAV.mY + (linkTimes[i] * (sAV.mY - eAV.mY)/ToEndTime);
						if(isAR)
							tempSG.mRotation=angle;
						tempSG.mScale.mY = tempSG.mScale.mX = getS(tempSG.mPosition);
						tempE.runEx(AngleUI.curMediaTime);
						tempSG.draw(gl);
					}
					// linkP1Index becomes the lowest index still on the fixed segment, which is
					// the lower bound addLinkLzS uses.
					linkP1Index=i+1;
					if(isAR)
						angle=(float) Math.toDegrees(Math.atan2(p2.mX-p1.mX, -p2.mY+p1.mY));
					// The remaining points are spread between p1 and p2, with tempFnt as the full
					// span.
					while(i>=0){
						tempE.Trigger(tempTime-60*i);
						tempSG.mPosition.mX = p2.mX- (linkTimes[i] * (p2.mX - p1.mX)/tempFnt);
						tempSG.mPosition.mY = p2.mY- (linkTimes[i] * (p2.mY - p1.mY)/tempFnt);
						if(isAR)
							tempSG.mRotation=angle;
						tempSG.mScale.mY = tempSG.mScale.mX = getS(tempSG.mPosition);
						tempE.runEx(AngleUI.curMediaTime);
						tempSG.draw(gl);
						i--;
					}
				}else{
					int tTag=tLinkP[0];if(tTag>1) return;
					int tempL2;
					if(mUI.songID<2110)
						tempL2=tLinkP[2];
					else
						tempL2=tLinkP[2]*AngleUI.curPreTime/Tools.PRETIME;
					int tempFnt = ToEndTime * endLink.ToHappenDis / slideTotalTime;
					float angle=0;
					if(isAR)
						angle=(float) Math.toDegrees(Math.atan2(eAV.mX-sAV.mX, -eAV.mY+sAV.mY));
					int i=linkIndex;
					// In the spaced case the points are only positioned, not drawn, so the touch
					// test still has them.
					for(;i>=0;i--){
						if(linkTimes[i]<tempFnt) break;
						linkPoint[i].mX=eAV.mX + (linkTimes[i] * (sAV.mX - eAV.mX)/ToEndTime);
						linkPoint[i].mY=eAV.mY + (linkTimes[i] * (sAV.mY - eAV.mY)/ToEndTime);
					}
					linkP1Index=i+1;
					int tt = 0;
					float disX=p1.mX-sAV.mX;
					float disY=p1.mY-sAV.mY;
					float startPToP1=(float) Math.sqrt(disX*disX+disY*disY);
					float curToP1=0;
					// curToP1 is the distance from p1 to the highest unconsumed point; it stays 0
					// when that point has already crossed onto the p1 segment.
					if(linkIndex>=0&&linkTimes[linkIndex]>tempFnt)
					curToP1=p1.dis(linkPoint[linkIndex]);
					float tempL=0;
					float bili;
					float S=0;
					int tCurTime = AngleUI.curMediaTime+curPreTime+curPreTime;
					AngleVector tPos=tempSG.mPosition;
					AngleVector tScale=tempSG.mScale;
					// Walks from this note's end point to p1. Sprites are drawn only within
					// curToP1 of p1, so the consumed stretch disappears, but tt and S still
					// advance to keep the timing continuous.
					while(tempL<startPToP1){
						bili=(startPToP1-tempL)/startPToP1;
						if(startPToP1-tempL<=curToP1){
							tempE.Trigger(tempTime);
							tPos.mX=p1.mX-disX*bili;
							tPos.mY=p1.mY-disY*bili;
							if(isAR)
								tempSG.mRotation=angle;
							S=getS(tPos);
							tScale.mX=tScale.mY=S;
							tempE.runEx(tCurTime-tt);
							tempSG.draw(gl);
						}else{
							tPos.mX=p1.mX-disX*bili;
							tPos.mY=p1.mY-disY*bili;
							S=getS(tPos);
						}
						tempL+=tLinkP[1]*S;
						if(tTag==0)tt+=tempL2;
						else tt+=tempL2*S;
					}
					// Removes the time credited to the overshoot past p1 before the walk restarts
					// on the p1 to p2 segment.
					tt-=tempL2*(tempL-startPToP1)/tLinkP[1];
					if(isAR)
						angle=(float) Math.toDegrees(Math.atan2(p2.mX-p1.mX, -p2.mY+p1.mY));
					disX=p1.mX-p2.mX;
					disY=p1.mY-p2.mY;
					float p1Top2=(float) Math.sqrt(disX*disX+disY*disY);
					tempL=0;
					while(tempL<=p1Top2-tLinkP[3]*S){
						bili=tempL/p1Top2;
						tempE.Trigger(tempTime);
						tPos.mX=p1.mX-disX*bili;
						tPos.mY=p1.mY-disY*bili;
						if(isAR)
							tempSG.mRotation=angle;
						S=getS(tPos);
						tScale.mX=tScale.mY=S;
						tempE.runEx(tCurTime-tt);
						tempSG.draw(gl);
						tempL+=tLinkP[1]*S;
						if(tTag==0)tt+=tempL2;
						else tt+=tempL2*S;
					}
				}
			}
		}
	}

	/** 暂时的尾巴 */
	public void draw_o(GL10 gl) {
		float[] tTailP=TailSpacing_tb[0];
		Effect tempE;
		SpriteGroup tempSG;
		if(state == 1){
			tempE = tailTBE[1];
		}else{
			tempE = tailTBE[0];
		}
		tempSG=tempE.mSG;

		boolean isAR=tempE.isAutoRotate;
		tempSG.mInitAlpha=mAlpha;
		int tempSpacing=(int) (tTailP[0]*tailDisTime);
		int tailEnd=ToHappenDis+(endMediaTime-MediaTime);
		byte tPN;
		// tPN holds the sign only, so tTailP[1]*tPN below is the absolute clock scale.
		if(tTailP[1]<0) tPN=-1; else tPN=1;
		int tempI;
		AngleVector forePoint;

		Info tInfo;
		if(trackID<mUI.trackNum)tInfo=mUI.mInfo;
		else tInfo=mUI.mInfo1;
		int tempPreTime;
		int tempStartTime;
		int tCurTime;
		float angle;
		if(leaveType==1){
			tempPreTime=savePreTime;
			// Uses the same start freezing at the screen edge as in draw, but measures the scale
			// at the head's position on the leave path.
			if(L1TailStart==10000){
				if(mPosition.mX>mUI.ScreenEdge[3]||
						mPosition.mX<mUI.ScreenEdge[2]||
						mPosition.mY>mUI.ScreenEdge[1]||
						mPosition.mY<mUI.ScreenEdge[0])
					L1TailStart=ToHappenDis;
				tempI=ToHappenDis+(int)(tempSpacing*getS(getPos_L1(ToHappenDis)));
			}else
				tempI=L1TailStart+ToHappenDis%(int)(tempSpacing*getS(getPos_L1(ToHappenDis)));
			if(tailEnd>leaveTime)tailEnd=leaveTime;
			forePoint=getPos_L1(tempI);
			tempStartTime=MediaTime - tempPreTime;
			// Elapsed time since appearance, scaled by the absolute clock factor and re-based on
			// MediaTime.
			tCurTime=(int) ((AngleUI.curMediaTime-tempStartTime)* tTailP[1]*tPN)+MediaTime;
			for(;tempI<tailEnd;) {
				tempE.Trigger(tempStartTime);
				tempSG.mPosition.set(forePoint);
				tempSG.mScale.mY = tempSG.mScale.mX = getS(tempSG.mPosition);
				tempI+=tempSpacing* tempSG.mScale.mY;
				if(tempI >=tailEnd&&tailEnd>=leaveTime)
					forePoint=getPos_normal((float)(tempPreTime-tempI)/tempPreTime);
				else
					forePoint=getPos_L1(tempI);
				if(isAR){
					angle=(float) Math.toDegrees(Math.atan2(forePoint.mX-tempSG.mPosition.mX, -forePoint.mY+tempSG.mPosition.mY));
					tempSG.mRotation=angle;
				}
				// Each piece's phase is shifted by its own distance, negated when the clock factor
				// is negative.
				tempE.runEx(tCurTime-tempI*tPN);
				tempSG.draw(gl);
			}
		}else{
			tempPreTime=AngleUI.curPreTime;
			tempStartTime=MediaTime - tempPreTime;
			tCurTime=(int) ((AngleUI.curMediaTime-tempStartTime)* tTailP[1]*tPN)+MediaTime;
			if(leaveType==2){
				if(L2TailStart==10000){
					if(mPosition.mX>mUI.ScreenEdge[3]||
							mPosition.mX<mUI.ScreenEdge[2]||
							mPosition.mY>mUI.ScreenEdge[1]||
							mPosition.mY<mUI.ScreenEdge[0])
						L2TailStart=ToHappenDis;
					tempI=ToHappenDis+(int)(tempSpacing*getS(getPos_normal((float)(tempPreTime-ToHappenDis)/tempPreTime)));
				}else{
					tempI=L2TailStart+ToHappenDis%tempSpacing;
				}
			}else if(leaveType==3){
				// Uses the same sign-corrected remainder as in draw, so the first piece of a hit
				// tail stays within one spacing of the hit point.
				if(ToHappenDis<0) tempI=tempSpacing+ToHappenDis%tempSpacing;
				else tempI=ToHappenDis%tempSpacing;
			}else{
				if(ToHappenDis < 0 && (tInfo.dType == 1 || endLink != null || headLink != null)){
					tempI=ToHappenDis % tempSpacing + tempSpacing;
				} else {
					tempI=ToHappenDis+(int)(tempSpacing*getS(getPos_normal((float)(tempPreTime-ToHappenDis)/tempPreTime)));
				}
			}
			forePoint=getPos_normal((float)(tempPreTime-tempI)/tempPreTime);
		}
		// tailEnd is recomputed for every case, so this loop always runs up to the hold end
		// clamped only to the preview time.
		tailEnd=ToHappenDis+(endMediaTime-MediaTime);
		if(tailEnd>tempPreTime) tailEnd =tempPreTime;
		for(;tempI<tailEnd;) {
			tempE.Trigger(tempStartTime);
			tempSG.mPosition.set(forePoint);
			tempSG.mScale.mY = tempSG.mScale.mX = getS(tempSG.mPosition);
			tempI+=tempSpacing* tempSG.mScale.mY;
			forePoint=getPos_normal((float)(tempPreTime-tempI)/tempPreTime);
			if(isAR){
				angle=(float) Math.toDegrees(Math.atan2(forePoint.mX-tempSG.mPosition.mX, -forePoint.mY+tempSG.mPosition.mY));
				tempSG.mRotation=angle;
			}
			tempE.runEx(tCurTime-tempI*tPN);
			tempSG.draw(gl);
		}

		// A cap is drawn for DL tails, or for unlinked notes whose Info has OP set, except on a
		// hit note whose tail end has passed.
		if((tInfo.isDLTail||(endLink==null&&tInfo.OP!=null))&&(leaveType!=3||tailEnd>=0)) {
			float timeFactor=1-(tempI-tailEnd)/(tempSpacing*tempSG.mScale.mY);
			tempE.Trigger(tempStartTime);
			if(leaveType==1&&tailEnd<leaveTime){
				tempI=tailEnd;
				forePoint=getPos_L1(tempI);
				tempSG.mPosition.set(forePoint);
				tempSG.mScale.mY = tempSG.mScale.mX = getS(tempSG.mPosition);
				if(isAR){
					tempI+=tempSpacing* tempSG.mScale.mY;
					forePoint=getPos_L1(tempI);
					angle=(float) Math.toDegrees(Math.atan2(forePoint.mX-tempSG.mPosition.mX, -forePoint.mY+tempSG.mPosition.mY));
					tempSG.mRotation=angle;
				}
			}else{
				tempI=tailEnd;
				forePoint=getPos_normal((float)(tempPreTime-tempI)/tempPreTime);
				tempSG.mPosition.set(forePoint);
				tempSG.mScale.mY = tempSG.mScale.mX = getS(tempSG.mPosition);
				if(isAR){
					tempI+=tempSpacing* tempSG.mScale.mY;
					forePoint=getPos_normal((float)(tempPreTime-tempI)/tempPreTime);
					angle=(float) Math.toDegrees(Math.atan2(forePoint.mX-tempSG.mPosition.mX, -forePoint.mY+tempSG.mPosition.mY));
					tempSG.mRotation=angle;
				}
			}
			tempSG.mAlpha = mAlpha*timeFactor;
			tempE.runEx(tCurTime-tempI*tPN);
			tempSG.draw(gl);
		}

		// The head follows the same skip rule as in draw.
		if(leaveType==3||(leaveType==2&&L2TailStart!=10000)) return;
		if(state == 1){
			tempE = noteTBE[1];
		}else{
			tempE = noteTBE[0];
		}
		tempSG=tempE.mSG;

		tempE.Trigger(tempStartTime);
		if(tempE.isAutoRotate){
			float atanP1,atanP2;
			atanP1=mPosition.mY-savePos.mY;
			atanP2=savePos.mX-mPosition.mX;
			if(atanP1==0&&atanP2==0){
				tempSG.mRotation=mAngle;
			}else{
				mAngle=(float) Math.toDegrees(Math.atan2(atanP2, atanP1));
				tempSG.mRotation=mAngle;
			}
			savePos.set(mPosition);
		}

		tempSG.mPosition.set(mPosition);
		tempSG.mAlpha = mAlpha;
		AngleVector tempAV=tempSG.mScale;
		tempAV.mY = tempAV.mX =getS(mPosition);
		tempE.runEx(AngleUI.curMediaTime);
		tempSG.draw(gl);
	}

	/**
	 * Starts each configured link particle system, skipping IDs of 0 or below, and attaches this
	 * note with the given time.
	 */
	private void addLinkLz(int time) {
		if(psID_link>0){
			PS tempPS=mUI.TriggerHD_ps(psID_link, portIDs_link);
			tempPS.linkNote(this, time);
		}
		if(psID_link_extra>0){
			PS tempPS=mUI.TriggerHD_ps(psID_link_extra, portIDs_link_extra);
			tempPS.linkNote(this, time);
		}
	}
	/** 画等待加入的弹幕 */
	public void addLinkLzAll(Tail barTail) {
		AngleVector[] curTEP=mUI.curTEPoint;
		if(barTail!=null){
			int tempFnt = ToEndTime * endLink.ToHappenDis / slideTotalTime;
			while(linkIndex>=0) {
				if (linkPoint[linkIndex].mY == 0) {
					linkPoint[linkIndex].mX = curTEP[endLink.trackID].mX + (linkTimes[linkIndex] * (curTEP[trackID].mX - curTEP[endLink.trackID].mX) / ToEndTime);
					linkPoint[linkIndex].mY = curTEP[endLink.trackID].mY + (linkTimes[linkIndex] * (curTEP[trackID].mY - curTEP[endLink.trackID].mY) / ToEndTime);
				}
				addLinkLz(tempFnt - (int) linkTimes[linkIndex]);
				barTail.addLz(1f,linkPoint[linkIndex]);
				linkIndex--;
			}
		}else {
			int tempFnt = ToEndTime * endLink.ToHappenDis / slideTotalTime;
			while (linkIndex >= 0) {
				if (linkPoint[linkIndex].mX == 0) {
					linkPoint[linkIndex].mX = curTEP[endLink.trackID].mX + (linkTimes[linkIndex] * (curTEP[trackID].mX - curTEP[endLink.trackID].mX) / ToEndTime);
					linkPoint[linkIndex].mY = curTEP[endLink.trackID].mY + (linkTimes[linkIndex] * (curTEP[trackID].mY - curTEP[endLink.trackID].mY) / ToEndTime);
				}
				addLinkLz(tempFnt - (int) linkTimes[linkIndex]);
				linkIndex--;
			}
		}
	}
	/** 画弹幕、判断引力线 */
	public boolean addLinkLzS(AngleVector touchP, Tail barTail) {
		int linkFiS=linkIndex;
		if(barTail!=null){
			int tempFnt = ToEndTime * endLink.ToHappenDis / slideTotalTime;
			while(linkIndex>=linkP1Index&&
					TE_SEVector.dot(touchP.mX-linkPoint[linkIndex].mX, touchP.mY-linkPoint[linkIndex].mY)>=0) {
				addLinkLz(tempFnt-(int)linkTimes[linkIndex]);
				barTail.addLz(1f,linkPoint[linkIndex]);
				linkIndex--;
			}
		}else {
			int tempFnt = ToEndTime * endLink.ToHappenDis / slideTotalTime;
			while (linkIndex >= linkP1Index &&
					TE_SEVector.dot(touchP.mX - linkPoint[linkIndex].mX, touchP.mY - linkPoint[linkIndex].mY) >= 0) {
				addLinkLz(tempFnt - (int) linkTimes[linkIndex]);
				linkIndex--;
			}
		}
		return linkFiS!=linkIndex;
	}
	/** 滑上就判断*/
	public void Clicked_Slide(){
		state = 1;
		Leave(3);
	}
	/** 到中心点判断 */
	public void Clicked() {
		// Timing grade: ToHappenDis 0 gives 1, and ToHappenDis equal in size to DownLimited gives
		// 0.
		Led.clickLevel=ToHappenDis;
		Led.clickLevel=1-Math.abs(Led.clickLevel/mUI.DownLimited);
		// 点打接口
		state = 1;
		Note1 tempN=this;
		// Every note down the endLink chain is marked held, so the whole chain draws its pressed
		// effects.
		while((tempN=tempN.endLink)!=null)
			tempN.state=1;
		Leave(3);
	}
	/** 离开（进入点打判定或音符飞入或展示或开始隐藏） */
	private void Leave(int tp) {
		if (tp == 1) {
			state = 2;
			mUI.comboClear();
			mAlpha = 1;
			leaveS.set(mPosition);
			// A note that is already late restarts its leave at distance 0 from the current time.
			if(ToHappenDis<0){
				ToHappenDis=0;
				MediaTime=AngleUI.curMediaTime;
			}
			leaveTime=ToHappenDis;
			savePreTime=AngleUI.curPreTime;
			AngleVector tAV;
			int tempPreTime=AngleUI.curPreTime;
			// The sideways distance is measured at least 150 time units up the track, so a note
			// that breaks off near the end point still moves a visible amount.
			if(ToHappenDis<150) {
				leavePreTime = 150;
				tAV=getPos_normal_t((float)(tempPreTime-leavePreTime)/tempPreTime);
			} else {
				leavePreTime = ToHappenDis;
				tAV=getPos_normal_t((float)(tempPreTime-ToHappenDis)/tempPreTime);
			}
			leaveE.mY=leaveS.mY;
			// headLink must be set here; the note moves sideways away from its head's track by the
			// distance from the chosen path point to its track end point.
			if(headLink.trackID<trackID)
				leaveE.mX=(leaveS.mX+tAV.dis(mUI.curTEPoint[trackID]));
			else
				leaveE.mX=(leaveS.mX-tAV.dis(mUI.curTEPoint[trackID]));
		}else if (tp == 2) {
			mAlpha = 1;
			Info tInfo;
			if(trackID<mUI.trackNum)tInfo=mUI.mInfo;
			else tInfo=mUI.mInfo1;
			// Only notes that stay pinned at the end point restart their clock; the others keep
			// moving from their current distance.
			if(tInfo.dType == 1 || endLink != null || headLink != null){
				MediaTime=AngleUI.curMediaTime;
				ToHappenDis=0;
			}
		}else if (tp == 3) {
			mAlpha = 1;
		}
		leaveType = tp;
	}

	/** 测算出ToHappenDis值 */
	public int getToHappenDis(int time) {
		if (type == 1) {
			float[] acc=mUI.accTotal[accID];
			// 运算时的时间差，每一格连续foreTime时间后开始改变加速度
			int preTime = (time == AngleUI.curMediaTime?AngleUI.curPreTime:mUI.getPreTime(time));
			// 隐藏时间
			int tempI = (int) (preTime * acc[0]);
			if(time < MediaTime - tempI || time > MediaTime){
				return MediaTime - time;
			}
			// In the first part of the window the distance falls linearly at rate acc[2] from
			// tempI. At the switch point this gives tempI*(1-acc[1]*acc[2]), which equals
			// ghostTTS, so the two parts meet.
			int accTime=(int) (tempI*(1-acc[1]));
			if(time < MediaTime-accTime) {
				tempI-=(time-(MediaTime - tempI))*acc[2];
				return tempI;
			}else{
				// The cubic part starts at ghostTTS. curveA is solved so that the value reaches
				// exactly 0 at MediaTime, given the initial rate acc[3] and the third-order term
				// aa.
				int ghostTTS=(int) (tempI*(1-acc[1]*acc[2]));
				int TimeSq=accTime*accTime;
				float aa=acc[4]/preTime/preTime;
				float curveA=2*(ghostTTS-acc[3]*accTime-accTime*aa*TimeSq/6)/TimeSq;
				tempI=accTime-MediaTime+time;
				TimeSq=tempI*tempI;
				return ghostTTS-(int) (curveA*TimeSq/2+acc[3]*tempI+tempI*aa*TimeSq/6);
			}
		} else if(type == 0){
			return MediaTime - time;
		} else if(type == 2){
			// A follower keeps a fixed offset from its leader: leader distance 300, MediaTime 1200
			// and leader MediaTime 1000 give 500. Once the leader arrives, or a synced leader
			// breaks off, type becomes 0 for good.
			if (headLink != null) {
				if (headLink.ToHappenDis <= 0) {
					type = 0;
					return MediaTime - time;
				} else
					return headLink.ToHappenDis + MediaTime
							- headLink.MediaTime;
			} else {
				if(SyncLink.ToHappenDis<=0||SyncLink.leaveType==1){
					type = 0;
					return MediaTime - time;
				}
				return SyncLink.ToHappenDis + MediaTime - SyncLink.MediaTime;
			}
		}
		// Type 3 and any other type report 0.
		return 0;
	}

	/**
	 * Needs a non-null endLink. The head effect is handed to endLink when both use the same effect
	 * ID and is stopped otherwise; then both sides of the link are cleared.
	 */
	public void LinkOver() {//判定结束时
		if(hdSWA!=null){
			if(endLink.effID==effID){
				endLink.hdSWA=hdSWA;
				hdSWA=null;
			}else{
				// 若有头部特效，开始删除（延迟）
				hdSWA.stop();
				hdSWA=null;
			}
		}
		endLink.headLink = null;
		endLink = null;
	}

	public void LinkBreak() {
		if (hdSWA != null) {
			// 若有头部特效，开始删除（延迟）
			hdSWA.stop();
			hdSWA = null;
		}
		// Walks the whole endLink chain. Notes still outside the preview window get MediaTime -1;
		// the rest start their break-off leave. Leave(1) runs before headLink is cleared, because
		// it reads headLink.
		Note1 tempN=this;
		while (tempN.endLink != null) {
			if (tempN.endLink.MediaTime - AngleUI.curMediaTime > AngleUI.curPreTime){
				tempN.endLink.MediaTime = -1;
			}else
				tempN.endLink.Leave(1);
			tempN.endLink.headLink = null;
			Note1 nextN=tempN.endLink;
			tempN.endLink = null;
			tempN=nextN;
		}
	}

	/**
	 * Sets p1 and p2 for drawLink and must run before it each frame.
	 */
	public void genP1P2(){
		int curPreTime=AngleUI.curPreTime;
		// While a held tail still extends beyond the preview window, p1 sits at this track's start
		// point and p2 at endLink's position, or both are zeroed until endLink is visible too.
		if(other == 1 && ToHappenDis+(endMediaTime-MediaTime)>curPreTime){
				if(endLink.MediaTime-AngleUI.curMediaTime<=curPreTime&&endLink.ToHappenDis<=curPreTime){
					p1.mX=mUI.curTSPoint[trackID].mX;//当前屏幕点
					p1.mY=mUI.curTSPoint[trackID].mY;//当前屏幕点
					p2.mX=endLink.mPosition.mX;
					p2.mY=endLink.mPosition.mY;
				}else{
					p1.mX=p1.mY=0;p2.mX=p2.mY=0;
				}
		}else {
			// An endLink not yet in the window is shown at its track start point, and its distance
			// is refreshed here.
			if(endLink.MediaTime-AngleUI.curMediaTime>curPreTime){
				p2.mX = mUI.curTSPoint[endLink.trackID].mX;
				p2.mY = mUI.curTSPoint[endLink.trackID].mY;
				endLink.ToHappenDis=endLink.getToHappenDis(AngleUI.curMediaTime);
			} else if(endLink.ToHappenDis>curPreTime){
				p2.mX = mUI.curTSPoint[endLink.trackID].mX;
				p2.mY = mUI.curTSPoint[endLink.trackID].mY;
			}else {
				p2.mX=endLink.mPosition.mX;
				p2.mY=endLink.mPosition.mY;
			}
			int tempI;
			if(other == 1)
				tempI=ToHappenDis+(endMediaTime-MediaTime);
			else
				tempI=ToHappenDis;
			// While the note or its tail end is still approaching, p1 rides on this note's path;
			// an unhit plain note uses its current position.
			if (tempI> 0) {
				// 在滑动中
				if (other == 1)
					p1.set(getPos_normal((float)(curPreTime-tempI)/curPreTime));
				else {
					if(leaveType==3)
					p1.set(getPos_normal((float)(curPreTime-tempI)/curPreTime));
					else{
						p1.mX = mPosition.mX;
						p1.mY = mPosition.mY;
					}
				}
			} else {
				// The inner if/else is the whole body of this condition, so slideTotalTime is
				// captured only once: endLink's distance at this note's hit or tail-end time.
				if(slideTotalTime==0)
				if(other==1)
					slideTotalTime=endLink.getToHappenDis(endMediaTime);
				else
					slideTotalTime=endLink.getToHappenDis(MediaTime);
				AngleVector[] curTEP = mUI.curTEPoint;
				if (endLink.ToHappenDis < 0) {
					p1.mX = p2.mX = curTEP[endLink.trackID].mX;
					p1.mY = p2.mY = curTEP[endLink.trackID].mY;
				} else {
					// p1 slides between the end points in proportion: slideTotalTime 400 and
					// endLink distance 100 put it a quarter of the way from endLink's end point
					// toward this note's.
					p1.mX =curTEP[endLink.trackID].mX + (endLink.ToHappenDis * (curTEP[trackID].mX - curTEP[endLink.trackID].mX) / slideTotalTime);
					p1.mY =curTEP[endLink.trackID].mY + (endLink.ToHappenDis * (curTEP[trackID].mY - curTEP[endLink.trackID].mY)/ slideTotalTime);
				}
			}
		}
	}

	private boolean isNoteAndLinkAndTailOver() {
		return endLink==null&&ToHappenDis<=0;
	}

	/** 返回值为-1时为特殊音符情况，为4为中断连接，为-2为错过 */
	public int Step() {
		int tempI;
		AngleVector tAV;
		int result=0;
		int curPreTime=AngleUI.curPreTime;
		if (leaveType > 0) {// leaveType
			if (leaveType == 1) {
				// Fades by about a thirtieth per frame while moving three step units per frame
				// along the leave path.
				mAlpha-=0.033333333f;
				if(mAlpha<=0) return -1;
				ToHappenDis -= AngleUI.step * 3;
				mPosition.set(getPos_L1(ToHappenDis));
				if (other == 1) {
					tempI = ToHappenDis + (endMediaTime - MediaTime);
					// A held note is dropped once its tail end, past leaveTime, leaves the screen.
					// ScreenEdge is read as min y, max y, min x, max x.
					if (tempI < leaveTime) {
						tAV = getPos_L1(tempI);
						if (tAV.mY > mUI.ScreenEdge[1] || tAV.mY < mUI.ScreenEdge[0] ||
								tAV.mX < mUI.ScreenEdge[2] || tAV.mX > mUI.ScreenEdge[3]) {
							return -1;
						}
					}
				} else {
					if (mPosition.mY > mUI.ScreenEdge[1] || mPosition.mY < mUI.ScreenEdge[0] ||
							mPosition.mX < mUI.ScreenEdge[2] || mPosition.mX > mUI.ScreenEdge[3]) {
						return -1;
					}
				}
			} else if (leaveType == 2) {
				ToHappenDis -= AngleUI.step * 3;
				mPosition.set(getPos_normal(((float)(curPreTime-ToHappenDis)/curPreTime)));
				if (other == 1) {
					tempI = ToHappenDis + (endMediaTime - MediaTime);
					// A held note is only dropped off-screen after its tail end has passed the hit
					// point.
					if (tempI < 0) {
						if (mPosition.mY > mUI.ScreenEdge[1] || mPosition.mY < mUI.ScreenEdge[0] ||
								mPosition.mX < mUI.ScreenEdge[2] || mPosition.mX > mUI.ScreenEdge[3]) {
							return -1;
						}
					}
				} else {
					if (mPosition.mY > mUI.ScreenEdge[1] || mPosition.mY < mUI.ScreenEdge[0] ||
							mPosition.mX < mUI.ScreenEdge[2] || mPosition.mX > mUI.ScreenEdge[3]) {
						return -1;
					}
				}
			} else if (leaveType == 3) {
				if(other==1) {
					if (state == 1) {
						// At the end of the hold the end effect, the vibration and the tail
						// particles are handled once; until then the distance follows the clock
						// and score is added every frame.
						if (endMediaTime - AngleUI.curMediaTime <= 0) {
							// endEffID is reset to -1 below, so this swap runs only once. A type 2
							// effect becomes an attached particle system; other effects are kept
							// only when they can be stopped.
							if (endEffID != -1) {
								// 触发特效，新建实例，杀死就实例
								if (hdSWA != null) {
									if (endEffID != effID) {
										hdSWA.stop();
										hdSWA = null;
										if (endEffID > 0) {
											if (mUI.HD_type[endEffID] == 2) {
												PS tempPS = mUI.TriggerHD_ps(endEffID, null);
												tempPS.linkNote(this);
												hdSWA = tempPS;
											} else {
												Effect tempE = mUI.TriggerHD_ek(endEffID);
												if (tempE != null && tempE.canStop())
													hdSWA = tempE;
											}
											effID = endEffID;
										}
									}
								} else {
									if (endEffID > 0) {
										if (mUI.HD_type[endEffID] == 2) {
											PS tempPS = mUI.TriggerHD_ps(endEffID, null);
											tempPS.linkNote(this);
											hdSWA = tempPS;
										} else {
											Effect tempE = mUI.TriggerHD_ek(endEffID);
											if (tempE != null && tempE.canStop())
												hdSWA = tempE;
										}
										effID = endEffID;
									}
								}
								endEffID = -1;
							}
							// Vibration applies only to notes without a direction.
							if (endZhenLength != 0 && dir == 0) {
								mUI.mActivity.zhenDong.playVibrate(endZhenLength);
								endZhenLength = 0;
							}
							if (ps_tail != null) {
								ps_tail.stop();
								ps_tail = null;
							}
							if (ps_tail_extra != null) {
								ps_tail_extra.stop();
								ps_tail_extra = null;
							}
							if (clickEffect != null) {
								clickEffect.stop();
								clickEffect = null;
							}
							ToHappenDis -= AngleUI.step * 3;
						} else {
							ToHappenDis = getToHappenDis(AngleUI.curMediaTime);
							mUI.mScore.addNum(mUI.stageBar.factor);
						}
					} else if (state == 2) {
						// A released hold (state 2) drifts on and fades by about an eighteenth per
						// frame.
						ToHappenDis -= AngleUI.step * 3;
						mAlpha -= 0.055555556f;
						if (mAlpha <= 0) return -1;
					}
					// Finished once no link remains and the tail end has passed the hit point.
					if (isNoteAndLinkAndTailOver()) {
						tempI = ToHappenDis + (endMediaTime - MediaTime);
							if (tempI < 0) {
								return -1;
							}
					}
				}else {//other==0
					ToHappenDis = getToHappenDis(AngleUI.curMediaTime);
					if (isNoteAndLinkAndTailOver()) return -1;
				}
			}
		} else if (type == 3) {// type
			// A timed trigger fires its effect once, when the clock reaches MediaTime, and is then
			// removed.
			if(AngleUI.curMediaTime>=MediaTime){
				if(effID!=0){
					if(mUI.HD_type[effID]==2){
						PS tempPS=mUI.TriggerHD_ps(effID, hdPorts);
						tempPS.linkNote(this);
					}else{
						mUI.TriggerHD_ek(effID);
					}
				}
				return -1;
			}
		} else {// if leaveType==0
			ToHappenDis = getToHappenDis(AngleUI.curMediaTime);
			Info tInfo;
			if(trackID<mUI.trackNum)tInfo=mUI.mInfo;
			else tInfo=mUI.mInfo1;
			// Notes that stay pinned are held at the end point once they arrive instead of running
			// past it.
			if (ToHappenDis <= 0 && (tInfo.dType == 1 || endLink != null || headLink != null)) {
				mPosition.set(getPos_normal(1));
			} else {
				mPosition.set(getPos_normal((float)(curPreTime-ToHappenDis)/curPreTime));
			}
			// Only chain heads are judged late. DownLimited is below zero, so this tests how far
			// past the hit point the note is.
			if (headLink == null && ToHappenDis <= mUI.DownLimited) {
				if (tInfo.mType == 0) {
					LinkBreak();
					return -2;
				} else if (tInfo.mType == 1) {
					Leave(2);
					LinkBreak();
					result = 4;
				}
			}
			// Late-window fading for unlinked notes with t0AnimType 1 while the distance lies
			// between 0 and DownLimited.
			if(ToHappenDis<0&&ToHappenDis >= mUI.DownLimited &&
					tInfo.t0AnimType !=0&&tInfo.t0AnimType == 1 && endLink==null){
				if (tInfo.mType == 0) {//断头
					// Fades from 1 at the hit point to 0 at DownLimited: with DownLimited -200 and
					// distance -50, alpha is 0.75.
					mAlpha = 1f - (float)ToHappenDis/mUI.DownLimited;
				} else if (tInfo.mType == 1) {
					// Dips then recovers: ratio r below 0.8 gives 1-r, and otherwise 4r-3. Both
					// give 0.2 at 0.8, so r 0.5 gives 0.5 and r 0.9 gives 0.6.
					mAlpha = (float)ToHappenDis/mUI.DownLimited;
					if(mAlpha<0.8)
						mAlpha=1-mAlpha;
					else mAlpha=mAlpha*4-3;
				}
			}
		}
		return result;
	}

}
