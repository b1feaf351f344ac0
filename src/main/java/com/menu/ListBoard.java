package com.menu;

import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel shared by the local, store and challenge lists. It steps and draws the ScrollList set on
 * it, and its hit region is the list viewport, so drags keep going to the list.
 */
class ListBoard extends UIToolBar {
	ScrollList scroll;
	public ListBoard(){
		super();
		ID=ID_LISTBOARD;
	}
	public void setSprite(MenuUI ui){
		// Frame 0 of mSpriteArray[0], through UIToolBar.setSprite with its height offset.
		super.setSprite(ui.mSpriteArray[0], 0);
	}
	@Override
	public void step(){
		super.step();
		if(scroll!=null)scroll.step();
	}
	@Override
	public void draw(GL10 gl){
		if(isVisable&&action!=ACT_WAIT){
			super.draw(gl);
			if(scroll!=null)scroll.draw(gl);
		}
	}
	@Override
	public boolean checkIn(AngleVector point){
		// Rows start at (-144,13) from the board, 290 wide and 429 high (ScrollList.viewHeight).
		float tx=curPos.mX-144;
		float ty=curPos.mY+13;
		// For example, a board at (240,100) takes x in (96,386) and y in (113,542), with open
		// bounds.
		return point.mX>tx&&point.mX<tx+290&&point.mY>ty&&point.mY<ty+429;
	}
	/**
	 * Left empty so a press does not switch frames as UIToolBar does.
	 */
	@Override
	public void down(){
	}
	@Override
	public void up(){
	}
}
