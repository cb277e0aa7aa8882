/*
 * Activity base whose onCreate stops the window from fitting system windows, so content is laid
 * out behind the system bars.
 */
package com.cylevia.moondrop.moondrop_app;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.view.WindowCompat;

public class BaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
    }
}
