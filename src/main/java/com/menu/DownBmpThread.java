package com.menu;

import android.graphics.BitmapFactory;

import com.prilaro.touchmusic_ol.CYActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import client.DownFile;

/**
 * Downloads a store recommendation banner into bmp (the inherited field). The reply is an int
 * length followed by the image bytes up to the end of the stream, as for the icon. isLoadOver is
 * set when the thread ends; bmp stays null after a failure.
 */
public class DownBmpThread extends DownFile {
	public volatile boolean isLoadOver;
	public DownBmpThread(CYActivity c,int songID){
		super(c, CMD_DOWNREC, songID);
	}
	@Override
	public void run(){
		super.run();
		// Volatile and written after bmp, so a poller that reads true also sees bmp.
		isLoadOver=true;
	}
	@Override
	public void Down(DataInputStream dis){
		try {
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			byte[] _temp=new byte[1024];
			// totalLength is stored, but the body is read to the end of the stream, not by this
			// count.
			totalLength=dis.readInt();
			while(true){
				int ch=dis.read(_temp);
				if(ch==-1){
					break;
				}
				bos.write(_temp, 0, ch);
			}
			dis.close();
			byte[] data=bos.toByteArray();
			// decodeByteArray returns null for undecodable data, which leaves bmp null.
			bmp=BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
