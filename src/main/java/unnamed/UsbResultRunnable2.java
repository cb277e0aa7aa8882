/*
 * Defers sending one fixed reply to a Flutter method call. The creator chooses the reply by
 * methodIndex and keeps the pending MethodChannel.Result; run then passes that result to the
 * matching static UsbDeviceHandler reply method. Each instance sends exactly one reply, and which
 * one is fixed when it is created.
 */
package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.handlers.UsbDeviceHandler;

import io.flutter.plugin.common.MethodChannel;

public final class UsbResultRunnable2 implements Runnable {
    /**
     * Indexes 0 to 17 each select a specific reply. Any other value, negative ones included,
     * selects the physical-shutdown success reply.
     */
    public final int methodIndex;
    public final MethodChannel.Result result;

    /**
     * The result must still be unanswered when run executes, since every branch uses it to send a
     * reply.
     */
    public UsbResultRunnable2(MethodChannel.Result result, int methodIndex) {
        this.methodIndex = methodIndex;
        this.result = result;
    }

    @Override
    public final void run() {
        // Pairs of indexes usually give the invalid and success outcomes of one setting. For
        // example, 4 replies that the ADC volume was invalid and 5 that it succeeded.
        switch (this.methodIndex) {
            case 0:
                UsbDeviceHandler.replySelectSpvEqInvalid(this.result);
                break;
            case 1:
                UsbDeviceHandler.replySetJiuEqInvalid(this.result);
                break;
            case 2:
                UsbDeviceHandler.replySetJiuEqSucceeded(this.result);
                break;
            case 3:
                UsbDeviceHandler.replyUpdateAllSpvEqParamsToRegSucceeded(this.result);
                break;
            case 4:
                UsbDeviceHandler.replySetSpvAdcVolInvalid(this.result);
                break;
            case 5:
                UsbDeviceHandler.replySetSpvAdcVolSucceeded(this.result);
                break;
            case 6:
                UsbDeviceHandler.replySetSpvStandbyTimeoutInvalid(this.result);
                break;
            case 7:
                UsbDeviceHandler.replySetSpvStandbyTimeoutSucceeded(this.result);
                break;
            case 8:
                UsbDeviceHandler.replySetSpvPromptToneInfoInvalid(this.result);
                break;
            case 9:
                UsbDeviceHandler.replySetSpvButtonActionsInvalid(this.result);
                break;
            case 10:
                UsbDeviceHandler.replySetSpvPromptToneInfoSucceeded(this.result);
                break;
            case 11:
                UsbDeviceHandler.replySetSpvSpatialAudioEnabledInvalid(this.result);
                break;
            case 12:
                UsbDeviceHandler.replySetSpvSpatialAudioEnabledSucceeded(this.result);
                break;
            case 13:
                UsbDeviceHandler.replySetSpvPresetGainInvalid(this.result);
                break;
            // Index 14 is the only branch for an out-of-range value, and it applies to the preset
            // gain.
            case 14:
                UsbDeviceHandler.replySetSpvPresetGainInvalidRange(this.result);
                break;
            case 15:
                UsbDeviceHandler.replySetSpvPresetGainSucceeded(this.result);
                break;
            case 16:
                UsbDeviceHandler.replySetSpvAncModeInvalid(this.result);
                break;
            case 17:
                UsbDeviceHandler.replySetSpvAncModeSucceeded(this.result);
                break;
            // Index 18, or any value outside 0 to 17, ends up here.
            default:
                UsbDeviceHandler.replyPhysicalShutdownSucceeded(this.result);
                break;
        }
    }
}
