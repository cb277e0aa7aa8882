/*
 * Abstract base for a media session that holds the session id, the API handle, and three lists of
 * sources, effects and sinks filled through the add methods. init stores the id and API before
 * handing the parameters to the subclass's doInit, so doInit can already read mId and mMediaAPI.
 */
package com.obdelix.libcnxtservice.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MediaSessionBase implements IMediaSession {

    /**
     * Stays -1 until init assigns the real id.
     */
    protected int mId = -1;
    protected MediaAPI mMediaAPI = null;
    private final List<IMediaSource> mSources = new ArrayList<>();
    private final List<IMediaEffect> mEffects = new ArrayList<>();
    private final List<IMediaSink> mSinks = new ArrayList<>();

    /**
     * Adds an effect object to the session
     */
    public void addMediaEffect(IMediaEffect mediaEffect) {
        mEffects.add(mediaEffect);
    }

    /**
     * Adds a sink object to the session
     */
    public void addMediaSink(IMediaSink mediaSink) {
        mSinks.add(mediaSink);
    }

    /**
     * Adds a source object to the session
     */
    public void addMediaSource(IMediaSource mediaSource) {
        mSources.add(mediaSource);
    }

    /**
     * Session implementation specific initialization, called from init
     * @return success
     */
    public abstract boolean doInit(Map<String, Object> parameters);

    @Override
    public List<IMediaEffect> getEffects() {
        // Returns the internal list itself, so changes a caller makes to it are seen by the
        // session.
        return mEffects;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public MediaConstants.MediaObjectType getMediaObjectType() {
        return MediaConstants.MediaObjectType.Session;
    }

    @Override
    public List<IMediaSink> getSinks() {
        return mSinks;
    }

    @Override
    public List<IMediaSource> getSources() {
        return mSources;
    }

    @Override
    public boolean init(int id, MediaAPI api, Map<String, Object> parameters) {
        // The id and API are stored before doInit runs, and they stay set even when doInit returns
        // false.
        mId = id;
        mMediaAPI = api;
        return doInit(parameters);
    }
}
