/*
 * Adapts a Flutter MethodCall and its MethodChannel.Result to FlutterCall. The method name and
 * arguments are read straight from the call, and results go through a single ResultAdapter built
 * in the constructor. A transaction id counts as present when the call has a "transactionId"
 * argument.
 */
package unnamed;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class FlutterMethodCall extends FlutterCall {

   public final MethodCall call;
   public final ResultAdapter resultAdapter;

   public FlutterMethodCall(MethodCall call, MethodChannel.Result channelResult) {
      this.call = call;
      this.resultAdapter = new ResultAdapter(channelResult);
   }

   @Override
   public final Object getArgument(String key) {
      return call.argument(key);
   }

   @Override
   public final String getMethod() {
      return call.method;
   }

   @Override
   public final MethodResult getResult() {
      return resultAdapter;
   }

   @Override
   public final boolean hasTransactionId() {
      return call.hasArgument("transactionId");
   }
}
