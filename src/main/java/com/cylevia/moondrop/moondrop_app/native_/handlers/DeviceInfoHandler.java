/*
 * Bridges Flutter method-channel calls to device settings held in the repositories reached through
 * GaiaClientApplication, so the Dart side can read and change earbud state. handleMethod matches
 * the call's method name, runs one private handler and returns whether the name was recognised; an
 * unknown name returns false without any reply. Most getters only ask a repository to fetch a
 * value and reply null at once, so the reply itself never carries device data. Setters read typed
 * arguments from the MethodCall, then either fall back to defaults or skip the send when an
 * argument is absent or of the wrong type, and pack multi-value settings into byte arrays. The
 * TouchV4 and audio-file-storage paths check their input and answer with coded errors, while a few
 * handlers queue their work through UsbOtaProbes.postOnMain instead of doing it inside the channel
 * call.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.data.VoiceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudActionPosition;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudActions;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PluginStarter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CompactList;
import unnamed.EqualityUtils;
import unnamed.IntProgression;
import unnamed.Progressions;
import unnamed.UsbOtaProbes;
import unnamed.HexUtils;
import unnamed.TextPrefixes;
import unnamed.VoidResult;
import unnamed.EnumEntries;
import unnamed.ByteLists;

public final class DeviceInfoHandler implements MethodHandler {
    /**
     * Upper bound on an audio-file-storage payload, 65535 bytes, the same figure quoted in the
     * error text; a longer payload is refused before anything is handed to the repository, while a
     * payload of exactly 65535 bytes passes.
     */
    private static final int AUDIO_FILE_STORAGE_MAX_PAYLOAD_BYTES = 0xFFFF;
    private static final Companion Companion = new Companion();

    /**
     * Argument keys read by handleSetButtonActions, in the order that fixes the command layout:
     * the name at index i fills byte i + 1, after the enabled flag in byte 0. Reordering or
     * inserting a name shifts every later slot, and the 11 entries make the working array 12 bytes
     * long.
     */
    private final String[] mEarbudFunctions = {
        "pausePlay",
        "preItem",
        "nextItem",
        "volumeUp",
        "volumeDown",
        "pickHang",
        "screenCall",
        "startSiri",
        "cancelSiri",
        "enableANC",
        "disableANC"
    };

    /**
     * Handed to every repository call made by the handlers below.
     */
    private final Context context;
    /**
     * Used only to push the TouchV3-missing notice back to the Dart side; every other answer goes
     * through the per-call Result.
     */
    private final MethodChannel channel;

    public DeviceInfoHandler(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    @Override
    public boolean handleMethod(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        // A call without a method name is treated as unrecognised, so the caller can pass it on
        // and no reply is sent from here.
        if (method == null) {
            return false;
        }

        // Most getters accept both a "sendGet..." and a "get..." name and behave identically.
        switch (method) {
            case "sendGetSpatialAudioState":
            case "getSpatialAudioState":
                handleGetSpatialAudioState(result);
                return true;
            // Setter cases reply success(null) once the helper returns, even when the helper sent
            // nothing because an argument was missing or had the wrong type. Among the setters,
            // only setActionV4, setKnockStateV4 and sendAudioFileStorageCommand receive the Result
            // and answer for themselves.
            case "setSpatialAudioState":
                handleSetSpatialAudioState(call);
                result.success(null);
                return true;
            case "sendGetHeadTrackingState":
            case "getHeadTrackingState":
                handleGetHeadTrackingState(result);
                return true;
            case "setHeadTrackingState":
                handleSetHeadTrackingState(call);
                result.success(null);
                return true;
            case "sendGetIfLrChannelReversed":
            case "getIfLrChannelReversed":
                handleGetIfLrChannelReversed(result);
                return true;
            case "setIfLrChannelReversed":
                handleSetIfLrChannelReversed(call);
                result.success(null);
                return true;
            case "sendGetAudioResource":
            case "getAudioResource":
                handleGetAudioResource(result);
                return true;
            case "setAudioResource":
                handleSetAudioResource(call);
                result.success(null);
                return true;
            // Names are matched exactly, so the capital letters here ("GetOneBringTwoState",
            // "SetOneBringTwoState") must be sent with the same spelling from Dart;
            // "getOneBringTwoTimeout" in the next group starts in lower case.
            case "sendGetOneBringTwoState":
            case "GetOneBringTwoState":
                handleGetOneBringTwoState(result);
                return true;
            case "SetOneBringTwoState":
                handleSetOneBringTwoState(call);
                result.success(null);
                return true;
            case "sendGetOneBringTwoTimeout":
            case "getOneBringTwoTimeout":
                handleGetOneBringTwoTimeout(result);
                return true;
            case "setOneBringTwoTimeout":
                handleSetOneBringTwoTimeout(call);
                result.success(null);
                return true;
            case "sendGetCurrentDevice":
            case "getCurrentDevice":
                handleGetCurrentDevice(result);
                return true;
            case "sendGetCurrentDeviceNext":
            case "getCurrentDeviceNext":
                handleGetCurrentDeviceNext(result);
                return true;
            // The codec, LED, bass and sensor names below also start with a capital G or S in
            // their short form, unlike most other getters in this switch.
            case "sendGetLdacState":
            case "GetLdacState":
                handleGetLdacState(result);
                return true;
            case "SetLdacState":
                handleSetLdacState(call);
                result.success(null);
                return true;
            case "sendGetLhdcState":
            case "GetLhdcState":
                handleGetLhdcState(result);
                return true;
            case "SetLhdcState":
                handleSetLhdcState(call);
                result.success(null);
                return true;
            case "sendGetLc3State":
            case "GetLc3State":
                handleGetLc3State(result);
                return true;
            case "SetLc3State":
                handleSetLc3State(call);
                result.success(null);
                return true;
            case "sendGetLedState":
            case "GetLedState":
                handleGetLedState(result);
                return true;
            case "SetLedState":
                handleSetLedState(call);
                result.success(null);
                return true;
            case "sendGetDybassState":
            case "GetDybassState":
                handleGetDybassState(result);
                return true;
            case "SetDybassState":
                handleSetDybassState(call);
                result.success(null);
                return true;
            case "sendGetSensorState":
            case "GetSensorState":
                handleGetSensorState(result);
                return true;
            case "SetSensorState":
                handleSetSensorState(call);
                result.success(null);
                return true;
            case "sendGetCurrentButtonAction":
            case "getCurrentButtonAction":
                handleGetCurrentButtonAction(result);
                return true;
            case "sendGetDefaultButtonAction":
            case "getDefaultButtonAction":
                handleGetDefaultButtonAction(result);
                return true;
            case "sendGetGainIndex":
            case "getGainIndex":
                handleGetGainIndex(result);
                return true;
            case "setGainIndex":
                handleSetGainIndex(call);
                result.success(null);
                return true;
            case "setButtonActions":
                handleSetButtonActions(call);
                result.success(null);
                return true;
            case "sendGetEarbudColor":
            case "getEarbudColor":
                handleGetEarbudColor(result);
                return true;
            case "sendGetEarbudLang":
            case "getEarbudLang":
                handleGetEarbudLang(result);
                return true;
            // The two spellings differ in case ("SN" versus "Sn"); both reach the same handler.
            case "sendGetEarbudSN":
            case "getEarbudSn":
                handleGetEarbudSN(result);
                return true;
            case "sendGetPowerOffTimeout":
            case "getPowerOffTimeout":
                handleGetPowerOffTimeout(result);
                return true;
            case "setPowerOffTimeout":
                handleSetPowerOffTimeout(call);
                result.success(null);
                return true;
            case "sendGetStandbyTimeout":
            case "getStandbyTimeout":
                handleGetStandbyTimeout(result);
                return true;
            case "setStandbyTimeout":
                handleSetStandbyTimeout(call);
                result.success(null);
                return true;
            case "setPowerOff":
                handleSetPowerOff(call);
                result.success(null);
                return true;
            case "sendGetVoiceConf":
            case "getVoiceConf":
                handleGetVoiceConf(result);
                return true;
            case "setVoiceConf":
                handleSetVoiceConf(call);
                result.success(null);
                return true;
            case "sendGetVoiceIndex":
            case "getVoiceIndex":
                handleGetVoiceIndex(result);
                return true;
            case "setVoiceIndex":
                handleSetVoiceIndex(call);
                result.success(null);
                return true;
            case "sendGetTwsConnectionStatus":
            case "getTwsConnectionStatus":
                handleGetTwsConnectionStatus(result);
                return true;
            case "registerTwsConnectionStatusNotification":
                handleRegisterTwsConnectionStatusNotification(result);
                return true;
            // sendGetBtAddress and getBtAddress queue the same fetch; this case replies itself,
            // while getBtAddress replies inside its handler after also logging.
            case "sendGetBtAddress":
                handleSendGetBtAddress();
                result.success(null);
                return true;
            case "getBtAddress":
                handleGetBtAddress(result);
                return true;
            case "setBtAddress":
                handleSetBtAddress(call);
                result.success(null);
                return true;
            // Address parsing runs on the calling thread here, so malformed hex throws out of
            // handleMethod instead of inside queued work as in setBtAddress.
            case "disconnectDevice":
                handleDisconnectDevice(call);
                result.success(null);
                return true;
            case "GetIfOneBringTwoSupported":
                handleGetIfOneBringTwoSupported(result);
                return true;
            case "GetIfFeatureExists":
                handleGetIfFeatureExists(result);
                return true;
            // The reply is null and is sent before the device has reported any battery data.
            case "getBatteryLevel":
                handleGetBatteryLevel(result);
                return true;

            /* ── TouchV2 ─────────────────────────────────────────────── */
            case "sendGetCurrentActionV2":
            case "getCurrentActionV2":
                handleGetCurrentActionV2(result);
                return true;
            case "sendGetDefaultActionV2":
            case "getDefaultActionV2":
                handleGetDefaultActionV2(result);
                return true;
            case "setActionV2":
                handleSetActionV2(call);
                result.success(null);
                return true;

            /* ── TouchV3 ─────────────────────────────────────────────── */
            case "sendGetCurrentActionV3":
            case "getCurrentActionV3":
                handleGetCurrentActionV3(result);
                return true;
            case "sendGetDefaultActionV3":
            case "getDefaultActionV3":
                handleGetDefaultActionV3(result);
                return true;
            case "setActionV3":
                handleSetActionV3(call);
                result.success(null);
                return true;

            /* ── TouchV4 ─────────────────────────────────────────── */
            case "sendGetCurrentActionV4":
            case "getCurrentActionV4":
                handleGetCurrentActionV4(result);
                return true;
            case "sendGetDefaultActionV4":
            case "getDefaultActionV4":
                handleGetDefaultActionV4(result);
                return true;
            case "setActionV4":
                // The Result is passed on because this path may answer with an error instead of
                // success, and a Result must be answered only once.
                handleSetActionV4(call, result);
                return true;
            case "sendGetKnockStateV4":
            case "getKnockStateV4":
                handleGetKnockStateV4(result);
                return true;
            case "setKnockStateV4":
                handleSetKnockStateV4(call, result);
                return true;

            // The handler owns the reply: it answers with an error for a missing commandId or an
            // oversized payload, otherwise with success.
            case "sendAudioFileStorageCommand":
                handleSendAudioFileStorageCommand(call, result);
                return true;

            // Returning false lets the caller treat the name as unhandled; no reply is sent for it
            // here.
            default:
                return false;
        }
    }

    private void handleGetIfOneBringTwoSupported(MethodChannel.Result result) {
        // The Boolean from isFeatureAvailable is passed straight into the reply.
        Boolean feature = GaiaClientApplication.getInstance().featuresRepository.isFeatureAvailable(QTILFeature.ONEBRINGTWO);
        result.success(feature);
    }

    private void handleGetIfFeatureExists(MethodChannel.Result result) {
        // The answer reflects only the LIGHT_SENSOR feature; no feature argument is read from the
        // call.
        boolean exists = GaiaClientApplication.getInstance().featuresRepository.isFeatureAvailable(QTILFeature.LIGHT_SENSOR);
        result.success(Boolean.valueOf(exists));
    }

    private void handleGetBatteryLevel(MethodChannel.Result result) {
        // Queued work runs a two-stage request: ask for the supported battery set, read it back
        // 100 ms later, and if it is still unknown wait another 200 ms once. Battery levels are
        // therefore requested about 100 ms or 300 ms after the queued block runs, or not at all.
        UsbOtaProbes.postOnMain(() -> {
            try {
                Log.d("DeviceInfoHandler", "getBatteryLevel: sending fetchSupportedBatteries() request");
                GaiaClientApplication.getInstance().batteryRepository.fetchSupportedBatteries(context);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(() -> {
                    // The LiveData's current value is read directly; null or an empty set counts
                    // as not yet known, so a device reporting no batteries takes the retry path
                    // too.
                    Set supported = GaiaClientApplication.getInstance().batteryRepository.getSupportedBatteriesLiveData().getValue();
                    if (supported != null && !supported.isEmpty()) {
                        Log.d("DeviceInfoHandler", "getBatteryLevel: got supported batteries: " + supported + ", fetching levels");
                        GaiaClientApplication.getInstance().batteryRepository.fetchBatteryLevels(context, supported);
                    } else {
                        Log.w("DeviceInfoHandler", "getBatteryLevel: supported batteries not available yet, retrying...");
                        // Only one retry is made; if the set is still null or empty afterwards, an
                        // error is logged and no levels are requested.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Set retrySupported = GaiaClientApplication.getInstance().batteryRepository.getSupportedBatteriesLiveData().getValue();
                            if (retrySupported != null && !retrySupported.isEmpty()) {
                                Log.d("DeviceInfoHandler", "getBatteryLevel: got supported batteries on retry: " + retrySupported + ", fetching levels");
                                GaiaClientApplication.getInstance().batteryRepository.fetchBatteryLevels(context, retrySupported);
                            } else {
                                Log.e("DeviceInfoHandler", "getBatteryLevel: failed to get supported batteries after retry");
                            }
                        }, 200);
                    }
                }, 100);
            } catch (Exception e) {
                // The catch covers only exceptions thrown while the fetch is issued and the first
                // delay is scheduled; the delayed lambdas run later, outside this try block.
                Log.e("DeviceInfoHandler", "getBatteryLevel error: " + e.getMessage(), e);
            }
            return VoidResult.INSTANCE;
        }, 31);
        // Replies without waiting for the queued work or the delayed reads.
        result.success(null);
    }

    private void handleGetBtAddress(MethodChannel.Result result) {
        Log.d("DeviceInfoHandler", "getBtAddress: sending fetchBtAddressInfo() request");
        UsbOtaProbes.postOnMain(() -> {
            // Requests the address record through the repository; the reply below carries no
            // address.
            GaiaClientApplication.getInstance().btAddressRepository.fetchBtAddressInfo(context, BtAddressInfo.BT_ADDRESS_DATA);
            return VoidResult.INSTANCE;
        }, 31);
        result.success(null);
    }

    /**
     * Same queued fetch as handleGetBtAddress, without the log line or a reply; the switch case
     * answers the caller.
     */
    private void handleSendGetBtAddress() {
        UsbOtaProbes.postOnMain(() -> {
            GaiaClientApplication.getInstance().btAddressRepository.fetchBtAddressInfo(context, BtAddressInfo.BT_ADDRESS_DATA);
            return VoidResult.INSTANCE;
        }, 31);
    }

    /**
     * Parsing happens inside the queued block, so a failure occurs there rather than in the
     * channel call. A missing or non-String address sends nothing.
     */
    private void handleSetBtAddress(MethodCall call) {
        UsbOtaProbes.postOnMain(() -> {
            Object rawBtAddress = call.argument("btAddress");
            String btAddress = rawBtAddress instanceof String ? (String) rawBtAddress : null;
            if (btAddress == null) {
                return VoidResult.INSTANCE;
            }

            // Colons are stripped before sizing, so "AA:BB:CC:DD:EE:FF" becomes 12 characters and
            // a 6-byte array; an odd character count rounds the byte count down.
            String normalized = TextPrefixes.replace(btAddress, ":", "");
            byte[] addressBytes = new byte[normalized.length() / 2];

            // Each pair of hex digits becomes one address byte
            IntProgression indexProgression = Progressions.progressionOf(Progressions.rangeUntil(0, addressBytes.length * 2 - 1));
            // The loop below walks the progression's own first, last and step values and runs only
            // when the progression is non-empty in its direction of travel.
            int progressionStart = indexProgression.first;
            int progressionLast = indexProgression.last;
            int progressionStep = indexProgression.step;
            if ((progressionStep > 0 && progressionStart <= progressionLast)
                || (progressionStep < 0 && progressionLast <= progressionStart)) {
                int index = progressionStart;
                while (true) {
                    char highHex = normalized.charAt(index);
                    char lowHex = normalized.charAt(index + 1);
                    int highNibble = HexUtils.digitOf(highHex);
                    int lowNibble = HexUtils.digitOf(lowHex);
                    // Two characters are combined into the byte at index / 2, high digit first: if
                    // digitOf yields 10 and 1 for "A1", the byte is (10 << 4) + 1 = 161, stored as
                    // the signed byte -95.
                    addressBytes[index / 2] = (byte) ((highNibble << 4) + lowNibble);
                    // The loop stops only on reaching last exactly, so it relies on last being
                    // reachable from first by repeated steps.
                    if (index == progressionLast) {
                        break;
                    }
                    index += progressionStep;
                }
            }

            // The assembled array is sent from inside the queued block; handleMethod has already
            // replied success by then.
            GaiaClientApplication.getInstance().btAddressRepository.setBtAddressData(context, addressBytes);
            return VoidResult.INSTANCE;
        }, 31);
    }

    private void handleDisconnectDevice(MethodCall call) {
        Object rawAddr = call.argument("btAddress");
        String btAddress = rawAddr instanceof String ? (String) rawAddr : null;
        if (btAddress == null) {
            return;
        }

        String normalized = TextPrefixes.replace(btAddress, ":", "");
        // With "AA:BB:CC" the stripped text "AABBCC" gives three bytes; a trailing odd character
        // is ignored because of the integer division.
        byte[] addressBytes = new byte[normalized.length() / 2];
        for (int i = 0; i < addressBytes.length; i++) {
            String byteStr = normalized.substring(i * 2, i * 2 + 2);
            HexUtils.checkRadix(16);
            // parseInt reads each pair as an unsigned value and the cast keeps the low 8 bits, so
            // "FF" gives 255 and is stored as -1; a pair that is not hex throws
            // NumberFormatException.
            addressBytes[i] = (byte) Integer.parseInt(byteStr, 16);
        }

        // Gson writes the byte array as a JSON array of signed numbers, so "FF" appears as -1 in
        // this log line.
        Log.d("DeviceInfoHandler", "disconnectDevice: " + btAddress + ", " + new Gson().toJson(addressBytes));
        GaiaClientApplication.getInstance().oneBringTwoRepository.disconnectDevice(context, addressBytes);
    }

    private void handleGetTwsConnectionStatus(MethodChannel.Result result) {
        // Requests the TWS connection status item; the reply is null and holds no status.
        GaiaClientApplication.getInstance().deviceInfoRepository.fetchDeviceInfo(context, DeviceInfo.TWS_CONNECTION_STATUS);
        result.success(null);
    }

    private void handleRegisterTwsConnectionStatusNotification(MethodChannel.Result result) {
        BasicPlugin basicPlugin = GaiaClientService.getQtilManager().getBasicPlugin();
        // Without a basic plugin there is nothing to register with, so the caller gets a coded
        // error instead of success.
        if (basicPlugin == null) {
            result.error("BASIC_PLUGIN_NOT_AVAILABLE", "BasicPlugin is not available", null);
            return;
        }

        // The PluginStarter carries two callbacks, one logging success and one logging the failure
        // reason; the reply below is sent without waiting for either of them.
        basicPlugin.registerNotification(
            QTILFeature.BASIC,
            new PluginStarter(
                () -> {
                    Log.d("DeviceInfoHandler", "TWS connection status notification registered");
                },
                reason -> {
                    Log.w("DeviceInfoHandler", "TWS connection status notification registration failed: " + reason);
                }
            )
        );
        result.success(null);
    }

    private void handleGetVoiceIndex(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().voiceRepository.fetchVoiceInfo(context, VoiceInfo.VOICE_INDEX);
        result.success(null);
    }

    private void handleSetVoiceIndex(MethodCall call) {
        // Nothing is sent when voiceIndex is missing or not an Integer; the caller still receives
        // success.
        Object rawIndex = call.argument("voiceIndex");
        Integer voiceIndex = rawIndex instanceof Integer ? (Integer) rawIndex : null;
        if (voiceIndex != null) {
            GaiaClientApplication.getInstance().voiceRepository.setVoiceIndex(context, voiceIndex);
        }
    }

    private void handleGetVoiceConf(MethodChannel.Result result) {
        // Unlike handleGetVoiceIndex, no item is named; the whole voice configuration is
        // requested.
        GaiaClientApplication.getInstance().voiceRepository.fetchVoiceConf(context);
        result.success(null);
    }

    private void handleSetVoiceConf(MethodCall call) {
        Object rawVoiceIndex = call.argument("voiceIndex");
        Integer voiceIndex = rawVoiceIndex instanceof Integer ? (Integer) rawVoiceIndex : null;
        // All three arguments are required; the first one missing or mistyped stops the method,
        // and the caller still receives success with nothing sent.
        if (voiceIndex == null) {
            return;
        }

        Object rawVoiceVolume = call.argument("voiceVolume");
        Integer voiceVolume = rawVoiceVolume instanceof Integer ? (Integer) rawVoiceVolume : null;
        if (voiceVolume == null) {
            return;
        }

        Object rawVoiceEnabled = call.argument("voiceEnabled");
        Boolean voiceEnabled = rawVoiceEnabled instanceof Boolean ? (Boolean) rawVoiceEnabled : null;
        if (voiceEnabled == null) {
            return;
        }

        // The repository takes the values as enabled, volume and then index, the reverse of the
        // order they are read above.
        GaiaClientApplication.getInstance().voiceRepository.setV2VoiceConf(context, voiceEnabled, voiceVolume, voiceIndex);
    }

    private void handleSetPowerOff(MethodCall call) {
        Object rawCommand = call.argument("command");
        Integer command = rawCommand instanceof Integer ? (Integer) rawCommand : null;
        // An absent or non-Integer command falls back to 1 rather than skipping the call.
        int normalizedCommand = command != null ? command.intValue() : 1;
        GaiaClientApplication.getInstance().powerControlRepository.setPowerOff(context, normalizedCommand);
    }

    private void handleSetStandbyTimeout(MethodCall call) {
        Object rawEnabled = call.argument("enabled");
        Boolean enabled = rawEnabled instanceof Boolean ? (Boolean) rawEnabled : null;

        Object rawTimeout = call.argument("timeout");
        Integer timeout = rawTimeout instanceof Integer ? (Integer) rawTimeout : null;

        // Missing values fall back to disabled and 0, so a call without arguments still sends a
        // standby setting instead of being dropped.
        boolean isEnabled = enabled != null ? enabled.booleanValue() : false;
        int timeoutValue = timeout != null ? timeout.intValue() : 0;
        GaiaClientApplication.getInstance().powerTimeoutRepository.setStandbyTimeout(context, isEnabled, timeoutValue);
    }

    private void handleGetStandbyTimeout(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().powerTimeoutRepository.fetchPowerTimeoutInfo(context, PowerTimeoutInfo.StandbyTimeout);
        result.success(null);
    }

    private void handleGetPowerOffTimeout(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().powerTimeoutRepository.fetchPowerTimeoutInfo(context, PowerTimeoutInfo.PowerOffTimeout);
        result.success(null);
    }

    private void handleSetPowerOffTimeout(MethodCall call) {
        Object rawEnabled = call.argument("enabled");
        Boolean enabled = rawEnabled instanceof Boolean ? (Boolean) rawEnabled : null;

        Object rawTimeout = call.argument("timeout");
        Integer timeout = rawTimeout instanceof Integer ? (Integer) rawTimeout : null;

        // Same defaults as the standby setter: disabled and a timeout of 0 when arguments are
        // missing.
        boolean isEnabled = enabled != null ? enabled.booleanValue() : false;
        int timeoutValue = timeout != null ? timeout.intValue() : 0;
        GaiaClientApplication.getInstance().powerTimeoutRepository.setPowerOffTimeout(context, isEnabled, timeoutValue);
    }

    private void handleGetEarbudSN(MethodChannel.Result result) {
        // Left and right serial numbers are two separate requests behind a single null reply.
        GaiaClientApplication.getInstance().deviceInfoRepository.fetchDeviceInfo(context, DeviceInfo.EARBUD_SN_L);
        GaiaClientApplication.getInstance().deviceInfoRepository.fetchDeviceInfo(context, DeviceInfo.EARBUD_SN_R);
        result.success(null);
    }

    private void handleGetEarbudLang(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().deviceInfoRepository.fetchDeviceInfo(context, DeviceInfo.EARBUD_LANG);
        result.success(null);
    }

    private void handleGetEarbudColor(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().deviceInfoRepository.fetchDeviceInfo(context, DeviceInfo.EARBUD_COLOR);
        result.success(null);
    }

    private void handleGetGainIndex(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().gainRepository.fetchGainInfo(context, GainInfo.GAIN_INDEX);
        result.success(null);
    }

    private void handleSetGainIndex(MethodCall call) {
        // The key is "GainIndex" with a capital G; a lower-case key is treated as missing and
        // nothing is sent.
        Object rawGainIndex = call.argument("GainIndex");
        Integer gainIndex = rawGainIndex instanceof Integer ? (Integer) rawGainIndex : null;
        if (gainIndex != null) {
            GaiaClientApplication.getInstance().gainRepository.setGainIndex(context, gainIndex);
        }
    }

    private void handleGetDefaultButtonAction(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().deviceInfoRepository.fetchDefaultEarbudButtonActions(context);
        result.success(null);
    }

    private void handleGetCurrentButtonAction(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().deviceInfoRepository.fetchCurrentEarbudButtonActions(context);
        result.success(null);
    }

    private void handleSetButtonActions(MethodCall call) {
        // The whole parse runs inside queued work, after handleMethod has already replied success,
        // so bad arguments cannot be reported back to the caller.
        UsbOtaProbes.postOnMain(() -> {
            Object rawEnabled = call.argument("enabled");
            // Only a Boolean true enables; a missing, false or non-Boolean value gives 0 in byte
            // 0.
            boolean enabled = EqualityUtils.areEqual(rawEnabled instanceof Boolean ? (Boolean) rawEnabled : null, Boolean.TRUE);
            byte enabledByte = (byte) (enabled ? 1 : 0);

            // Byte 0 is the enabled flag; unresolved functions are marked -1 and dropped below
            byte[] actions = new byte[mEarbudFunctions.length + 1];
            actions[0] = enabledByte;

            for (int i = 0; i < mEarbudFunctions.length; i++) {
                String fnName = mEarbudFunctions[i];
                Object rawFn = call.argument(fnName);
                // Each function argument must be a map whose "ear" and "action" entries equal enum
                // constant names; anything else leaves the -1 placeholder in that slot.
                Map mapValue = rawFn instanceof Map ? (Map) rawFn : null;
                if (mapValue == null) {
                    actions[i + 1] = (byte) -1;
                    continue;
                }

                EarbudActionPosition position = null;
                // Linear search over every EarbudActionPosition constant by exact name() match; an
                // unknown ear name leaves position null.
                for (Object entry : EntriesMappings.entriesPositions) {
                    if (EqualityUtils.areEqual(((EarbudActionPosition) entry).name(), mapValue.get("ear"))) {
                        position = (EarbudActionPosition) entry;
                        break;
                    }
                }
                Byte positionValue = position != null ? Byte.valueOf((byte) position.getValue()) : null;

                EarbudActions action = null;
                // Same exact-name search over every EarbudActions constant; a map missing "action"
                // never matches and leaves action null.
                for (Object entry : EntriesMappings.entriesies) {
                    if (EqualityUtils.areEqual(((EarbudActions) entry).name(), mapValue.get("action"))) {
                        action = (EarbudActions) entry;
                        break;
                    }
                }
                Byte actionValue2 = action != null ? Byte.valueOf((byte) action.getValue()) : null;

                if (positionValue != null && actionValue2 != null) {
                    // Position and action bits are ORed into one byte; for example, position 0x40
                    // with action 0x03 would give 0x43.
                    actions[i + 1] = (byte) (positionValue.byteValue() | actionValue2.byteValue());
                } else {
                    actions[i + 1] = (byte) -1;
                }
            }

            // Every byte equal to -1 is dropped, including a combined value whose bits are all
            // ones. The command is byte 0 followed by the resolved functions in array order, with
            // no gaps, so if only pausePlay and volumeUp resolve it is 3 bytes long.
            ArrayList<Byte> bytes = new ArrayList<>();
            for (byte b : actions) {
                if (b != -1) {
                    bytes.add(Byte.valueOf(b));
                }
            }
            byte[] commandBytes = ByteLists.toByteArray(bytes);
            GaiaClientApplication.getInstance().deviceInfoRepository.setEarbudButtonActions(context, commandBytes);

            return VoidResult.INSTANCE;
        }, 31);
    }

    private void handleGetLedState(MethodChannel.Result result) {
        // Requests the LED state item; the reply is null.
        GaiaClientApplication.getInstance().ledRepository.fetchLedInfo(context, LedInfo.LED_STATE);
        result.success(null);
    }

    private void handleSetLedState(MethodCall call) {
        Object rawLedState = call.argument("LedState");
        Boolean ledState = rawLedState instanceof Boolean ? (Boolean) rawLedState : null;
        // Sends only when "LedState" is a Boolean; otherwise nothing is sent and the caller still
        // gets success.
        if (ledState != null) {
            GaiaClientApplication.getInstance().ledRepository.setLedState(context, ledState.booleanValue());
        }
    }

    private void handleGetSensorState(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().sensorRepository.fetchSensorInfo(context, SensorInfo.SENSOR_STATE);
        result.success(null);
    }

    private void handleSetSensorState(MethodCall call) {
        Object rawSensorState = call.argument("SensorState");
        Boolean sensorState = rawSensorState instanceof Boolean ? (Boolean) rawSensorState : null;
        // Sends only when "SensorState" is a Boolean; other values are ignored without an error.
        if (sensorState != null) {
            GaiaClientApplication.getInstance().sensorRepository.setSensorState(context, sensorState.booleanValue());
        }
    }

    private void handleGetDybassState(MethodChannel.Result result) {
        Log.d("DeviceInfoHandler", "getDybass call");
        GaiaClientApplication.getInstance().dybassRepository.fetchDybassInfo(context, DybassInfo.DYBASS_STATE);
        result.success(null);
    }

    private void handleSetDybassState(MethodCall call) {
        Object rawDybassState = call.argument("DybassState");
        Boolean dybassState = rawDybassState instanceof Boolean ? (Boolean) rawDybassState : null;
        // The state is logged before sending, and only when "DybassState" is a Boolean.
        if (dybassState != null) {
            Log.d("DeviceInfoHandler", "setDybass state " + dybassState.booleanValue());
            GaiaClientApplication.getInstance().dybassRepository.setDybassState(context, dybassState.booleanValue());
        }
    }

    private void handleGetLhdcState(MethodChannel.Result result) {
        // The three codec getters share fetchCodecInfo and differ only in the CodecInfo item they
        // name.
        GaiaClientApplication.getInstance().codecRepository.fetchCodecInfo(context, CodecInfo.CODEC_LHDC);
        result.success(null);
    }

    private void handleSetLhdcState(MethodCall call) {
        Log.d("DeviceInfoHandler", "SetLhdcState");
        Object rawLhdcState = call.argument("LhdcState");
        Boolean lhdcState = rawLhdcState instanceof Boolean ? (Boolean) rawLhdcState : null;
        // The log line at the top is written even when the argument is missing and nothing is
        // sent.
        if (lhdcState != null) {
            GaiaClientApplication.getInstance().codecRepository.setLhdcState(context, lhdcState.booleanValue());
        }
    }

    private void handleGetLdacState(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().codecRepository.fetchCodecInfo(context, CodecInfo.CODEC_LDAC);
        result.success(null);
    }

    private void handleSetLdacState(MethodCall call) {
        Log.d("DeviceInfoHandler", "SetLdacState");
        Object rawLdacState = call.argument("LdacState");
        Boolean ldacState = rawLdacState instanceof Boolean ? (Boolean) rawLdacState : null;
        if (ldacState != null) {
            GaiaClientApplication.getInstance().codecRepository.setLdacState(context, ldacState.booleanValue());
        }
    }

    private void handleGetLc3State(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().codecRepository.fetchCodecInfo(context, CodecInfo.CODEC_LC3);
        result.success(null);
    }

    private void handleSetLc3State(MethodCall call) {
        Object rawLc3State = call.argument("Lc3State");
        Boolean lc3State = rawLc3State instanceof Boolean ? (Boolean) rawLc3State : null;
        // Same pattern as the other codec setters, keyed by "Lc3State", without a log line.
        if (lc3State != null) {
            GaiaClientApplication.getInstance().codecRepository.setLc3State(context, lc3State.booleanValue());
        }
    }

    private void handleGetOneBringTwoState(MethodChannel.Result result) {
        // The one-bring-two getters share fetchOnebringtwoInfo and pick the item with an
        // OnebringtwoInfo constant.
        GaiaClientApplication.getInstance().oneBringTwoRepository.fetchOnebringtwoInfo(context, OnebringtwoInfo.OnebringtwoState);
        result.success(null);
    }

    private void handleSetOneBringTwoState(MethodCall call) {
        Object rawOneBringTwoState = call.argument("OneBringTwoState");
        Boolean oneBringTwoState = rawOneBringTwoState instanceof Boolean ? (Boolean) rawOneBringTwoState : null;
        if (oneBringTwoState != null) {
            GaiaClientApplication.getInstance().oneBringTwoRepository.setOnebringtwoState(context, oneBringTwoState.booleanValue());
        }
    }

    private void handleGetOneBringTwoTimeout(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().oneBringTwoRepository.fetchOnebringtwoInfo(context, OnebringtwoInfo.OnebringtwoTimeout);
        result.success(null);
    }

    private void handleSetOneBringTwoTimeout(MethodCall call) {
        Object rawTimeout = call.argument("timeout");
        Integer timeout = rawTimeout instanceof Integer ? (Integer) rawTimeout : null;
        // The timeout is passed as the boxed Integer; a missing or non-Integer value sends
        // nothing.
        if (timeout != null) {
            GaiaClientApplication.getInstance().oneBringTwoRepository.setOnebringtwoTimeout(context, timeout);
        }
    }

    private void handleGetCurrentDevice(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().oneBringTwoRepository.fetchOnebringtwoInfo(context, OnebringtwoInfo.CurrentDevice);
        result.success(null);
    }

    private void handleGetCurrentDeviceNext(MethodChannel.Result result) {
        // Same fetch as handleGetCurrentDevice, naming the CurrentDeviceNext item instead.
        GaiaClientApplication.getInstance().oneBringTwoRepository.fetchOnebringtwoInfo(context, OnebringtwoInfo.CurrentDeviceNext);
        result.success(null);
    }

    private void handleGetAudioResource(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().audioResourceRepository.fetchAudioResourceInfo(context, AudioResourceInfo.AudioResource);
        result.success(null);
    }

    private void handleSetAudioResource(MethodCall call) {
        Object rawIndex = call.argument("index");
        Integer index = rawIndex instanceof Integer ? (Integer) rawIndex : null;
        // A missing index selects 0 instead of skipping the call.
        int audioIndex = index != null ? index.intValue() : 0;
        GaiaClientApplication.getInstance().audioResourceRepository.setAudioResource(context, audioIndex);
    }

    private void handleGetIfLrChannelReversed(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().lrChannelRepository.fetchLrChannelInfo(context, LrChannelInfo.LrChannelReversed);
        result.success(null);
    }

    private void handleSetIfLrChannelReversed(MethodCall call) {
        Object rawState = call.argument("state");
        Boolean state = rawState instanceof Boolean ? (Boolean) rawState : null;
        // A missing or non-Boolean state sends false rather than being skipped.
        boolean reversed = state != null ? state.booleanValue() : false;
        GaiaClientApplication.getInstance().lrChannelRepository.setLrChannelReversed(context, reversed);
    }

    private void handleGetHeadTrackingState(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().spatialAudioRepository.fetchSpatialAudioInfo(context, SpatialAudioInfo.HeadTrackingState);
        result.success(null);
    }

    private void handleSetHeadTrackingState(MethodCall call) {
        Object rawState = call.argument("HeadTrackingState");
        // Head tracking takes an Integer while spatial audio below takes a Boolean; a Boolean sent
        // here is ignored.
        Integer state = rawState instanceof Integer ? (Integer) rawState : null;
        if (state != null) {
            GaiaClientApplication.getInstance().spatialAudioRepository.setHeadTrackingState(context, state);
        }
    }

    private void handleGetSpatialAudioState(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().spatialAudioRepository.fetchSpatialAudioInfo(context, SpatialAudioInfo.SpatialAudioState);
        result.success(null);
    }

    private void handleSetSpatialAudioState(MethodCall call) {
        Object rawState = call.argument("SpatialAudioState");
        Boolean state = rawState instanceof Boolean ? (Boolean) rawState : null;
        if (state != null) {
            GaiaClientApplication.getInstance().spatialAudioRepository.setSpatialAudioState(context, state.booleanValue());
        }
    }

    /* ── TouchV2 handlers ──────────────────────────────────────────────────── */

    private void handleGetCurrentActionV2(MethodChannel.Result result) {
        // Both TouchV2 getters request an item and reply null, with no plugin check, unlike the V3
        // and V4 getters.
        GaiaClientApplication.getInstance().touchV2Repository.fetchTouchV2Info(context, TouchV2Info.CurrentAction);
        result.success(null);
    }

    private void handleGetDefaultActionV2(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().touchV2Repository.fetchTouchV2Info(context, TouchV2Info.DefaultAction);
        result.success(null);
    }

    private void handleSetActionV2(MethodCall call) {
        // The generic argument call casts on assignment, so a non-Integer value throws
        // ClassCastException here; a missing key gives 0.
        Integer rawSingleL = call.argument("singleL");
        int singleL = rawSingleL != null ? rawSingleL : 0;

        Integer rawSingleR = call.argument("singleR");
        int singleR = rawSingleR != null ? rawSingleR : 0;

        Integer rawDoubleL = call.argument("doubleL");
        int doubleL = rawDoubleL != null ? rawDoubleL : 0;

        Integer rawDoubleR = call.argument("doubleR");
        int doubleR = rawDoubleR != null ? rawDoubleR : 0;

        Integer rawTripleL = call.argument("tripleL");
        int tripleL = rawTripleL != null ? rawTripleL : 0;

        Integer rawTripleR = call.argument("tripleR");
        int tripleR = rawTripleR != null ? rawTripleR : 0;

        Integer rawOnesL = call.argument("onesL");
        int onesL = rawOnesL != null ? rawOnesL : 0;

        Integer rawOnesR = call.argument("onesR");
        int onesR = rawOnesR != null ? rawOnesR : 0;

        Integer rawThreesL = call.argument("threesL");
        int threesL = rawThreesL != null ? rawThreesL : 0;

        Integer rawThreesR = call.argument("threesR");
        int threesR = rawThreesR != null ? rawThreesR : 0;

        // Each byte packs the left value in its high nibble and the right value in its low nibble:
        // singleL 3 with singleR 5 gives 0x35 (53), and a value above 15 loses its upper bits, so
        // 18 becomes 2.
        byte[] actions = new byte[5];
        actions[0] = (byte) ((singleL & 0x0F) << 4 | (singleR & 0x0F));
        actions[1] = (byte) ((doubleL & 0x0F) << 4 | (doubleR & 0x0F));
        actions[2] = (byte) ((tripleL & 0x0F) << 4 | (tripleR & 0x0F));
        actions[3] = (byte) ((onesL & 0x0F) << 4 | (onesR & 0x0F));
        actions[4] = (byte) ((threesL & 0x0F) << 4 | (threesR & 0x0F));

        // The five packed bytes travel as one TouchNewInfo.
        TouchNewInfo touchInfo = new TouchNewInfo(actions);
        GaiaClientApplication.getInstance().touchV2Repository.setCurrentAction(context, touchInfo);
    }

    /* ── TouchV3 handlers ──────────────────────────────────────────────────── */

    private void notifyTouchV3FeatureMissing() {
        // The notice goes out as a separate channel call carrying the feature id from
        // QTILFeature.TOUCHV3, so the Dart side learns why no data follows.
        Log.w("DeviceInfoHandler", "TouchV3 FeatureID 0x1A was not enumerated by firmware");
        Map<String, Object> args = Collections.singletonMap("featureId", Integer.valueOf(QTILFeature.TOUCHV3.getValue()));
        MethodChannelMainKt.invokeOnMain(channel, "syncTouchV3FeatureMissing", args);
    }

    private void handleGetCurrentActionV3(MethodChannel.Result result) {
        // Without the TouchV3 plugin no fetch is made; the Dart side receives the notice and this
        // call still answers success.
        if (GaiaClientService.getQtilManager().getTouchV3Plugin() == null) {
            notifyTouchV3FeatureMissing();
            result.success(null);
            return;
        }

        GaiaClientApplication.getInstance().touchV3Repository.fetchTouchV3Info(context, TouchV3Info.CurrentAction);
        result.success(null);
    }

    private void handleGetDefaultActionV3(MethodChannel.Result result) {
        // Same plugin guard as the current-action getter, so both getters send the notice under
        // the same condition.
        if (GaiaClientService.getQtilManager().getTouchV3Plugin() == null) {
            notifyTouchV3FeatureMissing();
            result.success(null);
            return;
        }

        GaiaClientApplication.getInstance().touchV3Repository.fetchTouchV3Info(context, TouchV3Info.DefaultAction);
        result.success(null);
    }

    /**
     * No plugin check precedes the send here, unlike the TouchV3 getters.
     */
    private void handleSetActionV3(MethodCall call) {
        Integer rawSingleL = call.argument("singleL");
        int singleL = rawSingleL != null ? rawSingleL : 0;

        Integer rawSingleR = call.argument("singleR");
        int singleR = rawSingleR != null ? rawSingleR : 0;

        Integer rawDoubleL = call.argument("doubleL");
        int doubleL = rawDoubleL != null ? rawDoubleL : 0;

        Integer rawDoubleR = call.argument("doubleR");
        int doubleR = rawDoubleR != null ? rawDoubleR : 0;

        Integer rawTripleL = call.argument("tripleL");
        int tripleL = rawTripleL != null ? rawTripleL : 0;

        Integer rawTripleR = call.argument("tripleR");
        int tripleR = rawTripleR != null ? rawTripleR : 0;

        Integer rawOnesL = call.argument("onesL");
        int onesL = rawOnesL != null ? rawOnesL : 0;

        Integer rawOnesR = call.argument("onesR");
        int onesR = rawOnesR != null ? rawOnesR : 0;

        Integer rawThreesL = call.argument("threesL");
        int threesL = rawThreesL != null ? rawThreesL : 0;

        Integer rawThreesR = call.argument("threesR");
        int threesR = rawThreesR != null ? rawThreesR : 0;

        Integer rawDoubleTapL = call.argument("doubleTapL");
        int doubleTapL = rawDoubleTapL != null ? rawDoubleTapL : 0;

        Integer rawDoubleTapR = call.argument("doubleTapR");
        int doubleTapR = rawDoubleTapR != null ? rawDoubleTapR : 0;

        Integer rawTripleTapL = call.argument("tripleTapL");
        int tripleTapL = rawTripleTapL != null ? rawTripleTapL : 0;

        Integer rawTripleTapR = call.argument("tripleTapR");
        int tripleTapR = rawTripleTapR != null ? rawTripleTapR : 0;

        // The first five bytes use the TouchV2 layout; bytes 5 and 6 add the doubleTap and
        // tripleTap pairs with the same left-high, right-low nibble packing.
        byte[] actions = new byte[7];
        actions[0] = (byte) ((singleL & 0x0F) << 4 | (singleR & 0x0F));
        actions[1] = (byte) ((doubleL & 0x0F) << 4 | (doubleR & 0x0F));
        actions[2] = (byte) ((tripleL & 0x0F) << 4 | (tripleR & 0x0F));
        actions[3] = (byte) ((onesL & 0x0F) << 4 | (onesR & 0x0F));
        actions[4] = (byte) ((threesL & 0x0F) << 4 | (threesR & 0x0F));
        actions[5] = (byte) ((doubleTapL & 0x0F) << 4 | (doubleTapR & 0x0F));
        actions[6] = (byte) ((tripleTapL & 0x0F) << 4 | (tripleTapR & 0x0F));

        TouchNewV3Info touchInfo = new TouchNewV3Info(actions);
        GaiaClientApplication.getInstance().touchV3Repository.setCurrentAction(context, touchInfo);
    }

    /* ── TouchV4 handlers ─────────────────────────────────────────────────── */

    private boolean ensureTouchV4Supported(MethodChannel.Result result) {
        // When the plugin is absent this replies with TOUCH_V4_NOT_SUPPORTED and the feature id,
        // then returns false so the caller stops without answering again.
        if (GaiaClientService.getQtilManager().getTouchV4Plugin() != null) {
            return true;
        }

        Map<String, Object> details = Collections.singletonMap(
            "featureId",
            Integer.valueOf(QTILFeature.TOUCHV4.getValue())
        );
        result.error(
            "TOUCH_V4_NOT_SUPPORTED",
            "GAIA TouchV4 FeatureID 0x1F was not enumerated by the connected device.",
            details
        );
        return false;
    }

    private Integer readTouchV4Action(MethodCall call, String key, MethodChannel.Result result) {
        Integer action = call.argument(key);
        // Accepts 0 through 7 only. A missing or out-of-range value is answered with
        // INVALID_TOUCH_V4_ACTION carrying that value (null when missing), and null is returned so
        // the caller stops.
        if (action != null && action >= 0 && action < 8) {
            return action;
        }

        result.error(
            "INVALID_TOUCH_V4_ACTION",
            "TouchV4 action '" + key + "' must be in the documented range 0..7.",
            action
        );
        return null;
    }

    private void handleGetCurrentActionV4(MethodChannel.Result result) {
        if (!ensureTouchV4Supported(result)) return;
        // Reached only when the plugin exists; otherwise the error reply has already been sent.
        GaiaClientApplication.getInstance().touchV4Repository.fetchTouchV4Info(
            context,
            TouchV4Info.CurrentAction
        );
        result.success(null);
    }

    private void handleGetDefaultActionV4(MethodChannel.Result result) {
        if (!ensureTouchV4Supported(result)) return;
        GaiaClientApplication.getInstance().touchV4Repository.fetchTouchV4Info(
            context,
            TouchV4Info.DefaultAction
        );
        result.success(null);
    }

    private void handleSetActionV4(MethodCall call, MethodChannel.Result result) {
        if (!ensureTouchV4Supported(result)) return;

        // Keys are read one after another and the first invalid one ends the method, so only one
        // error reply is sent and nothing reaches the device.
        Integer singleL = readTouchV4Action(call, "singleL", result);
        if (singleL == null) return;
        Integer singleR = readTouchV4Action(call, "singleR", result);
        if (singleR == null) return;
        Integer doubleL = readTouchV4Action(call, "doubleL", result);
        if (doubleL == null) return;
        Integer doubleR = readTouchV4Action(call, "doubleR", result);
        if (doubleR == null) return;
        Integer tripleL = readTouchV4Action(call, "tripleL", result);
        if (tripleL == null) return;
        Integer tripleR = readTouchV4Action(call, "tripleR", result);
        if (tripleR == null) return;
        Integer onesL = readTouchV4Action(call, "onesL", result);
        if (onesL == null) return;
        Integer onesR = readTouchV4Action(call, "onesR", result);
        if (onesR == null) return;
        Integer threesL = readTouchV4Action(call, "threesL", result);
        if (threesL == null) return;
        Integer threesR = readTouchV4Action(call, "threesR", result);
        if (threesR == null) return;

        byte[] actions = new byte[5];
        // The 0x0F masks change nothing, because each value is already limited to 0 through 7:
        // singleL 7 with singleR 2 gives 0x72.
        actions[0] = (byte) ((singleL & 0x0F) << 4 | (singleR & 0x0F));
        actions[1] = (byte) ((doubleL & 0x0F) << 4 | (doubleR & 0x0F));
        actions[2] = (byte) ((tripleL & 0x0F) << 4 | (tripleR & 0x0F));
        actions[3] = (byte) ((onesL & 0x0F) << 4 | (onesR & 0x0F));
        actions[4] = (byte) ((threesL & 0x0F) << 4 | (threesR & 0x0F));
        GaiaClientApplication.getInstance().touchV4Repository.setCurrentAction(
            context,
            new TouchNewInfo(actions)
        );
        // Success is sent once the request has been handed to the repository, not after the device
        // confirms it.
        result.success(null);
    }

    private void handleGetKnockStateV4(MethodChannel.Result result) {
        if (!ensureTouchV4Supported(result)) return;
        GaiaClientApplication.getInstance().touchV4Repository.fetchTouchV4Info(
            context,
            TouchV4Info.KnockState
        );
        result.success(null);
    }

    private void handleSetKnockStateV4(MethodCall call, MethodChannel.Result result) {
        if (!ensureTouchV4Supported(result)) return;

        Integer state = call.argument("state");
        // Only 0 and 1 pass; a missing value or any other number is answered with
        // INVALID_TOUCH_V4_KNOCK_STATE and nothing is sent.
        if (state == null || state < 0 || state >= 2) {
            result.error(
                "INVALID_TOUCH_V4_KNOCK_STATE",
                "TouchV4 knock state must be 0 (disabled) or 1 (enabled).",
                state
            );
            return;
        }

        GaiaClientApplication.getInstance().touchV4Repository.setKnockState(context, state);
        result.success(null);
    }

    private void handleSendAudioFileStorageCommand(MethodCall call, MethodChannel.Result result) {
        Integer commandId = call.argument("commandId");
        // A missing commandId is the only required-argument error; a missing payload is allowed
        // and passed on as null.
        if (commandId == null) {
            result.error("INVALID_ARGUMENT", "commandId is required", null);
            return;
        }

        byte[] payload = parsePayloadBytes(call);
        // The length check applies only to a present payload; null skips it.
        if (payload != null && payload.length > AUDIO_FILE_STORAGE_MAX_PAYLOAD_BYTES) {
            result.error(
                "INVALID_ARGUMENT",
                "AudioFileStorage payload length must be <= 65535 bytes, actual=" + payload.length,
                null
            );
            return;
        }

        // The commandId and payload go to the repository unchanged.
        GaiaClientApplication.getInstance().audioFileStorageRepository.sendCommand(context, commandId, payload);
        result.success(null);
    }

    private byte[] parsePayloadBytes(MethodCall call) {
        Object rawPayload = call.argument("payload");
        // A Uint8List from Dart arrives as byte[] through the standard codec and is used as-is,
        // without copying or trimming.
        if (rawPayload instanceof byte[]) {
            return (byte[]) rawPayload;
        }

        // Any other payload is read as a list; a value of another type, such as a String, fails
        // this cast.
        List<?> payloadList = call.argument("payload");
        if (payloadList == null) {
            return null;
        }

        List<Byte> bytes = new ArrayList<>();
        for (Object obj : payloadList) {
            Number number = obj instanceof Number ? (Number) obj : null;
            // Non-numeric elements are skipped and each number keeps its low 8 bits: 300 becomes
            // 44 and 255 becomes -1. An empty list gives an empty array, not null.
            Byte value = number != null ? Byte.valueOf((byte) number.intValue()) : null;
            if (value != null) {
                bytes.add(value);
            }
        }
        return ByteLists.toByteArray(bytes);
    }

    public static final class EntriesMappings {

        /**
         * Every EarbudActions constant, searched by name when handleSetButtonActions resolves the
         * "action" entry of each function map.
         */
        public static final CompactList entriesies = EnumEntries.of(EarbudActions.values());

        /**
         * Every EarbudActionPosition constant, searched by name to resolve the "ear" entry of each
         * function map.
         */
        public static final CompactList entriesPositions = EnumEntries.of(EarbudActionPosition.values());
    }

    public static final class Companion {
        private Companion() {}
    }
}
