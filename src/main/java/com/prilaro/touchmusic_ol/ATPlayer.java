/*
 * Plays an audio file or asset through the decoder base class on a worker thread, behind the
 * MPlayer interface. setMusic() waits for any fade-out, stops the previous decode thread with
 * close(), releases the old stream with done(), then opens the new stream and decoder and marks
 * the track new. The next play() starts a decode thread, and later calls resume through
 * playAudio(). The thread runs the decoder once and, while isLoop stays set, rewinds the stream
 * and runs it again. close() clears isLoop, raises isStop (reported by cooperate()) and joins the
 * thread, and done() clears isStop again.
 */
package com.prilaro.touchmusic_ol;

import android.content.Context;
import android.media.AudioTrack;

import decoder.AbstractDecoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ATPlayer extends AbstractDecoder implements MPlayer {
	private boolean isLoop;
    private boolean isNew;
    private boolean isStop;
    private Thread decodeThread;
    private Thread fadeOutThread;
    private InputStream audioStream;
    
	public ATPlayer(final Audio audio,final boolean isMulCPU) {
		super(audio, isMulCPU);
	}
	@Override
	public int setMusic(final Context context, final String path,final int location) {
		// Waits for a running fade-out first, because that thread ends in close() and would
		// otherwise act on the track being loaded.
		if (fadeOutThread!=null){
        	try {
				fadeOutThread.join();
			} catch (final InterruptedException e) {e.printStackTrace();}
        }
		close();
		// Closes a stream that no decode thread took, when play() was not called since.
		done();
        isNew = true;
        long totalTime;
        try {
            audioStream = (location==Tools.FROM_ASSETS)?(context.getAssets().open(path)):(new FileInputStream(path));
            // available() is taken as the stream's byte length; if opening fails the method
            // returns 0 with no decoder opened.
            totalTime = audioStream.available();
        } catch (final Exception e) {e.printStackTrace();return 0;}
        openDecoder();
		// Bytes times 8 gives bits, divided by the decoder's bit rate; for example 1,000,000 bytes
		// at getBitRate() 128 gives 62500.
		return (int) (totalTime * 8L / getBitRate());
	}
	@Override
	public void setLoop(final boolean loop) {
		isLoop = loop;		
	}
	@Override
	public void play() {
        if(isNew){
            isNew = false;
            decodeThread = new Thread() {
                public void run() {
                    ATPlayer.this.run();
                    while (isLoop) {
                        try {
                            // Rewinds the same stream for each loop pass, a file through its
                            // channel as it has no reset(). done() leaves it open while isLoop is
                            // set so that there is still a stream to act on.
                            if (audioStream instanceof FileInputStream) ((FileInputStream) audioStream).getChannel().position(0);
                            else audioStream.reset();
                        } catch (final IOException e) {e.printStackTrace();}
                        openDecoder();
                        ATPlayer.this.run();
                    }
                }
            };
            decodeThread.start();
        }
        else playAudio();
	}
	@Override
	public void play(final int initTime) {		
	}
	@Override
	public void pause() {
		isPause = true;		
	}
	@Override
	public void close() {
		isLoop = false;
		if(decodeThread != null && decodeThread.getState() != Thread.State.TERMINATED){
            isStop = true;
            // join() makes close() block its caller until the decode thread has ended; the thread
            // is interrupted only when isPlaying() is false.
            if(!isPlaying())decodeThread.interrupt();
            try {
				decodeThread.join();
			} catch (final InterruptedException e) {e.printStackTrace();}
        }		
	}
	@Override
	public boolean isPaused() {
		return (audio.mAudioTrack == null || audio.mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING);
	}
	@Override
	public void fadeOut() {
		fadeOutThread = new Thread(){
			@Override
			public void run(){
				// Twenty steps from 0.95 down to 0, 20 ms apart, so the fade takes about 400 ms
				// before close(); audio.mAudioTrack must be non-null throughout.
				for(int v=19;v>=0;v--){
					final float f = v/20.f;
					audio.mAudioTrack.setStereoVolume(f, f);
					try {
						Thread.sleep(20);
					} catch (final InterruptedException e) {e.printStackTrace();}
				}
				close();
			}
		};
		fadeOutThread.start();
	}
	@Override
	public int getCurPlayTime() {
		return audio.getCurPlayTime();
    }	
	@Override
	protected int fillBuffer(final byte[] buffer,final int off,final int len) {
		 // Returns the byte count read, or -1 at end of stream; a read exception is also turned
		 // into -1.
		 int size = -1;
        try {
        	size = audioStream.read(buffer,off,len);
        } catch (final Exception e) {}
        return size;
	}
	@Override
	protected void done() {
		// While looping, the stream stays open so the decode thread can rewind it.
		if(audioStream != null && !isLoop){
            try {
				audioStream.close();
			} catch (final IOException e) {}
            audioStream		= null;
        }
		isStop = false;
	}
	@Override
	protected boolean cooperate() {
		return isStop;
	}
}
