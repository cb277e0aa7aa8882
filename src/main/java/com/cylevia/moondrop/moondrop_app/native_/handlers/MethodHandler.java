/*
 * Contract for channel call handlers: return true once the call is answered, or false to decline
 * it and leave result untouched.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MethodHandler {
    boolean handleMethod(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result);
}
