package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.WnEarbud;

/** The WN SPP firmware update as Dart calls it through FlutterNative, to the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WNOtaHandlerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:31";

    private final DartEnd dart = new DartEnd();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        new FlutterNative(dart.messenger, app);
    }

    /** The syncWNOTA events so far, as "STATE progress". */
    private List<String> states() {
        return dart.toDart.stream().filter(call -> call.method.equals("syncWNOTA")).map(call -> (Map<?, ?>) call.arguments)
                .map(event -> event.get("state") + " " + event.get("progress")).collect(Collectors.toList());
    }

    @Test
    public void updateCarriesBothSectionsToTheEarbudThenReleases() throws IOException {
        WnEarbud earbud = (WnEarbud) new WnEarbud(ADDRESS, "WN").attach();
        byte[] ota = pattern(1300, 3);
        byte[] rne = pattern(700, 5);
        File file = new File(app.getCacheDir(), "wn.bin");
        Files.write(file.toPath(), updateFile(ota, rne));

        assertNull(dart.call("startWNOta", Map.of("address", ADDRESS, "filePath", file.getPath())));
        DartEnd.runUntil(() -> states().contains("FINISH 100"), 10_000);
        // Connecting, handshake sent, then five data frames of 512 bytes or less, then done.
        assertEquals(List.of("READY 0", "START 0", "PROGRESS 0", "PROGRESS 20", "PROGRESS 40", "PROGRESS 60",
                "PROGRESS 80", "PROGRESS 100", "FINISH 100"), states());
        assertArrayEquals(ota, earbud.ota);
        assertArrayEquals(rne, earbud.rne);

        // The earbud reboots into its new image, dropping the link.
        DartEnd.runUntil(() -> !earbud.isConnected(), 10_000);
        assertFalse(earbud.isConnected());
        assertNull(dart.call("releaseWNOta", Map.of()));
    }

    @Test
    public void updateAfterReleaseReachesASecondEarbud() throws IOException {
        WnEarbud first = (WnEarbud) new WnEarbud(ADDRESS, "WN").attach();
        WnEarbud second = (WnEarbud) new WnEarbud("AA:BB:CC:DD:EE:32", "WN 2").attach();
        byte[][] images = {updateFile(pattern(900, 7), pattern(300, 11)), updateFile(pattern(1500, 13), pattern(100, 17))};
        WnEarbud[] earbuds = {first, second};
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getCacheDir(), "wn" + i + ".bin");
            Files.write(file.toPath(), images[i]);
            dart.toDart.clear();
            assertNull(dart.call("startWNOta", Map.of("address", earbuds[i].address, "filePath", file.getPath())));
            DartEnd.runUntil(() -> states().contains("FINISH 100"), 10_000);
            assertEquals("FINISH 100", states().get(states().size() - 1));
            assertNull(dart.call("releaseWNOta", Map.of()));
        }
        assertArrayEquals(pattern(900, 7), first.ota);
        assertArrayEquals(pattern(1500, 13), second.ota);
        assertArrayEquals(pattern(100, 17), second.rne);
    }

    @Test
    public void missingFileIsRefused() {
        assertEquals("!FILE_NOT_FOUND", dart.call("startWNOta", Map.of("address", ADDRESS, "filePath", "/nowhere/wn.bin")));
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
