/*
 * Runs the game's menu screens on an AngleUI: it builds the main menu, local song list, store,
 * store list, challenge, settings, about, help and score pages, loads their sprites and background
 * effects from the menu assets, and routes touches to them. onTouchEvent hit-tests the elements in
 * elementV and leaves the tapped one in clickedElement. step runs once per frame under this
 * object's lock. It advances the effects, acts on that click according to Page, steps each
 * element, and handles at most one entry from the static message queues of ElementOfUI, LetterBar
 * or ScrollList. setPage swaps pages by giving elements in or out actions and adding them to
 * elementV, and step drops an element once its action reaches ACT_WAIT. Song data comes from
 * song.xml files through getSongMessage, while store and challenge data arrive as JSON from
 * MyMessage requests and feed the setStore_* and set*List methods.
 */
package com.menu;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.MotionEvent;

import client.MyMessage;

import com.angle.AngleRotatingSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.CYActivity;
import com.prilaro.touchmusic_ol.DrawNode;
import com.prilaro.touchmusic_ol.Note;
import com.prilaro.touchmusic_ol.Pref;
import com.prilaro.touchmusic_ol.R;
import com.prilaro.touchmusic_ol.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import xml.Effect;
import xml.FileNode;
import xml.PS;
import xml.Sax_Array;
import xml.Sax_Effect;
import xml.Sax_Info;
import xml.Sax_Lz;
import xml.Sax_SpriteList;
import xml.Sprite;

public class MenuUI extends AngleUI{
	public static final String PATH_SEPARATOR = "/";
	/**
	 * Key under which the JSON array of the player's own challenges is kept in the per-user
	 * challenge file, named by user ID plus chalSuffix; getMyChallenge_ also reads chalKey2 from
	 * the same file.
	 */
	public static final String chalKey = "s_data";
	public static final String chalKey2 = "s_data2";
	public static final String chalSuffix = ".ch";
	
	String menuAudioPath = "menu/menu.mp3";
	/**
	 * Grid spacing in view units for deploySprite; a 240 by 275 box gives 12 columns and 13 rows,
	 * 156 candidate points.
	 */
	final int cellSize = 20;
	/**
	 * Reused for every touch event and holds the touch already mapped into view coordinates.
	 */
	AngleVector touchPoint=new AngleVector();
	/**
	 * Filled by parseXML. step runs every node in reverse order, but draw only draws the T_EFFECT
	 * and T_LZ nodes, so T_HD slots are advanced here and not drawn by this loop.
	 */
	Vector<DrawNode> mDrawElementV=new Vector<DrawNode>();	
	/**
	 * Active elements in draw order. The last entry is drawn on top and is hit-tested first by
	 * onTouchEvent, and step removes any entry whose action has reached ACT_WAIT.
	 */
	public ArrayList<ElementOfUI> elementV=new ArrayList<ElementOfUI>();
	/**
	 * Static maps keyed by song ID of running icon and recommend-image downloads; step polls
	 * isLoadOver each frame and deletes finished entries.
	 */
	public static SparseArray<DownBmpToSDThread> downIconTSA;
	public static SparseArray<DownBmpThread> downRecommandTSA;
	/**
	 * 16 by 16 sprite that the dialogs use as their dimmed backdrop.
	 */
	AngleSprite black;
	AngleSpriteLayout defaultIcon;
	/**
	 * One parser shared by every XML read here; release sets it to null, after which
	 * getSongMessage returns null.
	 */
	public SAXParser sax_parser;
	
	/**
	 * Element groups for each page, built in the constructor and given sprites by Load once
	 * mSpriteArray exists.
	 */
	UIFloat[] mainMenuUI;
	UIToolBar[] localListUI;
	UIToolBar[] storeListUI;
	ElementOfUI[] scoreUI;
		
	Dialog Dlg_about;
	UISetting Dlg_setting;
	UIHelp Dlg_help;
	public UILoading loading;
	public SongDialog Dlg_Song;
	
	UIToolBar[] challengeUI;
	UIButton[] challengeBtn;
	
	/**
	 * Page IDs stored in Page; 0 is used by UIOver and tells setPage there is no previous page to
	 * animate away.
	 */
	public static final int PAGE_MAIN=1;
	public static final int PAGE_LOCALLIST=2;
	public static final int PAGE_STORE=3;	
	private static final int PAGE_ABOUT=4;
	public static final int PAGE_HELP =5;
	private static final int PAGE_SETTING =6;
	public static final int PAGE_STORELIST =7;
	public static final int PAGE_SCORE =8;
	public static final int PAGE_CHALLENGE=10;
	
	/**
	 * Element pressed by the finger from ACTION_DOWN until ACTION_UP or until the finger slides
	 * off it.
	 */
	ElementOfUI curElement;
	/**
	 * Set on ACTION_UP and consumed by step on the next frame, which then clears it, so at most
	 * one click is handled per frame.
	 */
	ElementOfUI clickedElement;
	/**
	 * Sort item that opened the store list; its listID is sent with every store-list request,
	 * including later page requests.
	 */
	UIFloat_Text clickedFT;
	
	/**
	 * Gates step; stays false from Load until the first draw has uploaded textures and started the
	 * clock.
	 */
	public boolean isPlay;
	private int saveMediaTime;
	
	private long startTime;	
	/**
	 * Set by Load so the next draw does the one-time texture pass, starts the music and calls
	 * setPage.
	 */
	boolean isOneAllDraw;
	/**
	 * While true, onTouchEvent swallows every touch; stopLoading clears it.
	 */
	public boolean isLoading;
	public int Page;
	
	/**
	 * Results of the last game, read when Load builds the score page and when saveMyChallenge
	 * writes a record.
	 */
	public float Accuracy;
	public int Score;
	public int maxCombo;
	
	/**
	 * Per-slot effect pools, ten slots, built by parseXML for effects with no time. TriggerHD
	 * moves an effect from dead to alive, and step moves it back when its run returns false.
	 */
	ArrayList<Effect>[] aliveHD;
	ArrayList<Effect>[] deadHD;
	
	/**
	 * The scrolling list for the current list page; it is created on demand and cleared and set to
	 * null when its page is left.
	 */
	ScrollList songScrollList;
	/**
	 * Paging cursors. Values above 0 make the next store or challenge request send data1 and
	 * bIndex, setPage resets the query index to 0 on entry, and the local list uses -1.
	 */
	public int songQuery_index;
	public int songBuffer_index;
	public int challengeQuery_index;
	public int challengeBuffer_index;
	
	/**
	 * Store tiles built from the server's recommend and sort replies; each array stays null until
	 * its reply arrives, and a reply with no MSG gives an empty array.
	 */
	UIFloat_Loading[] storeRecommand;
	UIFloat_Text[] storeSort;
	
	/**
	 * The static queues are created before any dialog or element is built, and Load(PAGE_MAIN)
	 * runs last, so every sprite slot exists before the first draw.
	 */
	public MenuUI(CYActivity activity) {
		super(activity);
		
		// These maps are static, so each new MenuUI replaces them and any entries left by an
		// earlier one are dropped.
		downIconTSA=new SparseArray<DownBmpToSDThread>();
		downRecommandTSA=new SparseArray<DownBmpThread>();
		
		black=new AngleSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView, BitmapLoad.createFromAssets("black.png"), 16, 16));
		defaultIcon=new AngleSpriteLayout(activity.mGLSurfaceView,BitmapLoad.createFromAssets("menu/icon.png"),64,64);

		try {
			sax_parser=SAXParserFactory.newInstance().newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
						
		// release sets these static queues to null, so they must be rebuilt here before any
		// element posts to them or step drains them.
		LetterBar.letterMessageV=new ArrayList<Integer>();
		ElementOfUI.messageV=new ArrayList<ElementOfUI>();
		ScrollList.messageL=new ArrayList<>();
		ScrollList.message_ListL=new ArrayList<JSONObject>();
		
		//关于窗口初始化
		Dlg_about=new Dialog(this);
		Dlg_about.Init(0, Tools.VPH/2);
		Dlg_about.setBack(black);
		// The about dialog's only child is this back button; Load gives it sprite 30 through
		// children.get(0).
		ElementOfUI temp=new UIButton();
		temp.setID(ElementOfUI.ID_BACK);
		Dlg_about.addChild(temp, 133, -79);
		
		//设置窗口初始化
		Dlg_setting=new UISetting(this);
		Dlg_setting.setBack(black);
		
		//Loading窗口初始化
		loading=new UILoading(new AngleRotatingSprite(
				new AngleSpriteLayout(mActivity.mGLSurfaceView, BitmapLoad.createFromAssets("menu/loading.png"), 64,64), 1), 1000);
		loading.Init(0, Tools.VPH/2);
		loading.setBack(black);
		loading.setAction(ElementOfUI.ACT_WAIT, 0);		
		
		//歌曲选择框初始化
		Dlg_Song=new SongDialog(this);
		Dlg_Song.setBack(black);
		
		// Slots 0 to 7 get IDs 1 to 8 and slot 8 gets ID_NAME; step and setPage recognise them by
		// ID and by identity with clickedElement.
		mainMenuUI=new UIFloat[9];
		for(int i=0;i<mainMenuUI.length-1;i++){
			mainMenuUI[i]=new UIFloat();
			mainMenuUI[i].setID(i+1);
		}
		mainMenuUI[8]=new UIFloat();
		mainMenuUI[8].setID(ElementOfUI.ID_NAME);
		
		// Slot 0 is the list board, which the store and challenge pages share. Slot 1 is a
		// toolbar, shortened by 55, holding the home button, slot 2 the letter bar, and slot 3 a
		// panel that starts hidden.
		localListUI=new UIToolBar[4];
		localListUI[0]=new ListBoard();
		localListUI[0].Init(-320, 60,0,60);
		localListUI[1]=new UIToolBar();
		localListUI[1].h-=55;
		localListUI[1].addChild(new UIButton(),299, 20);
		localListUI[1].children.get(0).setID(ElementOfUI.ID_HOME);
		localListUI[2]=new LetterBar();
		localListUI[2].Init(229, 80, 160, 80);
		localListUI[3]=new UIToolBar();
		localListUI[3].Init(-160, -215,-160,-1);
		
		// The store toolbar children are 0, home; 1, a second ID_HOME button that is shown while a
		// store list is open; and 2, the coin counter. setPage(PAGE_CHALLENGE) appends the two
		// challenge buttons as children 3 and 4.
		storeListUI=new UIToolBar[2];
		storeListUI[0]=localListUI[0];
		storeListUI[1]=new UIToolBar();
		storeListUI[1].setID(ElementOfUI.ID_STORE_TOOLBAR);
		storeListUI[1].h-=55;
		storeListUI[1].addChild(new UIButton(), 299, 20);
		storeListUI[1].children.get(0).setID(ElementOfUI.ID_HOME);
		storeListUI[1].addChild(new UIButton(), 295, 20);
		storeListUI[1].children.get(1).setID(ElementOfUI.ID_HOME);
		UIFloat_Number tempN=new UIFloat_Number(2, -14, 10);
		storeListUI[1].addChild(tempN, 265, 26);
		
		// The challenge page reuses the same board and toolbar objects, so any change made to them
		// here also shows on the store pages.
		challengeUI=new UIToolBar[2];
		challengeUI[0]=localListUI[0];
		challengeUI[1]=storeListUI[1];
		
		// Button 0 switches to the list of all challenges and button 1 to the player's own. Only
		// one is visible at a time, and it is always the one for the list that is not shown.
		MyFont tempFont=new MyFont(18, 0xffffffff, false, 51);
		String[] btnText=mActivity.getResources().getStringArray(R.array.challenge_btn);
		challengeBtn=new UIButton[]{new UIButton(),new UIButton()};
		challengeBtn[0].setID(ElementOfUI.ID_Challenge_All);
		challengeBtn[0].setText(mActivity, btnText[0], 0, 0, tempFont);
		challengeBtn[0].isVisable=false;
		challengeBtn[1].setID(ElementOfUI.ID_Challenge_My);
		challengeBtn[1].setText(mActivity, btnText[1], 0, 0, tempFont);
		
		// Slot 0 is the toolbar with back, play-again and challenge buttons, slot 1 a float for
		// free text, and slots 2 to 6 numbers for accuracy, score, combo, local best and coins.
		scoreUI=new ElementOfUI[7];
		scoreUI[0]=new UIToolBar();
		scoreUI[0].h-=55;
		temp=new UIButton();
		scoreUI[0].addChild(temp, 266-1, 22);
		temp.setID(ElementOfUI.ID_BACK);
		temp=new UIButton();
		scoreUI[0].addChild(temp, 55, 22);
		temp.setID(ElementOfUI.ID_PLAYAGAIN);
		temp=new UIButton();
		scoreUI[0].addChild(temp, 160, 22);
		temp.setID(ElementOfUI.ID_Challenge);
		
		scoreUI[1]=new UIFloat();
		MyFont tempFont1=new MyFont(19, 0xffffffff,true, 51);
		String[] tempStr=mActivity.getResources().getStringArray(R.array.scoreText);
		// The labels come from scoreText shifted by two, so slot 2 uses tempStr[0] and slot 6 uses
		// tempStr[4].
		for(int i=2;i<scoreUI.length;i++){
			scoreUI[i]=new UIFloat_Number(1, 0, 7);
			scoreUI[i].setText(activity, tempStr[i-2], -40-100, -4, tempFont1);
		}
		
		// Load fills every sprite slot; the main page's elements are only added to elementV when
		// the first draw calls setPage.
		Load(PAGE_MAIN);
		mActivity.mHD.sendEmptyMessage(31);
	}
	
	/**
	 * Shifts the bottom toolbars when the screen height SH is below VH, moving them by OY divided
	 * by SCREENBI; the store toolbar sits one unit further.
	 */
	public void init(){
		int tempY=0;
		if(mActivity.SH<Tools.VH){
			tempY=(int) (OY/Tools.SCREENBI);
		}
		localListUI[1].Init(-160, -100,-160, -tempY);
		storeListUI[1].Init(-160, -100,-160, -1-tempY);
		((UIToolBar)scoreUI[0]).Init(-160, -100,-160, -tempY);
	}
	
	/**
	 * Reparses the menu assets, so mSpriteArray is rebuilt on every call, and then gives each
	 * element its sprite by fixed index. Only PAGE_SCORE gets the result setup; everything else
	 * runs for every page. The page itself is not shown until draw calls setPage.
	 */
	public void Load(int page) {
		loading.menuIsOver=false;
		parseXML();
		
		//1,设置描述文字的最大尺寸
		SongLabel.w=mSpriteArray[20].roLayout.roWidth+10;
		// SongLabel's size is static, so every song label uses sprite 20's size plus padding of 10
		// and 15.
		SongLabel.h=mSpriteArray[20].roLayout.roHeight+15;
		
		//2,初始化关于角色
		Dlg_about.setSprite(mSpriteArray[19],1000);
		Dlg_about.children.get(0).setSprite(mSpriteArray[30],20);
		//3,初始化设置角色		
		Dlg_setting.setSprite();
		//5,初始化歌曲选择角色
		Dlg_Song.setSprite();
		
		//7,初始化成绩界面
		if(page==PAGE_SCORE){
			// The third toolbar button is made visible again because challengeDismiss hides it.
			scoreUI[0].setSprite(mSpriteArray[2],0);
			scoreUI[0].children.get(0).setSprite(mSpriteArray[27],10);
			scoreUI[0].children.get(1).setSprite(mSpriteArray[26],10);
			scoreUI[0].children.get(2).setSprite(mSpriteArray[36],10);
			scoreUI[0].children.get(2).isVisable=true;
			
			SongMessage tempSM=Dlg_Song.mSongMessage;
			UIFloat otherText=(UIFloat) scoreUI[1];
			// The old text is released first because setText below adds lines to this float
			// instead of replacing them.
			otherText.releaseText();
			otherText.Init(new AngleVector(0,50));			
			MyFont nameFont=new MyFont(19,0xCCFFD800,true,19);
			otherText.setText(mActivity, tempSM.projectName.replace('\n', ' '), 0, 40, nameFont);
			String[] diffcult=mActivity.getResources().getStringArray(R.array.songDialog_btn);
			nameFont.size=16;
			nameFont.color=0xCCffffff;
			otherText.setText(mActivity, diffcult[tempSM.selectedDiff],0, 60, nameFont);		
			
			// The best score is read from downPath/<id>/score.xml, and the folder is created if
			// missing. The page shows the old best, while a higher Score is written back: with 900
			// stored and Score 1000 the file becomes 1000 and the page shows 900.
			int highest=0;
			if(mActivity.HaveSDCard()){
				String tempKey="s_highest";
				File pFile=new File(mActivity.downPath.toString()+PATH_SEPARATOR+tempSM.id);
				if(!pFile.exists()){
					pFile.mkdir();
				}
				File score_xml=new File(pFile,"score.xml");
				if(score_xml.exists()){
					Sax_Array Handler=new Sax_Array();
					try {
						sax_parser.parse(score_xml, Handler);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					String tempS=(String) Handler.getData(tempKey);
					if(tempS!=null){
						highest=Integer.parseInt(tempS);
					}
				}
				if(Score>highest){
					HashMap<String,String> tempHM=new HashMap<String, String>();
					tempHM.put(tempKey, String.valueOf(Score));
					Tools.UpdateXml(tempHM, score_xml);
				}
			}
			
			// Screen positions of the five number rows, in the same order as scoreUI slots 2 to 6.
			AngleVector[] tempAV=new AngleVector[5];
			tempAV[0]=new AngleVector(60, 203);
			tempAV[1]=new AngleVector(60, 270);
			tempAV[2]=new AngleVector(60, 336);
			tempAV[3]=new AngleVector(60, 401);
			tempAV[4]=new AngleVector(60, 470);
			
			int getCoins=0;
			//准确率,分数,连击,本地最好,金币
			for(int i=2;i<scoreUI.length;i++){
				// Each number row uses digit sprite 18 and sprite 16; the position is set before
				// the value.
				UIFloat_Number tempFN=(UIFloat_Number)scoreUI[i];
				tempFN.setSprite(mSpriteArray[18], mSpriteArray[16]);
				tempFN.Init(tempAV[i-2]);
				if(i==2){
					tempFN.setNumber(Accuracy);
				}else if(i==3){//分数
					tempFN.setNumber(Score);
				}
				else if(i==4){//连击
					tempFN.setNumber(maxCombo);
				}					
				else if(i==5){//本地最好
					tempFN.setNumber(highest);
				}
				else if(i==6){//金币
					// An activity ID of -1 means no player is logged in, and the coin row is then
					// hidden.
					if(mActivity.ID==-1){
						tempFN.isVisable=false;
					}
					else{
						// In a challenge the game is only won by beating the opponent's score
						// strictly, so a tie counts as a loss. With a stake of 50, a win gives +50
						// and sends CMD_Challenge_Succeed, and a loss gives -50 and sends
						// CMD_Challenge_Fail.
						if(mActivity.isChallenge){
							ChallengeMessage tempCM=Dlg_Song.mCM;
							if(Score>tempCM.score){
								getCoins=tempCM.coins;
								otherText.setText(mActivity, mActivity.getResources().getString(R.string.challenge_3), 0, 0, new MyFont(24, 0xffff0000, true, 19));
								
								JSONObject tempJ=new JSONObject();
								try {
									tempJ.put("CMD", MyMessage.CMD_Challenge_Succeed);
									tempJ.put("Id", Dlg_Song.mCM.ID);
								} catch (JSONException e) {
									e.printStackTrace();
								}									
								new MyMessage(mActivity, tempJ).start();
							}
							else{
								getCoins=-tempCM.coins;
								otherText.setText(mActivity, mActivity.getResources().getString(R.string.challenge_4), 0, 0, new MyFont(24, 0xffffffff, true, 19));
								
								JSONObject tempJ=new JSONObject();
								try {
									tempJ.put("CMD", MyMessage.CMD_Challenge_Fail);
									tempJ.put("Id", Dlg_Song.mCM.ID);
								} catch (JSONException e) {
									e.printStackTrace();
								}									
								new MyMessage(mActivity, tempJ).start();
							}
							nameFont.size=19;
							nameFont.color=0xCCFFD800;
							otherText.setText(mActivity, tempCM.userName, 0,80, nameFont);
							nameFont.size=16;
							nameFont.color=0xCCffffff;
							otherText.setText(mActivity, String.valueOf(tempCM.score), 0, 100, nameFont);
						}
						// The counter is given the current balance and the change; refreshCoins is
						// only called when the change is not zero.
						tempFN.setNumber(mActivity.goldCoins,getCoins);
						if(getCoins!=0){
							mActivity.refreshCoins(getCoins);
						}
					}
				}				
			}			
		}
		
		//6,初始化首页角色		
		AngleVector[] tempAV=new AngleVector[9];
		tempAV[0]=new AngleVector(67, 240);
		tempAV[1]=new AngleVector(-67, 290);
		tempAV[2]=new AngleVector(67,340);
		tempAV[3]=new AngleVector(-67, 390);
		tempAV[4]=new AngleVector(102,447);
		tempAV[5]=new AngleVector(-103,185);
		tempAV[6]=new AngleVector(-103,447);
		tempAV[7]=new AngleVector(-103,487);
		tempAV[8]=new AngleVector(2,58);
		// The loop covers slots 0 to 4 with sprites 11 to 15. Slots 5, 6 and 7 use sprites 37, 38
		// and 39, and the name slot 8 uses sprite 10.
		for(int i=0;i<mainMenuUI.length-4;i++){
			mainMenuUI[i].setSprite(mSpriteArray[i+11],10);
			mainMenuUI[i].Init(tempAV[i]);
		}
		mainMenuUI[5].setSprite(mSpriteArray[37],0);
		mainMenuUI[5].Init(tempAV[5]);
		mainMenuUI[6].setSprite(mSpriteArray[38],10);
		mainMenuUI[6].Init(tempAV[6]);
		mainMenuUI[7].setSprite(mSpriteArray[39],10);
		mainMenuUI[7].Init(tempAV[7]);
		mainMenuUI[8].setSprite(mSpriteArray[10],0);
		mainMenuUI[8].Init(tempAV[8]);
		
		//8,初始化本地列表
		((ListBoard)localListUI[0]).setSprite(this);		
		// The list board and letter bar take the whole MenuUI and pick their own sprites from it.
		localListUI[1].setSprite(mSpriteArray[2],0);
		localListUI[1].children.get(0).setSprite(mSpriteArray[29],10);
		((LetterBar)localListUI[2]).setSprite(this);
		localListUI[3].setSprite(mSpriteArray[4],10);
		
		//9,初始化商店界面
		storeListUI[1].setSprite(mSpriteArray[3],0);
		// The store toolbar starts with the first home button shown and the second hidden; step
		// swaps them when a store list title arrives.
		UIButton tempB=(UIButton)storeListUI[1].children.get(0);
		tempB.setSprite(mSpriteArray[29],10);
		tempB.isVisable=true;
		UIButton tempB1=(UIButton)storeListUI[1].children.get(1);
		tempB1.setSprite(mSpriteArray[30],10);
		tempB1.isVisable=false;
		UIFloat_Number tempN=(UIFloat_Number)storeListUI[1].children.get(2);
		tempN.setSprite(mSpriteArray[34],mSpriteArray[16]);
		// The coin digits' width is narrowed by 4 after the sprite is set, which sets the base
		// width.
		tempN.num.w-=4;
		
		//10,挑战界面初始化
		challengeBtn[0].setSprite(mSpriteArray[25],5);
		challengeBtn[1].setSprite(mSpriteArray[25],5);
		
		
		// Page is stored without calling setPage; draw calls setPage(Page) after the texture pass,
		// and isPlay stays false until then.
		isOneAllDraw=true;
		Page=page;
		isPlay=false;
	}
	
	/**
	 * Takes n coins off, hides the challenge button on the score toolbar and sets the coin row to
	 * the new balance.
	 */
	public void challengeDismiss(int n){
		mActivity.refreshCoins(-n);
		scoreUI[0].children.get(2).isVisable=false;
		((UIFloat_Number)scoreUI[6]).changeNumber(mActivity.goldCoins);		
	}
	
	/**
	 * Scatters the elements at random spots inside the box at px,py of size pw by ph. It builds a
	 * row-major grid of cellSize points, centres each element on a random free point, and then
	 * removes the points covered by a rectangle around it, so later elements land away from it.
	 */
	private void deploySprite(int px,int py,int pw,int ph,UIFloat[] elements){
		ArrayList<AngleVector> gridV=new ArrayList<AngleVector>();		
		int row=ph/cellSize;
		int col=pw/cellSize;
		int index,k;
		for(int i=0;i<row;i++){
			for(int j=0;j<col;j++){
				gridV.add(new AngleVector(j*cellSize+px, i*cellSize+py));
			}
		}
		
		// Each element removes its own points before the next one picks, so overlap is only
		// avoided against elements placed earlier.
		for(int i=0;i<elements.length;i++){
			index=Tools.GetRandom(0, gridV.size()-1);
			elements[i].Init(gridV.get(index));
			// The blocked rectangle starts 100 units left of the element's centre and is the
			// element's width plus 100 wide, and its height matches the element's, centred on it
			// vertically.
			float tx=elements[i].center.mX-60-40;
			float ty=elements[i].center.mY-elements[i].h/2;
			int tempW=elements[i].w+60+40;
			// The backward scan removes points inside the rectangle and skips points that are in
			// its vertical band but outside it horizontally. It stops at the first point above the
			// band, which works because points are stored row by row.
			for(k=index;k>=0;k--){
				AngleVector tempVector=gridV.get(k);
				if(tempVector.mX>tx && tempVector.mX<tx+tempW &&
						tempVector.mY>ty && tempVector.mY<ty+elements[i].h){
					gridV.remove(k);
					// Removing a point before index shifts the later points left by one, so index
					// is decremented to keep it on the same element.
					index--;
				}
				else if(tempVector.mY>ty && tempVector.mY<ty+elements[i].h){
					continue;
				}
				else{
					break;
				}
			}			
			if(index<0){
				index=0;
			}
			// The forward scan works like the backward one, with k decremented after a removal so
			// the point that shifted into k is checked next.
			for(k=index;k<gridV.size()-1;k++){
				AngleVector tempVector=gridV.get(k);
				if(tempVector.mX>tx && tempVector.mX<tx+tempW&&
					tempVector.mY>ty && tempVector.mY<ty+elements[i].h){
					gridV.remove(k);
					k--;
				}
				else if(tempVector.mY>ty && tempVector.mY<ty+elements[i].h){
					continue;
				}
				else{
					break;
				}
			}		
		}
	}
	
	/**
	 * Per-frame update, synchronized with draw so the two never interleave. It does nothing until
	 * isPlay is set. Otherwise it runs in fixed order: timing, effects, the pending click, element
	 * steps, one queued message, and finished downloads.
	 */
	@Override
	public synchronized void step(){
		if(!isPlay)return;
		// curMediaTime is milliseconds since startTime, and step holds the time since the previous
		// frame.
		saveMediaTime=curMediaTime;
		curMediaTime=(int) (System.currentTimeMillis()-startTime);
		step=curMediaTime-saveMediaTime;
		// A frame shorter than 17 ms sleeps for the rest and is counted as 17. For example, a 5 ms
		// frame sleeps 12 ms, curMediaTime moves forward 12, and step becomes 17. The sleep holds
		// the lock, so draw waits as well.
		if(step<17){
			try {
				Thread.sleep(17-step);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			curMediaTime+=(17-step);
			step=17;
		}
		// The preview time is fixed at 1000 here, which makes Note.tailDisTime 1000 divided by 44.
		curPreTime=1000;
		Note.tailDisTime=curPreTime/44;
		
		//1,更新特效
		for (int i = mDrawElementV.size()-1; i >=0; i--) {
			// Effects are advanced back to front; for T_HD slots, every alive effect whose run
			// returns false goes back to the dead pool for TriggerHD to reuse.
			DrawNode tempDN=mDrawElementV.elementAt(i);			
			if(tempDN.type==DrawNode.T_EFFECT){
				Effect tempE=(Effect)tempDN.obj;
				tempE.run(curMediaTime);
			}
			else if(tempDN.type==DrawNode.T_LZ){
				PS tempP=(PS)tempDN.obj;
				tempP.run(curMediaTime);				
			}
			else if(tempDN.type==DrawNode.T_HD){
				int hdID=tempDN.ID;
				for (int j = aliveHD[hdID].size()-1; j >=0; j--) {
					Effect tempE=aliveHD[hdID].get(j);
					if(!tempE.run(curMediaTime)){
						deadHD[hdID].add(aliveHD[hdID].remove(j));
					}
				}
			}
		}
		
		//2,处理玩家点击
		if(clickedElement!=null){
			// Each click is handled according to the page showing now, so one element ID can act
			// differently on different pages.
			if(Page==PAGE_SCORE){
				if(clickedElement.ID==ElementOfUI.ID_BACK){//回列表
					setPage(PAGE_LOCALLIST);
				}
				else if(clickedElement.ID==ElementOfUI.ID_PLAYAGAIN){//重新开始
					startGame(Dlg_Song.mSongMessage);
				}
				else if(clickedElement.ID==ElementOfUI.ID_Challenge){
					if(mActivity.ID==-1){//未登陆
						mActivity.mHD.sendEmptyMessage(27);
					}
					else{
						mActivity.mHD.sendEmptyMessage(33);
					}
				}
			}
			else if(Page==PAGE_STORELIST){
				if(clickedElement.ID==ElementOfUI.ID_DOWNLOAD){//下载
					Dlg_Song.startDown();
				}
				else if(clickedElement.ID==ElementOfUI.ID_HOME){//回商店
					if(songScrollList!=null){
						songScrollList.clear();
						songScrollList=null;
					}
					setPage(PAGE_STORE);
				}
				else if(clickedElement.ID==ElementOfUI.ID_BACK){
					Dlg_Song.stopDown();
					Dlg_Song.setAction(ElementOfUI.ACT_OUT, 200);
				}
				else if(clickedElement.ID>ElementOfUI.ID_DIFFCULT_MIN && clickedElement.ID<ElementOfUI.ID_DIFFCULT_MAX){
					// Difficulty buttons are the IDs strictly between ID_DIFFCULT_MIN and
					// ID_DIFFCULT_MAX, and their offset from ID_EASY is the difficulty index.
					Dlg_Song.mSongMessage.selectedDiff=clickedElement.ID-ElementOfUI.ID_EASY;
					startGame(Dlg_Song.mSongMessage);
				}
			}
			else if(Page==PAGE_STORE){
				if(clickedElement.ID==ElementOfUI.ID_DOWNLOAD){
					Dlg_Song.startDown();
				}
				else if(clickedElement.type==ElementOfUI.TP_FLOATTEXT){//搜索结果列表
					setPage(PAGE_STORELIST);
				}
				else if(clickedElement.type==ElementOfUI.TP_FLOATLOADING){//推荐
					// A recommended tile for a song that is only on the server opens the dialog in
					// download mode; a song already downloaded opens it in difficulty mode.
					UIFloat_Loading tempFL=(UIFloat_Loading)clickedElement;
					if(tempFL.ssm.musicFrom==Tools.FROM_SERVER){
						Dlg_Song.InitSM(tempFL,SongDialog.STORE_DOWNLOAD);
					}
					else{
						Dlg_Song.InitSM(tempFL,SongDialog.STORE_DIFF);
					}
					elementV.add(Dlg_Song);
				}
				else if(clickedElement.ID==ElementOfUI.ID_HOME){//回主界面
					TriggerHD(1);
					setPage(PAGE_MAIN);					
				}
				else if(clickedElement.ID==ElementOfUI.ID_BACK){
					Dlg_Song.stopDown();
					Dlg_Song.setAction(ElementOfUI.ACT_OUT, 200);
				}
				else if(clickedElement.ID>ElementOfUI.ID_DIFFCULT_MIN && clickedElement.ID<ElementOfUI.ID_DIFFCULT_MAX){
					Dlg_Song.mSongMessage.selectedDiff=clickedElement.ID-ElementOfUI.ID_EASY;
					startGame(Dlg_Song.mSongMessage);
				}
			}
			else if(Page==PAGE_SETTING){
				if(clickedElement.ID==ElementOfUI.ID_BACK){//退出
					setPage(PAGE_MAIN);					
				}
				else if(clickedElement.ID==ElementOfUI.ID_ON){//震动开
					// The vibration toggles only act when the state really changes, and then save
					// it; turning it on also gives a test vibration.
					if(!mActivity.zhenDong.isOn){
						Dlg_setting.setZhen(true);
						mActivity.zhenDong.isOn=true;
						mActivity.zhenDong.save(mActivity);
						mActivity.zhenDong.playVibrate(31);
					}
				}
				else if(clickedElement.ID==ElementOfUI.ID_OFF){//震动关
					if(mActivity.zhenDong.isOn){
						Dlg_setting.setZhen(false);
						mActivity.zhenDong.isOn=false;
						mActivity.zhenDong.save(mActivity);
					}
				}		
			}else if(Page==PAGE_ABOUT){
				if(clickedElement.ID==ElementOfUI.ID_BACK){//退出
					setPage(PAGE_MAIN);					
				}
			}else if(Page==PAGE_HELP){
				if(clickedElement.ID==ElementOfUI.ID_BACK){//退出
					setPage(PAGE_MAIN);					
				}
				else if(clickedElement.ID==ElementOfUI.ID_HELP_FORE){//后翻1页
					Dlg_help.fore();
				}
				else if(clickedElement.ID==ElementOfUI.ID_HELP_NEXT){//下一页
					Dlg_help.next();
				}
			}
			else if(Page==PAGE_MAIN){
				if(clickedElement.ID==ElementOfUI.ID_SETTING){//设置
					setPage(PAGE_SETTING);
				}
				else if(clickedElement.ID==ElementOfUI.ID_ABOUT){//关于
					setPage(PAGE_ABOUT);					
				}
				else if(clickedElement.ID==ElementOfUI.ID_CHALLENGE){//挑战
					// Message 27 is sent whenever a logged-in player is needed; the same check
					// guards the challenge, store, coins and buy buttons.
					if(mActivity.ID==-1){//未登陆
						mActivity.mHD.sendEmptyMessage(27);
					}
					else{
						setPage(PAGE_CHALLENGE);
						mActivity.mHD.sendEmptyMessage(41);
					}
				}
				else if(clickedElement.ID==ElementOfUI.ID_HELP){//帮助界面
					setPage(PAGE_HELP);
				}
				else if(clickedElement.ID==ElementOfUI.ID_PLAY){//本地列表
					setPage(PAGE_LOCALLIST);
				}			
				else if(clickedElement.ID==ElementOfUI.ID_STORE){//商店
					if(mActivity.ID==-1){
						mActivity.mHD.sendEmptyMessage(27);
					}
					else if(mActivity.HaveSDCard()){
						TriggerHD(0);
						setPage(PAGE_STORE);
						mActivity.mHD.sendEmptyMessage(41);
					}
				}
				else if(clickedElement.ID==ElementOfUI.ID_COINS){
					if(mActivity.ID==-1){
						mActivity.mHD.sendEmptyMessage(27);
					}else{
						mActivity.mHD.sendEmptyMessage(22);
					}
				}
				else if(clickedElement.ID==ElementOfUI.ID_BUY){
					if(mActivity.ID==-1){
						mActivity.mHD.sendEmptyMessage(27);
					}
					else{
						mActivity.mHD.sendEmptyMessage(45);
					}
				}
			}
			else if(Page==PAGE_LOCALLIST){
				if(clickedElement.ID==ElementOfUI.ID_HOME){//回主界面
					TriggerHD(1);
					setPage(PAGE_MAIN);
					if(songScrollList!=null){
						songScrollList.clear();
						songScrollList=null;
					}
					
				}
				else if(clickedElement.ID==ElementOfUI.ID_BACK){//取消
					Dlg_Song.setAction(ElementOfUI.ACT_OUT, 200);
				}
				else if(clickedElement.ID==ElementOfUI.ID_DEL_OK){
					// Deleting a song removes its downloaded folder, then its label from the list,
					// and then closes the dialog.
					File file = null;
					if(Dlg_Song.mSongMessage.musicFrom==Tools.FROM_SD_DOWNLOAD){
						file=new File(mActivity.downPath,String.valueOf(Dlg_Song.mSongMessage.id));
					}
					if(file.exists() && file.isDirectory()){
						Tools.deleterDir(file);
					}	
					songScrollList.delLabel(Dlg_Song.mSL);
					Dlg_Song.setAction(ElementOfUI.ACT_OUT, 200);
				}
				else if(clickedElement.ID>ElementOfUI.ID_DIFFCULT_MIN && clickedElement.ID<ElementOfUI.ID_DIFFCULT_MAX){
					Dlg_Song.mSongMessage.selectedDiff=clickedElement.ID-ElementOfUI.ID_EASY;
					startGame(Dlg_Song.mSongMessage);
				}
				//分享
				else if(clickedElement.ID==ElementOfUI.ID_DABAO){
					try {
						Tools.genAll(mActivity,Dlg_Song.mSongMessage);
						mActivity.mHD.sendEmptyMessage(21);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else if(Page==PAGE_CHALLENGE){
				if(clickedElement.ID==ElementOfUI.ID_HOME){//回主界面
					TriggerHD(1);
					setPage(PAGE_MAIN);
					if(songScrollList!=null){
						songScrollList.clear();
						songScrollList=null;
					}					
				}
				else if(clickedElement.ID==ElementOfUI.ID_BACK){//取消
					Dlg_Song.stopDown();
					Dlg_Song.setAction(ElementOfUI.ACT_OUT, 200);
				}
				else if(clickedElement.ID>ElementOfUI.ID_DIFFCULT_MIN && clickedElement.ID<ElementOfUI.ID_DIFFCULT_MAX){					
					// Accepting a challenge needs at least the stake in gold coins; otherwise
					// message 26 is sent.
					ChallengeMessage tempCM=Dlg_Song.mCM;
					if(mActivity.goldCoins<tempCM.coins){
						mActivity.mHD.sendEmptyMessage(26);
					}
					else{
						// The dialog's song is rebuilt from the challenge's song ID and source,
						// with no JSON, before the chosen difficulty is stored.
						Dlg_Song.mSongMessage=getSongMessage(tempCM.songID, tempCM.songFrom,null);						
						Dlg_Song.mSongMessage.selectedDiff=clickedElement.ID-ElementOfUI.ID_EASY;
						mActivity.mHD.sendEmptyMessage(34);
					}
				}
				else if(clickedElement.ID==ElementOfUI.ID_DOWNLOAD){
					Dlg_Song.startDown_challenge();
				}
				//上一页
				else if(clickedElement.ID==ElementOfUI.ID_Challenge_All){
					// A list page that is already loaded is shown directly and the two buttons
					// swap visibility. Otherwise loading runs first, and its message ID makes step
					// fetch that list when it finishes.
					if(songScrollList!=null && songScrollList.listPage[0].mList!=null){
						songScrollList.changeListPage(0);
						storeListUI[1].children.get(3).isVisable=false;
						storeListUI[1].children.get(4).isVisable=true;
					}
					else{
						loading.setAction(ElementOfUI.ACT_IN, 200, UILoading.MID_CHALLENGE_ALL);
						elementV.add(loading);
						isLoading=true;
					}					
				}
				//下一页
				else if(clickedElement.ID==ElementOfUI.ID_Challenge_My){
					if(songScrollList!=null && songScrollList.listPage[1].mList!=null){
						songScrollList.changeListPage(1);
						storeListUI[1].children.get(3).isVisable=true;
						storeListUI[1].children.get(4).isVisable=false;
					}
					else{
						loading.setAction(ElementOfUI.ACT_IN, 200, UILoading.MID_CHALLENGE_MY);
						elementV.add(loading);
						isLoading=true;
					}					
				}
			}
			// Cleared here so the click is handled only once, even when no branch matched it.
			clickedElement=null;
		}
		
		//3,更新角色
		for (int i = elementV.size()-1; i >=0; i--) {
			// The loop runs backwards so removing a finished element does not skip the next one.
			ElementOfUI tempE=elementV.get(i);
			tempE.step();
			if(tempE.action==ElementOfUI.ACT_WAIT){
				elementV.remove(i);
			}
		}
		
		//4,处理消息队列
		//4.1标题栏
		if(ElementOfUI.messageV.size()>0){
			// One message per frame is taken from the head of messageV. Only when that queue is
			// empty does step look at the letter bar queue and then the two ScrollList queues.
			ElementOfUI tempE=ElementOfUI.messageV.get(0);
			// A float text posting itself becomes the store toolbar's title, and the toolbar then
			// shows its second home button, which goes back to the store.
			if(tempE.type==ElementOfUI.TP_FLOATTEXT){
				storeListUI[1].setTitle(tempE.text.get(0));
				UIButton tempB=(UIButton)storeListUI[1].children.get(0);
				tempB.isVisable=false;
				tempB=(UIButton)storeListUI[1].children.get(1);
				tempB.isVisable=true;
			}
			else if(tempE.type==ElementOfUI.TP_FLOATNUMBER){
				// A number that has finished animating takes on its pending value and drops its
				// second display.
				UIFloat_Number tempFN=(UIFloat_Number)tempE;
				tempFN.num.setNum(tempFN.changeNum);
				tempFN.num2=null;
			}
			else if(tempE==storeListUI[1] && Page==PAGE_STORE){
				loading.setAction(ElementOfUI.ACT_IN, 200,UILoading.MID_STORE);
				elementV.add(loading);
				isLoading=true;
			}
			else if(tempE.ID==ElementOfUI.ID_LISTBOARD){
				// When the list board arrives, a fetch starts only if no list exists yet and the
				// loading screen is idle, and the message ID is picked by page.
				if(songScrollList==null && loading.action==ElementOfUI.ACT_WAIT){
					if(Page==PAGE_LOCALLIST){
						loading.setAction(ElementOfUI.ACT_IN, 200,UILoading.MID_LOCALLIST);
					}
					else if(Page==PAGE_CHALLENGE){
						// Challenge button 0 is visible while the player's own list is showing, so
						// its visibility decides which list to load.
						if(challengeBtn[0].isVisable){
							loading.setAction(ElementOfUI.ACT_IN, 200,UILoading.MID_CHALLENGE_MY);
						}
						else{
							loading.setAction(ElementOfUI.ACT_IN, 200,UILoading.MID_CHALLENGE_ALL);
						}
					}
					else if(Page==PAGE_STORELIST){
						loading.setAction(ElementOfUI.ACT_IN, 200,UILoading.MID_STORELIST);
					}
					elementV.add(loading);
					isLoading=true;
				}
			}
			else if(tempE==loading){
				// Loading posts itself when its animation ends, and its messageID decides what
				// happens next.
				int tempMID=((UILoading)tempE).messageID;
				// The store-list request carries the clicked sort's ID; data1 and bIndex are added
				// only when a later page is asked for.
				if(tempMID==UILoading.MID_STORELIST){
					JSONObject tempJ=new JSONObject();
					try {
						tempJ.put("CMD",MyMessage.CMD_GETSORTLIST);
						tempJ.put("Id", clickedFT.listID);
						if(songQuery_index>0){
							tempJ.put("data1", songQuery_index);
							tempJ.put("bIndex", songBuffer_index);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					new MyMessage(mActivity, tempJ).start();
				}
				else if(tempMID==UILoading.MID_STORE){
					JSONObject tempJ=new JSONObject();
					try {
						tempJ.put("CMD",MyMessage.CMD_GETRECOMMEND);
						tempJ.put("Language", Tools.LANGUAGEID);
						new MyMessage(mActivity, tempJ).start();
						
						JSONObject tempJ2=new JSONObject();
						tempJ2.put("CMD",MyMessage.CMD_GETSORT);
						tempJ2.put("Language", Tools.LANGUAGEID);
						new MyMessage(mActivity, tempJ2).start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(tempMID==UILoading.MID_GAMELOAD){
					// The game is being loaded: the menu is torn down, its resource textures are
					// cleared, and message 1 goes to the activity handler.
					UIOver();
					mActivity.mGLSurfaceView.mTextureEngine.clearResourceTextures();
					mActivity.mHD.sendEmptyMessage(1);
				}
				else if(tempMID==UILoading.MID_GAMESTART){
					elementV.clear();
				}
				else if(tempMID==UILoading.MID_LOCALLIST){
					mActivity.mHD.sendEmptyMessage(11);
				}
				else if(tempMID==UILoading.MID_CHALLENGE_ALL){
					challengeQuery();
				}
				else if(tempMID==UILoading.MID_CHALLENGE_MY){
					setMyChallengeList(mActivity.ID);
				}
			}
			else if(tempE==Dlg_Song){
				startGame(Dlg_Song.mSongMessage);
			}			
			// The head is removed only after it has been handled, so an element that posts again
			// during handling waits for a later frame.
			ElementOfUI.messageV.remove(0);
		}
		//4.2字母栏
		else if(LetterBar.letterMessageV.size()>0){
			// Only the last letter tapped since the previous frame is used, and earlier taps are
			// thrown away.
			songScrollList.findToLetter(LetterBar.letterMessageV.get(LetterBar.letterMessageV.size()-1));
			LetterBar.letterMessageV.clear();
		}
		//4.3列表
		else if(ScrollList.messageL.size()>0){	
			// List clicks are ignored while the top element is a dialog, but the queue is still
			// cleared, so such a click is dropped.
			if(elementV.get(elementV.size()-1).type!=ElementOfUI.TP_DIALOG){
				// A null list entry stands for the "more" item; it asks for the next page unless
				// loading is already in elementV.
				if(ScrollList.messageL.get(0)==null){//更多搜索
					if(!elementV.contains(loading)){
						if(Page==PAGE_CHALLENGE){
							loading.setAction(ElementOfUI.ACT_IN, 200,UILoading.MID_CHALLENGE_ALL);
						}
						else if(Page==PAGE_STORELIST){
							loading.setAction(ElementOfUI.ACT_IN, 200,UILoading.MID_STORELIST);
						}						
						elementV.add(loading);
						isLoading=true;					
					}
				}
				else{
					// A negative Count selects the network or challenge dialog, chosen by the list
					// kind in menuPage. Otherwise the local song dialog opens, in mode 2 for asset
					// songs.
					if(songScrollList.Count<0){
						if(songScrollList.menuPage==PAGE_CHALLENGE){
							ChallengeLabel tempCL=(ChallengeLabel)ScrollList.messageL.get(0);
							// The player's own challenge is not opened; message 24 is sent
							// instead.
							if(tempCL.mCM.userID==mActivity.ID){
								mActivity.mHD.sendEmptyMessage(24);
							}
							else{
								Dlg_Song.InitCM(tempCL);
								elementV.add(Dlg_Song);
							}
						}
						else if(songScrollList.menuPage==PAGE_LOCALLIST){
							Dlg_Song.InitSM((SongLabel)ScrollList.messageL.get(0),SongDialog.LOCAL_DIFF);
							elementV.add(Dlg_Song);
						}
						else{
							SongLabel tempSL=(SongLabel)ScrollList.messageL.get(0);
							if(tempSL.mSM.musicFrom==Tools.FROM_SERVER){
								Dlg_Song.InitSM(tempSL,SongDialog.STORE_DOWNLOAD);
							}
							else{
								Dlg_Song.InitSM(tempSL,SongDialog.STORE_DIFF);
							}
							elementV.add(Dlg_Song);
						}
					}else{//显示游戏信息
						SongLabel tempSL=(SongLabel)ScrollList.messageL.get(0);
						if(tempSL.mSM.musicFrom==Tools.FROM_ASSETS){
							Dlg_Song.InitSM(tempSL,SongDialog.DELETE_CANT); 
						}
						else{
							Dlg_Song.InitSM(tempSL,SongDialog.DELETE); 
						}
						elementV.add(Dlg_Song);
					}
				}				
			}
			ScrollList.messageL.clear();
		}
		else if(ScrollList.message_ListL.size()>0){
			// A list reply is passed on by the current page, and replies for any other page are
			// dropped when the queue is cleared.
			JSONObject tempJ=ScrollList.message_ListL.get(0);
			try {
				if(Page==PAGE_CHALLENGE){					
					setChallengeList(tempJ);
				}
				else if(Page==PAGE_STORELIST){
					setStorList(tempJ);
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ScrollList.message_ListL.clear();
		}
		
		//5,处理下载线程
		DownBmpToSDThread tempT;
		// For each finished icon download, the icon is set on the matching store tile or list
		// label for the current page. On the challenge page every label with that song ID is
		// updated, since several challenges can share one song. The entry is deleted on every
		// page.
		for(int i=downIconTSA.size()-1;i>=0;i--){
			tempT=downIconTSA.valueAt(i);
			if(tempT.isLoadOver){
				int songID=downIconTSA.keyAt(i);
				if(Page==PAGE_STORE){
					if(storeRecommand!=null){
						for (int j = 0; j < storeRecommand.length; j++) {
							if(storeRecommand[j]!=null && storeRecommand[j].ssm.id==songID){
								storeRecommand[j].setIconBmp();
								break;
							}
						}
					}
				}
				else if(Page==PAGE_STORELIST){
					if(songScrollList!=null){
						ArrayList<LabelWithIcon> bufferL=songScrollList.listPage[0].bufferList;
						for (int j = bufferL.size()-1; j >=0; j--) {
							SongLabel tempSL=(SongLabel)bufferL.get(j);
							if(tempSL.mSM.id==songID){
								tempSL.setIconBmp();
								break;
							}
						}
					}
				}
				else if(Page==PAGE_CHALLENGE){
					if(songScrollList!=null){
						// The challenge page uses whichever list page is showing, while the store
						// list only uses page 0.
						ArrayList<LabelWithIcon> bufferL=songScrollList.listPage[songScrollList.index_LP].bufferList;
						for (int j = bufferL.size()-1; j >=0; j--) {
							ChallengeLabel tempCL=(ChallengeLabel) bufferL.get(j);
							if(tempCL.mCM.songID==songID){
								tempCL.setIconBmp();
							}
						}
					}
				}
				downIconTSA.delete(songID);
			}
		}
		DownBmpThread tempT2;
		for(int i=downRecommandTSA.size()-1;i>=0;i--){
			tempT2=downRecommandTSA.valueAt(i);
			if(tempT2.isLoadOver){
				Bitmap tempBmp=tempT2.bmp;
				int songID=downRecommandTSA.keyAt(i);
				if(tempBmp!=null){
					// A downloaded recommend image is cached in recommandSL_HM by song ID even
					// when no tile matches, so a tile built later can still use it.
					mActivity.recommandSL_HM.put(songID, 					
							new AngleSpriteLayout(getSurfaceView(), tempBmp, tempBmp.getWidth(), tempBmp.getHeight()));
				}
				if(storeRecommand!=null){
					for (int j = 0; j < storeRecommand.length; j++) {
						if(storeRecommand[j]!=null && storeRecommand[j].ssm.id==songID){
							storeRecommand[j].setRecommandBmp();
							break;
						}
					}
				}			
				
				downRecommandTSA.delete(songID);
			}
		}
	}
	
	/**
	 * Three modes. The first frame after Load uploads textures and starts the menu. While the menu
	 * runs it draws effects and elements. After loading reports the menu is over it waits for the
	 * game-start message.
	 */
	@Override
	public synchronized void draw(GL10 gl){
		if(isOneAllDraw){
			// Each sprite is drawn once with a zero-size scissor box, so these calls put no pixels
			// on the screen.
			mActivity.mGLSurfaceView.mTextureEngine.loadTextures(gl);
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(0, 0, 0, 0);
			for(int i=0;i<mSpriteArray.length;i++){
				if(mSpriteArray[i]!=null){
					mSpriteArray[i].draw(gl);
				}					
			}
			gl.glDisable(GL10.GL_SCISSOR_TEST);
			
			// Menu music starts looping and the clock restarts from zero, and only then is step
			// allowed to run.
			mActivity.Music.setMusic(mActivity,menuAudioPath,1);
			mActivity.Music.setLoop(true);
			mActivity.Music.play();
			isOneAllDraw=false;
			isPlay=true;
			curMediaTime=0;
			startTime=System.currentTimeMillis();
			
			// Called with the current Page, which is 0 only after UIOver, so the page that Load
			// chose is shown with nothing to animate away.
			setPage(Page);
		}
		else if(!loading.menuIsOver){
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			// Drawing is clipped to the VW by VH area starting at OY.
			gl.glScissor(0,OY,Tools.VW,Tools.VH);		
			int i;
			//1,绘制特效
			for (i = 0; i < mDrawElementV.size(); i++) {
				DrawNode tempDN=mDrawElementV.elementAt(i);
				// Only T_EFFECT and T_LZ nodes are drawn here; T_HD nodes hold a slot ID and not a
				// drawable.
				if(tempDN.type==DrawNode.T_EFFECT){
					Effect tempE=(Effect)tempDN.obj;
					tempE.draw(gl);
				}else if(tempDN.type==DrawNode.T_LZ){
					PS tempP=(PS)tempDN.obj;
					tempP.draw(gl);				
				}
			}
			//2,绘制角色
			for(i=0;i<elementV.size();i++){
				elementV.get(i).draw(gl);
			}
			
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
		else{
			// This is done once: messageID is reset so the buffers are not released again on later
			// frames.
			if(loading.messageID==UILoading.MID_GAMESTART){//返回主界面
				releaseHardwareBuffers(gl);
				mActivity.mHD.sendEmptyMessage(3);					
				loading.messageID=UILoading.MID_NONE;				
			}
		}
	}
			
	/**
	 * Reads menu/spriteList.xml into mSpriteArray, then each file listed in menu/info.xml.
	 * parseWay 1 builds an effect with Sax_Effect and parseWay 2 a particle system with Sax_Lz.
	 * Results are appended to mDrawElementV, which UIOver clears. Parse and IO errors are only
	 * printed.
	 */
	public void parseXML(){
		try {
			Sax_SpriteList slHandler=new Sax_SpriteList(mActivity, "menu",Tools.FROM_ASSETS);
			InputStream stream=mActivity.getResources().getAssets().open("menu/spriteList.xml");
			sax_parser.parse(stream, slHandler);
			stream.close();
			mSpriteArray=slHandler.getSprites();
			
			// Sprite.mSpriteSynArray is rebuilt to the new sprite count, with a blank Sprite in
			// each slot whose menu sprite exists.
			Sprite.mSpriteSynArray=null;
			Sprite.mSpriteSynArray=new Sprite[mSpriteArray.length];
			for(int i=0;i<Sprite.mSpriteSynArray.length;i++){
				if(mSpriteArray[i]!=null){
					Sprite.mSpriteSynArray[i]=new Sprite();
				}
			}		
			
			Sax_Info infoHandler=new Sax_Info();
			stream=mActivity.getResources().getAssets().open("menu/info.xml");
			sax_parser.parse(stream, infoHandler);
			stream.close();
			
			// The file list comes from the "files" entry of Sax_Info as FileNode objects, each
			// holding a path under menu/ and a parse way.
			ArrayList<FileNode> fileV=(ArrayList<FileNode>)infoHandler.getData("files");
			
			DefaultHandler dh=null;
			
			for (int i = 0; i < fileV.size(); i++) {
				FileNode tempFN=fileV.get(i);
				if(tempFN.parseWay==1){
					dh=new Sax_Effect(mSpriteArray);
				}
				else if(tempFN.parseWay==2){
					dh=new Sax_Lz(mSpriteArray);
				}
				stream=mActivity.getResources().getAssets().open("menu/"+tempFN.path);
				sax_parser.parse(stream, dh);
				stream.close();
				
				if(tempFN.parseWay==1){
					Effect tempE=(Effect)((Sax_Effect)dh).getEffect(null);					
					// An effect with a time joins the draw list. One without a time becomes a
					// pooled effect in the slot that Sax_Effect reports, stored as dead until
					// TriggerHD starts it.
					if(tempE.time !=null){						
						mDrawElementV.addElement(new DrawNode(DrawNode.T_EFFECT,tempE));
					}else{
						// The two slot arrays are created once, with ten slots, on the first
						// pooled effect; later effects only fill their own slot.
						if(deadHD==null){
							deadHD=new ArrayList[10];
							aliveHD=new ArrayList[10];
						}
						int hdID=((Sax_Effect)dh).getHDID();
						deadHD[hdID]=new ArrayList<Effect>(1);
						aliveHD[hdID]=new ArrayList<Effect>(1);
						deadHD[hdID].add(tempE);
						mDrawElementV.addElement(new DrawNode(DrawNode.T_HD, hdID));
					}					
				}
				else if(tempFN.parseWay==2){
					PS tempL=((Sax_Lz)dh).getPS();
					// A particle system is kept only if it has a time.
					if(tempL.time!=null){
						mDrawElementV.addElement(new DrawNode(DrawNode.T_LZ,tempL));
					}				
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the touch into view coordinates, tracks press, release and slide-off for the pressed
	 * element, and forwards events to the scroll list while the list board is pressed. It always
	 * returns true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// While loading, every touch is consumed and ignored.
		if(isLoading)return true;
		// Both axes are scaled by VPW/VW. For example, with VPW 320, VW 640 and OX 40, a raw x of
		// 440 becomes 200.
		touchPoint.mX=(event.getX()-OX)*Tools.VPW/Tools.VW;
		touchPoint.mY=(event.getY()-OY)*Tools.VPW/Tools.VW;
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// A tap outside the open panel only closes it, and shows the letter bar again when the
			// toolbar has just two children; that tap does not reach any element.
			if(localListUI[3].action==ElementOfUI.ACT_IN && !localListUI[3].checkIn(touchPoint)){//关闭面板
				localListUI[3].setAction(ElementOfUI.ACT_HIDE, 200);
				if(localListUI[1].children.size()==2){
					localListUI[2].setAction(ElementOfUI.ACT_IN, 200);
				}
			}else{
				// Elements are checked from the top down, and the first one whose checkClick
				// returns an element is pressed.
				for(int i=elementV.size()-1;i>=0;i--){
					curElement=elementV.get(i).checkClick(touchPoint);
					if(curElement!=null){
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing over the pressed element makes it the click that the next step handles.
			if(curElement!=null){
				curElement.up();
				clickedElement=curElement;
				curElement=null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(curElement!=null){
				// Sliding off cancels the press; if it was the list board, the scroll list is told
				// to continue scrolling.
				if(!curElement.checkIn(touchPoint)){
					curElement.up();
					if(curElement==localListUI[0] &&
							 songScrollList!=null){
						songScrollList.Continue();
					}
					curElement=null;
				}
			}
			break;
		}
		
		// The scroll list gets the event while the board is pressed or was just released, so its
		// drag and fling see the full gesture.
		if((curElement!=null && curElement==localListUI[0]) ||
				(clickedElement!=null && clickedElement==localListUI[0])){
			 if(songScrollList!=null)
					songScrollList.onTouchEvent(event);
		}
		return true;
	}	
	
	/**
	 * Tears the menu down before a game. Music fades out, any network list is dropped, Page goes
	 * to 0, and loading is left as the only element. Store tile text is released and the effect
	 * list and the letter and ScrollList queues are emptied.
	 */
	public void UIOver(){
		mActivity.Music.fadeOut();
		
		if(Page==PAGE_STORELIST || Page==PAGE_CHALLENGE){
			songScrollList.clear();
			songScrollList=null;
			if(Page==PAGE_STORELIST){
				storeListUI[1].text.clear();
			}
		}	
		// Page 0 makes a later setPage skip the exit animation of the previous page.
		Page=0;
		
		Dlg_Song.clear();
		// loading stays in elementV so its fade can finish and post the MID_GAMELOAD message that
		// step acts on.
		elementV.clear();
		elementV.add(loading);
		
		if(storeRecommand!=null){
			for(int i=0;i<storeRecommand.length;i++){
				if(storeRecommand[i]!=null){
					storeRecommand[i].releaseText();
				}
			}
			storeRecommand=null;
		}
		
		if(storeSort!=null){
			for(int i=0;i<storeSort.length;i++){
				storeSort[i].releaseText();
			}
			storeSort=null;
		}
		
		mDrawElementV.clear();
		if(LetterBar.letterMessageV!=null){
			LetterBar.letterMessageV.clear();
		}
		if(ScrollList.messageL!=null){
			ScrollList.messageL.clear();
		}
		if(ScrollList.message_ListL!=null){
			ScrollList.message_ListL.clear();
		}
	}
	
	//释放主界面内存，不是硬件缓存
	public void release(){
		black=null;
		defaultIcon=null;
		sax_parser=null;
		elementV.clear();
		elementV=null;
		mDrawElementV.clear();
		mDrawElementV=null;
		if(songScrollList!=null){
			songScrollList.clear();
			songScrollList=null;
		}
		
		Dlg_help=null;
		Dlg_Song=null;
		Dlg_about=null;
		Dlg_setting=null;
		mainMenuUI=null;
		localListUI=null;
		storeListUI=null;
		loading=null;
		scoreUI=null;
		
		// The static queues are set to null as well, so only a new MenuUI, whose constructor
		// recreates them, can post or step again.
		if(LetterBar.letterMessageV!=null){
			LetterBar.letterMessageV.clear();
			LetterBar.letterMessageV=null;
		}
		if(ElementOfUI.messageV!=null){
			ElementOfUI.messageV.clear();
			ElementOfUI.messageV=null;
		}
		if(ScrollList.messageL!=null){
			ScrollList.messageL.clear();
			ScrollList.messageL=null;
		}
		if(ScrollList.message_ListL!=null){
			ScrollList.message_ListL.clear();
			ScrollList.message_ListL=null;
		}
	}
	
	/**
	 * Sends the elements of the current Page out and brings the elements of page p in, adding them
	 * to elementV. Page is set to p at the end. The early returns when going back to main from
	 * settings, about or help set Page themselves, because the main items were only hidden and are
	 * still in elementV, so adding them again would list them twice.
	 */
	public void setPage(int p) {
		if(p==PAGE_SCORE){
			TriggerHD(0);
			// The toolbar is added after the score rows so it is drawn on top and hit-tested
			// first.
			scoreUI[0].setAction(ElementOfUI.ACT_IN, 200);
			for(int i=1;i<scoreUI.length;i++){
				scoreUI[i].setAction(ElementOfUI.ACT_IN, 0);
				elementV.add(scoreUI[i]);
			}
			elementV.add(scoreUI[0]);
		}
		else if(p==PAGE_CHALLENGE){
			challengeQuery_index=0;
			
			challengeUI[0].setAction(ElementOfUI.ACT_IN,200);
			challengeUI[1].setAction(ElementOfUI.ACT_IN,200);
			//添加按钮,由于第一次进入挑战界面挑战按钮不添加
			if(challengeUI[1].children.size()==3){
				challengeUI[1].addChild(challengeBtn[0], 52, 21);
				challengeUI[1].addChild(challengeBtn[1], 52, 21);
			}
				
			elementV.add(challengeUI[0]);
			elementV.add(challengeUI[1]);
			if(Page==PAGE_MAIN){
				TriggerHD(0);
				for (int i = 0; i < mainMenuUI.length; i++) {
					// The tapped menu item leaves with ACT_OUTBAO and the others with ACT_OUT.
					if(mainMenuUI[i]==clickedElement){
						mainMenuUI[i].setAction(ElementOfUI.ACT_OUTBAO, 0);
					}
					else{						
						mainMenuUI[i].setAction(ElementOfUI.ACT_OUT, 0);
					}
				}			
			}
		}
		else if(p==PAGE_STORELIST){
			songQuery_index=0;
			
			// This branch is reached from a store click on a float text, so clickedElement is the
			// sort item and is kept for later requests.
			clickedFT=(UIFloat_Text)clickedElement;
			clickedElement.setAction(ElementOfUI.ACT_OUTBAO, 0);
			
			if(storeSort!=null){
				for (int i = 0; i < storeSort.length; i++) {
					if(storeSort[i]!=clickedElement){
						storeSort[i].setAction(ElementOfUI.ACT_OUT, 0);
					}
				}
			}
			if(storeRecommand!=null){
				for (int i = 0; i < storeRecommand.length; i++) {
					if(storeRecommand[i]!=null){
						storeRecommand[i].setAction(ElementOfUI.ACT_OUT, 0);
					}
				}
			}
			storeListUI[0].setAction(ElementOfUI.ACT_IN, 200);
			// The list board goes in at index 1, above the element at index 0 and under the rest,
			// so the toolbar stays on top.
			elementV.add(1, storeListUI[0]);
		}
		else if(p==PAGE_STORE){
			if(Page==PAGE_MAIN){
				for (int i = 0; i < mainMenuUI.length; i++) {
					if(mainMenuUI[i]==clickedElement){
						mainMenuUI[i].setAction(ElementOfUI.ACT_OUTBAO, 0);
					}
					else{						
						mainMenuUI[i].setAction(ElementOfUI.ACT_OUT, 0);
					}
				}
				storeListUI[1].setAction(ElementOfUI.ACT_IN, 200);
				// More than three children means the challenge buttons are still on the shared
				// toolbar from the challenge page.
				if(storeListUI[1].children.size()>3){
					storeListUI[1].children.remove(challengeBtn[0]);
					storeListUI[1].children.remove(challengeBtn[1]);
				}
				elementV.add(storeListUI[1]);
			}
			else if(Page==PAGE_STORELIST){
				storeListUI[0].setAction(ElementOfUI.ACT_OUT, 300);
				storeListUI[1].text.clear();
				UIButton tempB=(UIButton)storeListUI[1].children.get(0);
				tempB.isVisable=true;
				UIButton tempB1=(UIButton)storeListUI[1].children.get(1);
				tempB1.isVisable=false;
				
				if(storeSort!=null){
					for (int i = 0; i < storeSort.length; i++) {
						storeSort[i].setAction(ElementOfUI.ACT_IN, 0);
						elementV.add(storeSort[i]);
					}
				}
				if(storeRecommand!=null){
					for (int i = 0; i < storeRecommand.length; i++) {
						if(storeRecommand[i]!=null){
							storeRecommand[i].setAction(ElementOfUI.ACT_IN, 0);
							// Recommend tiles go back in at index 1, under the sort items and the
							// toolbar.
							elementV.add(1, storeRecommand[i]);
						}
					}
				}
			}
			else{
				storeListUI[1].setAction(ElementOfUI.ACT_IN, 200);
				elementV.add(storeListUI[1]);
			}
		}
		else if(p==PAGE_SETTING){
			// Each dialog page hides only the main item drawn under it; the other items stay in
			// elementV.
			mainMenuUI[2].setAction(ElementOfUI.ACT_HIDE, 0);
			Dlg_setting.setAction(ElementOfUI.ACT_IN,100);
			elementV.add(Dlg_setting);
		}
		else if(p==PAGE_ABOUT){
			mainMenuUI[4].setAction(ElementOfUI.ACT_HIDE, 0);
			Dlg_about.setAction(ElementOfUI.ACT_IN, 100);
			Dlg_about.setText(mActivity, mActivity.getResources().getString(R.string.aboutText),0,0,
					new MyFont(18, 0xffffffff, false, 51));
			elementV.add(Dlg_about);
		}
		else if(p==PAGE_HELP){
			mainMenuUI[5].setAction(ElementOfUI.ACT_HIDE, 0);
			// The help dialog is built the first time it is needed and reused after that, until
			// releaseHardwareBuffers drops it.
			if(Dlg_help==null){
				loading.setAction(ElementOfUI.ACT_IN,0,0);
				elementV.add(loading);
				isLoading=true;
				
				// UIHelp is built on a worker thread while loading blocks input. Dlg_help is
				// assigned from that thread; it joins elementV between frames (step and draw hold
				// this UI's lock).
				new Thread(){
					@Override
					public void run() {					
						Dlg_help=new UIHelp(MenuUI.this);
						Dlg_help.Init(0, Tools.VPH/2);
						Dlg_help.setBack(black,0.85f);
						Dlg_help.setSprite();
						Dlg_help.parseXML();
						
						synchronized(MenuUI.this){
							Dlg_help.setAction(ElementOfUI.ACT_IN,200);						
							elementV.add(Dlg_help);
							
							stopLoading(200,0);
						}
					}
				}.start();
			}
			else{			
				Dlg_help.setAction(ElementOfUI.ACT_IN,300);				
				elementV.add(Dlg_help);
			}
		}
		else if(p==PAGE_MAIN){
			// Page is 0 on the first show after Load and after UIOver, so there is nothing to
			// animate away.
			if(Page!=0){
				if(Page==PAGE_STORE){
					// Store tiles are released and the arrays are dropped, so the store fetches
					// them again on its next visit.
					if(storeRecommand!=null){
						for(int i=0;i<storeRecommand.length;i++){
							if(storeRecommand[i]!=null)
								storeRecommand[i].setAction(ElementOfUI.ACT_OUT_RELEASE, 0);
						}
						storeRecommand=null;
					}
					if(storeSort!=null){
						for (int i = 0; i < storeSort.length; i++) {
							storeSort[i].setAction(ElementOfUI.ACT_OUT_RELEASE, 0);
						}
						storeSort=null;
					}
					storeListUI[1].setAction(ElementOfUI.ACT_OUT, 400);
					
					
				}else if(Page==PAGE_SETTING){
					mainMenuUI[2].setAction(ElementOfUI.ACT_APPEAR, 0);
					Dlg_setting.setAction(ElementOfUI.ACT_OUT,200);
					// Going back from settings only shows the hidden item again and closes the
					// dialog; the other main items never left.
					Page=p;
					return;
				}else if(Page==PAGE_ABOUT){
					mainMenuUI[4].setAction(ElementOfUI.ACT_APPEAR, 0);
					Dlg_about.setAction(ElementOfUI.ACT_OUT,200);
					Page=p;
					return;
				}
				else if(Page==PAGE_HELP){
					Dlg_help.setAction(ElementOfUI.ACT_OUT,200);
					// If the help dialog is the only element, the main items are gone and are
					// added again below; otherwise the hidden item reappears and the method
					// returns.
					if(elementV.size()!=1){
						mainMenuUI[5].setAction(ElementOfUI.ACT_APPEAR, 0);						
						Page=p;
						return;
					}
				}
				else if(Page==PAGE_LOCALLIST){
					localListUI[0].setAction(ElementOfUI.ACT_OUT, 300);
					localListUI[1].setAction(ElementOfUI.ACT_OUT, 400);
					// A hidden letter bar goes straight to ACT_WAIT, so step removes it without an
					// exit animation; the panel does the same when hidden.
					if(localListUI[2].action==ElementOfUI.ACT_HIDE){
						localListUI[2].setAction(ElementOfUI.ACT_WAIT, 0);
					}else{
						localListUI[2].setAction(ElementOfUI.ACT_OUT, 400);
					}
					if(localListUI[3].action==ElementOfUI.ACT_IN){
						localListUI[3].setAction(ElementOfUI.ACT_OUT, 200);
					}
					else if(localListUI[3].action==ElementOfUI.ACT_HIDE){
						localListUI[3].setAction(ElementOfUI.ACT_WAIT, 0);
					}					
				}
				else if(Page==PAGE_CHALLENGE){
					challengeUI[0].setAction(ElementOfUI.ACT_OUT, 300);
					challengeUI[1].setAction(ElementOfUI.ACT_OUT, 400);
				}
			}			
			// All nine main items come in and are added to elementV.
			for(int i = 0;i<mainMenuUI.length;i++){
				mainMenuUI[i].setAction(ElementOfUI.ACT_IN, 0);
				elementV.add(mainMenuUI[i]);
			}			
		}
		else if(p==PAGE_LOCALLIST){			
			// The local list does no network paging, so its query index is set to -1.
			songQuery_index=-1;
			
			localListUI[0].setAction(ElementOfUI.ACT_IN, 200);
			localListUI[1].setAction(ElementOfUI.ACT_IN, 200);
			//字母栏处理
			if(localListUI[1].children.size()<=2){
				localListUI[2].setAction(ElementOfUI.ACT_IN, 200);
			}
			else{
				localListUI[2].setAction(ElementOfUI.ACT_HIDE,0);
			}
			localListUI[3].setAction(ElementOfUI.ACT_HIDE,0);
			// Added in the order board, letter bar, panel, then toolbar, so the toolbar is drawn
			// last and hit-tested first.
			elementV.add(localListUI[0]);
			elementV.add(localListUI[2]);
			elementV.add(localListUI[3]);
			elementV.add(localListUI[1]);	
			
			if(Page==PAGE_MAIN){
				TriggerHD(0);
				for (int i = 0; i < mainMenuUI.length; i++) {
					if(mainMenuUI[i]==clickedElement){						
						mainMenuUI[i].setAction(ElementOfUI.ACT_OUTBAO, 0);
					}
					else{						
						mainMenuUI[i].setAction(ElementOfUI.ACT_OUT, 0);
					}
				}			
			}
			else if(Page==PAGE_SCORE){
				// Coming from the score page, the score elements animate out instead of the
				// background effect being triggered.
				scoreUI[0].setAction(ElementOfUI.ACT_OUT, 200);
				for (int i = 1; i < scoreUI.length; i++) {
					scoreUI[i].setAction(ElementOfUI.ACT_OUT, 0);
				}
			}
			else{
				TriggerHD(0);
			}
		}
		Page=p;
	}
	
	/**
	 * Handles the recommend reply. Old tiles are released and a new tile is built for each MSG
	 * entry. A downloaded copy of the song is tried before the server data, and entries that give
	 * no song are left null. setStore_Sort also reads the array, so it is non-null from here on.
	 */
	public void setStore_Recommand(JSONObject jo){
		if(storeRecommand!=null){
			for(int i=0;i<storeRecommand.length;i++){
				if(storeRecommand[i]!=null){
					storeRecommand[i].releaseText();
				}
			}
			storeRecommand=null;
		}
		
		// A reply with no MSG still sets an empty array, so setStore_Sort can tell the reply has
		// arrived.
		if(jo.isNull("MSG")){
			storeRecommand=new UIFloat_Loading[0];
		}
		else{
			try {
				JSONArray ja=jo.getJSONArray("MSG");
				storeRecommand=new UIFloat_Loading[ja.length()];
				for(int i=0;i<storeRecommand.length;i++){
					JSONObject tempJo=ja.getJSONObject(i);
					int tempID=tempJo.getInt("Id");
					SongMessage tempSSM=getSongMessage(tempID, Tools.FROM_SD_DOWNLOAD, tempJo);
					if(tempSSM==null)tempSSM=getSongMessage(tempID, Tools.FROM_SERVER, tempJo);
					if(tempSSM!=null){
						storeRecommand[i]=new UIFloat_Loading(this,tempSSM);
						// Three tiles per screen width. With VPW 320, tile 0 sits at x -107, tile
						// 1 at -1 and tile 2 at 106 using integer division.
						storeRecommand[i].Init(-Tools.VPW/2+Tools.VPW/6+(Tools.VPW*i/3), 100);
						storeRecommand[i].setAction(ElementOfUI.ACT_IN, 0);
						elementV.add(1,storeRecommand[i]);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Loading stops only when both store replies are in, whichever arrives second.
		if(storeSort!=null){
			stopLoading(200,0);
		}
	}
	
	/**
	 * Handles the sort reply. Each item has Id, Name and an optional Color. They are scattered by
	 * deploySprite in a 240 by 275 box at the screen's left edge and y 200. Each is added before
	 * the last element so the toolbar stays on top.
	 */
	public void setStore_Sort(JSONObject jo){
		if(storeSort!=null){
			for (int i = 0; i < storeSort.length; i++) {
				storeSort[i].releaseText();
			}
			storeSort=null;
		}	
		if(jo.isNull("MSG")){
			storeSort=new UIFloat_Text[0];
		}
		else{
			try {
				JSONArray ja=jo.getJSONArray("MSG");
				storeSort=new UIFloat_Text[ja.length()];
				String[] tempStrs=new String[]{"Id","Name","Color"};
				for(int i=0;i<storeSort.length;i++){
					JSONObject tempJo=ja.getJSONObject(i);
					if(tempJo.isNull(tempStrs[2])){
						storeSort[i]=new UIFloat_Text(mActivity,tempJo.getInt(tempStrs[0]),
								tempJo.getString(tempStrs[1]),null,10);
					}
					else{
						storeSort[i]=new UIFloat_Text(mActivity,tempJo.getInt(tempStrs[0]),
							tempJo.getString(tempStrs[1]),tempJo.getString(tempStrs[2]),10);
					}
				}			
				deploySprite(-Tools.VPW/2,200,240,275,storeSort);
				for(int i=0;i<storeSort.length;i++){
					storeSort[i].setAction(ElementOfUI.ACT_IN, 0);
					elementV.add(elementV.size()-1, storeSort[i]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(storeRecommand!=null){
			stopLoading(200,0);
		}
	}
		
	/**
	 * Handles a store-list reply. bIndex is saved, and the list is created on the first reply. New
	 * labels are appended to page 0 and shown with updateList_net using the query index from
	 * before this reply. Then data1 becomes the next query index. Loading stops even when MSG is
	 * absent.
	 */
	private void setStorList(JSONObject jo) throws JSONException{	
		if(!jo.isNull("bIndex")){
			songBuffer_index=jo.getInt("bIndex");
		}
		if(!jo.isNull("MSG")){
			// The list is created once per visit and only when entries arrive; leaving the page
			// clears it and sets it to null.
			if(songScrollList==null){
				songScrollList=new ScrollList(this,PAGE_STORELIST);
				songScrollList.setSprite(this);
				songScrollList.setListPage(0, new ArrayList<LabelWithIcon>());		
				songScrollList.setContainer((ListBoard)storeListUI[0],-144,13);
			}
			JSONArray ja=jo.getJSONArray("MSG");
			ArrayList<LabelWithIcon> labelList=songScrollList.listPage[0].mList;
			for(int i=0;i<ja.length();i++){
				JSONObject tempJo=ja.getJSONObject(i);
				int tempID=tempJo.getInt("Id");
				SongMessage tempSSM=getSongMessage(tempID, Tools.FROM_SD_DOWNLOAD, tempJo);
				if(tempSSM==null)tempSSM=getSongMessage(tempID, Tools.FROM_SERVER, tempJo);
				if(tempSSM!=null){
					SongLabel tempSL=new SongLabel(this,tempSSM);
					labelList.add(tempSL);
				}
			}			
			songScrollList.updateList_net(songQuery_index);
		}
		if(!jo.isNull("data1")){
			songQuery_index=jo.getInt("data1");
		}
		stopLoading(0,0);
	}
	
	/**
	 * Changes the name colour of every page 0 challenge label for the given song, walking from the
	 * end of the list.
	 */
	void challengeList_refresh(int songID){		
		ArrayList<LabelWithIcon> tempL=songScrollList.listPage[0].mList;
		for(int i=tempL.size()-1;i>=0;i--){
			ChallengeLabel tempCL=(ChallengeLabel) tempL.get(i);
			if(songID==tempCL.mCM.songID){
				tempCL.changeNameColor();
			}
		}
	}
	
	/**
	 * Handles a challenge-list reply. Page 0 is created if needed and shown, a ChallengeLabel is
	 * appended for each entry, and the paging indexes advance as in setStorList. Entries are only
	 * added when an SD card is present, but loading stops in every case.
	 */
	private void setChallengeList(JSONObject jo) throws JSONException{	
		if(!jo.isNull("bIndex")){
			challengeBuffer_index=jo.getInt("bIndex");
		}	
		if(songScrollList==null){
			songScrollList=new ScrollList(this,PAGE_CHALLENGE);
			songScrollList.setSprite(this);
			songScrollList.setContainer((ListBoard)storeListUI[0],-144,13);
		}
		if(songScrollList.listPage[0].mList==null){
			songScrollList.setListPage(0, new ArrayList<LabelWithIcon>());
		}
		// A reply for the all list moves the view back to page 0 and sets the button visibility to
		// match.
		if(songScrollList.index_LP!=0){
			songScrollList.changeListPage(0);
			storeListUI[1].children.get(3).isVisable=false;
			storeListUI[1].children.get(4).isVisable=true;
		}
		
		if(!jo.isNull("MSG")){
			JSONArray ja=jo.getJSONArray("MSG");
			if(ja!=null && mActivity.HaveSDCard()){
				ArrayList<LabelWithIcon> labelList=songScrollList.listPage[0].mList;
				for(int i=0;i<ja.length();i++){
					JSONObject tempJo=ja.getJSONObject(i);
					
					ChallengeMessage tempCM=new ChallengeMessage();
					tempCM.ID=tempJo.getInt("Id");
					tempCM.songID=tempJo.getInt("Id_song");
					
					// Song IDs below 1000 count as built-in assets. Above that, a song counts as
					// downloaded if its song.xml reads back without error, and as server-only
					// otherwise.
					if(tempCM.songID<1000){
						tempCM.songFrom=Tools.FROM_ASSETS;
					}else if(getSongMessage(tempCM.songID, Tools.FROM_SD_DOWNLOAD, null)!=null){
						tempCM.songFrom=Tools.FROM_SD_DOWNLOAD;
					}else{
						tempCM.songFrom=Tools.FROM_SERVER;
					}
					
					tempCM.userID=tempJo.getInt("Id_user");
					tempCM.coins=tempJo.getInt("coins");
					tempCM.songCoins=tempJo.getInt("music_list.Coins");
					tempCM.difficult=tempJo.getInt("difficult");
					tempCM.score=tempJo.getInt("score");
					tempCM.acc=tempJo.getInt("acc");
					tempCM.songName=tempJo.getString("music_list.Name");
					tempCM.songName=tempCM.songName.replace('|', '\n');
					tempCM.userName=tempJo.getString("user.name");
										
					ChallengeLabel tempCL=new ChallengeLabel(this,tempCM);
					labelList.add(tempCL);					
				}			
				songScrollList.updateList_net(challengeQuery_index);
			}
		}
		if(!jo.isNull("data1")){
			challengeQuery_index=jo.getInt("data1");
		}
		stopLoading(0,0);
	}
	
	/**
	 * Returns the chalKey and chalKey2 values from the given challenge file. Both are null when
	 * the file is missing, and a chalKey2 value of one character or less is treated as absent.
	 */
	public String[] getMyChallenge_(File file){
		String tempStr[]=new String[2];
		if(file.exists()){
			SAXParser tempParser=sax_parser;
			Sax_Array Handler=new Sax_Array();
			try {
				tempParser.parse(file, Handler);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			tempStr[0]=(String)Handler.getData(chalKey);
			tempStr[1]=(String)Handler.getData(chalKey2);
			if(tempStr[1]!=null && tempStr[1].length()<=1){
				tempStr[1]=null;
			}
		}
		return tempStr;
	}
	/**
	 * Returns the stored challenge array, or null when the file is missing, has no chalKey entry
	 * or does not parse as JSON.
	 */
	private JSONArray getMyChallenge(File file){
		JSONArray array;
		if(file.exists()){
			SAXParser tempParser=sax_parser;
			Sax_Array Handler=new Sax_Array();
			try {
				tempParser.parse(file, Handler);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String tempStr=(String)Handler.getData(chalKey);
			if(tempStr==null){
				array=null;
			}
			else{
				try {
					array=new JSONArray(tempStr);
				} catch (JSONException e) {
					e.printStackTrace();
					array=null;
				}
			}
		}
		else{
			array=null;
		}
		return array;
	}
	
	/**
	 * Adds the last game as a challenge record to the player's file, newest first, and keeps at
	 * most ten records. Nothing happens without an SD card.
	 */
	public void saveMyChallenge(int challenge_coins,int challengeID){

		if(mActivity.HaveSDCard()){
			File file=new File(mActivity.rootPath,mActivity.ID+chalSuffix);
			//1,获取原来的JSON
			JSONArray ja=getMyChallenge(file);
			// A missing or unreadable file is deleted and the list starts empty.
			if(ja==null){
				file.delete();
				ja=new JSONArray();
			}
			JSONArray outJA=new JSONArray();
			
			JSONObject tempJO=new JSONObject();
			SongMessage tempSM=Dlg_Song.mSongMessage;
			try {
				tempJO.put("Id_song", tempSM.id);
				tempJO.put("music_list.Name", tempSM.projectName);
				int acc;
				// Above 0.99 the accuracy is floored so only a perfect game shows 100: 0.996 gives
				// 99, where rounding would give 100. Below that it is rounded, so 0.986 gives 99.
				if(Accuracy>0.99){
					acc=(int) Math.floor(Accuracy*100);
				}else{
					acc=Math.round(Accuracy*100);
				}
				tempJO.put("acc", acc);
				tempJO.put("score", Score);
				tempJO.put("coins", challenge_coins);
				tempJO.put("difficult", tempSM.selectedDiff);
				tempJO.put("Id", challengeID);
				tempJO.put("state", 0);
				outJA.put(tempJO);
				//3，组成新的JSON
				int tempSize=ja.length();
				// At most nine older records follow the new one, so the file holds ten at most and
				// the oldest drops off.
				for (int i = 0; i < tempSize; i++) {
					if(i>=9){
						break;
					}
					outJA.put(ja.getJSONObject(i));
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//4，输出文件
			HashMap<String,String> tempHM=new HashMap<String,String>();
			tempHM.put(chalKey, outJA.toString());
			Tools.UpdateXml(tempHM, file);
		}	
	}
		
	/**
	 * Rebuilds page 1 from the local challenge file on every call and switches to it. Loading
	 * stops on every path: no SD card, no file, a good read, or a JSON error.
	 */
	private void setMyChallengeList(int userID){
		if(songScrollList==null){
			songScrollList=new ScrollList(this,PAGE_CHALLENGE);
			songScrollList.setSprite(this);
			songScrollList.setContainer((ListBoard)storeListUI[0],-144,13);
		}
		// Page 1 is replaced each time, so it always shows the file as it is now.
		songScrollList.setListPage(1, new ArrayList<LabelWithIcon>());
		songScrollList.changeListPage(1);
		storeListUI[1].children.get(3).isVisable=true;
		storeListUI[1].children.get(4).isVisable=false;
		
		if(!mActivity.HaveSDCard()){
			stopLoading(0,0);
		}
		else{
			File file=new File(mActivity.rootPath,userID+chalSuffix);
			JSONArray ja=getMyChallenge(file);
			if(ja==null){
				stopLoading(0,0);
			}
			else{
				try{					
					int tempSize=ja.length();
					ArrayList<LabelWithIcon> labelList=songScrollList.listPage[1].mList;
					for(int i=0;i<tempSize;i++){
						JSONObject tempJo=ja.getJSONObject(i);		
						
						ChallengeMessage tempCM=new ChallengeMessage();
						tempCM.songID=tempJo.getInt("Id_song");	
						
						if(tempCM.songID<1000){
							tempCM.songFrom=Tools.FROM_ASSETS;
						}else if(getSongMessage(tempCM.songID, Tools.FROM_SD_DOWNLOAD, null)!=null){
							tempCM.songFrom=Tools.FROM_SD_DOWNLOAD;
						}else{
							tempCM.songFrom=Tools.FROM_SERVER;
						}
						
						tempCM.coins=tempJo.getInt("coins");
						tempCM.difficult=tempJo.getInt("difficult");
						tempCM.score=tempJo.getInt("score");
						tempCM.acc=tempJo.getInt("acc");
						tempCM.songName=tempJo.getString("music_list.Name");
						tempCM.songName=tempCM.songName.replace('|', '\n');
						tempCM.state=tempJo.getInt("state");
											
						ChallengeLabel tempCL=new ChallengeLabel(this,tempCM);
						labelList.add(tempCL);					
					}
					songScrollList.updateList(2);
				}
				catch(JSONException e){
					// On a bad record the entries parsed so far are still shown, and the file is
					// deleted.
					songScrollList.updateList(2);
					file.delete();
					e.printStackTrace();
				}
				stopLoading(0,0);
			}	
		}	
	}
	
	/**
	 * Acts only while loading is in its ACT_IN action; otherwise neither the action nor isLoading
	 * changes.
	 */
	public void stopLoading(int fadeTime,int message) {		
		if(loading.action==ElementOfUI.ACT_IN){
			loading.setAction(ElementOfUI.ACT_OUT, fadeTime,message);
			isLoading=false;
		}
	}
	
	/**
	 * Marks whether this is a challenge game, records the play, loads the song's l.png as the
	 * loading picture and starts the MID_GAMELOAD fade. When the fade ends, step tears the menu
	 * down.
	 */
	private void startGame(SongMessage sm){		
		if(Page==PAGE_CHALLENGE){
			mActivity.isChallenge=true;
		}
		else{
			mActivity.isChallenge=false;
		}
		// isChallenge is true only when the game starts from the challenge page.
		Pref.addPlayRecord(mActivity, sm.id);
		Bitmap tempBmp;
		if(sm.musicFrom==Tools.FROM_ASSETS){
			tempBmp=BitmapLoad.createFromAssets(sm.musicPath+"/l.png");				
		}
		else{
			tempBmp=BitmapLoad.createFromSDCard(sm.musicPath+"/l.png");
		}
		if(tempBmp!=null){				
			int tempW=tempBmp.getWidth(); 
			// A 512-wide picture uses a 320-wide layout and one 256 wide or less uses its full
			// width; any other width keeps the previous loading image.
			if(tempW==512){				
				loading.image = new AngleSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView,tempBmp,320,tempBmp.getHeight()));
			}
			else if(tempW<=256){
				loading.image = new AngleSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView,tempBmp,tempW,tempBmp.getHeight()));
			}
		}
		loading.setAction(ElementOfUI.ACT_IN, 300,UILoading.MID_GAMELOAD);				
		isLoading=true;
		elementV.add(loading);
	}
	
	/**
	 * Builds a SongMessage for a song from one of three sources. FROM_SERVER reads every field
	 * from Jo. FROM_ASSETS reads music/<id>/song.xml, and FROM_SD_DOWNLOAD reads
	 * downPath/<id>/song.xml. It returns null on any read error or when a required XML key is
	 * missing.
	 */
	public SongMessage getSongMessage(int songID,int from
			,JSONObject Jo){
		SAXParser tempParser=sax_parser;
		// With no parser, after release, no song can be read.
		if(tempParser==null)return null;
		SongMessage tempSM=null;
		Sax_Array Handler=null;		

		// Server songs fill every field from JSON and leave Handler null, so the XML block below
		// is skipped; any missing key returns null.
		if(from==Tools.FROM_SERVER){
			tempSM=new SongMessage(Tools.FROM_SERVER);
			try {
				tempSM.coins=Jo.getInt("Coins");
				tempSM.id=Jo.getInt("Id");
				tempSM.language=Jo.getInt("Language");
				tempSM.playCount=Jo.getInt("PlayCount");
				tempSM.projectName=Jo.getString("Name");
				tempSM.projectName=tempSM.projectName.replace('|', '\n');
				tempSM.musicType=Jo.getInt("Type");
				tempSM.singer=Jo.getString("Singer");
				tempSM.totalTime=Jo.getString("Time");
				tempSM.vCode=Jo.getInt("vCode");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}					
		}
		else if(from==Tools.FROM_ASSETS){//外部歌曲		
			tempSM=new SongMessage(Tools.FROM_ASSETS);
			tempSM.musicPath="music"+PATH_SEPARATOR+songID;
			Handler =new Sax_Array();
			try {
				InputStream stream=mActivity.getAssets().open(tempSM.musicPath+"/song.xml");
				tempParser.parse(stream, Handler);
				stream.close();
				String[] tempS=mActivity.getAssets().list(tempSM.musicPath);
				// A difficulty counts as available when its save file name appears in the asset
				// folder listing.
				for(int i=0;i<tempSM.difficult.length;i++){
					tempSM.difficult[i]=Tools.isContain(tempS, SongMessage.savfiles[i]);
				}
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}				
		}
		else{
			if(from==Tools.FROM_SD_DOWNLOAD){
				tempSM=new SongMessage(Tools.FROM_SD_DOWNLOAD);
				tempSM.musicPath=mActivity.downPath.toString()+PATH_SEPARATOR+songID;
				
				// Jo is optional for downloaded songs and only adds PlayCount and Coins from the
				// server.
				if(Jo!=null){
					try {
						tempSM.playCount=Jo.getInt("PlayCount");
						tempSM.coins=Jo.getInt("Coins");
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
			Handler =new Sax_Array();
			try {
				tempParser.parse(new File(tempSM.musicPath+"/song.xml"), Handler);
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			String tempDID=(String)Handler.getData("s_did");			
			// For song IDs above 2083, the XML's s_did value must equal this device's deviceID, or
			// null is returned.
			if(songID>2083 && !mActivity.deviceID.equals(tempDID)){//是否为本设备创建
				return null;
			}
			for(int i=0;i<tempSM.difficult.length;i++){
				tempSM.difficult[i]=new File(tempSM.musicPath+"/"+SongMessage.savfiles[i]).exists();
			}
		}
		// s_pname, s_oname, s_path, s_songer and s_time are required. The theme, type, language
		// and download time are optional, and parseInt reads any that are present.
		if(Handler!=null){
			tempSM.id= songID;
			tempSM.projectName=(String)Handler.getData("s_pname");
			if(tempSM.projectName==null){
				tempSM=null;
				return tempSM;
			}			
			tempSM.oName= (String)Handler.getData("s_oname");
			if(tempSM.oName==null){
				tempSM=null;
				return tempSM;
			}			
			String tempStr=(String)Handler.getData("s_path");
			if(tempStr==null){
				return null;
			}
			// Local songs play the file named by s_path with ".m" added, inside the song folder.
			if(tempSM.musicFrom==Tools.FROM_ASSETS || tempSM.musicFrom==Tools.FROM_SD_DOWNLOAD){
				tempSM.songPath=tempSM.musicPath+"/"+tempStr+".m";
			}
			tempSM.singer=(String)Handler.getData("s_songer");
			if(tempSM.singer==null){
				tempSM=null;
				return tempSM;
			}

			tempStr=(String)Handler.getData("s_theme");
			if(tempStr!=null){
				tempSM.themeType=Integer.parseInt(tempStr);				
			}
			tempStr=(String)Handler.getData("s_type");
			if(tempStr!=null){
				tempSM.musicType=Integer.parseInt(tempStr);				
			}
			
			tempSM.totalTime=(String)Handler.getData("s_time");
			if(tempSM.totalTime==null){
				tempSM=null;
				return tempSM;
			}
			tempStr=(String)Handler.getData("Language");
			if(tempStr!=null){
				tempSM.language=Integer.parseInt(tempStr);
			}
			tempStr=(String)Handler.getData("s_downTime");
			if(tempStr!=null){
				tempSM.downTime=Long.parseLong(tempStr);
			}
			
			// Theme 0 takes both pictures and data from the song's own folder. Any other theme
			// keeps data there but takes pictures from the asset folder theme<type>, so theme 2
			// uses "theme2".
			if(tempSM.themeType==0){
				tempSM.themePicPath=tempSM.themeDataPath=tempSM.musicPath;
				tempSM.themePicFrom=tempSM.themeDataFrom=tempSM.musicFrom;
			}
			else{
				tempSM.themeDataPath=tempSM.musicPath;
				tempSM.themeDataFrom=tempSM.musicFrom;
				tempSM.themePicPath="theme"+tempSM.themeType;
				tempSM.themePicFrom=Tools.FROM_ASSETS;
			}			
		}
		return tempSM;
	}
	
	/**
	 * Starts the pooled effect in the given slot. A dead effect is reused if there is one;
	 * otherwise the oldest alive effect is restarted. The slot must have been filled by parseXML.
	 */
	private void TriggerHD(int id){
		if(deadHD[id].size()>0){
			deadHD[id].get(0).Trigger(curMediaTime);
			aliveHD[id].add(deadHD[id].remove(0));
		}else{
			aliveHD[id].get(0).Trigger(curMediaTime);
		}		
	}	
	
	/**
	 * Builds the local list from every asset song folder and every numeric folder under downPath.
	 * Labels are sorted by oName, then attached to the local board, and loading is stopped.
	 */
	public void getLocalList(){
		if(songScrollList==null){
			songScrollList=new ScrollList(this,PAGE_LOCALLIST);
			songScrollList.setSprite(this);
		}	
		ArrayList<LabelWithIcon> songV=new ArrayList<LabelWithIcon>();
		
		String[] tempS = null;
		try {
			tempS = mActivity.getAssets().list("music");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		SongMessage tempSM;
		for (int i = 0; i < tempS.length; i++) {
			// If the activity becomes inactive partway through, the method returns at once without
			// building the list or stopping loading.
			if(!CYActivity.isActive)return;
			tempSM=getSongMessage(Integer.parseInt(tempS[i]), Tools.FROM_ASSETS, null);
			if(tempSM!=null){
				SongLabel tempSL=new SongLabel(this,tempSM);
				songV.add(tempSL);
			}
		}
		if(mActivity.HaveSDCard()){
			int songId;
			tempS=mActivity.downPath.list();
			if(tempS!=null){
				for(int i=0;i<tempS.length;i++){
					if(!CYActivity.isActive)return;
					// Only folder names made entirely of digits are read as song IDs.
					if(tempS[i].matches("[0-9]+")){//类型符合
						songId=Integer.parseInt(tempS[i]);
						tempSM=getSongMessage(songId, Tools.FROM_SD_DOWNLOAD, null);
						if(tempSM!=null){
							SongLabel tempSL=new SongLabel(this,tempSM);
							songV.add(tempSL);
						}					
					}
				}
			}
		}		
		// A bubble sort on oName, ascending and case-sensitive, as String.compareTo orders them.
		for (int i = 0; i < songV.size(); i++) {
			for (int j = 0; j < songV.size() - i - 1; j++) {
				SongLabel temp1 = (SongLabel) songV.get(j);
				SongLabel temp2 = (SongLabel) songV.get(j + 1);
				if (temp1.mSM.oName.compareTo(temp2.mSM.oName) > 0) {
					SongLabel t = temp1;
					songV.set(j, temp2);
					songV.set(j + 1, t);
				}
			}
		}		
		// setContainer is called after updateList, once the labels are in place.
		songScrollList.setListPage(0, songV);		
		songScrollList.updateList(1);
		songScrollList.setContainer((ListBoard)localListUI[0],-144,13);

		stopLoading(0,0);
	}
	
	/**
	 * Child 2 of the store toolbar is the coin counter, which the challenge page shares.
	 */
	public void setCoins(int c){
		UIFloat_Number tempN=(UIFloat_Number)storeListUI[1].children.get(2);
		tempN.setNumber(c);
	}
	/**
	 * Refreshes the coins and draws the player's name in small white text beside the counter.
	 */
	public void setPerson(String name,int coins){
		mActivity.refreshCoins(coins);
		
		UIFloat_Number tempN=(UIFloat_Number)storeListUI[1].children.get(2);
		tempN.setText(mActivity, name, -13, -25, new MyFont(14, 0xffffffff, true, 18));
	}
	
	/**
	 * Asks for the challenge list, sending data1 and bIndex only for pages after the first, as the
	 * store list does.
	 */
	private void challengeQuery(){
		JSONObject tempJ=new JSONObject();
		try {
			tempJ.put("CMD",MyMessage.CMD_Challenge_Query);
			if(challengeQuery_index>0){
				tempJ.put("data1", challengeQuery_index);
				tempJ.put("bIndex", challengeBuffer_index);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new MyMessage(mActivity, tempJ).start();
	}
	
	/**
	 * Releases the GL buffers of every menu sprite, the loading sprite and the help dialog.
	 */
	public void releaseHardwareBuffers(GL10 gl){		
		if(mSpriteArray!=null){
			for(int i=0;i<mSpriteArray.length;i++){
				if(mSpriteArray[i]!=null){
					mSpriteArray[i].releaseHardwareBuffers(gl);
				}
			}	
		}
		loading.mainSprite.releaseHardwareBuffers(gl);
		if(Dlg_help!=null){
			Dlg_help.releaseHardwareBuffers(gl);
			// The help dialog is dropped, so PAGE_HELP builds it again on the next visit.
			Dlg_help=null;
		}
	}	
}
