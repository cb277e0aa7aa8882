/*
 * Handles two Flutter calls and reports their outcomes back through
 * MethodChannelMainKt.invokeOnMain. verifyWithCaptcha starts verification on the captcha client of
 * the hosting MainActivity and registers CaptchaCallback objects as its success and failure
 * listeners. The static notifiers send a success as a response event and a failure as a cancelled
 * event. syObserverAvailable attaches a ChangeDispatcher observer to the live data supplied
 * through setIsSyDeviceAvailable, and availability reports are built from two USB flags set from
 * outside. Both calls are answered with success(null) as soon as the work is started.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.cylevia.moondrop.moondrop_app.MainActivity;
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import unnamed.CaptchaCallback;
import unnamed.ChangeDispatcher;
import unnamed.EqualityUtils;

/**
 * Handles miscellaneous MethodChannel calls: verifyWithCaptcha, syObserverAvailable.
 */
public final class MiscHandler implements MethodHandler {
    private final Context context;
    private final MethodChannel channel;
    /**
     * Must be set before syObserverAvailable is called, or the observer is never attached.
     */
    private StickyLiveData<Boolean> isSyDeviceAvailable;
    /**
     * The one observer currently registered, kept so it can be removed before a new one is added.
     */
    private Observer<Boolean> syAvailableObserver;
    /**
     * Together with isUsbPermissionAllowed, this is combined in notifySyAvailable.
     */
    private boolean isUsbDeviceAttached;
    private boolean isUsbPermissionAllowed;

    public MiscHandler(@NonNull Context context, @NonNull MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    /**
     * Static entry points that forward to the private notifiers, so code outside the class can
     * reach them.
     */
    public static void onCaptchaResult(MiscHandler handler, boolean isSuccess, String response) {
        notifyCaptchaResult(handler, isSuccess, response);
    }

    public static void onSyAvailableChanged(MiscHandler handler, boolean isAvailable) {
        notifySyAvailable(handler, isAvailable);
    }

    public static void onCaptchaFailure(MiscHandler handler, String error) {
        notifyCaptchaFailure(handler, error);
    }

    // ========== MethodHandler ==========

    @Override
    public boolean handleMethod(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // The context is cast to MainActivity in handleVerifyWithCaptcha, so this call requires
        // the handler to have been built with a MainActivity.
        if (EqualityUtils.equal(methodCall.method, "verifyWithCaptcha")) {
            handleVerifyWithCaptcha();
            result.success(null);
            return true;
        }
        if (EqualityUtils.equal(methodCall.method, "syObserverAvailable")) {
            handleSyObserverAvailable();
            result.success(null);
            return true;
        }
        return false;
    }

    // ========== Public setters ==========

    public void setIsSyDeviceAvailable(@Nullable StickyLiveData<Boolean> isSyDeviceAvailable) {
        this.isSyDeviceAvailable = isSyDeviceAvailable;
    }

    public void setUsbDeviceAttached(boolean usbDeviceAttached) {
        this.isUsbDeviceAttached = usbDeviceAttached;
    }

    public void setUsbPermissionAllowed(boolean usbPermissionAllowed) {
        this.isUsbPermissionAllowed = usbPermissionAllowed;
    }

    // ========== Handler methods ==========

    private void handleVerifyWithCaptcha() {
        ((MainActivity) context).getCaptchaClient()
                .addOnSuccessListener(new CaptchaCallback(this))
                .addOnFailureListener(new CaptchaCallback(this))
                .verifyWithCaptcha();
    }

    private static void notifyCaptchaResult(MiscHandler handler, boolean isSuccess, String response) {
        // getClass() throws NullPointerException for a null response before anything is printed or
        // sent.
        response.getClass();
        // Only a success is forwarded; with isSuccess false nothing reaches Flutter.
        if (isSuccess) {
            String message = "AlicomCaptcha: onSuccess: response = ".concat(response);
            System.out.println(message);
            MethodChannelMainKt.invokeOnMain(
                    handler.channel,
                    "syncAlicomCaptchaResponse",
                    Collections.singletonMap("response", response)
            );
        }
    }

    private void handleSyObserverAvailable() {
        // Removing the previous observer first means repeated syObserverAvailable calls leave a
        // single observer registered.
        removeSyAvailableObserver();
        Observer<Boolean> observer = new ChangeDispatcher(this, 1);
        this.syAvailableObserver = observer;
        StickyLiveData<Boolean> liveData = this.isSyDeviceAvailable;
        // With no live data set, the new observer is stored but never attached.
        if (liveData != null) {
            liveData.observeForever(observer);
        }
    }

    private static void notifySyAvailable(MiscHandler handler, boolean isAvailable) {
        // The sent flag is true only when a USB device is attached and permission is allowed; an
        // attached device without permission sends false.
        boolean isAllowed = handler.isUsbDeviceAttached && handler.isUsbPermissionAllowed;
        MethodChannelMainKt.invokeOnMain(
                handler.channel,
                "syncSyAvailable",
                Collections.singletonMap("syAvailable", isAllowed)
        );
    }

    private static void notifyCaptchaFailure(MiscHandler handler, String error) {
        // Null check as in notifyCaptchaResult. The error text is only printed, while Flutter
        // receives just cancelled set to true.
        error.getClass();
        String message = "AlicomCaptcha: onFailure: error = ".concat(error);
        System.out.println(message);
        MethodChannelMainKt.invokeOnMain(
                handler.channel,
                "syncAlicomCaptchaCancelled",
                Collections.singletonMap("cancelled", Boolean.TRUE)
        );
    }

    private void removeSyAvailableObserver() {
        Observer<Boolean> observer = this.syAvailableObserver;
        if (observer != null) {
            StickyLiveData<Boolean> liveData = this.isSyDeviceAvailable;
            if (liveData != null) {
                liveData.removeObserver(observer);
            }
        }
        // Cleared even when nothing was removed, so a stored but unattached observer is dropped
        // too.
        this.syAvailableObserver = null;
    }
}
