/*
 * Hosts a native frequency-response graph as a Flutter platform view and drives it over the
 * "GraphView" method channel. updateGraphView loads an original and a target curve from files, can
 * add a parametric-EQ response built from Dart's frequency, gain, Q and filter lists, and hands
 * the arrays to the graph on the main looper. Loading and calculation are given to
 * UsbOtaProbes.startReadOnlyProbe and run under one shared lock; the rising updateSeq counter and
 * the disposed flag let a newer request or dispose drop older ones. Every dropped or failed update
 * still replies to Flutter with null. setDarkMode switches the graph's theme.
 */
package com.cylevia.moondrop.moondrop_app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualcomm.qti.gaiaclient.ui.settings.musicprocessing.plotting.GraphView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ArrayConversions;
import unnamed.CollectionSizes;
import unnamed.EqualityUtils;
import unnamed.KeyValue;
import unnamed.MapFactory;
import unnamed.SyntheticMarker;
import unnamed.UnitValue;
import unnamed.UsbOtaProbes;
import unnamed.ValueTriple;

public final class FlutterGraphView implements PlatformView, MethodChannel.MethodCallHandler {
    @Deprecated
    public static final String TAG = "FlutterGraphView";
    private static final Companion Companion = new Companion(null);

    /**
     * The view returned to Flutter; the code touches it only from the main thread, either directly
     * in the constructor and onMethodCall or through mainHandler.
     */
    private final GraphView graphView;
    /**
     * Resets itself for each custom-curve calculation; used only by buildCustomCurve.
     */
    private final AutoEqLib autoEqLib;
    /**
     * Both the original and the target curve files are loaded through this one instance, one after
     * the other.
     */
    private final AutoEqLib autoEqLibTar;
    /**
     * Lock held for each whole worker run, so the two AutoEqLib instances, which every run resets
     * and reuses, never serve two runs at once.
     */
    private final Object obj;
    private final Handler mainHandler;
    /**
     * Each update takes the next value; a run keeps going only while its value is still the
     * latest. Example: if requests 1 and 2 arrive quickly, run 1 sees 2 from get() and replies
     * null without loading.
     */
    private final AtomicInteger updateSeq;

    /**
     * Volatile because dispose writes it on the main thread and the worker run reads it.
     */
    private volatile boolean disposed;

    /**
     * Registered under the fixed name "GraphView", so every instance on the same messenger shares
     * that channel name.
     */
    private MethodChannel methodChannel;


    public FlutterGraphView(
            @NonNull Context context,
            @NonNull BinaryMessenger messenger,
            int id,
            @Nullable Map<String, ? extends Object> creationParams
    ) {
        this.graphView = new GraphView(context);
        this.autoEqLib = new AutoEqLib();
        this.autoEqLibTar = new AutoEqLib();
        this.obj = new Object();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.updateSeq = new AtomicInteger(0);

        if (creationParams != null) {
            Object isDarkMode = creationParams.get("isDarkMode");
            // The value is cast to String and compared with "true"; any other string gives light
            // mode.
            boolean isDark = ((String) isDarkMode).equals("true");
            this.graphView.setDarkMode(isDark);
        }

        this.methodChannel = new MethodChannel(messenger, "GraphView");
        this.methodChannel.setMethodCallHandler(this);
    }

    @NonNull
    @Override
    public View getView() {
        return this.graphView;
    }

    @Override
    public void dispose() {
        disposed = true;
        // Bumping the counter makes any queued or running update see a stale number; clearing the
        // handler then stops new calls from arriving.
        updateSeq.incrementAndGet();
        methodChannel.setMethodCallHandler((MethodChannel.MethodCallHandler) null);
    }

    @Override
    public void onMethodCall(@NonNull final MethodCall call, @NonNull final MethodChannel.Result result) {
        if (EqualityUtils.areEqual(call.method, "updateGraphView")) {
            final Object uri = call.argument("uri");
            // Arguments that are not Strings become null, and loadCurve treats null as no curve.
            final String uri1 = (uri instanceof String) ? (String) uri : null;
            final Object targetUri = call.argument("targetUri");
            final String targetUri1 = (targetUri instanceof String) ? (String) targetUri : null;

            final Object freqList = call.argument("freqList");
            // Unchecked cast; the elements are only read through Number methods, so both Dart ints
            // and doubles work.
            final List<Number> freqList1 = (freqList instanceof List) ? (List<Number>) freqList : null;
            final Object gainList = call.argument("gainList");
            final List<Number> gainList1 = (gainList instanceof List) ? (List<Number>) gainList : null;
            final Object qList = call.argument("qList");
            final List<Number> qList1 = (qList instanceof List) ? (List<Number>) qList : null;
            final Object filterList = call.argument("filterList");
            final List<Number> filterList1 = (filterList instanceof List) ? (List<Number>) filterList : null;

            final Boolean isSpeaker = call.argument("isSpeaker");
            // A missing isSpeaker means false; it is applied right away on the main thread, before
            // the async work.
            this.graphView.setSpeaker(isSpeaker != null ? isSpeaker : false);

            // Taken on the main thread before the work is handed off, so the order of requests
            // sets the order of the numbers.
            final int seq = this.updateSeq.incrementAndGet();
            final FlutterGraphView self = this;

            // 曲線の読み込みと計算はバックグラウンドで行い、描画はメインスレッドで行う
            UsbOtaProbes.startReadOnlyProbe(() -> {
                try {
                    synchronized(self.obj) {
                        // Checked first under the lock, so a request replaced while it waited for
                        // the lock does no loading.
                        if (self.disposed || seq != self.updateSeq.get()) {
                            self.finish(result);
                            return UnitValue.INSTANCE;
                        }

                        final KeyValue orig = self.loadCurve(self.autoEqLibTar, uri1);
                        final KeyValue tar = self.loadCurve(self.autoEqLibTar, targetUri1);
                        // The custom curve needs the original's x values, so it is built only when
                        // the original loaded.
                        final ValueTriple custom = (orig == null) ? null : self.buildCustomCurve(orig, freqList1, gainList1, qList1, filterList1);

                        self.mainHandler.post(() -> {
                            Double pregain = null;
                            try {
                                // Checked again because dispose or a newer request may have
                                // arrived while the curves were loading.
                                if (self.disposed || seq != self.updateSeq.get()) {
                                    sendNullResult(result);
                                    return;
                                }

                                if (orig != null) {
                                    self.graphView.setOriginalCurve((double[]) orig.key, (double[]) orig.value);
                                }
                                if (tar != null) {
                                    self.graphView.setFixedCoordinates((double[]) tar.key, (double[]) tar.value);
                                }

                                // The editable coordinates prefer the EQ-adjusted curve and fall
                                // back to the plain original; the original is drawn as the
                                // reference curve either way.
                                if (custom != null) {
                                    self.graphView.setCoordinates((double[]) custom.first, (double[]) custom.second);
                                } else if (orig != null) {
                                    self.graphView.setCoordinates((double[]) orig.key, (double[]) orig.value);
                                }

                                if (custom != null) {
                                    System.out.println("===>customPlot: pregain=" + custom.third);
                                    // Sends the adjusted arrays and the pregain to Dart before
                                    // replying to the update call.
                                    self.methodChannel.invokeMethod(
                                            "customPlot",
                                            MapFactory.mapOf(new KeyValue[]{
                                                    new KeyValue("x", custom.first),
                                                    new KeyValue("y", custom.second),
                                                    new KeyValue("pregain", custom.third)
                                            })
                                    );
                                }

                                if (custom != null) {
                                    pregain = (Double) custom.third;
                                }
                                // The reply is the pregain as a Double, or null when no custom
                                // curve was built.
                                result.success(pregain);
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to render graph", e);
                                sendNullResult(result);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to update graph", e);
                    self.finish(result);
                }

                return UnitValue.INSTANCE;
                }, 31);
                return;
            } else if (EqualityUtils.areEqual(call.method, "setDarkMode")) {
                Boolean isDark = (Boolean) call.argument("isDark");
                boolean darkMode = isDark != null ? isDark.booleanValue() : false;

                this.graphView.setDarkMode(darkMode);
                this.graphView.invalidate();
                result.success(null);
                return;
            }

        // Any other method name falls through to here.
        result.notImplemented();
        return;
    }

    /**
     * Resets lib with createDataInstance before each load, so nothing carries over between files.
     * Returns null for a null or empty uri, a failed load, or x and y arrays that are empty or of
     * different lengths, since the graph pairs x[i] with y[i].
     */
    private final KeyValue loadCurve(AutoEqLib lib, String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }

        lib.createDataInstance();
        boolean ok = lib.loadFromFile(uri);
        if (!ok) {
            Log.w(TAG, "Failed to load curve file: " + uri);
            return null;
        }

        double[] xCoords = lib.generateTargetFrequencies(20.0, 20000.0, 768);
        lib.generateInterpolatedData();
        double[] yNorm = lib.normalizeSPLValues(0, 500.0);

        if (xCoords.length == 0 || yNorm.length == 0 || xCoords.length != yNorm.length) {
            Log.w(TAG, "Invalid curve data: " + uri + ", x=" + xCoords.length + ", y=" + yNorm.length);
            return null;
        }

        return new KeyValue(xCoords, yNorm);
    }

    /**
     * Turns the Dart lists into arrays, computes the EQ response at the original curve's x values
     * and adds it point by point to the original y. A missing filterList becomes zeros of the same
     * length as freqs; a missing freq, gain or Q list, an empty freqs, any length mismatch, or a
     * response not matching the original's length gives null. Example: an original y of -3.0 plus
     * a response of 2.5 gives -0.5.
     */
    private final ValueTriple buildCustomCurve(
            KeyValue orig,
            List<? extends Number> freqList,
            List<? extends Number> gainList,
            List<? extends Number> qList,
            List<? extends Number> filterList
    ) {
        if (freqList == null || gainList == null || qList == null) {
            return null;
        }

        // 周波数を(double[])に変換
        List<Double> freqListDouble = new ArrayList<>(CollectionSizes.sizeOrDefault(freqList, 10));

        for (Number num : freqList) {
            freqListDouble.add(num.doubleValue());
        }

        double[] freqs = ArrayConversions.toDoubleArray(freqListDouble);

        // ゲインを(double[])に変換
        List<Double> gainListDouble = new ArrayList<>(CollectionSizes.sizeOrDefault(gainList, 10));

        for (Number num : gainList) {
            gainListDouble.add(num.doubleValue());
        }

        double[] gains = ArrayConversions.toDoubleArray(gainListDouble);

        // Qを(double[])に変換
        List<Double> qListDouble = new ArrayList<>(CollectionSizes.sizeOrDefault(qList, 10));

        for (Number num : qList) {
            qListDouble.add(num.doubleValue());
        }

        double[] qs = ArrayConversions.toDoubleArray(qListDouble);

        // filterを(int[])に変換
        int[] filters;
        if (filterList == null) {
            filters = new int[freqs.length];
        } else {
            List<Integer> filterListInt = new ArrayList<>(CollectionSizes.sizeOrDefault(filterList, 10));

            for (Number num : filterList) {
                filterListInt.add(Integer.valueOf(num.intValue()));
            }

            filters = ArrayConversions.toIntArray(filterListInt);
        }

        if (freqs.length == 0 || gains.length != freqs.length || qs.length != freqs.length || filters.length != freqs.length) {
            return null;
        }

        this.autoEqLib.createDataInstance();

        final double sampleRate = 48000.0;

        double[] freqListX = (double[]) orig.key;
        double[] peqY = this.autoEqLib.calculatePeqFr(sampleRate, freqListX, freqs, gains, qs, filters);
        if (peqY == null || peqY.length == 0) {
            return null;
        }

        double[] origYCurve = (double[]) orig.value;
        if (peqY.length != origYCurve.length) {
            return null;
        }

        // Computed from the EQ response alone, not from the summed curve.
        final double peqPregain = this.autoEqLib.calculatePeqPregain(peqY);

        // The lengths were checked equal above, so this is the full length of both arrays.
        int outCount = Math.min(origYCurve.length, peqY.length);
        List<Double> adjustedList = new ArrayList<>(outCount);
        for (int i = 0; i < outCount; i++) {
            adjustedList.add(origYCurve[i] + peqY[i]);
        }

        double[] adjustedY = ArrayConversions.toDoubleArray(adjustedList);
        return new ValueTriple(freqListX, adjustedY, peqPregain);
    }

    private final void finish(MethodChannel.Result result) {
        // Posted to the main looper so that the null reply is sent on the platform thread, as
        // Flutter channel replies expect.
        this.mainHandler.post(() -> sendNullResult(result));
    }

    private static final void sendNullResult(MethodChannel.Result result) {
        result.success(null);
    }




    public static final class Companion {
        private Companion() {
        }

        // synthetic constructor
        public Companion(SyntheticMarker marker) {
            this();
        }
    }
}
