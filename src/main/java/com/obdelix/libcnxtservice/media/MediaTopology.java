/*
 * Keeps a registry of media sources, sinks, effects and sessions and the stream links between
 * them, then fans source events out to the connected sink streams. Each add method stores the
 * object in the id-keyed maps; an effect is registered as both a source and a sink.
 * connectSinkToSource creates a forward link and a reverse link: the forward link goes from a
 * source stream id to its list of sink streams, and the reverse link goes from a sink stream id to
 * its one source stream. The passDown methods look up the forward link and send each event through
 * mMediaEventPipe to every linked sink stream. mSyncObj guards the registry maps, and each forward
 * mapping has its own lock that guards its sink list, stream state and buffer pool.
 */
package com.obdelix.libcnxtservice.media;

import android.util.SparseArray;

import com.obdelix.libcnxtservice.SmartLog;

import java.util.ArrayList;
import java.util.List;

public final class MediaTopology
{
  public static final String              TAG                             = MediaTopology.class.getSimpleName();

  /**
   * A source stream id is the source id shifted left by this count plus the stream index, so ids
   * stay distinct only while stream indices are below 256.
   */
  private static final int                ID_SHIFT_COUNT_SOURCE           = 8;

  /**
   * A sink stream id puts the sink id in the top byte and the stream index from bit 16 up, so sink
   * stream ids use a different bit layout from source stream ids.
   */
  private static final int                ID_SHIFT_COUNT_SINK             = 24;

  private static final int                ID_SHIFT_COUNT_SINK_STREAM      = 16;

  /**
   * Only the initial capacity of mMedisObjects; the SparseArray still grows past it.
   */
  private static final int                ID_CONTAINER_MAX                = 200;

  private final Object                    mSyncObj                        = new Object();

  /**
   * Every added source, sink, effect and session is stored here under its own id; getId can also
   * put objects here under free keys.
   */
  private final SparseArray<IMediaObject> mMedisObjects                   = new SparseArray<>(
      ID_CONTAINER_MAX);

  private final SparseArray<IMediaSession>  mSessions                       = new SparseArray<>();

  private final SparseArray<SourceDescriptor> mMediaSources                   = new SparseArray<>();

  private final SparseArray<SinkDescriptor>   mMediaSinks                     = new SparseArray<>();

  /**
   * Lists stored here are handed out only as copies, by getSessionToSourceMapping.
   */
  private final SparseArray<List<IMediaSource>> mSessionToSourceMappings        = new SparseArray<>();

  /**
   * Keyed by source stream id; every output stream of an added source or effect gets an empty
   * entry, so a connect can assume the entry exists.
   */
  private final SparseArray<SrcStreamToDstStreamsMapping> mSourceStreamToSinkMappings  = new SparseArray<>();

  /**
   * Keyed by sink stream id; when an entry is present, that sink stream is taken, and connects to
   * it just return true.
   */
  private final SparseArray<DstStreamToSrcMapping> mSinkStreamToSourceMappings  = new SparseArray<>();

  private final MediaStreamEventPipe      mMediaEventPipe                 = new MediaStreamEventPipe();

  /**
   * Registers the effect under one id in both the source map and the sink map. It returns early if
   * either map already has that id, so an id that is already a plain source or sink blocks the
   * effect.
   */
  public void addEffect(final IMediaEffect mediaEffect)
  {
    synchronized (mSyncObj)
    {
      // make sure effect has not been added yet
      if ((mMediaSources.get(mediaEffect.getId()) != null)
          || (mMediaSinks.get(mediaEffect
              .getId()) != null))
      {
        return;
      }

      // create source descriptor
      final SourceDescriptor sourceDescriptor = new SourceDescriptor();
      sourceDescriptor.mSource = mediaEffect;
      // Each declared output stream gets a descriptor and an empty fan-out mapping, keyed by
      // source id and stream index, for connectSinkToSource to fill.
      for (final MediaStreamMeta meta : mediaEffect
          .getOutputStreamMetas())
      {
        // save stream id to descriptor
        final StreamDescriptor streamDescriptor = new StreamDescriptor();
        streamDescriptor.mId = getSourceStreamId(
            mediaEffect.getId(), meta.getStreamIndex());
        streamDescriptor.mParentId = mediaEffect.getId();
        streamDescriptor.mIndex = meta.getStreamIndex();
        streamDescriptor.mType = meta.getMediaStreamType();
        sourceDescriptor.mOutputStreams.add(streamDescriptor);

        // init source stream to list of sink stream mapping
        final int streamId = getSourceStreamId(mediaEffect.getId(),
            meta.getStreamIndex());
        mSourceStreamToSinkMappings.put(streamId,
            new SrcStreamToDstStreamsMapping());
      }

      // save media source
      mMediaSources.put(mediaEffect.getId(), sourceDescriptor);

      // create sink descriptor
      final SinkDescriptor sinkDescriptor = new SinkDescriptor();
      sinkDescriptor.mSink = mediaEffect;
      mMediaSinks.put(mediaEffect.getId(), sinkDescriptor);

      mMedisObjects.put(mediaEffect.getId(), mediaEffect);
    }
  }

  /**
   * The duplicate check looks only at mSessions; a session whose id matches an existing source or
   * sink still overwrites that id's entry in mMedisObjects.
   */
  public void addSession(final IMediaSession mediaSession)
  {
    synchronized (mSyncObj)
    {
      // make sure session has not been added yet
      if (mSessions.get(mediaSession.getId()) != null)
      {
        return;
      }
      mSessions.put(mediaSession.getId(), mediaSession);
      mMedisObjects.put(mediaSession.getId(), mediaSession);
    }
  }

  /**
   * A sink needs no per-stream setup here; its sink stream ids are first used at connect time.
   */
  public void addSink(final IMediaSink mediaSink)
  {
    synchronized (mSyncObj)
    {
      // make sure sink has not been added yet
      if (mMediaSinks.get(mediaSink.getId()) != null)
      {
        return;
      }

      final SinkDescriptor sinkDescriptor = new SinkDescriptor();
      sinkDescriptor.mSink = mediaSink;
      mMediaSinks.put(mediaSink.getId(), sinkDescriptor);
      mMedisObjects.put(mediaSink.getId(), mediaSink);
    }
  }

  /**
   * Same source registration as addEffect, but the duplicate check looks only at the source map.
   */
  public void addSource(final IMediaSource mediaSource)
  {
    synchronized (mSyncObj)
    {
      // make sure source has not been added yet
      if (mMediaSources.get(mediaSource.getId()) != null)
      {
        return;
      }

      // create source descriptor
      final SourceDescriptor sourceDescriptor = new SourceDescriptor();
      sourceDescriptor.mSource = mediaSource;
      for (final MediaStreamMeta meta : mediaSource
          .getOutputStreamMetas())
      {
        // save stream id to descriptor
        final StreamDescriptor streamDescriptor = new StreamDescriptor();
        streamDescriptor.mId = getSourceStreamId(mediaSource
            .getId(), meta.getStreamIndex());
        streamDescriptor.mParentId = mediaSource.getId();
        streamDescriptor.mIndex = meta.getStreamIndex();
        streamDescriptor.mType = meta.getMediaStreamType();
        sourceDescriptor.mOutputStreams.add(streamDescriptor);

        // init source stream to list of sink stream mapping
        final int streamId = getSourceStreamId(mediaSource.getId(),
            meta.getStreamIndex());
        mSourceStreamToSinkMappings.put(streamId,
            new SrcStreamToDstStreamsMapping());
      }

      mMedisObjects.put(mediaSource.getId(), mediaSource);
      mMediaSources.put(mediaSource.getId(), sourceDescriptor);
    }
  }

  public void removeEffect()
  {
  }

  public void removeSession()
  {
  }

  public void removeSink()
  {
  }

  public void removeSource()
  {
  }

  /**
   * Returns true if the sink stream is linked after the call, whether it is newly linked or was
   * already linked. It returns false if the sink or source is not registered, if the source stream
   * index is out of range, or if the source or sink refuses the connection. The order is: the
   * source's preConnect, then the sink's connectInputStream, then the source's postConnect, and
   * only then are the mappings and the dispatcher created.
   */
  public boolean connectSinkToSource(final IMediaSink mediaSink,
      final int sinkStreamIndex, final IMediaSource mediaSource,
      final int sourceStreamIndex, final boolean isAsync)
  {
    SmartLog.d(TAG, "connectSinkToSource");
    boolean connected = false;

    synchronized (mSyncObj)
    {
      // get sink descriptor
      final SinkDescriptor sinkDescriptor = mMediaSinks
          .get(mediaSink.getId());

      // get source descriptor
      final SourceDescriptor sourceDescriptor = mMediaSources
          .get(mediaSource.getId());

      // check if sink and source are added and stream index if out of range
      if ((sinkDescriptor == null) || (sourceDescriptor == null)
          || (sourceStreamIndex >= sourceDescriptor.mOutputStreams.size())
          || (sourceStreamIndex < 0))
      {
        return false;
      }

      // build output stream unique id
      final int sinkStreamId = getSinkStreamId(mediaSink.getId(),
          sinkStreamIndex);
      final int sourceStreamId = getSourceStreamId(
          mediaSource.getId(), sourceStreamIndex);

      // get source to list of sink mapping
      final SrcStreamToDstStreamsMapping srcStreamToDstStreamsMapping = mSourceStreamToSinkMappings
          .get(sourceStreamId);

      // This takes the per-stream lock while still holding mSyncObj. The passDown methods release
      // mSyncObj before taking this lock, so neither lock is ever waited on in the opposite order.
      synchronized (srcStreamToDstStreamsMapping.mSyncObjcet)
      {
        // retrieve source stream meta data
        final MediaStreamMeta mediaStreamMeta = mediaSource
            .getOutputStreamMetas()
            .get(sourceStreamIndex);

        // The event pairs the source stream's live metadata, read from the source and not from the
        // stored descriptor, with the sink-side index.
        final MediaStreamEventArgs streamEventArgs = new MediaStreamEventArgs(mediaStreamMeta, sinkStreamIndex);

        // check if there is already one sink stream connected with
        // this source stream.
        final DstStreamToSrcMapping dstStreamToSrcMapping = mSinkStreamToSourceMappings
            .get(sinkStreamId);

        // if there is nothing mapped together
        if (dstStreamToSrcMapping == null)
        {
          // let source pre connect output stream
          if (sourceDescriptor.mSource.preConnectOutputStream(sourceStreamIndex))
          {
            // connect source stream to sink stream
            connected = mediaSink
                .connectInputStream(streamEventArgs);
          }

          // If preConnectOutputStream returns false, connectInputStream is never called and
          // connected stays false, so nothing is recorded.
          if (connected)
          {
            // let source post connect output stream
            sourceDescriptor.mSource.postConnectOutputStream(sourceStreamIndex);

            // add source stream to sink stream mapping
            srcStreamToDstStreamsMapping.mMappingDetails.add(
                new SrcStreamToDstStreamMappingDetail(
                    mediaSink.getId(), sinkStreamIndex, isAsync));

            // Each successful connect replaces this stream's buffer pool: 256 entries if the new
            // link is async, 64 if not. An async link turns on buffer copying, while a sync link
            // leaves mCopyBuffer as it is.
            if (isAsync)
            {
              srcStreamToDstStreamsMapping.mBufferObjectPool = new MediaBufferObjectPool(256);
              srcStreamToDstStreamsMapping.mCopyBuffer = true;
            }
            else
            {
              srcStreamToDstStreamsMapping.mBufferObjectPool = new MediaBufferObjectPool(64);
            }

            // add reverse mapping -> from sink stream to source stream
            final DstStreamToSrcMapping dstToSrcMapping = new DstStreamToSrcMapping();
            dstToSrcMapping.mSourceId = mediaSource.getId();
            dstToSrcMapping.mSourceType = MediaConstants.MediaObjectType.Source;
            dstToSrcMapping.mSourceStreamIndex = sourceStreamIndex;
            // This reverse entry is what disconnectSinkFromSource uses to find the source stream
            // from the sink stream alone.
            mSinkStreamToSourceMappings.put(sinkStreamId,
                dstToSrcMapping);

            // create stream event handler
            mMediaEventPipe.createStreamEventDispatcher(mediaSink,
                sinkStreamId, isAsync);

            // check source stream state
            SmartLog.d(TAG, "connectSinkToSource mapping.mStreamState: " + srcStreamToDstStreamsMapping.mStreamState);
            // Brings a late sink up to the source stream's last reported state: 1 replays only
            // onStreamPrepare, 2 adds onStreamStart, and 3 adds onStreamPause. The initial 0 and
            // any other value replay nothing.
            switch (srcStreamToDstStreamsMapping.mStreamState)
            {
              case 1:
              {
                mediaSink.onStreamPrepare(streamEventArgs);
                break;
              }

              case 2:
              {
                mediaSink.onStreamPrepare(streamEventArgs);
                mediaSink.onStreamStart(streamEventArgs);
                break;
              }

              case 3:
              {
                mediaSink.onStreamPrepare(streamEventArgs);
                mediaSink.onStreamStart(streamEventArgs);
                mediaSink.onStreamPause(streamEventArgs);
                break;
              }
            }
          }
        }
        else
        {
          // sink stream is already connected
          connected = true;
        }
      }
    }
    return connected;
  }

  /**
   * Returns false only for an unregistered sink. If the sink stream has no link, it still returns
   * true without calling anything.
   */
  public boolean disconnectSinkFromSource(final IMediaSink mediaSink,
      final int sinkStreamIndex)
  {
    boolean disconnected = true;
    synchronized (mSyncObj)
    {
      // get sink descriptor
      final SinkDescriptor sinkDescriptor = mMediaSinks
          .get(mediaSink.getId());

      if (sinkDescriptor == null)
      {
        return false;
      }

      final int sinkStreamId = getSinkStreamId(mediaSink.getId(),
          sinkStreamIndex);

      // check which source stream is connected with the specified sink
      // stream.
      final DstStreamToSrcMapping dstStreamToSrcMapping = mSinkStreamToSourceMappings
          .get(sinkStreamId);
      if (dstStreamToSrcMapping != null)
      {
        // get source stream unique id
        final int sourceStreamId = getSourceStreamId(
            dstStreamToSrcMapping.mSourceId,
            dstStreamToSrcMapping.mSourceStreamIndex);

        // get source stream to list of sink streams mapping
        final SrcStreamToDstStreamsMapping srcStreamToDstStreamsMapping = mSourceStreamToSinkMappings
            .get(sourceStreamId);

        // also check if source stream to list of sink streams mapping
        // exist
        if (srcStreamToDstStreamsMapping != null)
        {
          // The source is told before and after the sink drops its input, so the source can stop
          // and then resume pushing data around the sink's disconnect.
          synchronized (srcStreamToDstStreamsMapping.mSyncObjcet)
          {
            // get source descriptor
            final SourceDescriptor sourceDescriptor = mMediaSources
                .get(dstStreamToSrcMapping.mSourceId);

            // force source stop showing data to the sink
            sourceDescriptor.mSource
                .preDisconnectOutputStream(dstStreamToSrcMapping.mSourceStreamIndex);

            // sink disconnectInputStream
            mediaSink.disconnectInputStream(sinkStreamIndex);

            sourceDescriptor.mSource
                .postDisconnectOutputStream(dstStreamToSrcMapping.mSourceStreamIndex);

            // remove the sink stream from source stream to sink stream
            // mapping.
            for (int i = 0; i < srcStreamToDstStreamsMapping.mMappingDetails
                .size(); ++i)
            {
              // Removes only the first entry that matches on both sink id and sink stream index.
              if ((srcStreamToDstStreamsMapping.mMappingDetails
                  .get(i).mSinkId == mediaSink.getId())
                  && (srcStreamToDstStreamsMapping.mMappingDetails
                  .get(i).mSinkStreamIndex == sinkStreamIndex))
              {
                srcStreamToDstStreamsMapping.mMappingDetails.remove(i);
                break;
              }
            }

            // refind out if we still need to copy buffer
            srcStreamToDstStreamsMapping.mCopyBuffer = false;
            // The copy flag is rebuilt from the links that remain: it stays true while at least
            // one async sink is still linked.
            for (int i = 0; i < srcStreamToDstStreamsMapping.mMappingDetails
                .size(); ++i)
            {
              if (srcStreamToDstStreamsMapping.mMappingDetails.get(i).mIsAsync)
              {
                srcStreamToDstStreamsMapping.mCopyBuffer = true;
                break;
              }
            }

            // remove sink stream to source stream mapping
            mSinkStreamToSourceMappings.delete(sinkStreamId);
          }
        }
      }
    }
    return disconnected;
  }

  /**
   * If the object is stored under its own id as the same instance, that id is returned. Otherwise
   * the object is placed under the first key from 0 to size()-1 that has no entry, or under key
   * size(), and that key is returned. It returns -1 for null.
   */
  public int getId(final IMediaObject mediaObject)
  {
    synchronized (mSyncObj)
    {
      if (mediaObject != null)
      {
        final IMediaObject foundObject = mMedisObjects
            .get(mediaObject.getId());
        if (foundObject == mediaObject)
        {
          return mediaObject.getId();
        }

        // For example, with keys {0, 1, 5} the size is 3, keys 0 and 1 are taken and key 2 is
        // empty, so the object is stored and returned at 2. The object's own getId() value is not
        // changed.
        int iAvailableIndex = -1;
        for (int i = 0; i < mMedisObjects.size(); ++i)
        {
          if (mMedisObjects.get(i) == null)
          {
            mMedisObjects.put(i, mediaObject);
            iAvailableIndex = i;
            break;
          }
        }

        if (iAvailableIndex < 0)
        {
          iAvailableIndex = mMedisObjects.size();
          mMedisObjects.put(iAvailableIndex, mediaObject);
        }

        return iAvailableIndex;
      }
    }
    return -1;
  }

  /**
   * Returns a new list each time, empty for an unknown session, so callers can change it without
   * touching the shared map.
   */
  public List<IMediaSource> getSessionToSourceMapping(int sessionId)
  {
    synchronized (mSyncObj)
    {
      final List<IMediaSource> sources = mSessionToSourceMappings.get(sessionId);
      final List<IMediaSource> mapping = (sources != null) ? new ArrayList<>(sources) : new ArrayList<IMediaSource>();
      return mapping;
    }
  }

  /**
   * Takes mSyncObj only for the mapping lookup and then the per-stream lock while dispatching. With
   * no connected sinks the buffer is dropped.
   */
  public void passDownStreamBufferEvent(
      final IMediaSource mediaSource, final MediaBuffer buffer)
  {
    // get source stream mapping
    final SrcStreamToDstStreamsMapping srcStreamToDstStreamsMapping = getSourceToSinkMapping(
        mediaSource, buffer.mStreamIndex);

    if (srcStreamToDstStreamsMapping != null)
    {
      synchronized (srcStreamToDstStreamsMapping.mSyncObjcet)
      {
        // get size of mapping list
        final int size = srcStreamToDstStreamsMapping.mMappingDetails
            .size();

        if (size > 0)
        {
          // One dispatch buffer is taken from the pool for the current sink count and copy flag,
          // and that same instance is handed to every linked sink stream.
          final MediaBuffer dispatchBuffer = srcStreamToDstStreamsMapping.mBufferObjectPool.getBuffer(buffer, size, srcStreamToDstStreamsMapping.mCopyBuffer);

          // loop over mapping list and notify all output stream
          // listeners.
          for (int i = 0; i < size; ++i)
          {
            mMediaEventPipe.mediaEvent(srcStreamToDstStreamsMapping.mMappingDetails
                    .get(i).mSinkStreamId,
                261,
                0, dispatchBuffer);
          }
        }
      }
    }
  }

  /**
   * The state is saved even when no sink is linked, so a later connectSinkToSource can replay it
   * to the new sink.
   */
  public void passDownStreamStateEvent(
      final IMediaSource mediaSource, final int streamState,
      final MediaStreamMeta streamMeta)
  {
    // get source stream mapping
    final SrcStreamToDstStreamsMapping srcStreamToDstStreamsMapping = getSourceToSinkMapping(
        mediaSource, streamMeta.getStreamIndex());

    if (srcStreamToDstStreamsMapping != null)
    {
      synchronized (srcStreamToDstStreamsMapping.mSyncObjcet)
      {
        // save stream state
        srcStreamToDstStreamsMapping.mStreamState = streamState;

        // get size of mapping list
        final int size = srcStreamToDstStreamsMapping.mMappingDetails
            .size();

        if (size > 0)
        {
          // On state 2, the pool is reset before any sink is notified.
          if (streamState == 2)
          {
            srcStreamToDstStreamsMapping.mBufferObjectPool.reset();
          }

          // loop over mapping list and notify all output stream
          // listeners.
          for (int i = 0; i < size; ++i)
          {
            mMediaEventPipe.mediaEvent(srcStreamToDstStreamsMapping.mMappingDetails
                    .get(i).mSinkStreamId,
                257, streamState,
                new MediaStreamEventArgs(streamMeta,
                    srcStreamToDstStreamsMapping.mMappingDetails
                            .get(i).mSinkStreamIndex));
          }
        }
      }
    }
  }

  /**
   * Returns null for a stream that was never registered, so callers skip events from unknown
   * sources or stream indices.
   */
  private SrcStreamToDstStreamsMapping getSourceToSinkMapping(
      final IMediaSource mediaSource, final int streamIndex)
  {
    // build source stream unique id
    int sourceStreamId = getSourceStreamId(mediaSource.getId(),
        streamIndex);
    synchronized (mSyncObj)
    {
      return mSourceStreamToSinkMappings.get(sourceStreamId);
    }
  }

  /**
   * For example, source 3 with stream 1 gives (3 << 8) + 1 = 769.
   */
  public static int getSourceStreamId(final int sourceId,
      final int streamIndex)
  {
    return (sourceId << ID_SHIFT_COUNT_SOURCE) + streamIndex;
  }

  /**
   * For example, sink 3 with stream 1 gives (3 << 24) + (1 << 16) = 50331648 + 65536 = 50397184.
   */
  public static int getSinkStreamId(final int sinkId,
      final int streamIndex)
  {
    return (sinkId << ID_SHIFT_COUNT_SINK)
        + (streamIndex << ID_SHIFT_COUNT_SINK_STREAM);
  }

  /**
   * mId is the source stream id built from mParentId and mIndex.
   */
  public static final class StreamDescriptor
  {
    public int                   mId;

    public int                   mParentId;

    public int                   mIndex;

    public MediaConstants.MediaStreamType mType;
  }

  public static final class SourceDescriptor
  {
    public IMediaSource             mSource;

    public List<StreamDescriptor> mOutputStreams = new ArrayList<>();
  }

  public static final class SinkDescriptor
  {
    public IMediaSink mSink;
  }

  /**
   * Reverse link from one sink stream back to the source stream that feeds it.
   */
  public static final class DstStreamToSrcMapping
  {
    public MediaConstants.MediaObjectType mSourceType;
    public int             mSourceId;
    public int             mSourceStreamIndex;
  }

  /**
   * mSinkStreamId is worked out once here, so dispatch loops can pass it to the event pipe without
   * rebuilding it from the sink id and index.
   */
  public static final class SrcStreamToDstStreamMappingDetail
  {
    public int           mSinkId;
    public int           mSinkStreamIndex;
    public int           mSinkStreamId;
    public boolean       mIsAsync;

    public SrcStreamToDstStreamMappingDetail(final int sinkId,
        final int sinkStreamIndex, final boolean isAsync)
    {
      mSinkId = sinkId;
      mSinkStreamIndex = sinkStreamIndex;
      mIsAsync = isAsync;
      mSinkStreamId = MediaTopology.getSinkStreamId(sinkId, sinkStreamIndex);
    }
  }

  /**
   * Per-source-stream fan-out state. Every field is read and written under mSyncObjcet.
   * mStreamState keeps the last state passed down, so that new sinks can catch up.
   */
  public final class SrcStreamToDstStreamsMapping
  {
    public final Object                              mSyncObjcet       = new Object();
    public int mStreamState = 0;
    public boolean                                   mCopyBuffer       = false;
    public MediaBufferObjectPool       mBufferObjectPool = null;
    public List<SrcStreamToDstStreamMappingDetail> mMappingDetails   = new ArrayList<>();
  }
}
