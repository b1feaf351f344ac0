package com.menu;

import com.prilaro.touchmusic_ol.CYActivity;

import client.DownFile;

/**
 * Downloads a song's store icon to <iconPath>/<songID>.dat. isLoadOver is set when the thread
 * ends, also after a failure; the poller in MenuUI then reloads the icon or uses the default.
 */
public class DownBmpToSDThread extends DownFile {
	public volatile boolean isLoadOver;
	public DownBmpToSDThread(CYActivity c,int songID){
		super(c, CMD_DOWNICON, songID);
	}
	@Override
	public void run(){
		super.run();
		// Volatile and written last, so reading true means super.run has returned.
		isLoadOver=true;
	}
}
