/*
 * Bundles unrelated callbacks into one class whose int variant, fixed at construction, picks the
 * branch that create, invoke, apply and get run, while run, onIterationFinished and then ignore
 * it. A variant only has meaning inside one method's switch, so each instance is paired with the
 * method it will be handed to. The static helpers build a message by appending values to a prefix
 * and throw it, so none of them returns normally.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.cylevia.moondrop.moondrop_app.native_.handlers.DeviceInfoHandler;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PluginStarter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

public final class DispatchAdapter implements ValueSupplier, ObjectFactory, PluginStarter.OnErrorRunnable, Transformer, IterationListener, ListenerEvent, ListenerCallback, TaskContinuation {
    /**
     * Shared selector for every switch, and unmatched values fall to each default: an instance
     * built with 0 gives a random Base64 string from get but the FirebasePerfRegistrar.a result
     * from create.
     */
    public final int variant;

    public DispatchAdapter(int index) {
        this.variant = index;
    }

    public static void throwRejectedExecution(Object executorName) {
        throw new RejectedExecutionException(executorName + " is shutting down");
    }

    /**
     * The message is the prefix followed by sessionId's string form, so prefix "Bad id " and id 7
     * give "Bad id 7".
     */
    public static void throwIllegalState(Object sessionId, String message) {
        throw new IllegalStateException(new StringBuilder(message).append(sessionId).toString().toString());
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    /**
     * Appends ch as a char after sessionId, so ch 65 adds the letter A.
     */
    public static void throwIllegalStateChar(String message, int ch, Object sessionId) {
        throw new IllegalStateException(new StringBuilder(message).append(sessionId).append((char) ch).toString().toString());
    }

    public static void throwIllegalArgument(String message, Object sessionId, Object errorText, Object value, Object extra) {
        throw new IllegalArgumentException(new StringBuilder(message).append(sessionId).append(errorText).append(value).append(extra).toString());
    }

    public static void throwIoException(Object sessionId, String message) throws IOException {
        throw new IOException(new StringBuilder(message).append(sessionId).toString());
    }

    public static void throwRuntimeWithMessage(Object sessionId, String message) {
        throw new RuntimeException(new StringBuilder(message).append(sessionId).toString());
    }

    @Override
    public final void run(Reason p0) {
        DeviceInfoHandler.handleStartError(p0);
    }

    /**
     * Casts p0 to PlayerEventListener, so any other type fails with ClassCastException.
     */
    @Override
    public final void onIterationFinished(Object p0, EventFlagSet p1) {
        ((PlayerEventListener) p0).onEventsFinished();
    }

    @Override
    public final Object create(DependencyContainer p0) {
        // p0 is cast to UpgradeManager in case 1, case 26 and the default, so those variants need
        // that container type.
        switch (this.variant) {
            case 1:
                QualifiedType logTypesProviderType = QualifiedType.of(LogTypesProvider.class);
                Set<LogTypesProvider> logTypesProviders = ((UpgradeManager) p0).getSet(logTypesProviderType);
                AndroidClock androidClock = AndroidClock.instance;
                // Double-checked lazy creation: the unlocked read skips the lock once the clock
                // exists, and the second read under the lock stops two threads that both saw null
                // from each installing a clock.
                if (androidClock == null) {
                    synchronized (AndroidClock.class) {
                        AndroidClock from = AndroidClock.instance;
                        androidClock = from;
                        if (from == null) {
                            androidClock = new AndroidClock(0);
                            AndroidClock.instance = androidClock;
                        }
                    }
                }
                return new LogTypeRegistry(logTypesProviders, androidClock);
            case 9:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 10:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 11:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 12:
                LazyValue executor = ExecutorsRegistrar.a;
                // Returns the shared immediate executor instead of one of the scheduled executors
                // from the lazy holders.
                return ImmediateExecutor.INSTANCE;
            case 26:
                return FirebaseInstallationsRegistrar.a((UpgradeManager) p0);
            default:
                return FirebasePerfRegistrar.a((UpgradeManager) p0);
        }
    }

    @Override
    public final void invoke(Object p0) {
        switch (this.variant) {
            // Reports a release timeout to the listener as a PlaybackFailure, passing the numeric
            // codes through as given.
            case 16:
                ((PlayerEventListener) p0).onError(new PlaybackFailure(2, new PlayerTimeoutException("Player release timed out.", 0), 1003));
                return;
            default:
                PlayerEventListener listener = (PlayerEventListener) p0;
                // getClass only forces a NullPointerException on a null listener; nothing else
                // happens.
                listener.getClass();
                return;
        }
    }

    @Override
    public final Object apply(Object firstArg) {
        switch (this.variant) {
            case 7:
                SessionEvent sessionEvent = (SessionEvent) firstArg;
                EventEncoder encoder = SessionEvents.encoder;
                encoder.getClass();
                StringWriter stringWriter = new StringWriter();
                try {
                    // Serializes the event as JSON into the in-memory writer, using the encoder
                    // maps and null handling from the shared encoder's config; an IOException
                    // stops writing, and whatever text was written is still returned.
                    JsonEventWriter eventWriter = new JsonEventWriter(stringWriter, ((JsonEncoderConfig) encoder.config).objectEncoders, ((JsonEncoderConfig) encoder.config).valueEncoders, ((JsonEncoderConfig) encoder.config).fallbackEncoder, ((JsonEncoderConfig) encoder.config).ignoreNulls);
                    eventWriter.add(sessionEvent);
                    eventWriter.finish();
                    eventWriter.writer.flush();
                } catch (IOException e) {
                }
                String stringWriter2 = stringWriter.toString();
                stringWriter2.getClass();
                Log.d("EventGDTLogger", "Session Event Type: " + sessionEvent.eventType.name());
                // Returns the JSON text as bytes in Encodings.DEFAULT_CHARSET after logging the
                // event type.
                return stringWriter2.getBytes(Encodings.DEFAULT_CHARSET);
            default:
                CollectorSource source = (CollectorSource) firstArg;
                return new AnalyticsCollector(source);
        }
    }

    @Override
    public final PendingTask then(Object p0) {
        TaskInput variant = (TaskInput) p0;

        // Completes at once with a null result, whatever input arrives.
        return TaskResults.completed(null);
    }

    @Override
    public final Object get() {
        switch (variant) {
            case 0:
                byte[] randomBytes = new byte[12];
                CacheTracker.RANDOM.nextBytes(randomBytes);
                // 12 random bytes are a multiple of 3, so they encode to 16 Base64 characters with
                // no padding.
                return Base64.encodeToString(randomBytes, 10);
            default:
                FotaStatus2 fotaStatus2 = new FotaStatus2();
                // Builds a BufferingPolicy with fixed sizes and durations and a fresh FotaStatus2
                // on each call.
                return new BufferingPolicy(fotaStatus2, 50000, 1000, 50000, 50000, 1000, 1000, 2000, 1000, -1, false, true, 0, BufferingMode.STANDARD);
        }
    }

    /**
     * The first argument is not stored; only obj sets the variant.
     */
    public DispatchAdapter(Object variant, int obj) {
        this.variant = obj;
    }
}
