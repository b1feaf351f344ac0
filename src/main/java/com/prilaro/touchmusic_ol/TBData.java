/*
 * Reads per-track effect and spacing settings from a Sax_MultiEffect in the constructor and
 * normalises them into arrays that other code reads from the package-private fields. Each effect
 * group (note, tail, link and an optional dir) accepts either one entry shared by every track or
 * one entry per track, and a single variant is copied into both slots. Tail spacing and link ldw
 * values are read in one of two layouts chosen by songID. Each accelerated (_acc) field falls back
 * to its plain counterpart when absent. Track HD ids and ports are read last.
 */
package com.prilaro.touchmusic_ol;

import xml.Effect;
import xml.Sax_MultiEffect;

final public class TBData{
	/**
	 * Two rows each; the _acc pair points to the same arrays as the plain pair when no accelerated
	 * data is stored.
	 */
	float[][] tailSpacing,tailSpacing_acc;
	int[] linkSpaceing,linkSpaceing_acc;//这两个东西切记层次也不要反了(第一个是单独的那个，第二个是加速的那个)
	/**
	 * Indexed [track][slot 0 or 1][effects]; dirE stays null when the source has no "dir" entry.
	 */
	Effect[][][] tailE, linkE,dirE,noteE;
	/**
	 * Read only on the songID<=2144 path when TS is missing, and parsed as a float.
	 */
	final static private String sTS="s_ts";//兼容之前格式...
	final static private String sTS_="s_ts_";
	final static private String TAIL="tail";
	final static private String LINK="link";
	final static private String LDW="ldw";
	final static private String LDW_="ldw_";
	final static private String LS_="ls_";
	final static private String LS="ls";
	final static private String NOTE="note";
	final static private String NOTE_="note_";
	final static private String TS="ts";
	final static private String TS_="ts_";
	//track happy data
	final static private String THD="tHD";
	final static private String THD_PROTS="tHD_ports";
	int trackHDID[],trackHDPorts[][];
	public TBData(Sax_MultiEffect sc,byte trackNum,int songID) {
		{
			// NOTE gives one effect per slot for each track; when it is absent, NOTE_ gives an
			// effect array per slot instead.
			Effect[][] tempES=((Effect[][])sc.getEffect(NOTE));
			noteE=new Effect[trackNum][2][];
			if(tempES==null){
				Effect[][][] tempE_ss=((Effect[][][])sc.getEffect(NOTE_));
				// A single stored entry is shared by all tracks; otherwise the stored data needs
				// at least trackNum entries, indexed by track.
				if(tempE_ss.length==1){
					for (int i = 0; i < noteE.length; i++) {
						// A one-effect slot is copied into both positions, so {A} becomes {A, A}
						// and every note slot ends with at least two entries.
						if(tempE_ss[0][0].length>1){
							noteE[i][0]=tempE_ss[0][0];
						}else{
							noteE[i][0]=new Effect[2];
							noteE[i][0][0]=tempE_ss[0][0][0];
							noteE[i][0][1]=tempE_ss[0][0][0];
						}
						if(tempE_ss[0][1].length>1){
							noteE[i][1]=tempE_ss[0][1];
						}else{
							noteE[i][1]=new Effect[2];
							noteE[i][1][0]=tempE_ss[0][1][0];
							noteE[i][1][1]=tempE_ss[0][1][0];
						}						
					}
				}else{
					for (int i = 0; i < noteE.length; i++) {
						if(tempE_ss[i][0].length>1){
							noteE[i][0]=tempE_ss[i][0];
						}else{
							noteE[i][0]=new Effect[2];
							noteE[i][0][0]=tempE_ss[i][0][0];
							noteE[i][0][1]=tempE_ss[i][0][0];
						}
						if(tempE_ss[i][1].length>1){
							noteE[i][1]=tempE_ss[i][1];
						}else{
							noteE[i][1]=new Effect[2];
							noteE[i][1][0]=tempE_ss[i][1][0];
							noteE[i][1][1]=tempE_ss[i][1][0];
						}						
					}
				}				
			}else{
				// In the NOTE layout each single effect is doubled into a fresh two-element array,
				// the same shape the NOTE_ branch produces.
				if(tempES.length==1){
					for (int i = 0; i < noteE.length; i++) {
						noteE[i][0]=new Effect[2];
						noteE[i][0][0]=tempES[0][0];
						noteE[i][0][1]=tempES[0][0];
						noteE[i][1]=new Effect[2];
						noteE[i][1][0]=tempES[0][1];
						noteE[i][1][1]=tempES[0][1];
					}
				}else{
					for (int i = 0; i < noteE.length; i++) {
						noteE[i][0]=new Effect[2];
						noteE[i][0][0]=tempES[i][0];
						noteE[i][0][1]=tempES[i][0];
						noteE[i][1]=new Effect[2];
						noteE[i][1][0]=tempES[i][1];
						noteE[i][1][1]=tempES[i][1];
					}
				}
			}
			
			Effect[][][] tempE_ss=((Effect[][][])sc.getEffect(TAIL));
			tailE=new Effect[trackNum][2][];
			// An outer length of 1 means one entry for every track, and an inner length of 1 means
			// both slots share the same array.
			if(tempE_ss.length==1){
				if(tempE_ss[0].length==1){
					for (int i = 0; i < tailE.length; i++) {
						tailE[i][0]=tempE_ss[0][0];
						tailE[i][1]=tempE_ss[0][0];
					}
				}else{
					for (int i = 0; i < tailE.length; i++) {
						tailE[i][0]=tempE_ss[0][0];
						tailE[i][1]=tempE_ss[0][1];
					}
				}
			}else{
				for (int i = 0; i < tailE.length; i++) {
					if(tempE_ss[i].length==1){
						tailE[i][0]=tempE_ss[i][0];
						tailE[i][1]=tempE_ss[i][0];						
					}else{
						tailE[i][0]=tempE_ss[i][0];
						tailE[i][1]=tempE_ss[i][1];
					}
				}
			}
			// Link effects follow exactly the same sharing rules as tail effects.
			tempE_ss=((Effect[][][])sc.getEffect(LINK));
			linkE=new Effect[trackNum][2][];
			if(tempE_ss.length==1){
				if(tempE_ss[0].length==1){
					for (int i = 0; i < linkE.length; i++) {
						linkE[i][0]=tempE_ss[0][0];
						linkE[i][1]=tempE_ss[0][0];
					}
				}else{
					for (int i = 0; i < linkE.length; i++) {
						linkE[i][0]=tempE_ss[0][0];
						linkE[i][1]=tempE_ss[0][1];
					}
				}
			}else{
				for (int i = 0; i < linkE.length; i++) {
					if(tempE_ss[i].length==1){
						linkE[i][0]=tempE_ss[i][0];
						linkE[i][1]=tempE_ss[i][0];						
					}else{
						linkE[i][0]=tempE_ss[i][0];
						linkE[i][1]=tempE_ss[i][1];
					}
				}
			}
			//DIR
			tempE_ss=((Effect[][][])sc.getEffect("dir"));
			if(tempE_ss!=null){
				dirE=new Effect[trackNum][2][];
				if(tempE_ss.length==1){
					if(tempE_ss[0].length==1){
						for (int i = 0; i < dirE.length; i++) {
							dirE[i][0]=tempE_ss[0][0];
							dirE[i][1]=tempE_ss[0][0];
						}
					}else{
						for (int i = 0; i < dirE.length; i++) {
							dirE[i][0]=tempE_ss[0][0];
							dirE[i][1]=tempE_ss[0][1];
						}
					}
				}else{
					for (int i = 0; i < dirE.length; i++) {
						if(tempE_ss[i].length==1){
							dirE[i][0]=tempE_ss[i][0];
							dirE[i][1]=tempE_ss[i][0];						
						}else{
							dirE[i][0]=tempE_ss[i][0];
							dirE[i][1]=tempE_ss[i][1];
						}
					}
				}
			}

		}
		// Above this songID, TS and TS_ are float[][] rows, and a single row is used for both; at
		// or below it, TS is one float[] shared by both rows.
		if(songID>2144){
			float[][] tData=((float[][])sc.getData(TS));
			if (tData!=null) {
				if(tData.length==1){
					tailSpacing = new float[][]{tData[0],tData[0]};
				}else{
					tailSpacing=tData;
				}
			}
			tData=((float[][])sc.getData(TS_));
			if (tData!=null) {
				if(tData.length==1){
					tailSpacing_acc = new float[][]{tData[0],tData[0]};
				}else{
					tailSpacing_acc=tData;
				}
			}
		}else{
			float[] tData=((float[])sc.getData(TS));
			// Fallback order is TS, then the sTS string, then {1,1}; for example, an sTS of "1.5"
			// gives {1.5, 1}.
			if(tData==null){
				String tempStr=(String) sc.getData(sTS);
				if(tempStr==null){
					tData=new float[]{1,1};
				}else{
					tData=new float[]{Float.parseFloat(tempStr),1};
				}				
			}
			tailSpacing = new float[][]{tData,tData};
		}
		// Assigns the same reference, so the plain and accelerated tail spacing share one array.
		if(tailSpacing_acc==null){
			tailSpacing_acc=tailSpacing;
		}
		
		linkSpaceing=(int[]) sc.getData(LS);
		if(linkSpaceing==null){
			// Default link spacing used when LS is not stored.
			linkSpaceing=new int[]{16,30};
		}
		linkSpaceing_acc=(int[]) sc.getData(LS_);
		if(linkSpaceing_acc==null){
			linkSpaceing_acc=linkSpaceing;
		}
		// Same songID split as the tail spacing: a row array with duplication above 2144, a single
		// array shared by both rows otherwise.
		if(songID>2144){
			int[][] tData=((int[][])sc.getData(LDW));
			if (tData!=null) {
				if(tData.length==1){
					linkDW = new int[][]{tData[0],tData[0]};
				}else{
					linkDW=tData;
				}
			}
			tData=((int[][])sc.getData(LDW_));
			if (tData!=null) {
				if(tData.length==1){
					linkDW_acc = new int[][]{tData[0],tData[0]};//第一个是单独的尾巴用，第二个是连接用
				}else{
					linkDW_acc=tData;
				}
			}
		}else{
			int[] tData=((int[])sc.getData(LDW));
			linkDW = new int[][]{tData,tData};
		}
		// Falls back by reference, exactly as tailSpacing_acc does.
		if(linkDW_acc==null){
			linkDW_acc=linkDW;
		}
		
		trackHDID=((int[])sc.getData(THD));
		trackHDPorts=((int[][])sc.getData(THD_PROTS));
		// When ids exist without ports, one row per track is allocated; the rows themselves stay
		// null here.
		if (trackHDID!=null&&trackHDPorts==null) {
			trackHDPorts=new int[trackNum][];//不等长。。。
		}
	}
	/**
	 * Declared after the constructor, but these fields are still null before the constructor body
	 * assigns them.
	 */
	int[][] linkDW,linkDW_acc;

}
