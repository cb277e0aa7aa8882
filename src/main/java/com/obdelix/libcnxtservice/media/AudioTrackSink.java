/*
 * Plays audio stream buffers through an Android AudioTrack, acting as a sink in the media
 * topology. MediaAPI supplies the id and the event hub in init. connectInputStream accepts only
 * Audio streams while the sink is idle. onStreamPrepare builds the track, onStreamStart plays it,
 * onStreamBuffer writes data to it, and onStreamPause and onStreamStop pause it or tear it down.
 * State changes and buffer writes run under mStateLock, and each transition reports a SinkEvent
 * through MediaAPI.notifyMediaEventListener.
 */
package com.obdelix.libcnxtservice.media;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioTrackSink implements IMediaSink {
    private final static String TAG = AudioTrackSink.class.getSimpleName();

    public static final String STREAM_NAME_AUDIO = "IN_AUDIO_AUDIOTRACK";
    public static final int STREAM_INDEX_AUDIO = 0;
    /**
     * Floor for the track buffer size in bytes: 15360 / 4 = 3840.
     */
    public static final int MIN_AUDIO_BUFFER_SIZE = 15360 / 4;

    private int mId = -1;
    private boolean mEnabled = true;
    private MediaAPI mMediaAPI;
    private AudioTrack mAudioTrack = null;
    /**
     * Sink lifecycle is IDEL, PREPARED, STARTED or PAUSED, read and changed under mStateLock
     * except in setEnabled.
     */
    private int mSinkState = MediaConstants.SinkState.IDEL;
    private final Object mStateLock = new Object();

    public AudioTrackSink() {
    }

    /**
     * Accepts a stream only if its meta reports the Audio type, and leaves the sink state
     * unchanged.
     */
    private boolean connect(MediaStreamEventArgs args) {
        SmartLog.d(TAG, "connect");
        return args.mMeta.getMediaStreamType() == MediaConstants.MediaStreamType.Audio;
    }

    /**
     * Shared teardown for stop and disconnect: from any non-idle state it stops, flushes and
     * releases the track, returns to IDEL and sends EVT_STOP; when the sink is already idle
     * nothing happens and no event is sent.
     */
    private void doOnStreamStop() {
        synchronized (mStateLock) {
            if (mSinkState != MediaConstants.SinkState.IDEL) {
                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                    mAudioTrack.flush();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
                mSinkState = MediaConstants.SinkState.IDEL;
                mMediaAPI.notifyMediaEventListener(this, MediaConstants.SinkEvent.EVT_STOP,
                        0, 0, null);
            }
        }
    }

    @Override
    public boolean connectInputStream(MediaStreamEventArgs args) {
        // Only an idle sink accepts a new input; once it is prepared, started or paused it refuses
        // with false.
        synchronized (mStateLock) {
            if (mSinkState == MediaConstants.SinkState.IDEL) {
                return connect(args);
            } else {
                return false;
            }
        }
    }

    @Override
    public void disconnectInputStream(int index) {
        // The index is ignored because the sink has a single input stream.
        doOnStreamStop();
    }

    @Override
    public boolean getEnabled() {
        return mEnabled;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public List<MediaStreamMeta> getInputStreamMetas() {
        // Describes the one audio input this sink takes, at stream index 0.
        MediaStreamMeta meta = new MediaStreamMeta(mId,
                STREAM_NAME_AUDIO,
                STREAM_INDEX_AUDIO,
                false,
                MediaConstants.MediaStreamType.Audio);
        List<MediaStreamMeta> metas = new ArrayList<MediaStreamMeta>(1);
        metas.add(meta);
        return metas;
    }

    @Override
    public MediaConstants.MediaObjectType getMediaObjectType() {
        return MediaConstants.MediaObjectType.Sink;
    }

    @Override
    public boolean init(int id, MediaAPI mediaAPI, Map<String, Object> initParams) {
        mId = id;
        mMediaAPI = mediaAPI;
        return true;
    }

    @Override
    public void onStreamBuffer(MediaBuffer buffer) {
        // The buffer is dereferenced on every call, even when its data is dropped because the sink
        // is disabled or not started, so its count can reach zero and the pool can hand it out
        // again.
        synchronized (mStateLock) {
            if (mEnabled && mSinkState == MediaConstants.SinkState.STARTED) {
                // Writes only the valid slice from mOffset for mSize bytes, not the whole array.
                mAudioTrack.write(buffer.mData, buffer.mOffset, buffer.mSize);
            }
            buffer.decRef();
        }
    }

    @Override
    public void onStreamPause(MediaStreamEventArgs eventArgs) {
        SmartLog.d(TAG, "onPause");
        synchronized (mStateLock) {
            // Only a started sink pauses; the flush discards queued audio, so playback resumes
            // with fresh data.
            if (mSinkState == MediaConstants.SinkState.STARTED) {
                if (mAudioTrack != null) {
                    mAudioTrack.pause();
                    mAudioTrack.flush();
                }
                mSinkState = MediaConstants.SinkState.PAUSED;
                mMediaAPI.notifyMediaEventListener(this, MediaConstants.SinkEvent.EVT_PAUSE,
                        0, 0, null);

            }
        }
    }

    @Override
    public void onStreamPrepare(MediaStreamEventArgs eventArgs) {
        SmartLog.d(TAG, "onStreamPrepare:" + Thread.currentThread().getId());
        synchronized (mStateLock) {
            // A prepare call is ignored for null arguments or when the sink is not idle, so a
            // second prepare cannot replace a live track.
            if (eventArgs == null || mSinkState != MediaConstants.SinkState.IDEL) {
                return;
            }

            MediaStreamMeta.AudioStreamMeta audioStreamMeta = Helper.getAudioStreamMeta(eventArgs.mMeta);
            int sampleRateInHz = audioStreamMeta.mSampleRate;
            int channelConfig = audioStreamMeta.mChannelConfig;
            int channelFormat = audioStreamMeta.mFormat;
            int minBufferSize = audioStreamMeta.mMinBufferSize;
            // The buffer size is the largest of the platform minimum, the meta's minimum and 3840.
            // For example, a platform minimum of 3528 and a meta minimum of 0 give 3840. A
            // negative error code from getMinBufferSize is also lifted to at least 3840.
            int minBufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, channelFormat);
            minBufferSizeInBytes = Math.max(minBufferSizeInBytes, minBufferSize);
            minBufferSizeInBytes = Math.max(minBufferSizeInBytes, MIN_AUDIO_BUFFER_SIZE);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRateInHz,
                    channelConfig,
                    channelFormat,
                    minBufferSizeInBytes,
                    AudioTrack.MODE_STREAM);

            // Sets the playback rate to the stream's sample rate and both channels to full volume.
            mAudioTrack.setPlaybackRate(sampleRateInHz);
            mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());

            SmartLog.d(TAG, "onPrepare minBufferSizeInBytes: " + minBufferSize + ", mMinBufferSize: "
                    + minBufferSizeInBytes);

            mSinkState = MediaConstants.SinkState.PREPARED;
            mMediaAPI.notifyMediaEventListener(this, MediaConstants.SinkEvent.EVT_PREPARE,
                    0, 0, null);
        }
    }

    @Override
    public void onStreamStart(MediaStreamEventArgs eventArgs) {
        SmartLog.d(TAG, "onStreamStart:" + Thread.currentThread().getId());
        synchronized (mStateLock) {
            // Any state other than STARTED may start, including IDEL; if no track exists, only the
            // state and the event change.
            if (mSinkState != MediaConstants.SinkState.STARTED) {
                if (mAudioTrack != null) {
                    mAudioTrack.play();
                }
                mSinkState = MediaConstants.SinkState.STARTED;
                mMediaAPI.notifyMediaEventListener(this, MediaConstants.SinkEvent.EVT_START,
                        0, 0, null);
            }
        }
    }

    @Override
    public void onStreamStop(MediaStreamEventArgs eventArgs) {
        SmartLog.d(TAG, "onStop");
        doOnStreamStop();
    }

    @Override
    public void release() {
        SmartLog.d(TAG, "onRelease");
        // Releases the track without changing mSinkState or sending an event.
        if (mAudioTrack != null)

        {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Checked without mStateLock. When the sink is started the track is played or paused at
        // once, and mEnabled also gates the writes in onStreamBuffer.
        if (mSinkState == MediaConstants.SinkState.STARTED) {
            if (enabled)
                mAudioTrack.play();
            else
                mAudioTrack.pause();
        }
        mEnabled = enabled;
    }
}
