package decoder;

import com.prilaro.touchmusic_ol.Audio;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes MP3 read through fillBuffer with JLayer and streams the 16-bit PCM into the AudioTrack
 * of audio. openDecoder reads the first frame header and opens the track; run decodes frame by
 * frame until the end of the data or until cooperate() asks it to stop, blocking while isPause is
 * set, and always ends with done().
 */
public abstract class AbstractDecoder {
	protected Audio audio;
	protected volatile boolean isPause;
	private volatile boolean isPlaying;
	private final Object pauseLock = new Object();
	private Bitstream bitstream;
	private Decoder decoder;
	private Header header;
	// Kept from the last header read, so a stream without frames does not give 0 (the caller
	// divides by it).
	private int bitRate = 128;

	/**
	 * Source bytes for the decoder, read through fillBuffer.
	 */
	private final InputStream source = new InputStream() {
		private final byte[] one = new byte[1];

		@Override
		public int read() {
			// The & 0xFF keeps bytes 128 to 255 non-negative, so -1 can only mean the end.
			return (fillBuffer(one, 0, 1) == 1) ? (one[0] & 0xFF) : -1;
		}

		@Override
		public int read(final byte[] b, final int off, final int len) {
			return fillBuffer(b, off, len);
		}
	};

	/**
	 * isMulCPU is accepted for the callers' device choice; JLayer decodes on the calling thread
	 * either way.
	 */
	protected AbstractDecoder(final Audio audio, final boolean isMulCPU) {
		this.audio = audio;
	}

	/**
	 * Starts decoding the source from its current position: reads the first frame header and
	 * opens the track for its sample rate and channels. A new stream starts unpaused.
	 */
	protected void openDecoder() {
		isPause = false;
		bitstream = new Bitstream(source);
		decoder = new Decoder();
		try {
			// If the first header fails, header stays null; run() then only calls done().
			header = bitstream.readFrame();
		} catch (final JavaLayerException e) {
			e.printStackTrace();
			header = null;
		}
		if (header != null) {
			// Header.bitrate() is in bit/s; for VBR files with a Xing header it is the average.
			final int tBitRate = header.bitrate() / 1000;
			// For example, 128000 bit/s gives 128; below 1000 bit/s gives 0, and the old value
			// stays.
			if (tBitRate > 0) bitRate = tBitRate;
			// One frame's largest PCM output in bytes (0x1200), which Audio raises to its own
			// buffer size.
			audio.open(header.frequency(), (header.mode() == Header.SINGLE_CHANNEL) ? 1 : 2,
					decoder.getOutputBlockSize() * 2);
		}
	}

	/**
	 * Bit rate of the current stream in kbit/s, i.e. bits per millisecond.
	 */
	public int getBitRate() {
		return bitRate;
	}

	/**
	 * True while the decode loop is running and not blocked in a pause.
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Resumes after a pause.
	 */
	protected void playAudio() {
		// Held so the loop cannot test isPause and then wait after notifyAll has already run.
		synchronized (pauseLock) {
			isPause = false;
			// Guarded because the track may not have been opened.
			if (audio.mAudioTrack != null) audio.mAudioTrack.play();
			pauseLock.notifyAll();
		}
	}

	/**
	 * The blocking decode loop; an interrupt while paused ends it like cooperate().
	 */
	public void run() {
		boolean isStarted = false;
		isPlaying = true;
		try {
			// Checked before every frame, so a stop takes effect within one frame.
			while (header != null && !cooperate()) {
				if (isPause) {
					synchronized (pauseLock) {
						// Rechecked under the lock, since playAudio may have cleared it since the
						// first read.
						if (isPause) {
							// Pausing the track stops its head while the loop waits.
							audio.mAudioTrack.pause();
							// Cleared before cooperate() is checked, so close() either sees a
							// stop request taken here or interrupts the wait.
							isPlaying = false;
							while (isPause && !cooperate()) {
								// The loop absorbs spurious wakeups and rechecks cooperate() after
								// each notify.
								pauseLock.wait();
							}
							isPlaying = true;
						}
					}
					// Goes back to test header and cooperate() before any decoding, since a stop
					// may have come while paused.
					continue;
				}
				final SampleBuffer sb = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				// The short[] write blocks until the track accepts the data, which paces decoding
				// to playback.
				audio.mAudioTrack.write(sb.getBuffer(), 0, sb.getBufferLength());
				// The track starts once it holds data.
				if (!isStarted) {
					audio.mAudioTrack.play();
					isStarted = true;
				}
				// The current frame is closed before the next header is read.
				bitstream.closeFrame();
				header = bitstream.readFrame();
			}
			// Drains only at the natural end; a stop request or an error skips it.
			if (header == null) {
				audio.drain();
			}
		} catch (final InterruptedException e) {
		} catch (final JavaLayerException e) {
			e.printStackTrace();
		} finally {
			// Cleared before done(), so isPlaying() is already false inside done().
			isPlaying = false;
			done();
		}
	}

	/**
	 * Reads source bytes like InputStream.read; -1 at the end or on an error.
	 */
	protected abstract int fillBuffer(byte[] buf, int off, int len);

	/**
	 * Called at the end of every run().
	 */
	protected abstract void done();

	/**
	 * True asks the decode loop to stop at once.
	 */
	protected abstract boolean cooperate();
}
