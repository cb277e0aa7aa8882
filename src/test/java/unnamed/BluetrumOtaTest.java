package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.DartEnd;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.BluetrumEarbud;

/** The Bluetrum OTA engine on its own: its SPP link to the earbud stand-in, the block rules, the error codes. */
@RunWith(RobolectricTestRunner.class)
public class BluetrumOtaTest {
    private static final String ADDRESS = "C0:FF:EE:00:B7:01";

    private final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private final OtaController controller = new OtaController();
    private BluetrumEarbud device;
    private boolean linkReady;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = (BluetrumEarbud) new BluetrumEarbud(ADDRESS, "Earbud").attach();
        controller.otaStatusListener = new FlutterEventListener() {
            @Override
            public void onStatusChanged(int status, int param) {
                statuses.add(status + ":" + param);
            }

            @Override
            public void onReceiveVersion(int version) {
            }

            @Override
            public void onReceiveChannel(boolean value) {
            }

            @Override
            public void onReceiveTwsInfo(boolean battery, boolean mode) {
            }
        };
    }

    private SppClient link(String address) {
        SppClient link = new SppClient(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        link.callback = new ChannelCallback() {
            @Override
            public void onBluetoothReady() {
                linkReady = true;
            }

            @Override
            public void onReceive(byte[] data) {
                received.add(data);
            }

            @Override
            public void onSend(byte[] data) {
                written.add(data);
            }
        };
        return link;
    }

    private static void pumpUntil(BooleanSupplier done) {
        assertTrue("timed out", DartEnd.runUntil(done, 30_000, Duration.ofMillis(10), 5));
    }

    private static byte[] window(int start, int length, int packetSize, int allowed) {
        return ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(start).putInt(length).putShort((short) packetSize).put((byte) allowed).array();
    }

    @Test
    public void linkCarriesPacketsToTheEarbudAndItsAnswersBack() throws Exception {
        SppClient link = link(ADDRESS);
        controller.bluetrumManager = link;
        link.connect();
        pumpUntil(() -> linkReady);
        assertTrue(link.active);

        controller.otaManager.sendPacket(RoleArgs.identificationCommand);
        pumpUntil(() -> !received.isEmpty());
        assertArrayEquals(RoleArgs.identificationCommand, written.get(0));
        byte[] info = received.get(0);
        assertEquals(List.of(0x92, 1, 2, BluetrumEarbud.VERSION),
                List.of(info[0] & 0xFF, (int) info[2], (int) info[3], (info[4] & 0xFF) | (info[5] & 0xFF) << 8));

        link.disconnect();
        pumpUntil(() -> !device.isConnected());
        assertFalse(device.isConnected());
        assertFalse(link.active);

        linkReady = false;
        SppClient nowhere = link("C0:FF:EE:00:B7:02");
        nowhere.connect();
        pumpUntil(() -> nowhere.sppService.state == 0);
        assertFalse(linkReady || nowhere.active);
    }

    @Test
    public void blocksFollowTheWindowTheDeviceGives() throws Exception {
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), image);
        List<byte[]> packets = new ArrayList<>();
        controller.bluetrumManager = packets::add;
        OtaManager manager = controller.otaManager;
        controller.startUpgrade(new UpgradeSession(file.getPath()));

        manager.handleResponse((byte) 2, window(0, 200, 64, 1));
        assertTrue(manager.isReady);
        manager.sendOtaStart();
        for (int i = 0; i < 3; i++) {
            manager.sendOtaData();
        }
        // start: A0, sequence, start and length; then data packets, the last cut at the block's end
        ByteBuffer start = ByteBuffer.wrap(packets.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(List.of(0xA0, 0, 0, 200), List.of(start.get() & 0xFF, (int) start.get(), start.getInt(), start.getInt()));
        assertArrayEquals(Arrays.copyOfRange(image, 0, 54), Arrays.copyOfRange(packets.get(0), 10, 64));
        assertArrayEquals(new byte[] {0x20, 3}, Arrays.copyOf(packets.get(3), 2));
        assertArrayEquals(Arrays.copyOfRange(image, 178, 200), Arrays.copyOfRange(packets.get(3), 2, 24));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("2:18", "2:38", "2:59", "2:66"), statuses);

        // a window past the file's end changes nothing; the next block is the rest of the file
        manager.handleResponse((byte) 2, window(301, 200, 64, 1));
        assertEquals(200, manager.dataProvider.position);
        manager.scheduleRetry();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ByteBuffer next = ByteBuffer.wrap(packets.get(4)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(List.of(0xA0, 4, 200, 100), List.of(next.get() & 0xFF, (int) next.get(), next.getInt(), next.getInt()));
    }

    @Test
    public void errorsReachTheListenerWithTheirCodes() throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), new byte[64]);
        OtaManager manager = controller.otaManager;
        controller.startUpgrade(new UpgradeSession(file.getPath()));
        manager.sendConfirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9990));
        assertEquals(List.of(), statuses);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(List.of("7:4099"), statuses);
        assertNull(manager.dataProvider);

        manager.notifyOnError(OtaErrorType.REFUSED_BY_DEVICE);
        manager.notifyOnError(OtaErrorType.DATA_READER_ERROR);
        OtaErrorType fromDevice = OtaErrorType.REPORT_FROM_DEVICE;
        fromDevice.setDeviceErrorCode((byte) 11);
        manager.notifyOnError(fromDevice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("7:4099", "7:4097", "7:4101", "7:11"), statuses);
    }
}
