package com.prilaro.touchmusic_ol;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Holds one streaming 16-bit PCM AudioTrack, replacing it on each open(), and converts its
 * playback head into elapsed milliseconds.
 */
public class Audio {
	public AudioTrack mAudioTrack;
	private float sampleRate;
	public boolean open(int sampleRate,int channelConfig,int bufferSize) {
		// Rejects a zero rate or any channel count other than 1 or 2.
		if(sampleRate==0||(channelConfig!=1&&channelConfig!=2)){
            return false;
        }
        // Buffers of 0x1200 bytes or less are replaced by 0x9000.
        if(bufferSize<=0x1200)bufferSize = 0x9000;
        channelConfig = (channelConfig==1)?(AudioFormat.CHANNEL_OUT_MONO):(AudioFormat.CHANNEL_OUT_STEREO);
        if(mAudioTrack != null)close();
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize,AudioTrack.MODE_STREAM);
        mAudioTrack.setStereoVolume(1.f, 1.f);
        // Stored as samples per millisecond: 44100 becomes 44.1, so a head position of 88200
        // frames reads as 2000 ms.
        this.sampleRate = sampleRate/1000.f;
        return true;
	}
	public int getCurPlayTime(){
		return (mAudioTrack == null)?(Tools.MAXTIME):((int)(mAudioTrack.getPlaybackHeadPosition() / sampleRate));
	}
	public void drain() {
	}
	public void close() {
		mAudioTrack.stop();
		mAudioTrack.release();
		mAudioTrack = null;		
	}
}
