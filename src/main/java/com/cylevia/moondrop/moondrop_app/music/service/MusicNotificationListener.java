/*
 * Watches posted notifications, keeps only media ones, and turns each into an explicit
 * MUSIC_UPDATE broadcast to MusicReceiver carrying package, title, artist, album and a playing
 * flag. onListenerConnected replays the currently active notifications through the same
 * onNotificationPosted path, so state is known without waiting for a new post. The text fields
 * come from notification extras. The playing flag instead comes from querying the notification's
 * media session.
 */
package com.cylevia.moondrop.moondrop_app.music.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cylevia.moondrop.moondrop_app.music.receiver.MusicExtras;
import com.cylevia.moondrop.moondrop_app.music.receiver.MusicReceiver;
import com.cylevia.moondrop.moondrop_app.music.receiver.ReceiverAction;

import unnamed.ObjectsCompat;

/**
 * Service：音乐通知监听器
 *
 * 监听系统通知，提取音乐播放信息并转发
 *
 * 说明：
 * - 重写 onListenerConnected：服务连接后读取当前活跃通知列表，补发一次通知事件
 * - 重写 onNotificationPosted：
 *   - 仅处理"媒体类"通知（category == "transport" 或带 mediaSession 的 Extras）
 *   - 提取包名/标题/艺人/子标题以及播放状态
 *   - 通过广播 ReceiverAction.MUSIC_UPDATE 发回应用内部
 */
public final class MusicNotificationListener extends NotificationListenerService {

    /**
     * 通知监听服务已连接时触发
     *
     * 从系统获取当前所有活跃通知，补发一次，便于在服务刚启动时同步最新播放状态
     */
    @Override
    public void onListenerConnected() {
        // The result is null-checked. Each active notification goes through the same filter, so
        // every media notification present triggers its own broadcast.
        StatusBarNotification[] activeNotifications = getActiveNotifications();
        if (activeNotifications != null) {
            for (int i = 0; i < activeNotifications.length; i++) {
                StatusBarNotification sbn = activeNotifications[i];
                onNotificationPosted(sbn);
            }
        }
    }

    /**
     * 有新的通知发布时触发
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // 取出实际通知对象
        Notification notification = sbn.getNotification();
        // A notification with no Notification object is skipped without logging.
        if (notification != null) {
            Bundle extras = notification.extras;
            System.out.println("onNotificationPosted: " + sbn.getPackageName());

            // 是否为媒体类通知：
            // - 条件1：category == CATEGORY_TRANSPORT
            // - 条件2：extras 中包含 android.mediaSession
            boolean isTransport = ObjectsCompat.equal(notification.category, Notification.CATEGORY_TRANSPORT);
            // Either test is enough. A transport-category notification without a session token
            // still broadcasts, with isPlaying false.
            Parcelable mediaSession = extras.getParcelable("android.mediaSession");
            if (isTransport || mediaSession != null) {
                // 基础信息提取：从通知 extras 中取字段；为 null 则置为 ""
                CharSequence titleText = extras.getCharSequence(Notification.EXTRA_TITLE);
                // The notification's text line is sent as the artist and its sub-text as the
                // album.
                CharSequence artistText = extras.getCharSequence(Notification.EXTRA_TEXT);
                CharSequence albumText  = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                String title = titleText == null ? null : titleText.toString();
                String artist = artistText == null ? null : artistText.toString();
                String album  = albumText == null ? null : albumText.toString();
                // Missing fields become empty strings, so the receiver gets "" rather than null
                // for these three.
                if (title == null) title = "";
                if (artist == null) artist = "";
                if (album == null) album = "";

                // 读取 MediaSession 的播放状态；任何异常均视为未播放
                Boolean currentPlayState;
                // The cast to MediaSession.Token fails if the parcelable is another type. That
                // failure, and any controller error, lands in the catch and counts as not playing.
                try {
                    Object token = extras.getParcelable("android.mediaSession");
                    PlaybackState playbackState = null;
                    if (token != null) {
                        MediaController mediaController = new MediaController(this, (MediaSession.Token) token);
                        playbackState = mediaController.getPlaybackState();
                    }
                    // Only STATE_PLAYING counts; for example a paused or buffering session, or a
                    // null state, yields false.
                    boolean play = playbackState != null && playbackState.getState() == PlaybackState.STATE_PLAYING;
                    currentPlayState = play;
                } catch (Throwable e) {
                    currentPlayState = false;
                }
                // Both branches above assign a non-null value, so this reduces to unboxing
                // currentPlayState.
                boolean isPlaying = currentPlayState != null && currentPlayState;

                // 将信息打包成 Intent，通过广播发给应用内部接收器（onReceive）
                Intent intent = new Intent(ReceiverAction.MUSIC_UPDATE);
                // The explicit component limits delivery to MusicReceiver in this app, whatever
                // other receivers listen for the same action.
                ComponentName componentReceiver = new ComponentName(this, MusicReceiver.class);
                intent.setComponent(componentReceiver);
                intent.putExtra(MusicExtras.PKG, sbn.getPackageName());
                intent.putExtra(MusicExtras.TITLE, title);
                intent.putExtra(MusicExtras.ARTIST, artist);
                intent.putExtra(MusicExtras.ALBUM, album);
                intent.putExtra(MusicExtras.IS_PLAYING, isPlaying);

                // 发送广播
                sendBroadcast(intent);
            }
        }
    }
}
