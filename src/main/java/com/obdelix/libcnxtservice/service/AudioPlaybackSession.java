/*
 * Media session that plays audio. doInit creates a player source and an audio track sink, connects
 * them, and registers a listener on the source. When the source reports event type 129 with code
 * 5, that listener calls onCompleted on every registered playback listener. start, pause and stop
 * forward to the source, then post session events 66, 67 and 68.
 */
package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.media.AudioPlayerSource;
import com.obdelix.libcnxtservice.media.AudioTrackSink;
import com.obdelix.libcnxtservice.media.IMediaEventListener;
import com.obdelix.libcnxtservice.media.MediaSessionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioPlaybackSession extends MediaSessionBase {
    private static final String TAG = "AudioPlaybackSession";

    /**
     * Null before doInit and after release. Only isRunning tolerates that; start, pause, stop,
     * prepare and seek need it set.
     */
    private AudioPlayerSource mAudioPlaySource = null;


    public AudioPlayerSource getPlaySource() {
        return mAudioPlaySource;
    }

    private final List<IAudioPlaybackSessionListener> mPlaybackListeners = new ArrayList<>();

    @Override
    public boolean doInit(Map<String, Object> params) {
        // Create Play source
        mAudioPlaySource = (AudioPlayerSource) mMediaAPI.createMediaObject(AudioPlayerSource.class.getName(), null);

        // Create sink
        AudioTrackSink sink = (AudioTrackSink) mMediaAPI.createMediaObject(AudioTrackSink.class.getName(), null);

        //add source & sink to media session
        addMediaSource(mAudioPlaySource);
        addMediaSink(sink);

        //connect source to sink
        mMediaAPI.connectSinkToSource(sink, 0, mAudioPlaySource, 0, false);

        //monitor the playback complete event
        mMediaAPI.registerMediaEventListener(mAudioPlaySource, new IMediaEventListener() {
            @Override
            public String getId() {
                // Identifies this listener to the media API.
                return "PLAYBACK_SOURCE";
            }

            @Override
            public void onEvent(int type, int code, int extra, Map<String, Object> map) {
                // Source event type, playback complete code
                if (type == 129 && code == 5) {
                    // Runs on whatever thread the media API delivers source events on.
                    for (IAudioPlaybackSessionListener listener : mPlaybackListeners) {
                        listener.onCompleted();
                    }
                }
            }
        });

        return true;
    }

    public void addAudioPlaybackListener(IAudioPlaybackSessionListener listener) {
        mPlaybackListeners.add(listener);
    }

    @Override
    public boolean isRunning() {
        if (mAudioPlaySource != null) {
            return mAudioPlaySource.isPlaying();
        }else{
            return false;
        }
    }

    @Override
    public void pause() {
        // Try to pause playback
        mAudioPlaySource.pause();

        // Notify session event
        mMediaAPI.notifyMediaEventListener(this, 67, 0, 0, null);
    }

    @Override
    public boolean prepare(Object object) {
        SmartLog.d(TAG, "prepare: ");
        // The object is passed through unchanged, and the boolean is the source's own result.
        return mAudioPlaySource.prepare(object);
    }

    @Override
    public void release() {

        SmartLog.d(TAG, "release: ");
        // Stopping first means release also posts event 68 before the listeners are dropped.
        stop();
        mPlaybackListeners.clear();
        mAudioPlaySource = null;
    }

    @Override
    public boolean seek(long l) {
        // Returns the source's own success flag for the seek.
        return mAudioPlaySource.seek(l);
    }

    @Override
    public void start() {
        // Try to start playback
        mAudioPlaySource.start();


        // Notify session event
        mMediaAPI.notifyMediaEventListener(this, 66, 0, 0, null);
    }

    @Override
    public void stop() {
        mAudioPlaySource.stop();
        // Notify session event
        mMediaAPI.notifyMediaEventListener(this, 68, 0, 0, null);

    }

    /**
     * Playback state callbacks. Within this class, only onCompleted is called, from the source
     * event listener.
     */
    public interface IAudioPlaybackSessionListener {
        void onCompleted();
        void onStopped();
        void onPaused();
        void onPrepared();
    }
}
