/*
 * Answers a Flutter method channel for the restoration bytes held in a RestorationChannel. "put"
 * stores the argument as the byte array to restore and answers null. "get" marks that data was
 * requested, then answers at once when restoration has finished or is disabled, and otherwise
 * parks the reply for later. Any other method is answered as not implemented.
 */
package unnamed;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ByteStorageHandler implements MethodChannel.MethodCallHandler {
    public final RestorationChannel channel;

    public ByteStorageHandler(RestorationChannel restorationChannel) {
        this.channel = restorationChannel;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        RestorationChannel restorationChannel;
        boolean restored;
        String str = methodCall.method;
        Object obj = methodCall.arguments;
        // Throws NullPointerException here if the method name is null.
        str.getClass();
        boolean equals = str.equals("get");
        restorationChannel = this.channel;
        if (!equals) {
            if (!str.equals("put")) {
                result.notImplemented();
                return;
            } else {
                restorationChannel.restoreData = (byte[]) obj;
                result.success(null);
                return;
            }
        }
        restorationChannel.hasData = true;
        restored = restorationChannel.restored;
        if (restored || !restorationChannel.enabled) {
            result.success(RestorationChannel.wrapData(restorationChannel.restoreData));
        } else {
            // Only one parked reply is kept, so a second early get replaces the first.
            restorationChannel.pendingResult = result;
        }
    }
}
