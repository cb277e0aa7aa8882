package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.LeGattChipConfig;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveryType;
import com.qualcomm.qti.gaiaclient.repository.ResultStatus;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import standins.GaiaEarbud;
import standins.GaiaGattEarbud;

/** The GAIA connection job through BluetoothConnectionHandler as FlutterNative builds it, against the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionHandlerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    private final GaiaBench dart = new GaiaBench();
    private GaiaEarbud earbud;

    @Before
    public void setUp() {
        earbud = GaiaBench.earbud(ADDRESS);
        dart.serve(new BluetoothConnectionHandler(RuntimeEnvironment.getApplication(), dart.channel));
    }

    private static boolean listed(DiscoveryType type) {
        var result = GaiaClientApplication.getInstance().discoveryRepository.getDevicesLiveData(type).getValue();
        return result != null && result.getStatus() == ResultStatus.SUCCESS;
    }

    @Test
    public void scansConnectsReadsTheVersionAndDisconnects() {
        earbud.applicationVersion = "2.5.1";
        Map<String, String> entry = Map.of("name", "Earbud", "transportType", "CLASSIC");
        assertEquals(true, dart.call("checkBT", null));

        dart.call("scanDeviceBT", Map.of("scanScene", "SCAN", "deviceModel", "Earbud"));
        DartEnd.waitFor(() -> listed(DiscoveryType.PAIRED));
        assertEquals(Map.of(ADDRESS, entry), dart.call("getScanResultBT", null));

        dart.call("observerConnectState", null);
        dart.call("connectDeviceBT", Map.of("name", "Earbud", "address", ADDRESS, "transportType", "CLASSIC"));
        dart.awaitCall("syncConnectState", a -> a.equals(Map.of("connectState", true, "address", ADDRESS)));
        assertEquals(true, dart.call("getConnectState", null));

        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        dart.call("scanDeviceBTConnected", Map.of("scanScene", "SCAN", "deviceModel", "Earbud"));
        DartEnd.waitFor(() -> listed(DiscoveryType.CONNECTED));
        assertEquals(Map.of(ADDRESS, entry), dart.call("getScanResultBTConnected", null));

        dart.call("sendGetOTAVersion", null);
        dart.awaitCall("syncOTAVersion", a -> a.equals(Map.of("otaVersion", "2.5.1")));
        assertEquals("2.5.1", dart.call("getOTAVersion", null));

        assertEquals(null, dart.call("setChipType", Map.of("chipType", " Airoha ")));
        assertTrue(LeGattChipConfig.INSTANCE.isAiroha());

        assertEquals(null, dart.call("disconnectGaiaService", null));
        dart.awaitCall("syncConnectState", a -> a.equals(Map.of("connectState", false, "address", ADDRESS)));
        assertFalse(earbud.isConnected());
        assertEquals(false, dart.call("getConnectState", null));
    }

    @Test
    public void connectsOverLeReadsTheVersionAndDisconnects() {
        String address = "AA:BB:CC:DD:EE:02";
        GaiaGattEarbud le = new GaiaGattEarbud(address, "Earbud");
        le.attach();
        le.applicationVersion = "3.0.2";
        dart.call("observerConnectState", null);
        dart.call("connectDeviceBT", Map.of("name", "Earbud", "address", address, "transportType", "LOW_ENERGY"));
        dart.awaitCall("syncConnectState", a -> a.equals(Map.of("connectState", true, "address", address)));

        dart.call("sendGetOTAVersion", null);
        dart.awaitCall("syncOTAVersion", a -> a.equals(Map.of("otaVersion", "3.0.2")));

        assertEquals(null, dart.call("disconnectGaiaService", null));
        dart.awaitCall("syncConnectState", a -> a.equals(Map.of("connectState", false, "address", address)));
        DartEnd.waitFor(() -> !le.isConnected());
    }

    @Test
    public void anLeConnectToAnAddressWithNoDeviceTimesOut() {
        String nobody = "AA:BB:CC:DD:EE:09";
        dart.call("connectDeviceBT", Map.of("name", "Nobody", "address", nobody, "transportType", "LOW_ENERGY"));
        dart.awaitCall("syncConnectError", a -> a.equals(Map.of("address", nobody, "reason", "TIME_OUT")));
        assertEquals(false, dart.call("getConnectState", null));
    }

    @Test
    public void aConnectToAnAddressWithNoDeviceEndsInSyncConnectError() {
        String nobody = "AA:BB:CC:DD:EE:09";
        dart.call("connectDeviceBT", Map.of("name", "Nobody", "address", nobody, "transportType", "CLASSIC"));
        dart.awaitCall("syncConnectError", a -> a.equals(Map.of("address", nobody, "reason", "CONNECTION_FAILED")));
        assertEquals(false, dart.call("getConnectState", null));
    }
}
