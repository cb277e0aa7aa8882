/*
 * Callback that finishes a device request once a result arrives. Its kind chooses between a
 * gesture-settings update and a group chat volume update. Both branches act only when enabled is
 * true, and both pass any exception to LogUtils.reportFailure with the control and request.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;

import java.util.ArrayList;
import java.util.List;

public final class ResultUpdateTask implements ResultCallback {
   public final int kind;
   public final AirohaDeviceControlImpl control;
   public final boolean enabled;
   public final DeviceRequest request;

   public ResultUpdateTask(AirohaDeviceControlImpl control, boolean enabled, DeviceRequest request, int kind) {
      this.kind = kind;
      this.control = control;
      this.enabled = enabled;
      this.request = request;
   }

   @Override
   public final void onResult(TaskResult result) {
      int kind = this.kind;
      DeviceRequest request = this.request;
      boolean enabled = this.enabled;
      AirohaDeviceControlImpl control = this.control;
      int delivered = 0;
      switch (kind) {
      case 0: {
         AirohaLogger logger = control.logger;
         ArrayList lastGestures = control.lastGestureSettings;
         if (enabled) {
            try {
               // The list is cleared before copying, so lastGestureSettings becomes a snapshot of
               // the current settings and does not grow across results.
               lastGestures.clear();
               for (int index = 0; index < control.gestureSettings.size(); index++) {
                  lastGestures.add((GestureSetting) control.gestureSettings.get(index));
               }
               AirohaBaseMsg msg = new AirohaGestureMsg(control.toGestureSettings(control.gestureSettings));
               msg.setMessageId(AirohaMessageID.DYNAMIC_LR_GESTURE_STATUS);
               AirohaStatusCode code = AirohaStatusCode.STATUS_SUCCESS;
               ResultListener listener = request.resultListener;
               // If the request has no listener, the result is not delivered and delivered stays
               // 0, which triggers the log line below.
               if (listener != null) {
                  listener.onUpdate(code, msg);
                  delivered = 1;
               }
               if (delivered == 0) {
                  logger.i(control.tag, "ResultUpdate is null, it is old architecture flow.");
               }
            } catch (Exception e) {
               LogUtils.reportFailure(logger, e, control, request);
            }
         }
         return;
      }
      default:
         if (enabled) {
            try {
               // Reads the volume list from the request params and applies it with a zero byte
               // argument.
               control.applyGroupChatVolume(request, (byte) 0, (List) request.params.get("KEY_GROUP_CHAT_VOLUME_CONTROL"));
            } catch (Exception e) {
               LogUtils.reportFailure(control.logger, e, control, request);
            }
         }
         return;
      }
   }
}
