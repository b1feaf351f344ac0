/*
 * Reads particle-system ids and port arrays for four element kinds (note, tail, link, dir), each
 * with an optional "extra" variant, from a Sax_MultiEffect and normalises every array to two rows
 * indexed 0 and 1. A stored single row is reused for both rows. Missing main arrays get defaults
 * sized by trackNum: zeroed ids, or port rows that are null. Dir is the exception and is sized 9.
 * Extra id arrays stay null when absent, and the extra port arrays for note, tail and link get
 * defaults only when the matching extra id array exists.
 */
package com.prilaro.touchmusic_ol;

import xml.Sax_MultiEffect;

final public class TLData{
	/**
	 * Indexed [row][track][ports]; in defaults each per-track port list is null.
	 */
	int[][][] ports_note,ports_note_extra,ports_tail,ports_tail_extra,ports_link,ports_link_extra,ports_dir,ports_dir_extra;
	/**
	 * Indexed [row][track]; defaults hold 0 for every track.
	 */
	int[][] psID_note,psID_note_extra,psID_tail,psID_tail_extra,psID_link,psID_link_extra,psID_dir,psID_dir_extra;
	final static private String PSID_N="psid_note";
	final static private String PSID_N_E="psid_note_extra";
	final static private String PSID_T="psid_tail";
	final static private String PSID_T_E="psid_tail_extra";
	final static private String PSID_L="psid_link";
	final static private String PSID_L_E="psid_link_extra";
	final static private String PSID_D="psid_dir";
	final static private String PSID_D_E="psid_dir_extra";
	
	final static private String PORTS_N="ports_note";
	final static private String PORTS_N_E="ports_note_extra";
	final static private String PORTS_T="ports_tail";
	final static private String PORTS_T_E="ports_tail_extra";
	final static private String PORTS_L="ports_link";
	final static private String PORTS_L_E="ports_link_extra";
	final static private String PORTS_D="ports_dir";
	final static private String PORTS_D_E="ports_dir_extra";
	
	public TLData(Sax_MultiEffect sc,byte trackNum) {
		{
			psID_note=(int[][]) sc.getData(PSID_N);
			if(psID_note==null){
				psID_note=new int[2][trackNum];
			}else if(psID_note.length==1){
				// Both rows refer to the same stored array, so a write to one row shows in the
				// other.
				psID_note=new int[][]{psID_note[0],psID_note[0]};
			}
			psID_note_extra=(int[][]) sc.getData(PSID_N_E);
			// Extra ids get no default, so a null here tells readers that no extra variant exists.
			if (psID_note_extra!=null) {
				if (psID_note_extra.length==1) {
					psID_note_extra=new int[][]{psID_note_extra[0],psID_note_extra[0]};
				}
			}
			
			psID_tail=(int[][]) sc.getData(PSID_T);
			if(psID_tail==null){
				psID_tail=new int[2][trackNum];
			}else if(psID_tail.length==1){
				psID_tail=new int[][]{psID_tail[0],psID_tail[0]};
			}
			psID_tail_extra=(int[][]) sc.getData(PSID_T_E);
			if (psID_tail_extra!=null) {
				if (psID_tail_extra.length==1) {
					psID_tail_extra=new int[][]{psID_tail_extra[0],psID_tail_extra[0]};
				}
			}
			
			psID_link=(int[][]) sc.getData(PSID_L);
			if(psID_link==null){
				psID_link=new int[2][trackNum];
			}else if(psID_link.length==1){
				psID_link=new int[][]{psID_link[0],psID_link[0]};
			}
			psID_link_extra=(int[][]) sc.getData(PSID_L_E);
			if (psID_link_extra!=null) {
				if (psID_link_extra.length==1) {
					psID_link_extra=new int[][]{psID_link_extra[0],psID_link_extra[0]};
				}
			}
			
			psID_dir=(int[][]) sc.getData(PSID_D);
			if(psID_dir==null){
				psID_dir=new int[2][9];//对于dir来说，没有trackNum，依据个色来识别
			}else if(psID_dir.length==1){
				psID_dir=new int[][]{psID_dir[0],psID_dir[0]};
			}
			psID_dir_extra=(int[][]) sc.getData(PSID_D_E);
			if (psID_dir_extra!=null) {
				if (psID_dir_extra.length==1) {
					psID_dir_extra=new int[][]{psID_dir_extra[0],psID_dir_extra[0]};
				}
			}
			
			ports_note=(int[][][]) sc.getData(PORTS_N);
			if(ports_note==null){
				// Default per-track port lists are null, not empty arrays.
				ports_note=new int[2][trackNum][];
			}else if(ports_note.length==1){
				ports_note=new int[][][]{ports_note[0],ports_note[0]};
			}
			ports_note_extra=(int[][][]) sc.getData(PORTS_N_E);
			// Gated on the extra ids, not on the extra ports, so extra ports stored without extra
			// ids are kept exactly as read, even as a single row.
			if (psID_note_extra!=null) {
				if(ports_note_extra==null){
					ports_note_extra=new int[2][trackNum][];
				}else if(ports_note_extra.length==1){
					ports_note_extra=new int[][][]{ports_note_extra[0],ports_note_extra[0]};
				}
			}
			
			
			ports_tail=(int[][][]) sc.getData(PORTS_T);
			if(ports_tail==null){
				ports_tail=new int[2][trackNum][];
			}else if(ports_tail.length==1){
				ports_tail=new int[][][]{ports_tail[0],ports_tail[0]};
			}
			ports_tail_extra=(int[][][]) sc.getData(PORTS_T_E);
			if (psID_tail_extra!=null) {
				if (ports_tail_extra==null) {
					ports_tail_extra=new int[2][trackNum][];
				}else if(ports_tail_extra.length==1){
					ports_tail_extra=new int[][][]{ports_tail_extra[0],ports_tail_extra[0]};
				}
			}
			
			ports_link=(int[][][]) sc.getData(PORTS_L);
			if(ports_link==null){
				ports_link=new int[2][trackNum][];
			}else if(ports_link.length==1){
				ports_link=new int[][][]{ports_link[0],ports_link[0]};
			}
			ports_link_extra=(int[][][]) sc.getData(PORTS_L_E);
			if (psID_link_extra!=null) {
				if (ports_link_extra==null) {
					ports_link_extra=new int[2][trackNum][];
				}else if(ports_link_extra.length==1){
					ports_link_extra=new int[][][]{ports_link_extra[0],ports_link_extra[0]};
				}
			}
						
			ports_dir=(int[][][]) sc.getData(PORTS_D);
			if(ports_dir==null){
				// Nine entries, matching the default size of psID_dir.
				ports_dir=new int[2][9][];
			}else if(ports_dir.length==1){
				ports_dir=new int[][][]{ports_dir[0],ports_dir[0]};
			}
			ports_dir_extra=(int[][][]) sc.getData(PORTS_D_E);
			// Dir extra ports are normalised only when stored; psID_dir_extra is not consulted.
			if (ports_dir_extra!=null) {
				if (ports_dir_extra==null) {
					ports_dir_extra=new int[2][trackNum][];
				}else if(ports_dir_extra.length==1){
					ports_dir_extra=new int[][][]{ports_dir_extra[0],ports_dir_extra[0]};
				}
			}
			
		}
	}
}
