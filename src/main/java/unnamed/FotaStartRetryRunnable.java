/*
 * Deferred action that calls one of two static FOTA start entry points on BluetrumFotaHandler with
 * a saved MethodCall, chosen by kind when the runnable runs.
 */
package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.handlers.BluetrumFotaHandler;

import io.flutter.plugin.common.MethodCall;

public final class FotaStartRetryRunnable implements Runnable {

    public final int kind;
    public final MethodCall methodCall;

    public final BluetrumFotaHandler handler;

    public FotaStartRetryRunnable(final BluetrumFotaHandler handler, final MethodCall methodCall, final int kind) {
        this.handler = handler;
        this.kind = kind;
        this.methodCall = methodCall;
    }

    @Override
    public final void run() {
        // kind 0 selects dispatchStartFotaAgain; every other value, negatives included, falls to
        // the default branch and dispatchStartFota.
        switch (this.kind) {
            default: {
                BluetrumFotaHandler.dispatchStartFota(this.handler, this.methodCall);
                return;
            }
            case 0: {
                BluetrumFotaHandler.dispatchStartFotaAgain(this.handler, this.methodCall);
                return;
            }
        }
    }
}
