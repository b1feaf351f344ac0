/*
 * Defines the music playback contract that ATPlayer implements: setMusic() loads a track and
 * returns a length value, play() starts or resumes, and fadeOut() and close() stop playback.
 */
package com.prilaro.touchmusic_ol;

import android.content.Context;

public interface MPlayer {
	public int setMusic(Context context,String path,int location);
	public void setLoop(boolean loop);
	public int getCurPlayTime();
	public void play();
	public void play(int startTime);
	public void pause();
	public void fadeOut();
	public void close();
	public boolean isPaused();
}
