package com.cylevia.moondrop.moondrop_app.native_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standins.WnEarbud;

/** The WN SPP firmware update, from the update file to the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until GaiaClientApplication is in the build
public class WNOtaTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:31";

    @Test
    public void updateCarriesBothSectionsToTheEarbud() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        WnEarbud earbud = (WnEarbud) new WnEarbud(ADDRESS, "WN").attach();
        byte[] ota = pattern(1300, 3);
        byte[] rne = pattern(700, 5);
        File file = new File(app.getCacheDir(), "wn.bin");
        Files.write(file.toPath(), updateFile(ota, rne));

        List<String> states = new CopyOnWriteArrayList<>();
        WNOtaManager manager = new WNOtaManager(app);
        manager.setProgressCallback((progress, state, error) -> states.add(state + ":" + progress));
        manager.startOta(ADDRESS, file.getPath());
        long end = System.currentTimeMillis() + 10_000;
        while (!states.contains("3:100") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Connecting, handshake sent, then five data frames of 512 bytes or less, then done.
        assertEquals(List.of("5:0", "2:0", "0:0", "0:20", "0:40", "0:60", "0:80", "0:100", "3:100"), states);
        assertArrayEquals(ota, earbud.ota);
        assertArrayEquals(rne, earbud.rne);
    }

    private static byte[] pattern(int size, int step) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * step);
        }
        return bytes;
    }

    /** 01 00 02 00 and eight bytes, then each section: its mark, four bytes, its size, its bytes. */
    private static byte[] updateFile(byte[] ota, byte[] rne) {
        ByteBuffer file = ByteBuffer.allocate(12 + 12 + ota.length + 12 + rne.length).order(ByteOrder.LITTLE_ENDIAN);
        file.put(new byte[] {1, 0, 2, 0}).put(new byte[8]);
        file.put(new byte[] {0x21, (byte) 0xcc, (byte) 0xbb, (byte) 0xaa}).putInt(0).putInt(ota.length).put(ota);
        file.put(new byte[] {0x22, (byte) 0xcc, (byte) 0xbb, (byte) 0xaa}).putInt(0).putInt(rne.length).put(rne);
        return file.array();
    }
}
