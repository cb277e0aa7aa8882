/*
 * Deferred delivery of one payload to a Flutter MethodChannel.Result, where kind picks the static
 * helper that receives both. Kind 0 goes to BleSourceSwitchFlutterHandler, kinds 1 and 2 to
 * FactorySppPlugin's result and reply methods, and the rest to UsbDeviceHandler.
 */
package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.factoryspp.FactorySppPlugin;
import com.cylevia.moondrop.moondrop_app.native_.handlers.BleSourceSwitchFlutterHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.UsbDeviceHandler;

import io.flutter.plugin.common.MethodChannel;

public final class ResultRunnable implements Runnable {

   public final int kind;
   public final MethodChannel.Result result;
   public final Object payload;

   public ResultRunnable(MethodChannel.Result result, Object payload, int kind) {
      this.kind = kind;
      this.result = result;
      this.payload = payload;
   }

   /**
    * Same fields as the other constructor; only the parameter order differs.
    */
   public ResultRunnable(Object payload, MethodChannel.Result result, int kind) {
      this.kind = kind;
      this.payload = payload;
      this.result = result;
   }

   @Override
   public void run() {
      int index = this.kind;
      switch (index) {
         case 0:
            BleSourceSwitchFlutterHandler.invokeResultSuccess(this.result, this.payload);
            return;
         case 1:
            Object response = this.payload;
            FactorySppPlugin.deliverResult(this.result, response);
            return;
         case 2:
            Object reply = this.payload;
            FactorySppPlugin.deliverReply(this.result, reply);
            return;
         // Any kind other than 0, 1 or 2 lands here.
         default:
            UsbDeviceHandler.replyBackgroundValue(this.result, this.payload);
      }
   }
}
