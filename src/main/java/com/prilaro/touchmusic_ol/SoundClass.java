/*
 * MPlayer backed by one MediaPlayer. setMusic waits for any running fade-out and releases the old
 * player. It then builds, prepares and sets to full volume a new player, read from an asset or a
 * file path, and returns its duration, or 0 on failure. fadeOut lowers the volume on a background
 * thread and then closes the player. pause, close and isPaused check for a null player; the other
 * controls do not.
 */
package com.prilaro.touchmusic_ol;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public final class SoundClass implements MPlayer
{

	public MediaPlayer player;
	@Override
	public int setMusic(Context context, String path,int location) 
	{
		// The fade thread ends by calling close(), which would release the new player if that
		// thread were still running, so it must finish first.
		if(fadeOutThread!=null)//先等待上次调用完成
		{
			try 
			{
				fadeOutThread.join();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		try
		{	
			close();
			player = new MediaPlayer();
			// Location 1 reads from packaged assets through a file descriptor with its offset and
			// length; any other value treats path as a file path.
			if (location==Tools.FROM_ASSETS)//内部asset
			{
				AssetFileDescriptor afd=context.getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				afd.close();
			}
			else//外部存储卡
				player.setDataSource(path);
			player.prepare();
			player.setVolume(1.0f, 1.0f);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return 0;//播放失败
		}
		// The duration comes from the prepared player, in milliseconds as MediaPlayer reports it.
		return player.getDuration();//播放成功
	}
	@Override
	public void play() {
		try {
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	@Override
	public void pause() {
		if(player!=null && player.isPlaying())
			player.pause();		
	}
	@Override
	public void close() 
	{
		 if(player!=null)
		 {
			 if(player.isPlaying())
				 player.stop();
			 player.release();
			 player=null;
		 }
		 
	}
	@Override
	public int getCurPlayTime() 
	{
		return player.getCurrentPosition();
	}
	@Override
	public void setLoop(boolean loop) 
	{
		player.setLooping(loop);		
	}
	private Thread fadeOutThread;
	@Override
	public void fadeOut() 
	{
		fadeOutThread=new Thread()
		{
			@Override
			public void run() 
			{
				// Twenty steps from 0.95 down to 0, with a 20 ms sleep after each, take about 400
				// ms before close().
				for(int i=19;i>=0;i--)
				{
					float vo=(float)i/20;
					player.setVolume(vo, vo);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				close();
			}		
		};	
		fadeOutThread.start();
	}
	@Override
	public void play(int time) 
	{
		player.seekTo(time);	
		try {
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	@Override
	public boolean isPaused()
	{
		// True whenever a player exists but is not playing, including after prepare and before
		// start. False once closed.
		return (player!=null && (player.isPlaying()==false));
	}
}
