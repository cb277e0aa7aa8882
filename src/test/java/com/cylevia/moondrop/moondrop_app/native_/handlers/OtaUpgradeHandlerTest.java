package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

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

    private final GaiaBench dart = new GaiaBench();
    private GaiaEarbud earbud;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        earbud = GaiaBench.earbud(ADDRESS);
        dart.serve(new OtaUpgradeHandler(app, dart.channel));
        GaiaBench.connect(ADDRESS, QTILFeature.UPGRADE);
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
        dart.call("startUpgrade", Map.of("uriStr", "file://" + file.getPath()));
        dart.awaitCall("syncUpgrade", a -> "CONFIRMATION".equals(a.get("upgradeType")));
        assertTrue(dart.called("syncUpgrade", a -> Double.valueOf(100.0).equals(a.get("progress"))));
        assertTrue(dart.called("syncUpgrade", a -> "TRANSFER_COMPLETE".equals(a.get("upgradeConfirmation"))));
        assertEquals(0, earbud.firmware.length);

        dart.call("confirmUpgrade", Map.of("confirmation", "TRANSFER_COMPLETE", "option", "CONFIRM"));
        dart.awaitCall("syncUpgrade", a -> "COMPLETE".equals(a.get("upgradeState")));
        assertArrayEquals(Files.readAllBytes(file.toPath()), earbud.firmware);
    }

    @Test
    public void aSecondUpgradeFirstTellsDartItsOwnState() throws Exception {
        dart.call("startUpgrade", Map.of("uriStr", "file://" + firmware(1000).getPath()));
        dart.awaitCall("syncUpgrade", a -> "CONFIRMATION".equals(a.get("upgradeType")));
        dart.call("confirmUpgrade", Map.of("confirmation", "TRANSFER_COMPLETE", "option", "CONFIRM"));
        dart.awaitCall("syncUpgrade", a -> "COMPLETE".equals(a.get("upgradeState")));

        dart.toDart.clear();
        dart.call("startUpgrade", Map.of("uriStr", "file://" + firmware(500).getPath()));
        dart.awaitCall("syncUpgrade", a -> true);
        assertEquals("INITIALISATION", ((Map<?, ?>) dart.toDart.get(0).arguments).get("upgradeState"));
    }

    @Test
    public void cancelStopsTheUploadAndTheEarbudKeepsItsFirmware() throws Exception {
        File file = firmware(400_000);
        dart.call("startUpgrade", Map.of("uriStr", "file://" + file.getPath()));
        dart.awaitCall("syncUpgrade", a -> a.get("progress") != null);
        dart.call("cancelUpgrade", null);
        dart.awaitCall("syncUpgrade", a -> "ABORTED".equals(a.get("upgradeState")));
        assertTrue(dart.called("syncUpgrade", a -> a.get("progress") != null && (Double) a.get("progress") < 100.0));
        assertEquals(0, earbud.firmware.length);
    }

    @Test
    public void aMissingOrEmptyFileStartsNothing() throws Exception {
        dart.call("startUpgrade", Map.of("uriStr", "file://" + folder.getRoot() + "/none.bin"));
        dart.call("startUpgrade", Map.of("uriStr", "file://" + folder.newFile("empty.bin").getPath()));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.toDart.isEmpty());
        assertNull(GaiaClientApplication.getInstance().upgradeRepository.getUpgradeLiveData().getValue());
    }
}
