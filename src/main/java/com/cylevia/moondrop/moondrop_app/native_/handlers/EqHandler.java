/*
 * Bridges EQ requests from the Flutter MethodChannel to the application-wide
 * MusicProcessingRepository held by GaiaClientApplication. handleMethod matches the method name
 * and runs a handler. For every method it owns, it answers with success(null) once that handler
 * returns, so replies never carry EQ data or the outcome of a device request. The two PEQ setters
 * hand their parsing and repository call to UsbOtaProbes.startReadOnlyProbe as a lambda, while the
 * fetch and preset calls go straight to the repository. processPresetIndex works in the other
 * direction: it turns a preset value into a list position and pushes it to Flutter as
 * syncEQSelectSet on the main thread.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.repository.musicprocessing.MusicProcessingRepository;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CollectionSizes;
import unnamed.IterableJoins;
import unnamed.UnitResult;
import unnamed.UsbOtaProbes;

/**
 * Handles EQ-related MethodChannel calls from Flutter:
 * getPEQ, sendGetPEQ, setPEQ, setBluetrumPEQ, setEQ, getEQState, getSyncEQState, getSyncSelectSet.
 */
public final class EqHandler implements MethodHandler {
    private static final String TAG = "EqHandler";

    private final Context context;
    /**
     * Used only by processPresetIndex to push the selected preset index back to Flutter.
     */
    private final MethodChannel channel;

    public EqHandler(@NonNull Context context, @NonNull MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    // ========== MethodHandler ==========

    @Override
    public boolean handleMethod(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // A call with no method name is declined so another handler can take it.
        if (methodCall.method == null) {
            return false;
        }
        // Paired names such as getPEQ and sendGetPEQ share one handler. The default case returns
        // false without touching result, leaving the reply to whoever declines or accepts next.
        switch (methodCall.method) {
            case "getPEQ":
            case "sendGetPEQ":
                handleGetPEQ(methodCall, result);
                return true;
            case "setPEQ":
                handleSetPEQ(methodCall);
                result.success(null);
                return true;
            case "setBluetrumPEQ":
                handleSetBluetrumPEQ(methodCall);
                result.success(null);
                return true;
            case "setEQ":
                handleSetEQ(methodCall);
                result.success(null);
                return true;
            case "getEQState":
            case "getSyncEQState":
                handleGetEQState(result);
                return true;
            case "getSyncSelectSet":
                handleGetSyncSelectSet(result);
                return true;
            default:
                return false;
        }
    }

    // ========== Handler methods ==========

    private void handleGetPEQ(MethodCall methodCall, MethodChannel.Result result) {
        MusicProcessingRepository repo = GaiaClientApplication.getInstance().musicProcessingRepository;
        // bandCount is optional: null, zero or a negative count falls back to the no-argument
        // fetch, so 8 asks for eight bands while 0 behaves as if the argument were absent.
        Integer bandCount = methodCall.argument("bandCount");
        if (bandCount != null && bandCount > 0) {
            repo.fetchUserSetConfiguration(bandCount);
        } else {
            repo.fetchUserSetConfiguration();
        }
        result.success(null);
    }

    private void handleSetPEQ(MethodCall methodCall) {
        // Parsing and the repository call run inside the lambda given to startReadOnlyProbe, so
        // the success(null) sent by handleMethod does not report whether the band was written.
        UsbOtaProbes.startReadOnlyProbe(() -> {
            MethodCall call = methodCall;
            // Each value is kept only if it has the exact boxed type expected, and anything else
            // becomes null. A gain sent from Dart as the integer 3 arrives as Integer, fails the
            // Double check and counts as missing.
            Object bcObj = call.argument("bandCount");
            Integer bandCount = bcObj instanceof Integer ? (Integer) bcObj : null;

            Object freqObj = call.argument("freq");
            Integer freq = freqObj instanceof Integer ? (Integer) freqObj : null;

            Object typeObj = call.argument("type");
            Integer type = typeObj instanceof Integer ? (Integer) typeObj : null;

            Object gainObj = call.argument("gain");
            Double gain = gainObj instanceof Double ? (Double) gainObj : null;

            Object qObj = call.argument("q");
            Double q = qObj instanceof Double ? (Double) qObj : null;

            System.out.println("===>setPEQ: bandCount=" + bandCount + ", freq=" + freq + ", type=" + type + ", gain=" + gain + ", q=" + q);

            // All five values are required, and if any is missing the band is left unchanged. The
            // repository takes q before type, unlike the order in which the arguments are read.
            if (bandCount != null && freq != null && q != null && type != null && gain != null) {
                MusicProcessingRepository repo = GaiaClientApplication.getInstance().musicProcessingRepository;
                repo.setUserSetBandGain(bandCount, freq, q, type, gain);
            }
            System.out.println("===>update Peq band succeed");
            return UnitResult.INSTANCE;
        }, 31);
    }

    private void handleSetBluetrumPEQ(MethodCall methodCall) {
        MethodCall call = methodCall;
        // Same deferred pattern as handleSetPEQ, but the per-band data arrives as parallel
        // primitive arrays plus one total gain.
        UsbOtaProbes.startReadOnlyProbe(() -> {
            Object bcObj = call.argument("bandCount");
            Integer bandCount = bcObj instanceof Integer ? (Integer) bcObj : null;

            Object tgObj = call.argument("totalGain");
            Double totalGain = tgObj instanceof Double ? (Double) tgObj : null;

            Object fObj = call.argument("freqs");
            // Only typed arrays pass these checks. With Flutter's standard codec an Int32List or
            // Float64List decodes to int[] or double[], while a plain Dart List decodes to a List
            // and is treated as missing.
            int[] freqs = fObj instanceof int[] ? (int[]) fObj : null;

            Object tObj = call.argument("types");
            int[] types = tObj instanceof int[] ? (int[]) tObj : null;

            Object gObj = call.argument("gains");
            double[] gains = gObj instanceof double[] ? (double[]) gObj : null;

            Object qObj = call.argument("qs");
            double[] qs = qObj instanceof double[] ? (double[]) qObj : null;

            // Nothing is written unless all six values are present; the arrays and bandCount are
            // passed on as they are.
            if (bandCount != null && totalGain != null && freqs != null && qs != null && types != null && gains != null) {
                MusicProcessingRepository repo = GaiaClientApplication.getInstance().musicProcessingRepository;
                repo.setBluetrumBandGain(bandCount, totalGain, freqs, qs, types, gains);
            }
            return UnitResult.INSTANCE;
        }, 31);
    }

    private void handleSetEQ(MethodCall methodCall) {
        Object eqObj = methodCall.argument("eq");
        Integer eq = eqObj instanceof Integer ? (Integer) eqObj : null;
        MusicProcessingRepository repo = GaiaClientApplication.getInstance().musicProcessingRepository;
        repo.selectSet(new PreSet(eq));
    }

    private void handleGetEQState(MethodChannel.Result result) {
        MusicProcessingRepository repo = GaiaClientApplication.getInstance().musicProcessingRepository;
        Log.d(TAG, "getSyncEQState called: sending fetchData() request");
        // fetchData only issues the request; the reply below carries no EQ state.
        repo.fetchData();
        Log.d(TAG, "getSyncEQState: fetchData() called, waiting for EQ_STATE response");
        result.success(null);
    }

    private void handleGetSyncSelectSet(MethodChannel.Result result) {
        Log.d(TAG, "getSyncSelectSet called: sending fetchSelectedSet() request");
        // Like getEQState, this only starts the fetch; the reply is an empty success.
        GaiaClientApplication.getInstance().musicProcessingRepository.fetchSelectedSet();
        Log.d(TAG, "getSyncSelectSet: fetchSelectedSet() called, waiting for callback");
        result.success(null);
    }

    /**
     * Maps QTIL PreSet value to availablePresets index before sending to Flutter.
     */
    public void processPresetIndex(int preSet, @NonNull List<? extends PreSet> availablePresets) {
        Log.d(TAG, "processPresetIndex: preSet: " + preSet + ", availablePresets size: " + availablePresets.size());
        // -1 is the index sent when the list is empty or no preset matches.
        int presetIndex = -1;
        if (!availablePresets.isEmpty()) {
            // Linear search for the first preset whose value equals preSet. With values [0, 3, 5]
            // and preSet 5 the index sent is 2, and when values repeat, the earlier position wins.
            for (int index = 0; index < availablePresets.size(); index++) {
                if (availablePresets.get(index).getValue() == preSet) {
                    presetIndex = index;
                    Log.d(TAG, "processPresetIndex: found presetIndex: " + presetIndex + " for preSet: " + preSet);
                    break;
                }
            }
            if (presetIndex == -1) {
                Log.w(TAG, "processPresetIndex: presetIndex not found for preSet: " + preSet);
                // Log available preset values for debugging
                List<Integer> availableValues = new ArrayList<>(CollectionSizes.sizeOrDefault(availablePresets, 10));
                for (PreSet p : availablePresets) {
                    availableValues.add(p.getValue());
                }
                Log.d(TAG, "processPresetIndex: available preset values: " + IterableJoins.joinToString(availableValues, ", ", null, null, null, 62));
            }
        } else {
            Log.w(TAG, "processPresetIndex: availablePresets is empty");
        }
        Log.d(TAG, "processPresetIndex: sending presetIndex: " + presetIndex + " to Flutter");
        // Goes out on the main thread whichever thread calls this method, with the index under the
        // key value.
        MethodChannelMainKt.invokeOnMain(channel, "syncEQSelectSet", Collections.singletonMap("value", presetIndex));
    }
}
