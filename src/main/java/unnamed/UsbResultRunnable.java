/*
 * Deferred reply to a Flutter MethodChannel result that sends one int through one of four
 * UsbDeviceHandler methods chosen by kind.
 */
package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.handlers.UsbDeviceHandler;

import io.flutter.plugin.common.MethodChannel;

public final class UsbResultRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final int value;

    public UsbResultRunnable(MethodChannel.Result result, int value, int kind) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        // kind 0 calls replyValue, 1 calls replyState, 2 calls replyIndex, and any other kind
        // calls replyCode.
        switch (this.kind) {
            case 0:
                UsbDeviceHandler.replyValue(this.result, this.value);
                return;
            case 1:
                UsbDeviceHandler.replyState(this.result, this.value);
                return;
            case 2:
                UsbDeviceHandler.replyIndex(this.result, this.value);
                return;
            default:
                UsbDeviceHandler.replyCode(this.result, this.value);
                return;
        }
    }
}
