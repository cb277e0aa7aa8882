package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating panel: shown with the device, Connect tells Dart and opens the app, then it closes. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final DartEnd dart = new DartEnd();

    /** Started as UtilsHandler starts it for showFloatingWindow. */
    private ServiceController<FloatingWindowService> show(String deviceName, String address) {
        Intent intent = new Intent(context, FloatingWindowService.class)
                .putExtra("deviceName", deviceName).putExtra("address", address).putExtra("imgUrl", (String) null);
        return Robolectric.buildService(FloatingWindowService.class, intent).create().startCommand(0, 1);
    }

    private static List<View> panels(ServiceController<FloatingWindowService> service) {
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(WindowManager.class));
        return windows.getViews();
    }

    @Test
    public void connectTellsDartAndOpensTheApp() {
        // as MainActivity sets it
        MethodChannelSingleton.setMethodChannel(new MethodChannel(dart.messenger, "bluetoothConnectChannel"));
        ServiceController<FloatingWindowService> service = show("Earbuds", "AA:BB:CC:DD:EE:30");
        View panel = panels(service).get(0);
        assertEquals("Earbuds", ((TextView) panel.findViewById(R.id.device_name_text)).getText().toString());
        assertEquals("AA:BB:CC:DD:EE:30", ((TextView) panel.findViewById(R.id.device_address_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) panel.findViewById(R.id.device_image)).getDrawable());

        panel.findViewById(R.id.connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("bluetoothConnectChannel goConnectDevice {address=AA:BB:CC:DD:EE:30, deviceName=Earbuds}"), dart.calls());
        assertTrue(panels(service).isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void connectWithoutAnAddressStillTellsDart() {
        MethodChannelSingleton.setMethodChannel(new MethodChannel(dart.messenger, "bluetoothConnectChannel"));
        ServiceController<FloatingWindowService> service = show("Earbuds", null);
        panels(service).get(0).findViewById(R.id.connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(List.of("bluetoothConnectChannel goConnectDevice {address=null, deviceName=Earbuds}"), dart.calls());
        assertTrue(panels(service).isEmpty());
    }

    private static void drag(View handle, float fromY, float toY) {
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void aLongDragDownClosesThePanelAndHideRemovesIt() {
        ServiceController<FloatingWindowService> service = show("Earbuds", "AA:BB:CC:DD:EE:30");
        View handle = panels(service).get(0).findViewById(R.id.drag_handle_container);
        drag(handle, 1500, 1650);
        assertEquals(1, panels(service).size());
        drag(handle, 1500, 1750);
        assertTrue(panels(service).isEmpty());

        service = show("Earbuds", "AA:BB:CC:DD:EE:30");
        assertEquals(1, panels(service).size());
        service.destroy(); // hideFloatingWindow stops the service
        assertTrue(panels(service).isEmpty());
    }
}
