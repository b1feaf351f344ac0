/*
 * Static helpers over the SharedPreferences file DATA_PREF for typed values, and a separate "play"
 * file for per-song play counts. Coins are stored as text passed through MyMessage.getJAM, under
 * the negated ID as key. loadCoins moves an older plain int kept under the positive ID into that
 * form on first read. getPlayData packs every play count into one JSON string.
 */
package com.prilaro.touchmusic_ol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import client.MyMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Pref 
{
	 public final static String PREFNAME = "DATA_PREF";
	// 登录密码
	public final static String PASSWORD = "password";
	// 登录账号
	public final static String ACCOUNT = "account";
	// 服务器地址
	public final static String URL = "url";
	// 初次登录
	public final static String FIRST = "first";
	public final static String HO="ho";
	public final static String VO="vo";
	public final static String ZHEN_GAME="zhen1";
	public final static String REWARD="_";
	static final String playRecord="play";
	public static void saveBoolean(Context context,String key,boolean value)
	{
		 SharedPreferences sp = context.getSharedPreferences(Pref.PREFNAME, Activity.MODE_PRIVATE);
	     SharedPreferences.Editor ed = sp.edit();  
	     ed.putBoolean(key, value);  
	     ed.commit();
	}
	/**
	 * A key that was never saved reads as true.
	 */
	public static boolean loadBoolean(Context context,String key)
	{
		 SharedPreferences sp = context.getSharedPreferences(Pref.PREFNAME, Activity.MODE_PRIVATE);
	     return sp.getBoolean(key, true);
	}
	public static void saveString(Context context,String key,String text)
	{
		 SharedPreferences sp = context.getSharedPreferences(Pref.PREFNAME, Activity.MODE_PRIVATE);
	     SharedPreferences.Editor ed = sp.edit();  
	     ed.putString(key, text);  
	     ed.commit();
	}
	public static String loadString(Context context,String key)
	{
		 SharedPreferences sp = context.getSharedPreferences(Pref.PREFNAME, Activity.MODE_PRIVATE);
	     return sp.getString(key, null);
	}
	/**
	 * The key is the negated ID, so ID 42 is stored under "-42", apart from any plain int under
	 * "42".
	 */
	public static void saveCoins(Context context,int ID,int coins)
	{
		SharedPreferences sp = context.getSharedPreferences(Pref.PREFNAME, Activity.MODE_PRIVATE);
	     SharedPreferences.Editor ed = sp.edit();  
	     ed.putString(String.valueOf(-ID), MyMessage.getJAM(String.valueOf(coins)));  
	     ed.commit();
	}
	/**
	 * Returns -1 when nothing is stored, when the old entry holds -1, or when the text returned by
	 * MyMessage.getJEM is not all digits.
	 */
	public static int loadCoins(Context context,int ID)
	{
		SharedPreferences sp = context.getSharedPreferences(Pref.PREFNAME, Activity.MODE_PRIVATE);
		String ID_S=String.valueOf(ID);
		int coins=-1;
		// migrate the old plain int entry to the encoded one
		if(sp.contains(ID_S))
		{
			// The old int value is returned on this call. It is rewritten under the negated key
			// only when it is not -1, and the old key is removed in either case.
			coins=sp.getInt(ID_S, -1);
			SharedPreferences.Editor ed = context.getSharedPreferences(Pref.PREFNAME, Activity.MODE_PRIVATE).edit();
			if(coins!=-1)ed.putString(String.valueOf(-ID), MyMessage.getJAM(String.valueOf(coins)));
			ed.remove(ID_S);
			ed.commit();
		}
		else
		{
			 String coinS=sp.getString(String.valueOf(-ID), null);
			 if(coinS!=null)
			 {
				 coinS=MyMessage.getJEM(coinS);
				 if(!coinS.matches("[0-9]+"))coins=-1;
				 else coins=Integer.parseInt(coinS);
			 }
		     else coins=-1;
		}
		return coins;
	}
	public static void clear(Context context,String file)
	{
		SharedPreferences.Editor ed = context.getSharedPreferences(file, Activity.MODE_PRIVATE).edit();
		ed.clear();
		ed.commit();
	}
    /**
     * The first play of a song stores 1, and each later play adds one to the stored count.
     */
    public static void addPlayRecord(Context con,int songID)
    {
    	SharedPreferences sp=con.getSharedPreferences(playRecord, Activity.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();  
    	int count=sp.getInt(String.valueOf(songID), -1);
    	if(count==-1)ed.putInt(String.valueOf(songID), 1);
    	else ed.putInt(String.valueOf(songID), count+1);
    	ed.commit();
    }
    /**
     * Returns null when no play has been recorded. Otherwise it returns a JSON object mapping song
     * ID strings to counts, such as {"7":3}.
     */
    public static String getPlayData(Context con)
    {
    	JSONObject json=new JSONObject();
    	SharedPreferences sp=con.getSharedPreferences(playRecord, Activity.MODE_PRIVATE);
    	Map<String, ?> map=sp.getAll();
    	if(map.size()==0)return null;
    	Iterator<?> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			try {
				json.put((String) entry.getKey(),entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	return json.toString();
    }
	public static void saveInt(Context context,String key,int value)
	{
		 SharedPreferences sp = context.getSharedPreferences(PREFNAME, Activity.MODE_PRIVATE);
	     SharedPreferences.Editor ed = sp.edit();  
	     ed.putInt(key, value);  
	     ed.commit();
	}
	/**
	 * A missing key reads as -1, so a stored -1 cannot be told apart from a missing entry.
	 */
	public static int loadInt(Context context,String key)
	{
		SharedPreferences sp = context.getSharedPreferences(PREFNAME, Activity.MODE_PRIVATE);
		return sp.getInt(key, -1);
	}
}
