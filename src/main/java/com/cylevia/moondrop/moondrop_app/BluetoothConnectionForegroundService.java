/*
 * Keeps a foreground service with one ongoing notification running while at least one owner holds
 * a device connection. The static acquire and release calls go through Companion, record owners in
 * a process-wide set and send ACQUIRE or RELEASE intents. onStartCommand keeps its own map from
 * owner to label. buildNotification joins those labels into the notification text. When a release
 * empties the map, the service leaves the foreground and stops itself.
 */
package com.cylevia.moondrop.moondrop_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CollectionUtils;
import androidx.core.app.ServiceCompat;
import unnamed.StringUtils;

public final class BluetoothConnectionForegroundService extends Service {
    private static final String ACTION_ACQUIRE = "com.cylevia.moondrop.action.DEVICE_CONNECTION_ACQUIRE";

    private static final String ACTION_RELEASE = "com.cylevia.moondrop.action.DEVICE_CONNECTION_RELEASE";

    private static final String EXTRA_OWNER = "owner";

    private static final String EXTRA_LABEL = "label";

    private static final String NOTIFICATION_CHANNEL_ID = "device_connection";

    private static final int NOTIFICATION_ID = 1103;

    private static final String APP_NAME = "MOONDROP";

    /**
     * Insertion order is kept, and re-putting an existing owner keeps its position, so labels
     * appear in the order owners first acquired. The map is only touched from service callbacks,
     * which run on the main thread.
     */
    private final LinkedHashMap<String, String> owners = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before any notification is posted on it, and onCreate runs before
        // the first onStartCommand.
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing owner becomes "", and because acquire never stores a blank owner, a release
        // with no owner removes nothing.
        String owner = intent != null ? intent.getStringExtra(EXTRA_OWNER) : null;
        if (owner == null) owner = "";
        String action = intent != null ? intent.getAction() : null;
        // A null intent, or one without an action, carries no request, so the service stops
        // instead of staying in the foreground.
        if (action == null) {
            stopConnectionForeground();
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_ACQUIRE:
                // A blank owner is not recorded, but the service still calls startForeground
                // below, because a service started with startForegroundService must call it
                // promptly.
                if (!StringUtils.isNullOrBlank(owner)) {
                    String label = intent.getStringExtra(EXTRA_LABEL);
                    if (label == null) label = "";
                    // Acquiring again with the same owner replaces its label. A blank label is
                    // stored as the default description.
                    owners.put(owner, StringUtils.isNullOrBlank(label) ? safeGetDefaultDescription() : label);
                }
                // Each ACQUIRE calls startForeground again, which reposts the notification with
                // the current labels.
                startConnectionForeground();
                break;
            case ACTION_RELEASE:
                // For example, if two owners are held and one is released, the notification text
                // is refreshed. Releasing the last owner stops the service.
                owners.remove(owner);
                if (owners.isEmpty()) {
                    stopConnectionForeground();
                } else {
                    updateNotification();
                }
                break;
            default:
                // Any unknown action is treated like a missing one.
                stopConnectionForeground();
                break;
        }
        // After the service is killed, the system does not recreate it, so the owners map is not
        // restored.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // requestedOwners is static and is not cleared here. A later release for an owner still in
        // it starts the service with RELEASE, finds the map empty and stops the service again.
        owners.clear();
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startConnectionForeground() {
        Notification notification = buildNotification();
        // From API 29 the connected-device service type is passed with the call. Older versions
        // take no type.
        if (Build.VERSION.SDK_INT >= 34) {
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else if (Build.VERSION.SDK_INT >= 29) {
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void updateNotification() {
        // Posting under the same NOTIFICATION_ID replaces the foreground notification in place,
        // without restarting the foreground state.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.notify(NOTIFICATION_ID, buildNotification());
    }

    private void stopConnectionForeground() {
        // STOP_FOREGROUND_REMOVE also takes down the notification, and stopSelf with no id stops
        // the service regardless of earlier start ids.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    private Notification buildNotification() {
        Intent activityIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From API 31 a PendingIntent must state its mutability. FLAG_UPDATE_CURRENT reuses the
        // same PendingIntent across rebuilds.
        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CONTENT, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Collection<String> labels = owners.values();
        String description = CollectionUtils.join(CollectionUtils.distinct(CollectionUtils.toList(labels)), " \u00b7 ", null, null, null, 62);
        // The text is never blank here: it is either a non-blank joined string or the default,
        // which itself falls back to APP_NAME.
        if (StringUtils.isNullOrBlank(description)) description = safeGetDefaultDescription();
        // setOnlyAlertOnce keeps the updates sent through updateNotification from alerting again,
        // and setOngoing keeps the notification from being swiped away.
        return new Notification.Builder(this, NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher_foreground).setLargeIcon(Icon.createWithResource(this, R.mipmap.ic_launcher)).setContentTitle(APP_NAME).setContentText(description).setContentIntent(contentIntent).setCategory(Notification.CATEGORY_SERVICE).setVisibility(Notification.VISIBILITY_PUBLIC).setOnlyAlertOnce(true).setOngoing(true).build();
    }

    private void createNotificationChannel() {
        String channelName;
        // If either string lookup throws, the channel falls back to its id as the name and to an
        // empty description.
        try {
            channelName = getString(R.string.bluetooth_connection_channel_name);
        } catch (Exception e) {
            channelName = NOTIFICATION_CHANNEL_ID;
        }
        String channelDescription;
        try {
            channelDescription = getString(R.string.bluetooth_connection_channel_description);
        } catch (Exception e) {
            channelDescription = "";
        }
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(channelDescription);
        // After a channel is first created, a second create with the same id only updates its name
        // and description, so this silent, low-importance setup is fixed from then on.
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);
    }

    private String safeGetDefaultDescription() {
        try {
            // This reads the same resource as the channel description, and a blank value or a
            // failed lookup both give APP_NAME.
            String value = getString(DEFAULT_DESCRIPTION_RES);
            return StringUtils.isNullOrBlank(value) ? APP_NAME : value;
        } catch (Exception e) {
            return APP_NAME;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final void acquire(Context context, String owner, String label) {
            // The owner is recorded before the intent is sent. startForegroundService is safe to
            // use here because the ACQUIRE path always calls startForeground.
            requestedOwners.add(owner);
            context.startForegroundService(new Intent(context, BluetoothConnectionForegroundService.class).setAction(ACTION_ACQUIRE).putExtra(EXTRA_OWNER, owner).putExtra(EXTRA_LABEL, label));
        }

        public final void release(Context context, String owner) {
            // Only owners recorded by acquire send anything, so a duplicate release or a release
            // without an acquire does nothing. startService is used because the RELEASE path does
            // not call startForeground.
            if (!requestedOwners.remove(owner)) return;
            context.startService(new Intent(context, BluetoothConnectionForegroundService.class).setAction(ACTION_RELEASE).putExtra(EXTRA_OWNER, owner));
        }
    }

    /** The Kotlin call form of Companion.acquire, as Kotlin owners call it. */
    public static void acquire(Context context, String owner, String label) {
        Companion.acquire(context, owner, label);
    }

    /** The Kotlin call form of Companion.release. */
    public static void release(Context context, String owner) {
        Companion.release(context, owner);
    }

    private static final int REQUEST_CONTENT = 0;

    private static final int DEFAULT_DESCRIPTION_RES = R.string.bluetooth_connection_channel_description;

    public static final Companion Companion = new Companion();

    /**
     * Process-wide concurrent set shared by all callers of acquire and release. It is kept apart
     * from the owners map of the running service.
     */
    private static final ConcurrentHashMap.KeySetView<String, Boolean> requestedOwners = ConcurrentHashMap.newKeySet();

    public static final String OWNER_JIELI_OTA_SPP = "jieli_ota_spp";

    public static final String OWNER_QUALCOMM_RFCOMM = "qualcomm_rfcomm";

}
