package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Start, update and the notification's transport buttons of the media playback service; actions reach Dart. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
    private final DartEnd dart = new DartEnd();
    /** Attached as UtilsHandler attaches it, and kept as UtilsHandler keeps it (the service holds it weakly). */
    private final MethodChannel channel = new MethodChannel(dart.messenger, "com.cylevia.moondrop.MethodChannel");

    /** The service intent UtilsHandler builds for MEDIA_START and MEDIA_UPDATE. */
    private static Intent playback(String action, String title, boolean isPlaying) {
        return new Intent(RuntimeEnvironment.getApplication(), MediaPlaybackService.class).setAction(action)
                .putExtra("title", title).putExtra("subtitle", "White noise").putExtra("artworkUrl", (String) null)
                .putExtra("artworkAsset", (String) null).putExtra("isPlaying", isPlaying).putExtra("isBuffering", false)
                .putExtra("positionMs", 0L).putExtra("durationMs", 60000L);
    }

    @Test
    public void keepsTheNotificationAndSendsItsButtonsToDart() {
        Application context = RuntimeEnvironment.getApplication();
        MediaPlaybackService.Companion.attachFlutterChannel(channel);
        ServiceController<MediaPlaybackService> service = Robolectric.buildService(MediaPlaybackService.class,
                playback("com.cylevia.moondrop.action.MEDIA_START", "Rain", false)).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Rain", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play", shown.actions[1].title.toString());

        service.withIntent(playback("com.cylevia.moondrop.action.MEDIA_UPDATE", "Waves", true)).startCommand(0, 2);
        Notification updated = shadowOf(context.getSystemService(android.app.NotificationManager.class)).getNotification(1102);
        assertEquals("Waves", updated.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", updated.actions[1].title.toString());

        // the system hands the buttons' service intents to the service
        for (int button : new int[] {1, 2, 0}) {
            Intent pressed = shadowOf(updated.actions[button].actionIntent).getSavedIntent();
            service.withIntent(pressed).startCommand(0, 3);
        }
        DartEnd.waitFor(() -> dart.calls().size() == 3);
        assertEquals(List.of("com.cylevia.moondrop.MethodChannel mediaPlaybackAction {action=pause}",
                "com.cylevia.moondrop.MethodChannel mediaPlaybackAction {action=next}",
                "com.cylevia.moondrop.MethodChannel mediaPlaybackAction {action=previous}"), dart.calls());

        service.withIntent(shadowOf(updated.actions[3].actionIntent).getSavedIntent()).startCommand(0, 4);
        DartEnd.waitFor(() -> dart.calls().size() == 4);
        assertEquals("com.cylevia.moondrop.MethodChannel mediaPlaybackAction {action=stop}", dart.calls().get(3));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
