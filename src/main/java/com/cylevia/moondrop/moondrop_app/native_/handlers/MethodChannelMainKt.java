/*
 * Sends a MethodChannel call to Flutter from any thread by making sure invokeMethod runs on the
 * Android main looper, as Flutter's channel API requires. On the main thread the call is made at
 * once. On any other thread, including one with no looper, it is posted to a single shared
 * main-thread Handler and runs later, in posting order.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;

import unnamed.EqualityUtils;

public final class MethodChannelMainKt {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInvokeOnMain(MethodChannel methodChannel, String str, Object obj) {
        invokeOnMain$lambda$0(methodChannel, str, obj);
    }

    public static final void invokeOnMain(@NonNull MethodChannel methodChannel, @NonNull String str, @Nullable Object obj) {
        if (EqualityUtils.equal(Looper.myLooper(), Looper.getMainLooper())) {
            methodChannel.invokeMethod(str, obj);
        } else {
            mainHandler.post(() -> runInvokeOnMain(methodChannel, str, obj));
        }
    }

    private static final void invokeOnMain$lambda$0(MethodChannel methodChannel, String str, Object obj) {
        methodChannel.invokeMethod(str, obj);
    }
}
