/*
 * Holds one song's record for the menu, plus string constants that name XML files, element keys
 * and image resources. The instance fields are public or package-visible and are filled in one by
 * one by callers. The constructor only records where the music comes from and sets the type to -1,
 * so everything else keeps its declared default until assigned.
 */
package com.menu;

public class SongMessage{
	public static final String smFileName = "/song.xml";
	/**
	 * Three fixed save-file names, one per slot index 0 to 2.
	 */
	public static final String[] savfiles = new String[]{"0.xml","1.xml","2.xml"};
	public static final String CREATTIME = "CreatTime";
	public static final String TYPE = "Type";
	public static final String NAME = "Name";
	public static final String SINGER = "Singer";
	public static final String LANGUAGE = "Language";
	public static final String ID = "Id";
	public static final String MESSAGE = "songMsg";
	public static final String TIME = "Time";
	public static final String PLAYCOUNT = "PlayCount";
	public static final String VCODE = "vCode";
	public static final String COUNT = "Counter";
	public static final String COINS = "Coins";
	static final String scoreFileName = "score.xml";

	static final String icon = "/icon.png";


	static final String icon_ = "/icon.png_";

	static final String loading = "/l.png";
	static final String ONAME = "s_oname";
	static final String SONGER = "s_songer";
	static final String SONGTIME = "s_time";
	static final String SONGPATH = "s_path";
	static final String THEME = "s_theme";
	static final String PNAME = "s_pname";
	static final String Suffix_MP3 = ".m";

	public static final String LANG = "s_lang";
	public static final String DOWNTIME = "s_downTime";
	public static final String MUSICTYPE = "s_type";

	public static final String iconSuffix = ".dat";
	
	public byte musicFrom;
	
	public int musicType = 0;
	
	public int id = -1;
	public long downTime = 0;
	int playCount;
	public int language = -1;
	public String singer="",totalTime="";
	public String musicPath;
	public String songPath;
	public int vCode;
	public int selectedDiff;
	public String projectName;
	int coins;

	
	public String oName="";
	public String themeDataPath;
	public String themePicPath="";
	public byte themeDataFrom;
	public byte themePicFrom;
	
	public int themeType;
	
	/**
	 * One flag per difficulty level, three in all; every level starts enabled.
	 */
	public boolean[] difficult = new boolean[]{true,true,true};
	public SongMessage(byte from){
		// Replaces the field initializer's 0, so a freshly built record reports type -1 until a
		// caller assigns a real type.
		musicType = -1;
		musicFrom = from;
	}
}
