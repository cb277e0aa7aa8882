/*
 * Builds one shared TracingSettings when the class loads, holding the platform TracingController
 * instance and a null compat field.
 */
package unnamed;

import android.webkit.TracingController;

public abstract class TracingControllerHolder {
   public static final TracingSettings TRACING;

   static {
      TracingSettings settings = new TracingSettings();
      WebFeatures.TRACING_CONTROLLER.getClass();
      settings.controller = TracingController.getInstance();
      settings.compat = null;
      TRACING = settings;
   }
}
