/*
 * Shows one song or challenge in a dialog where the user can pick a difficulty, confirm a delete,
 * or download the song while a progress bar runs. An InitSM or InitCM call records the label it
 * came from (a floating loading entry, a song label or a challenge label). It then calls set_type
 * to rebuild the child widgets, setTexts to add the text lines, and setAction to start the entry
 * animation. startDown or startDown_challenge starts a DownSong thread, and step polls it every
 * second frame. When the thread reports it is finished, step reloads the song message, charges
 * coins, switches to a completed type, updates the source label and tells the server.
 */
package com.menu;

import android.graphics.Bitmap;

import client.DownSong;
import client.MyMessage;

import com.angle.AngleAbstractSprite;
import com.angle.AngleRotatingSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.R;
import com.prilaro.touchmusic_ol.Tools;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class SongDialog extends Dialog{
	public static final String PER="%";
	/**
	 * Index 0 is the title, 1 the detail lines, 2 time, play count and price, and 3 the status
	 * line at y 56.
	 */
	private final MyFont[] textFont={
		new MyFont(20,-1,true,19),
		new MyFont(14,-1,false,17),
		new MyFont(13,-1,false,33),
		new MyFont(15,0xffffff00,true,35)
		};
	/**
	 * Type codes drive both the child layout in set_type and the text lines in setTexts.
	 */
	static final int
		DELETE=1,
		DELETE_CANT=2,
		LOCAL_DIFF=3,
		STORE_DOWNLOAD=4,
		STORE_DIFF=5,
		DOWNLOAD_COMPLETE=6,
		CHALLENGE_DIFF=8,
		CHALLENGE_DOWNLOAD=10;
	/**
	 * Only step switches to this type, once a challenge download finishes.
	 */
	private static final int CHALLENGE_DOWNLOAD_COMPLETE=11;
	int _type;
	UIProgress mProgress; 
	UIButton btn_del,btn_download;
	/**
	 * Indexes 0 to 2 are the difficulty buttons; index 3 is the back button, which every type
	 * adds.
	 */
	UIButton[] btn_diff;
	ElementOfUI[] otherElement;
	private ChallengeLabel mCL;
	private UIFloat_Loading mFL;
	/**
	 * Non-null only while a download runs; step polls it and nulls it when the download finishes.
	 */
	private DownSong DSThread;
	SongLabel mSL;
	public SongMessage mSongMessage;
	public ChallengeMessage mCM;
	/**
	 * Icon offset relative to the dialog centre; draw adds curPos to it.
	 */
	AngleVector iconPos=new AngleVector(-122,0);
	
	public SongDialog(AngleUI ui) {
		super(ui);
		// Configures the spinner turn; it is started only when the source label has no icon yet.
		anim_rotate.set(0, 360, 1000);
    	anim_rotate.repeatCount=-1;
    	anim_rotate.genT();
		Init(0,Tools.VPH/2);
		// Entries 0 to 2 are the difficulty labels, 3 the download label and 4 the delete label;
		// setTexts also indexes this array with mCM.difficult.
		String[] buttonText=mUI.mActivity.getResources().getStringArray(R.array.songDialog_btn);
		otherElement=new ElementOfUI[2];
		otherElement[0]=new ElementOfUI();
		otherElement[1]=new ElementOfUI();
		
		MyFont btn_Font=new MyFont(18, -1, false, 51);
		
		btn_download=new UIButton();
		btn_download.setID(ID_DOWNLOAD);
		btn_download.setText(ui.mActivity, buttonText[3], 0, 1, btn_Font);
		mProgress=new UIProgress();
		btn_diff=new UIButton[4];
		btn_diff[0]=new UIButton();
		btn_diff[0].setID(ID_EASY);
		btn_diff[0].setText(ui.mActivity, buttonText[0], 0, 1, btn_Font);
		btn_diff[1]=new UIButton();
		btn_diff[1].setID(ID_NORMAL);
		btn_diff[1].setText(ui.mActivity, buttonText[1], 0, 1, btn_Font);
		btn_diff[2]=new UIButton();
		btn_diff[2].setID(ID_HARD);
		btn_diff[2].setText(ui.mActivity, buttonText[2], 0, 1, btn_Font);
		btn_diff[3]=new UIButton();
		// The back button gets no text, only the sprite bound in setSprite.
		btn_diff[3].setID(ID_BACK);
		
		btn_del=new UIButton();
		btn_del.setID(ID_DEL_OK);
		btn_del.setText(ui.mActivity, buttonText[4], 0, 1, btn_Font);
	}
	
	/**
	 * Binds the sprites from the UI's shared sprite array; draw needs them, so this must run
	 * before the dialog is drawn.
	 */
	public void setSprite()
	{
		super.setSprite(mUI.mSpriteArray[19], 1000);
		
		otherElement[0].setSprite(mUI.mSpriteArray[31],0);
		otherElement[1].setSprite(mUI.mSpriteArray[35],0);
		
		btn_download.setSprite(mUI.mSpriteArray[25],5);
		mProgress.setSprite(mUI);
		btn_diff[0].setSprite(mUI.mSpriteArray[25],5);
		btn_diff[1].setSprite(mUI.mSpriteArray[25],5);
		btn_diff[2].setSprite(mUI.mSpriteArray[25],5);
		btn_diff[3].setSprite(mUI.mSpriteArray[30],10);
		
		btn_del.setSprite(mUI.mSpriteArray[25],5);
	}
	

	public void set_type(int tp)
	{
		_type=tp;
		// Clearing first keeps repeated calls from stacking duplicate children.
		if(children!=null)
			children.clear();
		if(_type==LOCAL_DIFF)
		{
			addChild(btn_diff[0],-100, 74);
			addChild(btn_diff[1],0, 74);
			addChild(btn_diff[2],100, 74);
		}else if(_type==STORE_DOWNLOAD)
		{
			addChild(otherElement[0],60,2);
			addChild(otherElement[1],60,20);
			addChild(btn_download,0, 74);
			// The bar starts at zero and hidden; startDown later hides the download button and
			// shows the bar.
			mProgress.setProgress(0.0f);
			addChild(mProgress,-130, 74);
			btn_download.isVisable=true;
			mProgress.isVisable=false;
		}else if(_type==STORE_DIFF||_type==DOWNLOAD_COMPLETE)
		{
			// Each difficult flag decides whether the matching difficulty button is shown.
			for(int i=0;i<mSongMessage.difficult.length;i++)
				btn_diff[i].isVisable=mSongMessage.difficult[i];
			addChild(otherElement[0],60,2);
			addChild(otherElement[1],60,20);
			
			if(_type==DOWNLOAD_COMPLETE)
				setText(mUI.mActivity,mUI.mActivity.getResources().getString(R.string.songDialog_3),0,56,textFont[3]);
			
			addChild(btn_diff[0],-100, 74);
			addChild(btn_diff[1],0, 74);
			addChild(btn_diff[2],100, 74);
		}else if(_type==DELETE)
		{
			addChild(btn_del,0,74);
		}else if(_type==DELETE_CANT)
		{
		}else if(_type==CHALLENGE_DIFF)
		{
			// With userID -1 no difficulty buttons are added, only the back button.
			if(mCM.userID!=-1)
			{
				// Only the challenge's own difficulty is shown; for example difficult 1 leaves
				// just the middle button visible.
				for(int i=0;i<3;i++)
				{
					if(i==mCM.difficult)
						btn_diff[i].isVisable=true;
					else
						btn_diff[i].isVisable=false;
				}
				addChild(btn_diff[0],-100, 74);
				addChild(btn_diff[1],0, 74);
				addChild(btn_diff[2],100, 74);
			}
		}else if(_type==CHALLENGE_DOWNLOAD)
		{
			addChild(btn_download,0, 74);
			btn_download.isVisable=true;
			mProgress.setProgress(0.0f);
			addChild(mProgress,-130,74);
			mProgress.isVisable=false;
		}else if(_type==CHALLENGE_DOWNLOAD_COMPLETE)
		{
			for(int i=0;i<3;i++)
			{
				if(i==mCM.difficult)
					btn_diff[i].isVisable=true;
				else
					btn_diff[i].isVisable=false;
			}
			addChild(btn_diff[0],-100, 74);
			addChild(btn_diff[1],0, 74);
			addChild(btn_diff[2],100, 74);
			
			// setTexts gave CHALLENGE_DOWNLOAD six lines (title, user or difficulty, accuracy,
			// score, coins, price), so index 5 is the price line, hidden here before the
			// completion line is added.
			text.get(5).mAlpha=0.0f;
			setText(mUI.mActivity,mUI.mActivity.getResources().getString(R.string.songDialog_3),0,56,textFont[3]);
		}
		
		addChild(btn_diff[3],133,-79);
	}
	
	/**
	 * Runs once per frame; download progress is checked only on every second call, counted by
	 * DSCount.
	 */
	@Override
	public void step()
	{
		super.step();
		if(DSThread!=null)
		{
			DSCount++;
			if(DSCount>=2)
			{
				DSCount=0;
				if(DSThread.isInterrupt)
				{
					DSThread.isInterrupt=false;
					// Six lines means a status line already sits at index 5, so it is hidden
					// before the error line is added.
					if(text.size()==6)
						text.get(5).mAlpha=0.0f;
					setText(mUI.mActivity,mUI.mActivity.getResources().getString(R.string.songDialog_6),0,56,textFont[3]);
				}
				
				// curLength up to totalLength maps onto 0 to 0.98, so 500 of 1000 gives 0.49.
				// totalLength+10 shows a full bar and totalLength+100 marks the finish. Any other
				// value leaves the bar unchanged.
				if(DSThread.totalLength>0)
				{
					if(DSThread.curLength<=DSThread.totalLength)
						mProgress.setProgress(0.98f*DSThread.curLength/DSThread.totalLength);
					else if(DSThread.curLength==DSThread.totalLength+10)
					{
						mProgress.setProgress(1.0f);
					}else if(DSThread.curLength==DSThread.totalLength+100)
					{
						mProgress.setProgress(1.0f);
						// Only while the dialog is in ACT_IN is the song reloaded, the coins
						// charged and the type changed; otherwise only the label update and the
						// server notice happen.
						if(action==ACT_IN)
						{
							MenuUI tempUI=((MenuUI)mUI);
							SongMessage tempSM=((MenuUI)mUI).getSongMessage(mSongMessage.id,Tools.FROM_SD_DOWNLOAD,null);
							if(_type==CHALLENGE_DOWNLOAD)
							{
								if(tempSM!=null)
									mSongMessage=tempSM;
								tempUI.mActivity.refreshCoins(-mCM.songCoins);
								set_type(CHALLENGE_DOWNLOAD_COMPLETE);
							}else
							{
								if(tempSM!=null)
								{
									// The reloaded message gets the store price copied over, so
									// refreshCoins charges what the store showed.
									tempSM.coins=mSongMessage.coins;
									mSongMessage=tempSM;
								}
								tempUI.mActivity.refreshCoins(-mSongMessage.coins);
								set_type(DOWNLOAD_COMPLETE);
							}
						}
						// Nulling the thread stops the polling; then the label the dialog came
						// from receives the new message.
						DSThread=null;
						if(mSL!=null)
						{
							mSL.mSM=mSongMessage;
							mSL.changeNameColor();
						}else if(mFL!=null)
						{
							mFL.ssm=mSongMessage;
						}else if(mCL!=null)
						{
							MenuUI tempUI=((MenuUI)mUI);
							tempUI.challengeList_refresh(mCM.songID);
						}
						
						// Notifies the server of the finished download; a JSON error is only
						// printed and the message is still sent.
						JSONObject JsonDown = new JSONObject();
						try {
							JsonDown.put("CMD", MyMessage.CMD_DOWNCOMPLETE);
							JsonDown.put("Id_song", mSongMessage.id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new MyMessage(mUI.mActivity, JsonDown).start();
					}
				}
			}
		}
	}
	
	/**
	 * Draws the background, then the icon or spinner, text, main sprite and children, each placed
	 * relative to curPos.
	 */
	@Override
	public void draw(GL10 gl)
	{
		if(isVisable)
		{
			if(backSprite!=null)
			{
				backSprite.mAlpha=backAlpha*curAlpha;
				backSprite.mPosition.set(curPos);
				backSprite.mScale.set(backScale);
				backSprite.draw(gl);
			}
			
			// The first non-null label among mFL, mSL and mCL supplies the icon; without one the
			// shared spinner sprite is rotated by curRotation.
			AngleAbstractSprite iconSprite=null;
			if(mFL!=null)
				iconSprite=mFL.iconSprite;
			else if(mSL!=null)
				iconSprite=mSL.iconSprite;
			else if(mCL!=null)
				iconSprite=mCL.iconSprite;
			if(iconSprite!=null)
			{
				iconSprite.mAlpha=curAlpha;
				iconSprite.mScale.set(1,1);
				iconSprite.mPosition.set(iconPos.mX+curPos.mX,iconPos.mY+curPos.mY);
				iconSprite.draw(gl);
			}else
			{
				AngleRotatingSprite tempS=(AngleRotatingSprite)mUI.mSpriteArray[33];
				tempS.mRotation=curRotation;
				tempS.mAlpha=curAlpha;
				tempS.mScale.set(curScale);
				tempS.mPosition.set(iconPos.mX+curPos.mX,iconPos.mY+curPos.mY);
				tempS.draw(gl);
			}
			
			if(text!=null)
			{
				int tempSize=text.size();
				for(int i=0;i<tempSize;i++)
				{
					AngleSprite tempS=text.get(i);
					// Lines with alpha exactly 0 are skipped; this is how set_type and step hide a
					// replaced status line.
					if(tempS!=null&&tempS.mAlpha!=0)
					{
						AngleVector tempAV=textPos.get(i);
						tempS.mAlpha=curAlpha;
						tempS.mPosition.mX=curPos.mX+tempAV.mX;
						tempS.mPosition.mY=curPos.mY+tempAV.mY;
						tempS.mScale.set(curScale);
						tempS.draw(gl);
					}
				}
			}
			
			if(curFrame!=mainSprite.roFrame)
				mainSprite.setFrame(curFrame);
			mainSprite.mAlpha=curAlpha;
			mainSprite.mScale.set(curScale);
			mainSprite.mPosition.set(curPos);
			mainSprite.draw(gl);
			
			if(children!=null)
			{
				for(int i=0;i<children.size();i++)
				{
					ElementOfUI tempE=children.get(i);
					tempE.curAlpha=curAlpha;
					tempE.curScale.set(curScale);
					// Children keep their center offset and follow the dialog's position, alpha
					// and scale.
					tempE.curPos.set(tempE.center.mX+curPos.mX,tempE.center.mY+curPos.mY);
					tempE.draw(gl);
				}
			}
		}
	}

	@Override
	public void animOver()
	{
		super.animOver();
		// Once the animation settles in ACT_WAIT, the label references are dropped.
		if(action==ACT_WAIT)
		{
			mSL=null;
			mFL=null;
			mCL=null;
		}
	}

	/**
	 * Appends lines in a fixed order, and step and set_type rely on the index positions. It reads
	 * _type, so set_type must run first.
	 */
	public void setTexts()
	{
		if(_type==CHALLENGE_DIFF||_type==CHALLENGE_DOWNLOAD)
		{
			String[] tempSs= mUI.mActivity.getResources().getStringArray(R.array.challenge_msg);
			setText(mUI.mActivity,mCM.songName,0,-90,textFont[0]);
			if(mCM.userID!=-1)
				setText(mUI.mActivity,tempSs[0]+mCM.userName,-80,-32,textFont[1]);
			else
			{
				String[] buttonText=mUI.mActivity.getResources().getStringArray(R.array.songDialog_btn);
				// Without a challenger, the difficulty label is picked by mCM.difficult, which
				// must be 0 to 2.
				setText(mUI.mActivity,tempSs[4]+buttonText[mCM.difficult],-80,-32,textFont[1]);
			}
			setText(mUI.mActivity,tempSs[1]+mCM.acc+PER,-80,-17,textFont[1]);
			setText(mUI.mActivity,tempSs[2]+mCM.score,-80,-2,textFont[1]);
			setText(mUI.mActivity,tempSs[3]+mCM.coins,-80,13,textFont[1]);
			
			if(_type==CHALLENGE_DOWNLOAD)
				setText(mUI.mActivity,mUI.mActivity.getResources().getString(R.string.songDialog_5)+tempSs[3]+mCM.songCoins,0,56,textFont[3]);
		}else
		{
			if(_type==DELETE)
				setText(mUI.mActivity,mUI.mActivity.getResources().getString(R.string.songDialog_1),0,56,textFont[3]);
			else if(_type==DELETE_CANT)
				setText(mUI.mActivity,mUI.mActivity.getResources().getString(R.string.songDialog_2),0,56,textFont[3]);
			
			setText(mUI.mActivity,mSongMessage.projectName,0,-90,textFont[0]);
			setText(mUI.mActivity,mSongMessage.singer,-80,-27,textFont[1]);
			setText(mUI.mActivity,mSongMessage.totalTime,-80,29,textFont[2]);
			if(_type==STORE_DOWNLOAD||_type==STORE_DIFF)
			{
				setText(mUI.mActivity,String.valueOf(mSongMessage.playCount),70,10,textFont[2]);
				setText(mUI.mActivity,String.valueOf(mSongMessage.coins),70,29,textFont[2]);
				if(_type==STORE_DIFF)
					setText(mUI.mActivity,mUI.mActivity.getResources().getString(R.string.songDialog_4),0,56,textFont[3]);
			}
		}
	}
	
	/**
	 * Frame counter used by step to poll the download on every second frame.
	 */
	private int DSCount;
	/**
	 * For STORE_DOWNLOAD with no icon, it starts the spinner and asks the entry to load the icon.
	 * Other types build the icon from icon.png_ on the SD card, or from the default icon.
	 */
	public void InitSM(UIFloat_Loading fl,int tp)
	{
		mFL=fl;
		mSongMessage=fl.ssm;
		set_type(tp);
		
		if(mFL.iconSprite==null)
		{
			if(_type==STORE_DOWNLOAD)
			{
				anim_rotate.start();
				otherAnimL.add(anim_rotate);
				mFL.loadIcon();
			}else
			{
				Bitmap tempBmp=BitmapLoad.createFromSDCard(mSongMessage.musicPath+"/icon.png_");
				if(tempBmp!=null)
					mFL.iconSprite=new AngleSprite(new AngleSpriteLayout(mUI.getSurfaceView(), tempBmp, tempBmp.getWidth(), tempBmp.getHeight()));
				else 
					mFL.iconSprite=new AngleSprite(((MenuUI)mUI).defaultIcon);
			}
		}
		setTexts();
		setAction(ACT_IN,0);
	}
	/**
	 * set_type does not set difficulty visibility for LOCAL_DIFF, so it is set here. Store types
	 * start the spinner if the label has no icon.
	 */
	public void InitSM(SongLabel sl,int tp)
	{
		mSL=sl;
		mSongMessage=sl.mSM;
		set_type(tp);
		
		if(_type==LOCAL_DIFF)
			for(int i=0;i<mSongMessage.difficult.length;i++)
				btn_diff[i].isVisable=mSongMessage.difficult[i];
		else if(_type==STORE_DIFF||_type==STORE_DOWNLOAD)
		{
			if(mSL.iconSprite==null)
			{
				anim_rotate.start();
				otherAnimL.add(anim_rotate);
			}
		}
		setTexts();
		setAction(ACT_IN,0);
	}
	public void InitCM(ChallengeLabel cl)
	{
		// Clearing the song message makes startDown_challenge first ask the server for the song
		// details.
		mSongMessage=null;
		mCM=cl.mCM;
		mCL=cl;
		if(cl.mCM.songFrom==Tools.FROM_SERVER)
		{
			set_type(CHALLENGE_DOWNLOAD);
			if(mCL.iconSprite==null)
			{
				anim_rotate.start();
				otherAnimL.add(anim_rotate);
			}
		}else
		{
			set_type(CHALLENGE_DIFF);
		}
		setTexts();
		setAction(ACT_IN,0);
	} 
	
	/**
	 * If the app version is below the song's vCode, or coins are short, a handler message is
	 * posted instead of downloading.
	 */
	public void startDown()
	{
		if(mUI.mActivity.versionCode<mSongMessage.vCode)
		{
			mUI.mActivity.mHD.sendEmptyMessage(29);
		}else
		{
			MenuUI tempUI=((MenuUI)mUI);
			if(tempUI.mActivity.goldCoins>=mSongMessage.coins)
			{
				btn_download.isVisable=false;
				mProgress.isVisable=true;
				DSCount=0;
				DSThread=new DownSong(mUI.mActivity,mSongMessage);
				DSThread.start();
			}else
			{
				tempUI.mActivity.mHD.sendEmptyMessage(23);
			}
		}
	}
	
	public void startDown_challenge()
	{
		MenuUI tempUI=((MenuUI)mUI);
		if(tempUI.mActivity.goldCoins<mCM.songCoins)
			tempUI.mActivity.mHD.sendEmptyMessage(23);
		else
		{
			// With no song message, this only shows the bar and requests the song details; a
			// DownSong thread starts only when a message is already set.
			if(mSongMessage==null)
			{
				btn_download.isVisable=false;
				mProgress.isVisable=true;
				JSONObject tempJ=new JSONObject();
				try {
					tempJ.put("CMD", MyMessage.CMD_GETSONGMESSAGE);
					tempJ.put("Id_song", mCM.songID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new MyMessage(mUI.mActivity,tempJ).start();
			}
			else
			{
				DSCount=0;
				DSThread=new DownSong(mUI.mActivity,mSongMessage);
				DSThread.start();
			}
		}
	}
	
	/**
	 * Stops a running download and drops the song message, so a later startDown needs a fresh
	 * message.
	 */
	public void stopDown()
	{
		mSongMessage=null;
		if(DSThread!=null)
		{
			DSThread.stopDownLoad();
			DSThread=null;
		}
	}
	
	public void clear()
	{
		releaseMessage();
		mSL=null;
		mFL=null;
		mCL=null;
	}
}
