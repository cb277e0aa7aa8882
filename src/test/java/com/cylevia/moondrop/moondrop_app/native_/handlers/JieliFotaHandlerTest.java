package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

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
    private static final String ADDRESS = "20:4E:71:0A:0B:0C";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartEnd dart = new DartEnd();
    private JieliEarbud earbud;

    @Before
    public void buildHandler() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        earbud = new JieliEarbud(ADDRESS, "JL Earbud");
        earbud.attach();
        new FlutterNative(dart.messenger, context);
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
        assertEquals(true, dart.call("startJieliFota", start(image, target.address, transport)));
        DartEnd.waitFor(() -> seen("FINISH") || seen("ERROR"));

        List<String> order = new ArrayList<>();
        for (Map<?, ?> state : states()) {
            if (order.isEmpty() || !order.get(order.size() - 1).equals(state.get("state"))) {
                order.add((String) state.get("state"));
            }
        }
        assertEquals(expected, order);
        assertEquals(100, states().get(states().size() - 2).get("progress"));
        DartEnd.waitFor(() -> target.firmware().length > 0);
        assertArrayEquals(image, target.firmware());
    }

    @Test
    public void cancelMidwayStops() throws Exception {
        byte[] image = firmware(2 * 1024 * 1024 + 1024); // over 2 MiB: read from the file block by block
        assertEquals(true, dart.call("startJieliFota", start(image, ADDRESS, "spp")));
        DartEnd.waitFor(() -> states().stream().anyMatch(s -> "PROGRESS".equals(s.get("state")) && (Integer) s.get("progress") > 0));
        assertEquals(true, dart.call("cancelJieliFota", null));

        DartEnd.waitFor(() -> seen("STOP") && !earbud.isUpdating());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(seen("FINISH"));
        assertEquals(0, earbud.firmware().length);
    }

    @Test
    public void anUnknownAddressEndsInError() throws Exception {
        assertEquals(true, dart.call("startJieliFota", start(firmware(1024), "20:4E:71:0A:0B:99", "spp")));
        DartEnd.waitFor(() -> seen("ERROR"));
        assertEquals("CONNECTING", states().get(0).get("state"));
        assertEquals("Bluetooth connection failed or timed out", states().get(states().size() - 1).get("errorDescription"));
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

    /** The syncJieliOTA events so far. */
    private List<Map<?, ?>> states() {
        return dart.toDart.stream().filter(c -> c.method.equals("syncJieliOTA")).<Map<?, ?>>map(c -> (Map<?, ?>) c.arguments).toList();
    }

    private boolean seen(String state) {
        return states().stream().anyMatch(s -> state.equals(s.get("state")));
    }
}
