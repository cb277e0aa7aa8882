package com.cylevia.moondrop.moondrop_app.music.receiver;

/**
 * MusicReceiver 通过 Intent 传递"音乐播放信息"的字段名集合（Kotlin object -> Java final 类）
 */
public final class MusicExtras {

    /** 播放器包名 */
    public static final String PKG        = "packageName";
    /** 歌曲标题 */
    public static final String TITLE      = "title";
    /** 艺术家名 */
    public static final String ARTIST     = "artist";
    /** 专辑名 */
    public static final String ALBUM      = "album";
    /** 是否正在播放 */
    public static final String IS_PLAYING = "isPlaying";

    /**
     * Sole instance. These key names must match what MusicNotificationListener puts and
     * MusicReceiver reads.
     */
    public static final MusicExtras INSTANCE = new MusicExtras();

    // 禁止外部实例化
    private MusicExtras() {}
}
