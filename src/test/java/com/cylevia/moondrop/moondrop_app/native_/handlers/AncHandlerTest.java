package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.app.Application;

import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ANC v1 (audio curation) as Dart calls it through FlutterNative, against the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AncHandlerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:03";

    @Test
    public void theModeAndTheSwitchConfigurationReadBackAsSet() {
        Application app = RuntimeEnvironment.getApplication();
        GaiaBench dart = new GaiaBench();
        GaiaBench.earbud(ADDRESS);
        new FlutterNative(dart.messenger, app);
        GaiaBench.connect(ADDRESS, QTILFeature.AUDIO_CURATION);

        dart.call("setANCMode", Map.of("ANCMode", 2));
        dart.ask("getANCMode", null, "syncANCMode", Map.of("mode", 2));

        dart.call("setANCAction", Map.of("ENABLED", "DISABLED", "ORDER", " tpOffOn "));
        dart.ask("sendGetANCAction", null, "syncANCAction", Map.of("actions",
                Map.of("ENABLED", "DISABLED", "ACON", "DISABLED", "ACOFF", "DISABLED", "TP", "DISABLED", "ORDER", "TP_OFF_ON")));
    }
}
