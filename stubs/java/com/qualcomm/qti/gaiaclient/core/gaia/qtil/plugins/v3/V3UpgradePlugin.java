// Stands in for the GAIA client SDK's V3 upgrade plugin (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.UpgradePlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.UpgradePublisher;
import com.qualcomm.qti.gaiaclient.core.upgrade.UpgradeHelper;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;

import unnamed.UpgradeOption;

/**
 * The upgrade feature: carries the upgrade engine's steps to the device and the device's answers
 * back. Its command ids and payloads are chosen for this client and shared with the earbud
 * stand-in.
 */
public class V3UpgradePlugin extends V3PublishingPlugin<UpgradePublisher> implements UpgradePlugin, UpgradeHelper.Device {

    public static final class COMMANDS {
        /** [image size, 4 bytes big-endian] */
        static final int START = 0x01;
        /** [offset, 4 bytes big-endian][chunk] */
        static final int DATA = 0x02;
        /** asks the device to check the whole image; it then asks for a confirmation */
        static final int VALIDATE = 0x03;
        /** [confirmation][option] */
        static final int CONFIRM = 0x04;
        static final int ABORT = 0x05;

        private COMMANDS() {
        }
    }

    public static final class NOTIFICATIONS {
        /** [confirmation] */
        static final int CONFIRMATION_REQUIRED = 0x01;

        private NOTIFICATIONS() {
        }
    }

    /** Confirmation bytes: TRANSFER_COMPLETE 0x00. Option bytes: CONFIRM 0x00, CANCEL 0x01. */
    private static final UpgradeConfirmation[] CONFIRMATIONS = {UpgradeConfirmation.TRANSFER_COMPLETE};
    private static final UpgradeOption[] OPTIONS = {UpgradeOption.CONFIRM, UpgradeOption.CANCEL};

    private final UpgradeHelper helper = new UpgradeHelper(this, publisher);

    public V3UpgradePlugin(GaiaSender sender) {
        super(QTILFeature.UPGRADE, sender, new UpgradePublisher());
    }

    @Override
    public UpgradeHelper getUpgradeHelper() {
        return helper;
    }

    @Override
    protected void onStopped() {
        helper.onFailed(UpgradeFail.NOT_CONNECTED);
        super.onStopped();
    }

    @Override
    public void sendStart(int size) {
        sendPacket(COMMANDS.START, uint32(size, new byte[0]));
    }

    @Override
    public void sendData(int offset, byte[] chunk) {
        sendPacket(COMMANDS.DATA, uint32(offset, chunk));
    }

    @Override
    public void sendValidate() {
        sendPacket(COMMANDS.VALIDATE);
    }

    @Override
    public void sendConfirm(UpgradeConfirmation confirmation, UpgradeOption option) {
        sendPacket(COMMANDS.CONFIRM, new byte[]{(byte) indexOf(CONFIRMATIONS, confirmation), (byte) indexOf(OPTIONS, option)});
    }

    @Override
    public void sendAbort() {
        sendPacket(COMMANDS.ABORT);
    }

    @Override
    public void onResponse(ResponsePacket packet, CommandPacket originalPacket) {
        switch (packet.getCommand()) {
            case COMMANDS.START:
                helper.onStarted();
                break;
            case COMMANDS.DATA:
                helper.onChunkAcknowledged();
                break;
            case COMMANDS.CONFIRM:
                byte[] sent = originalPacket != null ? originalPacket.getData() : new byte[0];
                int option = sent.length > 1 ? sent[1] & 0xFF : -1;
                helper.onConfirmed(option >= 0 && option < OPTIONS.length ? OPTIONS[option] : UpgradeOption.CANCEL);
                break;
            case COMMANDS.ABORT:
                helper.onAborted();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotification(NotificationPacket packet) {
        byte[] data = packet.getData();
        if (packet.getCommand() == NOTIFICATIONS.CONFIRMATION_REQUIRED && data.length > 0
                && (data[0] & 0xFF) < CONFIRMATIONS.length) {
            helper.onConfirmationRequired(CONFIRMATIONS[data[0] & 0xFF]);
        }
    }

    @Override
    public void onError(ErrorPacket packet, CommandPacket originalPacket) {
        helper.onFailed(UpgradeFail.DEVICE_ERROR);
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
        helper.onFailed(UpgradeFail.NOT_CONNECTED);
    }

    private static byte[] uint32(int value, byte[] then) {
        byte[] bytes = new byte[4 + then.length];
        bytes[0] = (byte) (value >> 24);
        bytes[1] = (byte) (value >> 16);
        bytes[2] = (byte) (value >> 8);
        bytes[3] = (byte) value;
        System.arraycopy(then, 0, bytes, 4, then.length);
        return bytes;
    }

    private static int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
