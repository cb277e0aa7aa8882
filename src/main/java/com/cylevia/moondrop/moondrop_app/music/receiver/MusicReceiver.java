/*
 * Receives the music-update broadcast, copies its package, title, artist, album and playing extras
 * into a map, and forwards that map to Flutter as "updateMusicInfo" over one static MethodChannel.
 * The channel is set through Companion.attachChannel and cleared through detachChannel. A
 * broadcast that arrives while no channel is attached is still logged, but nothing reaches
 * Flutter. Because the field is static, one attached channel serves every receiver instance.
 */
package com.cylevia.moondrop.moondrop_app.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import unnamed.KeyValue;
import unnamed.MapFactory;
import unnamed.ObjectsCompat;

/**
 * 音乐信息广播接收器：接收"音乐播放状态"广播，并将信息转换为 Map 交给 Flutter
 */
public final class MusicReceiver extends BroadcastReceiver {

    // 由外层类持有的全局唯一 MethodChannel；
    // volatile 保证广播线程与 Flutter 线程之间的最新值可见。
    private static volatile MethodChannel channel;

    /**
     * Companion's constructor is private, so this instance is the only way to attach or detach the
     * shared channel.
     */
    public static final Companion Companion = new Companion();

    /**
     * Companion object：统一管理广播到达时用于转发给 Flutter 的 MethodChannel。
     * 分别提供 attach（挂载 Channel）/detach（卸载 Channel）方法。
     */
    public static final class Companion {

        /**
         * 将 Flutter 端的 MethodChannel 绑定到广播接收器，用于转发数据
         */
        public void attachChannel(MethodChannel ch) {
            // Logs the previous value before overwriting it; the first attach logs null, and a
            // later attach replaces the earlier channel.
            System.out.println("MusicReceiver attachChannel" + String.valueOf(channel));
            channel = ch;
        }

        /**
         * 解绑 Flutter 端的 MethodChannel，停止转发数据
         */
        public void detachChannel() {
            // After this, onReceive still builds and logs the map but skips invokeMethod.
            channel = null;
        }

        // 外部不能 new Companion()
        private Companion() { }
    }

    /**
     * 广播回调入口
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("MusicReceiver onReceive");
        String act = intent == null ? null : intent.getAction();
        // A null intent leaves act null, so it does not match and the method returns before any
        // extra is read.
        if (!ObjectsCompat.equal(act, ReceiverAction.MUSIC_UPDATE)) {
            System.out.println("intent?.action != ReceiverAction.MUSIC_UPDATE");
            return;
        }

        // 创建 Map，用于派发给 Flutter
        Map<String, Object> info = MapFactory.mapOf(
                new KeyValue(MusicExtras.PKG, intent.getStringExtra(MusicExtras.PKG)),
                new KeyValue(MusicExtras.TITLE, intent.getStringExtra(MusicExtras.TITLE)),
                new KeyValue(MusicExtras.ARTIST, intent.getStringExtra(MusicExtras.ARTIST)),
                new KeyValue(MusicExtras.ALBUM, intent.getStringExtra(MusicExtras.ALBUM)),
                new KeyValue(MusicExtras.IS_PLAYING, intent.getBooleanExtra(MusicExtras.IS_PLAYING, false))
        );

        // 将信息转发给已绑定的 Flutter 侧（若 channel 未注册则忽略）
        MethodChannel ch = channel;
        // Reading the volatile field once into a local means a detach between this check and the
        // call cannot turn ch null mid-use; a missing isPlaying extra arrives as false.
        if (ch != null) {
            ch.invokeMethod("updateMusicInfo", info);
        }
        // Logged whether or not a channel was attached.
        String message = "Music info updated: " + info;
        System.out.println(message);
    }
}
