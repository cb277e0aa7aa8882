/*
 * Plays an audio file from a Uri by turning it into PCM chunks, pushing each chunk to a MediaAPI
 * as a stream buffer event and reporting state changes as stream state and media event
 * notifications. init starts a dedicated Looper thread. Its handler runs prepare, play and decode
 * work, while callers block on mStateLock until that handler exists and until prepare ends in the
 * prepared or error state. ServiceUtils.USE_BUILTIN_CODEC picks one of two paths. One reads a WAV
 * header and forwards raw data in fixed chunks. The other takes the first audio track from a
 * MediaExtractor, feeds it to SmartMediaCodec and passes the decoded output through a
 * ByteBufferCache. The mShouldDecode flag is what ends either decode loop, so pause and stop clear
 * it before changing state.
 */
package com.obdelix.libcnxtservice.media;

import android.content.ContentResolver;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.obdelix.libcnxtservice.ServiceUtils;
import com.obdelix.libcnxtservice.SmartLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Player implementation to handle audio playback.
 */
public class AudioPlayerSource implements IMediaPlaybackSource {
    private static final String TAG = AudioPlayerSource.class.getSimpleName();

    @SuppressWarnings("unused")
    private static final boolean USE_MAINTHREAD = false;
    
    public static final String STREAM_NAME_AUDIO  = "OUT_AUDIO";
    public static final int STREAM_INDEX_AUDIO  = 0;
    /**
     * Chunk size for the built-in read loop; at the 48000 Hz stereo 16-bit defaults that is
     * 48000*2*2 = 192000 bytes per second, so one chunk is 20 ms of sound.
     */
    public static final int MIN_AUDIO_BUFFER_SIZE = 3840;
          
    // Direction of the last seek relative to the current position.
    private static final int SEEK_DIRECTION_UNKNOWN  = -1;
    private static final int SEEK_DIRECTION_FORWARD  = 0;
    private static final int SEEK_DIRECTION_BACKWARD = 1;
          
    // Internal PLAY events.
    private static final int EVENT_PLAY        = 1;
    /**
     * EVENT_OPEN is handled exactly like EVENT_PREPARE.
     */
    private static final int EVENT_PREPARE     = 2;
    private static final int EVENT_OPEN        = 3;
    private static final int EVENT_DECODE_PLAY = 6;

    private MediaAPI  mMediaAPI;
    private Uri          mUri;     // Media source.
    private int          mSeekDirection = SEEK_DIRECTION_UNKNOWN;
    
    /**
     * Guards mState and the extractor and codec objects, and is the monitor for both wait/notify
     * handshakes: handler creation and the prepare result.
     */
    private final Object        mStateLock = new Object();
    
    private MediaExtractor mExtractor;

    /**
     * Read by the decode loops on the control thread and written by caller threads; once it is
     * cleared, a loop exits after its current pass.
     */
    private final AtomicBoolean mShouldDecode = new AtomicBoolean(false);
    /**
     * Set on the control thread under mStateLock; until it is non-null, every posting method would
     * fail, so init waits for it.
     */
    private PlaybackHandler mPlaybackHandler;

    // Player unique id.
    private int                 mId = -1;
    private MediaStreamMeta     mStreamMeta = null;
    private final List<MediaStreamMeta> mStreamMetas = new ArrayList<>();

    /**
     * One instance is refilled and sent for every chunk, so its fields describe only the most
     * recent buffer event.
     */
    private final MediaBuffer mMediaBuffer = new MediaBuffer();
    
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private SmartMediaCodec mCodec;
    
	private int mAudioFormat;
	private int mSampleRate;
    private int mChannelCount;
	/**
	 * Bytes per PCM frame (channels times bytes per sample), used as the alignment for the buffer
	 * cache.
	 */
	private int mBufferCacheAlign;
	/**
	 * Both values are in milliseconds, and -1 means unknown or not yet decoded.
	 */
	private long mDuration;
	private long mCurrentPos;
	
	private ByteBufferCache mBufferCache;
	private int mBufferCacheSize = 0;
	private byte[] mBufferCacheOutput;
	private byte[] mBuffer;
	
	// Player state: -1 error, 0 idle, 1 prepared, 3 started, 4 paused, 5 completed.
	private int mState = 0;
	
	/**
	 * Defaults used when the WAV header can't be read; position and duration on the built-in path
	 * are derived from these four values.
	 */
	private int mBuiltInSampleRate = 48000;
	private int mBuiltInChannelCount = 2;
	private int mBuiltInBitRate = 16;
	private long mBuiltInTotalSize = 0;
	private long mBuiltInCurrentPos = 0;
	/**
	 * Reused for every read, so the bytes handed to listeners are overwritten by the next chunk.
	 */
	private final byte[] mBuiltinBuffer = new byte[MIN_AUDIO_BUFFER_SIZE];
	private InputStream mInputStream;
	
	// Reads channel count, sample rate, bits per sample and data size from the WAV header.
	private void builtinCodec() {
	    
        // Reads the canonical 44-byte RIFF/WAVE layout, where the header fields are little-endian:
        // channels at offset 22, sample rate at 24, bits per sample at 34 and data size at 40.
        // After the last read, the stream sits at offset 44, where PCM data begins. Read counts
        // are not checked, and an IOException leaves the defaults in place.
        try {
            if (Objects.equals(mUri.getScheme(), "file")) {
                mInputStream = new FileInputStream(mUri.getPath());
            } else {
                ContentResolver contentResolver = mMediaAPI.getContext().getApplicationContext().getContentResolver();
                mInputStream = contentResolver.openInputStream(mUri);
            }
            mInputStream.skip(22);
            byte[] buffer = new byte[4];
            mInputStream.read(buffer, 0, 2);
            mBuiltInChannelCount = convertByteArrayToShort(buffer);
            mInputStream.read(buffer, 0, 4);
            mBuiltInSampleRate = convertByteArrayToInt(buffer);
            // Offset 28 to 34 skips byte rate and block align.
            mInputStream.skip(6);
            mInputStream.read(buffer, 0, 2);
            mBuiltInBitRate = convertByteArrayToShort(buffer);
            
            // Offset 36 to 40 skips the "data" chunk id.
            mInputStream.skip(4);
            mInputStream.read(buffer, 0, 4);
            mBuiltInTotalSize = convertByteArrayToInt(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        SmartLog.d(TAG,"builtinCodec mChannelCount: " + mBuiltInChannelCount + ", mSampleRate: " + mBuiltInSampleRate + ", mBitRate: " + mBuiltInBitRate + ", mTotalSize: " + mBuiltInTotalSize);
	}
	
	private void builtinDecodeAndPlay() {
	    // Runs on the control thread; while this loop runs, other queued handler messages wait
	    // until it returns.
	    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
	    while (shouldDecode()) {
            try
            {
                if (mInputStream != null) {
                    int readSize = mInputStream.read(mBuiltinBuffer);
                    // A negative count means the stream is exhausted, so playback ends as
                    // completed and the stream is closed.
                    if (readSize < 0) {
                        // End of the WAV data.
                        internalStopPlay(true);
                        break;
                    }
                    if (readSize > 0) {
                        mMediaBuffer.mData = mBuiltinBuffer;
                        mMediaBuffer.mSize = readSize;
                        mMediaAPI.streamBufferEventNotify(AudioPlayerSource.this, mMediaBuffer);
                    }
                    // The position is clamped so that getPosition never goes past getDuration.
                    mBuiltInCurrentPos += readSize;
                    if (mBuiltInCurrentPos > mBuiltInTotalSize) {
                        mBuiltInCurrentPos = mBuiltInTotalSize;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                internalStopPlay(false);
                break;
            }
	    }
	}
	
    private int convertByteArrayToShort(byte[] b) {
        // Little-endian, unsigned 16-bit: bytes {0x44, 0xAC} give 0xAC44 = 44100, and the result
        // is always between 0 and 65535.
        return  b[0] & 0xff | (b[1] & 0xff) << 8;
    }
    
    private int convertByteArrayToInt(byte[] b) {
        // Little-endian 32-bit assembly into a signed int, so a top byte of 0x80 or more gives a
        // negative value.
        return   b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

	// Player control thread.
	public class PlaybackThread extends Thread {
		public PlaybackThread() {
			super("SPPBThread");
		}

		@Override
		public void run() {
			// The no-argument Handler binds to the current thread's Looper, so the Looper must be
			// prepared on this thread before the handler is built.
			Looper.prepare();
			// Publishing the handler under the lock pairs with waitForPlaybackHandlerCreation,
			// which checks the field and waits on the same monitor.
			synchronized (mStateLock) {
				mPlaybackHandler = new PlaybackHandler();
				// Notify waiting on the player handler.
				mStateLock.notify();
			}

			// Blocks for the life of the thread, dispatching messages until release calls
			// quitSafely.
			Looper.loop();
		}
	}

	public class PlaybackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				internalStartPlay();
				break;
			case EVENT_DECODE_PLAY:
			    builtinDecodeAndPlay();
				break;
			case EVENT_PREPARE:
				internalPrepare();
				break;
				
			case EVENT_OPEN:
				internalPrepare();
				break;

			default:
				break;
			}
		}
	}
		
	// Create a separate thread to handle player control.
	private void createPlaybackThread() {
		// The caller must already hold mStateLock, because the wait below requires owning that
		// monitor, and waiting releases it so the new thread can publish its handler.
		new PlaybackThread().start();

		waitForPlaybackHandlerCreation();
	}

	private void waitForPlaybackHandlerCreation() {
		// The loop re-checks the field after each wake-up, so a spurious or interrupted wake-up
		// just waits again.
		while (mPlaybackHandler == null) {
			try {
				// Wait for player handler to be created on the player control
				// thread.
				mStateLock.wait();
			} catch (InterruptedException ex) {
				SmartLog.e(TAG, "waitForPlaybackHandlerCreation InterruptedException");
				ex.printStackTrace();
			}
		}
	}

	private boolean waitForPreparePlayback() {
		// Caller holds mStateLock; wait releases it so internalPrepare on the control thread can
		// take the lock, set state 1 or -1 and notify.
		while (mState != 1
				&& mState != -1) {
			try {
				// Wait for state to be set.
				mStateLock.wait();
			} catch (InterruptedException ex) {
				SmartLog.e(TAG, "waitForPrepareRecording InterruptedException");
				ex.printStackTrace();
			}
		}

		if (mState == 1) {
			return true;
		}

		return false;
	}

	private boolean internalPrepare() {
		synchronized (mStateLock) {
			// A fresh extractor is made on every prepare; stop paths release the previous one.
			mExtractor = new MediaExtractor();
			try {
				mExtractor.setDataSource(mMediaAPI.getContext(), mUri, null);
			} catch (IOException e) {
				e.printStackTrace();
				mState = -1;
				// Wake up a caller waiting for the prepare result.
				mStateLock.notify();
				return false;
			}
			int nTracks = mExtractor.getTrackCount();
			// All tracks start unselected so that only the chosen audio track is read later.
			for (int i = 0; i < nTracks; i++) {
				mExtractor.unselectTrack(i);
			}

			// The built-in path reads the file itself and reaches prepared without creating a
			// codec.
			if (ServiceUtils.USE_BUILTIN_CODEC) {
	            mBuiltInCurrentPos = 0;
	            mBuiltInTotalSize= 0;
                builtinCodec();
                mState = 1;
                mStateLock.notify();
                SmartLog.d(TAG,"internalPrepare");
                mMediaAPI.streamStateEventNotify(this, 1, mStreamMeta);
                
                mMediaAPI.notifyMediaEventListener(this, 129, mState, 0, null);
                return true;
			}

			for (int i = 0; i < nTracks; i++) {
				MediaFormat format = mExtractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type contains "audio/" is used; the break at the
                // end of this block stops the search.
                if (mime.contains("audio/")) {
                    mCodec = SmartMediaCodec.fromMediaFormat(format, null);
                    if (mCodec == null) {
                        break;
                    }
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        // The format's duration is in microseconds, so dividing by 1000 gives
                        // milliseconds: 90,000,000 gives 90000 ms.
                        mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                    } else {
                        mDuration = -1;
                    }
                    mCurrentPos = -1;
                    mCodec.start();
                    // Decoded output arrives through this listener, which sends each chunk through
                    // the cache and on to listeners in playAudio.
                    mCodec.setDataListener(new SmartMediaCodec.DataListener() {
                        @Override
                        public void dataReceived(SmartMediaCodec mediaCodec, MediaCodec.BufferInfo bufferInfo, ByteBuffer byteBuffer) {
                            playAudio(bufferInfo,byteBuffer);
                        }
                    });
                    mExtractor.selectTrack(i);
                    MediaFormat trackFormat = mExtractor.getTrackFormat(i);
                    mSampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
                    mChannelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    switch (mAudioFormat) {
                    case AudioFormat.ENCODING_PCM_16BIT:
                        // Output is always taken as 16-bit PCM, so stereo gives 2*2 = 4 bytes per
                        // frame and mono gives 2.
                        mBufferCacheAlign = mChannelCount * 2;
                        break;
                    case AudioFormat.ENCODING_PCM_8BIT:
                        mBufferCacheAlign = mChannelCount * 1;
                        break;
                    case AudioFormat.ENCODING_PCM_FLOAT:
                        mBufferCacheAlign = mChannelCount * 4;
                        break;
                    default:
                        break;
                    }
                    break;
                }
			}
            // Error state is published and the waiting prepare caller is woken, so it returns
            // false instead of blocking forever.
            if (mCodec == null) {
                // No audio track was found, or no decoder for it.
                mState = -1;
                mStateLock.notify();
                return false;
            }
            int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            // Channel counts without a case here (3, 5, 7 or more than 8) keep the stereo layout
            // set just above.
            switch (mChannelCount) {
            case 1:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 4:
                channelConfig = AudioFormat.CHANNEL_OUT_SURROUND;
                break;
            case 6:
                channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 8:
                channelConfig = AudioFormat.CHANNEL_OUT_7POINT1;
                break;
            default:
                break;
            }
            int minBufferSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, mAudioFormat);
            // The cache holds five minimum AudioTrack buffers; with a minimum of 3840 bytes that
            // is 19200.
            mBufferCacheSize = minBufferSize * 5;
            // Clearing the cache makes playAudio build a new one sized for this track on its first
            // output.
            mBufferCache = null;
            mStreamMeta.setDetail("ChannelConfig", channelConfig);
            mStreamMeta.setDetail("Format", mAudioFormat);
            mStreamMeta.setDetail("SampleRate", mSampleRate);
            mStreamMeta.setDetail("MinBufferSize", mBufferCacheSize);
            mStreamMeta.setDetail("Duration", mDuration);
            mStreamMeta.setIsExists(true);
            mState = 1;
            mStateLock.notify();
            // Listeners learn of the prepared state only after the waiting caller has been woken;
            // 129 is the event code every state report in this class uses.
            mMediaAPI.streamStateEventNotify(this, 1, mStreamMeta);
            
            mMediaAPI.notifyMediaEventListener(this, 129, mState, 0, null);
            return true;
		}
	}

	@Override
	public boolean init(int playerId, MediaAPI mediaAPI,
			Map<String, Object> params) {
		mId = playerId;
		mMediaAPI = mediaAPI;
		// Create player control thread.
		synchronized (mStateLock) {
			// The lock is held here because the handler handshake waits on mStateLock.
			createPlaybackThread();
		}

		mStreamMeta = new MediaStreamMeta(mId,
				AudioPlayerSource.STREAM_NAME_AUDIO,
				AudioPlayerSource.STREAM_INDEX_AUDIO, true,
				MediaConstants.MediaStreamType.Audio);
		// The same stream meta object is later filled in by internalPrepare and passed with every
		// state notification.
		mStreamMetas.add(mStreamMeta);

		// Fields that never change between chunks are set once here; only data and size are
		// refilled per buffer.
		mMediaBuffer.mSourceId = mId;
		mMediaBuffer.mStreamIndex = AudioPlayerSource.STREAM_INDEX_AUDIO;
		mMediaBuffer.mOffset = 0;
		mMediaBuffer.mTimestamp = 0;

		return true;
	}

	@Override
	public MediaConstants.MediaObjectType getMediaObjectType() {
		return MediaConstants.MediaObjectType.Source;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public List<MediaStreamMeta> getOutputStreamMetas() {
		// Returns the live list, not a copy.
		return mStreamMetas;
	}
	
	@Override
	public boolean preConnectOutputStream(int index) {
		return true;
	}

	@Override
	public void postConnectOutputStream(int index) {
	}

	@Override
	public void preDisconnectOutputStream(int index) {
	}

	@Override
	public void postDisconnectOutputStream(int index) {
	}

	@Override
	public void release() {
		SmartLog.d(TAG, "release");
		synchronized (mStateLock) {
			// Stopping first releases the codec, extractor or input stream before the thread goes
			// away.
			if (mState != 0) {
				// Stop playing if not already stopped.
				internalStopPlay(false);
			}

			mUri = null;
			// quitSafely lets messages already due run and drops later ones, then the control
			// thread's loop ends.
			mPlaybackHandler.getLooper().quitSafely();
		}
	}

	// Prepare for playing media from the selected source.
	@Override
	public boolean prepare(Object prepareObjParams) {
		boolean ret = false;
		// Cleared before taking the lock so a running decode loop exits and frees the control
		// thread for the prepare message.
		mShouldDecode.set(false);
		synchronized (mStateLock) {
			if (mState != 0) {
				// Reset before prepare again.
				internalStopPlay(false);
			}

			// A null parameter object leaves the source reset and returns false; a config with a
			// null Uri returns true without preparing.
			if (prepareObjParams != null) {
				AudioPlayerConfig playerConfig = (AudioPlayerConfig)  prepareObjParams;
				mUri = playerConfig.mUri;

				if (mUri != null) {
					// Preparing runs on the control thread while this caller blocks in
					// waitForPreparePlayback until the state becomes 1 or -1.
					mPlaybackHandler.sendMessageDelayed(
							mPlaybackHandler.obtainMessage(
									EVENT_PREPARE, 0, 0, null), 0);
					ret = waitForPreparePlayback();
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}
    
    private void playAudio(MediaCodec.BufferInfo info, ByteBuffer buffer) {
        final int size = info.size;
        // Created lazily because its alignment and size are only known after internalPrepare has
        // seen the track format.
        if (mBufferCache == null) {
            mBufferCache = new ByteBufferCache(mBufferCacheAlign, mBufferCacheSize);
            mBufferCacheOutput = new byte[mBufferCacheSize];
        }
        // The scratch array is reallocated only when the chunk size changes, so steady decoder
        // output reuses one array.
        if (mBuffer == null || mBuffer.length != size) {
            mBuffer = new byte[size];
        }
        // Position and limit bound the copy to the valid bytes; position is restored afterwards,
        // but the limit stays narrowed.
        buffer.position(info.offset);
        buffer.limit(info.offset + size);
        buffer.get(mBuffer, 0, size);
        buffer.position(info.offset);
        mBufferCache.putAndGetBuffer(mBuffer,mBufferCacheOutput);
        // Presentation time in microseconds becomes the reported position in ms: 2,500,000 µs
        // gives 2500.
        mCurrentPos = info.presentationTimeUs / 1000;
        mMediaBuffer.mData = mBufferCacheOutput;
        // The reported size is the decoded chunk length, while the data is the cache's full output
        // array.
        mMediaBuffer.mSize = size;
        mMediaAPI.streamBufferEventNotify(this, mMediaBuffer);
    }
	
    private boolean shouldDecode() {
        return mShouldDecode.get();
    }
    
    private void decodeLoop() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Each pass handles one input sample and at most one output; yield gives other threads a
        // turn between passes.
        while (shouldDecode()) {
            decodeBuffers();
            Thread.yield();
        }
    }
	
	private void decodeBuffers() {
	    
	    // Holding the lock for the whole pass keeps stop and seek from releasing or moving the
	    // extractor mid-sample.
	    synchronized (mStateLock) {
            try
            {
                if (mExtractor == null) {
                    return;
                }
                if (mCodec == null) {
                    return;
                }
                // Outside the started state the pass does nothing, so the loop spins until the
                // flag is cleared.
                if (mState != 3) {
                    return;
                }
                final int flags = mExtractor.getSampleFlags();
                final boolean isEOS = (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                boolean done = false;
                // Zeroing the info first means that, when peek fills nothing, the timestamp stays
                // 0 and the check below still passes.
                mBufferInfo.set(0, 0, 0, 0);
                if (!isEOS) {
                    // The extractor advances only when the codec accepted the sample, so a refused
                    // sample is offered again on the next pass.
                    if (mCodec.injectSample(mExtractor, false, mExtractor.getSampleTime(), mExtractor.getSampleFlags())) {
                        mExtractor.advance();
                    }
                }
                done = mCodec.peekSample(mBufferInfo);
                final long timeDiffMs;
                timeDiffMs = mBufferInfo.presentationTimeUs / 1000;
                // The value is only compared with zero, so any output with a timestamp of zero or
                // more is popped straight away.
                if (timeDiffMs >= 0) {
                    done = mCodec.popSample(true);
                }
                // Completion needs both an end-of-stream input flag and no output left from the
                // codec.
                if (!done && isEOS) {
                    // End of stream reached.
                    internalStopPlay(true);
                }
            }
            catch (Exception ex)
            {
                // Any failure in a pass stops playback as not completed and releases the codec and
                // extractor.
                internalStopPlay(false);
                ex.printStackTrace();
            }
        }
	}
	
    private void runDecode() {
        // Posted to the control thread, so decoding shares that thread with the handler messages
        // queued behind it.
        SmartLog.d(TAG,"runDecode");
        // Set flag for async decode.
        mShouldDecode.set(true);
        // Launch decode.
        mPlaybackHandler.post(this::decodeLoop);
    }

	// Play the selected media source.
	private void internalStartPlay() {
        // On the built-in path any state goes straight to started, and raw reading resumes from
        // the stream's current offset.
        if (ServiceUtils.USE_BUILTIN_CODEC) {
            synchronized (mStateLock) {
                mState = 3;
                mShouldDecode.set(true);
                // Notify any streams of the state change.
                mMediaAPI.streamStateEventNotify(this, 2, mStreamMeta);
                // Notify the player's event state listener.
                mMediaAPI.notifyMediaEventListener(this, 129, mState, 0, null);
                // Decode and play on the player control thread.
                mPlaybackHandler.sendMessageDelayed(mPlaybackHandler.obtainMessage(EVENT_DECODE_PLAY, 0, 0, null), 0);
            }
            
            return;
        }
        synchronized (mStateLock) {
            switch (mState) {
                // From idle, it prepares in place and then calls itself again, which now finds
                // state 1 and starts decoding.
                case 0:
                    if (internalPrepare()) {
                        internalStartPlay();
                    }
                    break;
                case 1:
                // Resuming from paused reuses the same extractor position and codec, then restarts
                // the decode loop cleared by pause.
                case 4:
                    mState = 3;
                    
                    mMediaAPI.streamStateEventNotify(this, 2, mStreamMeta);
                    // Notify the player's event state listener.
                    mMediaAPI.notifyMediaEventListener(this, 129, mState, 0, null);
                    
                    runDecode();
                    
                    break;
                default:
                    break;
            }
        }
    }
	
	private void internalStopPlay(boolean completed) {
        // Cleared first so a decode loop stops taking new passes while resources are being
        // released.
        mShouldDecode.set(false);
        // The built-in path closes the stream, releases the extractor and resets mState to 0
        // before notifying listeners.
        if (ServiceUtils.USE_BUILTIN_CODEC) {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
                SmartLog.d(TAG,"internalStopPlay");
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (mStateLock) {
                if (mExtractor != null) {
                    mExtractor.release();
                    mExtractor = null;
                }
                // The completed event (state 5) is sent before the state drops back to idle.
                if (completed) {
                    mMediaAPI.notifyMediaEventListener(this, 129, 5, 0, null);
                }
                mState = 0;
            }
            mMediaAPI.streamStateEventNotify(this, 0, mStreamMeta);

            mMediaAPI.notifyMediaEventListener(this, 129, mState, 0, null);
            return;
        }
		synchronized (mStateLock) {
			// Ok to stop unless already stopped.
			if (mState != 0) {
			    // The non-built-in path does nothing when already idle, so a repeated stop sends
			    // no duplicate notifications.
			    mCurrentPos = -1;
			    if (completed) {
	                // State 5 is only transient; it is reported and then replaced by idle on the
	                // next line.
	                mState = 5;
	                // Notify the player's event state listener.
	                mMediaAPI.notifyMediaEventListener(this, 129, 5, 0, null);
			    }
				mState = 0;

				// Stop and release the codec and the extractor.
				if (mCodec != null) {
				    mCodec.stopAndRelease();
				    mCodec = null;
				}
				
				if (mExtractor != null) {
					mExtractor.release();
					mExtractor = null;
				}
				
				// Notify any streams of the state change.
                mMediaAPI.streamStateEventNotify(this, 0, mStreamMeta);

				// Notify the player's event state listener.
				mMediaAPI.notifyMediaEventListener(this, 129, mState, 0, null);
				
				// The cache is flushed into the output array, and the array object is kept for the
				// next play.
				if (mBufferCache != null) {
					mBufferCache.flushBuffer(mBufferCacheOutput);
				}
			}
		}
	}

	@Override
	public void start() {
		// Playing always runs on the control thread; this call returns before the state changes.
		mPlaybackHandler.sendMessageDelayed(
				mPlaybackHandler.obtainMessage(EVENT_PLAY, 0, 0,
						null), 0);
	}
	
	@Override
    public void pause() {
        internalPausePlay();
	}
	
	private void internalPausePlay() {
	    // Cleared before locking, so the decode loop exits instead of waiting on a started state
	    // that no longer holds.
	    mShouldDecode.set(false);
	    synchronized (mStateLock) {
            // Ok to pause while in started state.
            if (mState == 3) {
                mState = 4;
                
                mMediaAPI.streamStateEventNotify(this, 3, mStreamMeta);
                
                mMediaAPI.notifyMediaEventListener(this, 129, mState, 0, null);
            }
        }
	}
	
	public boolean isPlaying() {
        // Reads the state without the lock, so the value may trail a change in progress on another
        // thread.
        return mState == 3;
	}
    
    public long getPosition() {
        if (ServiceUtils.USE_BUILTIN_CODEC) {
            // Bytes read divided by bytes per second, in ms: at 48000 Hz, 2 channels and 16 bits
            // that is 192000 bytes/s, so 384000 bytes gives 2000.
            return mBuiltInCurrentPos * 1000 / ((long) mBuiltInSampleRate * mBuiltInChannelCount * mBuiltInBitRate / 8);
        }
        return mCurrentPos;
    }
    
    @Override
    public boolean seek(long pos) {
        SmartLog.d(TAG,"seek pos: " + pos +", mSeekDirection: " + mSeekDirection);
        synchronized (mStateLock) {
            // Seeking is refused on the built-in path and before prepare, when no extractor
            // exists.
            if (ServiceUtils.USE_BUILTIN_CODEC || mExtractor == null) {
                return false;
            }
            int oldState = mState;
            if (pos < mCurrentPos) {
                mSeekDirection = SEEK_DIRECTION_BACKWARD;
            } else {
                mSeekDirection = SEEK_DIRECTION_FORWARD;
            }
            SmartLog.d(TAG,"seek mCurrentPos: , mCurrentPos: " + mCurrentPos +", mSeekPos: " + pos + ", pos: " + pos + ", mSeekDirection: " + mSeekDirection);
            // Position is in ms and the extractor takes µs: 1500 ms becomes 1,500,000, and
            // playback moves to the next sync sample at or after it.
            mExtractor.seekTo(pos*1000, MediaExtractor.SEEK_TO_NEXT_SYNC);
            // The reported position becomes the requested time until the next decoded chunk
            // replaces it with that chunk's real timestamp.
            mCurrentPos = pos;
            mState = oldState;
            return true;
        }
    }
    
    public long getDuration() {
        if (ServiceUtils.USE_BUILTIN_CODEC) {
            // The same bytes-per-second formula as getPosition: 1,920,000 data bytes at 192000
            // bytes/s gives 10000 ms.
            return mBuiltInTotalSize * 1000 / ((long) mBuiltInSampleRate * mBuiltInChannelCount * mBuiltInBitRate / 8);
        }
        return mDuration;
    }

	@Override
	public void stop() {
		// A user stop is never reported as completed, so listeners get only the idle notification.
		internalStopPlay(false);
	}
}
