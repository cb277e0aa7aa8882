package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.cylevia.moondrop.moondrop_app.DartEnd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.JieliEarbud;

/** What JieliFotaHandler's READY rests on: the target info read once the link is up, and prepare's answer. */
@RunWith(RobolectricTestRunner.class)
public class JieliOtaManagerTest {
    private static final String ADDRESS = "20:4E:71:0A:0B:0D";

    private final JieliEarbud earbud = new JieliEarbud(ADDRESS, "JL Earbud");
    private JieliOtaManager manager;

    @After
    public void release() {
        manager.release();
        earbud.detach();
    }

    @Test
    public void readsTheOtaSettingsAndPrepareTellsNormalModeByCodesZero() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        earbud.attach();
        manager = new JieliOtaManager(context, ADDRESS, "JL Earbud", 1);
        List<Integer> connection = new CopyOnWriteArrayList<>();
        manager.eventBus.register(new BtEventCallback() {
            @Override
            public void onConnection(BluetoothDevice device, int status) {
                connection.add(status);
            }
        });
        manager.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        DartEnd.waitFor(() -> connection.contains(1));

        DeviceInfo info = manager.getDeviceInfo();
        assertEquals(ADDRESS, info.edrInfo.address);
        assertEquals(JieliEarbud.BLE_ADDRESS, info.bleInfo.address);
        assertTrue(info.otaSettings.supportDoubleBackup);
        assertFalse(info.isOTAActive);
        assertTrue(manager.isCanStartOta);

        OtaErrorInfo[] answer = new OtaErrorInfo[1];
        manager.prepare(new PrepareCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo value) {
                throw new AssertionError("a device in normal mode is not in its upgrade loader");
            }

            @Override
            public void onError(OtaErrorInfo error) {
                answer[0] = error;
            }
        });
        DartEnd.waitFor(() -> answer[0] != null);
        assertEquals(List.of(0, 0), List.of(answer[0].primaryCode, answer[0].subCode));
    }
}
