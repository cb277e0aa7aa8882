/*
 * Completion listener that, while telemetry is on, builds one telemetry event for a finished API
 * call and sends it to the API manager's handler as message 18. onComplete finds the client for
 * the stored key and requires it to be of the common client base type. It takes timeout, sample
 * rate and retries from the shared telemetry state, or uses defaults when there is none.
 * findTelemetryConfig may veto the call by method id. Status codes then come from the task
 * outcome, and timing fields are filled only when the call is sampled.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.common.api.Status;

public final class TelemetryReporter implements OnCompleteListener {
    public final ApiManager apiManager;
    public final int methodId;
    public final ApiKey apiKey;
    /**
     * A positive duration turns timing on; zero or less keeps it off whatever the state or config
     * says.
     */
    public final long durationMillis;
    /**
     * Elapsed-realtime value at the start of the call; it is subtracted from the current elapsed
     * realtime to get the latency.
     */
    public final long startElapsedMillis;


    /**
     * Returns the client's config only if it is enabled, the method id passes the lists, and the
     * client's request count is below the config's sample rate. When an allowed list exists, the
     * blocked list is ignored. Example: allowed {5, 7} and method 6 gives null; with no allowed
     * list, blocked {6} and method 6 also gives null.
     */
    public static TelemetryConfig findTelemetryConfig(ClientInfo clientInfo, com.google.android.gms.common.internal.a bleStatusCallback, int methodId) {
        TelemetryConfig config;
        if (bleStatusCallback.I == null) {
            config = null;
        } else {
            config = bleStatusCallback.I.config;
        }
        if (config != null && config.enabled) {
            if (config.allowedCodes != null) {  // Used allowedCodes to check
                boolean listed = false;
                for (int code : config.allowedCodes) {
                    if (code == methodId) {
                        listed = true;
                        break;
                    }
                }
                if (!listed) {
                    return null;
                }
            } else if (config.blockedCodes != null) { // Used blockedCodes to check
                for (int code : config.blockedCodes) {
                    if (code == methodId) {
                        return null;
                    }
                }
            }

            // Example: a request count of 3 with sample rate 10 passes, but a count of 10 does
            // not.
            if (clientInfo.requestCount < config.sampleRate) {
                return config;
            }
        }

        return null;
    }

    public TelemetryReporter(ApiManager apiManager, int methodId, ApiKey apiKey, long durationMillis, long startElapsedMillis) {
        this.apiManager = apiManager;
        this.methodId = methodId;
        this.apiKey = apiKey;
        this.durationMillis = durationMillis;
        this.startElapsedMillis = startElapsedMillis;
    }

    @Override
    public final void onComplete(Task task) {
        int intExact;
        long timeSpentFromStartOfResponseMillis;
        long l;
        int method;
        // Every check below returns without sending anything when it fails.
        if (this.apiManager.isTelemetryEnabled()) {
            TelemetryState telemetryState = (TelemetryState) CameraExecutor.getInstance().state;
            // A missing telemetry state counts as enabled; only a state that is present and
            // disabled stops reporting.
            if (telemetryState == null || telemetryState.enabled) {
                /* 1. Check Client is exist */
                ClientInfo clientInfo = (ClientInfo) this.apiManager.clients.get(apiKey);
                if (clientInfo != null) {
                    /* 2. Check Client Type */
                    ApiClient pendingCall = clientInfo.pending;
                    if (pendingCall instanceof com.google.android.gms.common.internal.a) {
                        com.google.android.gms.common.internal.a bleStatusCallback = (com.google.android.gms.common.internal.a) pendingCall;
                        // Sampling starts from whether a duration was given, is then narrowed by
                        // the state, and may be replaced by the config.
                        boolean sampled = (durationMillis > 0L);

                        int clientId = bleStatusCallback.D;

                        int timeoutMillis;
                        int sampleRate;
                        int retries;

                        // The starting status 100 survives only for a canceled task: success sets
                        // 0, and other failures set their own code.
                        int statusCode = 100;
                        int secondaryErrorCode = 0;

                        if (telemetryState != null) {
                            sampled &= telemetryState.sampled;
                            timeoutMillis = telemetryState.timeoutMillis;
                            sampleRate = telemetryState.sampleRate;
                            retries = telemetryState.retries;

                            if (bleStatusCallback.I != null && !bleStatusCallback.c()) {
                                TelemetryConfig config = findTelemetryConfig(clientInfo, bleStatusCallback, this.methodId);
                                if (config == null) {
                                    return; // if not included in telemetry's allowedCodes or included in blockedCodes or requestCount >= sampleRate
                                }
                                // The config replaces the sampling flag and the sample rate but
                                // keeps the state's timeout and retries.
                                sampled = config.sampled && durationMillis > 0;
                                sampleRate = config.sampleRate;
                            }
                        } else {
                            // Defaults when there is no telemetry state: timeout 5000, sample rate
                            // 100, no retries.
                            timeoutMillis = 5000;
                            sampleRate = 100;
                            retries = 0;
                        }

                        if (task.isSuccessful()) {
                            statusCode = 0;
                        } else if (!((TaskImpl) task).canceled) {
                            Exception exception = task.getException();
                            // An ApiException gives its status code and, if it carries an event,
                            // that event's error code, otherwise -1. Any other exception gives
                            // status 101 and -1.
                            if (exception instanceof ApiException) {
                                Status status = ((ApiException) exception).status;
                                statusCode = status.a;
                                Event event = status.d;
                                if (event != null) {
                                    secondaryErrorCode = event.errorCode;
                                } else {
                                    secondaryErrorCode = -1;
                                }
                            } else {
                                statusCode = 101;
                                secondaryErrorCode = -1;
                            }
                        } else {
                            secondaryErrorCode = -1;
                        }

                        // Sampled calls send the given duration, the current wall-clock time and
                        // the latency cast to int; e.g. a start of 1000 with elapsed realtime now
                        // 1250 gives 250. Unsampled calls send -1 and zeros.
                        if (sampled) {
                            long reportedMillis = durationMillis;
                            long startUnixMillis = startElapsedMillis;
                            long currentUnixTimeMillis = System.currentTimeMillis();
                            intExact = (int) (SystemClock.elapsedRealtime() - startUnixMillis);
                            l = reportedMillis;
                            timeSpentFromStartOfResponseMillis = currentUnixTimeMillis;
                        } else {
                            intExact = -1;
                            l = 0;
                            timeSpentFromStartOfResponseMillis = 0;
                        }
                        method = methodId;
                        final TelemetryEvent telemetryEvent = new TelemetryEvent(method, statusCode, secondaryErrorCode, l, timeSpentFromStartOfResponseMillis, null, null, clientId, intExact);
                        final TelemetryMessage telemetryMessage = new TelemetryMessage(telemetryEvent, retries, timeoutMillis, sampleRate);
                        final Handler handler = this.apiManager.handler;
                        // The event is handled later on the manager's handler; message 18 carries
                        // the TelemetryMessage as its object.
                        handler.sendMessage(handler.obtainMessage(18, telemetryMessage));
                    }
                }
            }
        }
    }
}
