/*
 * Wraps an Android MediaCodec decoder that uses the buffer-array API and is polled without
 * blocking, with a queue of free input indices and a queue of decoded output indices. Calls go in
 * this order: create with fromMediaFormat, call start, set a DataListener, then alternate
 * injectSample with peekSample and popSample, and finish with stopAndRelease. Input indices are
 * only collected inside processBuffers, which runs only from peekSample and popSample, so
 * injectSample returns false until one of them has been called. Each output's BufferInfo is copied
 * into a pooled holder, so the decoder's single scratch BufferInfo can be reused on the next
 * dequeue.
 */
package com.obdelix.libcnxtservice.media;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodec.CryptoInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import unnamed.MediaCodecLog;

public class SmartMediaCodec
{
  public interface DataListener
  {
    public void dataReceived(SmartMediaCodec mediaCodec, BufferInfo bufferInfo, ByteBuffer buffer);
  }

  /**
   * A timeout of zero makes dequeueInputBuffer return at once, with INFO_TRY_AGAIN_LATER when no
   * buffer is free.
   */
  private static final long TIMEOUT_US = 0; // not waiting

  private MediaCodec mDecoder;

  private final CryptoInfo mCryptoInfo = new CryptoInfo();

  private ByteBuffer[] mInputBuffers;

  private ByteBuffer[] mOutputBuffers;

  private Queue<Integer> mAvailableInputBufferQueue;
  
  private Queue<Integer> mAvailableOutputBufferQueue;

  private DataListener mDataListener;

  private BufferHolderObjectPool mBufferHolderPool = null;

  private BufferInfoHolder[] mOutputBufferInfo;

  /**
   * Holders are laid out as mBackupCount rows of mOutputCount, so each output index has one holder
   * in every row.
   */
  public static class BufferHolderObjectPool
  {
    private BufferInfoHolder[] mHolders    = null;
    private int                mOutputCount = -1;
    private int                mBackupCount = -1;

    private final BufferInfo   mTempBuffer = new BufferInfo();

    public BufferHolderObjectPool(final int outputCount, final int backupCount)
    {
      mOutputCount = outputCount;
      mBackupCount = backupCount;

      mHolders = new BufferInfoHolder[outputCount * backupCount];

      for (int j = 0; j < mBackupCount; ++j)
      {
        for (int i = 0; i < mOutputCount; ++i)
        {
          mHolders[j * mOutputCount + i] = new BufferInfoHolder();
        }
      }

    }

    /**
     * One shared scratch object, cleared on each call, so a caller must copy its contents out
     * before the next call.
     */
    public BufferInfo getTempBuffer()
    {
      mTempBuffer.set(0, 0, 0, 0);
      return mTempBuffer;
    }

    /**
     * For example, with 4 outputs and 2 rows, index 3 tries holders[3] and then holders[7]. It
     * returns null when both are marked in use.
     */
    public BufferInfoHolder getBuffer(int index)
    {
      // return holder->mode map index holder
      BufferInfoHolder bufferHolder = mHolders[index];

      if (!bufferHolder.mIsInUse)
      {
        return bufferHolder;
      }

      // try to lood for backup holder
      for (int i = 1; i < mBackupCount; ++i)
      {
        bufferHolder = mHolders[i * mOutputCount + index];
        if (!bufferHolder.mIsInUse)
        {
          return bufferHolder;
        }
      }
      return null;
    }

    public int getOutputCount()
    {
      return mOutputCount;
    }

    /**
     * Clears the in-use flag and the stored info so the holder can be handed out again.
     */
    public void putBuffer(BufferInfoHolder bufferHolder)
    {
      bufferHolder.mIsInUse = false;
      bufferHolder.mBufferInfo.set(0, 0, 0, 0);
    }

    public void reset()
    {
      for (int i = 0; i < mOutputCount * mBackupCount; ++i)
      {
        putBuffer(mHolders[i]);
      }
    }
  }

  public static final class BufferInfoHolder
  {
    public BufferInfo mBufferInfo = new BufferInfo();

    public boolean    mIsInUse    = false;
  }

  /**
   * Returns null if no decoder exists for the format's MIME type. The decoder is configured to
   * render to the given surface, with no crypto and with flags 0.
   */
  public static SmartMediaCodec fromMediaFormat(final MediaFormat mediaFormat, final Surface surface)
  {
    // get mime type from media format
    final String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

    // create media codec instance
    MediaCodec decoder = null;
    try
    {
      decoder = MediaCodec.createDecoderByType(mime);
    } catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
    // configure decoder with sufrace
    decoder.configure(mediaFormat, surface, null, 0);

    return new SmartMediaCodec(decoder);
  }

  /**
   * Polls the decoder once for input and once for output. A free input index is queued for
   * injectSample, and a ready output has its info saved and its index queued for peekSample and
   * popSample.
   */
  private void processBuffers()
  {
    // try to dequeue input buffer
    final int inputIndex = mDecoder.dequeueInputBuffer(TIMEOUT_US);
    if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
    {
      mAvailableInputBufferQueue.add(inputIndex);
    }

    final BufferInfo tempBuffer = mBufferHolderPool.getTempBuffer();

    final int outputIndex = mDecoder.dequeueOutputBuffer(tempBuffer, 0);
    switch (outputIndex)
    {
    case MediaCodec.INFO_TRY_AGAIN_LATER:
      break;

    // The output arrays are fetched again and indices already queued are dropped, since they
    // pointed into the old arrays. The holder pool is rebuilt only if it needs more holders than
    // before.
    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
      mOutputBuffers = mDecoder.getOutputBuffers();
      mOutputBufferInfo = new BufferInfoHolder[mOutputBuffers.length];
      mAvailableOutputBufferQueue.clear();
      if (mOutputBuffers.length > mBufferHolderPool.getOutputCount())
      {
        mBufferHolderPool = new BufferHolderObjectPool(mOutputBuffers.length, 2);
      }
      break;

    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
      break;

    default:
      // Any other negative status is logged and ignored.
      if (outputIndex < 0)
      {
        MediaCodecLog.warn("Unknown status from dequeueOutputBuffer");
        return;
      }
      
      // The info is copied out of the scratch BufferInfo because getTempBuffer clears it on the
      // next poll.
      final BufferInfoHolder holder = mBufferHolderPool.getBuffer(outputIndex);
      holder.mBufferInfo.size = tempBuffer.size;
      holder.mBufferInfo.presentationTimeUs = tempBuffer.presentationTimeUs;
      holder.mBufferInfo.offset = tempBuffer.offset;
      holder.mBufferInfo.flags = tempBuffer.flags;
      mOutputBufferInfo[outputIndex] = holder;
      mAvailableOutputBufferQueue.add(outputIndex);
    }
  }

  private SmartMediaCodec(final MediaCodec decoder)
  {
    mDecoder = decoder;
  }

  /**
   * Reads the extractor's current sample into the next free input buffer and queues it. It does
   * not advance the extractor, and it returns false when no input buffer is free yet.
   */
  public boolean injectSample(final MediaExtractor mediaExtractor, final boolean isSecure,
      final long presentationTimeUs, int flags)
  {
    if (mAvailableInputBufferQueue.isEmpty())
    {
      return false;
    }

    final int index = mAvailableInputBufferQueue.remove();

    final int size = mediaExtractor.readSampleData(mInputBuffers[index], 0);

    // An empty read marks end of stream, and the buffer is then queued with size 0 instead of a
    // negative size.
    if (size <= 0)
    {
      flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    }

    if (!isSecure)
    {
      mDecoder.queueInputBuffer(index, 0, Math.max(size, 0), presentationTimeUs, flags);
    }
    else
    {
      // The secure path takes the sample's encryption layout from the extractor and does not pass
      // the size read.
      mediaExtractor.getSampleCryptoInfo(mCryptoInfo);
      mDecoder.queueSecureInputBuffer(index, 0, mCryptoInfo, presentationTimeUs, flags);
    }

    return true;
  }

  /**
   * Copies the info of the oldest decoded output into bufferInfo and leaves that output queued.
   */
  public boolean peekSample(final BufferInfo bufferInfo)
  {
    processBuffers();

    if (mAvailableOutputBufferQueue.isEmpty())
    {
      return false;
    }

    final int outputIndex = mAvailableOutputBufferQueue.peek();
    final BufferInfo sourceBufferInfo = mOutputBufferInfo[outputIndex].mBufferInfo;

    bufferInfo.set(sourceBufferInfo.offset, sourceBufferInfo.size, sourceBufferInfo.presentationTimeUs,
        sourceBufferInfo.flags);

    return true;
  }

  /**
   * The data listener must be set beforehand: it sees the output buffer before the buffer goes
   * back to the decoder, optionally rendered, and before its holder goes back to the pool.
   */
  public boolean popSample(final boolean render)
  {
    processBuffers();

    if (mAvailableOutputBufferQueue.isEmpty())
    {
      return false;
    }

    final int outputIndex = mAvailableOutputBufferQueue.remove();

    final ByteBuffer buffer = mOutputBuffers[outputIndex];
    final BufferInfoHolder bufferInfoHolder = mOutputBufferInfo[outputIndex];

    mDataListener.dataReceived(this, bufferInfoHolder.mBufferInfo, buffer);

    mDecoder.releaseOutputBuffer(outputIndex, render);
    mBufferHolderPool.putBuffer(bufferInfoHolder);
    return true;
  }

  /**
   * Drops every pending output and frees all holders. Queued input indices are kept.
   */
  public void reset()
  {
    mOutputBuffers = mDecoder.getOutputBuffers();
    mOutputBufferInfo = new BufferInfoHolder[mOutputBuffers.length];
    mBufferHolderPool.reset();
    mAvailableOutputBufferQueue.clear();
  }

  public void setDataListener(final DataListener dataListener)
  {
    mDataListener = dataListener;
  }

  /**
   * Must be called before any other method except setDataListener, because the buffer arrays,
   * queues and pool are created here.
   */
  public void start()
  {
    mDecoder.start();
    mInputBuffers = mDecoder.getInputBuffers();
    mOutputBuffers = mDecoder.getOutputBuffers();
    mOutputBufferInfo = new BufferInfoHolder[mOutputBuffers.length];

    // These are only starting capacities; both ArrayDeques grow as needed.
    mAvailableInputBufferQueue = new ArrayDeque<>(mOutputBuffers.length);
    mAvailableOutputBufferQueue = new ArrayDeque<>(mInputBuffers.length);

    // create buffer object pool
    mBufferHolderPool = new BufferHolderObjectPool(mOutputBuffers.length, 2);
  }

  /**
   * The decoder reference is set to null, so no other method can be called afterward.
   */
  public void stopAndRelease()
  {
    mDecoder.stop();
    mDecoder.release();
    mDecoder = null;
  }
}
