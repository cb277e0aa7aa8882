/*
 * Media source that builds a StreamPeriod for each createPeriod call from the current item's uri
 * and a fresh data reader, and publishes a single-period timeline through refreshSourceInfo.
 * updateSourceState stores the latest position value, playability and placeholder flag, and
 * republishes only when one of them changes. Until it first does, timelineStale keeps the timeline
 * wrapped in a PlaceholderTimeline. prepareSourceInternal stores the transfer listener, binds the
 * session helper to the caller's looper and publishes the first timeline.
 */
package unnamed;

import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public final class RemoteMediaSource extends MediaSourceBase {
   /**
    * Starts true and is cleared by the first updateSourceState call that gets past its no-change
    * check.
    */
   public boolean timelineStale;
   /**
    * refreshSourceInfo passes this to SingleTimeline as its durationUs pair. It starts at the
    * sentinel -9223372036854775807, which updateSourceState treats as "keep the stored value".
    */
   public long pendingPositionUs;
   public boolean playable;
   public boolean placeholder;
   public final DataSourceProvider dataSourceFactory;
   public final FactoryHolder drmManager;
   public final SessionManager eventHelper;
   public final LoadPolicy metrics;
   public TransferObserver transferListener;
   public RouteKey mediaItem;

   public RemoteMediaSource(RouteKey mediaItem, DataSourceProvider dataSourceFactory, FactoryHolder drmManager, SessionManager eventHelper, LoadPolicy metrics) {
      this.mediaItem = mediaItem;
      this.dataSourceFactory = dataSourceFactory;
      this.drmManager = drmManager;
      this.eventHelper = eventHelper;
      this.metrics = metrics;
      this.timelineStale = true;
      this.pendingPositionUs = -9223372036854775807L;
   }

   @Override
   public final MediaPeriod createPeriod(EntryKey periodId, CallbackHolder allocator, long startPositionUs) {
      // Each period gets its own reader. Whenever a transfer listener is set, the cast requires
      // the factory to have returned a DefaultDataReader.
      DataReader dataReader = dataSourceFactory.create();
      TransferObserver listener = transferListener;
      if (listener != null) {
         ((DefaultDataReader) dataReader).addTransferObserver(listener);
      }

      Matcher matcher = getMediaItem().matcher;
      matcher.getClass();
      Object staticTag = StreamPeriod.STATIC_TAG;
      Uri uri = matcher.uri;
      // These getClass calls throw NullPointerException early if matcher or playerTag is null.
      playerTag.getClass();
      ReaderFactory readerFactory = (ReaderFactory) drmManager.factory;
      CallbackHolder holder = new CallbackHolder(readerFactory);
      CopyOnWriteArrayList listeners = eventDispatcher.listeners;
      Pair2 sessionDispatcher = new Pair2(listeners, 0, periodId);
      Pair2 periodDispatcher = createEventDispatcher(periodId);
      long durationUs = Numbers.toMicros(matcher.durationMs);
      return new StreamPeriod(uri, dataReader, holder, eventHelper, sessionDispatcher, metrics, periodDispatcher, this, allocator, durationUs, null);
   }

   @Override
   public final synchronized RouteKey getMediaItem() {
      return mediaItem;
   }

   @Override
   public final void maybeThrowError() {
   }

   @Override
   public final void prepareSourceInternal(TransferObserver listener) {
      transferListener = listener;
      // myLooper returns null on a thread without a Looper, so getClass throws there before the
      // helper is attached.
      Looper looper = Looper.myLooper();
      looper.getClass();
      PlayerTag tag = playerTag;
      tag.getClass();
      eventHelper.attach(looper, tag);
      eventHelper.prepare();
      refreshSourceInfo();
   }

   @Override
   public final void releasePeriod(MediaPeriod mediaPeriod) {
      StreamPeriod period = (StreamPeriod) mediaPeriod;
      // Sample buffers are reset and their sessions released only for a prepared period. Loader
      // release, handler clearing and the released flag happen in every case.
      if (period.prepared) {
         SampleBuffer[] buffers = period.sampleBuffers;
         int count = buffers.length;

         for(int index = 0; index < count; ++index) {
            SampleBuffer buffer = buffers[index];
            buffer.reset();
            Session session = buffer.session;
            if (session != null) {
               session.release(buffer.dispatcher);
               buffer.session = null;
               buffer.format = null;
            }
         }
      }

      period.loader.release(period);
      period.handler.removeCallbacksAndMessages(null);
      period.callback = null;
      period.released = true;
   }

   @Override
   public final void releaseSourceInternal() {
      eventHelper.release();
   }

   @Override
   public final synchronized void setMediaItem(RouteKey item) {
      mediaItem = item;
   }

   public final void refreshSourceInfo() {
      Object periodUid = SingleTimeline.PERIOD_UID;
      long durationUs = pendingPositionUs;
      boolean isPlayable = playable;
      boolean isPlaceholder = placeholder;
      RouteKey item = getMediaItem();
      MediaTimeline published;
      StatsRecord record;
      if (isPlaceholder) {
         record = item.reader;
      } else {
         record = null;
      }

      MediaTimeline timeline = new SingleTimeline(-9223372036854775807L, -9223372036854775807L, durationUs, durationUs, 0L, 0L, isPlayable, false, false, null, item, record);
      if (timelineStale) {
         published = new PlaceholderTimeline(timeline);
      } else {
         published = timeline;
      }

      publishTimeline(published);
   }

   public final void updateSourceState(long positionUs, TimeSource source, boolean isPlaceholder) {
      // Example: with 5000000 stored, a call with the sentinel and unchanged flags on a timeline
      // that is not stale keeps 5000000 and returns without publishing.
      if (positionUs == -9223372036854775807L) {
         positionUs = pendingPositionUs;
      }

      boolean active = source.isActive();
      // While timelineStale is true this check never returns early, so the first update always
      // publishes.
      if (!timelineStale && pendingPositionUs == positionUs && playable == active && placeholder == isPlaceholder) {
         return;
      }

      pendingPositionUs = positionUs;
      playable = active;
      placeholder = isPlaceholder;
      timelineStale = false;
      refreshSourceInfo();
   }
}
