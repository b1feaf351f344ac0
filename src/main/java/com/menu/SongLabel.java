/*
 * Draws one song entry in a list: its icon (or a spinner while the icon loads), a background
 * frame, the title and the singer. loadIconAndText picks the icon source by musicFrom. Server
 * songs use a cached .dat file, or start a spinner and a download thread; at most one such thread
 * exists per song id, kept in the shared downIconTSA map. Local songs load icon.png from assets or
 * icon.png_ from the SD card, falling back to the default icon. setIconBmp later swaps the cached
 * icon in, and changeNameColor recolours the title after SongDialog finishes a download.
 */
package com.menu;

import android.graphics.Bitmap;

import com.angle.AngleAbstractSprite;
import com.angle.AngleRotatingSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import xml.AnimRotate;

class SongLabel extends LabelWithIcon
{
	
	/**
	 * Offsets of the title and singer text relative to the label position.
	 */
	static final AngleVector[] mPos={
		new AngleVector(-71,-18),
		new AngleVector(120,10)
	};
	/**
	 * Static and shared by every label, so each color is set just before the text that uses it is
	 * created.
	 */
	static final  MyFont[]  textFont={
		new MyFont(12, -1, true, 17),
		new MyFont(10,-1,false,50)
	};
	
	SongMessage mSM;
	
	public SongLabel(MenuUI ui,SongMessage sm)
	{
		mUI=ui;
		mSM=sm;
		curPos=new AngleVector();
		center=new AngleVector();
		iconPos=new AngleVector(-103,0);
		otherAnimL=new ArrayList<>();
	}
	
	@Override
	public void loadIconAndText()
	{
		if(mSM.musicFrom==Tools.FROM_SERVER)
		{
			Bitmap tempBmp=BitmapLoad.createFromSDCard(mUI.mActivity.iconPath.getPath()+"/"+mSM.id+".dat");
			if(tempBmp!=null)
				iconSprite=new AngleSprite(new AngleSpriteLayout(mUI.getSurfaceView(), tempBmp, tempBmp.getWidth(), tempBmp.getHeight()));
			else
			{
				// Checking the list size keeps repeated calls from adding a second spinner.
				if(otherAnimL.size()==0)
				{
					anim_rotate=new AnimRotate();
					anim_rotate.set(0, 360, 1000);
					anim_rotate.repeatCount=-1;
					anim_rotate.genT();
					anim_rotate.start();
					otherAnimL.add(anim_rotate);
				}
				
				// The shared map keyed by song id ensures only one icon download per song, even
				// when several labels show it.
				if(MenuUI.downIconTSA.get(mSM.id)==null)
				{
					DownBmpToSDThread tempTD=new DownBmpToSDThread(mUI.mActivity, mSM.id);
					MenuUI.downIconTSA.put(mSM.id, tempTD);
					tempTD.start();
				}
			}
		}else
		{
			Bitmap tempBmp=null;
			if(mSM.musicFrom==Tools.FROM_ASSETS)
				tempBmp=BitmapLoad.createFromAssets(mSM.musicPath+"/icon.png");
			else
				tempBmp=BitmapLoad.createFromSDCard(mSM.musicPath+"/icon.png_");
			if(tempBmp!=null)
				iconSprite=new AngleSprite(new AngleSpriteLayout(mUI.getSurfaceView(), tempBmp, tempBmp.getWidth(), tempBmp.getHeight()));
			else 
				iconSprite=new AngleSprite(mUI.defaultIcon);
		}
		
		// Sources other than these three keep whatever colour the previous label set, because
		// textFont is shared.
		if(mSM.musicFrom==Tools.FROM_SD_DOWNLOAD)
			textFont[0].color=0xccffd700;
		else if(mSM.musicFrom==Tools.FROM_ASSETS)
			textFont[0].color=0xccffffff;
		else if(mSM.musicFrom==Tools.FROM_SERVER)
			textFont[0].color=0xcc9000ff;
		setText(mUI.mActivity,mSM.projectName,mPos[0],textFont[0]);
		setText(mUI.mActivity,mSM.singer,mPos[1],textFont[1]);
	}
	
	/**
	 * Frees the old title layout and rebuilds it in the downloaded colour; the title must be at
	 * index 0.
	 */
	public void changeNameColor()
	{
		text.get(0).roLayout.onDestroy();
		textFont[0].color=0xccffd700;
		text.set(0, Tools.createText(mUI.getSurfaceView(), mSM.projectName, textFont[0],0));
	}

	/**
	 * The icon is drawn at 0.74 scale and the spinner at 0.5; text lines are drawn from last to
	 * first.
	 */
	@Override
	public void draw(GL10 gl)
	{
		if(iconSprite!=null)
		{
			if(curAlpha!=iconSprite.mAlpha)
				iconSprite.mAlpha=curAlpha;
			iconSprite.mPosition.set(iconPos.mX+curPos.mX,iconPos.mY+curPos.mY);
			iconSprite.mScale.set(0.74f,0.74f);
			iconSprite.draw(gl);
		}else
		{
			AngleRotatingSprite tempS=(AngleRotatingSprite)mUI.mSpriteArray[33];
			tempS.mRotation=curRotation;
			tempS.mAlpha=curAlpha;
			tempS.mScale.set(0.5f,0.5f);
			tempS.mPosition.set(iconPos.mX+curPos.mX,iconPos.mY+curPos.mY);
			tempS.draw(gl);
		}
		
		AngleAbstractSprite tempS=mUI.mSpriteArray[20];
		if(curFrame!=tempS.roFrame)
			tempS.setFrame(curFrame);
		if(curAlpha!=tempS.mAlpha)
			tempS.mAlpha=curAlpha;
		tempS.mPosition.set(curPos);
		tempS.draw(gl);
		
		int tempSize=text.size();
		for(int i=tempSize-1;i>=0;i--)
		{
			AngleSprite tempText=text.get(i);
			AngleVector tempPos=textPos.get(i);
			if(curAlpha!=tempText.mAlpha)
				tempText.mAlpha=curAlpha;
			tempText.mPosition.set(curPos.mX+tempPos.mX,curPos.mY+tempPos.mY);
			tempText.draw(gl);
		}
	}

	@Override
	public void setIconBmp() {
		// Stops the spinner; if the cached file is still missing, the default icon is used.
		otherAnimL.remove(anim_rotate);
		Bitmap tempBmp=BitmapLoad.createFromSDCard(mUI.mActivity.iconPath.getPath()+"/"+mSM.id+".dat");
		if(tempBmp!=null)
			iconSprite=new AngleSprite(new AngleSpriteLayout(mUI.getSurfaceView(), tempBmp, tempBmp.getWidth(), tempBmp.getHeight()));
		else 
			iconSprite=new AngleSprite(mUI.defaultIcon);
	}
}
