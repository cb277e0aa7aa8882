package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.native_.NativeMethodDispatcher;
import com.cylevia.moondrop.moondrop_app.native_.handlers.MethodHandler;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The Dart end of a messenger for tests: keeps the app's calls to Dart and answers them, calls the
 * app as Dart does, and runs the main looper while the test waits. Also makes the audio a test
 * plays, and takes what the app plays.
 */
public class DartEnd {
    /** FlutterNative's channel. */
    public static final String CHANNEL = "com.cylevia.moondrop.MethodChannel";
    public static final Object NO_REPLY = new Object();

    public final DartMessenger messenger;
    /** FlutterNative's channel on this messenger, for the handlers a test builds. */
    public final MethodChannel channel;
    /** The app's calls to Dart, in order. */
    public final List<Call> toDart = new CopyOnWriteArrayList<>();
    /** What Dart answers the app's calls with. */
    public Object answer;

    /** A call the app made to Dart. */
    public static final class Call {
        public final String channel;
        public final String method;
        public final Object arguments;

        Call(String channel, MethodCall call) {
            this.channel = channel;
            this.method = call.method;
            this.arguments = call.arguments;
        }

        /** "channel method arguments". */
        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    public DartEnd(DartMessenger messenger) {
        this.messenger = messenger;
        this.channel = new MethodChannel(messenger, CHANNEL);
        messenger.setDartHandler((name, message, reply) -> {
            toDart.add(new Call(name, StandardMethodCodec.INSTANCE.decodeMethodCall(message)));
            reply.reply(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(answer));
        });
    }

    public DartEnd() {
        this(new DartMessenger());
    }

    /** The app's calls so far, as "channel method arguments". */
    public List<String> calls() {
        return toDart.stream().map(Call::toString).collect(Collectors.toList());
    }

    /** FlutterNative's channel answered by the handlers, as FlutterNative joins them. */
    public void serve(MethodHandler... handlers) {
        NativeMethodDispatcher dispatcher = new NativeMethodDispatcher(Arrays.asList(handlers));
        channel.setMethodCallHandler((call, result) -> {
            if (!dispatcher.dispatch(call, result)) {
                result.notImplemented();
            }
        });
    }

    /**
     * Calls a method as Dart does; the reply comes into [0]: its value, "!CODE" for an error,
     * "!OFF_MAIN_THREAD" for a reply not on the main thread, or NO_REPLY. A method the app does not
     * implement fails the test.
     */
    public Object[] send(String channel, String method, Object arguments) {
        Object[] reply = {NO_REPLY};
        messenger.invokeFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = onMain() ? result : "!OFF_MAIN_THREAD";
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = onMain() ? "!" + errorCode : "!OFF_MAIN_THREAD";
            }

            @Override
            public void notImplemented() {
                throw new AssertionError(channel + " " + method + " is not implemented");
            }
        });
        return reply;
    }

    public Object[] send(String method, Object arguments) {
        return send(CHANNEL, method, arguments);
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** send, then runs the main looper until the reply (at most waitMs); the reply, or NO_REPLY. */
    public Object call(String channel, String method, Object arguments, long waitMs) {
        Object[] reply = send(channel, method, arguments);
        runUntil(() -> reply[0] != NO_REPLY, waitMs);
        return reply[0];
    }

    public Object call(String method, Object arguments, long waitMs) {
        return call(CHANNEL, method, arguments, waitMs);
    }

    /** send, then runs the main looper until the reply; fails if none came in 30 s. */
    public Object call(String channel, String method, Object arguments) {
        Object reply = call(channel, method, arguments, 30_000);
        assertTrue("no reply to " + method, reply != NO_REPLY);
        return reply;
    }

    public Object call(String method, Object arguments) {
        return call(CHANNEL, method, arguments);
    }

    /** Whether Dart has been called with the method and arguments that match. */
    public boolean called(String method, Predicate<Map<?, ?>> arguments) {
        return toDart.stream().anyMatch(c -> c.method.equals(method) && arguments.test((Map<?, ?>) c.arguments));
    }

    /** Runs the main looper until Dart is called with the method and arguments that match (at most 30 s); those arguments. */
    public Map<?, ?> awaitCall(String method, Predicate<Map<?, ?>> arguments) {
        waitFor(() -> called(method, arguments));
        return toDart.stream().filter(c -> c.method.equals(method) && arguments.test((Map<?, ?>) c.arguments))
                .map(c -> (Map<?, ?>) c.arguments).findFirst().orElseThrow();
    }

    /**
     * Runs the main looper, moving its clock by step each time (zero: only what is due runs), and
     * sleeps pauseMs in real time in between so other threads work, until done holds or waitMs
     * have passed; whether done holds.
     */
    public static boolean runUntil(BooleanSupplier done, long waitMs, Duration step, long pauseMs) {
        long end = System.currentTimeMillis() + waitMs;
        while (true) {
            if (step.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(pauseMs);
        }
    }

    /** Runs the main looper until done holds or waitMs have passed; whether done holds. */
    public static boolean runUntil(BooleanSupplier done, long waitMs) {
        return runUntil(done, waitMs, Duration.ZERO, 5);
    }

    /** Runs the main looper until done holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", runUntil(done, 30_000));
    }

    /** Sleeps in real time (Robolectric's SystemClock.sleep only moves its own clock). */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What the app writes to its AudioTracks while listening, taken at 5 ms a block or, in real
     * time, in the time the block plays, as a sound card takes it.
     */
    public static class Speaker implements ShadowAudioTrack.OnAudioDataWrittenListener {
        private final ByteArrayOutputStream played = new ByteArrayOutputStream();
        private final boolean realTime;

        public Speaker() {
            this(false);
        }

        public Speaker(boolean realTime) {
            this.realTime = realTime;
        }

        public void listen() {
            ShadowAudioTrack.addAudioDataListener(this);
        }

        public void stop() {
            ShadowAudioTrack.removeAudioDataListener(this);
        }

        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] bytes, AudioFormat format) {
            take(track, bytes, format);
            sleep(realTime ? 1000L * bytes.length / format.getFrameSizeInBytes() / format.getSampleRate() : 5);
        }

        /** Keeps what is played. */
        protected void take(AudioTrack track, byte[] bytes, AudioFormat format) {
            synchronized (played) {
                played.write(bytes, 0, bytes.length);
            }
        }

        /** What has been played so far. */
        public byte[] played() {
            synchronized (played) {
                return played.toByteArray();
            }
        }
    }

    /**
     * A sine of hz, 48 kHz stereo 16-bit, written to dir/name as a WAV file, which the media
     * extractor stand-in serves as PCM: what the app decodes is this sine.
     */
    public static File sine(File dir, String name, int hz, double seconds, double amplitude) throws IOException {
        int frames = (int) Math.round(48000 * seconds);
        ByteBuffer wav = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 2).putInt(48000).putInt(48000 * 4).putShort((short) 4)
                .putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            short s = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / 48000));
            wav.putShort(s).putShort(s);
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /** The root mean square of the left channel in 16-bit stereo PCM, from byte from on. */
    public static double rms(byte[] pcm, int from) {
        ByteBuffer buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        for (int i = from; i + 4 <= pcm.length; i += 4) {
            sum += buffer.getShort(i) * (double) buffer.getShort(i);
        }
        return Math.sqrt(sum / ((pcm.length - from) / 4));
    }

    /** The largest sample of a channel (0 left, 1 right) in 16-bit stereo PCM, from byte from on. */
    public static int peak(byte[] pcm, int channel, int from) {
        ByteBuffer buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        for (int i = from + 2 * channel; i + 2 <= pcm.length; i += 4) {
            peak = Math.max(peak, buffer.getShort(i));
        }
        return peak;
    }
}
