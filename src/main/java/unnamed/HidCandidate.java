package unnamed;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/** One HID interface with the interrupt OUT/IN endpoint pair UsbConnectionManager may claim. */
public final class HidCandidate {
    /** Endpoint number of the dongle's application command pipe ("app-command EP4"). */
    public static final int APP_COMMAND_ENDPOINT = 4;

    public final UsbInterface hidInterface;
    public final UsbEndpoint outEndpoint;
    public final UsbEndpoint inEndpoint;
    /** Which pass of initDevice chose this candidate, for the log. */
    public String selection;

    public HidCandidate(UsbInterface hidInterface, UsbEndpoint outEndpoint, UsbEndpoint inEndpoint) {
        this.hidInterface = hidInterface;
        this.outEndpoint = outEndpoint;
        this.inEndpoint = inEndpoint;
    }

    public boolean isAppCommandCandidate() {
        return outEndpoint.getEndpointNumber() == APP_COMMAND_ENDPOINT
                && inEndpoint.getEndpointNumber() == APP_COMMAND_ENDPOINT;
    }
}
