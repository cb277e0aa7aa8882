package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.DartEnd;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.BleSourceSwitchDevice;

/** The bleSource* methods from the Dart end, handled as FlutterNative joins the handler, against the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleSourceSwitchFlutterHandlerTest {
    private static final String ADDRESS = "C0:FF:EE:00:12:34";

    private final DartEnd dart = new DartEnd();
    private BleSourceSwitchDevice device;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = new BleSourceSwitchDevice(ADDRESS, "Source Switch").attach();
        dart.serve(new BleSourceSwitchFlutterHandler(context, dart.channel));
    }

    /** Calls from Dart and lets a second pass; returns the reply, or "!" and the error code. */
    private Object call(String method, Object arguments) {
        Object[] reply = dart.send(method, arguments);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return reply[0];
    }

    private Map<?, ?> map(String method, Object arguments) {
        return (Map<?, ?>) call(method, arguments);
    }

    private Map<?, ?> lastEvent(String method) {
        Map<?, ?> found = null;
        for (DartEnd.Call event : dart.toDart) {
            if (event.method.equals(method)) {
                found = (Map<?, ?>) event.arguments;
            }
        }
        return found;
    }

    @Test
    public void scanFindsTheAdvertisedSwitch() {
        assertNull(call("bleSourceStartScan", Map.of("timeoutMs", 60000)));
        Map<?, ?> found = lastEvent("syncBleSourceScanResult");
        assertEquals(List.of("Source Switch", ADDRESS, BleSourceSwitchDevice.RSSI, BleSourceSwitchDevice.COMPANY_ID),
                List.of(found.get("name"), found.get("address"), found.get("rssi"), found.get("companyId")));
        assertEquals(List.of(BleSourceSwitchDevice.PROTOCOL_ID, BleSourceSwitchDevice.PROTOCOL_VERSION, BleSourceSwitchDevice.PRODUCT_ID, BleSourceSwitchDevice.CLASSIC_ADDRESS_HASH),
                List.of(found.get("protocolId"), found.get("protocolVersion"), found.get("productId"), found.get("classicAddressHash")));
        assertEquals(8, ((byte[]) found.get("rawManufacturerData")).length);
        assertEquals(1, ((List<?>) call("bleSourceGetScanResults", null)).size());
        assertEquals(1, ((List<?>) call("bleSourceStopScan", null)).size());
        assertEquals(Map.of("count", 1), lastEvent("syncBleSourceScanStopped"));
    }

    @Test
    public void scanStopsByItselfAfterItsTimeout() {
        call("bleSourceStartScan", Map.of("timeoutMs", 500));
        assertEquals(Map.of("count", 1), lastEvent("syncBleSourceScanStopped"));
    }

    @Test
    public void connectsAndDisconnects() {
        Map<?, ?> connected = map("bleSourceConnect", Map.of("address", ADDRESS));
        assertEquals(List.of(true, ADDRESS), List.of(connected.get("connected"), connected.get("address")));
        assertEquals(connected, lastEvent("syncBleSourceConnectionState"));
        assertEquals(true, call("bleSourceIsConnected", null));
        assertNull(call("bleSourceDisconnect", null));
        assertEquals(Map.of("connected", false), lastEvent("syncBleSourceConnectionState"));
        assertEquals(false, call("bleSourceIsConnected", null));
        assertFalse(device.isConnected());
        call("bleSourceConnect", Map.of("address", ADDRESS));
        assertNull(call("bleSourceRelease", null));
        assertEquals(false, call("bleSourceIsConnected", null));
    }

    @Test
    public void switchesSourceAndVolumeReadsFirmwareAndPowersOff() {
        call("bleSourceConnect", Map.of("address", ADDRESS));
        assertEquals(Arrays.stream(BleSourceSwitchDevice.SOURCES).boxed().toList(), map("bleSourceGetCapability", null).get("sources"));
        assertEquals(BleSourceSwitchDevice.SOURCES[0], map("bleSourceGetCurrentAudioSource", null).get("source"));
        assertEquals(true, map("bleSourceSetAudioSource", Map.of("targetSource", 1)).get("isStableSuccess"));
        assertEquals("SAME_SOURCE", map("bleSourceSetAudioSource", Map.of("targetSource", 1)).get("statusCode"));
        assertEquals(true, map("bleSourceSetAudioSourceAndWait", Map.of("targetSource", 3, "timeoutSeconds", 2)).get("isStableSuccess"));
        assertEquals(3, map("bleSourceGetCurrentAudioSource", null).get("source"));
        assertEquals(true, map("bleSourceSetDeviceVolume", Map.of("volumeValue", 200)).get("isStableSuccess"));
        assertEquals(200, map("bleSourceGetDeviceVolume", null).get("volume"));
        int[] firmware = BleSourceSwitchDevice.FIRMWARE;
        assertEquals(firmware[0] + "." + firmware[1] + "." + firmware[2], map("bleSourceGetFirmwareVersion", null).get("versionName"));
        assertEquals(true, map("bleSourceSetPowerOff", null).get("isStableSuccess"));
        assertEquals(Map.of("connected", false, "address", ADDRESS), lastEvent("syncBleSourceConnectionState"));
        assertEquals(false, call("bleSourceIsConnected", null));
    }

    @Test
    public void presetEqAndPeqEditsAreCommittedAndNotified() {
        call("bleSourceConnect", Map.of("address", ADDRESS));
        Map<?, ?> presets = map("bleSourceGetPresetEq", null);
        assertEquals(List.of(device.preset, BleSourceSwitchDevice.PRESET_COUNT, BleSourceSwitchDevice.EDITABLE_PRESET), List.of(presets.get("currentPreset"), presets.get("presetCount"), presets.get("editablePreset")));
        assertEquals("OK", map("bleSourceSetPresetEq", Map.of("presetIndex", 3)).get("statusCode"));
        assertEquals(Map.of("currentPreset", 3, "previousPreset", presets.get("currentPreset"), "reason", BleSourceSwitchDevice.REASON_COMMAND),
                lastEvent("syncBleSourceNotification").get("presetEqChanged"));
        Map<?, ?> point = map("bleSourceSetPeqPoint", Map.of("pointIndex", 3, "frequencyHz", 1000, "gainRaw", -350, "qRaw", 707, "filterId", 0));
        assertEquals(List.of(1000, -3.5, 0.707, "PEAKING"), List.of(point.get("frequencyHz"), point.get("gainDb"), point.get("q"), point.get("filter")));
        assertEquals(point, map("bleSourceGetPeqPoint", Map.of("pointIndex", 3)));
        assertEquals("OK", map("bleSourceSetPeqPreGain", Map.of("preGainRaw", -600)).get("statusCode"));
        int revision = device.revision;
        Map<?, ?> config = map("bleSourceGetPeqConfig", null);
        assertEquals(List.of(BleSourceSwitchDevice.POINT_COUNT, revision, -6.0, true), List.of(config.get("pointCount"), config.get("revision"), config.get("preGainDb"), config.get("dirty")));
        assertEquals("REVISION_CONFLICT", map("bleSourceCommitPeq", Map.of("action", BleSourceSwitchDevice.COMMIT_SAVE, "expectedRevision", revision + 5)).get("statusCode"));
        Map<?, ?> committed = map("bleSourceCommitPeq", Map.of("action", BleSourceSwitchDevice.COMMIT_SAVE, "expectedRevision", revision));
        assertEquals(List.of(revision + 1, false), List.of(committed.get("revision"), committed.get("dirty")));
        assertEquals(Map.of("revision", revision + 1, "activePreset", 3), lastEvent("syncBleSourceNotification").get("peqCommitted"));
    }

    @Test
    public void micGainIsSetWithinTheDeviceRangeAndNotified() {
        call("bleSourceConnect", Map.of("address", ADDRESS));
        Map<?, ?> gain = map("bleSourceGetMicGain", null);
        assertEquals(List.of(device.micGain, BleSourceSwitchDevice.MIC_MIN, BleSourceSwitchDevice.MIC_MAX, BleSourceSwitchDevice.MIC_STEP / 10.0),
                List.of(gain.get("currentRaw"), gain.get("minRaw"), gain.get("maxRaw"), gain.get("stepDb")));
        Map<?, ?> set = map("bleSourceSetMicGain", Map.of("micGainRaw", 35));
        assertEquals(List.of("OK", 35, 3.5), List.of(set.get("statusCode"), set.get("currentRaw"), set.get("currentDb")));
        Map<?, ?> notified = lastEvent("syncBleSourceNotification");
        assertEquals("MIC_GAIN_CHANGED", notified.get("notificationId"));
        assertEquals(35, ((Map<?, ?>) notified.get("micGainChanged")).get("currentRaw"));
        assertEquals("FALSE", map("bleSourceSetMicGain", Map.of("micGainRaw", BleSourceSwitchDevice.MIC_MAX + BleSourceSwitchDevice.MIC_STEP)).get("statusCode"));
    }

    @Test
    public void readsTheEarbudsColourLanguageAndSerials() {
        call("bleSourceConnect", Map.of("address", ADDRESS));
        assertEquals(BleSourceSwitchDevice.COLOR_ID, map("bleSourceGetEarbudColor", null).get("colorId"));
        assertEquals(BleSourceSwitchDevice.LANGUAGE_ID, map("bleSourceGetEarbudLanguage", null).get("languageId"));
        Map<?, ?> sku = map("bleSourceGetEarbudSkuInfo", null);
        assertEquals(List.of(BleSourceSwitchDevice.COLOR_ID, BleSourceSwitchDevice.LANGUAGE_ID), List.of(sku.get("colorId"), sku.get("languageId")));
        Map<?, ?> left = map("bleSourceGetLeftEarbudSn", null);
        assertEquals(List.of(20, BleSourceSwitchDevice.LEFT_SN), List.of(left.get("totalLength"), left.get("sn")));
        assertEquals(20, ((List<?>) left.get("rawBytes")).size());
        assertEquals(BleSourceSwitchDevice.RIGHT_SN, map("bleSourceGetRightEarbudSn", null).get("sn"));
    }

    @Test
    public void outOfRangeArgumentsAndCommandsWithoutLinkAreRefused() {
        assertEquals("!NOT_CONNECTED", call("bleSourceGetCapability", null));
        call("bleSourceConnect", Map.of("address", ADDRESS));
        assertEquals("!INVALID_ARGUMENT", call("bleSourceSetPresetEq", Map.of("presetIndex", 8)));
        assertEquals("!INVALID_ARGUMENT", call("bleSourceSetPeqPoint", Map.of("pointIndex", 3, "frequencyHz", 19, "gainRaw", 0, "qRaw", 707, "filterId", 0)));
        Object[] first = dart.send("bleSourceGetCapability", null);
        assertEquals("!OPERATION_IN_PROGRESS", call("bleSourceGetDeviceVolume", null));
        assertEquals("OK", ((Map<?, ?>) first[0]).get("statusCode"));
        device.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("connected", false, "address", ADDRESS), lastEvent("syncBleSourceConnectionState"));
        assertEquals("!NOT_CONNECTED", call("bleSourceGetMicGain", null));
    }
}
