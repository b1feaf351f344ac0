package com.menu;

import android.graphics.Bitmap;

import com.angle.AngleAbstractSprite;
import com.angle.AngleRotatingSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.R;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import xml.AnimRotate;

/**
 * List row for one challenge: song icon, song name colored by songFrom, and the challenger's
 * name, or in the player's own list (userID -1) the challenge state.
 */
class ChallengeLabel extends LabelWithIcon
{
	// The same row layout and fonts as a song row.
	static final AngleVector[] mPos=SongLabel.mPos;
	static final MyFont[] textFont=SongLabel.textFont;
	
	ChallengeMessage mCM;
	
	public ChallengeLabel(MenuUI ui,ChallengeMessage cm)
	{
		mUI=ui;
		mCM=cm;
		curPos=new AngleVector();
		center=new AngleVector();
		iconPos=new AngleVector(-103,0);
		// Must exist before loadIconAndText, which checks its size to start only one spinner.
		otherAnimL=new ArrayList<>();
	}
	
	@Override
	public void loadIconAndText()
	{
		if(mCM.songFrom==Tools.FROM_SERVER)
		{
			// Songs still on the server read the cached store icon; if it is absent, a spinner
			// runs and one download per song id is started.
			Bitmap tempBmp=BitmapLoad.createFromSDCard(mUI.mActivity.iconPath.getPath()+"/"+mCM.songID+SongMessage.iconSuffix);
			if(tempBmp!=null)
				iconSprite=new AngleSprite(new AngleSpriteLayout(mUI.getSurfaceView(), tempBmp, tempBmp.getWidth(), tempBmp.getHeight()));
			else
			{
				// Only one spinner per row, even if loadIconAndText runs again before the icon
				// arrives.
				if(otherAnimL.size()==0)
				{
					anim_rotate=new AnimRotate();
					// 0 to 360 degrees in 1000 ms; setIconBmp later removes it from otherAnimL.
					anim_rotate.set(0, 360, 1000);
					anim_rotate.repeatCount=-1;
					anim_rotate.genT();
					anim_rotate.start();
					otherAnimL.add(anim_rotate);
				}
				if(MenuUI.downIconTSA.get(mCM.songID)==null)
				{
					DownBmpToSDThread tempTD=new DownBmpToSDThread(mUI.mActivity, mCM.songID);
					MenuUI.downIconTSA.put(mCM.songID, tempTD);
					tempTD.start();
				}
			}
		}else
		{
			Bitmap tempBmp=null;
			if(mCM.songFrom==Tools.FROM_ASSETS)
				tempBmp=BitmapLoad.createFromAssets("music/"+mCM.songID+SongMessage.icon);
			else
				tempBmp=BitmapLoad.createFromSDCard(mUI.mActivity.downPath.getPath()+"/"+mCM.songID+SongMessage.icon_);
			// A missing or undecodable file yields null here, and the default icon is used.
			if(tempBmp!=null)
				iconSprite=new AngleSprite(new AngleSpriteLayout(mUI.getSurfaceView(), tempBmp, tempBmp.getWidth(), tempBmp.getHeight()));
			else 
				iconSprite=new AngleSprite(mUI.defaultIcon);
		}
		
		// textFont is shared by every row, so the color is set just before each name.
		if(mCM.songFrom==Tools.FROM_SD_DOWNLOAD)
			textFont[0].color=0xccffd700;
		else if(mCM.songFrom==Tools.FROM_ASSETS)
			textFont[0].color=0xccffffff;
		else if(mCM.songFrom==Tools.FROM_SERVER)
			textFont[0].color=0xcc9000ff;
		// Any other songFrom keeps whatever color the previous row left in the shared font.
		setText(mUI.mActivity,mCM.songName,mPos[0],textFont[0]);
		// state indexes R.array.challenge_state, so it must lie within that array.
		if(mCM.userID!=-1)
			setText(mUI.mActivity,mCM.userName,mPos[1],textFont[1]);
		else
			setText(mUI.mActivity,mUI.mActivity.getResources().getStringArray(R.array.challenge_state)[mCM.state],mPos[1],textFont[1]);
	}
	
	/**
	 * Called after the song has been downloaded: the name turns gold and the shared message now
	 * says the song is on the SD card.
	 */
	public void changeNameColor()
	{
		mCM.songFrom=Tools.FROM_SD_DOWNLOAD;
		// Rows out of view have no text yet; they pick the color when they load it.
		if(text==null||text.size()==0)
			return;
		// The old name's layout is released before index 0 is replaced.
		text.get(0).roLayout.onDestroy();
		textFont[0].color=0xccffd700;
		// Only index 0, the song name, is rebuilt; index 1 stays as it is.
		text.set(0, Tools.createText(mUI.getSurfaceView(), mCM.songName, textFont[0],0));
	}

	@Override
	public void draw(GL10 gl)
	{
		if(iconSprite!=null)
		{
			if(curAlpha!=iconSprite.mAlpha)
				iconSprite.mAlpha=curAlpha;
			iconSprite.mPosition.set(iconPos.mX+curPos.mX,iconPos.mY+curPos.mY);
			// Loaded icons are drawn at 0.74 of their bitmap size.
			iconSprite.mScale.set(0.74f,0.74f);
			iconSprite.draw(gl);
		}else
		{
			// mSpriteArray[33] is shared, so rotation, alpha, scale and position are all set
			// before every draw.
			AngleRotatingSprite tempS=(AngleRotatingSprite)mUI.mSpriteArray[33];
			tempS.mRotation=curRotation;
			tempS.mAlpha=curAlpha;
			tempS.mScale.set(0.5f,0.5f);
			tempS.mPosition.set(iconPos.mX+curPos.mX,iconPos.mY+curPos.mY);
			tempS.draw(gl);
		}
		
		// mSpriteArray[20] is shared by rows, so its frame and alpha are reset for each row.
		AngleAbstractSprite tempS=mUI.mSpriteArray[20];
		if(curFrame!=tempS.roFrame)
			tempS.setFrame(curFrame);
		if(curAlpha!=tempS.mAlpha)
			tempS.mAlpha=curAlpha;
		tempS.mPosition.set(curPos);
		tempS.draw(gl);
		
		// text and textPos are parallel lists; drawing runs backwards, so index 0 is drawn last.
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
		// Called when the icon download ends; the default icon is used if the file is still
		// unreadable.
		otherAnimL.remove(anim_rotate);
		// Same path as the server branch of loadIconAndText; the spinner is removed whether or not
		// this decodes.
		Bitmap tempBmp=BitmapLoad.createFromSDCard(mUI.mActivity.iconPath.getPath()+"/"+mCM.songID+SongMessage.iconSuffix);
		if(tempBmp!=null)
			iconSprite=new AngleSprite(new AngleSpriteLayout(mUI.getSurfaceView(), tempBmp, tempBmp.getWidth(), tempBmp.getHeight()));
		else 
			iconSprite=new AngleSprite(mUI.defaultIcon);
	}
}
