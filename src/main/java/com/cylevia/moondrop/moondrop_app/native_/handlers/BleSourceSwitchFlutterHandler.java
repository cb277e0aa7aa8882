/*
 * Bridges a Flutter method channel to a BLE audio-source device. handleMethod maps each incoming
 * method name to a handler. The handler checks the integer arguments, then runs a request on the
 * current BleSourceSwitchClient through withClient, or answers NOT_CONNECTED when there is none.
 * Each device reply returns through a callback built by resultCallback, is flattened by a
 * toFlutterMap overload into a string-keyed map, and answers the pending Flutter result on the
 * main looper. Unprompted events (connection changes, errors, device notifications, scan hits) go
 * back to Flutter as syncBleSource calls, while the client field and the scanResults map carry
 * state between calls.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleCurrentSource;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleDeviceVolumeStatus;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceCapability;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceFirmwareVersion;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceNotification;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceNotificationId;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceScanResult;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatus;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceStatusCode;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchCallback;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchClient;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchError;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchListener;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchScanner;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqCommitResult;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqCommittedNotification;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqConfig;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqPoint;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePeqPreGain;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePresetEqChange;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePresetEqChangedNotification;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BlePresetEqInfo;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.identity.BleEarbudInfo;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.identity.BleEarbudSkuInfo;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.identity.BleEarbudSn;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.mic.BleMicGainChangedNotification;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.mic.BleMicGainStatus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Ref.BooleanRef;
import unnamed.EqualityUtils;
import unnamed.ErrorHolder;
import unnamed.Invokable;
import unnamed.KeyValue;
import unnamed.ListUtils;
import unnamed.LongParser;
import unnamed.MapFactory;
import unnamed.RadixUtils;
import unnamed.TextUtils;
import unnamed.UnitValue;

/**
 * Acts as both the channel handler and the listener given to each new client, so device-side
 * disconnects, errors and notifications reach the same instance that answers requests.
 */
public final class BleSourceSwitchFlutterHandler implements MethodHandler, BleSourceSwitchListener {
    /**
     * Kept only to build a fresh client on each connect.
     */
    private final Context context;
    /**
     * Carries both the per-call results and the outgoing sync events; package-visible so the
     * anonymous callbacks can reach it.
     */
    final MethodChannel channel;
    /**
     * Bound to the main looper; resultSuccess and resultError post through it when a device
     * callback arrives on another thread.
     */
    private final Handler mainHandler;
    /**
     * The live client, or null when not connected. It is set in handleConnect before the
     * connection is ready, and cleared by disconnect, release, or a disconnect or error callback
     * for that same client.
     */
    BleSourceSwitchClient client;
    /**
     * One scanner for the handler's lifetime; each new scan reuses it.
     */
    private final BleSourceSwitchScanner scanner;
    /**
     * Scan hits keyed by device address in first-seen order. A repeated address replaces the
     * stored map but keeps its original position, so the list returned to Flutter has no duplicate
     * address entries.
     */
    private final LinkedHashMap<String, Map<String, Object>> scanResults;

    public BleSourceSwitchFlutterHandler(Context context, MethodChannel methodChannel) {
        this.context = context;
        this.channel = methodChannel;
        // Captured once here so result answers can be moved onto the main thread from any callback
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scanner = new BleSourceSwitchScanner(context);
        this.scanResults = new LinkedHashMap<>();
    }

    /**
     * Starts a PEQ commit. Missing or unparsable arguments read as -1 and so fail the range check
     * below, which answers INVALID_ARGUMENT without touching the device.
     */
    private final void handleCommitPeq(MethodCall methodCall, MethodChannel.Result result) {
        final int action = intArg(methodCall, "action", -1);
        final int expectedRevision = intArg(methodCall, "expectedRevision", -1);
        // action must be 0, 1 or 2, and expectedRevision must fit in 16 bits (0..65535); for
        // example revision 65536 is rejected here rather than cut down.
        if (action < 0 || action >= 3 || expectedRevision < 0 || expectedRevision >= 65536) {
            result.error("INVALID_ARGUMENT", "Invalid PEQ commit arguments", null);
        } else {
            withClient(result, obj -> handleCommitPeq$lambda$0(action, expectedRevision, this, result, (BleSourceSwitchClient) obj));
        }
    }

    /**
     * Runs only when a client is present: sends the commit, then turns the BlePeqCommitResult into
     * a map with revision, activePreset and dirty before answering Flutter.
     */
    private static final UnitValue handleCommitPeq$lambda$0(int i, int i2, BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getEq().commit(i, i2, bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleCommitPeq$lambda$0$0(bleSourceSwitchFlutterHandler, (BlePeqCommitResult) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleCommitPeq$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BlePeqCommitResult blePeqCommitResult) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(blePeqCommitResult);
    }

    /**
     * Replaces any existing client with a new one and answers the Flutter call only once, on
     * whichever of ready, error or disconnect comes first.
     */
    private final void handleConnect(MethodCall methodCall, final MethodChannel.Result result) {
        final String address = stringArg(methodCall, "address");
        // A null or blank address is rejected before any existing connection is closed, so a bad
        // call leaves the current client untouched.
        if (address == null || TextUtils.isBlank(address)) {
            result.error("INVALID_ARGUMENT", "Missing BLE device address", null);
            return;
        }
        BleSourceSwitchClient bleSourceSwitchClient = this.client;
        if (bleSourceSwitchClient != null) {
            // The old client is closed before the new one is created, so this handler holds at
            // most one client at a time.
            bleSourceSwitchClient.close();
        }
        final BleSourceSwitchClient nextClient = new BleSourceSwitchClient(this.context, this);
        // Publishing the new client right away lets each callback below compare against the field
        // and tell its own client apart from one made by a later connect.
        this.client = nextClient;
        // Wall-clock start used for elapsedMs in onReady; for example, a start at 10000 and ready
        // at 10420 reports 420.
        final long startedAt = System.currentTimeMillis();
        // Set until the pending Flutter result has been answered.
        final BooleanRef pendingResult = new BooleanRef();
        pendingResult.element = true;
        nextClient.connect(address, new BleSourceSwitchClient.ConnectionCallback() {
            @Override
            public void onError(BleSourceSwitchError bleSourceSwitchError, String str) {
                // The error is always pushed as a syncBleSourceError event, even when the connect
                // call itself was already answered.
                BleSourceSwitchFlutterHandler.this.sendError(bleSourceSwitchError, str);
                // Clears the field only if it still holds this attempt's client; if a newer
                // connect replaced it, that newer client must stay.
                if (BleSourceSwitchFlutterHandler.this.client == nextClient) {
                    BleSourceSwitchFlutterHandler.this.client = null;
                }
                // Answers the pending call at most once; an error that comes after onReady only
                // produces the event above.
                if (pendingResult.element) {
                    pendingResult.element = false;
                    BleSourceSwitchFlutterHandler.this.resultError(result, bleSourceSwitchError, str);
                }
            }

            @Override
            public void onDisconnected() {
                // Same ownership check as in onError, so a stale client's disconnect cannot clear
                // a newer connection.
                if (BleSourceSwitchFlutterHandler.this.client == nextClient) {
                    BleSourceSwitchFlutterHandler.this.client = null;
                }
                // The event carries the address that was requested, so Flutter can tell which
                // device went away.
                MethodChannelMainKt.invokeOnMain(BleSourceSwitchFlutterHandler.this.channel, "syncBleSourceConnectionState", MapFactory.mapOf(new KeyValue("connected", Boolean.FALSE), new KeyValue("address", address)));
                // A disconnect before ready fails the connect call with CONNECTION_FAILED.
                if (pendingResult.element) {
                    pendingResult.element = false;
                    BleSourceSwitchFlutterHandler.this.resultError(result, BleSourceSwitchError.CONNECTION_FAILED, "BLE source service disconnected");
                }
            }

            @Override
            public void onReady(BleSourceSwitchClient readyClient) {
                // The same map is used both as the state event and as the success value of the
                // connect call.
                Map mapOf2 = MapFactory.mapOf(new KeyValue("connected", Boolean.TRUE), new KeyValue("address", address), new KeyValue("elapsedMs", System.currentTimeMillis() - startedAt));
                MethodChannelMainKt.invokeOnMain(BleSourceSwitchFlutterHandler.this.channel, "syncBleSourceConnectionState", mapOf2);
                // If an error or disconnect already answered the call, the ready event is still
                // sent but the result is left alone.
                if (pendingResult.element) {
                    pendingResult.element = false;
                    BleSourceSwitchFlutterHandler.this.resultSuccess(result, mapOf2);
                }
            }
        });
    }

    /**
     * Disconnects and forgets the client, then reports disconnected and succeeds even when no
     * client existed. Unlike release, it calls disconnect rather than close and leaves scan state
     * alone.
     */
    private final void handleDisconnect(MethodChannel.Result result) {
        BleSourceSwitchClient bleSourceSwitchClient = this.client;
        if (bleSourceSwitchClient != null) {
            bleSourceSwitchClient.disconnect();
        }
        this.client = null;
        // This event has no address key, unlike the one sent from the connect callbacks.
        MethodChannelMainKt.invokeOnMain(this.channel, "syncBleSourceConnectionState", Collections.singletonMap("connected", Boolean.FALSE));
        resultSuccess(result, null);
    }

    /**
     * Read-only requests such as this one take no arguments; they only need a connected client.
     */
    private final void handleGetCapability(MethodChannel.Result result) {
        withClient(result, obj -> handleGetCapability$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    /**
     * Asks the client for its capability and returns statusCode, statusCodeId and the sources
     * list.
     */
    private static final UnitValue handleGetCapability$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getCapability(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetCapability$lambda$0$0(bleSourceSwitchFlutterHandler, (BleSourceCapability) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetCapability$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleSourceCapability bleSourceCapability) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleSourceCapability);
    }

    /**
     * The reply carries the source value next to the status pair; no argument is needed.
     */
    private final void handleGetCurrentAudioSource(MethodChannel.Result result) {
        withClient(result, obj -> handleGetCurrentAudioSource$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetCurrentAudioSource$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getCurrentAudioSource(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetCurrentAudioSource$lambda$0$0(bleSourceSwitchFlutterHandler, (BleCurrentSource) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetCurrentAudioSource$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleCurrentSource bleCurrentSource) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleCurrentSource);
    }

    /**
     * Reads the device volume; the reply carries statusCode, statusCodeId and volume.
     */
    private final void handleGetDeviceVolume(MethodChannel.Result result) {
        withClient(result, obj -> handleGetDeviceVolume$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetDeviceVolume$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getDeviceVolume(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetDeviceVolume$lambda$0$0(bleSourceSwitchFlutterHandler, (BleDeviceVolumeStatus) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetDeviceVolume$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleDeviceVolumeStatus bleDeviceVolumeStatus) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleDeviceVolumeStatus);
    }

    /**
     * Color and language replies share the BleEarbudInfo type; the key passed to toFlutterMap
     * decides whether the value appears as colorId or languageId.
     */
    private final void handleGetEarbudColor(MethodChannel.Result result) {
        withClient(result, obj -> handleGetEarbudColor$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetEarbudColor$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getDeviceIdentity().getColor(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetEarbudColor$lambda$0$0(bleSourceSwitchFlutterHandler, (BleEarbudInfo) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetEarbudColor$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleEarbudInfo bleEarbudInfo) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleEarbudInfo, "colorId");
    }

    /**
     * Same flow as the color request, but the value is keyed languageId.
     */
    private final void handleGetEarbudLanguage(MethodChannel.Result result) {
        withClient(result, obj -> handleGetEarbudLanguage$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetEarbudLanguage$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getDeviceIdentity().getLanguage(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetEarbudLanguage$lambda$0$0(bleSourceSwitchFlutterHandler, (BleEarbudInfo) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetEarbudLanguage$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleEarbudInfo bleEarbudInfo) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleEarbudInfo, "languageId");
    }

    /**
     * Returns both color and language in one reply, each with its own status code pair.
     */
    private final void handleGetEarbudSkuInfo(MethodChannel.Result result) {
        withClient(result, obj -> handleGetEarbudSkuInfo$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetEarbudSkuInfo$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getDeviceIdentity().getSkuInfo(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetEarbudSkuInfo$lambda$0$0(bleSourceSwitchFlutterHandler, (BleEarbudSkuInfo) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetEarbudSkuInfo$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleEarbudSkuInfo bleEarbudSkuInfo) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleEarbudSkuInfo);
    }

    /**
     * Returns major, minor and patch together with versionName, so Flutter need not build the
     * version text itself.
     */
    private final void handleGetFirmwareVersion(MethodChannel.Result result) {
        withClient(result, obj -> handleGetFirmwareVersion$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetFirmwareVersion$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getFirmwareVersion(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetFirmwareVersion$lambda$0$0(bleSourceSwitchFlutterHandler, (BleSourceFirmwareVersion) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetFirmwareVersion$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleSourceFirmwareVersion bleSourceFirmwareVersion) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleSourceFirmwareVersion);
    }

    /**
     * Left and right serial requests share the BleEarbudSn conversion, which also returns the raw
     * bytes as unsigned integers.
     */
    private final void handleGetLeftEarbudSn(MethodChannel.Result result) {
        withClient(result, obj -> handleGetLeftEarbudSn$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetLeftEarbudSn$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getDeviceIdentity().getLeftSn(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetLeftEarbudSn$lambda$0$0(bleSourceSwitchFlutterHandler, (BleEarbudSn) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetLeftEarbudSn$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleEarbudSn bleEarbudSn) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleEarbudSn);
    }

    /**
     * Reads mic gain; the reply holds raw and dB values for current, min, max and step.
     */
    private final void handleGetMicGain(MethodChannel.Result result) {
        withClient(result, obj -> handleGetMicGain$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetMicGain$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getMicGain().get(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetMicGain$lambda$0$0(bleSourceSwitchFlutterHandler, (BleMicGainStatus) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetMicGain$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleMicGainStatus bleMicGainStatus) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleMicGainStatus);
    }

    /**
     * Reads the PEQ configuration: preset, point count, revision, pre-gain and the dirty flag.
     */
    private final void handleGetPeqConfig(MethodChannel.Result result) {
        withClient(result, obj -> handleGetPeqConfig$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetPeqConfig$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getEq().getConfig(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetPeqConfig$lambda$0$0(bleSourceSwitchFlutterHandler, (BlePeqConfig) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetPeqConfig$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BlePeqConfig blePeqConfig) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(blePeqConfig);
    }

    /**
     * pointIndex defaults to -1 when absent or unparsable, so it fails the 0..31 check.
     */
    private final void handleGetPeqPoint(MethodCall methodCall, MethodChannel.Result result) {
        final int pointIndex = intArg(methodCall, "pointIndex", -1);
        if (pointIndex < 0 || pointIndex >= 32) {
            result.error("INVALID_ARGUMENT", "PEQ point index must be 0..31", null);
        } else {
            withClient(result, obj -> handleGetPeqPoint$lambda$0(pointIndex, this, result, (BleSourceSwitchClient) obj));
        }
    }

    private static final UnitValue handleGetPeqPoint$lambda$0(int i, BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getEq().getPoint(i, bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetPeqPoint$lambda$0$0(bleSourceSwitchFlutterHandler, (BlePeqPoint) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetPeqPoint$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BlePeqPoint blePeqPoint) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(blePeqPoint);
    }

    /**
     * Reads preset state: current preset, preset count and which preset is editable.
     */
    private final void handleGetPresetEq(MethodChannel.Result result) {
        withClient(result, obj -> handleGetPresetEq$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetPresetEq$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getEq().getPreset(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetPresetEq$lambda$0$0(bleSourceSwitchFlutterHandler, (BlePresetEqInfo) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetPresetEq$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BlePresetEqInfo blePresetEqInfo) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(blePresetEqInfo);
    }

    /**
     * Mirrors the left serial request, using getRightSn.
     */
    private final void handleGetRightEarbudSn(MethodChannel.Result result) {
        withClient(result, obj -> handleGetRightEarbudSn$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleGetRightEarbudSn$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getDeviceIdentity().getRightSn(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleGetRightEarbudSn$lambda$0$0(bleSourceSwitchFlutterHandler, (BleEarbudSn) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleGetRightEarbudSn$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleEarbudSn bleEarbudSn) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleEarbudSn);
    }

    /**
     * Shared by the plain and AndWait method names; waitForResult picks which client call is used.
     */
    private final void handleSetAudioSource(MethodCall methodCall, MethodChannel.Result result, boolean waitForResult) {
        final int targetSource = intArg(methodCall, "targetSource", -1);
        // The target source must fit in one unsigned byte, 0..255; for example 256 is rejected,
        // with the value in the message.
        if (targetSource < 0 || targetSource >= 256) {
            result.error("INVALID_ARGUMENT", "Invalid targetSource: " + targetSource, null);
        } else {
            // Read only after validation; defaults to 5 seconds and is passed on only by the
            // waiting variant.
            final int timeoutSeconds = intArg(methodCall, "timeoutSeconds", 5);
            withClient(result, obj -> handleSetAudioSource$lambda$0(this, result, waitForResult, targetSource, timeoutSeconds, (BleSourceSwitchClient) obj));
        }
    }

    /**
     * Both variants use the same callback, so either way Flutter gets a BleSourceStatus map that
     * includes isStableSuccess.
     */
    private static final UnitValue handleSetAudioSource$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, boolean waitForResult, int i, int i2, BleSourceSwitchClient bleSourceSwitchClient) {
        BleSourceSwitchCallback callback = bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleSetAudioSource$lambda$0$0(bleSourceSwitchFlutterHandler, (BleSourceStatus) obj));
        // setAudioSourceAndWait takes the timeout as its second argument; setAudioSource is called
        // without it.
        if (waitForResult) {
            bleSourceSwitchClient.setAudioSourceAndWait(i, i2, callback);
        } else {
            bleSourceSwitchClient.setAudioSource(i, callback);
        }
        return UnitValue.INSTANCE;
    }

    private static final Object handleSetAudioSource$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleSourceStatus bleSourceStatus) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleSourceStatus);
    }

    /**
     * Volume follows the same one-byte rule as the audio source: 0..255, or INVALID_ARGUMENT.
     */
    private final void handleSetDeviceVolume(MethodCall methodCall, MethodChannel.Result result) {
        final int volumeValue = intArg(methodCall, "volumeValue", -1);
        if (volumeValue < 0 || volumeValue >= 256) {
            result.error("INVALID_ARGUMENT", "Invalid volumeValue: " + volumeValue, null);
        } else {
            withClient(result, obj -> handleSetDeviceVolume$lambda$0(volumeValue, this, result, (BleSourceSwitchClient) obj));
        }
    }

    private static final UnitValue handleSetDeviceVolume$lambda$0(int i, BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.setDeviceVolume(i, bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleSetDeviceVolume$lambda$0$0(bleSourceSwitchFlutterHandler, (BleSourceStatus) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleSetDeviceVolume$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleSourceStatus bleSourceStatus) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleSourceStatus);
    }

    /**
     * Raw mic gain is in tenths of a dB, matching the /10.0 conversion used for mic gain
     * notifications. The default Integer.MIN_VALUE makes a missing argument fail the range.
     */
    private final void handleSetMicGain(MethodCall methodCall, MethodChannel.Result result) {
        final int intArg = intArg(methodCall, "micGainRaw", Integer.MIN_VALUE);
        // Accepts -1280..1280 inclusive, which the message states as -128.0..128.0 dB; for example
        // 125 means 12.5 dB.
        if (-1280 > intArg || intArg >= 1281) {
            result.error("INVALID_ARGUMENT", "Mic gain must be -128.0..128.0 dB", null);
        } else {
            withClient(result, obj -> handleSetMicGain$lambda$0(intArg, this, result, (BleSourceSwitchClient) obj));
        }
    }

    private static final UnitValue handleSetMicGain$lambda$0(int i, BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getMicGain().set(i, bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleSetMicGain$lambda$0$0(bleSourceSwitchFlutterHandler, (BleMicGainStatus) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleSetMicGain$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleMicGainStatus bleMicGainStatus) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleMicGainStatus);
    }

    /**
     * All five values are checked together, and one generic message is returned when any of them
     * is out of range.
     */
    private final void handleSetPeqPoint(MethodCall methodCall, MethodChannel.Result result) {
        final int pointIndex = intArg(methodCall, "pointIndex", -1);
        final int frequencyHz = intArg(methodCall, "frequencyHz", -1);
        final int gainRaw = intArg(methodCall, "gainRaw", Integer.MIN_VALUE);
        final int qRaw = intArg(methodCall, "qRaw", -1);
        final int filterId = intArg(methodCall, "filterId", -1);
        // Ranges are pointIndex 0..31, frequencyHz 20..20000, gainRaw a signed 16-bit value, qRaw
        // 1..65535 so Q is never zero, and filterId 0..7. gainRaw defaults to Integer.MIN_VALUE so
        // a missing value fails; frequencyHz 20001 is rejected.
        if (pointIndex < 0 || pointIndex >= 32 || frequencyHz < 20 || frequencyHz >= 20001 || gainRaw < -32768 || gainRaw > 32767 || qRaw < 1 || qRaw >= 65536 || filterId < 0 || filterId >= 8) {
            result.error("INVALID_ARGUMENT", "Invalid PEQ point arguments", null);
        } else {
            withClient(result, obj -> handleSetPeqPoint$lambda$0(pointIndex, frequencyHz, gainRaw, qRaw, filterId, this, result, (BleSourceSwitchClient) obj));
        }
    }

    /**
     * Passes the checked values in the same order and returns the point as the client reports it,
     * with both raw and scaled gain and Q.
     */
    private static final UnitValue handleSetPeqPoint$lambda$0(int i, int i2, int i3, int i4, int i5, BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getEq().setPoint(i, i2, i3, i4, i5, bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleSetPeqPoint$lambda$0$0(bleSourceSwitchFlutterHandler, (BlePeqPoint) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleSetPeqPoint$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BlePeqPoint blePeqPoint) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(blePeqPoint);
    }

    /**
     * preGainRaw is in hundredths of a dB, per the message. The range is -12800 inclusive to 12800
     * exclusive, so 12799 (127.99 dB) is the highest value accepted.
     */
    private final void handleSetPeqPreGain(MethodCall methodCall, MethodChannel.Result result) {
        final int preGainRaw = intArg(methodCall, "preGainRaw", Integer.MIN_VALUE);
        if (-12800 > preGainRaw || preGainRaw >= 12800) {
            result.error("INVALID_ARGUMENT", "PEQ preGain must be -128.00..127.99 dB", null);
        } else {
            withClient(result, obj -> handleSetPeqPreGain$lambda$0(preGainRaw, this, result, (BleSourceSwitchClient) obj));
        }
    }

    /**
     * The reply map holds only the status pair, not the new pre-gain value.
     */
    private static final UnitValue handleSetPeqPreGain$lambda$0(int i, BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getEq().setPreGain(i, bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleSetPeqPreGain$lambda$0$0(bleSourceSwitchFlutterHandler, (BlePeqPreGain) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleSetPeqPreGain$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BlePeqPreGain blePeqPreGain) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(blePeqPreGain);
    }

    /**
     * Power off takes no arguments and answers with a BleSourceStatus map.
     */
    private final void handleSetPowerOff(MethodChannel.Result result) {
        withClient(result, obj -> handleSetPowerOff$lambda$0(this, result, (BleSourceSwitchClient) obj));
    }

    private static final UnitValue handleSetPowerOff$lambda$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.setPowerOff(bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleSetPowerOff$lambda$0$0(bleSourceSwitchFlutterHandler, (BleSourceStatus) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleSetPowerOff$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BleSourceStatus bleSourceStatus) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(bleSourceStatus);
    }

    /**
     * Preset index must be 0..7; the reply, as with pre-gain, carries only the status pair.
     */
    private final void handleSetPresetEq(MethodCall methodCall, MethodChannel.Result result) {
        final int i = intArg(methodCall, "presetIndex", -1);
        if (i < 0 || i >= 8) {
            result.error("INVALID_ARGUMENT", "Preset index must be 0..7", null);
        } else {
            withClient(result, obj -> handleSetPresetEq$lambda$0(i, this, result, (BleSourceSwitchClient) obj));
        }
    }

    private static final UnitValue handleSetPresetEq$lambda$0(int i, BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, MethodChannel.Result result, BleSourceSwitchClient bleSourceSwitchClient) {
        bleSourceSwitchClient.getEq().setPreset(i, bleSourceSwitchFlutterHandler.resultCallback(result, obj -> handleSetPresetEq$lambda$0$0(bleSourceSwitchFlutterHandler, (BlePresetEqChange) obj)));
        return UnitValue.INSTANCE;
    }

    private static final Object handleSetPresetEq$lambda$0$0(BleSourceSwitchFlutterHandler bleSourceSwitchFlutterHandler, BlePresetEqChange blePresetEqChange) {
        return bleSourceSwitchFlutterHandler.toFlutterMap(blePresetEqChange);
    }

    /**
     * Starts a scan and answers Flutter as soon as startScan returns, unless an error was already
     * reported during that call. Scan hits go to Flutter as events while the scan runs.
     */
    private final void handleStartScan(MethodCall methodCall, MethodChannel.Result result) {
        // Defaults to 5000 ms when the argument is missing or unparsable; a numeric string such as
        // "8000" is also accepted.
        long timeoutMs = longArg(methodCall, "timeoutMs", 5000L);
        // Earlier results are dropped at start, so the list and the stopped count cover only this
        // scan.
        this.scanResults.clear();
        // Set once the pending Flutter result has been answered.
        final BooleanRef booleanRef = new BooleanRef();
        this.scanner.startScan(timeoutMs, new BleSourceSwitchScanner.Callback() {
            @Override
            public void onDeviceFound(BleSourceScanResult scanResult) {
                // The map is built first so the address check below sees the same empty-string
                // fallback that toFlutterMap applies.
                Map<String, Object> flutterMap = BleSourceSwitchFlutterHandler.this.toFlutterMap(scanResult);
                Object obj = flutterMap.get("address");
                String str = null;
                String str2 = obj instanceof String ? (String) obj : null;
                // A non-blank address is the key, so later hits for the same device overwrite its
                // entry.
                if (str2 != null) {
                    if (!TextUtils.isBlank(str2)) {
                        str = str2;
                    }
                    if (str != null) {
                        BleSourceSwitchFlutterHandler.this.scanResults.put(str, flutterMap);
                        MethodChannelMainKt.invokeOnMain(BleSourceSwitchFlutterHandler.this.channel, "syncBleSourceScanResult", flutterMap);
                        return;
                    }
                }
                // Devices without a usable address get a synthetic key.
                Object obj2 = flutterMap.get("name");
                Object obj3 = flutterMap.get("rssi");
                LinkedHashMap linkedHashMap = BleSourceSwitchFlutterHandler.this.scanResults;
                // The key uses the map size at insert time to stay unique: name "Buds", rssi -60
                // and 3 earlier entries give "Buds_-60_3". A device seen twice this way takes two
                // entries.
                BleSourceSwitchFlutterHandler.this.scanResults.put(obj2 + "_" + obj3 + "_" + linkedHashMap.size(), flutterMap);
                MethodChannelMainKt.invokeOnMain(BleSourceSwitchFlutterHandler.this.channel, "syncBleSourceScanResult", flutterMap);
            }

            @Override
            public void onError(BleSourceSwitchError bleSourceSwitchError, String str) {
                // An error before the call is answered becomes its error result; later ones are
                // sent as syncBleSourceError events instead.
                if (!booleanRef.element) {
                    booleanRef.element = true;
                    BleSourceSwitchFlutterHandler.this.resultError(result, bleSourceSwitchError, str);
                } else {
                    BleSourceSwitchFlutterHandler.this.sendError(bleSourceSwitchError, str);
                }
            }

            @Override
            public void onScanFailed(int i) {
                Map mapOf;
                MethodChannel methodChannel = BleSourceSwitchFlutterHandler.this.channel;
                mapOf = MapFactory.mapOf(new KeyValue("error", "SCAN_FAILED"), new KeyValue("message", "BLE scan failed: " + i), new KeyValue("errorCode", Integer.valueOf(i)));
                MethodChannelMainKt.invokeOnMain(methodChannel, "syncBleSourceError", mapOf);
            }

            @Override
            public void onScanStopped() {
                Map mapOf;
                MethodChannel methodChannel = BleSourceSwitchFlutterHandler.this.channel;
                mapOf = Collections.singletonMap("count", Integer.valueOf(BleSourceSwitchFlutterHandler.this.scanResults.size()));
                MethodChannelMainKt.invokeOnMain(methodChannel, "syncBleSourceScanStopped", mapOf);
            }
        });
        // If onError already ran during startScan, the call was answered there and must not be
        // answered again.
        if (booleanRef.element) {
            return;
        }
        booleanRef.element = true;
        resultSuccess(result, null);
    }

    /**
     * Stops the scan and returns the collected maps in first-seen order, without clearing them.
     */
    private final void handleStopScan(MethodChannel.Result result) {
        this.scanner.stopScan();
        resultSuccess(result, ListUtils.toList(this.scanResults.values()));
    }

    /**
     * Reads an int argument from a map-shaped call. Numbers are cut down by intValue (3.9 becomes
     * 3), and strings must be plain base-10 integers. Anything else, a missing key, or arguments
     * that are not a map give the default.
     */
    private final int intArg(MethodCall methodCall, String str, int i) {
        Map map = methodCall.arguments instanceof Map ? (Map) methodCall.arguments : null;
        Object obj = map != null ? map.get(str) : null;
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        if (obj instanceof String) {
            String text = (String) obj;
            RadixUtils.checkRadix(10);
            int length = text.length();
            // An empty string falls through to the default.
            if (length != 0) {
                // Parses base-10 text without throwing; digits are accumulated as negative
                // values so that Integer.MIN_VALUE can be represented.
                int index = 0;
                boolean negative = false;
                boolean valid = true;
                int limit = -Integer.MAX_VALUE;
                char first = text.charAt(0);
                // Only a leading character below '0' is treated as a sign; a lone "+" or "-", or
                // any other such character, makes the text invalid.
                if (first < '0') {
                    if (length == 1) {
                        valid = false;
                    } else if (first == '-') {
                        negative = true;
                        // A minus sign widens the limit by one so that "-2147483648" can be
                        // parsed.
                        limit = Integer.MIN_VALUE;
                        index = 1;
                    } else if (first == '+') {
                        index = 1;
                    } else {
                        valid = false;
                    }
                }
                if (valid) {
                    int value = 0;
                    // Checked before each multiply; for text without a minus sign, limit is
                    // -2147483647 and multiplyLimit is -214748364.
                    int multiplyLimit = limit / 10;
                    while (index < length) {
                        int digit = Character.digit((int) text.charAt(index), 10);
                        // Rejects a non-digit ("1.5" fails at '.') or a step that would pass the
                        // limit. For "2147483648" the last step has value -214748364, value*10 is
                        // -2147483640 and limit+digit is -2147483639, so the text is rejected and
                        // the default returned.
                        if (digit < 0 || value < multiplyLimit || value * 10 < limit + digit) {
                            valid = false;
                            break;
                        }
                        // Builds the value downward: "-42" goes 0, -4, -42 and is returned as is,
                        // while "42" also ends at -42 and is negated to 42.
                        value = value * 10 - digit;
                        index++;
                    }
                    if (valid) {
                        return negative ? value : -value;
                    }
                }
            }
        }
        return i;
    }

    /**
     * Same argument lookup as intArg but for longs: numbers go through longValue, strings through
     * LongParser.toLongOrNull, and anything else gives the default.
     */
    private final long longArg(MethodCall methodCall, String str, long j) {
        Map map = methodCall.arguments instanceof Map ? (Map) methodCall.arguments : null;
        Object obj = map != null ? map.get(str) : null;
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof String) {
            Long parsed = LongParser.toLongOrNull((String) obj);
            if (parsed != null) {
                return parsed;
            }
        }
        return j;
    }

    /**
     * Wraps a Flutter result in a device callback. On success it runs mapper on the typed value
     * and answers with its output; on error it answers with the error's enum name as the code.
     */
    private final <T> BleSourceSwitchCallback<T> resultCallback(final MethodChannel.Result result, final Invokable mapper) {
        return new BleSourceSwitchCallback<T>() {
            @Override
            public void onError(BleSourceSwitchError bleSourceSwitchError, String str) {
                BleSourceSwitchFlutterHandler.this.resultError(result, bleSourceSwitchError, str);
            }

            @Override
            public void onSuccess(T value) {
                BleSourceSwitchFlutterHandler.this.resultSuccess(result, mapper.invoke(value));
            }
        };
    }

    /**
     * Answers an error with the enum name as the code and the text as the message. On the main
     * looper it answers directly; elsewhere it posts the answer to mainHandler, because Flutter
     * results are to be answered on the platform thread.
     */
    final void resultError(final MethodChannel.Result result, final BleSourceSwitchError bleSourceSwitchError, final String str) {
        if (EqualityUtils.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            result.error(bleSourceSwitchError.name(), str, null);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    result.error(bleSourceSwitchError.name(), str, null);
                }
            });
        }
    }

    /**
     * Success counterpart of resultError, with the same thread rule; the value, possibly null, is
     * passed through unchanged.
     */
    final void resultSuccess(final MethodChannel.Result result, final Object obj) {
        if (EqualityUtils.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            result.success(obj);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    result.success(obj);
                }
            });
        }
    }

    /**
     * Pushes an error event rather than answering a call; a null message is sent as an empty
     * string.
     */
    final void sendError(BleSourceSwitchError bleSourceSwitchError, String str) {
        Map mapOf;
        MethodChannel methodChannel = this.channel;
        mapOf = MapFactory.mapOf(new KeyValue("error", bleSourceSwitchError.name()), new KeyValue("message", str == null ? "" : str));
        MethodChannelMainKt.invokeOnMain(methodChannel, "syncBleSourceError", mapOf);
    }

    /**
     * Returns the argument only if it is a String; numbers and other types give null rather than
     * being converted.
     */
    private final String stringArg(MethodCall methodCall, String str) {
        Map map = methodCall.arguments instanceof Map ? (Map) methodCall.arguments : null;
        Object obj = map != null ? map.get(str) : null;
        if (obj instanceof String) {
            return (String) obj;
        }
        return null;
    }

    /**
     * Status maps send the status code both by name and by numeric id, so Flutter can match
     * either; isStableSuccess is added for source, volume and power-off replies.
     */
    private final Map<String, Object> toFlutterMap(BleSourceStatus bleSourceStatus) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", bleSourceStatus.getStatusCode().name()), new KeyValue("statusCodeId", bleSourceStatus.getStatusCode().getId()), new KeyValue("isStableSuccess", bleSourceStatus.isStableSuccess()));
        return mapOf;
    }

    private final Map<String, Object> toFlutterMap(BleCurrentSource bleCurrentSource) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", bleCurrentSource.getStatusCode().name()), new KeyValue("statusCodeId", bleCurrentSource.getStatusCode().getId()), new KeyValue("source", bleCurrentSource.getSource()));
        return mapOf;
    }

    private final Map<String, Object> toFlutterMap(BleDeviceVolumeStatus bleDeviceVolumeStatus) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", bleDeviceVolumeStatus.getStatusCode().name()), new KeyValue("statusCodeId", bleDeviceVolumeStatus.getStatusCode().getId()), new KeyValue("volume", bleDeviceVolumeStatus.getVolume()));
        return mapOf;
    }

    /**
     * The key argument names the single value entry, letting color and language replies share this
     * shape.
     */
    private final Map<String, Object> toFlutterMap(BleEarbudInfo bleEarbudInfo, String str) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", bleEarbudInfo.getStatusCode().name()), new KeyValue("statusCodeId", bleEarbudInfo.getStatusCode().getId()), new KeyValue(str, bleEarbudInfo.getValue()));
        return mapOf;
    }

    /**
     * Flattens both parts of the SKU info with prefixed keys, so their separate status codes do
     * not collide.
     */
    private final Map<String, Object> toFlutterMap(BleEarbudSkuInfo bleEarbudSkuInfo) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("colorStatusCode", bleEarbudSkuInfo.getColor().getStatusCode().name()), new KeyValue("colorStatusCodeId", bleEarbudSkuInfo.getColor().getStatusCode().getId()), new KeyValue("colorId", bleEarbudSkuInfo.getColor().getValue()), new KeyValue("languageStatusCode", bleEarbudSkuInfo.getLanguage().getStatusCode().name()), new KeyValue("languageStatusCodeId", bleEarbudSkuInfo.getLanguage().getStatusCode().getId()), new KeyValue("languageId", bleEarbudSkuInfo.getLanguage().getValue()));
        return mapOf;
    }

    /**
     * Serial number replies include the text value, the reported total length and the raw bytes.
     */
    private final Map<String, Object> toFlutterMap(BleEarbudSn bleEarbudSn) {
        Map mapOf;
        BleSourceStatusCode statusCode = bleEarbudSn.getStatusCode();
        String value = bleEarbudSn.getValue();
        byte[] bytes = bleEarbudSn.getBytes();
        Collection<Integer> rawBytes = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            // Masking with 0xff turns Java's signed bytes into 0..255; for example byte -1 becomes
            // 255.
            rawBytes.add(b & 0xff);
        }
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", statusCode.name()), new KeyValue("statusCodeId", bleEarbudSn.getStatusCode().getId()), new KeyValue("totalLength", bleEarbudSn.getTotalLength()), new KeyValue("sn", value), new KeyValue("rawBytes", rawBytes));
        return mapOf;
    }

    /**
     * Notifications carry only raw values, so dB is derived here by dividing by 10.0; for example
     * currentRaw -35 gives -3.5 dB.
     */
    private final Map<String, Object> toFlutterMap(BleMicGainChangedNotification bleMicGainChangedNotification) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("currentRaw", bleMicGainChangedNotification.getCurrentRaw()), new KeyValue("currentDb", Double.valueOf(bleMicGainChangedNotification.getCurrentRaw() / 10.0d)), new KeyValue("minRaw", bleMicGainChangedNotification.getMinRaw()), new KeyValue("minDb", Double.valueOf(bleMicGainChangedNotification.getMinRaw() / 10.0d)), new KeyValue("maxRaw", bleMicGainChangedNotification.getMaxRaw()), new KeyValue("maxDb", Double.valueOf(bleMicGainChangedNotification.getMaxRaw() / 10.0d)), new KeyValue("stepRaw", bleMicGainChangedNotification.getStepRaw()), new KeyValue("stepDb", Double.valueOf(bleMicGainChangedNotification.getStepRaw() / 10.0d)));
        return mapOf;
    }

    /**
     * The sources value is passed on as the client returns it.
     */
    private final Map<String, Object> toFlutterMap(BleSourceCapability bleSourceCapability) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", bleSourceCapability.getStatusCode().name()), new KeyValue("statusCodeId", bleSourceCapability.getStatusCode().getId()), new KeyValue("sources", bleSourceCapability.getSources()));
        return mapOf;
    }

    private final Map<String, Object> toFlutterMap(BleSourceFirmwareVersion bleSourceFirmwareVersion) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", bleSourceFirmwareVersion.getStatusCode().name()), new KeyValue("statusCodeId", bleSourceFirmwareVersion.getStatusCode().getId()), new KeyValue("major", bleSourceFirmwareVersion.getMajor()), new KeyValue("minor", bleSourceFirmwareVersion.getMinor()), new KeyValue("patch", bleSourceFirmwareVersion.getPatch()), new KeyValue("versionName", bleSourceFirmwareVersion.getVersionName()));
        return mapOf;
    }

    /**
     * The id, status and typed sub-payload fields may be null and are passed as null.
     * rawNotificationId and rawPayload entries are always included, so Flutter still gets the raw
     * data when an id does not resolve to a known enum.
     */
    private final Map<String, Object> toFlutterMap(BleSourceNotification bleSourceNotification) {
        Map mapOf;
        KeyValue[] pairArr = new KeyValue[9];
        BleSourceNotificationId notificationId3 = bleSourceNotification.getNotificationId();
        pairArr[0] = new KeyValue("notificationId", notificationId3 != null ? notificationId3.name() : null);
        BleSourceNotificationId notificationId4 = bleSourceNotification.getNotificationId();
        pairArr[1] = new KeyValue("notificationIdValue", notificationId4 != null ? Integer.valueOf(notificationId4.getId()) : null);
        pairArr[2] = new KeyValue("rawNotificationId", bleSourceNotification.getRawNotificationId());
        BleSourceStatusCode status3 = bleSourceNotification.getStatus();
        pairArr[3] = new KeyValue("statusCode", status3 != null ? status3.name() : null);
        BleSourceStatusCode status4 = bleSourceNotification.getStatus();
        pairArr[4] = new KeyValue("statusCodeId", status4 != null ? Integer.valueOf(status4.getId()) : null);
        BlePresetEqChangedNotification presetEqChanged = bleSourceNotification.getPresetEqChanged();
        // Nested notification payloads reuse their own toFlutterMap overloads, giving a map inside
        // the map.
        pairArr[5] = new KeyValue("presetEqChanged", presetEqChanged != null ? toFlutterMap(presetEqChanged) : null);
        BlePeqCommittedNotification peqCommitted = bleSourceNotification.getPeqCommitted();
        pairArr[6] = new KeyValue("peqCommitted", peqCommitted != null ? toFlutterMap(peqCommitted) : null);
        BleMicGainChangedNotification micGainChanged = bleSourceNotification.getMicGainChanged();
        pairArr[7] = new KeyValue("micGainChanged", micGainChanged != null ? toFlutterMap(micGainChanged) : null);
        byte[] rawPayload = bleSourceNotification.getRawPayload();
        Collection<Integer> payload = new ArrayList<>(rawPayload.length);
        // Payload bytes are widened to unsigned ints the same way as serial bytes.
        for (byte b : rawPayload) {
            payload.add(b & 0xff);
        }
        pairArr[8] = new KeyValue("rawPayload", payload);
        mapOf = MapFactory.mapOf(pairArr);
        return mapOf;
    }

    /**
     * Unlike the notification form, the status already supplies dB values, so they are copied
     * rather than derived.
     */
    private final Map<String, Object> toFlutterMap(BleMicGainStatus bleMicGainStatus) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", bleMicGainStatus.getStatusCode().name()), new KeyValue("statusCodeId", bleMicGainStatus.getStatusCode().getId()), new KeyValue("currentRaw", bleMicGainStatus.getCurrentRaw()), new KeyValue("currentDb", bleMicGainStatus.getCurrentDb()), new KeyValue("minRaw", bleMicGainStatus.getMinRaw()), new KeyValue("minDb", bleMicGainStatus.getMinDb()), new KeyValue("maxRaw", bleMicGainStatus.getMaxRaw()), new KeyValue("maxDb", bleMicGainStatus.getMaxDb()), new KeyValue("stepRaw", bleMicGainStatus.getStepRaw()), new KeyValue("stepDb", bleMicGainStatus.getStepDb()));
        return mapOf;
    }

    /**
     * Returns revision, activePreset and dirty next to the status pair.
     */
    private final Map<String, Object> toFlutterMap(BlePeqCommitResult blePeqCommitResult) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", blePeqCommitResult.getStatusCode().name()), new KeyValue("statusCodeId", blePeqCommitResult.getStatusCode().getId()), new KeyValue("revision", blePeqCommitResult.getRevision()), new KeyValue("activePreset", blePeqCommitResult.getActivePreset()), new KeyValue("dirty", blePeqCommitResult.getDirty()));
        return mapOf;
    }

    /**
     * Pre-gain is sent both raw and in dB as the config provides them, alongside the revision and
     * dirty flag.
     */
    private final Map<String, Object> toFlutterMap(BlePeqConfig blePeqConfig) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", blePeqConfig.getStatusCode().name()), new KeyValue("statusCodeId", blePeqConfig.getStatusCode().getId()), new KeyValue("preset", blePeqConfig.getPreset()), new KeyValue("pointCount", blePeqConfig.getPointCount()), new KeyValue("revision", blePeqConfig.getRevision()), new KeyValue("preGainRaw", blePeqConfig.getPreGainRaw()), new KeyValue("preGainDb", blePeqConfig.getPreGainDb()), new KeyValue("dirty", blePeqConfig.getDirty()));
        return mapOf;
    }

    /**
     * The filter type is sent both by enum name and by id, matching the filterId range accepted by
     * handleSetPeqPoint.
     */
    private final Map<String, Object> toFlutterMap(BlePeqPoint blePeqPoint) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", blePeqPoint.getStatusCode().name()), new KeyValue("statusCodeId", blePeqPoint.getStatusCode().getId()), new KeyValue("pointIndex", blePeqPoint.getPointIndex()), new KeyValue("frequencyHz", blePeqPoint.getFrequencyHz()), new KeyValue("gainRaw", blePeqPoint.getGainRaw()), new KeyValue("gainDb", blePeqPoint.getGainDb()), new KeyValue("qRaw", blePeqPoint.getQRaw()), new KeyValue("q", blePeqPoint.getQ()), new KeyValue("filter", blePeqPoint.getFilter().name()), new KeyValue("filterId", blePeqPoint.getFilter().getId()));
        return mapOf;
    }

    private final Map<String, Object> toFlutterMap(BlePeqPreGain blePeqPreGain) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", blePeqPreGain.getStatusCode().name()), new KeyValue("statusCodeId", blePeqPreGain.getStatusCode().getId()));
        return mapOf;
    }

    /**
     * Committed notifications have no status code, only revision and active preset.
     */
    private final Map<String, Object> toFlutterMap(BlePeqCommittedNotification blePeqCommittedNotification) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("revision", blePeqCommittedNotification.getRevision()), new KeyValue("activePreset", blePeqCommittedNotification.getActivePreset()));
        return mapOf;
    }

    /**
     * Preset change replies carry only the status pair.
     */
    private final Map<String, Object> toFlutterMap(BlePresetEqChange blePresetEqChange) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", blePresetEqChange.getStatusCode().name()), new KeyValue("statusCodeId", blePresetEqChange.getStatusCode().getId()));
        return mapOf;
    }

    private final Map<String, Object> toFlutterMap(BlePresetEqChangedNotification blePresetEqChangedNotification) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("currentPreset", blePresetEqChangedNotification.getCurrentPreset()), new KeyValue("previousPreset", blePresetEqChangedNotification.getPreviousPreset()), new KeyValue("reason", blePresetEqChangedNotification.getReason()));
        return mapOf;
    }

    private final Map<String, Object> toFlutterMap(BlePresetEqInfo blePresetEqInfo) {
        Map mapOf;
        mapOf = MapFactory.mapOf(new KeyValue("statusCode", blePresetEqInfo.getStatusCode().name()), new KeyValue("statusCodeId", blePresetEqInfo.getStatusCode().getId()), new KeyValue("currentPreset", blePresetEqInfo.getCurrentPreset()), new KeyValue("presetCount", blePresetEqInfo.getPresetCount()), new KeyValue("editablePreset", blePresetEqInfo.getEditablePreset()));
        return mapOf;
    }

    /**
     * A missing name becomes an empty string. The rssi, identifiers and raw manufacturer data are
     * copied as the scan result provides them.
     */
    private final Map<String, Object> toFlutterMap(BleSourceScanResult bleSourceScanResult) {
        Map mapOf;
        // Reading the address may throw (e.g. missing permission); fall back to an empty string.
        Object address;
        try {
            address = bleSourceScanResult.getDevice().getAddress();
        } catch (Throwable th) {
            // Any Throwable is caught, not only permission errors, so one unreadable address still
            // yields a map with an empty address.
            address = new ErrorHolder(th);
        }
        String str = (String) (address instanceof ErrorHolder ? null : address);
        if (str == null) {
            str = "";
        }
        String str2 = bleSourceScanResult.getName();
        String str3 = str2 == null ? "" : str2;
        mapOf = MapFactory.mapOf(new KeyValue("name", str3), new KeyValue("address", str), new KeyValue("rssi", bleSourceScanResult.getRssi()), new KeyValue("companyId", bleSourceScanResult.getCompanyId()), new KeyValue("protocolId", bleSourceScanResult.getProtocolId()), new KeyValue("protocolVersion", bleSourceScanResult.getProtocolVersion()), new KeyValue("productId", bleSourceScanResult.getProductId()), new KeyValue("classicAddressHash", bleSourceScanResult.getClassicAddressHash()), new KeyValue("rawManufacturerData", bleSourceScanResult.getRawManufacturerData()));
        return mapOf;
    }

    /**
     * Runs action with the current client, read once into a local so the null check and the call
     * see the same client. Without a client it answers NOT_CONNECTED, and action is never run.
     */
    private final void withClient(MethodChannel.Result result, Invokable action) {
        BleSourceSwitchClient bleSourceSwitchClient = this.client;
        if (bleSourceSwitchClient != null) {
            action.invoke(bleSourceSwitchClient);
        } else {
            resultError(result, BleSourceSwitchError.NOT_CONNECTED, "BLE source service is not connected");
        }
    }

    /**
     * The listener-level disconnect clears the client without checking which client fired it, and
     * sends a state event with no address.
     */
    @Override
    public void onDisconnected() {
        this.client = null;
        MethodChannelMainKt.invokeOnMain(this.channel, "syncBleSourceConnectionState", Collections.singletonMap("connected", Boolean.FALSE));
    }

    @Override
    public void onError(BleSourceSwitchError bleSourceSwitchError, String str) {
        sendError(bleSourceSwitchError, str);
    }

    @Override
    public void onNotification(BleSourceNotification bleSourceNotification) {
        MethodChannelMainKt.invokeOnMain(this.channel, "syncBleSourceNotification", toFlutterMap(bleSourceNotification));
    }

    @Override
    public boolean handleMethod(MethodCall methodCall, MethodChannel.Result result) {
        String str = methodCall.method;
        if (str != null) {
            switch (str) {
                case "bleSourceGetPeqConfig":
                    handleGetPeqConfig(result);
                    return true;
                case "bleSourceSetPresetEq":
                    handleSetPresetEq(methodCall, result);
                    return true;
                case "bleSourceSetPeqPoint":
                    handleSetPeqPoint(methodCall, result);
                    return true;
                case "bleSourceSetAudioSource":
                    // Both audio-source names share one handler; the flag selects the waiting
                    // variant.
                    handleSetAudioSource(methodCall, result, false);
                    return true;
                case "bleSourceSetAudioSourceAndWait":
                    handleSetAudioSource(methodCall, result, true);
                    return true;
                case "bleSourceGetPresetEq":
                    handleGetPresetEq(result);
                    return true;
                case "bleSourceGetCurrentAudioSource":
                    handleGetCurrentAudioSource(result);
                    return true;
                case "bleSourceSetPeqPreGain":
                    handleSetPeqPreGain(methodCall, result);
                    return true;
                case "bleSourceGetPeqPoint":
                    handleGetPeqPoint(methodCall, result);
                    return true;
                case "bleSourceGetRightEarbudSn":
                    handleGetRightEarbudSn(result);
                    return true;
                case "bleSourceGetEarbudColor":
                    handleGetEarbudColor(result);
                    return true;
                case "bleSourceGetCapability":
                    handleGetCapability(result);
                    return true;
                case "bleSourceGetEarbudSkuInfo":
                    handleGetEarbudSkuInfo(result);
                    return true;
                case "bleSourceSetMicGain":
                    handleSetMicGain(methodCall, result);
                    return true;
                case "bleSourceConnect":
                    handleConnect(methodCall, result);
                    return true;
                case "bleSourceSetDeviceVolume":
                    handleSetDeviceVolume(methodCall, result);
                    return true;
                case "bleSourceIsConnected":
                    BleSourceSwitchClient bleSourceSwitchClient = this.client;
                    // Reports false when there is no client, as well as when the client says it is
                    // not connected.
                    resultSuccess(result, bleSourceSwitchClient != null && bleSourceSwitchClient.isConnected());
                    return true;
                case "bleSourceStartScan":
                    handleStartScan(methodCall, result);
                    return true;
                case "bleSourceGetEarbudLanguage":
                    handleGetEarbudLanguage(result);
                    return true;
                case "bleSourceGetDeviceVolume":
                    handleGetDeviceVolume(result);
                    return true;
                case "bleSourceCommitPeq":
                    handleCommitPeq(methodCall, result);
                    return true;
                case "bleSourceSetPowerOff":
                    handleSetPowerOff(result);
                    return true;
                case "bleSourceGetScanResults":
                    // Returns a list of the current scan hits without touching the scanner.
                    resultSuccess(result, ListUtils.toList(this.scanResults.values()));
                    return true;
                case "bleSourceDisconnect":
                    handleDisconnect(result);
                    return true;
                case "bleSourceGetLeftEarbudSn":
                    handleGetLeftEarbudSn(result);
                    return true;
                case "bleSourceGetMicGain":
                    handleGetMicGain(result);
                    return true;
                case "bleSourceStopScan":
                    handleStopScan(result);
                    return true;
                case "bleSourceGetFirmwareVersion":
                    handleGetFirmwareVersion(result);
                    return true;
                case "bleSourceRelease":
                    // Release stops the scan, closes the client, empties scan results and then
                    // succeeds. Unlike disconnect, it sends no connection event.
                    this.scanner.stopScan();
                    BleSourceSwitchClient bleSourceSwitchClient2 = this.client;
                    if (bleSourceSwitchClient2 != null) {
                        bleSourceSwitchClient2.close();
                    }
                    this.client = null;
                    this.scanResults.clear();
                    resultSuccess(result, null);
                    return true;
            }
        }
        return false;
    }
}
