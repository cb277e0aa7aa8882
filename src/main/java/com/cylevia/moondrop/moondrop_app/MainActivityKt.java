/*
 * Holds the shared preferences file name that initView opens in private mode.
 */
package com.cylevia.moondrop.moondrop_app;

public final class MainActivityKt {
    public static final String SP_NAME = "FlutterSharedPreferences";
}
