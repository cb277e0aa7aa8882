/*
 * Broadcast receiver, presumably declared statically, that hands TRIM and KILL broadcasts to the
 * live FairMemoryReceiver's handleBroadcast, on the calling thread. If initialize has not run, or
 * destroy has cleared the instance, the broadcast is only logged and dropped.
 */
package com.cylevia.moondrop.moondrop_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * FairMemory 静态广播转发接收器
 *
 * 收到广播后转发给当前的 FairMemoryReceiver 实例，
 * 由 FairMemoryReceiver.handleBroadcast() 统一处理。
 */
public final class FairMemoryStaticReceiver extends BroadcastReceiver {

    private static final String TAG = "FairMemoryStaticReceiver";

    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received broadcast: " + intent.getAction());
        FairMemoryReceiver receiver = FairMemoryReceiver.Companion.getInstance();
        if (receiver != null) {
            receiver.handleBroadcast(context, intent);
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
