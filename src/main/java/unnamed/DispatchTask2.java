/*
 * Runnable that stores three untyped arguments and an integer id, and on run switches on the id to
 * cast them and carry out one of many unrelated deferred actions. These include delivering results
 * or errors to listeners and method-channel results, releasing an AudioTrack, wiring audio and
 * encoder callbacks, stopping a video encoder, configuring a recorder encoder session and
 * attaching media-metrics listeners. The id comes from the caller or from a typed constructor, and
 * the arguments must have exactly the types that case casts to, or run throws ClassCastException.
 * Ids with no case reach the default branch.
 */
package unnamed;

import android.content.Context;
import android.media.AudioTrack;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk;
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.perf.session.SessionManager;
import com.cylevia.moondrop.moondrop_app.FotaManager;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchError;
import com.cylevia.moondrop.moondrop_app.native_.handlers.AirohaHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.BleSourceSwitchFlutterHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.MethodChannelMainKt;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

public final class DispatchTask2 implements Runnable {
    /**
     * $id alone decides the branch in run; first, second and third mean something different in
     * each branch.
     */
    public final int $id;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * General constructor: the caller must pick an id whose case casts first, second and third to
     * the types actually passed.
     */
    public DispatchTask2(Object first, Object second, Object third, int id) {
        this.$id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Loop index used only by the list search in case 9.
        int i = 0;
        MetricsListener metricsListener = null;
        // found holds the search result in case 9 and the created metrics listener in case 22;
        // metricsListener is assigned only in case 22.
        Object found = null;
        switch (this.$id) {
            case 0: {
                Throwable error = (Throwable) this.first;
                ResultForwarder forwarder = (ResultForwarder) this.second;
                List items = (List) this.third;
                // An error always wins: when error is non-null the items are ignored, and onResult
                // gets the list, which may be null, only when there is no error.
                if (error != null) {
                    forwarder.listener.onError(error);
                } else {
                    forwarder.listener.onResult(items);
                }
                return;
            }
            case 1: {
                // Argument order matters here: the two strings are in first and second, and the
                // MethodChannel.Result is in third.
                String first = (String) this.first;
                String second = (String) this.second;
                AirohaHandler.sendResult((MethodChannel.Result) this.third, first, second);
                return;
            }
            case 2:
                AirohaHandler.forwardEvent((AirohaHandler) this.first, (String) this.second, (String) this.third);
                return;
            case 3: {
                AudioRecorder audioRecorder = (AudioRecorder) this.first;
                Executor executor = (Executor) this.second;
                CommandFrame commandFrame = (CommandFrame) this.third;
                // The executor and listener are installed only while the recorder state has
                // ordinal 0. Ordinals 1 and 2 log a warning and keep the previous callback, and
                // any other ordinal is ignored silently.
                int ordinal = audioRecorder.mState.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1 || ordinal == 2) {
                        Log2.warn("The audio recording callback must be registered before the audio source is started.");
                    }
                } else {
                    audioRecorder.mExecutor = executor;
                    audioRecorder.mListener = commandFrame;
                }
                return;
            }
            case 4: {
                AudioTrack audioTrack = (AudioTrack) this.first;
                Handler handler = (Handler) this.second;
                ReleaseListener listener = (ReleaseListener) this.third;
                // The track is flushed and then released; the finally block runs even if either
                // call throws, so the notification and the reference count update always happen.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // The listener is posted only while the handler's looper thread is alive; if
                    // that thread has ended, the listener is never notified.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new DispatchRunnable3(listener, 10));
                    }
                    // REFERENCE_COUNT is shared by all pending releases and is changed only under
                    // LOCK. Example: with two releases in flight, the count goes from 2 to 1 and
                    // the executor stays; the next release goes from 1 to 0, shuts the executor
                    // down and clears it, so any later user must create a new one.
                    synchronized (ExecutorHolder.LOCK) {
                        if (--ExecutorHolder.REFERENCE_COUNT == 0) {
                            ExecutorService executorService = ExecutorHolder.EXECUTOR;
                            executorService.shutdown();
                            ExecutorHolder.EXECUTOR = null;
                        }
                    }
                }
                return;
            }
            case 5:
                BleSourceSwitchFlutterHandler.sendSwitchError((MethodChannel.Result) this.first, (BleSourceSwitchError) this.second, (String) this.third);
                return;
            case 6: {
                AudioStreamHolder audioStreamHolder = (AudioStreamHolder) this.first;
                AudioStateCallback audioStateCallback = (AudioStateCallback) this.second;
                AudioExecutor audioExecutor = (AudioExecutor) this.third;
                AudioStream audioStream = audioStreamHolder.mStream;
                // Throws if the stream has already started, so the callback can only be replaced
                // on a stopped stream.
                Preconditions.checkState("AudioStream can not be started when setCallback.", !audioStream.mStarted.get());
                // reset is called before the new callback and executor are stored, so it runs
                // against the old pair.
                audioStream.reset();
                audioStream.mCallback = audioStateCallback;
                audioStream.mExecutor = audioExecutor;
                // On API 29 and later any existing watcher is unregistered first, then the same
                // instance, or a new one if there was none, is registered again with the new
                // executor, so one watcher is never registered twice.
                if (Build.VERSION.SDK_INT >= 29) {
                    AudioDeviceWatcher previousCallback = audioStream.mDeviceCallback;
                    if (previousCallback != null) {
                        AudioDeviceCallbacks.unregister(audioStream.mContext, previousCallback);
                    }
                    AudioDeviceWatcher deviceCallback = audioStream.mDeviceCallback;
                    if (deviceCallback == null) {
                        deviceCallback = new AudioDeviceWatcher(audioStream);
                        audioStream.mDeviceCallback = deviceCallback;
                    }
                    AudioDeviceCallbacks.register(audioStream.mContext, audioExecutor, deviceCallback);
                }
                return;
            }
            case 7: {
                RequestDispatcher dispatcher = (RequestDispatcher) this.first;
                RequestInfo request = (RequestInfo) this.second;
                ResultInfo result = (ResultInfo) this.third;
                // The request is converted before delivery; case 8 follows the same path for
                // failures, so the dispatcher gets the converted form either way.
                dispatcher.deliverResult(RequestConverter.convert(request), result);
                return;
            }
            case 8: {
                RequestDispatcher dispatcher = (RequestDispatcher) this.first;
                RequestInfo request = (RequestInfo) this.second;
                FailureInfo failure = (FailureInfo) this.third;
                dispatcher.deliverFailure(RequestConverter.convert(request), failure);
                return;
            }
            case 9: {
                ArrayList items = (ArrayList) this.first;
                Observer observer = (Observer) this.second;
                String identifier = (String) this.third;
                // Linear search for the first DeviceInfoItem whose identifier equals the given
                // one; an element of another type throws ClassCastException.
                try {
                    int size = items.size();
                    while (i < size) {
                        Object item = items.get(i);
                        // i is advanced before the comparison, but the matching element is kept in
                        // found, so the break leaves the right item.
                        i++;
                        if (Equality.areEqual(((DeviceInfoItem) item).getIdentifier(), identifier)) {
                            found = item;
                            break;
                        }
                    }
                    DeviceInfoBase match = (DeviceInfoItem) found;
                    // With no matching item, or an item without LiveData, there is nothing to
                    // remove and the task simply returns.
                    if (match != null) {
                        LiveData liveData = match.getLiveData();
                        if (liveData != null) {
                            liveData.removeObserver(observer);
                            return;
                        }
                    }
                    return;
                } catch (IllegalArgumentException e) {
                }
                return;
            }
            case 10: {
                EventScheduler scheduler = (EventScheduler) this.first;
                TransportTarget target = (TransportTarget) this.second;
                String backendName = target.backendName;
                EventPayload eventPayload = (EventPayload) this.third;
                Logger logger = EventScheduler.logger;
                try {
                    // The backend is looked up by the target's backend name; an unregistered name
                    // is only logged as a warning and the event is dropped.
                    RegisteredBackend backend = scheduler.backendRegistry.get(backendName);
                    if (backend == null) {
                        String format = String.format("Transport backend '%s' is not registered", backendName);
                        logger.warning(format);
                        new IllegalArgumentException(format);
                    } else {
                        // The backend encodes the payload first; the encoded payload and the
                        // target then go, inside the scheduler's guard, to a TaskRunnable with id
                        // 10.
                        EventPayload encoded = ((EncodingBackend) backend).encode(eventPayload);
                        scheduler.guard.runLocked(new TaskRunnable(scheduler, target, encoded, 10));
                    }
                } catch (Exception e) {
                    logger.warning(String.format("Error scheduling event %s", e.getMessage()));
                }
                return;
            }
            case 11: {
                ViewGroup container = (ViewGroup) this.first;
                View view = (View) this.second;
                androidx.fragment.app.c effect = (androidx.fragment.app.c) this.third;
                // endViewTransition is called on the container for this view before the effect
                // object is passed on.
                container.endViewTransition(view);
                effect.c.a.c(effect);
                return;
            }
            case 12: {
                androidx.fragment.app.f0 firstOperation = (androidx.fragment.app.f0) this.first;
                androidx.fragment.app.f0 lastOperation = (androidx.fragment.app.f0) this.second;
                androidx.fragment.app.g transitionEffect = (androidx.fragment.app.g) this.third;
                androidx.fragment.app.o firstFragment = firstOperation.c;
                androidx.fragment.app.o lastFragment = lastOperation.c;
                boolean isPop = transitionEffect.o;
                PlatformTransition platformImpl = TransitionDefaults.platformImpl;
                // A flag read from the third argument decides whether getEnterTransitionCallback
                // is called on the last operation's object or the first's; the returned value is
                // not kept.
                if (isPop) {
                    lastFragment.getEnterTransitionCallback();
                } else {
                    firstFragment.getEnterTransitionCallback();
                }
                return;
            }
            case 13: {
                CameraStateController controller = (CameraStateController) this.first;
                RangeConfig range = (RangeConfig) this.second;
                Map map = Collections.EMPTY_MAP;
                FutureCompleter completer = (FutureCompleter) this.third;
                // The range is submitted to the controller's processor and the completer then
                // succeeds with null; if submit throws a RuntimeException the completer fails with
                // it instead, so the future completes either way.
                try {
                    controller.processor.submit(range);
                    completer.set(null);
                } catch (RuntimeException e) {
                    completer.setException(e);
                }
                return;
            }
            case 14: {
                CameraStateController controller = (CameraStateController) this.first;
                Runnable whenActive = (Runnable) this.second;
                Runnable otherwise = (Runnable) this.third;
                // Exactly one of the two runnables runs, chosen by the controller's active flag at
                // the moment this task executes.
                if (controller.active) {
                    whenActive.run();
                } else {
                    otherwise.run();
                }
                return;
            }
            case 15: {
                CaptureStateController controller = (CaptureStateController) this.first;
                RangeConfig range = (RangeConfig) this.second;
                Map map = Collections.EMPTY_MAP;
                FutureCompleter completer = (FutureCompleter) this.third;
                // Same flow as case 13, but for a CaptureStateController: a successful submit
                // completes with null and a RuntimeException fails the completer.
                try {
                    controller.processor.submit(range);
                    completer.set(null);
                } catch (RuntimeException e) {
                    completer.setException(e);
                }
                return;
            }
            case 16: {
                CaptureStateController controller = (CaptureStateController) this.first;
                Runnable whenActive = (Runnable) this.second;
                Runnable otherwise = (Runnable) this.third;
                // Same as case 14: the capture controller's active flag, read when the task runs,
                // chooses which runnable runs.
                if (controller.active) {
                    whenActive.run();
                } else {
                    otherwise.run();
                }
                return;
            }
            case 17: {
                EmojiLoader emojiLoader = (EmojiLoader) this.first;
                EmojiCallback emojiCallback = (EmojiCallback) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                try {
                    // Finds a font provider for the loader's context, gives that provider's helper
                    // the thread pool under the helper's lock, then starts the load with a
                    // callback bound to the same pool.
                    FontProviderEntry entry = FontProviderLookup.findProvider(emojiLoader.context);
                    if (entry == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    // The loader is cast to FontProviderHelper; a loader of another type throws
                    // ClassCastException, which the catch below reports as a failure.
                    FontProviderHelper fontProviderHelper = (FontProviderHelper) (FontLoader) entry.loader;
                    synchronized (fontProviderHelper.lock) {
                        fontProviderHelper.executor = threadPoolExecutor;
                    }
                    ((FontLoader) entry.loader).load(new FontLoadCallback(emojiCallback, threadPoolExecutor));
                } catch (Throwable e) {
                    // Any Throwable, including the missing-provider RuntimeException, goes to
                    // onFailed, and the pool is shut down so it accepts no new tasks.
                    emojiCallback.onFailed(e);
                    threadPoolExecutor.shutdown();
                }
                return;
            }
            case 18: {
                EncoderCallback callback = (EncoderCallback) this.second;
                String message = (String) this.third;
                // The cause is stored in first and the callback in second, matching the dedicated
                // constructor; both are wrapped, with the message, into one EncodeException.
                Throwable cause = (Throwable) this.first;
                callback.onEncodeError(new EncodeException(message, cause));
                return;
            }
            case 19: {
                VideoCodecEncoder encoder = (VideoCodecEncoder) this.first;
                ArrayList pending = (ArrayList) this.second;
                Runnable onStopped = (Runnable) this.third;
                // In the ERROR state no codec call is made; onStopped and the state handling below
                // still run.
                if (encoder.state != EncoderState.ERROR) {
                    if (!pending.isEmpty()) {
                        CameraLog.debug(encoder.tag, "encoded data and input buffers are returned");
                    }
                    // For a surface input that is not force-stopped, and only when the registry
                    // has no StopCodecAfterSurfaceRemovalCrashMediaServerQuirk, the codec is
                    // stopped or flushed according to stopInsteadOfFlush, and skipReset is set. In
                    // every other case the codec is stopped.
                    if (encoder.input instanceof SurfaceInput && !encoder.forceStop
                            && QuirkRegistry.quirks.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                        boolean stopInsteadOfFlush = encoder.stopInsteadOfFlush;
                        String tag = encoder.tag;
                        if (stopInsteadOfFlush) {
                            CameraLog.debug(tag, "mMediaCodec.stop()");
                            encoder.mediaCodec.stop();
                        } else {
                            CameraLog.debug(tag, "mMediaCodec.flush()");
                            encoder.mediaCodec.flush();
                        }
                        encoder.skipReset = true;
                    } else {
                        CameraLog.debug(encoder.tag, "mMediaCodec.stop()");
                        encoder.mediaCodec.stop();
                    }
                }
                onStopped.run();
                // The state is read after onStopped runs, so any state change that onStopped makes
                // is taken into account.
                EncoderState state = encoder.state;
                // PENDING_RELEASE releases the encoder. Any other state goes back to CONFIGURED,
                // with a reset unless skipReset is set. Example: PENDING_START_PAUSED leads to
                // CONFIGURED, then start, then pause.
                if (state == EncoderState.PENDING_RELEASE) {
                    encoder.release();
                } else {
                    if (!encoder.skipReset) {
                        encoder.reset();
                    }
                    encoder.setState(EncoderState.CONFIGURED);
                    if (state == EncoderState.PENDING_START || state == EncoderState.PENDING_START_PAUSED) {
                        encoder.start();
                        if (state == EncoderState.PENDING_START_PAUSED) {
                            encoder.pause();
                        }
                    }
                }
                return;
            }
            case 20: {
                ObserverRegistry registry = (ObserverRegistry) this.first;
                StateObserver observer = (StateObserver) this.second;
                Executor executor = (Executor) this.third;
                Map observers = registry.observers;
                // Observer and executor must be non-null. Registration comes before the
                // notification, so the observer is already in the map when it first receives a
                // value.
                Objects.requireNonNull(observer);
                Objects.requireNonNull(executor);
                observers.put(observer, executor);
                StateValue currentValue = registry.currentValue;
                // The new observer is sent the current value at once on its own executor, through
                // a NotifyTask with id 28; registering the same observer again replaces its
                // executor under Map.put.
                executor.execute(new NotifyTask(28, observer, currentValue));
                return;
            }
            case 21: {
                EncoderInputHandle inputHandle = (EncoderInputHandle) this.first;
                Executor executor = (Executor) this.second;
                EncoderCallback callback = (EncoderCallback) this.third;
                VideoCodecEncoder encoder = inputHandle.encoder;
                // Nothing is posted while the encoder is in ERROR; otherwise a CallbackTask with
                // id 0 is posted to the supplied executor.
                if (encoder.state != EncoderState.ERROR) {
                    try {
                        Objects.requireNonNull(callback);
                        executor.execute(new CallbackTask(callback, 0));
                    } catch (RejectedExecutionException e) {
                        CameraLog.error(encoder.tag, "Unable to post to the supplied executor.", e);
                    }
                }
                return;
            }
            case 22: {
                Context context = (Context) this.first;
                MediaPlayerCore player = (MediaPlayerCore) this.second;
                PlayerIdHolder playerId = (PlayerIdHolder) this.third;
                // A null MediaMetricsManager means metrics are unavailable; found then stays null
                // and only a warning is logged.
                MediaMetricsManager metricsManager = (MediaMetricsManager) context.getSystemService("media_metrics");
                if (metricsManager != null) {
                    metricsListener = new MetricsListener(context, metricsManager.createPlaybackSession());
                    found = metricsListener;
                }
                if (found == null) {
                    PlayerLog.warn("ExoPlayerImpl", "MediaMetricsService unavailable.");
                } else {
                    AnalyticsHub analytics = player.analytics;
                    // The listener joins the player's analytics listeners before its playback
                    // session id is stored.
                    analytics.listeners.add(found);
                    LogSessionId sessionId = metricsListener.playbackSession.getSessionId();
                    // Under the holder's lock, checkState requires the stored id to pass
                    // SessionIds.isNone before it is overwritten, so a holder that already has a
                    // session id makes this throw.
                    synchronized (playerId) {
                        IndexedHolder holder = playerId.holder;
                        LogSessionId previous = (LogSessionId) holder.value;
                        LogSessionId none = LogSessionId.LOG_SESSION_ID_NONE;
                        Checks.checkState(SessionIds.isNone(previous));
                        holder.value = sessionId;
                    }
                }
                return;
            }
            case 23:
                FotaManager.sendUpgradeInfo((FotaManager) this.first, (String) this.second, (String) this.third);
                return;
            case 24: {
                PlayerAnalyticsBridge bridge = (PlayerAnalyticsBridge) this.first;
                PeriodSource source = (PeriodSource) this.second;
                MediaPeriodRef periodId = (MediaPeriodRef) this.third;
                AnalyticsHub analytics = bridge.analytics;
                SequenceList periods = source.periods();
                PeriodQueueTracker tracker = analytics.periodTracker;
                PlayerApi player = analytics.player;
                Objects.requireNonNull(player);
                tracker.queue = ImmutableSequence.copyOf(periods);
                // A non-empty queue makes its first period the playing period and periodId the
                // reading period, and periodId must then be non-null; an empty queue leaves both
                // unchanged.
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = (MediaPeriodRef) periods.get(0);
                    Objects.requireNonNull(periodId);
                    tracker.readingPeriod = periodId;
                }
                // The current period is computed only when none is set yet, from the player,
                // queue, playing period and stored period; an existing current period is kept.
                if ((MediaPeriodRef) tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(player, (ImmutableSequence) tracker.queue,
                            (MediaPeriodRef) tracker.playingPeriod, (PeriodInfo) tracker.period);
                }
                // The tracker is refreshed against the current timeline, which requires the
                // PlayerApi to be a MediaPlayerCore for the cast to succeed.
                tracker.refresh(((MediaPlayerCore) player).currentTimeline());
                return;
            }
            case 25:
                MethodChannelMainKt.runInvokeOnMain((MethodChannel) this.first, (String) this.second, this.third);
                return;
            case 26: {
                UsbAbProbeReader usbAbProbeReader = (UsbAbProbeReader) this.first;
                File file = (File) this.second;
                OtaCallback2 otaCallback2 = (OtaCallback2) this.third;
                try {
                    // On success the opened file is kept in the reader's extra field and the
                    // callback receives TRUE. On any failure the stack trace is printed and an
                    // error from ErrorFactory is reported through BleUtils.reportError.
                    usbAbProbeReader.extra = new RandomAccessFile(file, "r");
                    otaCallback2.onSuccess(Boolean.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                    BleUtils.reportError((String) usbAbProbeReader.primary, "readFile", otaCallback2, ErrorFactory.create(20484));
                }
                return;
            }
            case 27: {
                RecorderSurfaceHandler handler = (RecorderSurfaceHandler) this.first;
                SurfaceRequestInfo request = (SurfaceRequestInfo) this.second;
                TimeSource timeSource = (TimeSource) this.third;
                configure: {
                    // Configuration happens only while the request's surface future is not yet
                    // done; an already-serviced request skips to the warning at the end.
                    if (!request.surfaceHandle.future.isDone()) {
                        EncoderSession current = handler.controller.encoderSession;
                        // State ordinals 1 and 3 keep the current session when it already serves
                        // this same request and the controller does not need to recreate it.
                        // Ordinals 0, 2 and 4 always build a new session. Any other ordinal
                        // throws.
                        int ordinal = ((SessionState) current.state).ordinal();
                        if (ordinal == 1 || ordinal == 3) {
                            if ((SurfaceRequestInfo) current.surfaceRequest == request
                                    && !handler.controller.shouldRecreateSession()) {
                                break configure;
                            }
                        } else if (ordinal != 0 && ordinal != 2 && ordinal != 4) {
                            throw new IllegalStateException("State " + (SessionState) current.state + " is not handled");
                        }
                        RecordingController controller = handler.controller;
                        // The new session uses the controller's encoder factory and executors; the
                        // profile is resolved from the video capabilities, the request's dynamic
                        // range and the video spec taken from the media spec state.
                        EncoderSession session = new EncoderSession(controller.encoderFactory, controller.sequentialExecutor,
                                controller.executor);
                        VideoSpecInfo videoSpec = (VideoSpecInfo) RecordingController.extractVideoSpec(handler.controller.mediaSpecState);
                        RangeConfig range = request.dynamicRange;
                        ResolvedProfile profile = EncoderConfigResolver.resolve(handler.controller.videoCapabilities, range, videoSpec);
                        InputSpec inputSpec = videoSpec.inputSpec;
                        Size resolution = request.resolution;
                        Range frameRate = request.frameRate;
                        Objects.requireNonNull(timeSource);
                        Objects.requireNonNull(inputSpec);
                        Objects.requireNonNull(resolution);
                        Objects.requireNonNull(frameRate);
                        ProfileDetails details = profile.details;
                        // A profile with details uses ProfileConfigSupplier and one without uses
                        // DefaultConfigSupplier; both receive the same MIME type, time source,
                        // input spec, resolution, range and frame rate.
                        EncoderConfig config = (EncoderConfig) (details != null
                                ? new ProfileConfigSupplier(profile.mimeType, timeSource, inputSpec, resolution, details, range, frameRate)
                                : new DefaultConfigSupplier(profile.mimeType, timeSource, inputSpec, resolution, range, frameRate)).get();
                        boolean quirkCompatEnabled = handler.controller.quirkCompatEnabled;
                        // When the config uses the default color space, the compat flag is on and
                        // MediaCodecDefaultDataSpaceQuirk is present, the config is rebuilt field
                        // by field with only dataSpace replaced by the fallback space.
                        if (Equality.areEqual(config.dataSpace, ColorSpaceInfo.DEFAULT_SPACE)) {
                            MediaCodecDefaultDataSpaceQuirk quirk = (MediaCodecDefaultDataSpaceQuirk) QuirkRegistry.quirks.get(MediaCodecDefaultDataSpaceQuirk.class);
                            if (quirkCompatEnabled && quirk != null) {
                                ColorSpaceInfo fallback = ColorSpaceInfo.FALLBACK_SPACE;
                                EncoderConfigBuilder builder = new EncoderConfigBuilder();
                                builder.mimeType = config.mimeType;
                                builder.profile = config.profile;
                                builder.inputTimebase = config.inputTimebase;
                                builder.resolution = config.resolution;
                                builder.colorFormat = config.colorFormat;
                                builder.dataSpace = config.dataSpace;
                                builder.frameRate = config.frameRate;
                                builder.captureFrameRate = config.captureFrameRate;
                                builder.iFrameInterval = config.iFrameInterval;
                                builder.bitrate = config.bitrate;
                                builder.dataSpace = fallback;
                                config = builder.build();
                            }
                        }
                        // The chosen config is stored on the controller before the new session is
                        // configured.
                        handler.controller.encoderConfig = config;
                        PendingFuture configured;
                        // A fresh session must be at ordinal 0. Any other state produces a failed
                        // future instead of a thrown exception, so the callback below still
                        // receives the failure.
                        if (((SessionState) session.state).ordinal() != 0) {
                            IllegalStateException e = new IllegalStateException("configure() shouldn't be called in "
                                    + (SessionState) session.state);
                            configured = new FailedFuture(e, 1);
                        } else {
                            // Moving to INITIALIZING and recording the request happen before the
                            // futures are built, so a second configure call on this session takes
                            // the failure branch above.
                            session.state = SessionState.INITIALIZING;
                            session.surfaceRequest = request;
                            CameraLog.debug("VideoEncoderSession", "Create VideoEncoderSession: " + session);
                            // Each of the two futures is built from a FutureCompleter linked to
                            // its CompleterFuture, and the completer is stored on the session so
                            // the session can complete that future later.
                            FutureCompleter releasedCompleter = new FutureCompleter();
                            releasedCompleter.cancellationFuture = new CancellationFuture();
                            CompleterFuture releasedFuture = new CompleterFuture(releasedCompleter);
                            releasedCompleter.future = releasedFuture;
                            releasedCompleter.tag = LogUtils.class;
                            try {
                                session.releasedCompleter = releasedCompleter;
                                // The tag is only a debug label; an exception while storing the
                                // completer fails the matching future instead of propagating.
                                releasedCompleter.tag = "ReleasedFuture " + session;
                            } catch (Exception e) {
                                releasedFuture.fail(e);
                            }
                            session.releasedFuture = releasedFuture;
                            FutureCompleter readyCompleter = new FutureCompleter();
                            readyCompleter.cancellationFuture = new CancellationFuture();
                            CompleterFuture readyFuture = new CompleterFuture(readyCompleter);
                            readyCompleter.future = readyFuture;
                            readyCompleter.tag = LogUtils.class;
                            try {
                                session.readyToReleaseCompleter = readyCompleter;
                                readyCompleter.tag = "ReadyToReleaseFuture " + session;
                            } catch (Exception e) {
                                readyFuture.fail(e);
                            }
                            session.readyToReleaseFuture = readyFuture;
                            // The configure work runs through a TaskRunnable with id 21, and its
                            // outcome goes to an IndexedHolder with id 28 on the session's
                            // callback executor. configured wraps that future with
                            // FutureUtils.nonCancellable.
                            CompleterFuture configureFuture = FutureAdapter.getFuture(new TaskRunnable(session, request, config, 21));
                            FutureUtils.addCallback(configureFuture, new IndexedHolder(session, 28), (Executor) session.callbackExecutor);
                            configured = FutureUtils.nonCancellable(configureFuture);
                        }
                        RecordingController updated = handler.controller;
                        // The controller switches to the new session before configuration
                        // finishes; SessionConfiguredCallback, on the sequential executor, handles
                        // the outcome, failed futures included.
                        updated.encoderSession = session;
                        FutureUtils.addCallback(configured, new SessionConfiguredCallback(0, handler, session), updated.sequentialExecutor);
                        // This return skips the warning, which is reached only through the break
                        // above or when the request was already serviced.
                        return;
                    }
                }
                CameraLog.warn("Recorder",
                        "Ignore the SurfaceRequest " + request + " isServiced: " + request.surfaceHandle.future.isDone()
                        + " VideoEncoderSession: " + handler.controller.encoderSession
                        + " has been configured with a persistent in-progress recording.");
                return;
            }
            case 28:
                SessionManager.b((SessionManager) this.first, (Context) this.second, (SessionData) this.third);
                return;
            default:
                ((EntryConsumer) this.first).accept((EntryTarget) this.second, (Map.Entry) this.third);
                return;
        }
    }

    /**
     * Fixes id 13 and stores controller, range and completer in the slots that case reads.
     */
    public DispatchTask2(CameraStateController first, RangeConfig second, FutureCompleter third) {
        this.$id = 13;
        Map map = Collections.EMPTY_MAP;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes id 10 and stores scheduler, target and payload in the order case 10 reads them.
     */
    public DispatchTask2(EventScheduler first, TransportTarget second, EventOptions options, EventPayload third) {
        this.$id = 10;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * id must be 7 when outcome is a ResultInfo and 8 when it is a FailureInfo, because those
     * cases cast third to exactly those types.
     */
    public DispatchTask2(RequestDispatcher dispatcher, RequestConverter converter, RequestInfo request, Object outcome, int id) {
        this.$id = id;
        this.first = dispatcher;
        this.second = request;
        this.third = outcome;
    }

    /**
     * Fixes id 15, the capture-controller counterpart of id 13.
     */
    public DispatchTask2(CaptureStateController first, RangeConfig second, FutureCompleter third) {
        this.$id = 15;
        Map map = Collections.EMPTY_MAP;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes id 18, storing the cause in first and the callback in second, which is where case 18
     * reads them.
     */
    public DispatchTask2(EncoderCallback callback, int unused, String message, Throwable cause) {
        this.$id = 18;
        this.second = callback;
        this.third = message;
        this.first = cause;
    }
}
