package com.prilaro.touchmusic_ol;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's AudioTrack as a device plays it: a 16-bit write blocks while the track's buffer is
 * full; the playback head advances at the sample rate on the game's clock while playing, never
 * past what was written; pause holds it, stop or flush resets it. The game's clock is
 * System.currentTimeMillis(), which Robolectric turns into the host's clock in this package too
 * where the app's package is instrumented. Where that clock stands still (the host waits for the
 * app's main thread, which may wait for a writer), a blocked write goes on after the real time
 * that its samples take to play, as a device's track drains.
 */
@Implements(value = AudioTrack.class)
public class AudioTrackShadow extends ShadowAudioTrack {
	private static final List<AudioTrackShadow> live = Collections.synchronizedList(new ArrayList<AudioTrackShadow>());

	@RealObject
	private AudioTrack track;
	// frames written and played since the last stop or flush; the game-clock time the head last
	// started from head, -1 while it does not play
	private long written, head, since = -1;
	private volatile boolean released, waitedOut;
	private volatile Thread writer;

	{
		// Every track registers on creation and leaves on release, so settle only sees live ones.
		live.add(this);
	}

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		// Recorded so settled() can inspect the writing thread's state.
		writer = Thread.currentThread();
		// For example, 2304 shorts in stereo are 1152 frames.
		int frames = sizeInShorts / track.getChannelCount();
		try {
			for (long waited = 0; isBlocking && !released && full(); waited++) {
				// While playing, a write waits at most its own play time: 1152 frames at 44100 Hz
				// give 1152*1000/44100 = 26, so it stops after 27 sleeps.
				if (since >= 0 && waited > frames * 1000L / track.getSampleRate()) {
					break;
				}
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			// The flag is restored so the caller still sees the interrupt.
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			// Counted in full even when the wait was cut short.
			written += frames;
		}
		return sizeInShorts;
	}

	private boolean full() {
		// Full when the unplayed frames reach the buffer size in frames.
		return written - position() >= track.getBufferSizeInFrames();
	}

	/** The frames played: an underrun holds the head where the data ends until more comes. */
	private synchronized long position() {
		if (since >= 0) {
			long now = System.currentTimeMillis();
			// For example, 500 ms at 44100 Hz from head 0 gives 22050.
			long p = head + (now - since) * track.getSampleRate() / 1000;
			if (p < written) {
				return p;
			}
			// Caught up: the clock restarts at now, so later data plays from its arrival and not
			// from the gap.
			head = written;
			since = now;
		}
		return head;
	}

	@Override
	@Implementation
	protected int getPlaybackHeadPosition() {
		return (int) position();
	}

	@Implementation
	protected synchronized void native_start() {
		// A start while already playing keeps the original start time.
		if (since < 0) {
			since = System.currentTimeMillis();
		}
	}

	@Implementation
	protected synchronized void native_pause() {
		// Frozen at the current position before the clock is dropped.
		head = position();
		since = -1;
	}

	@Implementation
	protected synchronized void native_stop() {
		written = head = 0;
		since = -1;
	}

	@Override
	@Implementation
	protected synchronized void flush() {
		super.flush();
		// since is kept; position() then finds nothing written and restarts the clock.
		written = head = 0;
	}

	@Implementation
	protected void native_release() {
		// Also ends any write blocked in the wait loop.
		released = true;
		live.remove(this);
	}

	/**
	 * For the host, between two frames: waits until each track's buffer is full or its writer
	 * waits or has ended, so that the head moves with the next frame as it would on a
	 * device where decoding keeps ahead. A track that keeps the host waiting for a second of real
	 * time is not waited for again.
	 */
	static void settle() throws InterruptedException {
		// The copy lets tracks be released during the loop.
		for (AudioTrackShadow s : live.toArray(new AudioTrackShadow[0])) {
			// About 1000 polls of 1 ms at most; after that, waitedOut excludes the track from
			// later calls.
			for (int t = 0; !s.waitedOut && !s.settled(); t++) {
				s.waitedOut = t >= 1000;
				Thread.sleep(1);
			}
		}
	}

	private boolean settled() {
		Thread w = writer;
		// A writer sleeping in the write loop is TIMED_WAITING, so it only counts once the buffer
		// is full; a track never written waits until release or time-out.
		return released || w != null && (full() || w.getState() == Thread.State.WAITING || !w.isAlive());
	}
}
