/*
 * Drives the ONEBRINGTWO feature over GAIA v3. Calls to fetch, setInfo and the setters become
 * command packets sent through the inherited sendPacket. Responses to the four get commands come
 * back through onResponse, are decoded from their first byte or whole payload, and are handed to a
 * publisher that this plugin owns. That publisher is registered with the publication manager in
 * onStarted and removed in onStopped. Notifications, errors and failures are ignored, so a get
 * that fails publishes nothing.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.OnebringtwoPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.OnebringtwoPublisher;

public class V3OnebringtwoPlugin extends V3QTILPlugin implements OnebringtwoPlugin {

    /**
     * Uses the publication manager held by GaiaClientService; the two-argument constructor lets a
     * different manager be supplied.
     */
    public V3OnebringtwoPlugin(GaiaSender sender) {
        this(sender, GaiaClientService.getPublicationManager());
    }

    public V3OnebringtwoPlugin(GaiaSender sender, PublicationManager publicationManager) {
        super(QTILFeature.ONEBRINGTWO, sender);
        mPublicationManager = publicationManager;
    }

    /**
     * Manager the publisher is registered with on start and unregistered from on stop; fixed at
     * construction.
     */
    private final PublicationManager mPublicationManager;
    /**
     * Created once with the plugin, so getOnebringtwoPublisher returns the same object before,
     * during and after a start.
     */
    private final OnebringtwoPublisher mOnebringtwoPublisher = new OnebringtwoPublisher();

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket relatedCommand) {
        // Dispatches on the response's command id. Acknowledgements of the set and disconnect
        // commands fall to default and are dropped.
        switch (packet.getCommand()) {
            case COMMANDS.GET_CURRENT_DEVICES:
                this.publishCurrentDevice(packet.getData());
                break;
            case COMMANDS.GET_CURRENT_DEVICES_NEXT:
                this.publishCurrentDeviceNext(packet.getData());
                break;
            case COMMANDS.GET_ONEBRINGTWO_STATE:
                this.publishOnebringtwoState(packet.getData());
                break;
            case COMMANDS.GET_ONEBRINGTWO_TIMEOUT:
                this.publishOnebringtwoTimeout(packet.getData());
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotification(NotificationPacket packet) {
        // nothing to do
    }

    @Override
    public void onError(ErrorPacket packet, CommandPacket relatedCommand) {
        // nothing to do
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
        // nothing to do
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mOnebringtwoPublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mOnebringtwoPublisher);
    }

    @Override
    public boolean fetch(OnebringtwoInfo info) {
        // Each case only sends a get request; the value arrives later through onResponse. Returns
        // true for every info, including one with no case here such as DisconnectDevice, which
        // sends nothing.
        switch (info) {
            case OnebringtwoState:
                this.getOnebringtwoState();
                break;
            case OnebringtwoTimeout:
                this.getOnebringtwoTimeout();
                break;
            case CurrentDevice:
                this.getCurrentDevices();
                break;
            case CurrentDeviceNext:
                this.getCurrentDevicesNext();
                break;
        }
        return true;
    }

    @Override
    public void disconnectDevice(byte[] addressNap) {
        // The address bytes go unchanged as the payload of DISCONNECT_DEVICE.
        this.sendPacket(COMMANDS.DISCONNECT_DEVICE, addressNap);
    }

    @Override
    public OnebringtwoPublisher getOnebringtwoPublisher() {
        return mOnebringtwoPublisher;
    }

    @Override
    public void setInfo(OnebringtwoInfo info, byte[] value) {
        // Only DisconnectDevice is acted on with a byte array; state and timeout are written
        // through the int overload instead.
        switch (info) {
            case OnebringtwoState:
                break;
            case OnebringtwoTimeout:
                break;
            case DisconnectDevice:
                disconnectDevice(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void setInfo(OnebringtwoInfo info, int value) {
        // Int values go to the two set commands; DisconnectDevice does nothing here because it
        // needs an address array.
        switch (info) {
            case OnebringtwoState:
                setOnebringtwoState(value);
                break;
            case OnebringtwoTimeout:
                setOnebringtwoTimeout(value);
              break;
            case DisconnectDevice:
                break;
            default:
                break;
        }
    }

    @Override
    public void setOnebringtwoState(int state) {
        this.sendPacket(COMMANDS.SET_ONEBRINGTWO_STATE, state);
    }

    @Override
    public void setOnebringtwoTimeout(int seconds) {
        this.sendPacket(COMMANDS.SET_ONEBRINGTWO_TIMEOUT, seconds);
    }

    private void getCurrentDevices() {
        this.sendPacket(COMMANDS.GET_CURRENT_DEVICES);
    }

    private void getCurrentDevicesNext() {
        this.sendPacket(COMMANDS.GET_CURRENT_DEVICES_NEXT);
    }

    private void getOnebringtwoState() {
        this.sendPacket(COMMANDS.GET_ONEBRINGTWO_STATE);
    }

    private void getOnebringtwoTimeout() {
        this.sendPacket(COMMANDS.GET_ONEBRINGTWO_TIMEOUT);
    }

    /**
     * A null or empty payload publishes nothing; otherwise DeviceInfo is built from the whole
     * payload.
     */
    private void publishCurrentDevice(byte[] data) {
        if (data != null && data.length != 0) {
            DeviceInfo deviceInfo = new DeviceInfo(data);
            mOnebringtwoPublisher.publishCurrentDevice(deviceInfo);
        }
    }

    private void publishCurrentDeviceNext(byte[] data) {
        if (data != null && data.length != 0) {
            DeviceInfo deviceInfo = new DeviceInfo(data);
            mOnebringtwoPublisher.publishCurrentDeviceNext(deviceInfo);
        }
    }

    private void publishOnebringtwoState(byte[] data) {
        if (data != null && data.length != 0) {
            // data[0] is a signed byte compared with 0x01, so only exactly 1 publishes true; 0 or
            // any other value publishes false.
            int state = data[0];
            mOnebringtwoPublisher.publishOnebringtwoState(state == 0x01);
        }
    }

    private void publishOnebringtwoTimeout(byte[] data) {
        if (data != null && data.length != 0) {
            // Masking with 0xFF reads the byte unsigned, so 0xB4 gives 180 rather than -76, and
            // the range is 0 to 255.
            int timeout = data[0] & 0xFF;
            mOnebringtwoPublisher.publishOnebringtwoTimeout(timeout);
        }
    }

    /**
     * Command ids sent by sendPacket and matched by onResponse; each get and its set are adjacent
     * ids.
     */
    public static final class COMMANDS {
        static final int GET_ONEBRINGTWO_STATE = 0x0001;
        static final int SET_ONEBRINGTWO_STATE = 0x0002;
        static final int GET_ONEBRINGTWO_TIMEOUT = 0x0003;
        static final int SET_ONEBRINGTWO_TIMEOUT = 0x0004;
        static final int GET_CURRENT_DEVICES = 0x0005;
        static final int GET_CURRENT_DEVICES_NEXT = 0x0006;
        static final int DISCONNECT_DEVICE = 0x0007;

        private COMMANDS() {
            // nothing to do
        }
    }
}
