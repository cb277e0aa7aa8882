/*
 * Runnable whose job depends on mode. Mode 0 calls a TaskCallable and posts the result, together
 * with a callback, to a Handler. Mode 1 flushes a LatencyLogger's pending samples for one event
 * type. Each key's samples are reduced to an average and percentiles, turned into a LogEvent by
 * the zzk reporter, and logged on the ML Kit worker executor. The event type's entry is then
 * dropped.
 */
package unnamed;

import android.os.Handler;

import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.vision.barcode.internal.zzk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.RandomAccess;

public final class ResultDispatcher implements Runnable {
    /**
     * The no-argument constructor sets 0 and the three-argument constructor sets 1. Any value
     * other than 0 takes the latency branch.
     */
    public final int mode;
    /**
     * These three fields are untyped because their meaning depends on mode: in mode 1 they hold
     * the logger, the event type and the reporter.
     */
    public Object source;
    public Object key;
    public Object handler;

    public ResultDispatcher(LatencyLogger task, EventType inputImage, zzk taskCompletionSource) {
        this.mode = 1;
        this.source = task;
        this.key = inputImage;
        this.handler = taskCompletionSource;
    }

    @Override
    public final void run() {
        Object result = null;
        switch (this.mode) {
            case 0:
                try {
                    // If the call throws, result stays null and the callback is still posted, with
                    // null.
                    result = ((TaskCallable) this.source).call();
                } catch (Exception e) {
                }
                ResultCallback callback = (ResultCallback) this.key;
                ((Handler) this.handler).post(new TaskRunnable(10, callback, result));
                return;
            default:
                LatencyLogger logger = (LatencyLogger) this.source;
                EventType eventType = (EventType) this.key;
                zzk reporter = (zzk) this.handler;
                HashMap map = logger.pendingSamples;
                GroupedSamples groupedSamples = (GroupedSamples) map.get(eventType);
                if (groupedSamples != null) {
                    // Each key's group is summarized and reported separately, so one LogEvent is
                    // produced per key.
                    for (Object entryKey : (KeyView) groupedSamples.keys()) {
                        Collection collection = (Collection) groupedSamples.groups.get(entryKey);
                        List group = collection == null ? new ArrayList(3) : (List) collection;
                        // Sort a copy so the grouped samples keep their order.
                        ArrayList samples = new ArrayList<>(group instanceof RandomAccess ? new RandomAccessGroupList(groupedSamples, entryKey, group, null) : new GroupList(groupedSamples, entryKey, group, null));
                        Collections.sort(samples);
                        CallbackRegistry callbackRegistry = new CallbackRegistry();
                        int size = samples.size();
                        int i = 0;
                        long total = 0;
                        // Sums the sample values, for example 10, 20 and 40 give 70.
                        while (i < size) {
                            Object obj = samples.get(i);
                            i++;
                            total += ((Long) obj).longValue();
                        }
                        // This is integer division, so the example gives 23. Masking with
                        // Long.MAX_VALUE clears the sign bit, which makes every stored statistic
                        // non-negative.
                        callbackRegistry.average = (total / samples.size()) & Long.MAX_VALUE;
                        // All percentiles are taken from the sorted copy, from 100 for the maximum
                        // down to 0 for the minimum.
                        callbackRegistry.max = LatencyLogger.percentile(samples, 100.0d) & Long.MAX_VALUE;
                        callbackRegistry.percentile75 = LatencyLogger.percentile(samples, 75.0d) & Long.MAX_VALUE;
                        callbackRegistry.median = LatencyLogger.percentile(samples, 50.0d) & Long.MAX_VALUE;
                        callbackRegistry.percentile25 = LatencyLogger.percentile(samples, 25.0d) & Long.MAX_VALUE;
                        callbackRegistry.min = LatencyLogger.percentile(samples, 0.0d) & Long.MAX_VALUE;
                        LatencyStats latencyStats = new LatencyStats(callbackRegistry);
                        LogEvent logEvent = reporter.zza(entryKey, samples.size(), latencyStats);
                        String tag = logger.getTag();
                        // Logging is handed to the worker executor, so run returns without waiting
                        // for it.
                        MLTaskExecutor.workerThreadExecutor().execute(new LogTask(logger, logEvent, eventType, tag, 8, false));
                    }
                    // The entry is removed only after every key has been reported, so these
                    // samples are flushed once.
                    map.remove(eventType);
                }
                return;
        }
    }

    public ResultDispatcher() {
        this.mode = 0;
    }
}
