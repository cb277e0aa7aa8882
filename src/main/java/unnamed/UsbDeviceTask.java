/*
 * Defers one UsbDeviceHandler operation. The constructor stores the handler, an Integer argument
 * and a selector, and invoke passes the handler and argument to the static method the selector
 * picks and returns that method's result.
 */
package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.handlers.UsbDeviceHandler;

public final class UsbDeviceTask implements ResultSupplier {

    public final Integer value;

    public final UsbDeviceHandler handler;

    public final int type;

    public UsbDeviceTask(UsbDeviceHandler handler, Integer value, int choice) {
        super();
        type = choice;
        this.handler = handler;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // 0 calls runComtureSetGainLevel, 1 runComtureSetVolume, 2 runSpvDacLedSwitch, 3
        // runSwitchSpvCs43131Filter, 4 runComtureSetFilter and 5 runComtureSetLedState. Any other
        // value, such as 6 or -1, falls to runSetSpvCs43131WorkingMode. value is passed on as
        // given, null included.
        switch (type) {
            default:
                return UsbDeviceHandler.runSetSpvCs43131WorkingMode(handler, value);
            case 2:
                return UsbDeviceHandler.runSpvDacLedSwitch(handler, value);
            case 5:
                return UsbDeviceHandler.runComtureSetLedState(handler, value);
            case 1:
                return UsbDeviceHandler.runComtureSetVolume(handler, value);
            case 3:
                return UsbDeviceHandler.runSwitchSpvCs43131Filter(handler, value);
            case 4:
                return UsbDeviceHandler.runComtureSetFilter(handler, value);
            case 0:
                return UsbDeviceHandler.runComtureSetGainLevel(handler, value);
        }
    }
}
