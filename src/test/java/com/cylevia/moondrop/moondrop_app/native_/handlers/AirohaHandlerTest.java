package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.repository.connection.Device;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.AirohaEarbud;
import standins.GaiaEarbud;
import unnamed.ConnectionListener;
import unnamed.ConnectionManager;
import unnamed.ConnectionSession;
import unnamed.SampleRate;
import unnamed.SessionState2;

/**
 * The vendor SPP (Airoha) jobs from the Dart end, on AirohaHandler as FlutterNative builds it at
 * the start, against the earbud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AirohaHandlerTest {
    private static final String ADDRESS = "C0:FF:EE:00:A1:01";
    private static final Map<String, String> EARBUD = Map.of("address", ADDRESS, "name", "Earbud");

    private final GaiaBench bench = new GaiaBench();
    /** The link statuses a listener of the connector hears. */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private AirohaEarbud earbud;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        earbud = (AirohaEarbud) new AirohaEarbud(ADDRESS, "Earbud").attach();
        new FlutterNative(bench.messenger, RuntimeEnvironment.getApplication());
        SessionState2.instance.connector.registerConnectionListener2(new ConnectionListener() {
            @Override
            public void onStatusChanged(int status) {
                statuses.add(status);
            }

            @Override
            public void onDataReceived(AirohaBaseMsg message) {
            }
        });
    }

    /** Calls as Dart does; when a reply is awaited, runs until it comes: the value, or "!CODE". */
    private Object call(String method, Map<String, ?> arguments, boolean awaitReply) {
        Object[] reply = bench.send(method, arguments);
        if (awaitReply) {
            runUntil(() -> reply[0] != DartEnd.NO_REPLY);
        }
        return reply[0];
    }

    /** Lets the main looper's clock run while the earbud answers on its own thread. */
    private void runUntil(BooleanSupplier done) {
        boolean held = DartEnd.runUntil(done, 30_000, Duration.ofMillis(20), 2);
        assertTrue("timed out; Dart heard " + events(), held);
    }

    /** syncAirohaProgress and syncAirohaStatus as "progress N", "STATUS" or "EXCEPTION message". */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (DartEnd.Call call : bench.toDart) {
            Map<?, ?> arguments = (Map<?, ?>) call.arguments;
            if (call.method.equals("syncAirohaProgress")) {
                events.add("progress " + arguments.get("progress"));
            } else if (call.method.equals("syncAirohaStatus")) {
                events.add(arguments.containsKey("message") ? arguments.get("status") + " " + arguments.get("message") : (String) arguments.get("status"));
            }
        }
        return events;
    }

    private static File firmware() throws Exception {
        byte[] image = new byte[20_000];
        for (int i = 512; i < image.length; i++) {
            image[i] = (byte) (i * 31 + i / 7);
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), image);
        return file;
    }

    /** Starts a transfer and runs until it is over, done or failed. */
    private void transfer(File file) {
        bench.toDart.clear();
        call("airohaStartFota", Map.of("uriStr", file.getPath()), false);
        runUntil(() -> events().stream().anyMatch(e -> e.equals("STATUS_SUCCEED") || e.startsWith("EXCEPTION")));
    }

    @Test
    public void connectReportsTheLinkUp() {
        call("airohaConnectBT", EARBUD, false);
        runUntil(() -> statuses.contains(1012));
        assertEquals(List.of(1011, 1012), statuses);
        assertTrue(earbud.isConnected());
    }

    @Test
    public void aSecondConnectWhileTheLinkOpensKeepsThatLink() {
        earbud.holdConnect();
        call("airohaConnectBT", EARBUD, false);
        ConnectionManager links = SessionState2.instance.connector.linker;
        ConnectionSession opening = links.findConnection(ADDRESS);
        call("airohaConnectBT", EARBUD, false);
        assertSame(opening, links.findConnection(ADDRESS));
        earbud.answer();
        runUntil(() -> statuses.contains(1012));
        assertTrue(earbud.isConnected());
    }

    @Test
    public void connectToAnAddressWithNoDeviceFails() {
        call("airohaConnectBT", Map.of("address", "C0:FF:EE:00:A1:99", "name", "None"), false);
        runUntil(() -> statuses.size() == 2);
        assertTrue(statuses.toString(), statuses.get(1) >= 1031 && statuses.get(1) <= 1033);
    }

    @Test
    public void readsTheVersionThenUpdatesAndAppliesTheFirmware() throws Exception {
        assertEquals(true, call("airohaPrepareFota", EARBUD, true));
        assertEquals(Map.of("version", AirohaEarbud.VERSION), call("airohaGetOtaVersion", null, true));
        // Two reads at once are both answered. Which of them gets the version is not fixed: the
        // SDK's stage queue can drop a read that starts right as the one before it ends.
        Object[] first = bench.send("airohaGetOtaVersion", null);
        Object[] second = bench.send("airohaGetOtaVersion", null);
        runUntil(() -> first[0] != DartEnd.NO_REPLY && second[0] != DartEnd.NO_REPLY);
        assertNotSame(DartEnd.NO_REPLY, first[0]);
        assertNotSame(DartEnd.NO_REPLY, second[0]);
        File file = firmware();
        transfer(file);
        List<String> events = events();
        assertEquals("STATUS_STARTED", events.get(0));
        assertEquals(List.of("progress 100", "STATUS_SUCCEED"), events.subList(events.size() - 2, events.size()));
        byte[] image = Files.readAllBytes(file.toPath());
        assertArrayEquals(image, earbud.image(0, image.length));
        assertArrayEquals(image, earbud.image(1, image.length));

        bench.toDart.clear();
        call("airohaApplyNewFirmware", null, false);
        runUntil(() -> earbud.resets() == 1 && !events().isEmpty());
        assertTrue(earbud.committed());
        assertEquals(List.of("STATUS_REBOOT"), events());
    }

    @Test
    public void anImageTheEarbudHoldsIsNeitherErasedNorWrittenAgain() throws Exception {
        call("airohaPrepareFota", EARBUD, true);
        File file = firmware();
        transfer(file);
        int erases = earbud.erases();
        int programs = earbud.programs();
        transfer(file);
        assertTrue(events().contains("STATUS_SUCCEED"));
        assertEquals(erases, earbud.erases());
        assertEquals(programs, earbud.programs());
    }

    @Test
    public void aBatteryUnderTheThresholdStopsTheUpdate() throws Exception {
        earbud.batteryLevel = 10;
        call("airohaPrepareFota", EARBUD, true);
        transfer(firmware());
        assertTrue(events().toString(), events().contains("EXCEPTION"));
        assertEquals(0, earbud.programs());
    }

    @Test
    public void prepareWithoutAnAddressIsRefused() {
        assertEquals("!INVALID_DEVICE", call("airohaPrepareFota", Map.of("name", "Earbud"), true));
    }

    @Test
    public void startWithAMissingFileReportsTheException() {
        call("airohaPrepareFota", EARBUD, true);
        transfer(new File("/no/such/firmware.bin"));
        List<String> events = events();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("EXCEPTION /no/such/firmware.bin"));
    }

    @Test
    public void peqCoefficientsOfEachRateReachTheGaiaEarbud() {
        GaiaEarbud gaia = GaiaBench.earbud("C0:FF:EE:00:A1:02");
        GaiaClientApplication.getInstance().connectionRepository.connect(RuntimeEnvironment.getApplication(),
                new Device("Earbud", "C0:FF:EE:00:A1:02", BluetoothType.CLASSIC));
        runUntil(() -> GaiaClientApplication.getInstance().featuresRepository.isFeatureAvailable(QTILFeature.MUSIC_PROCESSING));
        call("airohaSetPeq", Map.of("band", 2, "totalGain", -1.5, "freqs", new int[] {100, 4000}, "types", new int[] {0, 0},
                "gains", new double[] {3.0, -2.5}, "qs", new double[] {0.7, 1.4}), false);
        runUntil(() -> gaia.airohaCoefficients.length > 0);
        // the block count (4), then per sampling rate, in order, its code, coefficient count and coefficients
        ByteBuffer sent = ByteBuffer.wrap(gaia.airohaCoefficients).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(4, sent.getShort());
        assertEquals(0, sent.getShort());
        List<byte[]> coefficients = new ArrayList<>();
        for (SampleRate rate : SampleRate.values()) {
            assertEquals(rate.value, sent.getShort());
            byte[] block = new byte[2 * sent.getShort()];
            sent.get(block);
            assertTrue(block.length > 0);
            coefficients.add(block);
        }
        assertEquals(0, sent.remaining());
        assertTrue(!Arrays.equals(coefficients.get(0), coefficients.get(3)));
    }
}
