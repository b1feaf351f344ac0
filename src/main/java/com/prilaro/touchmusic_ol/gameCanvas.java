/*
 * Runs one play session of a touch rhythm game on an AngleUI surface. The constructor calls
 * loadNote to read the song's note and speed tables, then parseXML to read the theme's sprites,
 * tracks and effect files and build the notes, then loads the game UI sprites; canvasInit creates
 * the score, timer, countdown, led and stage bar that step and draw use. Each step advances a
 * media-time clock, spawns notes, turns touches into hits, misses and combo score, and runs
 * effects; draw renders them, and its first call starts the music. State shared by these methods
 * includes curMediaTime, curPreTime, the note and TouchBar lists and the static effect pools
 * deadHD/aliveHD.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.menu.BitmapLoad;
import com.menu.Dialog;
import com.menu.ElementOfUI;
import com.menu.MenuUI;
import com.menu.SongMessage;
import com.menu.UIButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import xml.EP;
import xml.Effect;
import xml.EffectWithVT;
import xml.FileNode;
import xml.LZ;
import xml.PS;
import xml.Sax_Array;
import xml.Sax_Effect;
import xml.Sax_Info;
import xml.Sax_Lz;
import xml.Sax_MultiEffect;
import xml.Sax_SpriteList;
import xml.SomeWithAnimation;
import xml.Sprite;
import xml.VirtualTrack;

public class gameCanvas extends AngleUI {
	/**
	 * 1.5 when songID is above 2097, otherwise 1.0; scales the touch distances and the pause
	 * dialog button offsets.
	 */
	static float offsetScale;
	final int UpLimited = 150;
	final int DownLimited = -210;

	/**
	 * Every note in song order; noteLoop walks it with curNoteIndex, and restart rebuilds it
	 * because the notes carry play state.
	 */
	private Note1[] notes;

	/**
	 * Static table of XML paths and tag keys, filled on the first parseXML; the constructor reads
	 * TAG[18] to TAG[21] only after parseXML, so that call order is needed.
	 */
	static String[] TAG;

	/**
	 * mInfo holds settings for the first track set (info.xml) and mInfo1 for the second
	 * (info1.xml); a clipY of -1000 means draw adds no clip for that set.
	 */
	Info mInfo;
	Info mInfo1;
	boolean defaultSlideEffect;
	/**
	 * Colour passed to each TouchBar; -1 when the theme gives no colour, and left at 0 when
	 * defaultSlideEffect is false.
	 */
	int seColor;

	/**
	 * One entry per track across both track sets, indexed like curTSPoint and curTEPoint.
	 */
	VirtualTrack[] VT;

	/**
	 * Track count of the first set, taken from info.xml; tracks with an index at or above it
	 * belong to the set from info1.xml.
	 */
	public byte trackNum;
	int songID;

	/**
	 * UI sprites from the game sprite list; fixed indices are used, such as 3 timer, 4 score, 8
	 * pause button, 9 dialog button, 15 touch bar.
	 */
	AngleAbstractSprite[] UISpriteArray;
	TBData[] mTB;
	Led mLed;
	/**
	 * Milliseconds left after Play before the clock is resynced once to the music player's
	 * position.
	 */
	private int checkTime;
	boolean isPlay;
	/**
	 * Pointer index waiting for a track re-check in step, or -1; step resets it to -1 once
	 * handled.
	 */
	int jumpID = -1;
	/**
	 * Wall-clock milliseconds that correspond to media time zero, so curMediaTime = now -
	 * startTime.
	 */
	private long startTime;
	private int saveMediaTime;
	/**
	 * Per first-set track, the pointer index that hit it this step, or -1; step resolves and
	 * clears each entry.
	 */
	int[] isClicked;

	/**
	 * True unless a TB file with index 10 exists; when false, draw shows first-set notes and
	 * second-set notes through two separate T_QIU nodes.
	 */
	boolean isOneP;
	byte curTLID;
	TLData[] mTL;
	MenuUI menu;
	int TotalTime;
	int nearDis;
	float speedOri;// 基础速度

	static final int ID_PAUSE = 1;
	static final int ID_CONTINUE = 2;
	static final int ID_BACKMENU = 3;
	static final int ID_RESTART = 4;
	static final int ID_SCREEN = 5;
	/**
	 * Cursor into speed that getPreTime moves forward or back to match the queried time.
	 */
	int curIndexOfSpeed;

	/**
	 * isUp_UI holds the raised flags per pointer; step copies them to isUp before checking touch
	 * bars.
	 */
	boolean[] isUp_UI = new boolean[3];
	boolean[] isUp = new boolean[3];
	AngleVector[] TouchPos;
	/**
	 * Per pointer, where the last accepted click was; the fallback hit search compares it against
	 * each track's end x.
	 */
	AngleVector[] ClickPos;
	/**
	 * saveTP and TP are the two positions step compares on a re-check: TP picks the track and the
	 * sign of saveTP.mX - TP.mX gives the direction.
	 */
	AngleVector saveTP;
	AngleVector TP;

	Number mScore;
	ScoreFactor stageBar;
	AngleSprite comboBar;
	Time mTime;
	/**
	 * Notes currently in play; noteLoop inserts at index 0, so the end of the list holds the
	 * oldest note and backward loops reach it first.
	 */
	private ArrayList<Note1> aliveNoteL;
	boolean isOneAllDraw;
	Black black;
	Countdown mCD;

	/**
	 * Ring of 10 reusable miss labels; addMiss cycles textIndex through them and textL holds the
	 * ones still animating.
	 */
	Text[] text_Miss;
	ArrayList<Text> textL;
	int textIndex;
	int curNoteIndex;

	UIButton Btn_Pause;
	Dialog Dlg_Pause;
	UIButton[] Btn_Dlg;

	/**
	 * Rows of {target value, ramp length ms, start time ms}; getPreTime reads them to turn media
	 * time into a look-ahead time.
	 */
	private int[][] speed;
	float[][] acc;
	float[][] acc_;
	/**
	 * acc rows followed by acc_ rows, or acc itself when there is no acc_.
	 */
	float[][] accTotal;

	// ---一般点击事件相关---
	private ArrayList<Effect> aliveClickEL;

	/**
	 * When set, Play does nothing and Pause shows the dialog without delay.
	 */
	boolean isLostScreen;

	private ArrayList<NoteData> noteDataV;// 音符数据队列
	// ---UI相关---

	private ArrayList<DrawNode> mDrawElementL;

	/**
	 * Start and end point per track for both sets; the end point is where notes are hit, click
	 * effects appear and miss labels show.
	 */
	AngleVector[] curTSPoint;
	AngleVector[] curTEPoint;
	/**
	 * Four bounds: two vertical then two horizontal; canvasInit builds a default when the theme
	 * gives none.
	 */
	int[] ScreenEdge;
	AngleSprite[] UIBoard;
	/**
	 * 160 * offsetScale; a re-checked touch counts only when TP.mY is at least the first track's
	 * end y minus this.
	 */
	int touchH_Up;
	/**
	 * 80 * offsetScale; the fallback hit search accepts a note whose track end x is closer than
	 * this to the click.
	 */
	int clickOffset;

	// ---特效相关---

	int[] HD_type;

	/**
	 * Static pools per HD id (40 ids): triggers move objects from dead to alive and step moves
	 * finished ones back. They are static so the static TriggerHD_Light can reach them; UIclear
	 * nulls them so the next parseXML allocates fresh ones.
	 */
	static private ArrayList<EP>[] deadHD;
	static private ArrayList<EP>[] aliveHD;

	/**
	 * Keys entries read from parseWay 5 files, indexed by HD id.
	 */
	private HD_KEYS[] keysHD;

	/**
	 * Per track, five click effects chosen by TriggerCE; see the mapping in parseXML.
	 */
	private Effect[][] mClickEffect;

	// ---miss部分相关---
	private int notHitCount;
	/**
	 * Counts behind the end-of-song accuracy, HitCount / (HitCount + notHitCount).
	 */
	private int HitCount;

	/**
	 * Pool of six TouchBars; a hit gets a bar only while SBarDeadV is not empty, and draw returns
	 * finished bars to it.
	 */
	private ArrayList<TouchBar> SBarAliveV;
	private ArrayList<TouchBar> SBarDeadV;
	private int comboCount;

	/**
	 * Per first-set track, the smallest and largest horizontal offset from its end x that still
	 * picks it; the outer tracks reach out by 200.
	 */
	int[][] touchEdge;

	public gameCanvas(final CYActivity current, MenuUI mGameView) {
		super(current);
		// 获得之前UI类对象
		menu = mGameView;
		// The session plays the song selected in the menu's song dialog; songID also picks layouts
		// further down.
		songID = menu.Dlg_Song.mSongMessage.id;
		// 重置最大连击数
		menu.maxCombo = 0;
		// ---初始化部分变量---
		curIndexOfSpeed = 0;
		TouchPos = new AngleVector[3];
		TouchPos[0] = new AngleVector();
		TouchPos[1] = new AngleVector();
		TouchPos[2] = new AngleVector();
		ClickPos = new AngleVector[3];
		ClickPos[0] = new AngleVector();
		ClickPos[1] = new AngleVector();
		ClickPos[2] = new AngleVector();

		TP = new AngleVector();
		saveTP = new AngleVector();
		aliveNoteL = new ArrayList<Note1>(20);

		mInfo = new Info();

		isOneP = true;
		// loadNote must come first: parseXML ends by building notes from noteDataV, which loadNote
		// fills.
		loadNote(menu.Dlg_Song.mSongMessage);

		// parseXML sets TAG, trackNum and seColor, all used further down in this constructor.
		parseXML(menu.Dlg_Song.mSongMessage);

		// Example: 3 acc rows and 2 acc_ rows give 5 rows in accTotal, the acc_ rows at indices 3
		// and 4.
		if (acc_ != null) {
			int accL = acc.length;
			accTotal = new float[acc.length + acc_.length][];
			for (int i = 0; i < accL; i++) {
				accTotal[i] = acc[i];
			}
			for (int i = 0; i < acc_.length; i++) {
				accTotal[i + accL] = acc_[i];
			}
		} else {
			accTotal = acc;
		}
		// ///////////获取UI信息/////////////
		SAXParser parser;
		Sax_SpriteList slHandler = null;
		try {
			parser = SAXParserFactory.newInstance().newSAXParser();
			slHandler = new Sax_SpriteList(mActivity, TAG[18], Tools.FROM_ASSETS);
			InputStream inUI;
			// Songs above 2097 use the TAG[21] layout at scale 1.5, so touchH_Up is 240 and
			// clickOffset 120; other songs use TAG[19] with 160 and 80.
			if (songID > 2097) {
				inUI = mActivity.getResources().getAssets().open(TAG[21]);
				offsetScale = 1.5f;
			} else {
				inUI = mActivity.getResources().getAssets().open(TAG[19]);
				offsetScale = 1.0f;
			}
			touchH_Up = (int) (160 * offsetScale);
			clickOffset = (int) (80 * offsetScale);
			parser.parse(inUI, slHandler);
			inUI.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		UISpriteArray = slHandler.getSprites();

		// Full-screen fade element built from a 16x16 texture; it waits until step or Pause gives
		// it an action.
		black = new Black(this, new AngleSprite(new AngleSpriteLayout(
				mActivity.mGLSurfaceView,
				BitmapLoad.createFromAssets(TAG[20]), 16, 16)));
		black.setAction(ElementOfUI.ACT_WAIT, 0);

		comboBar = new AngleSprite(UISpriteArray[5].roLayout);
		Btn_Pause = new UIButton();
		Btn_Pause.setSprite(UISpriteArray[8], 20);
		Dlg_Pause = new Dialog(this);
		Dlg_Pause.setSprite(UISpriteArray[16], 1000);
		Dlg_Pause.setAction(ElementOfUI.ACT_WAIT, 0);
		// Four slots: continue, restart, back to menu, screen. Slot 1 stays null in challenge
		// mode, so no restart is offered there; at scale 1.0 the buttons sit at y offsets 1, 61,
		// 121 and -95.
		Btn_Dlg = new UIButton[4];
		Btn_Dlg[0] = new UIButton();
		Btn_Dlg[0].setSprite(UISpriteArray[9], 5);
		Btn_Dlg[0].setID(ID_CONTINUE);
		Btn_Dlg[0].addChild(new ElementOfUI(), 0, 0);
		Btn_Dlg[0].children.get(0).setSprite(UISpriteArray[10], 0);
		Dlg_Pause.addChild(Btn_Dlg[0], 0, (int) (1 * offsetScale));

		if (!mActivity.isChallenge) {
			// 是否允许重新开始
			Btn_Dlg[1] = new UIButton();
			Btn_Dlg[1].setSprite(UISpriteArray[9], 5);
			Btn_Dlg[1].setID(ID_RESTART);
			Btn_Dlg[1].addChild(new ElementOfUI(), 0, 0);
			Btn_Dlg[1].children.get(0).setSprite(UISpriteArray[11], 0);
			Dlg_Pause.addChild(Btn_Dlg[1], 0, (int) (61 * offsetScale));
		}

		Btn_Dlg[2] = new UIButton();
		Btn_Dlg[2].setSprite(UISpriteArray[9], 5);
		Btn_Dlg[2].setID(ID_BACKMENU);
		Btn_Dlg[2].addChild(new ElementOfUI(), 0, 0);
		Btn_Dlg[2].children.get(0).setSprite(UISpriteArray[12], 0);
		Dlg_Pause.addChild(Btn_Dlg[2], 0, (int) (121 * offsetScale));

		Btn_Dlg[3] = new UIButton();
		Btn_Dlg[3].setSprite(UISpriteArray[9], 5);
		Btn_Dlg[3].setID(ID_SCREEN);
		Btn_Dlg[3].addChild(new ElementOfUI(), 0, 0);
		Btn_Dlg[3].children.get(0).setSprite(UISpriteArray[17], 0);
		Dlg_Pause.addChild(Btn_Dlg[3], 0, -(int) (95 * offsetScale));

		// With three tracks a third board, UISpriteArray[0], is added; canvasInit places it and
		// draw draws every board.
		if (trackNum == 3) {
			UIBoard = new AngleSprite[3];
			UIBoard[0] = (AngleSprite) UISpriteArray[1];
			UIBoard[1] = (AngleSprite) UISpriteArray[2];
			UIBoard[2] = (AngleSprite) UISpriteArray[0];
		} else {
			UIBoard = new AngleSprite[2];
			UIBoard[0] = (AngleSprite) UISpriteArray[1];
			UIBoard[1] = (AngleSprite) UISpriteArray[2];
		}

		SBarAliveV = new ArrayList<TouchBar>(6);
		SBarDeadV = new ArrayList<TouchBar>(6);
		// Six bars are made up front; at most six touch bars can be active at once.
		for (int i = 0; i < 6; i++) {
			SBarDeadV.add(new TouchBar(this, UISpriteArray[15].roLayout,
					seColor));
		}

		text_Miss = new Text[10];
		for (int i = 0; i < text_Miss.length; i++) {
			text_Miss[i] = new Text(UISpriteArray[14]);
		}
		textL = new ArrayList<Text>(text_Miss.length);
		isOneAllDraw = true;
	}

	/**
	 * Parses the song's note file for the selected difficulty from assets or from the download
	 * folder, keeps its speed and acc tables, and delays every table time by addT.
	 */
	public void loadNote(SongMessage sm) {
		SAXParser parser = null;
		try {
			parser = SAXParserFactory.newInstance().newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
		Sax_Note handler;
		// Machines with more than one core or CPU_MAXHZ above 1000 get a 10 ms delay, others 80
		// ms; both branches differ only in addT.
		if (mActivity.CPU_COUNT > 1 || mActivity.CPU_MAXHZ > 1000) {
			int addT = 10;
			handler = new Sax_Note(addT);
			try {
				InputStream inSong = null;
				if (sm.musicFrom == Tools.FROM_ASSETS) {
					inSong = mActivity.getAssets().open(
							"music/" + sm.id + "/"
									+ sm.selectedDiff + ".xml");
					parser.parse(inSong, handler);
					inSong.close();
				} else if (sm.musicFrom == Tools.FROM_SD_DOWNLOAD) {
					File mp3Dir = new File(mActivity.downPath + "/" + sm.id);
					File file = new File(mp3Dir, sm.selectedDiff + ".xml");
					FileInputStream fisSong = new FileInputStream(file);
					parser.parse(fisSong, handler);
					fisSong.close();
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			int addT = 80;
			handler = new Sax_Note(addT);
			try {
				InputStream inSong = null;
				if (sm.musicFrom == Tools.FROM_ASSETS) {
					inSong = mActivity.getAssets().open(
							"music/" + sm.id + "/"
									+ sm.selectedDiff + ".xml");
					parser.parse(inSong, handler);
					inSong.close();
				} else if (sm.musicFrom == Tools.FROM_SD_DOWNLOAD) {
					File mp3Dir = new File(mActivity.downPath + "/" + sm.id);
					File file = new File(mp3Dir, sm.selectedDiff + ".xml");
					FileInputStream fisSong = new FileInputStream(file);
					parser.parse(fisSong, handler);
					fisSong.close();
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		speed = (int[][]) handler.getData("speed");
		float[][] tempAcc = (float[][]) handler.getData("acc");
		// Rows with fewer than 6 columns become {c0, c1, c2, 0, 0, c3}, so column 5 always holds
		// the time; only the first row's width is checked.
		if (tempAcc[0].length < 6) {
			acc = new float[tempAcc.length][6];
			for (int i = 0; i < tempAcc.length; i++) {
				acc[i] = new float[] { tempAcc[i][0], tempAcc[i][1],
						tempAcc[i][2], 0f, 0f, tempAcc[i][3] };
			}
		} else {
			acc = tempAcc;
		}

		// Example with addT 80: speed start times 0 and 5000 become 80 and 5080, then the first
		// row is put back to 0 below.
		if (mActivity.CPU_COUNT > 1 || mActivity.CPU_MAXHZ > 1000) {
			int addT = 10;
			for (int i = 0; i < speed.length; i++) {
				speed[i][2] += addT;
			}
			for (int i = 0; i < acc.length; i++) {
				acc[i][5] += addT;
			}
		} else {
			int addT = 80;
			// 当配置较低时，需要向后延迟出现的音符时间
			for (int i = 0; i < speed.length; i++) {
				speed[i][2] += addT;
			}
			for (int i = 0; i < acc.length; i++) {
				acc[i][5] += addT;
			}
		}

		// The first speed row must start at time zero so getPreTime never needs a row before it.
		speed[0][2] = 0;
		speedOri = 6.3636365f;
		noteDataV = handler.getNoteDataV();
		// acc_ may be null when the file has none; the constructor checks for that.
		acc_ = (float[][]) handler.getData("acc_");
	}

	/**
	 * Builds one Note1 per note record, then links them; setHeadEnd gets the whole array, so the
	 * second loop must wait until every note exists.
	 */
	public void createNotes(ArrayList<NoteData> noteData) {
		notes = new Note1[noteData.size()];

		for (int i = 0; i < notes.length; i++) {
			notes[i] = new Note1(this, noteData.get(i));
		}

		for (int i = 0; i < notes.length; i++) {
			notes[i].setHeadEnd(notes);
		}
	}

	/**
	 * Loads the theme: sprite list, track geometry and settings from info.xml (plus info1.xml for
	 * a second track set when present), then each effect file listed under "files", and finally
	 * builds the notes.
	 */
	public void parseXML(SongMessage sm) {
		// TAG is static, so this table is created once and reused by later sessions.
		if (TAG == null) {
			TAG = new String[] { "/spriteList.xml", "/info.xml", "trackS",
					"trackE", "op", "vTrack", "s_dType", "s_mType", "s_lType",
					"s_t0Anim", "s_isDLTail", "s_clip", "edge", "LHP", "LHP2",
					"s_defaultSE", "s_SEcolor", "files", "game",
					"game/UIsL.xml", "black.png", "game/UIsL_.xml",
					"/info1.xml" };
		}
		SAXParser parser = null;
		Sax_SpriteList slHandler = null;
		try {

			parser = SAXParserFactory.newInstance().newSAXParser();
			InputStream in;
			slHandler = new Sax_SpriteList(mActivity, sm);
			if (sm.themeDataFrom == Tools.FROM_ASSETS) {
				in = mActivity.getResources().getAssets()
						.open(sm.themeDataPath + TAG[0]);
			} else {
				in = new FileInputStream(sm.themeDataPath + TAG[0]);
			}
			parser.parse(in, slHandler);
			in.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException stops here before mSpriteArray, tracks or notes are set up; draw's
			// first call checks mSpriteArray for null and ends the game through message 22.
			return;
		}

		mSpriteArray = slHandler.getSprites();
		// ---同步精灵部分---

		Sprite.mSpriteSynArray = null;
		// One sync Sprite per non-null theme sprite, at the same index; restart resets each of
		// them.
		Sprite.mSpriteSynArray = new Sprite[mSpriteArray.length];
		for (int i = 0; i < Sprite.mSpriteSynArray.length; i++) {
			if (mSpriteArray[i] != null) {
				Sprite.mSpriteSynArray[i] = new Sprite();
			}
		}

		Sax_Info infoHandler = new Sax_Info();
		Sax_Info infoHandler1 = null;
		InputStream inInfo;
		InputStream inInfo1;
		int[][][] TSPoints = null;
		int[][][] TEPoints = null;
		int[][][] TSPoints1 = null;
		int[][][] TEPoints1 = null;

		try {
			if (sm.themeDataFrom == Tools.FROM_ASSETS) {
				inInfo = mActivity.getResources().getAssets()
						.open(sm.themeDataPath + TAG[1]);
			} else {
				inInfo = new FileInputStream(sm.themeDataPath + TAG[1]);
			}
			parser.parse(inInfo, infoHandler);
			inInfo.close();
			// When info1.xml cannot be opened, the IOException is caught before infoHandler1 is
			// assigned, so it stays null and every second-set step below is skipped.
			if (sm.themeDataFrom == Tools.FROM_ASSETS) {
				inInfo1 = mActivity.getResources().getAssets()
						.open(sm.themeDataPath + TAG[22]);
			} else {
				inInfo1 = new FileInputStream(sm.themeDataPath + TAG[22]);
			}
			mInfo1 = new Info();
			infoHandler1 = new Sax_Info();
			parser.parse(inInfo1, infoHandler1);
			inInfo1.close();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		TSPoints = (int[][][]) infoHandler.getData(TAG[2]);
		TEPoints = (int[][][]) infoHandler.getData(TAG[3]);
		// The track count comes from the number of end-point lists; start and end lists are read
		// at the same indices.
		trackNum = (byte) TEPoints.length;

		int trackCount = trackNum;
		// Only first-set tracks take clicks; second-set notes map onto them through trackID %
		// trackNum in step.
		isClicked = new int[trackCount];
		for (int i = 0; i < isClicked.length; i++) {
			isClicked[i] = -1;
		}

		if (infoHandler1 != null) {
			TSPoints1 = (int[][][]) infoHandler1.getData(TAG[2]);
			TEPoints1 = (int[][][]) infoHandler1.getData(TAG[3]);
			trackCount += TSPoints1.length;
		}

		// Each track's point comes from the first row of its list, columns 1 and 2 as x and y.
		curTSPoint = new AngleVector[trackCount];
		curTEPoint = new AngleVector[trackCount];
		for (int i = 0; i < trackNum; i++) {
			curTSPoint[i] = new AngleVector(TSPoints[i][0][1], TSPoints[i][0][2]);
			curTEPoint[i] = new AngleVector(TEPoints[i][0][1], TEPoints[i][0][2]);
		}
		if (TEPoints1 != null) {
			for (int i = 0; i < TEPoints1.length; i++) {
				curTSPoint[trackNum + i] = new AngleVector(TSPoints1[i][0][1],
						TSPoints1[i][0][2]);
				curTEPoint[trackNum + i] = new AngleVector(TEPoints1[i][0][1],
						TEPoints1[i][0][2]);
			}
		}

		// Example with end x at -150, 0 and 150: track 0 covers [-200, 76], track 1 [-76, 76],
		// track 2 [-76, 200], each border being half the gap plus 1.
		touchEdge = new int[trackNum][2];
		for (int i = 0; i < trackNum; i++) {
			if (i == 0) {
				touchEdge[i][0] = -200;
				touchEdge[i][1] = (int) ((curTEPoint[i + 1].mX - curTEPoint[i].mX) / 2.0f) + 1;
			} else if (i == trackNum - 1) {
				touchEdge[i][0] = -(int) ((curTEPoint[i].mX - curTEPoint[i - 1].mX) / 2.0f) - 1;
				touchEdge[i][1] = 200;
			} else {
				touchEdge[i][0] = -(int) ((curTEPoint[i].mX - curTEPoint[i - 1].mX) / 2.0f) - 1;
				touchEdge[i][1] = (int) ((curTEPoint[i + 1].mX - curTEPoint[i].mX) / 2.0f) + 1;
			}
		}

		// The point arrays are published statically for VirtualTrack use.
		VirtualTrack.glPoints[0] = curTSPoint;
		VirtualTrack.glPoints[1] = curTEPoint;

		// 附带做一个虚拟轨道对象生成
		VT = new VirtualTrack[curTEPoint.length];
		VirtualTrack[] tempVT = (VirtualTrack[]) infoHandler.getVT(TAG[5]);
		if (tempVT.length == 1) {
			for (int i = 0; i < trackNum; i++) {
				VT[i] = tempVT[0];
			}
		} else {
			for (int i = 0; i < trackNum; i++) {
				VT[i] = tempVT[i];
			}
		}
		if (infoHandler1 != null) {
			tempVT = (VirtualTrack[]) infoHandler1.getVT(TAG[5]);
			if (tempVT.length == 1) {
				for (int i = 0; i < VT.length - trackNum; i++) {
					VT[i + trackNum] = tempVT[0];
				}
			} else {
				for (int i = 0; i < VT.length - trackNum; i++) {
					VT[i + trackNum] = tempVT[i];
				}
			}
		}
		mInfo.setOP((int[]) infoHandler.getData(TAG[4]));
		mInfo.setDT((String) infoHandler.getData(TAG[6]));
		mInfo.setMT((String) infoHandler.getData(TAG[7]));
		mInfo.set0A((String) infoHandler.getData(TAG[9]));
		mInfo.setIsDLT((String) infoHandler.getData(TAG[10]));
		mInfo.setCY((String) infoHandler.getData(TAG[11]));
		if (infoHandler1 != null) {
			mInfo1.setOP((int[]) infoHandler1.getData(TAG[4]));
			mInfo1.setDT((String) infoHandler1.getData(TAG[6]));
			mInfo1.setMT((String) infoHandler1.getData(TAG[7]));
			mInfo1.set0A((String) infoHandler1.getData(TAG[9]));
			mInfo1.setIsDLT((String) infoHandler1.getData(TAG[10]));
			mInfo1.setCY((String) infoHandler1.getData(TAG[11]));
		}

		// The slide effect is on when the tag is missing; its colour is read only while it is on.
		String tStr = (String) infoHandler.getData(TAG[15]);
		if (tStr == null) {
			defaultSlideEffect = true;
		} else {
			defaultSlideEffect = Boolean.parseBoolean(tStr);
		}
		if (defaultSlideEffect) {
			tStr = (String) infoHandler.getData(TAG[16]);
			if (tStr == null) {
				seColor = -1;
			} else {
				// Decoded as a long, so an ARGB value with a high alpha byte fits.
				seColor = Long.decode(tStr).intValue();
			}
		}
		// May be null when the theme has no edge tag; canvasInit then fills in a default.
		ScreenEdge = (int[]) infoHandler.getData(TAG[12]);

		// Songs above 2144 store the parameter as rows; older ones give one row, where a 4-value
		// row {a, b, c, d} is widened to {a, b, c, c, d} and other lengths leave row 0 null, which
		// canvasInit skips.
		if (songID > 2144) {
			SomeWithAnimation.lhParam = (float[][]) infoHandler.getData(TAG[13]);
		} else {
			float[] tLHP = (float[]) infoHandler.getData(TAG[13]);
			if (tLHP != null) {
				SomeWithAnimation.lhParam = new float[1][];
				if (tLHP.length == 5) {
					SomeWithAnimation.lhParam[0] = tLHP;
				} else if (tLHP.length == 4) {
					SomeWithAnimation.lhParam[0] = new float[] { tLHP[0],
							tLHP[1], tLHP[2], tLHP[2], tLHP[3] };
				}
			}
		}

		ArrayList<FileNode> fileV = (ArrayList<FileNode>) infoHandler.getData(TAG[17]);

		// The static pools and HD_type are allocated only when missing (40 HD ids); the key, TL
		// and TB tables hold 10 entries each.
		if (deadHD == null) {
			deadHD = new ArrayList[40];
			aliveHD = new ArrayList[40];
			HD_type = new int[40];
		}
		if (keysHD == null) {
			keysHD = new HD_KEYS[10];
		}
		if (mTL == null) {
			mTL = new TLData[10];
		}
		if (mTB == null) {
			mTB = new TBData[10];
		}

		mDrawElementL = new ArrayList<DrawNode>();

		DefaultHandler dh = null;
		// Each listed file's parseWay chooses its parser: 1 Sax_Effect, 2 Sax_Lz, 3, 4 and 6
		// Sax_MultiEffect, 5 Sax_Array.
		for (int i = 0; i < fileV.size(); i++) {
			FileNode tempFN = fileV.get(i);
			if (tempFN.parseWay == 1) {
				dh = new Sax_Effect(mSpriteArray);
			} else if (tempFN.parseWay == 4 || tempFN.parseWay == 3
					|| tempFN.parseWay == 6) {
				dh = new Sax_MultiEffect(mSpriteArray);
			} else if (tempFN.parseWay == 2) {
				dh = new Sax_Lz(mSpriteArray);
			} else if (tempFN.parseWay == 5) {
				dh = new Sax_Array();
			}
			try {
				if (sm.themeDataFrom == Tools.FROM_ASSETS) {
					inInfo = mActivity.getResources().getAssets()
							.open(sm.themeDataPath + "/" + tempFN.path);
				} else {
					inInfo = new FileInputStream(sm.themeDataPath + "/"
							+ tempFN.path);
				}
				parser.parse(inInfo, dh);
				inInfo.close();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Keys entry: type 0 keeps a draw-node index and a stop flag in data plus speed
			// factors in dataF, type 1 keeps a TL id, type 2 keeps data and per-port lists in
			// data2; TriggerHD_ek reads them.
			if (tempFN.parseWay == 5) {
				Sax_Array tempSax = (Sax_Array) dh;
				int hdID = Integer.parseInt((String) tempSax
						.getData("s_hdId"));
				HD_type[hdID] = 3;
				keysHD[hdID] = new HD_KEYS();
				int type = Integer.parseInt((String) tempSax.getData("s_type"));
				keysHD[hdID].type = type;
				if (type == 0) {
					keysHD[hdID].data = (int[]) tempSax.getData("data");
					keysHD[hdID].dataF = (float[]) tempSax.getData("dataF");
				} else if (type == 1) {
					keysHD[hdID].data = new int[1];
					keysHD[hdID].data[0] = Integer
							.parseInt((String) tempSax.getData("s_tlId"));
				} else if (type == 2) {
					keysHD[hdID].data = (int[]) tempSax.getData("data");
					keysHD[hdID].data2 = (int[][][]) tempSax.getData("data2");
				}
			} else if (tempFN.parseWay == 1) {// 单个特效
				Sax_Effect tempSax = (Sax_Effect) dh;
				Effect tempE = (Effect) tempSax.getEffect(null);
				// An effect with no time table becomes a pool of hd_count copies that is triggered
				// on demand and drawn through a T_HD node; a timed one runs on its own as a
				// T_EFFECT node.
				if (tempE.time == null) {
					int hdID = tempSax.getHDID();
					HD_type[hdID] = 1;
					int hd_count = tempSax.getHDCount();
					deadHD[hdID] = new ArrayList<EP>(hd_count);
					aliveHD[hdID] = new ArrayList<EP>(hd_count);
					for (int k = 0; k < hd_count; k++) {
						deadHD[hdID].add(tempE.copySelf());
					}// 增加预留对象
					mDrawElementL.add(new DrawNode(DrawNode.T_HD, hdID));
				} else {
					mDrawElementL.add(new DrawNode(DrawNode.T_EFFECT, tempE));
				}
			} else if (tempFN.parseWay == 2) {// 单个Lz
				Sax_Lz tempSax = (Sax_Lz) dh;
				PS tempL = tempSax.getPS();
				// Same split as for effects: an untimed PS becomes a pool of copies under HD type
				// 2, a timed one a single T_LZ node.
				if (tempL.time == null) {
					int hdID = tempSax.getHDID();
					int hd_count = tempSax.getHDCount();
					HD_type[hdID] = 2;
					deadHD[hdID] = new ArrayList<EP>(hd_count);
					aliveHD[hdID] = new ArrayList<EP>(hd_count);
					for (int k = 0; k < hd_count; k++) {
						deadHD[hdID].add(tempL.copySelf());
					}// 增加预留对象
					mDrawElementL.add(new DrawNode(DrawNode.T_HD, hdID));
				} else {
					mDrawElementL.add(new DrawNode(DrawNode.T_LZ, tempL));
				}
			} else if (tempFN.parseWay == 6) {// TL
				Sax_MultiEffect tempSax = (Sax_MultiEffect) dh;
				mTL[tempSax.index] = new TLData(tempSax, trackNum);
			} else if (tempFN.parseWay == 3) {// TB
				Sax_MultiEffect tempSax = (Sax_MultiEffect) dh;
				int tIndex = tempSax.index;
				// TB index 0 and index 10 each add a T_QIU node, which is where draw places the
				// notes; index 10 also turns isOneP off and is not stored in mTB.
				if (tIndex == 0) {
					mDrawElementL.add(new DrawNode(DrawNode.T_QIU, 0));
				} else if (tIndex == 10) {
					isOneP = false;
					mDrawElementL.add(new DrawNode(DrawNode.T_QIU, 10));
				}
				if (tIndex < 10) {
					mTB[tIndex] = new TBData(tempSax, trackNum, songID);
				}
			} else if (tempFN.parseWay == 4) {// CE
				Sax_MultiEffect tempSax = (Sax_MultiEffect) dh;
				Effect[][] tempEs = (Effect[][]) tempSax.getEffect("click");
				// Click effects are one row per track, second set included, by 5 slots: slot 0
				// for hold notes, 1-3 for low, mid and high hit levels, 4 for slide ends. Track k
				// takes row k modulo the file's rows, so one row serves every track. Files
				// with 1 or 2 columns fill slots 1-4 with the last column, with 3 columns slot 1
				// is copied to 1-3, and with 5 they map directly.
				mClickEffect = new Effect[curTEPoint.length][5];
				for (int k = 0; k < mClickEffect.length; k++) {
					int tempRow = k % tempEs.length;
					mClickEffect[k][0] = (Effect) tempEs[tempRow][0].copySelf();
				}
				int tempLength = tempEs[0].length;
				if (tempLength <= 2) {
					for (int k = 0; k < mClickEffect.length; k++) {
						int tempRow = k % tempEs.length;
						for (int z = 1; z < mClickEffect[k].length; z++) {
							mClickEffect[k][z] = (Effect) tempEs[tempRow][tempLength - 1]
									.copySelf();
						}
					}
				} else if (tempLength == 3) {
					for (int k = 0; k < mClickEffect.length; k++) {
						int tempRow = k % tempEs.length;
						mClickEffect[k][1] = (Effect) tempEs[tempRow][1].copySelf();
						mClickEffect[k][2] = (Effect) tempEs[tempRow][1].copySelf();
						mClickEffect[k][3] = (Effect) tempEs[tempRow][1].copySelf();
						mClickEffect[k][4] = (Effect) tempEs[tempRow][2].copySelf();
					}
				} else if (tempLength == 5) {
					for (int k = 0; k < mClickEffect.length; k++) {
						int tempRow = k % tempEs.length;
						for (int z = 1; z < mClickEffect[k].length; z++) {
							mClickEffect[k][z] = (Effect) tempEs[tempRow][z].copySelf();
						}
					}
				}
				// The list is shared with the draw node, so TriggerCE's additions are seen by both
				// step and draw.
				aliveClickEL = new ArrayList<Effect>(6);
				mDrawElementL.add(new DrawNode(DrawNode.T_CLICKEFFECT, aliveClickEL));
			}
		}
		// Built last because notes need trackNum, the track points and the effect tables set
		// above.
		createNotes(noteDataV);
	}

	/**
	 * Sets defaults and places the UI for the current screen; it creates mScore, mTime, mLed,
	 * stageBar and mCD, which step and draw use.
	 */
	void canvasInit() {
		// 给予一个最小值
		if (ScreenEdge == null) {
			// 判定偏移的修改
			int to;
			// The default edges widen the view by 31 for songs above 2097 and by 20 otherwise,
			// e.g. {-20, VPH + 20, -VPW/2 - 20, VPW/2 + 20}.
			if (songID > 2097) {
				to = 31;
			} else {
				to = 20;
			}
			ScreenEdge = new int[] { -to, Tools.VPH + to, -Tools.VPW / 2 - to,
					Tools.VPW / 2 + to };
		}
		// 处理长按照灯特效预设安排
		float[][] tLHP = SomeWithAnimation.lhParam;
		if (tLHP != null) {
			int tCount = tLHP.length;
			SomeWithAnimation.eLight = new Effect[tCount][][];
			SomeWithAnimation.Light_p = new byte[tCount][][];
			for (int i = 0; i < tCount; i++) {
				float[] lhParam = tLHP[i];
				if (lhParam == null||lhParam[4]==0) {
					continue;
				}
				int row = (int) (Tools.VPH / lhParam[3]);
				int col = (int) (Tools.VPW / lhParam[2]) + 2;
				SomeWithAnimation.eLight[i] = new Effect[row][col];
				SomeWithAnimation.Light_p[i] = new byte[row][col];
			}
		}

		black.init();
		Dlg_Pause.Init(0, Tools.VPH / 2);
		Dlg_Pause.setBack(black.mainSprite);
		if (UISpriteArray[4] == null) {
			mScore = new Number(null);
		} else {
			mScore = new Number(UISpriteArray[4].roLayout);
		}

		int temp;
		// With three tracks the score and third board sit at the top, moved up by OY / SCREENBI
		// when the screen height is below VH; with two tracks the pause button follows the
		// narrower of the screen and the virtual width.
		if (trackNum == 3) {
			temp = Tools.VPW / 2;
			if (mActivity.SH < Tools.VH) {
				int tempoy = (int) (AngleUI.OY / Tools.SCREENBI);
				mScore.init(0, 20 - tempoy);
				UIBoard[2].mPosition.set(0, -tempoy);
				mTime = new Time(UISpriteArray[3].roLayout, -151, 19 - tempoy);
				Btn_Pause.setPos(temp, -tempoy);
			} else {
				mScore.init(0, 20);
				UIBoard[2].mPosition.set(0, 0);
				mTime = new Time(UISpriteArray[3].roLayout, -151, 19);
				Btn_Pause.setPos(temp, 0);
			}
		} else {
			if (mActivity.SW >= Tools.VW) {
				temp = Tools.VPW / 2;
			} else {
				temp = (int) (mActivity.SW / Tools.SCREENBI / 2);
			}
			mTime = new Time(UISpriteArray[3].roLayout, -temp + 7, 19);
			Btn_Pause.setPos(temp, 0);
		}
		UIBoard[0].mPosition.set(-temp, Tools.VPH / 2);
		UIBoard[1].mPosition.set(temp, Tools.VPH / 2);

		// The led follows UIBoard[1] and the stage bar UIBoard[0]; the combo bar takes
		// UIBoard[0]'s position too.
		mLed = new Led(UISpriteArray[6].roLayout, UIBoard[1]);
		stageBar = new ScoreFactor(UISpriteArray[7], UIBoard[0]);
		comboBar.mPosition.set(UIBoard[0].mPosition);

		mCD = new Countdown(this, UISpriteArray[13], 0, Tools.VPH / 2);
		mCD.setAction(ElementOfUI.ACT_WAIT, 0);
		mScore.setNum(0);
	}

	/**
	 * Starts or resumes play: startTime is set so the clock carries on from curMediaTime, and
	 * checkTime arms a resync 500 ms later.
	 */
	public void Play() {
		if (isLostScreen) {
			return;
		}
		mActivity.Music.play();
		checkTime = 500;
		startTime = System.currentTimeMillis() - curMediaTime;
		isPlay = true;
	}

	/**
	 * While playing, stops the clock and brings in the pause dialog, at once when the screen was
	 * lost and with 100 otherwise; the music is paused only before its end. When already stopped,
	 * it cancels a running countdown and makes sure the dialog is coming in.
	 */
	public void Pause() {
		if (isPlay) {
			isPlay = false;
			if (isLostScreen) {
				Dlg_Pause.setAction(ElementOfUI.ACT_IN, 0);
			} else {
				Dlg_Pause.setAction(ElementOfUI.ACT_IN, 100);
			}
			// 如果已经自动停止，则不需要进行暂停
			if (curMediaTime < TotalTime) {
				mActivity.Music.pause();
			}
		} else {
			if (mCD != null) {
				if (mCD.action != ElementOfUI.ACT_WAIT) {
					mCD.setAction(ElementOfUI.ACT_WAIT, 0);
				}
			}
			if (Dlg_Pause.action != ElementOfUI.ACT_IN) {
				Dlg_Pause.setAction(ElementOfUI.ACT_IN, 0);
			}
		}
	}

	/**
	 * Resets the session so the song can start over: combo and score state, sync sprites, timed
	 * effects, touch bars, pooled effects and light grids go back to their start, and the notes
	 * are rebuilt.
	 */
	public void restart() {
		curTLID = 0;
		menu.maxCombo = 0;
		for (int i = 0; i < Sprite.mSpriteSynArray.length; i++) {
			if (Sprite.mSpriteSynArray[i] != null) {
				Sprite.mSpriteSynArray[i].restart();
			}
		}
		if (aliveClickEL != null) {
			aliveClickEL.clear();
		}

		// 基础图像效果清空
		Effect tempE;
		PS tempL;
		DrawNode tempDN;
		for (int i = 0; i < mDrawElementL.size(); i++) {
			tempDN = mDrawElementL.get(i);
			if (tempDN.type == DrawNode.T_LZ) {
				tempL = (PS) tempDN.obj;
				tempL.timeIndex = -1;
				tempL.clearLz();
			} else if (tempDN.type == DrawNode.T_EFFECT) {
				tempE = (Effect) tempDN.obj;
				tempE.timeIndex = -1;
				tempE.mSG.lifeState = SomeWithAnimation.LS_NOSTART;
			}
		}
		Dlg_Pause.setAction(ElementOfUI.ACT_OUT, 0);
		aliveNoteL.clear();
		textL.clear();
		curNoteIndex = 0;
		mLed.setLevel(0);
		mScore.setNum(0);
		stageBar.clear();
		notHitCount = 0;
		HitCount = 0;
		comboCount = 0;

		// Every active touch bar goes back to the free pool.
		for (int i = SBarAliveV.size() - 1; i >= 0; i--) {
			SBarDeadV.add(SBarAliveV.remove(i));
		}
		// 取出所有激活的对象
		if (aliveHD != null) {
			for (int i = 0; i < aliveHD.length; i++) {
				if (aliveHD[i] == null) {
					continue;
				}

				if (HD_type[i] == 2) {
					for (int k = aliveHD[i].size() - 1; k >= 0; k--) {
						PS tempPS = (PS) aliveHD[i].remove(k);
						tempPS.clearLz();
						deadHD[i].add(tempPS);
					}
				} else {
					for (int k = aliveHD[i].size() - 1; k >= 0; k--) {
						deadHD[i].add(aliveHD[i].remove(k));
					}
				}
			}
		}

		// 灯光效果复原
		if (SomeWithAnimation.lhParam != null) {
			Effect[][] tempArray;
			byte[][] tt;
			for (int z = 0; z < SomeWithAnimation.lhParam.length; z++) {
				tempArray = SomeWithAnimation.eLight[z];
				if (tempArray == null) {
					continue;
				}
				tt = SomeWithAnimation.Light_p[z];
				for (int i = 0; i < tempArray.length; i++) {
					for (int k = 0; k < tempArray[i].length; k++) {
						tt[i][k] = 0;
						tempE = tempArray[i][k];
						if (tempE != null) {
							tempE.LPID = -1;
							tempArray[i][k] = null;
						}
					}
				}
			}
		}

		notes = null;
		createNotes(noteDataV);
		isOneAllDraw = true;
	}

	/**
	 * Each block of 31 combos raises the stage factor, capped by the factor < 16 check; e.g. going
	 * from 30 to 31 moves 30 / 31 = 0 to 31 / 31 = 1 and calls factorUp. The score gains factor *
	 * (int)(100 * clickLevel), e.g. factor 2 and clickLevel 0.75 give 150.
	 */
	private void comboAdd() {
		int temp = comboCount / 31;
		comboCount++;
		if (comboCount / 31 > temp && stageBar.factor < 16) {
			stageBar.factorUp();
		}
		mScore.addNum(stageBar.factor * (int) (100 * Led.clickLevel));
		HitCount++;
	}

	/**
	 * Stores the combo as the best if higher, takes factor * 50 points off the score, then resets
	 * combo and factor and counts the miss.
	 */
	public void comboClear() {
		if (comboCount > menu.maxCombo) {
			menu.maxCombo = comboCount;
		}
		mScore.addNum(-stageBar.factor * 50);
		comboCount = 0;
		stageBar.clear();
		notHitCount++;
	}

	@Override
	public void step() throws InterruptedException {
		if (isPlay) {
			saveMediaTime = curMediaTime;
			curMediaTime = (int) (System.currentTimeMillis() - startTime);

			// Frames are at least 17 ms: a 10 ms gap sleeps 7 ms and adds those 7 ms to
			// curMediaTime, so step becomes 17.
			step = curMediaTime - saveMediaTime;
			if (step < 17) {
				Thread.sleep(17 - step);
				curMediaTime += 17 - step;
				step = 17;
			}
			// 开始播放一段时间后用音乐实际播放时间校准
			if (checkTime > 0) {
				checkTime -= step;
				if (checkTime <= 0) {
					curMediaTime = mActivity.Music.getCurPlayTime();
					startTime = System.currentTimeMillis() - curMediaTime;
					step = curMediaTime - saveMediaTime;
				}
			}
			if (curMediaTime < TotalTime) {
				EffectWithVT.savePreTime = curPreTime;
				curPreTime = getPreTime(curMediaTime);
				// The look-ahead time is recomputed every frame; tail spacing is a 44th of it.
				Note.tailDisTime = curPreTime / 44;
				// Adds at most one note per frame.
				noteLoop();
				Note1 tempN;
				int k;
				int result;
				for (k = aliveNoteL.size() - 1; k >= 0; k--) {
					tempN = aliveNoteL.get(k);
					result = tempN.Step();
					// Results 4 and -2 count as a miss; -2 also drops the note, and -1 drops it
					// without a miss. The loop runs backward so removals do not skip entries.
					if (result == 4 || result == -2) {
						addMiss(tempN.trackID);
						comboClear();
						if (result == -2) {
							aliveNoteL.remove(k);
						}
					} else if (result == -1) {
						// 此为死亡的情况
						aliveNoteL.remove(k);
					}
				}

				// 处理其tail绘制的情况
				for (k = aliveNoteL.size() - 1; k >= 0; k--) {
					tempN = aliveNoteL.get(k);
					if (tempN.endLink != null) {
						tempN.genP1P2();
					}
				}
				if (jumpID >= 0) {
					TouchBar tTB;
					TouchBar curTB = null;
					Note1 endNote;
					boolean isOK = true;
					// Finds the touch bar owned by the re-checked pointer; its end note blocks the
					// re-check when it has an end link, when other is 1, or when dir is 1-8 while
					// oTrackID is -1.
					for (k = SBarAliveV.size() - 1; k >= 0; k--) {
						tTB = SBarAliveV.get(k);
						if (tTB.PointerID == jumpID) {
							curTB = tTB;
							endNote = tTB.eNote;
							if (endNote != null
									&& (endNote.endLink != null
											|| endNote.other == 1 || (endNote.dir > 0
											&& endNote.dir < 9 && tTB.oTrackID == -1))) {
								isOK = false;
							}
							break;
						}

					}
					if (isOK) {
						// The touch must be no higher than touchH_Up above the first track's end
						// y; the track is the first one whose touchEdge range holds the x offset.
						if (TP.mY >= (curTEPoint[0].mY - touchH_Up)) {
							byte theTrack = -1;
							for (byte k1 = 0; k1 < trackNum; k1++) {
								float dis = TP.mX - curTEPoint[k1].mX;
								if (dis >= touchEdge[k1][0]
										&& dis <= touchEdge[k1][1]) {
									theTrack = k1;
									break;
								}
							}
							if (theTrack != -1) {
								boolean isTemp = true;
								if (curTB != null) {
									int tOTrackID = curTB.oTrackID;
									if (tOTrackID != -1) {
										// oTrackID of 100 or more packs a direction and a track:
										// 305 gives direction 3, track 5. Directions 2-4 block a
										// track at or right of it when TP.mX is greater than
										// saveTP.mX, directions 6-8 one at or left of it when
										// TP.mX is smaller.
										if (tOTrackID >= 100) {
											int tDir = tOTrackID / 100;
											tOTrackID %= 100;
											if (tDir > 1 && tDir < 5) {
												if (saveTP.mX - TP.mX < 0
														&& theTrack >= tOTrackID) {
													isTemp = false;
												}
											} else if (tDir > 5 && tDir < 9) {
												if (saveTP.mX - TP.mX > 0
														&& theTrack <= tOTrackID) {
													isTemp = false;
												}
											}
										} else if (tOTrackID >= 50) {
											tOTrackID -= 50;
											if ((tOTrackID - curTB.eTrackID)
													* (saveTP.mX - TP.mX) > 0) {
												if ((theTrack >= tOTrackID && theTrack <= curTB.eTrackID)
														|| (theTrack <= tOTrackID && theTrack >= curTB.eTrackID)) {
													isTemp = false;
												}
											}
										} else {
											// Example: oTrackID 3, eTrackID 1, saveTP.mX 200,
											// TP.mX 100 make (3 - 1) * 100 > 0; theTrack 2 gives 2
											// * 1 >= 0 and is blocked, theTrack 4 gives 2 * -1 and
											// is allowed.
											if ((tOTrackID - curTB.eTrackID)
													* (saveTP.mX - TP.mX) > 0) {
												if ((tOTrackID - curTB.eTrackID)
														* (tOTrackID - theTrack) >= 0) {
													isTemp = false;
												}

											}

										}
									}
								}
								// An accepted re-check is treated as a new click on that track,
								// and the pointer's old bar is raised at saveTP.
								if (isTemp) {
									isClicked[theTrack] = jumpID;
									ClickPos[jumpID].set(TP);
									if (curTB != null) {
										curTB.mIsUp = true;
										curTB.mUpPos.set(saveTP);
									}
								}
							}
						}
					}
					jumpID = -1;
				}
				// 处理时间轨道点击情况
				for (byte k1 = 0; k1 < isClicked.length; k1++) {
					int tempP = isClicked[k1];
					if (tempP != -1) {
						boolean isYou = false;
						for (int z = aliveNoteL.size() - 1; z >= 0; z--) {
							// 如果为长条，则不可
							tempN = aliveNoteL.get(z);
							if (tempN.type == 3 || k1 != tempN.trackID % trackNum
											|| tempN.headLink != null
											|| !tempN.isHappen()
											|| tempN.leaveType != 0) {
								continue;
							}
							else {
								if (tempN.dir == 0 || tempN.other == 1) {
									tapNote(tempN, false);
								} else {
									tempN.leaveType = -1;
								}
							}
							int tempSize = SBarDeadV.size();
							if (tempSize > 0) {
								TouchBar tempTB = SBarDeadV.remove(tempSize - 1);
								tempTB.Clicked(tempP, tempN);
								SBarAliveV.add(tempTB);
							}
							isYou = true;
							break;
						}

						// When the clicked track has no eligible note, any eligible note whose
						// track end x is less than clickOffset from the click is taken, e.g.
						// clickOffset 80 rejects a note at x 0 for a click at x 130.
						if (!isYou) {
							for (int z = aliveNoteL.size() - 1; z >= 0; z--) {
								tempN = aliveNoteL.get(z);
								if ((Math.abs(curTEPoint[tempN.trackID].mX - ClickPos[tempP].mX) < clickOffset)
										&& tempN.type != 3
										&& tempN.headLink == null
										&& tempN.isHappen()
										&& tempN.leaveType == 0) {
									if (tempN.dir == 0 || tempN.other == 1) {
										tapNote(tempN, false);
									} else {
										tempN.leaveType = -1;
									}
									int tempSize = SBarDeadV.size();
									if (tempSize > 0) {
										TouchBar tempTB = SBarDeadV.remove(tempSize - 1);
										tempTB.Clicked(tempP, tempN);
										SBarAliveV.add(tempTB);
									}
									break;
								}
							}
						}
						isClicked[k1] = -1;
					}
				}
				int i;

				// The flags are copied before bars are checked, and afterward only flags that were
				// true in the copy are cleared in isUp_UI, so a flag raised after the copy lasts
				// to the next step.
				for (i = isUp.length - 1; i >= 0; i--) {
					isUp[i] = isUp_UI[i];
				}
				// 长条部分滑动情况处理
				int result1;
				TouchBar tempTB;
				Note1 theNote;
				Note1 theNote2;
				// Each bar reports a code: 1 breaks the link, 8 is a miss, 3 finishes a slide on
				// the end note, 2 and 6 end the link and tap the end note as a slide, 5 taps the
				// start note, 7 scores the end of a slide and removes its note; 1, 8 and 4 stop
				// the vibration.
				for (k = SBarAliveV.size() - 1; k >= 0; k--) {
					tempTB = SBarAliveV.get(k);
					result1 = tempTB.check();
					if (result1 == 1) {
						tempTB.sNote.LinkBreak();
						mActivity.zhenDong.Stop();
					} else if (result1 == 8) {
						addMiss(tempTB.sNote.trackID);
						comboClear();
						mActivity.zhenDong.Stop();
					}
					else if (result1 == 3) {
						Note1 tempN1 = tempTB.eNote;
						tempN1.Clicked_Slide();
						tempTB.sNote.LinkOver();
						comboAdd();
						TriggerCE(tempN1, 4);
						tempN1.LinkBreak();
					} else if (result1 == 4) {
						mActivity.zhenDong.Stop();
					} else if (result1 == 2) {
						tempTB.sNote.LinkOver();
						tapNote(tempTB.eNote, true);
						tempTB.changeTrack();
					} else if (result1 == 5) {
						theNote2 = tempTB.sNote;
						tapNote(theNote2, false);
						theNote2.TL_DIR();
					} else if (result1 == 7) {
						// 滑动到达终点
						theNote2 = tempTB.sNote;
						theNote2.TL_DIR();
						comboAdd();
						if (theNote2.endZhenLength > 0) {
							mActivity.zhenDong.playVibrate(theNote2.endZhenLength);
						}
						aliveNoteL.remove(theNote2);
					} else if (result1 == 6) {
						tempTB.sNote.LinkOver();
						theNote = tempTB.eNote;
						tapNote(theNote, true);
						theNote.TL_DIR();
					}
				}

				for (i = isUp.length - 1; i >= 0; i--) {
					if (isUp[i]) {
						isUp_UI[i] = false;
					}
				}
				// 特效部分
				DrawNode tempDN;
				Effect tempE;
				PS tempL;
				for (i = mDrawElementL.size() - 1; i >= 0; i--) {
					tempDN = mDrawElementL.get(i);
					if (tempDN.type == DrawNode.T_EFFECT) {
						tempE = (Effect) tempDN.obj;
						tempE.run(curMediaTime);
					} else if (tempDN.type == DrawNode.T_LZ) {
						tempL = (PS) tempDN.obj;
						tempL.run(curMediaTime);
					} else if (tempDN.type == DrawNode.T_CLICKEFFECT) {
						// 要素为短暂的对象
						ArrayList<Effect> tempAliveNL = (ArrayList<Effect>) (tempDN.obj);
						// Click effects leave the shared list when run returns false.
						for (k = aliveClickEL.size() - 1; k >= 0; k--) {
							tempE = tempAliveNL.get(k);
							if (!tempE.run(curMediaTime)) {
								tempAliveNL.remove(k);
							}
						}
					} else if (tempDN.type == DrawNode.T_HD) {
						int hdID = tempDN.ID;
						ArrayList<EP> tempAliveHD = aliveHD[hdID];
						ArrayList<EP> tempDeadHD = deadHD[hdID];
						EP tempSWA;
						// Finished pooled objects go back to the dead pool; k-- keeps the next
						// entry from being skipped after the removal.
						for (k = 0; k < tempAliveHD.size(); k++) {
							tempSWA = tempAliveHD.get(k);
							if (!tempSWA.run(curMediaTime)) {
								tempDeadHD.add(tempAliveHD.remove(k));
								k--;
							}
						}
					}
				}

				stageBar.step();

				if (black.action != ElementOfUI.ACT_WAIT) {
					black.step();
				}

				Text tempT;
				// Miss labels leave textL once they are back in the wait state.
				for (i = textL.size() - 1; i >= 0; i--) {
					tempT = textL.get(i);
					tempT.step();
					if (tempT.action == ElementOfUI.ACT_WAIT) {
						textL.remove(i);
					}
				}
			} else {
				curMediaTime = TotalTime;
				step = 17;
				isPlay = false;
				black.setAction(ElementOfUI.ACT_IN, 300, 3);
				menu.Score = mScore.zhi;
				menu.Accuracy = (float) HitCount / (HitCount + notHitCount);
				if (comboCount > menu.maxCombo) {
					menu.maxCombo = comboCount;
				}
			}
		} else {
			// While stopped, only the countdown, pause dialog and fade keep animating.
			if (mCD.action != ElementOfUI.ACT_WAIT) {
				mCD.step();
			}
			if (Dlg_Pause.action != ElementOfUI.ACT_WAIT) {
				Dlg_Pause.step();
			}
			if (black.action != ElementOfUI.ACT_WAIT) {
				black.step();
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		// The first call loads textures, then either ends the game when no theme sprites were
		// loaded (message 22) or starts the song.
		if (isOneAllDraw) {
			mActivity.mGLSurfaceView.mTextureEngine.loadTextures(gl);
			if (mSpriteArray == null) {
				isOneAllDraw = false;
				black.gameIsOver = true;
				black.messageID = 3;
				mActivity.mGLSurfaceView.mTextureEngine.clearResourceTextures();
				black.mainSprite.roLayout.onDestroy();
				mActivity.mHD.sendEmptyMessage(22);
			} else {
				// A 0 x 0 scissor lets every theme sprite go through draw once without putting
				// pixels on screen.
				gl.glEnable(GL10.GL_SCISSOR_TEST);
				gl.glScissor(0, 0, 0, 0);
				for (int i = 0; i < mSpriteArray.length; i++) {
					if (mSpriteArray[i] != null) {
						mSpriteArray[i].draw(gl);
					}
				}
				gl.glDisable(GL10.GL_SCISSOR_TEST);
				SongMessage tempSM = menu.Dlg_Song.mSongMessage;
				// TotalTime comes from the music player; the look-ahead is computed for time 0 and
				// HD id 0 is fired before play starts.
				TotalTime = mActivity.Music.setMusic(mActivity,
						tempSM.songPath, tempSM.musicFrom);
				curMediaTime = 0;
				curPreTime = getPreTime(0);
				TriggerHD_ek(0);
				Play();
				isOneAllDraw = false;
			}
		}
		else {
			if (!black.gameIsOver) {
				gl.glEnable(GL10.GL_SCISSOR_TEST);
				// Drawing is clipped to the virtual viewport, centred on OX and starting at OY.
				int startX = AngleUI.OX - Tools.VW/2;
				gl.glScissor(startX, AngleUI.OY, Tools.VW,
						Tools.VH);
				DrawNode tempDN;
				if (mDrawElementL != null) {
					for (int i = 0; i < mDrawElementL.size(); i++) {
						tempDN = mDrawElementL.get(i);
						if (tempDN.type == DrawNode.T_EFFECT) {
							((Effect) tempDN.obj).draw(gl);
						} else if (tempDN.type == DrawNode.T_LZ) {
							((PS) tempDN.obj).draw(gl);
						} else if (tempDN.type == DrawNode.T_CLICKEFFECT) {
							// 要素为短暂效果的对象
							ArrayList<Effect> tempAliveNL = (ArrayList<Effect>) (tempDN.obj);
							for (int k = aliveClickEL.size() - 1; k >= 0; k--) {
								tempAliveNL.get(k).draw(gl);
							}
						} else if (tempDN.type == DrawNode.T_HD) {
							// 要素为多重对象
							ArrayList<EP> tempAliveHD = aliveHD[tempDN.ID];
							for (int k = 0; k < tempAliveHD.size(); k++) {
								tempAliveHD.get(k).draw(gl);
							}
						} else if (tempDN.type == DrawNode.T_QIU) {
							Note1 tempN;
							int tID = tempDN.ID;
							int tempSize = aliveNoteL.size();
							int k;
							int tCY;
							if (tID == 0) {
								if (isOneP) {
									// drawLink部分
									for (k = 0; k < tempSize; k++) {
										tempN = aliveNoteL.get(k);
										tempN.drawLink(gl);
									}
								} else {
									// 第一人称
									for (int k1 = 0; k1 < tempSize; k1++) {
										tempN = aliveNoteL.get(k1);
										if (tempN.trackID < trackNum) {
											tempN.drawLink(gl);
										}
									}
								}
								tCY = mInfo.clipY;
							} else {
								for (k = 0; k < tempSize; k++) {
									tempN = aliveNoteL.get(k);
									if (tempN.trackID >= trackNum) {
										tempN.drawLink(gl);
									}
								}
								tCY = mInfo1.clipY;
							}

							// A clipY other than -1000 hides notes above the first track's end y
							// plus clipY, scaled by SCREENBI; the full viewport clip is restored
							// after the notes.
							if (tCY != -1000) {
								int tempH = (int) ((curTEPoint[0].mY + tCY) * Tools.SCREENBI);
								gl.glScissor(startX, AngleUI.OY
										+ Tools.VH - tempH, Tools.VW, Tools.VH);
							}

							// draw部分
							if (tID == 0) {
								if (isOneP) {
									for (k = 0; k < tempSize; k++) {
										tempN = aliveNoteL.get(k);
										tempN.draw(gl);
									}
								} else {
									// 第一人称
									for (int k1 = 0; k1 < tempSize; k1++) {
										tempN = aliveNoteL.get(k1);
										if (tempN.trackID < trackNum) {
											tempN.draw(gl);
										}
									}
								}
							} else {
								for (k = 0; k < tempSize; k++) {
									tempN = aliveNoteL.get(k);
									if (tempN.trackID >= trackNum) {
										tempN.draw(gl);
									}
								}
							}

							if (tCY != -1000) {
								gl.glScissor(startX, AngleUI.OY, Tools.VW, Tools.VH);
							}

							// 处理SBar部分
							TouchBar tempTB;
							// Touch bars are drawn here, and those whose Action has reached -1 go
							// back to the free pool during draw.
							for (k = SBarAliveV.size() - 1; k >= 0; k--) {
								tempTB = SBarAliveV.get(k);
								tempTB.Draw(gl);
								if (tempTB.Action == -1) {
									SBarDeadV.add(SBarAliveV.remove(k));
								}
							}
						}
					}
				}
				for (int i = textL.size() - 1; i >= 0; i--) {
					textL.get(i).draw(gl);
				}

				// UI部分
				for (int i = 0; i < UIBoard.length; i++) {
					UIBoard[i].draw(gl);
				}
				Btn_Pause.draw(gl);

				// Remaining time, in whole seconds.
				mTime.Paint(gl, (TotalTime - curMediaTime) / 1000);
				if (trackNum == 3) {
					mScore.Draw(gl);
				}
				int tempH = comboBar.roLayout.roHeight;
				// Below 124 combos the bar is clipped so its visible height grows by tempH / 31
				// per combo within the current block of 31, e.g. tempH 62 and 15 combos in the
				// block show 30 units more than 0; from 124 on the whole bar shows.
				if (comboCount < 124) {
					gl.glScissor(startX, AngleUI.OY, Tools.VW,
							(int) (((comboCount % 31) * tempH / 31
									+ Tools.VPH - comboBar.mPosition.mY - tempH / 2) * Tools.SCREENBI));
				}
				comboBar.draw(gl);
				gl.glScissor(startX, AngleUI.OY, Tools.VW, Tools.VH);
				mLed.Draw(gl);
				stageBar.draw(gl);

				if (Dlg_Pause.action != ElementOfUI.ACT_WAIT) {
					Dlg_Pause.draw(gl);
				}
				if (mCD.action != ElementOfUI.ACT_WAIT) {
					mCD.draw(gl);
				}

				if (black.action != ElementOfUI.ACT_WAIT) {
					black.draw(gl);
				}
				gl.glDisable(GL10.GL_SCISSOR_TEST);
			} else {
				// After the game ends, messageID 3 or 2 releases buffers and sends message 20 or 2
				// once, then resets to -1 so it is not sent again.
				if (black.messageID == 3) {
					releaseHardwareBuffers(gl);
					mActivity.mHD.sendEmptyMessage(20);
					black.messageID = -1;
				} else if (black.messageID == 2) {
					releaseHardwareBuffers(gl);
					mActivity.mHD.sendEmptyMessage(2);
					black.messageID = -1;
				}
			}
		}

	}

	/**
	 * Reuses the next label in the ring even if it is still showing, puts it at the front of textL
	 * and shows it at the track's end point.
	 */
	private void addMiss(int trackId) {
		textL.add(0, text_Miss[textIndex]);
		text_Miss[textIndex].show(curTEPoint[trackId].mX, curTEPoint[trackId].mY);
		textIndex++;
		if (textIndex == text_Miss.length) {
			textIndex = 0;
		}
	}

	/**
	 * Drops the song tables, light data and static pools; the next parseXML allocates the pools
	 * again because deadHD is null.
	 */
	@Override
	public void UIclear() {
		speed = null;
		acc = null;
		acc_ = null;
		accTotal = null;
		if (noteDataV != null) {
			noteDataV.clear();
		}
		SomeWithAnimation.lhParam = null;
		SomeWithAnimation.eLight = null;
		SomeWithAnimation.Light_p = null;
		if (deadHD != null) {
			for (int i = 0; i < deadHD.length; i++) {
				if (deadHD[i] != null) {
					deadHD[i].clear();
				}
			}
			deadHD = null;
		}
		if (aliveHD != null) {
			for (int i = 0; i < aliveHD.length; i++) {
				if (aliveHD[i] != null) {
					aliveHD[i].clear();
				}
			}
			aliveHD = null;
		}
	}

	// 光之路
	public static Effect TriggerHD_Light(int id, float s) {
		int tempSize = deadHD[id].size();
		Effect tempSWA = null;
		if (tempSize > 0) {
			tempSWA = (Effect) deadHD[id].remove(tempSize - 1);
			tempSWA.Trigger(curMediaTime, s);
			aliveHD[id].add(tempSWA);
		} else {
			ArrayList<EP> tempAliveHD = aliveHD[id];
			if (tempAliveHD.size() > 0) {
				tempSWA = (Effect) tempAliveHD.remove(0);
				byte tLPID = tempSWA.LPID;
				byte tRow = tempSWA.row_l;
				byte tCol = tempSWA.col_l;
				SomeWithAnimation.eLight[tLPID][tRow][tCol] = null;
				SomeWithAnimation.Light_p[tLPID][tRow][tCol] = 0;
				tempSWA.Trigger(curMediaTime, s);
				tempAliveHD.add(tempSWA);
			}
		}
		return tempSWA;
	}

	// keys
	public Effect TriggerHD_ek(int id) {
		if (deadHD[id] == null) {
			HD_KEYS tempKH = keysHD[id];
			if (tempKH != null) {
				int tempType = tempKH.type;
				if (tempType == 0) {
					int psId = tempKH.data[0];
					PS tempPS = (PS) mDrawElementL.get(psId).obj;
					// 改变速度
					if (tempKH.dataF != null) {
						float speedX = tempKH.dataF[0];
						float speedY = tempKH.dataF[1];
						ArrayList<LZ> lzL = tempPS.mPorts[0].aliveL;
						AngleVector tempAV;
						for (int i = lzL.size() - 1; i >= 0; i--) {
							tempAV = lzL.get(i).speed;
							tempAV.mX *= speedX;
							tempAV.mY *= speedY;
						}
					}
					if (tempKH.data[1] == 1) {
						tempPS.stop();
					}
				} else if (tempType == 1) {
					// 轨道变向
					curTLID = (byte) tempKH.data[0];
					Note1 tempN;
					for (int i = aliveNoteL.size() - 1; i >= 0; i--) {
						tempN = aliveNoteL.get(i);
						if (!tempN.isYouTLID && tempN.leaveType == 0) {
							tempN.setTLID(curTLID);
							tempN.setTBID(curTLID);
						}
					}
				} else if (tempType == 2) {
					// 特效触发
					int epType = tempKH.data[0];
					int epID = tempKH.data[1];
					if (epType == 0) {
						Effect tempE = (Effect) mDrawElementL.get(epID).obj;
						int dataLength = tempKH.data.length;
						// With three values the animation is data[2]; with more, an index from
						// Tools.GetRandom(2, dataLength - 1) picks among them.
						if (dataLength == 3) {
							tempE.triggerAnim(tempKH.data[2]);
						} else if (dataLength > 3) {
							int tempIndex = Tools.GetRandom(2, dataLength - 1);
							tempE.triggerAnim(tempKH.data[tempIndex]);
						}
					} else if (epType == 1) {
						PS tempPS = (PS) mDrawElementL.get(epID).obj;
						// Each port row holds the port id at [0][0], animation ids for the port's
						// effect at [1], animation ids for its alive LZ entries at [2], and at
						// [3][0] a chance out of 100 for each entry; a null [3] fires every entry.
						for (int i = tempKH.data2.length - 1; i >= 0; i--) {
							int[][] portData = tempKH.data2[i];
							int portID = portData[0][0];
							int tIDOfPort;
							if (portData[1] != null) {
								if (portData[1].length == 1) {
									tIDOfPort = portData[1][0];
								} else {
									tIDOfPort = portData[1][Tools.GetRandom(0,
											portData[1].length - 1)];
								}
								tempPS.mPorts[portID].mEffect
										.triggerAnim(tIDOfPort);
							}
							if (portData[2] != null) {
								int tIDOfLz;
								if (portData[2].length == 1) {
									tIDOfLz = portData[2][0];
								} else {
									tIDOfLz = portData[2][Tools.GetRandom(0,
											portData[2].length - 1)];
								}
								ArrayList<LZ> lzL = tempPS.mPorts[portID].aliveL;
								if (portData[3] == null) {
									for (int k = lzL.size() - 1; k >= 0; k--) {
										lzL.get(k).mEffect
												.triggerAnim(tIDOfLz);
									}
								} else {
									for (int k = lzL.size() - 1; k >= 0; k--) {
										if (Tools
												.GetRandom(0, 99) < portData[3][0]) {
											lzL.get(k).mEffect
													.triggerAnim(tIDOfLz);
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			// Pooled effect: a free one is triggered, or the oldest active one restarts when the
			// pool is used up.
			int tempSize = deadHD[id].size();
			Effect tempE1 = null;
			if (tempSize > 0) {
				tempE1 = (Effect) deadHD[id].remove(tempSize - 1);
				tempE1.Trigger(curMediaTime);
				aliveHD[id].add(tempE1);
				return tempE1;
			} else {
				ArrayList<EP> tempAliveHD = aliveHD[id];
				if (tempAliveHD.size() > 0) {
					tempE1 = (Effect) tempAliveHD.remove(0);
					tempE1.Trigger(curMediaTime);
					tempAliveHD.add(tempE1);
					return tempE1;
				}
			}
		}
		return null;
	}

	// ps
	public PS TriggerHD_ps(int id, int[] ports) {
		int tempSize = deadHD[id].size();
		PS tempPS = null;
		if (tempSize > 0) {
			tempPS = (PS) deadHD[id].remove(tempSize - 1);
			tempPS.Trigger(curMediaTime, ports);
			aliveHD[id].add(tempPS);
		} else {
			ArrayList<EP> tempAliveHD = aliveHD[id];
			if (tempAliveHD.size() > 0) {
				tempPS = (PS) tempAliveHD.remove(0);
				tempPS.Trigger(curMediaTime, ports);
				tempAliveHD.add(tempPS);
			}
		}
		return tempPS;
	}

	/**
	 * Picks a click effect for the note's track: notes with other 0 use slot 4 for level 4 and
	 * otherwise slot 1, 2 or 3 by clickLevel below 0.33, below 0.66 or above (0.5 gives slot 2);
	 * other notes use slot 0 and keep it in clickEffect. The effect is added to the alive list
	 * only once, restarted and moved to the track's end point.
	 */
	public void TriggerCE(Note1 note, float level) {
		if (mClickEffect != null) {
			Effect tempE;
			int trackID = note.trackID;
			if (note.other == 0) {
				if (level == 4) {
					tempE = mClickEffect[trackID][4];
				} else {
					if (Led.clickLevel < 0.33f) {
						tempE = mClickEffect[trackID][1];
					} else if (Led.clickLevel < 0.66f) {
						tempE = mClickEffect[trackID][2];
					} else {
						tempE = mClickEffect[trackID][3];
					}
				}
			} else {
				tempE = mClickEffect[trackID][0];
				note.clickEffect = tempE;
			}

			if (!aliveClickEL.contains(tempE)) {
				aliveClickEL.add(tempE);
			}
			tempE.Trigger(curMediaTime);
			tempE.mSG.mPosition.set(curTEPoint[trackID].mX, curTEPoint[trackID].mY);
		}
	}

	/**
	 * Example: with a look-ahead of 700 ms, a note at 5000 ms joins at the first frame where
	 * curMediaTime is at least 4300. Notes with a negative time are skipped, and new notes take
	 * the current TL when it is not 0.
	 */
	private void noteLoop() {
		if (curNoteIndex < notes.length) {
			Note1 tempN = notes[curNoteIndex];
			// 没有音符
			if (tempN.MediaTime < 0) {
				curNoteIndex++;
			}
			// 音符时间距离当前时间不大于给定时间
			else if ((tempN.MediaTime - curMediaTime) <= curPreTime) {
				aliveNoteL.add(0, tempN);
				if (curTLID != 0 && !tempN.isYouTLID) {
					tempN.setTLID(curTLID);
					tempN.setTBID(curTLID);
				}
				curNoteIndex++;
			}
		}
	}

	// ---常用工具---
	public int getPreTime(int time) {
		while (curIndexOfSpeed > 0 && time < speed[curIndexOfSpeed][2]) {
			curIndexOfSpeed--;
		}
		while (curIndexOfSpeed + 1 < speed.length && time > speed[curIndexOfSpeed + 1][2]) {
			curIndexOfSpeed++;
		}
		int[] curSpeed = speed[curIndexOfSpeed];
		if (time >= (curSpeed[2] + curSpeed[1])) {
			return (int) (speedOri * curSpeed[0]);
		}
		return (int) (speedOri * (speed[curIndexOfSpeed - 1][0] + (curSpeed[0] - speed[curIndexOfSpeed - 1][0])
				* (time - curSpeed[2]) / curSpeed[1]));
	}

	/**
	 * Fires the note's HD effect unless effID is 0 or the note already holds one; a pooled PS is
	 * linked to the note, a pooled Effect is kept only when it can stop. Then the note is marked
	 * hit, as a slide with click slot 4 or as a plain tap, the combo grows and the note's
	 * vibration plays.
	 */
	private void tapNote(Note1 tempN,boolean isSlide) {
		// 特效触发
		int tempID = tempN.effID;
		if (tempID != 0) {
			// 排除头部共用
			if (tempN.hdSWA == null) {
				if (HD_type[tempID] == 2) {
					PS tempPS = TriggerHD_ps(tempID, tempN.hdPorts);
					tempPS.linkNote(tempN);
					tempN.hdSWA = tempPS;
				} else {
					Effect tempE = TriggerHD_ek(tempID);
					if (tempE != null && tempE.canStop()) {
						tempN.hdSWA = tempE;
					}
				}
			}
		}
		tempN.TouchLater();
		if(isSlide){
			tempN.Clicked_Slide();
			TriggerCE(tempN, 4);
		}
		else{
			tempN.Clicked();
			TriggerCE(tempN, 0);
		}
		comboAdd();
		if (tempN.zhenLength > 0) {
			mActivity.zhenDong.playVibrate(tempN.zhenLength);
		}
	}

	/**
	 * Releases the GL buffers of every loaded theme sprite.
	 */
	public void releaseHardwareBuffers(GL10 gl) {
		if (mSpriteArray != null) {
			for (int i = 0; i < mSpriteArray.length; i++) {
				if (mSpriteArray[i] != null) {
					mSpriteArray[i].releaseHardwareBuffers(gl);
				}
			}
		}
	}

	/**
	 * Keys entry read from a parseWay 5 file; which fields are set depends on type (see parseXML).
	 */
	class HD_KEYS {
		int[] data;
		int[][][] data2;
		int type;
		float[] dataF;
	}
}
