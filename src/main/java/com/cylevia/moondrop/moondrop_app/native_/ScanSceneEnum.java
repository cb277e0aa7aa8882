/*
 * Two scan scenes, each carrying a string equal to its constant name; getEntries returns a list
 * built once from values() when the class initializes.
 */
package com.cylevia.moondrop.moondrop_app.native_;

import unnamed.EnumEntries;
import unnamed.EnumEntriesFactory;

public enum ScanSceneEnum {
    SCAN("SCAN"),
    HOME("HOME");

    public static EnumEntries getEntries() {
        return entries;
    }

    public String getScene() {
        return scene;
    }

    private final String scene;

    // 枚举构造器
    private ScanSceneEnum(String scene) {
        this.scene = scene;
    }

    // 由 values() 构建的枚举条目列表
    private static final EnumEntries entries = EnumEntriesFactory.of(values());

}
