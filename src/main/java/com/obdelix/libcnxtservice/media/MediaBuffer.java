/*
 * Reference-counted byte slice tagged with its source id, stream index and timestamp;
 * MediaBufferObjectPool treats a count of zero or less as free for reuse.
 */
package com.obdelix.libcnxtservice.media;

import java.util.concurrent.atomic.AtomicInteger;

public final class MediaBuffer {
    public byte[] mData;
    public int mSourceId;
    public int mStreamIndex;
    public int mOffset;
    public int mSize;
    public long mTimestamp;

    private final AtomicInteger mRef = new AtomicInteger(0);

    public void decRef() {
        mRef.decrementAndGet();
    }

    public int getRef() {
        return mRef.get();
    }

    public void incRef() {
        mRef.incrementAndGet();
    }

    public void setRef(int ref) {
        mRef.set(ref);
    }
}
