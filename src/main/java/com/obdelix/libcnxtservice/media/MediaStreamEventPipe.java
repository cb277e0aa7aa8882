/*
 * Routes stream events by integer id to per-id dispatchers that call into an IMediaSink.
 * createStreamEventDispatcher registers a dispatcher for an id once, and mediaEvent looks it up
 * under mSyncObject and forwards what, arg1 and obj. The synchronous dispatcher calls the sink on
 * the caller's thread. The asynchronous one posts a Message to a dedicated Looper thread, where
 * DispatcherHandler makes the same sink calls. Events for ids with no dispatcher are dropped.
 */
package com.obdelix.libcnxtservice.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

/**
 * The class is intended to contain and manage event dispatchers
 * It acts as a pipe between event notifiers and event listeners
 */
public final class MediaStreamEventPipe {
    /**
     * Dispatchers keyed by id; they are read and written only under mSyncObject.
     */
    private SparseArray<MediaEventDispatcherBase> mMediaEventDispatchers;
    private final Object mSyncObject = new Object();

    public static final class MediaAsyncEventDispatcher extends MediaEventDispatcherBase {

        public class MediaEventSinkThread extends Thread {
            public DispatcherHandler mHandler = null;

            @Override
            public void run() {
                // The Looper must be prepared on this thread before the Handler is built, because
                // a Handler made with no arguments binds to the current thread's Looper.
                Looper.prepare();
                // Setting mHandler under the dispatcher's monitor and then notifying wakes the
                // constructor that is waiting for it.
                synchronized (MediaAsyncEventDispatcher.this) {
                    mHandler = new DispatcherHandler(mSink);
                    MediaAsyncEventDispatcher.this.notify();
                }
                Looper.loop();
            }
        }

        private MediaEventSinkThread mThread = null;

        public MediaAsyncEventDispatcher(IMediaSink tosink) {
            super(tosink);
            mThread = new MediaEventSinkThread();
            mThread.start();
            // Waiting here ensures sendMessage never sees a null handler. An interrupt is printed
            // and the wait resumes, so the constructor returns only once the handler exists.
            synchronized (this) {
                //Block the current thread until the dispatcher thread has created its handler
                while (mThread.mHandler == null) {
                    try {
                        this.wait();
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }
        }

        private Message obtainMessage(int what, int arg1, int arg2, Object obj) {
            return mThread.mHandler.obtainMessage(what, arg1, arg2, obj);
        }

        @Override
        public void sendMessage(int what, int arg1, int arg2, Object obj) {
            Message msg = obtainMessage(what, arg1, arg2, obj);
            // Returns at once; the sink callback runs later on the dispatcher thread, in the order
            // the messages were sent.
            mThread.mHandler.sendMessage(msg);
        }
    }

    public static final class DispatcherHandler extends Handler {
        private final IMediaSink mSink;
        public DispatcherHandler (IMediaSink tosink) {
            mSink = tosink;
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 257 carries a stream state change chosen by arg1 (0 stop, 1 prepare, 2 start, 3
            // pause), with MediaStreamEventArgs in obj. Code 261 carries a MediaBuffer. Any other
            // code or arg1 value is ignored.
            switch (msg.what) {
                case 257: {
                    switch (msg.arg1) {
                        case 0: {
                            mSink.onStreamStop((MediaStreamEventArgs) msg.obj);
                        }
                        break;
                        case 1: {
                            mSink.onStreamPrepare((MediaStreamEventArgs) msg.obj);
                        }
                        break;
                        case 2: {
                            mSink.onStreamStart((MediaStreamEventArgs) msg.obj);
                        }
                        break;
                        case 3: {
                            mSink.onStreamPause((MediaStreamEventArgs) msg.obj);
                        }
                        break;
                    }
                }
                break;
                case 261: {
                    mSink.onStreamBuffer((MediaBuffer) msg.obj);
                }
                break;
            }
        }
    }

    public static final class MediaSyncEventDispatcher extends MediaEventDispatcherBase {

        public MediaSyncEventDispatcher(IMediaSink sink) {
            super(sink);
        }

        @Override
        public void sendMessage(int what, int arg1, int arg2, Object obj) {
            // Same mapping as DispatcherHandler.handleMessage, but the sink is called directly, so
            // the sending thread blocks until the callback returns.
            switch (what) {
                case 257 : {
                    switch (arg1) {
                        case 0: {
                            mSink.onStreamStop((MediaStreamEventArgs) obj);
                        }
                        break;
                        case 1: {
                            mSink.onStreamPrepare((MediaStreamEventArgs) obj);
                        }
                        break;
                        case 2: {
                            mSink.onStreamStart((MediaStreamEventArgs) obj);
                        }
                        break;
                        case 3: {
                            mSink.onStreamPause((MediaStreamEventArgs) obj);
                        }
                        break;
                    }
                }
                break;
                case 261: {
                    mSink.onStreamBuffer((MediaBuffer) obj);
                }
                break;
            }
        }
    }
    public abstract static class MediaEventDispatcherBase {
        protected IMediaSink mSink;
        public MediaEventDispatcherBase(IMediaSink tosink) {mSink = tosink;}
        public abstract void sendMessage(int what, int arg1, int arg2, Object obj);
    }

    /**
     * Default constructor
     */
    public MediaStreamEventPipe() {
        mMediaEventDispatchers = new SparseArray<>();
    }

    /**
     * Creates a dispatcher for the given id unless one already exists
     * @param async true to dispatch events on a dedicated thread, false to dispatch on the caller's thread
     */
    public void createStreamEventDispatcher(IMediaSink sink, int id, boolean async) {
        synchronized (mSyncObject) {
            // A second call for an existing id keeps the first dispatcher and ignores the new sink
            // and async flag.
            if (mMediaEventDispatchers.get(id) == null) {
                // Building the async dispatcher starts its thread and waits for its handler while
                // mSyncObject is held.
                MediaEventDispatcherBase dispatcher = (async) ?
                        new MediaAsyncEventDispatcher(sink) : new MediaSyncEventDispatcher(sink);
                mMediaEventDispatchers.put(id, dispatcher);
            }
        }
    }

    public void mediaEvent(int id, int what, int arg1, Object obj) {
        MediaEventDispatcherBase dispatcher;
        // Only the lookup is locked, so a slow sink callback does not hold up creation or events
        // for other ids.
        synchronized (mSyncObject) {
            dispatcher = mMediaEventDispatchers.get(id);
        }
        if (dispatcher != null)
            dispatcher.sendMessage(what, arg1, 0, obj);
    }
}
