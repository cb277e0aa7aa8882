/*
 * Re-chunks a byte stream so that each output holds whole multiples of an alignment size, keeping
 * leftover bytes for the next call. putAndGetBuffer appends input to an internal growable array,
 * copies out as many aligned bytes as fit in the output array, and shifts the remainder to the
 * front. flushBuffer exposes that remainder. Both public methods lock mSyncObject.
 */
package com.obdelix.libcnxtservice.media;

import com.obdelix.libcnxtservice.SmartLog;

public class ByteBufferCache {
    private final static String TAG = "ByteBufferCache";
    private final Object mSyncObject = new Object();
    private byte[] mBufferCache = null;
    /**
     * Number of leftover bytes held at the start of mBufferCache.
     */
    private int mBufferCacheAvaliable = 0;
    private int mAlignInBytes;

    public ByteBufferCache(int alignInBytes, int preAllocateInBytes) {
        mAlignInBytes = alignInBytes;
        // With less than two alignment units of preallocation, the array is left null.
        if (preAllocateInBytes < 2 * alignInBytes){
            SmartLog.e(TAG, "preAllocateInBytes less than alignInBytes * 2");
            return;
        }
        mBufferCache = new byte[preAllocateInBytes];
    }

    private void ensureCacheBuffer(int length) {
        // Grows when free space is under twice the incoming length, to four times the larger of
        // cached-plus-incoming and the alignment. For example, with a 150-byte array, 0 cached and
        // 100 incoming: 150 < 200, so the new size is 400. Cached bytes are copied across.
        if (mBufferCache.length - mBufferCacheAvaliable < length * 2) {
            byte[] oldBuffer = mBufferCache;
            mBufferCache = new byte[4 * Math.max(length + mBufferCacheAvaliable, mAlignInBytes)];
            if (mBufferCacheAvaliable > 0)
                System.arraycopy(oldBuffer, 0, mBufferCache, 0, mBufferCacheAvaliable);
        }
    }

    public void flushBuffer(byte[] buffer){
        synchronized (mSyncObject) {
            // Copies the leftover bytes without clearing the count, so they also stay for the next
            // put.
            if (mBufferCacheAvaliable> 0)
                System.arraycopy(mBufferCache, 0, buffer, 0, mBufferCacheAvaliable);
        }
    }

    public void putAndGetBuffer(byte[] inPutBuffer, byte[] outPutBuffer) {
        synchronized (mSyncObject) {
            ensureCacheBuffer(inPutBuffer.length);
            int usedLength = mBufferCacheAvaliable + inPutBuffer.length;
            System.arraycopy(inPutBuffer, 0, mBufferCache, mBufferCacheAvaliable, inPutBuffer.length);
            if (usedLength >= mAlignInBytes){
                // Example with alignment 4: 3 cached plus 6 new gives 9; with a 16-byte output, 9
                // rounds down to 8 bytes sent and 1 kept. The caller is not told how many bytes
                // were written.
                int outPutLength = Math.min(usedLength, outPutBuffer.length);
                int alignCount = outPutLength / mAlignInBytes;
                int mod = outPutLength % mAlignInBytes;
                if (mod > 0){
                    int alignedOutPutLength = alignCount * mAlignInBytes;
                    mBufferCacheAvaliable = usedLength - alignedOutPutLength;
                    System.arraycopy(mBufferCache, 0, outPutBuffer, 0, alignedOutPutLength);
                    System.arraycopy(mBufferCache, alignedOutPutLength, mBufferCache, 0, mBufferCacheAvaliable);
                }else{
                    System.arraycopy(mBufferCache, 0, outPutBuffer, 0, outPutLength);
                    mBufferCacheAvaliable = usedLength - outPutLength;
                    System.arraycopy(mBufferCache, outPutLength, mBufferCache, 0, mBufferCacheAvaliable);
                }
            } else {
                // Below one alignment unit nothing is output and the input is only accumulated.
                mBufferCacheAvaliable = usedLength;
            }
        }
    }
}
