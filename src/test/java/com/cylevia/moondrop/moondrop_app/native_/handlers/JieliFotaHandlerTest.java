package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standins.JieliEarbud;
import standins.JieliGattEarbud;

/** The Jieli firmware update, called from the Dart end through FlutterNative's channel. */
@RunWith(RobolectricTestRunner.class)
public class JieliFotaHandlerTest {
    private static final String CHANNEL = "com.cylevia.moondrop.MethodChannel";
    private static final String ADDRESS = "20:4E:71:0A:0B:0C";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartMessenger messenger = new DartMessenger();
    private final List<Map<?, ?>> states = new CopyOnWriteArrayList<>();
    private JieliEarbud earbud;

    @Before
    public void buildHandler() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        earbud = new JieliEarbud(ADDRESS, "JL Earbud");
        earbud.attach();
        new FlutterNative(messenger, context);
        messenger.setDartHandler((name, message, reply) -> {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
            if (call.method.equals("syncJieliOTA")) {
                states.add((Map<?, ?>) call.arguments);
            }
            reply.reply(null);
        });
    }

    @After
    public void detach() {
        earbud.detach();
    }

    @Test
    public void updatesTheEarbudOverSpp() throws Exception {
        updates(earbud, "spp", List.of("CONNECTING", "READY", "PROGRESS", "FINISH"));
    }

    @Test
    public void aSingleBackupEarbudTakesTheImageInItsLoader() throws Exception {
        earbud.otaSettings = new byte[]{0, 1, 2, 0}; // single backup, its loader over SPP
        updates(earbud, "spp", List.of("CONNECTING", "READY", "CONTINUE", "PROGRESS", "FINISH"));
    }

    @Test
    public void updatesTheEarbudOverBle() throws Exception {
        JieliGattEarbud overGatt = new JieliGattEarbud("20:4E:71:0A:0B:1C", "JL Earbud");
        overGatt.attach();
        updates(overGatt, "ble", List.of("CONNECTING", "READY", "PROGRESS", "FINISH"));
    }

    /** The states in order, PROGRESS up to 100 before FINISH; then the earbud runs the image. */
    private void updates(JieliEarbud target, String transport, List<String> expected) throws Exception {
        byte[] image = firmware(16 * 1024);
        assertEquals(true, call("startJieliFota", start(image, target.address, transport)));
        waitFor(() -> seen("FINISH") || seen("ERROR"));

        List<String> order = new ArrayList<>();
        for (Map<?, ?> state : states) {
            if (order.isEmpty() || !order.get(order.size() - 1).equals(state.get("state"))) {
                order.add((String) state.get("state"));
            }
        }
        assertEquals(expected, order);
        assertEquals(100, states.get(states.size() - 2).get("progress"));
        waitFor(() -> target.firmware().length > 0);
        assertArrayEquals(image, target.firmware());
    }

    @Test
    public void cancelMidwayStops() throws Exception {
        byte[] image = firmware(2 * 1024 * 1024 + 1024); // over 2 MiB: read from the file block by block
        assertEquals(true, call("startJieliFota", start(image, ADDRESS, "spp")));
        waitFor(() -> states.stream().anyMatch(s -> "PROGRESS".equals(s.get("state")) && (Integer) s.get("progress") > 0));
        assertEquals(true, call("cancelJieliFota", null));

        waitFor(() -> seen("STOP") && !earbud.isUpdating());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(seen("FINISH"));
        assertEquals(0, earbud.firmware().length);
    }

    @Test
    public void anUnknownAddressEndsInError() throws Exception {
        assertEquals(true, call("startJieliFota", start(firmware(1024), "20:4E:71:0A:0B:99", "spp")));
        waitFor(() -> seen("ERROR"));
        assertEquals("CONNECTING", states.get(0).get("state"));
        assertEquals("Bluetooth connection failed or timed out", states.get(states.size() - 1).get("errorDescription"));
    }

    private Map<String, Object> start(byte[] image, String address, String transport) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), image);
        return Map.of("uriStr", "file://" + file.getPath(), "address", address, "name", "JL Earbud", "transport", transport);
    }

    private static byte[] firmware(int size) {
        byte[] image = new byte[size];
        new Random(size).nextBytes(image);
        return image;
    }

    private boolean seen(String state) {
        return states.stream().anyMatch(s -> state.equals(s.get("state")));
    }

    /** Calls from the Dart end and waits for the reply; an error reply fails. */
    private Object call(String method, Object arguments) {
        Object[] reply = new Object[1];
        boolean[] done = new boolean[1];
        messenger.invokeFromDart(CHANNEL, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
                done[0] = true;
            }

            @Override
            public void error(String code, String message, Object details) {
                throw new AssertionError(code + " " + message);
            }

            @Override
            public void notImplemented() {
                throw new AssertionError(method + " not implemented");
            }
        });
        waitFor(() -> done[0]);
        return reply[0];
    }

    /** Runs the main looper until the condition holds (events come back on it). */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
