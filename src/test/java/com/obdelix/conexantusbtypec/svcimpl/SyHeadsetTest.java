package com.obdelix.conexantusbtypec.svcimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.native_.ObdelixServiceLifecycleHost;
import com.obdelix.libcnxtservice.ServiceModuleManager;
import com.obdelix.libcnxtservice.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standins.SyUsbHeadset;

/**
 * The USB headset flow as the app joins it at start: CoreService bound, the USB module built from
 * its config, the headset detected and asked for permission, through the listeners FlutterNative
 * hands to ObdelixServiceLifecycleHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until GaiaClientApplication is in the build
public class SyHeadsetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final SyUsbHeadset headset = new SyUsbHeadset("/dev/bus/usb/001/002");

    @Before
    public void freshProcess() {
        // The module manager and the client are process singletons; each test is a new process.
        SvcModClient.releaseClient();
        ReflectionHelpers.setStaticField(ServiceModuleManager.class, "mInstance", null);
        ServiceUtils.sService = null;
    }

    @After
    public void unplug() {
        headset.detach();
        idle();
        SvcModClient.releaseClient();
    }

    private void start() {
        ObdelixServiceLifecycleHost host = new ObdelixServiceLifecycleHost(context,
                (session, plugged) -> events.add((plugged ? "attached" : "detached")
                        + (session.getHasPermission() ? " with permission" : "")),
                (session, allowed) -> events.add(allowed ? "allowed" : "refused"));
        ServiceUtils.bindToService(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                host.onConnected(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                host.onDisconnected();
            }
        });
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aHeadsetWithoutPermissionIsAskedAndTheRefusalReported() {
        headset.attach(false);
        start();
        assertEquals(List.of("attached"), events);

        SvcModClient.get().requestPermission();
        assertTrue(headset.answerPermission(false));
        idle();
        assertEquals(List.of("attached", "refused"), events);
    }

    @Test
    public void aGrantedHeadsetIsSupported() {
        headset.attach(false);
        start();
        SvcModClient.get().requestPermission();
        assertTrue(headset.answerPermission(true));
        idle();
        assertEquals(List.of("attached", "allowed"), events);
        assertTrue(SvcModClient.get().checkIsSupportedDevice());
        assertTrue(SvcModClient.getUsb() instanceof FreemanController);
    }

    @Test
    public void aHeadsetPluggedWithPermissionIsSupported() {
        headset.attach(true);
        start();
        assertEquals(List.of("attached with permission"), events);
        assertTrue(SvcModClient.get().checkIsSupportedDevice());
        assertTrue(SvcModClient.getUsb() instanceof FreemanController);
    }
}
