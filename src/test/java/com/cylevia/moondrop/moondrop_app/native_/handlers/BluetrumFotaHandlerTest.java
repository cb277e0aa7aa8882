package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.DartEnd;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChannelCallback;
import unnamed.OtaController;

/** startFota from the Dart end when the Bluetrum link is missing or never comes up. */
@RunWith(RobolectricTestRunner.class)
public class BluetrumFotaHandlerTest {
    private final GaiaBench bench = new GaiaBench();

    private List<Object> states() {
        List<Object> states = new ArrayList<>();
        for (DartEnd.Call call : bench.toDart) {
            if (call.method.equals("syncBlueOTA")) {
                Map<?, ?> event = (Map<?, ?>) call.arguments;
                states.add(event.get("state") + " " + event.get("errorDescription"));
            }
        }
        return states;
    }

    @Test
    public void startFotaWithoutALinkRetriesThenFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OtaController abOta = new OtaController();
        ChannelCallback linkEvents = new ChannelCallback() {
            @Override
            public void onBluetoothReady() {
            }

            @Override
            public void onReceive(byte[] data) {
            }

            @Override
            public void onSend(byte[] data) {
            }
        };
        BluetrumFotaHandler handler = new BluetrumFotaHandler(RuntimeEnvironment.getApplication(), bench.channel, abOta, linkEvents);
        bench.serve(handler);
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), new byte[16]);

        assertNull(bench.call("startFota", Map.of("uriStr", "")));
        assertEquals(List.of("ERROR DataReader error"), states());

        // no link at all: 20 retries 200 ms apart, then the receive timeout
        assertNull(bench.call("startFota", Map.of("uriStr", file.getPath())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(1, states().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("ERROR receive timeout", states().get(1));

        // a link to an address where no earbud answers never becomes active
        bench.call("getBluetrumInfo", Map.of("fotaAddress", "C0:FF:EE:00:B7:09"));
        assertNull(bench.call("startFota", Map.of("uriStr", file.getPath())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
        assertEquals("ERROR receive timeout", states().get(2));

        // an empty path while startFota retries ends the retries
        assertNull(bench.call("startFota", Map.of("uriStr", file.getPath())));
        assertNull(bench.call("startFota", Map.of("uriStr", "")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
        assertEquals(List.of("ERROR DataReader error"), states().subList(3, states().size()));
    }
}
