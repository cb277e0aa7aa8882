package com.cylevia.moondrop.moondrop_app.native_.factoryspp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cylevia.moondrop.moondrop_app.DartEnd;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.FactoryEarbud;

/** The factory SPP bench from the Dart end, as MainActivity builds the plugin, against a factory earbud. */
@RunWith(RobolectricTestRunner.class)
public class FactorySppPluginTest {
    private static final String CHANNEL = "com.cylevia.moondrop/factory_spp";
    private static final String ADDRESS = "AA:BB:CC:DD:EE:10";

    private final DartEnd dart = new DartEnd();

    private Object call(String method, Object arguments) {
        return dart.call(CHANNEL, method, arguments);
    }

    @Test
    public void readsAndWritesTheSnAndSwitchesTheMic() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FactoryEarbud earbud = new FactoryEarbud(ADDRESS, "Factory earbud");
        earbud.attach();
        new FactorySppPlugin(context, dart.messenger);

        assertEquals(List.of(Map.of("name", "Factory earbud", "address", ADDRESS)), call("getBondedDevices", null));
        assertEquals("!INVALID_ARGUMENT", call("connect", Map.of("address", " ")));
        assertNull(call("connect", Map.of("address", ADDRESS)));
        assertEquals(true, call("isConnected", null));

        Map<?, ?> fresh = (Map<?, ?>) call("getSn", null);
        assertEquals(22, fresh.get("type"));
        assertEquals(true, fresh.get("empty"));
        assertNull(fresh.get("sn"));

        assertEquals("!INVALID_ARGUMENT", call("setSn", Map.of("sn", "TOO-SHORT")));
        assertEquals("!INVALID_ARGUMENT", call("setSn", Map.of("sn", "MD-FACTORY-00000004\u00e9")));
        Map<?, ?> written = (Map<?, ?>) call("setSn", Map.of("sn", "MD-FACTORY-000000042"));
        assertEquals(21, written.get("type"));
        assertEquals("MD-FACTORY-000000042", ((Map<?, ?>) call("getSn", null)).get("sn"));

        assertEquals(Map.of("command", "testFf", "rawHex", "09 0B 01 CC 55 30 37 01 00 00"),
                call("sendMicCommand", Map.of("command", "testFf")));
        assertEquals(6, earbud.micMode());
        assertEquals("!INVALID_ARGUMENT", call("sendMicCommand", Map.of("command", "loud")));

        assertNull(call("disconnect", null));
        assertEquals(false, call("isConnected", null));
        assertEquals("!FACTORY_SPP_ERROR", call("getSn", null));
    }
}
