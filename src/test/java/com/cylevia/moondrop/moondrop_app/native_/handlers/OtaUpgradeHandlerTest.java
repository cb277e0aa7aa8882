package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.repository.connection.Device;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.GaiaEarbud;

/** The GAIA firmware upgrade through OtaUpgradeHandler as FlutterNative builds it, against the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgradeHandlerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartMessenger messenger = new DartMessenger();
    private final MethodChannel channel = new MethodChannel(messenger, "com.cylevia.moondrop.MethodChannel");
    private final List<MethodCall> toDart = new CopyOnWriteArrayList<>();
    private GaiaEarbud earbud;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        earbud = new GaiaEarbud(ADDRESS, "Earbud");
        earbud.attach();
        messenger.setDartHandler((name, message, reply) -> {
            toDart.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message));
            reply.reply(null);
        });
        OtaUpgradeHandler handler = new OtaUpgradeHandler(app, channel);
        channel.setMethodCallHandler((call, result) -> {
            if (!handler.handleMethod(call, result)) {
                result.notImplemented();
            }
        });
        GaiaClientApplication.getInstance().connectionRepository.connect(app, new Device("Earbud", ADDRESS, BluetoothType.CLASSIC));
        runUntil(() -> GaiaClientApplication.getInstance().featuresRepository.isFeatureAvailable(
                com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature.UPGRADE));
    }

    private void call(String method, Map<String, ?> arguments) {
        messenger.invokeFromDart("com.cylevia.moondrop.MethodChannel", method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void notImplemented() {
                throw new AssertionError(method + " not implemented");
            }
        });
    }

    private boolean synced(Predicate<Map<?, ?>> match) {
        return toDart.stream().anyMatch(c -> c.method.equals("syncUpgrade") && match.test((Map<?, ?>) c.arguments));
    }

    private static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private File firmware(int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = folder.newFile("firmware-" + size + ".bin");
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void upgradesTheEarbudOnceTheTransferIsConfirmed() throws Exception {
        File file = firmware(1000);
        call("startUpgrade", Map.of("uriStr", "file://" + file.getPath()));
        runUntil(() -> synced(a -> "CONFIRMATION".equals(a.get("upgradeType"))));
        assertTrue(synced(a -> Double.valueOf(100.0).equals(a.get("progress"))));
        assertTrue(synced(a -> "TRANSFER_COMPLETE".equals(a.get("upgradeConfirmation"))));
        assertEquals(0, earbud.firmware.length);

        call("confirmUpgrade", Map.of("confirmation", "TRANSFER_COMPLETE", "option", "CONFIRM"));
        runUntil(() -> synced(a -> "COMPLETE".equals(a.get("upgradeState"))));
        assertArrayEquals(Files.readAllBytes(file.toPath()), earbud.firmware);
    }

    @Test
    public void cancelStopsTheUploadAndTheEarbudKeepsItsFirmware() throws Exception {
        File file = firmware(400_000);
        call("startUpgrade", Map.of("uriStr", "file://" + file.getPath()));
        runUntil(() -> synced(a -> a.get("progress") != null));
        call("cancelUpgrade", null);
        runUntil(() -> synced(a -> "ABORTED".equals(a.get("upgradeState"))));
        assertTrue(synced(a -> a.get("progress") != null && (Double) a.get("progress") < 100.0));
        assertEquals(0, earbud.firmware.length);
    }

    @Test
    public void aMissingOrEmptyFileStartsNothing() throws Exception {
        call("startUpgrade", Map.of("uriStr", "file://" + folder.getRoot() + "/none.bin"));
        call("startUpgrade", Map.of("uriStr", "file://" + folder.newFile("empty.bin").getPath()));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toDart.isEmpty());
        assertEquals(null, GaiaClientApplication.getInstance().upgradeRepository.getUpgradeLiveData().getValue());
    }
}
