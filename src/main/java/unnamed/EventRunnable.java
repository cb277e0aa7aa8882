/*
 * Dispatches one deferred action chosen by kind, casting target and payload to the types that kind
 * expects. Media codec output-format changes are relayed by kind 0, which posts a kind 1 instance
 * onto the codec's executor. Timeline updates are applied in kind 3 once every pending operation
 * has been counted down. The remaining kinds forward Bluetooth, file-save, overlay, geocoding,
 * LiveData, job, disposal and media-metrics callbacks to their handlers. Callers must pair each
 * kind with matching object types, or the casts throw ClassCastException.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.location.Geocoder;
import android.media.MediaFormat;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.widget.LinearLayout;

import androidx.lifecycle.MutableLiveData;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.button.MaterialButton;
import com.cylevia.moondrop.moondrop_app.FotaManager;
import com.cylevia.moondrop.moondrop_app.native_.factoryspp.FactorySppClient;
import com.cylevia.moondrop.moondrop_app.native_.handlers.JieliFotaHandler;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.operations.GattOperationManager;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.operations.GattResult;
import com.qualcomm.qti.gaiaclient.core.gaia.core.transport.GaiaReader;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Packs a kind code and two objects into one Runnable, so many different callbacks can be posted
 * to executors or handlers through a single class.
 */
public final class EventRunnable implements Runnable {

    /**
     * Selects the branch in run; values 0 to 27 have their own branches, 28 reports a playback
     * error, and any other value falls through to reporting playback metrics.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public EventRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            Codec2CallbackImpl codec2CallbackImpl = (Codec2CallbackImpl) this.target;
            MediaFormat mediaFormat = (MediaFormat) this.payload;
            // A reset codec still receives this callback, so it is logged and dropped rather than
            // forwarded.
            boolean reset = codec2CallbackImpl.resetPending;
            AsyncCodec codec = codec2CallbackImpl.codec;
            if (reset) {
                Logger3.warn(codec.tag, "Receives onOutputFormatChanged after codec is reset.");
                return;
            }
            int stateOrdinal = codec.state.ordinal();
            // In states 0, 7 and 8 the format change is dropped without logging.
            if (stateOrdinal == 0 || stateOrdinal == 7 || stateOrdinal == 8) {
                return;
            }
            switch (stateOrdinal) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    OutputCallback outputCallback;
                    Executor executor;
                    // Reads the callback and executor together under the codec lock so both come
                    // from the same configuration.
                    synchronized (codec2CallbackImpl.codec.lock) {
                        AsyncCodec lockedCodec = codec2CallbackImpl.codec;
                        outputCallback = lockedCodec.callback;
                        executor = lockedCodec.executor;
                    }
                    try {
                        // Delivery happens on the caller-supplied executor as kind 1; if the
                        // executor rejects it, the error is logged and the event is lost.
                        executor.execute(new EventRunnable(1, outputCallback, mediaFormat));
                        return;
                    } catch (RejectedExecutionException e) {
                        Logger3.error(codec2CallbackImpl.codec.tag, "Unable to post to the supplied executor.", e);
                        return;
                    }
                default:
                    ErrorLog.report(codec2CallbackImpl.codec.state, "Unknown state: ");
                    return;
            }
        }
        if (i == 1) {
            OutputCallback outputCallback = (OutputCallback) this.target;
            MediaFormat mediaFormat = (MediaFormat) this.payload;
            outputCallback.post(new MediaEvent(mediaFormat, 20));
            return;
        }
        if (i == 2) {
            ((OutputCallback) this.target).onOutputFrame((OutputFrame) this.payload);
            return;
        }
        if (i == 3) {
            SessionState sessionState = (SessionState) this.target;
            TimelineUpdate timelineUpdate = (TimelineUpdate) this.payload;
            Object update = timelineUpdate.periodUpdate;
            // Each update subtracts its change count, and processing continues only when the count
            // reaches exactly zero; for example, pendingOps 3 with changeCount 2 leaves 1 and
            // returns early.
            int remainingOps = sessionState.pendingOps - timelineUpdate.changeCount;
            sessionState.pendingOps = remainingOps;
            if (timelineUpdate.hasPosition) {
                sessionState.pendingPosition = timelineUpdate.position;
                sessionState.pendingFlag = true;
            }
            if (remainingOps != 0) {
                return;
            }
            Timeline timeline = ((PeriodUpdate) update).timeline;
            int windowIndex = -1;
            // When the timeline goes from non-empty to empty, the cached window index and position
            // are reset to -1 and 0.
            if (!sessionState.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                sessionState.currentWindowIndex = -1;
                sessionState.windowPositionMs = 0L;
            }
            if (!timeline.isEmpty()) {
                List windows = Arrays.asList(((TimelineImpl) timeline).windows);
                // The new timeline must contain exactly one window per held period, because the
                // windows are assigned to the period holders by index.
                Assertions.check(windows.size() == sessionState.periods.size());
                for (int index = 0; index < windows.size(); index++) {
                    ((PeriodHolder) sessionState.periods.get(index)).timeline = (Timeline) windows.get(index);
                }
            }
            boolean discontinuity = true;
            long windowPositionUs = -9223372036854775807L;
            // Without a pending position no discontinuity is reported, and the window index and
            // position fall back to -1 and the default value.
            if (sessionState.pendingFlag) {
                boolean bothEmpty = ((PeriodUpdate) update).timeline.isEmpty() && sessionState.playbackInfo.timeline.isEmpty();
                boolean samePeriod = ((PeriodUpdate) update).periodId.equals(sessionState.playbackInfo.periodId);
                boolean samePosition = ((PeriodUpdate) update).positionUs == sessionState.playbackInfo.currentPositionUs;
                // Treats the update as continuous when both timelines are empty, or when the
                // period id and position both equal the current playback info.
                if (bothEmpty || (samePeriod && samePosition)) {
                    discontinuity = false;
                }
                if (discontinuity) {
                    windowIndex = sessionState.getCurrentWindowIndex();
                    // For a period without a session, the period's offset in its window,
                    // positionInWindowUs from the shared PeriodInfo, is added to positionUs.
                    if (!timeline.isEmpty() && !((PeriodUpdate) update).periodId.hasSession()) {
                        PeriodUpdate periodUpdate = (PeriodUpdate) update;
                        long positionUs = periodUpdate.positionUs;
                        Object uid = periodUpdate.periodId.key;
                        PeriodInfo period = sessionState.period;
                        timeline.getPeriodByUid(uid, period);
                        // For example, positionUs 5,000,000 with positionInWindowUs 2,000,000
                        // gives windowPositionUs 7,000,000.
                        windowPositionUs = positionUs + period.positionInWindowUs;
                    } else {
                        windowPositionUs = ((PeriodUpdate) update).positionUs;
                    }
                }
            } else {
                windowIndex = -1;
                windowPositionUs = -9223372036854775807L;
                discontinuity = false;
            }
            // The flag is cleared before applying, so the next batch starts without a pending
            // position unless an update supplies one.
            sessionState.pendingFlag = false;
            sessionState.applyNewPlaybackInfo((PeriodUpdate) update, 1, discontinuity, sessionState.pendingPosition,
                    windowPositionUs, windowIndex, false);
            return;
        }
        if (i == 4) {
            FactorySppClient.handleContext((UsbContext) this.target, (FactorySppClient) this.payload);
            return;
        }
        if (i == 5) {
            ((SaveCallback) this.target).onSaved(((Uri) this.payload).getPath());
            return;
        }
        if (i == 6) {
            ((SaveCallback) this.target).onError("Error while saving file", ((IOException) this.payload).getMessage());
            return;
        }
        if (i == 7) {
            OverlayController overlayController = (OverlayController) this.target;
            Map map = (Map) this.payload;
            // Applies styles and shows the view only when the controller is live, not hidden and
            // already laid out with positive width and height; otherwise the call does nothing.
            if (!overlayController.destroyed
                    && overlayController.view != null
                    && !overlayController.hidden
                    && overlayController.view.getWidth() > 0
                    && overlayController.view.getHeight() > 0) {
                overlayController.applyStyles(map);
                // Zero is View.VISIBLE.
                overlayController.view.setVisibility(0);
                return;
            }
            return;
        }
        if (i == 8) {
            FotaManager.onVersionCallback((FotaManager) this.target, (FotaManager.VersionCallback) this.payload);
            return;
        }
        if (i == 9) {
            GaiaReader.LeGatt.readPackets((GaiaReader.LeGatt) this.target, (byte[]) this.payload);
            return;
        }
        if (i == 10) {
            GaiaReader.Rfcomm.readPackets((GaiaReader.Rfcomm) this.target, (byte[]) this.payload);
            return;
        }
        if (i == 11) {
            GattOperationManager.b((GattOperationManager) this.target, (GattResult) this.payload);
            return;
        }
        // Sends the error message to Dart on the GeocodeListener.onError channel along with a
        // listener built from the API.
        if (i == 12) {
            GeocoderApi geocoderApi = (GeocoderApi) this.target;
            String message = (String) this.payload;
            PluginBinding pluginBinding = geocoderApi.binding;
            Geocoder.GeocodeListener listener = ListenerFactory.createListener(geocoderApi);
            ReplyWrapper replyWrapper = new ReplyWrapper(6);
            MessengerHolder messengerHolder = pluginBinding.messengerHolder;
            // When the messenger is set to ignore calls, nothing is sent on the channel.
            if (messengerHolder.ignoreCalls) {
                new ChannelError("ignore-calls-error", "Calls to Dart are being ignored.", "");
            } else {
                BinaryMessenger messenger = (BinaryMessenger) messengerHolder.messenger;
                MessageCodec codec = messengerHolder.getCodec();
                new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.geocoding_android.GeocodeListener.onError",
                        codec).send(ArgumentLists.of(listener, message), new ChannelReply(replyWrapper, 16));
            }
            return;
        }
        // Mirrors kind 12, but sends the result list on the onGeocode channel.
        if (i == 13) {
            GeocoderApi geocoderApi = (GeocoderApi) this.target;
            List list = (List) this.payload;
            PluginBinding pluginBinding = geocoderApi.binding;
            Geocoder.GeocodeListener listener = ListenerFactory.createListener(geocoderApi);
            ReplyWrapper replyWrapper = new ReplyWrapper(7);
            MessengerHolder messengerHolder = pluginBinding.messengerHolder;
            if (messengerHolder.ignoreCalls) {
                new ChannelError("ignore-calls-error", "Calls to Dart are being ignored.", "");
            } else {
                BinaryMessenger messenger = (BinaryMessenger) messengerHolder.messenger;
                MessageCodec codec = messengerHolder.getCodec();
                new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.geocoding_android.GeocodeListener.onGeocode",
                        codec).send(ArgumentLists.of(listener, list), new ChannelReply(replyWrapper, 17));
            }
            return;
        }
        if (i == 14) {
            ((RequestHandler) this.target).onRequest((Command) this.payload);
            return;
        }
        if (i == 15) {
            Holder holder = (Holder) this.target;
            Request3 request3 = (Request3) this.payload;
            Uri uri = request3.uri;
            ((PlaylistBundle) ((PlaylistTracker) holder.executor.target).state.bundles.get(uri)).load(true);
            return;
        }
        // Disposes the target first, then the payload only if one was given.
        if (i == 16) {
            Disposable disposable = (Disposable) this.target;
            Disposable otherDisposable = (Disposable) this.payload;
            disposable.dispose();
            if (otherDisposable != null) {
                otherDisposable.dispose();
                return;
            }
            return;
        }
        if (i == 17) {
            JieliFotaHandler.onReleaseTask((JieliFotaHandler) this.target, (ReleaseTask) this.payload);
            return;
        }
        if (i == 18) {
            JieliFotaHandler.onResultMap((JieliFotaHandler) this.target, (Map) this.payload);
            return;
        }
        if (i == 19) {
            JobService jobService = (JobInfoSchedulerService) this.target;
            JobParameters jobParameters = (JobParameters) this.payload;
            int ignored = JobInfoSchedulerService.a;
            // Finishes the job with no reschedule request.
            jobService.jobFinished(jobParameters, false);
            return;
        }
        if (i == 20) {
            ValueSet valueSet = (ValueSet) this.target;
            Subscription subscription = (Subscription) this.payload;
            Set set = new HashSet<>();
            if (valueSet != null) {
                set.addAll((LinkedHashSet) valueSet.values);
            }
            ((ListenerHolder) subscription.listener).getClass();
            return;
        }
        if (i != 21) {
            if (i == 22) {
                // Reads the current LiveData value once; an uninitialized holder reports an
                // IllegalStateException to the observer instead of calling onChanged.
                LiveDataHolder liveDataHolder = (LiveDataHolder) this.target;
                ErrorObserver errorObserver = (ErrorObserver) this.payload;
                State state = (State) ((MutableLiveData) liveDataHolder.liveData).getValue();
                if (state == null) {
                    errorObserver.onError(
                        new IllegalStateException("Observable has not yet been initialized with a value.")
                    );
                    return;
                } else {
                    errorObserver.onChanged(state.data);
                    return;
                }
            }
            if (i == 23) {
                Map.Entry entry = (Map.Entry) this.target;
                State state = (State) this.payload;
                // The observer is the entry's key, and it receives the data of the payload state.
                Observer2 observer2 = (Observer2) entry.getKey();
                state.getClass();
                observer2.onChanged(state.data);
                return;
            }
            if (i == 24) {
                MaterialButton materialButton = (MaterialButton) this.target;
                Runnable runnable = (Runnable) this.payload;
                int[] stateSet = MaterialButton.e0;
                // Runs the payload before the layout is requested, so its changes are included in
                // the next layout pass.
                runnable.run();
                LinearLayout.LayoutParams layoutParams = materialButton.Q;
                if (layoutParams != null) {
                    materialButton.setLayoutParams(layoutParams);
                    materialButton.Q = null;
                    materialButton.N = Integer.MIN_VALUE;
                }
                materialButton.requestLayout();
                return;
            }
            if (i == 25) {
                FrameProcessor frameProcessor = (FrameProcessor) this.target;
                CommandFrame commandFrame = (CommandFrame) this.payload;
                // Builds the frame with the processor's current sequence value and stores it as
                // the pending frame.
                frameProcessor.pendingFrame.set(
                    frameProcessor.buildFrame(commandFrame, frameProcessor.sequence, 0)
                );
                return;
            }
            if (i == 26) {
                Clock clock = (Clock) this.target;
                TrackChangeEvent trackChangeEvent = (TrackChangeEvent) this.payload;
                clock.reporter.reportTrackChangeEvent(trackChangeEvent);
                return;
            }
            if (i == 27) {
                Clock clock = (Clock) this.target;
                NetworkEvent networkEvent = (NetworkEvent) this.payload;
                clock.reporter.reportNetworkEvent(networkEvent);
                return;
            }
            // Kinds 26 to 28 and every unmatched value end here, and all of them forward to the
            // clock's metrics reporter.
            if (i != 28) {
                Clock clock = (Clock) this.target;
                PlaybackMetrics playbackMetrics = (PlaybackMetrics) this.payload;
                clock.reporter.reportPlaybackMetrics(playbackMetrics);
                return;
            }
            Clock clock = (Clock) this.target;
            PlaybackErrorEvent playbackErrorEvent = (PlaybackErrorEvent) this.payload;
            clock.reporter.reportPlaybackErrorEvent(playbackErrorEvent);
            return;
        }
        // Kind 21 reads the current LiveData value once like kind 22, but skips the observer
        // silently when no value is set.
        LiveDataHolder liveDataHolder = (LiveDataHolder) this.target;
        Observer2 observer = (Observer2) this.payload;
        State state = (State) ((MutableLiveData) liveDataHolder.liveData).getValue();
        if (state != null) {
            observer.onChanged(state.data);
        }
    }
}
