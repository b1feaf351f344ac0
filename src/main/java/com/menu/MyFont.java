package com.menu;

/**
 * Text style handed to Tools.createText/createTextEx: size in points, ARGB color (-1 is opaque
 * white), bold flag, and align, whose low four bits give the horizontal anchor (1 left, 2 right,
 * else centre) and whose value 16 or 32 gives the vertical one (top or bottom, else middle).
 */
public class MyFont {
	public int size;
	/**
	 * Shared styles such as SongLabel.textFont are changed in place, so set the color before each
	 * use.
	 */
	public int color;
	public boolean isStrong;
	public int align;
	public MyFont(int size,int color,boolean isStrong,int align){
		this.size=size;
		this.color=color;
		this.isStrong=isStrong;
		this.align=align;
	}
}
