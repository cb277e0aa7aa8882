package com.cylevia.moondrop.moondrop_app.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.text.SpannableString;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.music.receiver.MusicReceiver;
import com.cylevia.moondrop.moondrop_app.music.service.MusicNotificationListener;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A player's media notification reaches Dart through the listener service and MusicReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MusicNotificationTest {

    @Test
    public void aMediaNotificationReachesDartAsUpdateMusicInfo() {
        Application context = RuntimeEnvironment.getApplication();
        DartEnd dart = new DartEnd();
        // as MainActivity attaches it
        MusicReceiver.Companion.attachChannel(new MethodChannel(dart.messenger, "com.cylevia.moondrop.MusicReceiver"));
        Notification notification = new Notification.Builder(context, "music")
                .setContentTitle(new SpannableString("Song")) // players often style their titles
                .setContentText("Singer")
                .setSubText("Album")
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .build();

        MusicNotificationListener listener = Robolectric.setupService(MusicNotificationListener.class);
        shadowOf(listener).addActiveNotification("com.example.player", 1, notification);
        listener.onListenerConnected();
        DartEnd.waitFor(() -> !dart.calls().isEmpty());

        assertEquals(List.of("com.cylevia.moondrop.MusicReceiver updateMusicInfo {isPlaying=false, artist=Singer, "
                + "album=Album, packageName=com.example.player, title=Song}"), dart.calls());
        MusicReceiver.Companion.detachChannel();
    }
}
