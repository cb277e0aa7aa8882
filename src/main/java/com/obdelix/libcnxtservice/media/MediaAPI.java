/*
 * Entry point of the media framework: it builds media objects by class name, registers them in a
 * MediaTopology, wires sinks to sources, and relays events. Creation, connection, disconnection
 * and release run under mSyncObj. Listener notifications and stream buffer and state events are
 * forwarded without that lock. Media objects call back into it through notifyMediaEventListener,
 * as AudioTrackSink does on each state change.
 */
package com.obdelix.libcnxtservice.media;

import android.content.Context;

import java.util.Map;

public final class MediaAPI {
    /**
     * Serializes the topology changes made through this API.
     */
    private final Object mSyncObj = new Object();
    private MediaTopology mTopologyManager = null;
    private MediaEventListenerManager mEventListeners = null;
    private Context mContext = null;

    public MediaAPI(Context context) {
        mContext = context;
        mTopologyManager = new MediaTopology();
        mEventListeners = new MediaEventListenerManager();
    }

    /**
     * This and the three other connect methods all delegate to the same connectSinkToSource; they
     * differ only in their parameter types, which limit which kinds of node can be linked.
     */
    public boolean connectEffectToEffect(IMediaEffect sinkEffect, int newSinkStreamIndex,
                                         IMediaEffect sourceEffect, int sourceStreamIndex,
                                         boolean allowMultiOutputConnections) {
        synchronized (mSyncObj) {
            return mTopologyManager.connectSinkToSource(sinkEffect, newSinkStreamIndex, sourceEffect, sourceStreamIndex, allowMultiOutputConnections);
        }
    }

    public boolean connectEffectToSource(IMediaEffect sinkEffect, int newSinkStreamIndex,
                                         IMediaSource source, int sourceStreamIndex,
                                         boolean allowMultiOutputConnections) {
        synchronized (mSyncObj) {
            return mTopologyManager.connectSinkToSource(sinkEffect, newSinkStreamIndex, source, sourceStreamIndex, allowMultiOutputConnections);
        }
    }

    public boolean connectSinkToEffect(IMediaSink sink, int newSinkStreamIndex,
                                       IMediaEffect sourceEffect, int sourceStreamIndex,
                                       boolean allowMultiOutputConnections) {
        synchronized (mSyncObj) {
            return mTopologyManager.connectSinkToSource(sink, newSinkStreamIndex, sourceEffect, sourceStreamIndex, allowMultiOutputConnections);
        }
    }

    public boolean connectSinkToSource(IMediaSink sink, int newSinkStreamIndex, IMediaSource source, int sourceStreamIndex, boolean allowMultiOutputConnections) {
        synchronized (mSyncObj) {
            return mTopologyManager.connectSinkToSource(sink, newSinkStreamIndex, source, sourceStreamIndex, allowMultiOutputConnections);
        }
    }

    /**
     * Loads the class by name and calls its public no-argument constructor; on a reflection
     * failure it prints the stack trace and returns null. The cast to T is unchecked, so a
     * mismatched type surfaces at the caller's assignment.
     */
    public <T extends IMediaObject> T createMediaObject(String fullName, Map<String, Object> initParams) {
        T instance;
        try {
            instance = (T) Class.forName(fullName).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        synchronized (mSyncObj) {
            // The id comes from the topology before registration. The boolean result of init is
            // ignored, so the object is registered even if init returns false.
            instance.init(mTopologyManager.getId(instance), this, initParams);

            // Register it with the topology according to its object type.
            switch (instance.getMediaObjectType()) {
                case Session:
                    mTopologyManager.addSession((IMediaSession) instance);
                    break;
                case Source:
                    mTopologyManager.addSource((IMediaSource) instance);
                    break;
                case Effect:
                    mTopologyManager.addEffect((IMediaEffect) instance);
                    break;
                case Sink:
                    mTopologyManager.addSink((IMediaSink) instance);
                    break;

            }
        }

        return instance;
    }

    public boolean disconnectSinkFromSource(IMediaSink sink, int streamIndex) {
        synchronized (mSyncObj) {
            return mTopologyManager.disconnectSinkFromSource(sink, streamIndex);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void init() {

    }

    public void notifyMediaEventListener(IMediaObject mediaObject, int eventId, int param, int extra, Map<String, Object> data) {
        // Runs on the caller's thread without mSyncObj; AudioTrackSink calls it while holding its
        // own state lock.
        mEventListeners.notifyListener(mediaObject, eventId, param, extra, data);
    }

    public boolean registerMediaEventListener(IMediaObject mediaObject, IMediaEventListener mediaEventListener) {
        // A null object is rejected with false; the listener itself is passed on unchecked.
        if (mediaObject == null) {
            return false;
        }

        return mEventListeners.registerListener(mediaObject, mediaEventListener);
    }

    public void releaseMediaObject(IMediaObject mediaObject) {
        // Topology removal and the object's own release happen together under the lock, removal
        // first.
        synchronized (mSyncObj) {
            // Remove it from the topology according to its object type.
            switch (mediaObject.getMediaObjectType()) {
                case Session:
                    mTopologyManager.removeSession();
                    break;
                case Source:
                    mTopologyManager.removeSource();
                    break;
                case Effect:
                    mTopologyManager.removeEffect();
                    break;
                case Sink:
                    mTopologyManager.removeSink();
                    break;
            }

            mediaObject.release();
        }
    }

    public void shutdown() {
        // Only drops the context; the topology and listeners are left as they are.
        mContext = null;
    }

    /**
     * Both stream notifications bypass mSyncObj and run on the calling thread.
     */
    public void streamBufferEventNotify(IMediaSource source, MediaBuffer buffer){
        mTopologyManager.passDownStreamBufferEvent(source, buffer);
    }

    public void streamStateEventNotify(IMediaSource source, int state, MediaStreamMeta meta){
        mTopologyManager.passDownStreamStateEvent(source, state, meta);
    }
}
