/*
 * Device stand-in: an earbud with a Jieli chip that takes a firmware update over RFCOMM, in RCSP
 * packets laid out as the app's RcspProtocolHandler writes them. It reports its target info with
 * its OTA settings, names the head of the file it checks, takes the file's size when it enters
 * the upgrade mode, asks for the firmware block by block, tells whether it got the whole image,
 * and on reboot keeps that image as its firmware, drops the link and is back. Leaving the upgrade
 * mode drops a partial image. With single-backup settings it first restarts in its upgrade loader
 * (OTA state 1) when asked to enter the upgrade mode, and takes the image from there.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class JieliEarbud extends RfcommDevice {
    // Bytes the app's code does not fix, chosen here and in unnamed.RcspProtocolHandler.
    static final byte[] PREFIX = {(byte) 0xA7, (byte) 0x3C, (byte) 0x5E};
    static final int END = 0xEF;
    static final int CMD_TARGET_INFO = 3;
    static final int CMD_READ_FILE_OFFSET = 0xE1;
    static final int CMD_INQUIRE_CAN_UPDATE = 0xE2;
    static final int CMD_ENTER_UPDATE_MODE = 0xE3;
    static final int CMD_EXIT_UPDATE_MODE = 0xE4;
    static final int CMD_FIRMWARE_BLOCK = 0xE5;
    static final int CMD_QUERY_UPDATE_RESULT = 0xE6;
    static final int CMD_REBOOT = 0xE7;
    // What the device is.
    public static final String BLE_ADDRESS = "C0:4A:11:22:33:44";
    /** How long a restart takes. */
    public static final long REBOOT_MS = 50;
    /** The part of the file checked before the upgrade: its first HEAD_LENGTH bytes. */
    public static final int HEAD_LENGTH = 32;
    public static final int BLOCK_SIZE = 512;

    /**
     * OTA settings: [double backup == 1][boot loader needed == 1][single-backup way][space reuse];
     * double backup unless a test sets others.
     */
    public volatile byte[] otaSettings = {1, 0, 0, 0};
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean inLoader;
    /** Set by attach, cleared by detach: a restart brings back only a device still attached. */
    private boolean reachable;
    private final Object restartLock = new Object();
    private byte[] firmware = new byte[0];
    private byte[] incoming;
    private int received;
    private int askedOffset;
    private int seq;

    public JieliEarbud(String address, String name) {
        super(address, name);
    }

    @Override
    public RfcommDevice attach() {
        synchronized (restartLock) {
            reachable = true;
            return super.attach();
        }
    }

    @Override
    public void detach() {
        synchronized (restartLock) {
            reachable = false;
            super.detach();
        }
    }

    /** The firmware image the device runs. */
    public synchronized byte[] firmware() {
        return firmware.clone();
    }

    /** True while the device is in its upgrade mode. */
    public synchronized boolean isUpdating() {
        return incoming != null;
    }

    @Override
    protected synchronized void onReceive(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] all = pending.toByteArray();
        int start = 0;
        while (all.length - start >= 8) {
            if (all[start] != PREFIX[0] || all[start + 1] != PREFIX[1] || all[start + 2] != PREFIX[2]) {
                start++;
                continue;
            }
            int length = ((all[start + 5] & 0xFF) << 8) | (all[start + 6] & 0xFF);
            int end = start + 7 + length;
            if (end >= all.length) {
                break;
            }
            byte[] params = new byte[length];
            System.arraycopy(all, start + 7, params, 0, length);
            if ((all[end] & 0xFF) == END) {
                frame(all[start + 3] & 0xFF, all[start + 4] & 0xFF, params);
            }
            start = end + 1;
        }
        pending.reset();
        pending.write(all, start, all.length - start);
    }

    @Override
    protected synchronized void onDisconnected() {
        incoming = null;
        pending.reset();
    }

    private void frame(int flags, int cmd, byte[] params) {
        if ((flags & 0x80) == 0) {
            // the app's answer to a block request: [status][seq][bytes]
            if (cmd == CMD_FIRMWARE_BLOCK && incoming != null && params.length >= 2 && params[0] == 0) {
                int length = Math.min(params.length - 2, incoming.length - askedOffset);
                System.arraycopy(params, 2, incoming, askedOffset, length);
                received = askedOffset + length;
                askNext();
            }
            return;
        }
        int sn = params.length > 0 ? params[0] & 0xFF : 0;
        ByteBuffer data = ByteBuffer.wrap(params, 1, Math.max(0, params.length - 1));
        switch (cmd) {
            case CMD_TARGET_INFO:
                reply(cmd, sn, targetInfo());
                break;
            case CMD_READ_FILE_OFFSET:
                reply(cmd, sn, ByteBuffer.allocate(6).putInt(0).putShort((short) HEAD_LENGTH).array());
                break;
            case CMD_INQUIRE_CAN_UPDATE:
                reply(cmd, sn, new byte[]{(byte) (data.remaining() == HEAD_LENGTH ? 0 : 1)});
                break;
            case CMD_ENTER_UPDATE_MODE:
                reply(cmd, sn, new byte[]{0});
                if (otaSettings[0] != 1 && !inLoader) {
                    inLoader = true;
                    reboot();
                    break;
                }
                incoming = new byte[data.remaining() >= 4 ? data.getInt() : 0];
                received = 0;
                askNext();
                break;
            case CMD_EXIT_UPDATE_MODE:
                incoming = null;
                reply(cmd, sn, new byte[]{0});
                break;
            case CMD_QUERY_UPDATE_RESULT:
                reply(cmd, sn, new byte[]{(byte) (incoming != null && received == incoming.length ? 0 : 1)});
                break;
            case CMD_REBOOT:
                if (incoming != null && received == incoming.length) {
                    firmware = incoming;
                    FirmwareTaken.report("jieli", address, firmware);
                    inLoader = false;
                }
                incoming = null;
                reboot();
                break;
            default:
                break;
        }
    }

    /** Entries of [length][type][value]: classic address, BLE link, OTA settings, OTA state, expand mode. */
    private byte[] targetInfo() {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(7);
        info.write(2);
        info.write(mac(address), 0, 6);
        info.write(8);
        info.write(17);
        info.write(0);
        info.write(mac(bleAddress()), 0, 6);
        byte[] settings = otaSettings;
        info.write(1 + settings.length);
        info.write(8);
        info.write(settings, 0, settings.length);
        info.write(2);
        info.write(9);
        info.write(inLoader ? 1 : 0);
        info.write(2);
        info.write(19);
        info.write(0);
        return info.toByteArray();
    }

    /** Asks for the next block, or says that it has them all (length 0, no answer wanted). */
    private void askNext() {
        askedOffset = received;
        int length = Math.min(BLOCK_SIZE, incoming.length - received);
        byte[] params = ByteBuffer.allocate(7).put((byte) seq).putInt(askedOffset).putShort((short) length).array();
        seq = (seq + 1) & 0xFF;
        out(packet(length > 0 ? 0xC0 : 0x80, CMD_FIRMWARE_BLOCK, params));
    }

    private void reply(int cmd, int sn, byte[] data) {
        byte[] params = new byte[2 + data.length];
        params[1] = (byte) sn;
        System.arraycopy(data, 0, params, 2, data.length);
        out(packet(0, cmd, params));
    }

    /** A packet to the app, over the RFCOMM link. */
    protected void out(byte[] packet) {
        send(packet);
    }

    /** The address it reports for its BLE link. */
    protected String bleAddress() {
        return BLE_ADDRESS;
    }

    /** Restarts once its last answer is out: the link drops and the device is back. */
    protected void reboot() {
        Thread restart = new Thread(() -> {
            try {
                Thread.sleep(REBOOT_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (restartLock) {
                if (reachable) {
                    detach();
                    attach();
                }
            }
        }, "standin-reboot");
        restart.setDaemon(true);
        restart.start();
    }

    private static byte[] packet(int flags, int cmd, byte[] params) {
        ByteBuffer packet = ByteBuffer.allocate(8 + params.length);
        packet.put(PREFIX).put((byte) flags).put((byte) cmd).putShort((short) params.length).put(params).put((byte) END);
        return packet.array();
    }

    private static byte[] mac(String address) {
        String[] parts = address.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
