/*
 * Describes a tagged draw entry: type holds one of the T_ codes, and the constructor used decides
 * whether obj or ID is filled; the other keeps its default of null or 0.
 */
package com.prilaro.touchmusic_ol;

public final class DrawNode {
	public static final byte T_EFFECT = 1;
	public static final byte T_LZ = 2;
	public static final byte T_QIU = 3;
	public static final byte T_CLICKEFFECT = 4;
	public static final byte T_HD=5;
	public byte type;
	public Object obj;
	public int ID;//用于击中效果
	public DrawNode(final byte t,final Object ob){
		type=t;
		obj=ob;
	}
	public DrawNode(final byte t,final int sID){
		type=t;
		ID=sID;
	}
}
