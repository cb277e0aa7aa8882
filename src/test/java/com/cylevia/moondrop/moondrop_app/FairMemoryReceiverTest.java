package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A memory broadcast reaches Dart as onFairMemoryNotification and Dart's answer goes back to the sender's binder, at once
 * or later through replyFairMemory.
 */
@RunWith(RobolectricTestRunner.class)
public class FairMemoryReceiverTest {

    @Test
    public void aTrimBroadcastReachesDartAndTheAnswerReachesTheSender() {
        Application context = RuntimeEnvironment.getApplication();
        DartEnd dart = new DartEnd();
        dart.answer = Map.of("success", true);
        // as FlutterNative builds it
        FairMemoryReceiver receiver = new FairMemoryReceiver(new MethodChannel(dart.messenger, "com.cylevia.moondrop.MethodChannel"));
        receiver.initialize(context);
        List<String> replies = new ArrayList<>();
        Binder sender = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                replies.add(data.readInt() + " " + data.readInt() + " " + data.readInt());
                return true;
            }
        };
        Bundle common = new Bundle();
        common.putInt("notifyType", 1000);
        common.putInt("notifyId", 7);
        common.putString("reason", "pss");
        common.putString("action", "trim");
        common.putBinder("callback", sender);
        Bundle extra = new Bundle();
        extra.putInt("pss", 300);
        extra.putInt("pssLimit", 256);

        context.sendBroadcast(new Intent("itgsa.intent.action.TRIM").putExtra("common", common).putExtra("extra", extra));
        DartEnd.waitFor(() -> !replies.isEmpty());

        assertEquals("com.cylevia.moondrop.MethodChannel onFairMemoryNotification {reason=pss, pss=300, notifyType=1000, "
                + "pssLimit=256, action=trim, notifyId=7, heapAlloc=0, heapCapacity=0}", dart.calls().get(0));
        assertEquals("1000 7 0", replies.get(0));
        receiver.destroy();
    }

    @Test
    public void dartAnswersLaterThroughReplyFairMemory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartEnd dart = new DartEnd((DartMessenger) activity.getFlutterEngine().executor.messenger);
        dart.answer = Map.of("success", true);
        List<String> replies = new ArrayList<>();
        Binder sender = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                replies.add(data.readInt() + " " + data.readInt() + " " + data.readInt());
                return true;
            }
        };
        Bundle common = new Bundle();
        common.putInt("notifyType", 1001);
        common.putInt("notifyId", 9);
        common.putBinder("callback", sender);

        activity.sendBroadcast(new Intent("itgsa.intent.action.KILL").putExtra("common", common).putExtra("extra", new Bundle()));
        DartEnd.waitFor(() -> replies.contains("1001 9 0"));
        // FlutterNative hands Dart's later answer to the same sender.
        assertEquals(true, dart.call("com.cylevia.moondrop.MethodChannel", "replyFairMemory",
                Map.of("notifyType", 1001, "notifyId", 9, "success", false)));
        DartEnd.waitFor(() -> replies.contains("1001 9 1"));
    }
}
