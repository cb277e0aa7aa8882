/*
 * Turns player, load and session callbacks into listener events, and stamps each one with a
 * StateChange snapshot. Each callback picks a period: the tracker's current or reading period, or
 * the window and period a load callback names. getEventTime or getEventTimeForWindow then resolves
 * a timeline, and generateEventTime combines it with the player's live state. sendEvent stores the
 * snapshot in eventTimes under the event id and dispatches through the ListenerList. setPlayer
 * must run before any callback, because every event-time path dereferences player.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import java.io.IOException;
import java.util.List;

public final class PlaybackEventCollector implements PlayerListener, Visitor, SessionEventListener {
    /**
     * Checked for null, then used only to create the player handler and to build the rebuilt
     * listener list. Event timestamps come from SystemClock instead.
     */
    public final Clock clock;
    /**
     * Replaced in setPlayer; until then it is bound to the thread of the constructor's looper.
     */
    public ListenerList listeners;
    public LooperHandler playerHandler;
    /**
     * Scratch holder that getPeriodByUid fills in getEventTime; the tracker also receives it as
     * its listStore.
     */
    public final ListStore window;
    /**
     * Scratch holder that getWindow fills when a window's default position is read.
     */
    public final Queue2 period;
    /**
     * Holds the current, reading and playing period ids, the period queue and the per-period
     * timelines that every event-time lookup reads.
     */
    public final CallbackRegistry mediaPeriodQueueTracker;
    public Player player;
    /**
     * Last event time sent for each event id; each send overwrites the earlier entry for that id.
     */
    public final SparseArray eventTimes;
    public boolean ignoreNextPositionUpdate;

    public PlaybackEventCollector(Clock clock) {
        // Throws NullPointerException at once on a null clock.
        clock.getClass();
        this.clock = clock;
        // Only read so that the holder class gets initialised.
        String str = Numbers.DESCRIPTION;
        Looper looper = Looper.myLooper();
        // A thread without a looper falls back to the main looper, so the initial listener list is
        // bound to the main thread.
        looper = looper != null ? looper : Looper.getMainLooper();
        Thread thread = looper.getThread();
        this.listeners = new ListenerList(thread);
        this.window = new ListStore();
        this.period = new Queue2();
        // The tracker starts with an empty period queue and no timelines, so early lookups fall
        // back to the player's own timeline.
        CallbackRegistry tracker = new CallbackRegistry();
        tracker.listStore = this.window;
        ListCursor emptyCursor = ObjectList.EMPTY_CURSOR;
        tracker.periodQueue = ImmutableObjectList.EMPTY;
        tracker.timelines = TimelineMap.EMPTY;
        this.mediaPeriodQueueTracker = tracker;
        this.eventTimes = new SparseArray<>();
    }

    @Override
    public final void onCuesChanged(List list) {
        StateChange eventTime = this.getCurrentEventTime();
        // The event id is both the key in eventTimes and the id given to listener dispatch.
        this.sendEvent(eventTime, 27, new MultiModeAdapter(eventTime, list));
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
        sendEvent(getCurrentEventTime(), -1, new RendererFactory(13));
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters parameters) {
        sendEvent(getCurrentEventTime(), 12, new RendererFactory(18));
    }

    @Override
    public final void onTrackSelectionParametersChanged(final SelectionParameters parameters) {
        sendEvent(getCurrentEventTime(), 13, new LauncherFactory(25));
    }

    @Override
    public final void onMediaItemTransition(final MediaItem mediaItem, final int reason) {
        sendEvent(getCurrentEventTime(), 1, new RendererFactory(9));
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
        sendEvent(getReadingEventTime(), 24, new LauncherFactory(2));
    }

    @Override
    public final void onLoadStarted(int windowIndex, EntryKey mediaPeriodId, DataSpec loadEventInfo, Context2 mediaLoadData, int retryCount) {
        // Load callbacks are timed by the window index and period id they carry, not by the
        // tracker's current period.
        sendEvent(getEventTimeForWindow(windowIndex, mediaPeriodId), 1000, new LauncherFactory(17));
    }

    @Override
    public final void onShuffleModeChanged(boolean enabled) {
        sendEvent(getCurrentEventTime(), 7, new RendererFactory(16));
    }

    /**
     * Event time for the period the tracker marks as current, or for the player's own window when
     * none is set.
     */
    public final StateChange getCurrentEventTime() {
        return getEventTime((EntryKey) this.mediaPeriodQueueTracker.currentPeriodId);
    }

    /**
     * Needs a player from setPlayer. A period id with a stored timeline takes its window index
     * from that period. Otherwise the player's timeline and window are used. For example, window 2
     * of a two-window timeline falls back to Timeline.EMPTY, since 2 >= 2.
     */
    public final StateChange getEventTime(EntryKey mediaPeriodId) {
        this.player.getClass();
        Timeline timeline;
        if (mediaPeriodId == null) {
            timeline = null;
        } else {
            timeline = (Timeline) ((TimelineMap) this.mediaPeriodQueueTracker.timelines).get(mediaPeriodId);
        }
        if (mediaPeriodId == null || timeline == null) {
            int windowIndex = ((PlayerImpl) this.player).getWindowIndex();
            Timeline currentTimeline = ((PlayerImpl) this.player).getTimeline();
            if (windowIndex >= currentTimeline.getWindowCount()) {
                currentTimeline = Timeline.EMPTY;
            }
            return generateEventTime(currentTimeline, windowIndex, null);
        }
        return generateEventTime(timeline, timeline.getPeriodByUid(mediaPeriodId.periodUid, this.window).windowIndex, mediaPeriodId);
    }

    /**
     * Position rules: an ad period gets the player's position only when it is the ad now playing
     * in the current window, and 0 otherwise. A current non-ad window gets the live playback
     * position. Any other window gets its default position in milliseconds, or 0 on an empty
     * timeline.
     */
    public final StateChange generateEventTime(Timeline timeline, int windowIndex, EntryKey mediaPeriodId) {
        // An empty timeline cannot contain the period, so the id is dropped from the event half of
        // the snapshot.
        EntryKey periodId = (!timeline.isEmpty()) ? mediaPeriodId : null;
        this.clock.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // A window counts as current only when the timeline equals the player's and the window
        // index matches.
        boolean isCurrent = (timeline.equals(((PlayerImpl) this.player).getTimeline())) && windowIndex == ((PlayerImpl) this.player).getWindowIndex();
        long position = 0L;
        if (periodId != null && periodId.isAd()) {
            if (isCurrent && ((PlayerImpl) this.player).getAdGroupIndex() == periodId.adGroupIndex && ((PlayerImpl) this.player).getAdIndex() == periodId.adIndex) {
                position = ((PlayerImpl) this.player).getPosition();
            }
        } else if (isCurrent) {
            PlayerImpl player = (PlayerImpl) this.player;
            player.checkThread();
            position = player.positionOf(player.playbackInfo);
        } else {
            if (!timeline.isEmpty()) {
                position = Numbers.toMillis(timeline.getWindow(windowIndex, this.period, 0L).defaultPosition);
            }
        }
        // The rest of the snapshot describes where the player is now, whichever period was
        // requested above.
        EntryKey currentPeriodId = (EntryKey) this.mediaPeriodQueueTracker.currentPeriodId;
        Timeline currentTimeline = ((PlayerImpl) this.player).getTimeline();
        int currentWindowIndex = ((PlayerImpl) this.player).getWindowIndex();
        long currentPosition = ((PlayerImpl) this.player).getPosition();
        PlayerImpl playerImpl = (PlayerImpl) this.player;
        playerImpl.checkThread();
        long bufferedDuration = Numbers.toMillis(playerImpl.playbackInfo.bufferedDuration);
        return new StateChange(elapsedRealtime, timeline, windowIndex, periodId, position, currentTimeline, currentWindowIndex, currentPeriodId, currentPosition, bufferedDuration);
    }

    /**
     * A period with a stored timeline goes through getEventTime. A period without one is paired
     * with Timeline.EMPTY and the given window. A null period uses the player's timeline, or
     * Timeline.EMPTY when the window index is out of range.
     */
    public final StateChange getEventTimeForWindow(int windowIndex, EntryKey mediaPeriodId) {
        this.player.getClass();
        StateChange eventTime;
        if (mediaPeriodId != null) {
            if ((Timeline) ((TimelineMap) this.mediaPeriodQueueTracker.timelines).get(mediaPeriodId) != null) {
                eventTime = this.getEventTime(mediaPeriodId);
            } else {
                eventTime = this.generateEventTime(Timeline.EMPTY, windowIndex, mediaPeriodId);
            }
        } else {
            Timeline currentTimeline = ((PlayerImpl) this.player).getTimeline();
            if (windowIndex >= currentTimeline.getWindowCount()) {
                currentTimeline = Timeline.EMPTY;
            }
            eventTime = this.generateEventTime(currentTimeline, windowIndex, null);
        }
        return eventTime;
    }

    /**
     * Same as getCurrentEventTime, but for the tracker's reading period; surface, video size,
     * volume and similar callbacks use it.
     */
    public final StateChange getReadingEventTime() {
        return getEventTime((EntryKey) this.mediaPeriodQueueTracker.readingPeriodId);
    }

    /**
     * The time is stored before dispatch, so it is already recorded under the id when listeners
     * get the event.
     */
    public final void sendEvent(StateChange eventTime, int eventId, ListenerEvent event) {
        this.eventTimes.put(eventId, eventTime);
        this.listeners.sendEvent(eventId, event);
    }

    public final void setPlayer(PlayerImpl newPlayer, Looper looper) {
        boolean hasClock = true;
        // A player can be set only when none exists yet or when the tracker's period queue is
        // empty; otherwise checkState fails.
        boolean canSetPlayer = this.player == null || ((ObjectList) this.mediaPeriodQueueTracker.periodQueue).isEmpty();
        Checks.checkState(canSetPlayer);
        newPlayer.getClass();
        this.player = newPlayer;
        this.playerHandler = this.clock.createHandler(looper, null);
        ListenerList oldListeners = this.listeners;
        MessageCallback callback = new MessageCallback(9, this, newPlayer);
        Clock currentClock = this.clock;
        if (currentClock == null) {
            hasClock = false;
        }
        Checks.checkState(hasClock);
        // Rebuilds the list on the new looper's thread, keeping the existing listeners and
        // thread-check setting. Its callback is tied to this collector and the new player.
        this.listeners = new ListenerList(oldListeners.listeners, looper, looper.getThread(), currentClock, callback, oldListeners.threadCheck);
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videosize) {
        StateChange eventTime = getReadingEventTime();
        sendEvent(eventTime, 25, new SizeChangeCallback(eventTime, videosize));
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        sendEvent(getCurrentEventTime(), 6, new RendererFactory(19));
    }

    @Override
    public final void onUpstreamDiscarded(int windowIndex, EntryKey mediaPeriodId, Context2 mediaLoadData) {
        StateChange eventTime = getEventTimeForWindow(windowIndex, mediaPeriodId);
        sendEvent(eventTime, 1004, new MessageCallback(10, eventTime, mediaLoadData));
    }

    @Override
    public final void onDownstreamFormatChanged(int windowIndex, EntryKey mediaPeriodId, Context2 mediaLoadData) {
        sendEvent(getEventTimeForWindow(windowIndex, mediaPeriodId), 1005, new LauncherFactory(15));
    }

    @Override
    public final void onTimelineChanged(AudioConfig audioConfig) {
        sendEvent(getReadingEventTime(), 20, new RendererFactory(14));
    }

    @Override
    public final void onIsPlayingChanged(final boolean isPlaying) {
        sendEvent(getCurrentEventTime(), 3, new LauncherFactory(23));
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes attributes) {
        sendEvent(getCurrentEventTime(), 28, new RendererFactory(15));
    }

    @Override
    public final void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
        sendEvent(getCurrentEventTime(), 5, new RendererFactory(22));
    }

    @Override
    public final void onVolumeChanged(float volume) {
        sendEvent(getReadingEventTime(), 22, new RendererFactory(11));
    }

    @Override
    public final void onLoadCompleted(int windowIndex, EntryKey mediaPeriodId, DataSpec loadEventInfo, Context2 mediaLoadData) {
        sendEvent(getEventTimeForWindow(windowIndex, mediaPeriodId), 1002, new LauncherFactory(18));
    }

    @Override
    public final void onAvailableCommandsChanged(int commands) {
        sendEvent(getReadingEventTime(), 21, new LauncherFactory(11));
    }

    @Override
    public final void onPlaybackStateChanged(final int playbackState) {
        sendEvent(getCurrentEventTime(), 4, new RendererFactory(25));
    }

    @Override
    public final void onLoadCanceled(int windowIndex, EntryKey mediaPeriodId, DataSpec loadEventInfo, Context2 mediaLoadData) {
        sendEvent(getEventTimeForWindow(windowIndex, mediaPeriodId), 1001, new LauncherFactory(19));
    }

    @Override
    public final void onLoadingChanged(final boolean isLoading) {
        sendEvent(getCurrentEventTime(), 9, new LauncherFactory(1));
    }

    @Override
    public final void onLoadError(int windowIndex, EntryKey mediaPeriodId, DataSpec loadEventInfo, Context2 mediaLoadData, IOException error, boolean wasCanceled) {
        StateChange eventTime = getEventTimeForWindow(windowIndex, mediaPeriodId);
        sendEvent(eventTime, 1003, new ErrorEventCallback(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled));
    }

    @Override
    public final void onDeviceInfoChanged(DeviceDetails deviceDetails) {
        sendEvent(getCurrentEventTime(), 27, new LauncherFactory(4));
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        sendEvent(getCurrentEventTime(), 2, new RendererFactory(27));
    }

    @Override
    public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
        CallbackRegistry tracker;
        // Reason 1 clears the flag; every other reason leaves it as it is.
        if (reason == 1) {
            this.ignoreNextPositionUpdate = false;
        }
        Player currentPlayer = this.player;
        currentPlayer.getClass();
        tracker = this.mediaPeriodQueueTracker;
        // The current period is resolved again before the event time is taken, so the event
        // reports the position after the discontinuity.
        tracker.currentPeriodId = CallbackRegistry.resolveCurrentPeriod(currentPlayer, (ObjectList) tracker.periodQueue, (EntryKey) tracker.playingPeriodId, (ListStore) tracker.listStore);
        StateChange eventTime = this.getCurrentEventTime();
        this.sendEvent(eventTime, 11, new DeviceInfo2(eventTime, reason, oldPosition, newPosition));
    }

    @Override
    public final void onPlayerStateReset(int reason) {
        Player currentPlayer = this.player;
        currentPlayer.getClass();
        CallbackRegistry tracker = this.mediaPeriodQueueTracker;
        // Both the current period and the stored timelines are refreshed before the event time is
        // taken, so the snapshot reflects the reset player.
        tracker.currentPeriodId = CallbackRegistry.resolveCurrentPeriod(currentPlayer, (ObjectList) tracker.periodQueue, (EntryKey) tracker.playingPeriodId, (ListStore) tracker.listStore);
        tracker.updateTimeline(((PlayerImpl) currentPlayer).getTimeline());
        sendEvent(getCurrentEventTime(), 0, new LauncherFactory(26));
    }

    @Override
    public final void onPlayerError(Writer error) {
        sendEvent(getCurrentEventTime(), 14, new LauncherFactory(14));
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onMetadata(Config config) {
        StateChange eventTime = getCurrentEventTime();
        sendEvent(eventTime, 19, new LauncherFactory(eventTime, config));
    }

    @Override
    public final void onPlayerErrorChanged(final PlaybackError playbackError) {
        EntryKey periodId;
        StateChange eventTime;
        // An error that carries a period id is timed against that period; any other error uses the
        // current period.
        if (playbackError instanceof PlaybackError && (periodId = playbackError.mediaPeriodId) != null) {
            eventTime = getEventTime(periodId);
        } else {
            eventTime = getCurrentEventTime();
        }
        sendEvent(eventTime, 10, new RendererFactory(21));
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(int maxSeekToPreviousPositionMs) {
        sendEvent(getCurrentEventTime(), 8, new RendererFactory(28));
    }

    @Override
    public final void onPlayerErrorOccurred(PlaybackError playbackError) {
        EntryKey periodId;
        StateChange eventTime;
        if (playbackError instanceof PlaybackError && (periodId = playbackError.mediaPeriodId) != null) {
            eventTime = getEventTime(periodId);
        } else {
            eventTime = getCurrentEventTime();
        }
        // Same event id as onPlayerErrorChanged, so whichever sends later overwrites the stored
        // time for id 10.
        sendEvent(eventTime, 10, new ErrorEventCallback(eventTime, playbackError, 15));
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean enabled) {
        sendEvent(getReadingEventTime(), 23, new RendererFactory(10));
    }
}
