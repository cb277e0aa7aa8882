/*
 * Fixed pool of MediaBuffer objects reused for stream data. getBuffer finds one whose count is
 * zero or less, fills it from a template buffer by sharing or copying the array, and sets its
 * count. Holders then decRef it until it becomes free again. reset frees every buffer at once.
 */
package com.obdelix.libcnxtservice.media;

public final class MediaBufferObjectPool {
    private final MediaBuffer[] mBuffers;
    /**
     * Scan position kept across calls, so each search resumes where the last free buffer was
     * found.
     */
    private int mIndex;
    private final int mMax;

    public MediaBufferObjectPool(int size) {
        mBuffers = new MediaBuffer[size];
        for (int i = 0; i < size; i++) {
            mBuffers[i] = new MediaBuffer();
        }
        mMax = size;
        mIndex = 0;
    }

    private void putBuffer(MediaBuffer buffer) {
        buffer.setRef(0);
    }

    public synchronized MediaBuffer getBuffer(MediaBuffer buffer, int ref, boolean copy) {
        MediaBuffer usedBuffer = null;
        while (usedBuffer == null) {
            while (mIndex < mMax) {
                if (mBuffers[mIndex].getRef() <= 0) {
                    usedBuffer = mBuffers[mIndex];
                    break;
                }

                mIndex++;
            }

            // If no buffer is free, the loop spins while holding the pool monitor until some
            // holder's decRef frees one; decRef is atomic and does not need that monitor.
            if (usedBuffer == null) {
                // All buffers are in use; rescan from the start until one is released.
                mIndex = 0;
            }
        }

        if (copy) {
            // Copying reuses the old array when it is long enough, and copies the whole source
            // array rather than just the mOffset..mSize slice.
            if (usedBuffer.mData == null || usedBuffer.mData.length < buffer.mData.length) {
                usedBuffer.mData = new byte[buffer.mData.length];
            }
            System.arraycopy(buffer.mData, 0, usedBuffer.mData, 0, buffer.mData.length);
        } else {
            usedBuffer.mData = buffer.mData;
        }

        usedBuffer.mSourceId = buffer.mSourceId;
        usedBuffer.mStreamIndex = buffer.mStreamIndex;
        usedBuffer.mOffset = buffer.mOffset;
        usedBuffer.mSize = buffer.mSize;
        usedBuffer.mTimestamp = buffer.mTimestamp;
        // With a ref of 0 the buffer stays free, so the next call returns the same buffer again.
        usedBuffer.setRef(ref);

        return usedBuffer;
    }

    public void reset() {
        for (int i = 0; i < mMax; i++) {
            MediaBuffer mediaBuffer = mBuffers[i];
            putBuffer(mediaBuffer);
        }
    }
}
