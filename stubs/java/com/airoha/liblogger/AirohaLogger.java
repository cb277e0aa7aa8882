// Stands in for the vendor SDK's logger (com.airoha.liblogger): one shared instance writing to logcat.
package com.airoha.liblogger;

import android.util.Log;

public final class AirohaLogger {
    private static final AirohaLogger INSTANCE = new AirohaLogger();

    private AirohaLogger() {
    }

    public static AirohaLogger getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    public void e(Throwable throwable) {
        Log.e("AirohaLogger", String.valueOf(throwable.getMessage()), throwable);
    }
}
