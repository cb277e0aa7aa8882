package com.obdelix.libcnxtservice.media;

import android.util.ArrayMap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Class managing media objects with event listeners
 */
public class MediaEventListenerManager {

    /**
     * Event listener container class
     * Holds the listener lists per media object id, guarded by mSyncObject
     */
    public static class EventListenerContainer {
        public SparseArray<List<IMediaEventListener>> mEventLiseners = new SparseArray<>();
        public final Object mSyncObject = new Object();

        private EventListenerContainer() {
        }
    }

    /**
     * One container per object type, filled only in the constructor and never changed afterwards.
     * Lookups therefore take no lock, while each container guards its own lists.
     */
    private final Map<MediaConstants.MediaObjectType, EventListenerContainer> listenersContainers = new ArrayMap<>();

    /**
     * Default constructor
     */
    public MediaEventListenerManager() {
        listenersContainers.put(MediaConstants.MediaObjectType.Session, new EventListenerContainer());
        listenersContainers.put(MediaConstants.MediaObjectType.Source, new EventListenerContainer());
        listenersContainers.put(MediaConstants.MediaObjectType.Effect, new EventListenerContainer());
        listenersContainers.put(MediaConstants.MediaObjectType.Sink, new EventListenerContainer());
    }

    /**
     * Iterates and executes listeners implementations
     * @param listenersContainer listener list IMediaObject container
     * @param mediaObject source of event
     * @param eventType event type
     * @param arg1 first argument
     * @param arg2 second argument
     * @param args arguments container
     */
    private void doNotifyListener(EventListenerContainer listenersContainer, IMediaObject mediaObject,
                                  int eventType, int arg1, int arg2, Map<String, Object> args) {
        // Listeners run while the container lock is held. Other threads that register or remove
        // listeners for the same object type block until every callback returns. A callback that
        // registers on the same object re-enters the lock and changes the list during iteration,
        // which throws ConcurrentModificationException.
        synchronized (listenersContainer.mSyncObject) {
            // An object with no registered listeners is skipped silently.
            List<IMediaEventListener> listeners = listenersContainer.mEventLiseners.get(mediaObject.getId());
            if(listeners != null) {
                for (IMediaEventListener listener : listeners)
                    listener.onEvent(eventType, arg1, arg2, args);
            }
        }
    }

    /**
     * Internal adds new listener implementor to listeners list
     * @return success
     */
    private boolean doRegisterListener(
            EventListenerContainer listenersContainer,
                                       IMediaObject mediaObject,
                                       IMediaEventListener listener) {
        synchronized (listenersContainer.mSyncObject) {
            List<IMediaEventListener> container = listenersContainer.mEventLiseners.get(mediaObject.getId());
            if (container != null) {
                Iterator<IMediaEventListener> iterator = container.iterator();
                while (iterator.hasNext())
                    if (Objects.equals(iterator.next().getId(), listener.getId()))
                        return false;
                container.add(listener);
            }
            else {
                // The first registration for an object id creates its list.
                container = new ArrayList<>();
                listenersContainer.mEventLiseners.put(mediaObject.getId(), container);
                container.add(listener);
            }
            return true;
        }
    }

    /**
     * Removes listener implementations container
     */
    private void doRemoveListener(EventListenerContainer listenersContainer, IMediaObject mediaObject) {
        synchronized (listenersContainer.mSyncObject) {
            // Drops every listener of the object at once. Does nothing if none were registered.
            listenersContainer.mEventLiseners.delete(mediaObject.getId());
        }
    }

    /**
     * Iterates and executes listeners implementations
     * @param mediaObject source of event
     * @param eventType event type
     * @param arg1 first argument
     * @param arg2 second argument
     * @param args arguments container
     */
    public void notifyListener(IMediaObject mediaObject,
                         int eventType, int arg1, int arg2, Map<String, Object> args) {
        EventListenerContainer listenersContainer = listenersContainers.get(mediaObject.getMediaObjectType());
        // Throws NullPointerException for any object type other than the four put in the
        // constructor.
        Objects.requireNonNull(listenersContainer);
        doNotifyListener(listenersContainer, mediaObject, eventType, arg1, arg2, args);
    }

    /**
     * Adds new listener implementor to listeners list
     * @return success
     */
    public boolean registerListener(IMediaObject mediaObject, IMediaEventListener listener) {
        EventListenerContainer listenersContainer = listenersContainers.get(mediaObject.getMediaObjectType());
        // Throws NullPointerException for an unregistered object type, before any lock is taken.
        Objects.requireNonNull(listenersContainer);
        return doRegisterListener(listenersContainer, mediaObject, listener);
    }

    /**
     * Removes listener implementations container
     * @param mediaObject media object instance
     */
    public void removeListenerByMediaObject(IMediaObject mediaObject) {
        EventListenerContainer listenerContainer = listenersContainers.get(mediaObject.getMediaObjectType());
        Objects.requireNonNull(listenerContainer);
        doRemoveListener(listenerContainer, mediaObject);
    }
}
