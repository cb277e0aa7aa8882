package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** verifyWithCaptcha: the user's Verify reaches Dart as the response, Cancel as cancelled. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {

    @Test
    public void verifyAnswersTheResponseAndCancelAnswersCancelled() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartEnd dart = new DartEnd();
        // built as FlutterNative builds it
        MethodChannel channel = new MethodChannel(dart.messenger, "com.cylevia.moondrop.MethodChannel");
        MiscHandler handler = new MiscHandler(activity, channel);
        channel.setMethodCallHandler((call, result) -> assertTrue(handler.handleMethod(call, result)));

        assertNull(dart.call("com.cylevia.moondrop.MethodChannel", "verifyWithCaptcha", null));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DartEnd.waitFor(() -> dart.calls().size() == 1);
        assertTrue(dart.calls().get(0).startsWith("com.cylevia.moondrop.MethodChannel syncAlicomCaptchaResponse {response={"));

        assertNull(dart.call("com.cylevia.moondrop.MethodChannel", "verifyWithCaptcha", null));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DartEnd.waitFor(() -> dart.calls().size() == 2);
        assertEquals("com.cylevia.moondrop.MethodChannel syncAlicomCaptchaCancelled {cancelled=true}", dart.calls().get(1));
    }
}
