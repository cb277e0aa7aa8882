package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.native_.NativeMethodDispatcher;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The Dart end of FlutterNative's channel for handler tests: the handlers answer through a
 * NativeMethodDispatcher as FlutterNative joins them, and the calls the app makes to Dart are kept.
 * Also makes the audio a test plays.
 */
final class DartEnd {
    static final Object NO_REPLY = new Object();

    final DartMessenger messenger = new DartMessenger();
    final MethodChannel channel = new MethodChannel(messenger, "com.cylevia.moondrop.MethodChannel");
    final List<MethodCall> toDart = new CopyOnWriteArrayList<>();

    DartEnd() {
        messenger.setDartHandler((name, message, reply) -> {
            toDart.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message));
            reply.reply(null);
        });
    }

    void serve(MethodHandler... handlers) {
        NativeMethodDispatcher dispatcher = new NativeMethodDispatcher(Arrays.asList(handlers));
        channel.setMethodCallHandler((call, result) -> {
            if (!dispatcher.dispatch(call, result)) {
                result.notImplemented();
            }
        });
    }

    /**
     * Calls a method as Dart does; the reply comes into [0]: its value, "!CODE" for an error, "-"
     * for not implemented, "!OFF_MAIN_THREAD" for a reply not on the main thread, or NO_REPLY.
     */
    Object[] send(String method, Map<String, ?> arguments) {
        Object[] reply = {NO_REPLY};
        messenger.invokeFromDart("com.cylevia.moondrop.MethodChannel", method, arguments, new MethodChannel.Result() {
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
                reply[0] = "-";
            }
        });
        return reply;
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** send, then runs the main looper until the reply (at most waitMs). */
    Object call(String method, Map<String, ?> arguments, long waitMs) {
        Object[] reply = send(method, arguments);
        runUntil(() -> reply[0] != NO_REPLY, waitMs);
        return reply[0];
    }

    Object call(String method, Map<String, ?> arguments) {
        return call(method, arguments, 30_000);
    }

    /** Runs the main looper until Dart is called with method and arguments that match (at most 30 s); those arguments. */
    Object awaitCall(String method, Predicate<Object> arguments) {
        Predicate<MethodCall> match = c -> c.method.equals(method) && arguments.test(c.arguments);
        runUntil(() -> toDart.stream().anyMatch(match), 30_000);
        return toDart.stream().filter(match).findFirst().orElseThrow().arguments;
    }

    static void runUntil(java.util.function.BooleanSupplier done, long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            sleep(5);
        }
    }

    /** Sleeps in real time (Robolectric's SystemClock.sleep only moves its own clock). */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A sine of hz, 48 kHz stereo 16-bit, written to dir/name and served for that path as an AAC
     * track by Robolectric's MediaExtractor shadow, whose MediaCodec shadow hands the samples on as
     * they are: what the app decodes is this PCM.
     */
    static File sine(File dir, String name, int hz, double seconds, double amplitude) throws IOException {
        int frames = (int) Math.round(48000 * seconds);
        ByteBuffer pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            short s = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / 48000));
            pcm.putShort(s).putShort(s);
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), pcm.array());
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
        format.setLong(MediaFormat.KEY_DURATION, Math.round(seconds * 1_000_000));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, pcm.array());
        return file;
    }

    /** The root mean square of the left channel in 16-bit stereo PCM, from byte from on. */
    static double rms(byte[] pcm, int from) {
        ByteBuffer buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        for (int i = from; i + 4 <= pcm.length; i += 4) {
            sum += buffer.getShort(i) * (double) buffer.getShort(i);
        }
        return Math.sqrt(sum / ((pcm.length - from) / 4));
    }

    /** The largest sample of a channel (0 left, 1 right) in 16-bit stereo PCM, from byte from on. */
    static int peak(byte[] pcm, int channel, int from) {
        ByteBuffer buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        for (int i = from + 2 * channel; i + 2 <= pcm.length; i += 4) {
            peak = Math.max(peak, buffer.getShort(i));
        }
        return peak;
    }
}
