package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** startCustomNotification's service posts the debug notification; its button reaches ButtonReceiver. */
@RunWith(RobolectricTestRunner.class)
public class CustomNotificationServiceTest {

    @Test
    public void postsTheNotificationWhoseButtonShowsTheToast() {
        Application context = RuntimeEnvironment.getApplication();
        // started as UtilsHandler starts it
        ServiceController<CustomNotificationService> service = Robolectric.buildService(CustomNotificationService.class,
                new Intent(context, CustomNotificationService.class)).create().startCommand(0, 1);

        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        FrameLayout shade = new FrameLayout(context);
        shade.addView(posted.contentView.apply(context, shade));
        assertEquals("Device Name changed", ((TextView) shade.findViewById(R.id.device_name_text)).getText().toString());
        shade.findViewById(R.id.button_action).performClick();
        DartEnd.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Button clicked", ShadowToast.getTextOfLatestToast());
    }
}
