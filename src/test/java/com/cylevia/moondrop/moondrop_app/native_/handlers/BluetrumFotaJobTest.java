package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.BluetrumEarbud;

/**
 * The Bluetrum SPP firmware update from the Dart end, with FlutterNative parsing the earbud's
 * packets for BluetrumFotaHandler, against the earbud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetrumFotaJobTest {
    private static final String ADDRESS = "C0:FF:EE:00:B7:01";

    private final GaiaBench bench = new GaiaBench();
    private BluetrumEarbud earbud;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        earbud = (BluetrumEarbud) new BluetrumEarbud(ADDRESS, "Earbud").attach();
        new FlutterNative(bench.messenger, RuntimeEnvironment.getApplication());
    }

    /** The syncBlueOTA events so far, as "STATE progress" or "ERROR description". */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (DartEnd.Call call : bench.toDart) {
            if (call.method.equals("syncBlueOTA")) {
                Map<?, ?> event = (Map<?, ?>) call.arguments;
                states.add(event.get("state") + " " + ("ERROR".equals(event.get("state")) ? event.get("errorDescription") : event.get("progress")));
            }
        }
        return states;
    }

    /** Lets the main looper's clock run while the earbud answers on its own thread. */
    private static void runUntil(BooleanSupplier done) {
        assertTrue("timed out", DartEnd.runUntil(done, 30_000, Duration.ofMillis(10), 2));
    }

    private void runUntilState(String state) {
        runUntil(() -> states().stream().anyMatch(s -> s.startsWith(state)));
    }

    private static byte[] firmware(File file, int size) throws Exception {
        byte[] image = new byte[size];
        new Random(size).nextBytes(image);
        Files.write(file.toPath(), image);
        return image;
    }

    @Test
    public void readsTheVersionThenUpdatesTheEarbud() throws Exception {
        int v = BluetrumEarbud.VERSION;
        String version = (v >> 12 & 15) + "." + (v >> 8 & 15) + "." + (v >> 4 & 15) + "." + (v & 15);
        bench.call("getBluetrumInfo", Map.of("fotaAddress", ADDRESS));
        runUntil(() -> bench.called("syncBluetrumVersion", a -> version.equals(a.get("bluetrumVersion"))));

        // the last block fits one packet, so its progress goes out apart from the others
        File file = File.createTempFile("firmware", ".bin");
        byte[] image = firmware(file, 2 * BluetrumEarbud.BLOCK_SIZE + 100);
        Map<String, String> arguments = Map.of("fotaAddress", ADDRESS, "uriStr", file.getPath());
        bench.call("initBluetrumFota", arguments);
        bench.call("startFota", arguments);
        runUntilState("FINISH");
        List<String> states = states();
        assertEquals(List.of("READY 0", "START 0"), states.subList(0, 2));
        assertEquals(List.of("PROGRESS 100", "FINISH 100"), states.subList(states.size() - 2, states.size()));
        assertArrayEquals(image, earbud.image());
    }

    @Test
    public void resumesAfterAPauseThenRefusesTheImageItHolds() throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        byte[] image = firmware(file, 6 * BluetrumEarbud.BLOCK_SIZE + 100);
        Map<String, String> arguments = Map.of("fotaAddress", ADDRESS, "uriStr", file.getPath());
        bench.call("initBluetrumFota", arguments);
        runUntilState("PROGRESS");
        earbud.pause();
        runUntilState("PAUSE");
        earbud.resume();
        runUntilState("FINISH");
        assertTrue(states().contains("CONTINUE 0"));
        assertArrayEquals(image, earbud.image());

        bench.toDart.clear();
        bench.call("initBluetrumFota", arguments);
        runUntilState("ERROR");
        assertEquals("ERROR Device refused", states().get(states().size() - 1));
    }
}
