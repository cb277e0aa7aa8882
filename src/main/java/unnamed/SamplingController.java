/*
 * Draws two random sampling buckets in [0, 1) and builds trace and network EventTransports that
 * share one ConfigWrapper and the ConfigManager instance. hasGaugesAndSystemEvents tests whether
 * the first metric in a list asks for gauges and system events.
 */
package unnamed;

import android.content.Context;

import java.util.Random;

public final class SamplingController {
    public final double samplingBucket;
    public final double fragmentSamplingBucket;
    public final ConfigManager configManager;
    public EventTransport traceTransport;
    public EventTransport networkTransport;

    public SamplingController(Context context, PerfOptions firebaseOptions) {
        ConfigWrapper remoteConfigWrapper = new ConfigWrapper(11);
        // Random.nextDouble returns a value in [0.0, 1.0), so the range checks below pass for
        // these draws.
        double nextDouble = new Random().nextDouble();
        double nextDouble2 = new Random().nextDouble();
        ConfigManager configManager = ConfigManager.getInstance();


        // Both transports start out null and are set only after both buckets pass their range
        // checks.
        this.traceTransport = null;
        this.networkTransport = null;
        if (0.0d <= nextDouble && nextDouble < 1.0d) {


            if (0.0d <= nextDouble2 && nextDouble2 < 1.0d) {

                this.samplingBucket = nextDouble;
                this.fragmentSamplingBucket = nextDouble2;
                this.configManager = configManager;
                this.traceTransport = new EventTransport(firebaseOptions, remoteConfigWrapper, this.configManager, "Trace");
                this.networkTransport = new EventTransport(firebaseOptions, remoteConfigWrapper, this.configManager, "Network");
                ContextInit.init(context);
                return;
            }
            Log2.fail("Fragment sampling bucket ID should be in range [0.0, 1.0).");
            // A null throw raises a NullPointerException, so a bucket out of range ends the
            // constructor after Log2.fail runs.
            throw null;
        }
        Log2.fail("Sampling bucket ID should be in range [0.0, 1.0).");
        throw null;
    }

    public static boolean hasGaugesAndSystemEvents(MetricList gaugeItems) {
        // Only the first item is inspected. An empty list returns false before get(0) is reached,
        // and a zero verbosity count returns false before getVerbosity is read.
        return gaugeItems.size() > 0 && ((PerfMetric) gaugeItems.get(0)).getVerbosityCount() > 0 && ((PerfMetric) gaugeItems.get(0)).getVerbosity() == SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS;
    }
}
