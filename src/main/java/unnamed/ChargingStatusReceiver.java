/*
 * Forwards each received charging-status broadcast to a Flutter event stream, mapping the intent's
 * integer "status" extra to a string through ChargingStatusMapper.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.EventChannel;

public final class ChargingStatusReceiver extends BroadcastReceiver {
   public final EventChannel.EventSink sink;

   public ChargingStatusReceiver(ChargingStatusMapper statusMapper, EventChannel.EventSink eventSink) {
      super();

      this.sink = eventSink;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // An absent extra yields -1, which is passed to the mapper like any other code; a null
      // mapping becomes an "UNAVAILABLE" error event.
      int statusInt = intent.getIntExtra("status", -1);
      String status = ChargingStatusMapper.mapStatus(statusInt);
      if (status != null) {
         this.sink.success(status);
      } else {
         this.sink.error("UNAVAILABLE", "Charging status unavailable", null);
      }
   }
}
