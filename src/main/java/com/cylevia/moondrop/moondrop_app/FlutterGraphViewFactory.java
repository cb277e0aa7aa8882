/*
 * Builds a FlutterGraphView for each platform view Flutter requests, handing it the shared
 * messenger and the creation arguments, which StandardMessageCodec decodes and which are cast to a
 * Map for the view's isDarkMode setting.
 */
package com.cylevia.moondrop.moondrop_app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public final class FlutterGraphViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public FlutterGraphViewFactory(@NonNull BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @NonNull
    @Override
    public PlatformView create(@NonNull Context context, int viewId, @Nullable Object args) {
        return new FlutterGraphView(context, this.messenger, viewId, (Map) args);
    }

    public final BinaryMessenger getMessenger() {
        return messenger;
    }
}
