package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.repository.connection.Device;

import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

import standins.GaiaEarbud;

/**
 * For GAIA handler tests: a bonded earbud stand-in on an enabled adapter, and the Dart end of
 * FlutterNative's channel.
 */
final class GaiaBench extends DartEnd {
    static GaiaEarbud earbud(String address) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GaiaEarbud earbud = new GaiaEarbud(address, "Earbud");
        earbud.attach();
        return earbud;
    }

    /** Links the app's GAIA client to the earbud at the address, and waits until the earbud has listed the feature. */
    static void connect(String address, QTILFeature feature) {
        GaiaClientApplication.getInstance().connectionRepository.connect(RuntimeEnvironment.getApplication(),
                new Device("Earbud", address, BluetoothType.CLASSIC));
        waitFor(() -> GaiaClientApplication.getInstance().featuresRepository.isFeatureAvailable(feature));
    }

    /**
     * Calls a method as Dart does and runs the main looper once: the GAIA handlers answer at once
     * or not at all. The reply, "!CODE" for an error, or NO_REPLY if none came.
     */
    @Override
    public Object call(String method, Object arguments) {
        Object[] reply = send(method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /**
     * Calls the get method until Dart is called with the sync method and these arguments (a set a
     * handler makes on another thread may reach the earbud after a first get).
     */
    void ask(String method, Map<String, ?> arguments, String sync, Predicate<Map<?, ?>> expected) {
        long end = System.currentTimeMillis() + 30_000;
        do {
            toDart.clear();
            call(method, arguments);
            runUntil(() -> called(sync, expected), 300);
        } while (!called(sync, expected) && System.currentTimeMillis() < end);
        assertTrue(sync + " never came as expected: " + toDart.stream().map(c -> c.method + " " + c.arguments).toList(),
                called(sync, expected));
    }

    void ask(String method, Map<String, ?> arguments, String sync, Map<String, ?> expected) {
        ask(method, arguments, sync, expected::equals);
    }
}
