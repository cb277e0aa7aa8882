/*
 * Holds an int argument, a handler and a Flutter method-channel result. When invoked with a
 * BleSourceSwitchClient, it passes all four to one of five static handler methods, chosen by mode,
 * and returns that method's result.
 */
package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchClient;
import com.cylevia.moondrop.moondrop_app.native_.handlers.BleSourceSwitchFlutterHandler;

import io.flutter.plugin.common.MethodChannel;

public final class BleSourceSwitchAction implements SingleArgFunction {
    public final int mode;
    public final BleSourceSwitchFlutterHandler handler;
    public final int value;
    public final MethodChannel.Result result;

    /**
     * The value comes before mode here, so swapping the two arguments silently changes which
     * handler method runs.
     */
    public BleSourceSwitchAction(int value, int mode, BleSourceSwitchFlutterHandler handler, MethodChannel.Result result) {
        this.mode = mode;
        this.value = value;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final Object invoke(Object obj) {
        int currentMode = this.mode;
        MethodChannel.Result channelResult = this.result;
        BleSourceSwitchFlutterHandler switchHandler = this.handler;
        int argument = this.value;
        // The cast throws ClassCastException if invoke receives anything other than a
        // BleSourceSwitchClient.
        BleSourceSwitchClient client = (BleSourceSwitchClient) obj;
        switch (currentMode) {
            case 0:
                return BleSourceSwitchFlutterHandler.applyIntToClient(argument, switchHandler, channelResult, client);
            case 1:
                return BleSourceSwitchFlutterHandler.sendIntToClient(argument, switchHandler, channelResult, client);
            case 2:
                return BleSourceSwitchFlutterHandler.writeIntToClient(argument, switchHandler, channelResult, client);
            case 3:
                return BleSourceSwitchFlutterHandler.setIntOnClient(argument, switchHandler, channelResult, client);
            // Every mode outside 0 to 3 ends up here, including negatives; for example, mode 7
            // forwards the value.
            default:
                return BleSourceSwitchFlutterHandler.forwardIntToClient(argument, switchHandler, channelResult, client);
        }
    }
}
