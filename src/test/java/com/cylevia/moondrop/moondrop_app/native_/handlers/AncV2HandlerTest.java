package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.GaiaEarbud;

/** ANC v2 as Dart calls it through FlutterNative, against the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AncV2HandlerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:04";

    private final GaiaBench dart = new GaiaBench();
    private GaiaEarbud earbud;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        earbud = GaiaBench.earbud(ADDRESS);
        new FlutterNative(dart.messenger, app);
        GaiaBench.connect(ADDRESS, QTILFeature.ANC_V2);
    }

    @Test
    public void modeAndSwitchConfigurationReadBackAndTheEarbudNotifiesItsChanges() {
        assertNull(dart.call("registerAncV2Notification", null));
        assertNull(dart.call("setAncV2Mode", Map.of("mode", 4)));
        dart.call("getAncV2Mode", null);
        dart.awaitCall("onAncV2Mode", a -> a.get("mode").equals(4));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertNull(dart.call("setAncV2SwitchConf", Map.of("STATE", "DISABLED", "ORDER", "offTp_on")));
        dart.call("getAncV2SwitchConf", null);
        dart.awaitCall("onAncV2SwitchConf", a -> a.equals(
                Map.of("STATE", "DISABLED", "ANC_ON", "DISABLED", "ANC_OFF", "DISABLED", "TP", "DISABLED", "ORDER", "OFF_TP_ON")));

        earbud.changeAncV2Mode(2);
        dart.awaitCall("onAncV2Mode", a -> a.get("mode").equals(2));
        assertEquals(Map.of("ancV2Plugin", "EXISTS (status=STARTED)", "basicPlugin", "EXISTS", "ancV1Plugin", "NULL",
                "audioCurationPlugin", "EXISTS (status=STARTED)"), dart.call("ancV2Diagnostic", null));
    }

    @Test
    public void aModeOutOfRangeOrTooSoonIsRefused() {
        assertEquals("!INVALID_MODE", dart.call("setAncV2Mode", Map.of("mode", 6)));
        assertEquals("!INVALID_MODE", dart.call("setAncV2Mode", null));
        assertNull(dart.call("setAncV2Mode", Map.of("mode", 5)));
        assertEquals("!THROTTLED", dart.call("setAncV2Mode", Map.of("mode", 1)));
        dart.call("getAncV2Mode", null);
        dart.awaitCall("onAncV2Mode", a -> a.get("mode").equals(5));
    }
}
