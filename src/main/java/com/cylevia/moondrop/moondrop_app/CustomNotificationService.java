/*
 * Each start command builds a notification from collapsed and expanded custom layouts, with a
 * button that broadcasts to ButtonReceiver. It posts the notification under a fixed id on the
 * debug channel, then stops itself. The service is only started, never bound. Because the id is
 * fixed, repeated starts replace the same notification.
 */
package com.cylevia.moondrop.moondrop_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import unnamed.NotificationBuilder;

public class CustomNotificationService extends Service {

    private static final String CHANNEL_ID = "DeviceDebugNotificationChannel";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is created on every start. Recreating an existing channel leaves its
        // importance unchanged.
        createNotificationChannel();
        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        collapsedView.setTextViewText(R.id.device_name_text, "Device Name changed");
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.custom_big_notification);
        Intent buttonIntent = new Intent(this, ButtonReceiver.class);
        // From API 31 a PendingIntent must state its mutability. With request code 0 and no
        // extras, every start produces an equivalent intent.
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, PendingIntent.FLAG_IMMUTABLE);

        collapsedView.setOnClickPendingIntent(R.id.button_action, buttonPendingIntent);
        expandedView.setTextViewText(R.id.device_name_text, "Device Name changed");
        NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
        builder.notification.icon = R.drawable.ic_launcher;
        builder.contentView = collapsedView;
        builder.bigContentView = expandedView;
        // DecoratedCustomViewStyle makes the system draw its standard header and frame around the
        // custom layouts.
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.priority = 0;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.category = Notification.CATEGORY_STATUS;

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        // stopSelf with startId only stops the service if this is the most recent start. A newer
        // start that is already queued keeps it running until that start is handled.
        stopSelf(startId);
        // All the work finishes in this call, so the service is not recreated after being killed.
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Device debug notifications", NotificationManager.IMPORTANCE_DEFAULT);
        // Public lockscreen visibility lets the full custom content show on the lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
