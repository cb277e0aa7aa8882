/*
 * Serves method-channel calls that read and change a headset's noise-control settings through the
 * audio curation repository of the application singleton. The get calls only ask the repository to
 * fetch the mode or the current switch configuration, then reply null at once, so the value itself
 * is not in the reply. The set calls translate channel arguments: the mode passes through as an
 * Integer, while the five action slots arrive as names and are turned into ACActions and ACOrders
 * byte values. ancActionsToMap turns raw bytes back into those names, with fallbacks for unknown
 * values.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.ACActions;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.ACOrders;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.StringUtils;
import unnamed.SyntheticMarker;
import unnamed.UsbOtaProbes;
import unnamed.VoidResult;

public final class AncHandler implements MethodHandler {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "AncHandler";
    private final Context context;
    private final MethodChannel channel;
    /**
     * Length of the window, in milliseconds, during which further setANCMode calls are dropped.
     */
    private final long COMMAND_THROTTLE_DELAY_MS = 30L;
    /**
     * Cleared when a mode is sent and set back by a main-looper callback once the throttle delay
     * has passed.
     */
    private boolean canChangeANCMode = true;
    /**
     * The position of each name is the index of its byte. Indices 0 to 3 hold actions and index 4
     * holds the order.
     */
    private final String[] mANCActionFunctions = new String[]{"ENABLED", "ACON", "ACOFF", "TP", "ORDER"};

    public AncHandler(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    /**
     * Returns false for a null or unknown method so that another handler can take the call. Each
     * get method also answers to a "send"-prefixed alias.
     */
    @Override
    public boolean handleMethod(MethodCall call, MethodChannel.Result result) {
        if (call.method == null) {
            return false;
        }
        switch (call.method) {
            case "sendGetANCMode":
            case "getANCMode":
                handleGetANCMode(result);
                return true;
            case "sendGetANCAction":
            case "getANCAction":
                handleGetANCAction(result);
                return true;
            case "setANCAction":
                handleSetANCAction(call);
                // Replies success even when the arguments were unusable, because bad values fall
                // back to defaults or are ignored.
                result.success(null);
                return true;
            case "setANCMode":
                handleSetANCMode(call);
                result.success(null);
                return true;
            default:
                return false;
        }
    }

    private final void handleGetANCMode(MethodChannel.Result result) {
        // Only asks for the data to be fetched; the null reply carries no mode.
        GaiaClientApplication.getInstance().audioCurationRepository.fetchACInfo(this.context, ACInfo.MODE);
        result.success(null);
    }

    private final void handleGetANCAction(MethodChannel.Result result) {
        GaiaClientApplication.getInstance().audioCurationRepository.fetchACInfo(this.context, ACInfo.CURRENT_ANC_SWITCH_CONF);
        result.success(null);
    }

    private final void handleSetANCAction(MethodCall call) {
        // Arguments are read before the lambda runs. An argument that is missing or not a String
        // becomes null and later resolves to its fallback.
        final List<String> values = new ArrayList<>(mANCActionFunctions.length);
        for (String key : mANCActionFunctions) {
            Object v = call.argument(key);
            values.add(v instanceof String ? (String) v : null);
        }
        UsbOtaProbes.startReadOnlyProbe(() -> {
            byte[] data = new byte[mANCActionFunctions.length];
            int i = 0;
            // The fifth entry ("ORDER") holds the order, the others hold actions.
            for (String raw : values) {
                // data[i++] takes the old index before the right side runs, so i already equals 5
                // when the fifth value is resolved. The fifth value therefore goes through
                // resolveOrderByte and is stored at index 4.
                data[i++] = (i == 5) ? resolveOrderByte(raw) : resolveActionByte(raw);
            }
            GaiaClientApplication.getInstance().audioCurationRepository.setANCActions(context, data);
            return VoidResult.INSTANCE;
        }, 31);
    }

    private final void handleSetANCMode(MethodCall call) {
        // Calls arriving within 30 ms of an accepted one are dropped without an error.
        if (canChangeANCMode) {
            // A missing or non-Integer ANCMode is ignored and leaves the throttle flag unchanged.
            Object obj = call.argument("ANCMode");
            Integer ancMode = (obj instanceof Integer) ? (Integer) obj : null;
            if (ancMode != null) {
                GaiaClientApplication.getInstance().audioCurationRepository.setMode(this.context, ancMode);
                // Set only after a mode is sent, so a call with bad arguments does not start the
                // throttle window.
                canChangeANCMode = false;
                // 延迟恢复可操作
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    canChangeANCMode = true;
                }, COMMAND_THROTTLE_DELAY_MS);
            }
        }
    }

    /**
     * Keys come out in slot order because LinkedHashMap keeps insertion order. A byte past the end
     * of the array gives the fallback name without a warning, while 255 or an unmatched value
     * gives the fallback with a warning. For example, a 3-byte array yields TP as DISABLED and
     * ORDER as ON_OFF_TP.
     */
    public final Map<String, String> ancActionsToMap(byte[] rawActions) {
        Map<String, String> result = new LinkedHashMap<>();
        for (int i = 0; i < mANCActionFunctions.length; i++) {
            String key = mANCActionFunctions[i];
            // Masking with 0xFF reads each byte as 0 to 255, so the byte -1 becomes 255.
            Number value = (i < rawActions.length) ? (rawActions[i] & 0xFF) : null;
            if (i == 4) {
                ACOrders order = (value != null && value.intValue() != 255)
                        ? Arrays.stream(ACOrders.values()).filter(it -> it.getValue() == value.intValue()).findFirst().orElse(null)
                        : null;
                if (value == null || order == null) {
                    if (value != null) {
                        Log.w(TAG, "Unexpected ANC order value: " + value + ", fallback to ON_OFF_TP");
                    }
                    result.put(key, "ON_OFF_TP");
                } else {
                    result.put(key, order.name());
                }
            } else {
                ACActions action = (value != null && value.intValue() != 255)
                        ? Arrays.stream(ACActions.values()).filter(it -> it.getValue() == value.intValue()).findFirst().orElse(null)
                        : null;
                if (value == null || action == null) {
                    if (value != null) {
                        Log.w(TAG, "Unexpected ANC action value for " + key + ": " + value + ", fallback to DISABLED");
                    }
                    result.put(key, "DISABLED");
                } else {
                    result.put(key, action.name());
                }
            }
        }
        return result;
    }

    /**
     * Matches the trimmed, upper-cased text against ACActions constant names. A null or unknown
     * name logs a warning and returns the DISABLED value.
     */
    private final byte resolveActionByte(String raw) {
        ACActions action = (raw == null)
                ? null
                : Arrays.stream(ACActions.values())
                .filter(it -> it.name().equals(StringUtils.trim(raw).toString().toUpperCase(Locale.ROOT)))
                .findFirst()
                .orElse(null);
        if (action == null) {
            Log.w(TAG, "Unknown ANC action '" + raw + "', fallback to DISABLED");
        }
        return (byte) (action != null ? action.getValue() : ACActions.DISABLED.getValue());
    }

    /**
     * A name that does not match any ACOrders constant after normalisation logs a warning and
     * returns the ON_OFF_TP value.
     */
    private final byte resolveOrderByte(String raw) {
        String normalized = normalizeOrderName(raw);
        ACOrders order = (normalized == null)
                ? null
                : Arrays.stream(ACOrders.values())
                .filter(it -> it.name().equals(normalized))
                .findFirst()
                .orElse(null);
        if (order == null) {
            Log.w(TAG, "Unknown ANC order '" + raw + "', fallback to ON_OFF_TP");
        }
        return (byte) (order != null ? order.getValue() : ACOrders.ON_OFF_TP.getValue());
    }

    /**
     * Accepts each order name with or without underscores, in any case and with surrounding
     * spaces; for example, " onTpOff " becomes "ONTPOFF" and maps to "ON_TP_OFF". Other input is
     * returned trimmed and upper-cased, and null stays null.
     */
    private final String normalizeOrderName(String raw) {
        String normalized = (raw == null)
                ? null
                : StringUtils.trim(raw).toString().toUpperCase(Locale.ROOT);
        if (normalized != null) {
            switch (normalized) {
                case "ONOFFTP":
                case "ON_OFF_TP":
                    return "ON_OFF_TP";
                case "ONTPOFF":
                case "ON_TP_OFF":
                    return "ON_TP_OFF";
                case "OFFONTP":
                case "OFF_ON_TP":
                    return "OFF_ON_TP";
                case "OFFTPON":
                case "OFF_TP_ON":
                    return "OFF_TP_ON";
                case "TPONOFF":
                case "TP_ON_OFF":
                    return "TP_ON_OFF";
                case "TPOFFON":
                case "TP_OFF_ON":
                    return "TP_OFF_ON";
            }
        }
        return (raw == null) ? null : StringUtils.trim(raw).toString().toUpperCase(Locale.ROOT);
    }

    public static final class Companion {
        public Companion(SyntheticMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
