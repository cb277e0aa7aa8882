package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.repository.connection.Device;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.GaiaEarbud;

/** The device settings and information through DeviceInfoHandler as FlutterNative builds it, against the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHandlerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:05";

    private final GaiaBench dart = new GaiaBench();
    private GaiaEarbud earbud;
    private RepositoryEvents events;

    @Before
    public void setUp() throws Exception {
        earbud = GaiaBench.earbud(ADDRESS);
        dart.serve(new DeviceInfoHandler(RuntimeEnvironment.getApplication(), dart.channel));
        events = new RepositoryEvents(dart);
    }

    private void connect() {
        Application app = RuntimeEnvironment.getApplication();
        GaiaClientApplication.getInstance().connectionRepository.connect(app, new Device("Earbud", ADDRESS, BluetoothType.CLASSIC));
        GaiaBench.runUntil(() -> GaiaClientApplication.getInstance().featuresRepository.isFeatureAvailable(QTILFeature.BASIC));
    }

    /** The set call, then the get call until the callback reads the value back. */
    private void setThenGet(String set, Map<String, ?> arguments, String get, String callback, Object... expected) {
        dart.call(set, arguments);
        events.ask(get, null, callback, expected);
    }

    /** Touch actions: each key of the setter with a value of its own. */
    private static Map<String, Integer> touch(String... keys) {
        Map<String, Integer> actions = new LinkedHashMap<>();
        for (String key : keys) {
            actions.put(key, actions.size() % 8);
        }
        return actions;
    }

    @Test
    public void audioSettingsReadBackAsSet() {
        connect();
        setThenGet("setSpatialAudioState", Map.of("SpatialAudioState", true), "getSpatialAudioState", "onSpatialAudioStateReceived", true);
        setThenGet("setHeadTrackingState", Map.of("HeadTrackingState", 2), "sendGetHeadTrackingState", "onHeadTrackingStateReceived", 2);
        setThenGet("setIfLrChannelReversed", Map.of("state", true), "getIfLrChannelReversed", "onLrChannelReversedReceived", true);
        setThenGet("setAudioResource", Map.of("index", 2), "getAudioResource", "onAudioResourceReceived", 2);
        setThenGet("SetLdacState", Map.of("LdacState", true), "GetLdacState", "onCodecStateReceived", "ldac", true);
        setThenGet("SetLhdcState", Map.of("LhdcState", true), "GetLhdcState", "onCodecStateReceived", "lhdc", true);
        setThenGet("SetLc3State", Map.of("Lc3State", true), "sendGetLc3State", "onCodecStateReceived", "lc3", true);
        setThenGet("SetDybassState", Map.of("DybassState", true), "GetDybassState", "onDybassStateReceived", true);
        setThenGet("setGainIndex", Map.of("GainIndex", 3), "getGainIndex", "onGainIndexReceived", 3);
    }

    @Test
    public void ledAndLightSensorReadBackAsSet() {
        connect();
        setThenGet("SetLedState", Map.of("LedState", false), "GetLedState", "onLedStateReceived", false);
        setThenGet("SetSensorState", Map.of("SensorState", true), "GetSensorState", "onSensorStateReceived", true);
        assertEquals(true, dart.call("GetIfFeatureExists", null));
    }

    @Test
    public void oneBringTwoKeepsItsStateTimeoutAndDevices() {
        connect();
        assertEquals(true, dart.call("GetIfOneBringTwoSupported", null));
        setThenGet("SetOneBringTwoState", Map.of("OneBringTwoState", true), "GetOneBringTwoState", "onOneBringTwoStateReceived", true);
        setThenGet("setOneBringTwoTimeout", Map.of("timeout", 30), "getOneBringTwoTimeout", "onOneBringTwoTimeoutReceived", 30);
        events.ask("getCurrentDevice", null, "onCurrentDeviceReceived", 1, "11:11:11:11:11:11", "Phone A");
        setThenGet("disconnectDevice", Map.of("btAddress", "22:22:22:22:22:22"), "getCurrentDeviceNext", "onCurrentDeviceNextReceived",
                0, "00:00:00:00:00:00", "");
    }

    @Test
    public void buttonActionsReadBackAsSet() {
        connect();
        Map<String, ?> left = Map.of("ear", "L", "action", "SINGLECLICK");
        events.ask("getDefaultButtonAction", null, "onDefaultButtonActionReceived", Map.of("enabled", true,
                "left", List.of(left, Map.of("ear", "L", "action", "DOUBLECLICK")), "right", List.of(Map.of("ear", "R", "action", "SINGLECLICK"))));
        setThenGet("setButtonActions", Map.of("enabled", true, "pausePlay", Map.of("ear", "LR", "action", "TRIPLECLICK"),
                        "volumeUp", Map.of("ear", "R", "action", "LONGPRESSONE"), "startSiri", Map.of("ear", "X", "action", "DOUBLECLICK")),
                "getCurrentButtonAction", "onCurrentButtonActionReceived", Map.of("enabled", true,
                        "left", List.of(Map.of("ear", "LR", "action", "TRIPLECLICK")),
                        "right", List.of(Map.of("ear", "LR", "action", "TRIPLECLICK"), Map.of("ear", "R", "action", "LONGPRESSONE"))));
    }

    @Test
    public void touchActionsAndKnockStateReadBackAsSet() {
        connect();
        Map<String, Integer> v2 = touch("singleL", "singleR", "doubleL", "doubleR", "tripleL", "tripleR", "onesL", "onesR", "threesL", "threesR");
        setThenGet("setActionV2", v2, "getCurrentActionV2", "onTouchV2CurrentActionReceived", v2);
        Map<String, Integer> v3 = touch("singleL", "singleR", "doubleL", "doubleR", "tripleL", "tripleR", "onesL", "onesR", "threesL", "threesR",
                "doubleTapL", "doubleTapR", "tripleTapL", "tripleTapR");
        setThenGet("setActionV3", v3, "sendGetCurrentActionV3", "onTouchV3CurrentActionReceived", v3);
        assertNull(dart.call("setActionV4", v2));
        events.ask("getCurrentActionV4", null, "onTouchV4CurrentActionReceived", v2);
        assertNull(dart.call("setKnockStateV4", Map.of("state", 1)));
        events.ask("getKnockStateV4", null, "onTouchV4KnockStateReceived", 1);
    }

    @Test
    public void touchV4ActionsOutOfRangeAreRefused() {
        connect();
        Map<String, Integer> actions = touch("singleL", "singleR", "doubleL", "doubleR", "tripleL", "tripleR", "onesL", "onesR", "threesL", "threesR");
        actions.put("tripleL", 8);
        assertEquals("!INVALID_TOUCH_V4_ACTION", dart.call("setActionV4", actions));
        events.ask("getCurrentActionV4", null, "onTouchV4CurrentActionReceived",
                Map.of("singleL", 1, "singleR", 2, "doubleL", 3, "doubleR", 4, "tripleL", 5, "tripleR", 6, "onesL", 1, "onesR", 2, "threesL", 3, "threesR", 4));
    }

    @Test
    public void touchV3AndV4WithoutTheirFeaturesAreReported() {
        earbud.features.remove(QTILFeature.TOUCHV3.getValue());
        earbud.features.remove(QTILFeature.TOUCHV4.getValue());
        connect();
        assertNull(dart.call("getCurrentActionV3", null));
        assertTrue(dart.called("syncTouchV3FeatureMissing", a -> a.equals(Map.of("featureId", 0x1A))));
        assertEquals("!TOUCH_V4_NOT_SUPPORTED", dart.call("getCurrentActionV4", null));
        assertEquals("!TOUCH_V4_NOT_SUPPORTED", dart.call("setKnockStateV4", Map.of("state", 1)));
    }

    @Test
    public void earbudIdentityIsReadAndTheAddressReadsBackAsSet() {
        connect();
        events.ask("getEarbudColor", null, "onEarbudColorReceived", 1);
        events.ask("sendGetEarbudLang", null, "onEarbudLangReceived", 0);
        events.ask("getEarbudSn", null, "onEarbudSNLReceived", "SNL0000001");
        events.ask("sendGetEarbudSN", null, "onEarbudSNRReceived", "SNR0000001");
        setThenGet("setBtAddress", Map.of("btAddress", "a0:B1:c2:D3:e4:F5"), "getBtAddress", "onBtAddressReceived", "A0:B1:C2:D3:E4:F5");
    }

    @Test
    public void powerTimeoutsVoiceAndPowerOffReachTheEarbud() {
        connect();
        setThenGet("setPowerOffTimeout", Map.of("enabled", false, "timeout", 20), "getPowerOffTimeout", "onPowerOffTimeoutReceived", false, 20);
        setThenGet("setStandbyTimeout", Map.of("timeout", 7), "sendGetStandbyTimeout", "onStandbyTimeoutReceived", false, 7);
        setThenGet("setVoiceConf", Map.of("voiceIndex", 2, "voiceVolume", 5, "voiceEnabled", false), "getVoiceConf", "onVoiceConfReceived", false, 5, 2);
        setThenGet("setVoiceIndex", Map.of("voiceIndex", 3), "sendGetVoiceIndex", "onVoiceConfReceived", false, 5, 3);
        dart.call("setPowerOff", null);
        GaiaBench.runUntil(() -> earbud.powerOff == 1);
    }

    @Test
    public void twsStatusIsReadAndItsChangeNotified() {
        connect();
        events.ask("getTwsConnectionStatus", null, "onTwsConnectionStatusReceived", 1);
        assertNull(dart.call("registerTwsConnectionStatusNotification", null));
        GaiaBench.runUntil(() -> {
            earbud.setTwsConnectionStatus(0);
            return events.called("onTwsConnectionStatusReceived", 0);
        });
    }

    @Test
    public void batteryLevelsAreRead() {
        connect();
        assertNull(dart.call("getBatteryLevel", null));
        GaiaBench.runUntil(() -> GaiaClientApplication.getInstance().batteryRepository.getSupportedBatteriesLiveData().getValue() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GaiaBench.runUntil(() -> events.called("onBatteryLevelReceived", null, 80, 75, 50));
    }

    @Test
    public void audioFileStorageCommandsAnswerNotifyAndFail() {
        connect();
        assertNull(dart.call("sendAudioFileStorageCommand", Map.of("commandId", 0x38, "payload", List.of(7))));
        events.ask("sendAudioFileStorageCommand", Map.of("commandId", 0x39), "onAudioFileStorageResponse", 0x39, new byte[]{7});
        dart.call("sendAudioFileStorageCommand", Map.of("commandId", 0x30, "payload", "song.mp3".getBytes()));
        GaiaBench.runUntil(() -> events.called("onAudioFileStorageNotification", 0x32, new byte[]{1}));
        dart.call("sendAudioFileStorageCommand", Map.of("commandId", 0x38));
        GaiaBench.runUntil(() -> events.called("onAudioFileStorageError", 0x38, "INVALID_PARAMETERS", 5, new byte[0]));

        assertEquals("!INVALID_ARGUMENT", dart.call("sendAudioFileStorageCommand", Map.of("payload", List.of(1))));
        assertEquals("!INVALID_ARGUMENT", dart.call("sendAudioFileStorageCommand", Map.of("commandId", 0x38, "payload", new byte[65536])));
    }
}
