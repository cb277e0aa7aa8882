/*
 * Holds one mutable Flutter MethodChannel.Result reference, which is null until something assigns
 * it.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;

public final class ResultHolder2 {
    public MethodChannel.Result pendingResult;
}
