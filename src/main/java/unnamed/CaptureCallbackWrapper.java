/*
 * Wraps a Camera2 capture callback in a CaptureCallbackBase subtype, exposing it through one final
 * public field.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureCallbackWrapper extends CaptureCallbackBase {
   public final CameraCaptureSession.CaptureCallback callback;
   public CaptureCallbackWrapper(CameraCaptureSession.CaptureCallback callback) {
      this.callback = callback;
   }
}
