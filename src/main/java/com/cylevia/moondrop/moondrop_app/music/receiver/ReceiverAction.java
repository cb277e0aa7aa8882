package com.cylevia.moondrop.moondrop_app.music.receiver;

/**
 * BroadcastReceiver 的 Action（单例）（Kotlin object -> Java final 类）
 */
public final class ReceiverAction {
    /**
     * 自定义广播 Action，用于音乐状态更新
     */
    public static final String MUSIC_UPDATE = "com.cylevia.moondrop.action.MUSIC_UPDATE";

    /**
     * Sole instance. The action string must match the one the listener broadcasts with.
     */
    public static final ReceiverAction INSTANCE = new ReceiverAction();

    private ReceiverAction() {

    }
}
