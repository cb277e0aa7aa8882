/*
 * Reads and writes the device's Bluetooth address data over the V3 BT_ADDRESS feature by sending
 * command packets and passing response payloads on to subscribers. A caller starts a request
 * through fetch, setInfo or setBtAddressData, and each of these sends a GET or SET command through
 * the inherited sendPacket. The reply to a GET arrives in onResponse, and its raw bytes go
 * unchanged to the BtAddressPublisher. That publisher is registered with the publication manager
 * in onStarted and unregistered in onStopped. Errors, failures and notifications are ignored.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BtAddressPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.BtAddressPublisher;

import java.util.Objects;

public class V3BtAddressPlugin extends V3QTILPlugin implements BtAddressPlugin {

    /**
     * Defines the different commands.
     */
    public static final class COMMANDS {
        /** Get the BT address. */
        final static int GET_BT_ADDRESS_DATA = 0x0001;
        /** Set the BT address. */
        final static int SET_BT_ADDRESS_DATA = 0x0002;
        /**
         * The constructor is private so this holder of command codes is never instantiated.
         */
        private COMMANDS(){}
    }

    /**
     * Creates a new V3BtAddressPlugin.
     * @param sender Allows the Plugin to send Gaia Packets through the link.
     */
    public V3BtAddressPlugin(final GaiaSender sender){
        // Falls back to the service-wide publication manager; the two-argument constructor lets a
        // different manager be supplied instead.
        this(sender, GaiaClientService.getPublicationManager());
    }

    /**
     * Creates a new V3BtAddressPlugin.
     * @param sender Allows the Plugin to send Gaia Packets through the link.
     * @param publicationManager Allows this Plugin to publish some events.
     */
    public V3BtAddressPlugin(final GaiaSender sender, final PublicationManager publicationManager){
        // Binds the plugin to the BT_ADDRESS feature and gives the sender to the base class, which
        // sendPacket then uses.
        super(QTILFeature.BT_ADDRESS, sender);
        mPublicationManager = publicationManager;
    }

    /**
     * Passes the payload on exactly as received, with no parsing and no length check.
     */
    private void publishBtAddressData(final byte[] data){
        mBtAddressPublisher.publishBtAddressData(data);
    }

    @Override
    public boolean fetch(final BtAddressInfo info) {
        // A null info throws NullPointerException before any packet is sent.
        Objects.requireNonNull(info);
        boolean isStarted = false;
        // Only BT_ADDRESS_DATA is handled. For any other value, nothing is sent and false is
        // returned, so the caller knows no request started.
        if (info == BtAddressInfo.BT_ADDRESS_DATA) {
            isStarted = true;
            sendPacket(COMMANDS.GET_BT_ADDRESS_DATA);
        }
        return isStarted;
    }

    @Override
    public BtAddressPublisher getBtAddressPublisher() {
        return mBtAddressPublisher;
    }

    @Override
    public void onError(final ErrorPacket packet, final CommandPacket relatedCommandPacket) {

    }

    @Override
    public void onFailed(final GaiaPacket gaiaPacket, final Reason reason) {

    }

    @Override
    public void onNotification(final NotificationPacket packet) {

    }

    @Override
    public void onResponse(final ResponsePacket packet, final CommandPacket relatedCommand) {
        // Only GET replies are published. The response to a SET is dropped, so subscribers see a
        // new address only after a later fetch.
        if(packet.getCommand() == COMMANDS.GET_BT_ADDRESS_DATA){
            publishBtAddressData(packet.getData());
        }
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mBtAddressPublisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mBtAddressPublisher);
    }

    @Override
    public void setBtAddressData(final byte[] data) {
        // The given bytes become the command payload unchanged; no check is made on their length
        // or content.
        sendPacket(COMMANDS.SET_BT_ADDRESS_DATA, data);
    }

    @Override
    public void setInfo(final BtAddressInfo info, final byte[] value) {
        // A null info throws. Other info values are ignored, and value is passed on without any
        // check.
        Objects.requireNonNull(info);
        if(info == BtAddressInfo.BT_ADDRESS_DATA){
            setBtAddressData(value);
        }
    }

    /** Publishes the different BT address events. */
    private final BtAddressPublisher mBtAddressPublisher = new BtAddressPublisher();
    /** Allows this Plugin to publish some events.*/
    private final PublicationManager mPublicationManager;
}
