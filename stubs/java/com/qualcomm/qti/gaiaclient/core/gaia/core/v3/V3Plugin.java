// Stands in for the GAIA client SDK's V3 plugin base (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.Parameters;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;

/**
 * A plugin of one V3 feature: sends commands stamped with its vendor and feature ids, and gets the
 * packets the device sends for that feature while it is started.
 */
public abstract class V3Plugin extends Plugin {
    private final int vendorId;
    private final int featureId;
    private final GaiaSender sender;

    protected V3Plugin(int vendorId, int featureId, GaiaSender sender) {
        this.vendorId = vendorId;
        this.featureId = featureId;
        this.sender = sender;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getFeatureId() {
        return featureId;
    }

    @Override
    public void start() {
        sender.register(this);
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        sender.unregister(this);
    }

    protected void sendPacket(int command) {
        sendPacket(command, (byte[]) null);
    }

    /** Sends the value as one byte, the form in which every GET of these features answers. */
    protected void sendPacket(int command, int value) {
        sendPacket(command, new byte[]{(byte) value});
    }

    protected void sendPacket(int command, byte[] payload) {
        sendPacket(command, payload, Parameters.DEFAULT);
    }

    protected void sendPacket(int command, byte[] payload, Parameters parameters) {
        sender.send(this, new CommandPacket(vendorId, featureId, command, payload), parameters);
    }

    public abstract void onResponse(ResponsePacket packet, CommandPacket originalPacket);

    public abstract void onNotification(NotificationPacket packet);

    public abstract void onError(ErrorPacket packet, CommandPacket originalPacket);

    /** A packet that could not be sent or got no answer in time. */
    public abstract void onFailed(GaiaPacket packet, Reason reason);
}
