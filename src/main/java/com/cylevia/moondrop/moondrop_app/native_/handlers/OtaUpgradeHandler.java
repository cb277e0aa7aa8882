/*
 * Bridges a Flutter method channel to the Gaia upgrade repository to run an over-the-air upgrade
 * from a URI. handleMethod routes four method names to start, confirm, cancel, or stop observing
 * an upgrade, and answers each with success(null). Starting checks the URI, replaces any earlier
 * observer with a new one attached through observeForever to the repository's upgrade LiveData,
 * and then starts the upgrade. Each upgrade result refreshes the cached progress, type, state and
 * confirmation fields, which confirm and cancel use as guards. A time and change throttle then
 * decides whether a "syncUpgrade" map goes back over the channel through
 * MethodChannelMainKt.invokeOnMain.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeInfoType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;
import com.qualcomm.qti.gaiaclient.repository.Result;
import com.qualcomm.qti.gaiaclient.repository.upgrade.UpgradeOptions;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import unnamed.ChangeDispatcher;
import unnamed.CompactList;
import unnamed.EqualityUtils;
import unnamed.EnumEntries;
import unnamed.KeyValue;
import unnamed.MapFactory;
import unnamed.UpgradeOption;

public final class OtaUpgradeHandler implements MethodHandler {
    private final Context context;

    private final MethodChannel channel;

    /**
     * Observer currently registered with observeForever, or null when none is attached;
     * handleRemoveUpgradeObserver detaches it and clears it.
     */
    private Observer<Result<UpgradeProgress, UpgradeFail>> upgradeObserver;

    /**
     * Upload progress from the latest result, or null when that result or its data was null.
     */
    private Double upgradeProgress;

    /**
     * Upgrade type from the latest result; confirmUpgrade forwards a confirmation only while this
     * equals CONFIRMATION.
     */
    private UpgradeInfoType upgradeType;

    /**
     * State from the latest result; cancelUpgrade aborts only when this is non-null, so a cancel
     * before any result arrives does nothing.
     */
    private UpgradeState upgradeState;

    private UpgradeConfirmation upgradeConfirmation;
    /**
     * Cached enum constant lists that handleConfirmUpgrade scans to match incoming argument
     * strings to constants by name.
     */
    public static final class EntriesMappings {
        public static final CompactList entries$0 = EnumEntries.entriesOf(UpgradeConfirmation.values());
        public static final CompactList entries$1 = EnumEntries.entriesOf(UpgradeOption.values());
    }

    /**
     * elapsedRealtime of the last published event; reset to 0 so the 250 ms rule passes on the
     * next event.
     */
    private long lastUpgradeEventAtMs;

    /**
     * Snapshot of the values at the last publish, compared against the current fields by
     * shouldPublishUpgradeProgress; all null after a reset.
     */
    private Double lastPublishedProgress;

    private UpgradeState lastPublishedState;

    private UpgradeConfirmation lastPublishedConfirmation;

    public OtaUpgradeHandler(Context context, MethodChannel channel) {
        super();
        this.context = context;
        this.channel = channel;
    }

    /**
     * Public static entry that forwards a repository result to the handler's update-and-publish
     * logic.
     */
    public static void onUpgradeResult(OtaUpgradeHandler handler, Result result) {
        handleStartUpgrade$lambda$0(handler, result);
    }

    /**
     * Copies each field from the result's data, or sets it to null when the result or its data is
     * null. The cached fields are updated before the throttle check, so a suppressed event still
     * refreshes what confirm and cancel read.
     */
    private static final void handleStartUpgrade$lambda$0(OtaUpgradeHandler handler, Result result) {
        UpgradeConfirmation confirmation = null;
        UpgradeProgress data;
        handler.upgradeProgress = result != null && (data = (UpgradeProgress) result.getData()) != null ? data.getUploadProgress() : null;
        handler.upgradeType = result != null && (data = (UpgradeProgress) result.getData()) != null ? data.getType() : null;
        handler.upgradeState = result != null && (data = (UpgradeProgress) result.getData()) != null ? data.getState() : null;
        if (result != null && (data = (UpgradeProgress) result.getData()) != null) {
            confirmation = data.getConfirmation();
        }
        handler.upgradeConfirmation = confirmation;
        final KeyValue[] pairs = new KeyValue[4];
        final Double progress = handler.upgradeProgress;
        pairs[0] = new KeyValue("progress", progress);
        // String.valueOf turns a null enum into the text "null", so Flutter always receives a
        // string for these three keys, while progress can be a real null.
        pairs[1] = new KeyValue("upgradeType", String.valueOf(handler.upgradeType));
        pairs[2] = new KeyValue("upgradeState", String.valueOf(handler.upgradeState));
        pairs[3] = new KeyValue("upgradeConfirmation", String.valueOf(handler.upgradeConfirmation));
        final Map payload = MapFactory.mapOf(pairs);
        // When the throttle declines, the payload is dropped and nothing is sent for this event.
        if (!handler.shouldPublishUpgradeProgress()) {
            return;
        }
        MethodChannelMainKt.invokeOnMain(handler.channel, "syncUpgrade", payload);
    }

    private final void handleCancelUpgrade() {
        if (this.upgradeState != null) {
            GaiaClientApplication.getInstance().upgradeRepository.abortUpgrade(this.context);
        }
    }

    /**
     * Both arguments are matched to enum constant names by exact string equality. A missing,
     * non-string or unknown name leaves its value null, and the call is then dropped silently, as
     * it is when the last reported type is not CONFIRMATION.
     */
    private final void handleConfirmUpgrade(MethodCall call) {
        final Object confirmationArg = call.argument("confirmation");
        final String confirmationName = confirmationArg instanceof String ? (String) confirmationArg : null;
        final Object optionArg = call.argument("option");
        final String optionName = optionArg instanceof String ? (String) optionArg : null;
        UpgradeConfirmation confirmation = null;
        final Iterator iterator = OtaUpgradeHandler.EntriesMappings.entries$0.iterator();
        while (iterator.hasNext()) {
            final Object next = iterator.next();
            if (EqualityUtils.areEqual(((UpgradeConfirmation) next).name(), confirmationName)) {
                confirmation = (UpgradeConfirmation) next;
                break;
            }
        }
        UpgradeOption option = null;
        final Iterator iterator2 = OtaUpgradeHandler.EntriesMappings.entries$1.iterator();
        while (iterator2.hasNext()) {
            final Object next = iterator2.next();
            if (EqualityUtils.areEqual(((UpgradeOption) next).name(), optionName)) {
                option = (UpgradeOption) next;
                break;
            }
        }
        if (confirmation != null && option != null && this.upgradeType == UpgradeInfoType.CONFIRMATION) {
            GaiaClientApplication.getInstance().upgradeRepository.confirmUpgrade(this.context, confirmation, option);
        }
    }

    private final void handleRemoveUpgradeObserver() {
        if (this.upgradeObserver != null) {
            GaiaClientApplication.getInstance().upgradeRepository.getUpgradeLiveData().removeObserver(this.upgradeObserver);
        }
        this.upgradeObserver = null;
        // After this reset the first new event always publishes. For example, with a null progress
        // the check computes |0 − (−1)| = 1, which meets the step of 1.
        this.lastUpgradeEventAtMs = 0L;
        this.lastPublishedProgress = null;
        this.lastPublishedState = null;
        this.lastPublishedConfirmation = null;
    }

    private final void handleStartUpgrade(MethodCall call) {
        final Object uriArg = call.argument("uriStr");
        final String string = uriArg instanceof String ? (String) uriArg : null;
        // Only file-scheme URIs are checked on disk for existence, non-zero length and
        // readability. Other schemes, and file URIs with no path, go straight to the repository.
        if (string != null && !string.isEmpty()) {
            Uri uri;
            try {
                uri = Uri.parse(string);
                if (EqualityUtils.areEqual(uri.getScheme(), "file")) {
                    final String path = uri.getPath();
                    if (path != null) {
                        final File file = new File(path);
                        if (!file.exists()) {
                            Log.e("OtaUpgradeHandler", "handleStartUpgrade: file does not exist: " + path);
                            return;
                        }
                        if (file.length() == 0L) {
                            Log.e("OtaUpgradeHandler", "handleStartUpgrade: file is empty: " + path);
                            return;
                        }
                        if (!file.canRead()) {
                            Log.e("OtaUpgradeHandler", "handleStartUpgrade: file cannot be read: " + path);
                            return;
                        }
                        Log.d("OtaUpgradeHandler", "handleStartUpgrade: file validated, size: " + file.length());
                    }
                }
            }
            catch (final Exception ex) {
                // A Uri.parse or file check exception aborts before any observer is registered.
                Log.e("OtaUpgradeHandler", "handleStartUpgrade: invalid uri", (Throwable)ex);
                return;
            }
            // Detaches any earlier observer and resets the throttle, so only one observer is
            // attached at a time and the new run publishes its first event.
            this.handleRemoveUpgradeObserver();
            final Observer upgradeObserver = this.upgradeObserver = new ChangeDispatcher(this, 2);
            GaiaClientApplication.getInstance().upgradeRepository.getUpgradeLiveData().observeForever((Observer)upgradeObserver);
            try {
                final UpgradeOptions upgradeOptions = new UpgradeOptions(true, 0, false, false, false, false);
                final GaiaClientApplication instance = GaiaClientApplication.getInstance();
                instance.upgradeRepository.startUpgrade(this.context, uri, upgradeOptions);
            }
            catch (final Exception ex2) {
                Log.e("OtaUpgradeHandler", "handleStartUpgrade: exception occurred", (Throwable)ex2);
                this.handleRemoveUpgradeObserver();
            }
        }
        else {
            Log.e("OtaUpgradeHandler", "handleStartUpgrade: uriStr is null or empty");
        }
    }

    // Throttles progress events: publish on state or confirmation change, a progress step of at least 1, or after 250 ms.
    private final boolean shouldPublishUpgradeProgress() {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        final boolean stateChanged = this.upgradeState != this.lastPublishedState;
        final boolean confirmationChanged = this.upgradeConfirmation != this.lastPublishedConfirmation;
        final Double upgradeProgress = this.upgradeProgress;
        // A null progress counts as 0 and a null last value counts as −1. For example, from a last
        // value of 41.8, a progress of 42.3 (step 0.5) does not publish on its own, while 42.8
        // (step 1.0) does.
        final boolean progressChanged = Math.abs(((upgradeProgress != null) ? ((double)upgradeProgress) : 0.0) - ((this.lastPublishedProgress != null) ? ((double)this.lastPublishedProgress) : -1.0)) >= 1.0;
        final boolean shouldPublish = stateChanged || confirmationChanged || progressChanged
                || elapsedRealtime - this.lastUpgradeEventAtMs >= 250L;
        if (shouldPublish) {
            // The snapshot moves only on publish, so small steps add up against the last published
            // value until they reach 1.
            this.lastUpgradeEventAtMs = elapsedRealtime;
            this.lastPublishedProgress = this.upgradeProgress;
            this.lastPublishedState = this.upgradeState;
            this.lastPublishedConfirmation = this.upgradeConfirmation;
        }
        return shouldPublish;
    }

    @Override
    public boolean handleMethod(MethodCall call, MethodChannel.Result result) {
        // A null or unrecognised method name returns false without using result. Recognised names
        // reply success(null) even when the action was skipped or logged as failed.
        String str = call.method;
        if (str != null) {
            switch (str) {
                case "startUpgrade":
                    this.handleStartUpgrade(call);
                    result.success(null);
                    return true;
                case "confirmUpgrade":
                    this.handleConfirmUpgrade(call);
                    result.success(null);
                    return true;
                case "cancelUpgrade":
                    this.handleCancelUpgrade();
                    result.success(null);
                    return true;
                case "removeUpgradeObserver":
                    this.handleRemoveUpgradeObserver();
                    result.success(null);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
