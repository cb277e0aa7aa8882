package com.cylevia.moondrop.moondrop_app.music;

/**
 * SharedPreferences key 名常量集合（Kotlin object -> Java final 类）
 */
public final class SpKey {

    /**
     * Flutter 端 SharedPreferences 使用的 key
     */
    public static final String SYNC_MUSIC = "flutter.SYNC_MUSIC";

    /**
     * Sole instance; the private constructor below keeps it the only one.
     */
    public static final SpKey INSTANCE = new SpKey();

    // 禁止外部实例化
    private SpKey() {}
}
