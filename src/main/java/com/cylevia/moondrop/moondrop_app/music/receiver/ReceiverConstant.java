/*
 * Holds the receiver component name as a string constant; the private constructor leaves INSTANCE
 * as the only instance.
 */
package com.cylevia.moondrop.moondrop_app.music.receiver;

/**
 * 接收器组件名称常量（单例）（Kotlin object -> Java final 类）
 */
public final class ReceiverConstant {
    /**
     * 音乐接收器名称
     */
    public static final String MUSIC = "com.cylevia.moondrop.MusicReceiver";

    public static final ReceiverConstant INSTANCE = new ReceiverConstant();

    private ReceiverConstant() {

    }
}
