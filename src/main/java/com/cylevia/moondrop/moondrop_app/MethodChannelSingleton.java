/*
 * Static holder for the Bluetooth channel that MainActivity creates during engine configuration,
 * so other code can fetch it; it returns null until set.
 */
package com.cylevia.moondrop.moondrop_app;

import io.flutter.plugin.common.MethodChannel;

public class MethodChannelSingleton {
    private static MethodChannel methodChannel;

    // 获取 MethodChannel 实例
    public static MethodChannel getMethodChannel() {
        return methodChannel;
    }

    // 设置 MethodChannel 实例
    public static void setMethodChannel(MethodChannel channel) {
        methodChannel = channel;
    }
}
