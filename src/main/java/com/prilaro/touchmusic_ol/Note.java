/*
 * Holds a chart note at play time, copied from NoteData, with its timing, track and effect IDs.
 * Positions come from a virtual track that turns mVtp's progress into a point, written into a
 * tempVector that the next call overwrites. Effects are started through gameCanvas.TriggerHD_ps()
 * and linked back to the note. upInPress() stops the held ones and drops their references. mVtp
 * and mVT are not set here and must be assigned before getPos_normal() or getProgress() with other
 * 0.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleUI;
import com.angle.AngleVector;
import javax.microedition.khronos.opengles.GL10;

import xml.EP;
import xml.Effect;
import xml.PS;
import xml.VTParam;
import xml.VirtualTrack;

public class Note {
	public static int tailDisTime;
	public int linkIndex;
	public int slideTotalTime,clickEffID;
	int[] portIDs_tail,portIDs_dir,portIDs_note,portIDs_link,portIDs_dir_extra,portIDs_note_extra,portIDs_tail_extra,portIDs_link_extra;
	float mAngle,linkStepL,linkTimes[];
	int startMediaTime,curIndexOfAcc,zhenLength,L1TailStart,L2TailStart,L3TailStart,endZhenLength,psID_tail,psID_tail_extra,psID_dir,psID_dir_extra,psID_note,psID_note_extra,psID_link,psID_link_extra,
	endMediaTime,ToEndTime,ToHappenDis,linkP1Index,savePreTime;
	Effect tailTBE[],noteTBE[],linkTBE[],clickEffect,dirE;
	byte type,effID,endEffID,accID,pID,state,tlID,other,dir;
	public byte trackID;
	AngleVector savePos,leaveE,leaveS,p1,p2,tempVector;
	public AngleVector mPosition,linkPoint[];
	boolean isYouTLID,isAccNote;
	VTParam	mVtp;
	VirtualTrack mVT;
	gameCanvas mUI;
	EP hdSWA;PS ps_tail,ps_tail_extra;float[][] TailSpacing_tb;
	Note1 endLink,headLink,SyncLink;
	int leavePreTime=-1,leaveTime=-1,leaveType=-1,MediaTime;float mAlpha=1.f;
	int[] hdPorts;
	public Note(final gameCanvas canvas,final NoteData nd){
		mUI=canvas;
		tlID=nd.tlID;if(tlID!=0)isYouTLID=true;
		// The hLink, eLink and sLink indices land in leavePreTime, leaveTime and leaveType, and
		// stay -1 when absent.
		zhenLength=nd.zhenLength;endZhenLength=nd.endZhenLength;trackID=nd.trackID;MediaTime=nd.MediaTime;endMediaTime=nd.endMediaTime;other=nd.other;type=nd.type;effID=nd.effID;	hdPorts=nd.hdPorts;endEffID=nd.endEffID;clickEffID=nd.clickEffID;leavePreTime=nd.headIndex;leaveTime=nd.endIndex;leaveType=nd.synIndex;accID=nd.accID;pID=nd.pID;dir=nd.dir;
		mPosition=new AngleVector();savePos=new AngleVector();ToHappenDis=MediaTime;leaveE=new AngleVector();leaveS=new AngleVector();
		L3TailStart=L2TailStart=L1TailStart=10000;
		tempVector = new AngleVector();
		// Only type 1 notes resolve accID, which reads mUI.acc, so that table must be loaded
		// first.
		if(type==1)setAccIndex();
	}
	/**
	 * With accID 0, picks the row whose column-5 time range [k, k+1) holds MediaTime, or the last
	 * row otherwise. For rows at 0, 5000 and 9000, MediaTime 6000 gives 1 and 9500 gives 2. An
	 * empty table leaves 0. A nonzero accID is offset by length-1.
	 */
	private void setAccIndex(){
		final float[][] accTB = mUI.acc;
		if(accID==0){
			for(byte k=0;k<accTB.length;k++){
				if(k==accTB.length-1){
					accID=k;
					return;
				}
				else if(MediaTime>=accTB[k][5]&&MediaTime<accTB[k+1][5]){
					accID=k;
					return;
				}
			}
		}
		else{
			accID+=accTB.length-1;
		}
	}
	public boolean isHappen(){
		int tUpLimted = mUI.UpLimited;
		// Notes with other 0, a nonzero dir and no headLink get 60 extra on the upper limit.
		if(other==0&&dir!=0&&headLink==null)tUpLimted+=60;
		return ToHappenDis>mUI.DownLimited&&ToHappenDis<=tUpLimted;
	}
	AngleVector getPos_L1(final int preTime){
		// Linear interpolation: k 0 gives leaveS and k 1 gives leaveE. With leaveTime 500, preTime
		// 300 and leavePreTime 400, k is 0.5, the midpoint.
		float k = (leaveTime-preTime+0.f)/leavePreTime;
		tempVector.mX=leaveS.mX-(leaveS.mX-leaveE.mX)*k;
		tempVector.mY=leaveS.mY-(leaveS.mY-leaveE.mY)*k;
		return tempVector;		
	}
	public AngleVector getPos_normal(final float progress){
		// pID 1 notes switch track sets: while progress is at most 1, an ID below trackNum is
		// raised by trackNum, and past 1 it wraps back. With trackNum 4, ID 2 becomes 6, then 6 %
		// 4 gives 2.
		if(pID==1){
			final byte ttNum = mUI.trackNum;
			if(progress>1)trackID%=ttNum;
			else if(trackID<ttNum)trackID+=ttNum;
			mVtp.trackID=trackID;
			mVT=mUI.VT[trackID];
		}
		mVtp.progress=progress;
		mVT.genVirtualSEP(mVtp,tempVector,true);
		return tempVector;
	}
	public AngleVector getPos_normal_t(final float progress){
		if(pID==1){
			final byte ttNum = mUI.trackNum;
			if(progress>1)trackID%=ttNum;
			else if(trackID<ttNum)trackID+=ttNum;
			mVtp.trackID=trackID;
			mVT=mUI.VT[trackID];
		}
		mVtp.progress=progress;
		// Same as getPos_normal() except that false is passed to genVirtualSEP().
		mVT.genVirtualSEP(mVtp,tempVector,false);
		return tempVector;
	}
	float getS(final AngleVector pos){
		// IDs at or above trackNum use mInfo1.
		final Info info = (trackID<mUI.trackNum)?(mUI.mInfo):(mUI.mInfo1);
		// The scale is the vertical distance to OP over nearDis, floored at 0.1, or 1 when OP is
		// unset; a distance of 50 with nearDis 200 gives 0.25.
		return (info.OP==null)?(1.f):(Math.max(Math.abs(pos.mY-info.OP.mY)/info.nearDis, 0.1f));
	}
	public void upInPress(){
		// The stopped effects are nulled so a second call skips them.
		state=2;
		if(ps_tail!=null){ps_tail.stop();ps_tail=null;}
		if(ps_tail_extra!=null){ps_tail_extra.stop();ps_tail_extra=null;}
		if(hdSWA!=null){hdSWA.stop();hdSWA=null;}
		if(clickEffect!=null){clickEffect.stop();clickEffect=null;}
	}
	void TL_DIR(){
		// Only IDs above 0 trigger; note effects join dir effects only when other is 1.
		if(psID_dir>0){final PS tempPS = mUI.TriggerHD_ps(psID_dir,portIDs_dir);tempPS.linkNote(this);}
		if(psID_dir_extra>0){final PS tempPS = mUI.TriggerHD_ps(psID_dir_extra,portIDs_dir_extra);tempPS.linkNote(this);}
		if(other==1){
			if(psID_note>0){final PS tempPS = mUI.TriggerHD_ps(psID_note,portIDs_note);tempPS.linkNote(this);}
			if(psID_note_extra>0){final PS tempPS = mUI.TriggerHD_ps(psID_note_extra,portIDs_note_extra);tempPS.linkNote(this);}
		}
	}
	void TouchLater(){
		if(other==0){
			if(psID_note>0){final PS tempPS = mUI.TriggerHD_ps(psID_note,portIDs_note);tempPS.linkNote(this);}
			if(psID_note_extra>0){final PS tempPS = mUI.TriggerHD_ps(psID_note_extra,portIDs_note_extra);tempPS.linkNote(this);}
		}
		else{
			// Tail effects are kept in ps_tail fields so upInPress() can stop them.
			if(psID_tail>0){final PS tempPS = mUI.TriggerHD_ps(psID_tail,portIDs_tail);ps_tail=tempPS;tempPS.linkNote(this);}
			if(psID_tail_extra>0){final PS tempPS = mUI.TriggerHD_ps(psID_tail_extra,portIDs_tail_extra);ps_tail_extra=tempPS;tempPS.linkNote(this);}
		}
	}
	public float getProgress(){
		// For other 1, the progress is the fraction of curPreTime elapsed: curPreTime 1000 and
		// ToHappenDis 250 give 0.75.
		return (other==0)?(mVtp.progress):((AngleUI.curPreTime-ToHappenDis+0.f)/AngleUI.curPreTime);
	}
	public void draw(GL10 gl){}
}
