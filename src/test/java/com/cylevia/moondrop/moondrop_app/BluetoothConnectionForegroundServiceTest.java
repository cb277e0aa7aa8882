package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Owners acquire and release the connection service; its notification names what holds it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionForegroundServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ServiceController<BluetoothConnectionForegroundService> service =
            Robolectric.buildService(BluetoothConnectionForegroundService.class).create();

    /** Hands the service the intents its Companion started, as the system does; the notification's text. */
    private String deliverStarts() {
        Intent started;
        while ((started = shadowOf(context).getNextStartedService()) != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1103);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void theNotificationStaysWhileAnyOwnerHoldsIt() {
        BluetoothConnectionForegroundService.Companion.acquire(context, "qualcomm_rfcomm", "");
        assertEquals("Keeps the connection to your device open", deliverStarts());
        BluetoothConnectionForegroundService.Companion.acquire(context, "jieli_ota_spp", "Jieli firmware update connection");
        assertEquals("Keeps the connection to your device open \u00b7 Jieli firmware update connection", deliverStarts());

        BluetoothConnectionForegroundService.Companion.release(context, "qualcomm_rfcomm");
        assertEquals("Jieli firmware update connection", deliverStarts());
        BluetoothConnectionForegroundService.Companion.release(context, "jieli_ota_spp");
        assertNull(deliverStarts());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
