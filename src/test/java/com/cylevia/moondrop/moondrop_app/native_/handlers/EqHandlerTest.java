package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.app.Application;

import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The EQ and PEQ as Dart calls them through FlutterNative, against the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EqHandlerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:02";

    private static Map<String, String> band(int band, int freq, String q, int type, String gain) {
        return Map.of("band", String.valueOf(band), "freq", String.valueOf(freq), "q", q, "type", String.valueOf(type), "gain", gain);
    }

    @Test
    public void theSelectedSetAndTheBandsReadBackAsSet() {
        Application app = RuntimeEnvironment.getApplication();
        GaiaBench dart = new GaiaBench();
        GaiaBench.earbud(ADDRESS);
        new FlutterNative(dart.messenger, app);
        GaiaBench.connect(ADDRESS, QTILFeature.MUSIC_PROCESSING);

        dart.ask("getEQState", null, "syncEQState", Map.of("eqState", true));
        dart.call("setEQ", Map.of("eq", 3));
        dart.ask("getSyncSelectSet", null, "syncEQSelectSet", Map.of("value", 3));

        dart.call("setPEQ", Map.of("bandCount", 1, "freq", 90, "type", 2, "gain", -3.5, "q", 1.4));
        dart.ask("getPEQ", Map.of("bandCount", 2), "syncPEQ",
                Map.of("peq", List.of(band(0, 31, "1.0", 0, "0.0"), band(1, 90, "1.4", 2, "-3.5"))));

        dart.call("setBluetrumPEQ", Map.of("bandCount", 2, "totalGain", 1.5, "freqs", new int[]{40, 80},
                "types", new int[]{1, 1}, "gains", new double[]{2.0, 4.25}, "qs", new double[]{0.7, 2.0}));
        dart.ask("sendGetPEQ", Map.of("bandCount", 2), "syncPEQ",
                Map.of("peq", List.of(band(0, 40, "0.7", 1, "2.0"), band(1, 80, "2.0", 1, "4.25"))));
    }
}
