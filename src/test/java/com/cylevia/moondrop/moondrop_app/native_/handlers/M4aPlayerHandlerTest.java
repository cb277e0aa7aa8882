package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.cylevia.moondrop.moondrop_app.DartEnd;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DRC-free player through M4aPlayerHandler as FlutterNative builds it. */
@RunWith(RobolectricTestRunner.class)
public class M4aPlayerHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartEnd dart = new DartEnd();
    private final DartEnd.Speaker speaker = new DartEnd.Speaker();

    @Before
    public void setUp() {
        dart.serve(new M4aPlayerHandler(RuntimeEnvironment.getApplication(), dart.channel));
        speaker.listen();
    }

    @After
    public void tearDown() {
        dart.call("drcFreeM4aStop", null);
        speaker.stop();
    }

    private int playedBytes() {
        return speaker.played().length;
    }

    @Test
    public void playsPausesSeeksAndEndsAtItsGain() throws Exception {
        File file = DartEnd.sine(folder.getRoot(), "tone.wav", 1000, 2.0, 0.8);
        assertNull(dart.call("drcFreeM4aPlay", Map.of("path", file.getPath(), "loop", false, "volume", 0.5, "gainCompensationDb", -6.0206)));
        assertEquals(2000L, dart.call("drcFreeM4aGetDuration", null));
        DartEnd.runUntil(() -> playedBytes() > 0, 5000);
        assertNull(dart.call("drcFreeM4aPause", null));
        Thread.sleep(100); // a block on its way when the pause came
        int pausedAt = playedBytes();
        Thread.sleep(100);
        assertEquals(pausedAt, playedBytes());
        assertNull(dart.call("drcFreeM4aSeek", Map.of("positionMs", 1500)));
        assertEquals(1500L, dart.call("drcFreeM4aGetPosition", null));
        assertNull(dart.call("drcFreeM4aSetVolume", Map.of("volume", 1.0)));
        assertNull(dart.call("drcFreeM4aResume", null));

        assertEquals(Map.of("path", file.getPath()), dart.awaitCall("drcFreeM4aCompleted", a -> true));
        assertEquals(2000L, dart.call("drcFreeM4aGetPosition", null));
        // -6.02 dB halves the 0.8 sine.
        assertEquals(13107, DartEnd.peak(speaker.played(), 0, 0), 40);
        assertNull(dart.call("drcFreeM4aStop", null));
        assertEquals(0L, dart.call("drcFreeM4aGetDuration", null));
    }

    @Test
    public void loopsUntilLoopIsTurnedOff() throws Exception {
        File file = DartEnd.sine(folder.getRoot(), "short.wav", 1000, 0.1, 0.5); // 19200 bytes
        assertNull(dart.call("drcFreeM4aPlay", Map.of("path", file.getPath())));
        DartEnd.runUntil(() -> playedBytes() > 3 * 19200, 5000);
        assertTrue(playedBytes() > 3 * 19200);
        assertNull(dart.call("drcFreeM4aSetLoop", Map.of("loop", false)));
        assertEquals(Map.of("path", file.getPath()), dart.awaitCall("drcFreeM4aCompleted", a -> true));
    }

    @Test
    public void afterALoopThePositionIsInThePassPlaying() throws Exception {
        File file = DartEnd.sine(folder.getRoot(), "tone.wav", 1000, 2.0, 0.5); // 384000 bytes
        assertNull(dart.call("drcFreeM4aPlay", Map.of("path", file.getPath())));
        DartEnd.runUntil(() -> playedBytes() > 1.25 * 384000, 10_000);
        assertNull(dart.call("drcFreeM4aPause", null));
        assertNull(dart.call("drcFreeM4aSetLoop", Map.of("loop", false)));
        Thread.sleep(100); // a block on its way when the pause came
        long playedMs = playedBytes() / 4 * 1000L / 48000;
        assertEquals(playedMs - 2000, ((Number) dart.call("drcFreeM4aGetPosition", null)).longValue(), 25);
    }

    @Test
    public void aMissingPathOrFileIsAnError() {
        assertEquals("!INVALID_ARGUMENT", dart.call("drcFreeM4aPlay", Map.of("loop", true)));
        assertEquals("!DRC_FREE_M4A_PLAY_FAILED", dart.call("drcFreeM4aPlay", Map.of("path", folder.getRoot() + "/none.m4a")));
    }
}
