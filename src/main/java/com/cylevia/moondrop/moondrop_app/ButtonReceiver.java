/*
 * Shows a short toast with the button_clicked string for any broadcast it receives.
 * CustomNotificationService targets it from its notification button.
 */
package com.cylevia.moondrop.moondrop_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, R.string.button_clicked, Toast.LENGTH_SHORT).show();
    }
}
