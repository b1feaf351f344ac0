/*
 * Holds per-track-set parameters parsed from attribute strings, where a null string resets each
 * field to its default. setOP() reads ep[0] and ep[1] as a point and ep[2] as nearDis, and a null
 * array leaves both unchanged.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleVector;

class Info {
	AngleVector OP;
	int nearDis,dType,mType,t0AnimType,clipY;
	boolean isDLTail;
	void setOP(final int ep[]){
		if(ep!=null){
			OP=new AngleVector(ep[0],ep[1]);
			nearDis=ep[2];
		}
	}
	void setDT(final String att){
		if(att==null)dType=0;else dType=Integer.parseInt(att);
	}
	void setMT(final String att){
		if(att==null)mType=0;else mType=Integer.parseInt(att);
	}
	void set0A(final String att){
		if(att==null)t0AnimType=0;else t0AnimType=Integer.parseInt(att);
	}
	void setIsDLT(final String att){
		if(att==null)isDLTail=false;else isDLTail=Boolean.parseBoolean(att);
	}
	void setCY(final String att){
		// An absent attribute gives -1000.
		if(att==null)clipY=-1000;else clipY=Integer.parseInt(att);
	}
}
