// Stands in for AppTrace of a vendor's common utilities (com.hskj.saas.common.utils), which no
// registry serves: getApp() gives the running Application, as Android's ActivityThread holds it.
package com.hskj.saas.common.utils;

import android.app.Application;

public final class AppTrace {
    private AppTrace() {
    }

    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
