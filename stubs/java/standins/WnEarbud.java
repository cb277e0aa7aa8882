/*
 * Stands in for a WN earbud taking a firmware update over its serial port (RFCOMM), as the app's
 * WNOtaManager and BluetoothSPP drive it; it keeps the image it is sent. The frames (chosen here
 * and built in unnamed.WnFirmware): command byte, 16-bit argument, 16-bit payload length (little
 * endian), payload.
 *   0x01 handshake: argument = number of data frames; payload = OTA and RNE section sizes, 32-bit.
 *   0x02 data: argument = frame index over the OTA then the RNE section; payload = the next 512
 *        bytes of that section (fewer at its end).
 *   0x03 end: no payload; done once every data frame has come, after which the earbud reboots
 *        into the new image, dropping the link.
 * Each frame is answered with its command byte and a status byte: 0x00 done, 0x01 refused.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.BitSet;

public final class WnEarbud extends RfcommDevice {
    private static final byte HANDSHAKE = 0x01;
    private static final byte DATA = 0x02;
    private static final byte END = 0x03;
    private static final byte DONE = 0x00;
    private static final byte REFUSED = 0x01;
    private static final int HEADER_SIZE = 5;
    private static final int FRAME_SIZE = 512;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final BitSet received = new BitSet();
    private byte[] otaSection = new byte[0];
    private byte[] rneSection = new byte[0];
    private int frames;
    /** The sections of the last update that came whole; null before one has. */
    public volatile byte[] ota;
    public volatile byte[] rne;

    public WnEarbud(String address, String name) {
        super(address, name);
    }

    @Override
    protected void onReceive(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] all = pending.toByteArray();
        int at = 0;
        while (all.length - at >= HEADER_SIZE) {
            ByteBuffer header = ByteBuffer.wrap(all, at, HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            byte command = header.get();
            int argument = header.getShort() & 0xffff;
            int length = header.getShort() & 0xffff;
            if (all.length - at - HEADER_SIZE < length) {
                break;
            }
            byte[] payload = Arrays.copyOfRange(all, at + HEADER_SIZE, at + HEADER_SIZE + length);
            at += HEADER_SIZE + length;
            send(new byte[] {command, take(command, argument, payload) ? DONE : REFUSED});
        }
        pending.reset();
        pending.write(all, at, all.length - at);
    }

    private boolean take(byte command, int argument, byte[] payload) {
        switch (command) {
            case HANDSHAKE: {
                if (payload.length != 8) {
                    return false;
                }
                ByteBuffer sizes = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                otaSection = new byte[sizes.getInt()];
                rneSection = new byte[sizes.getInt()];
                frames = argument;
                received.clear();
                return frames == framesOf(otaSection) + framesOf(rneSection);
            }
            case DATA: {
                boolean inOta = argument < framesOf(otaSection);
                byte[] section = inOta ? otaSection : rneSection;
                int start = (inOta ? argument : argument - framesOf(otaSection)) * FRAME_SIZE;
                if (argument >= frames || payload.length != Math.min(FRAME_SIZE, section.length - start)) {
                    return false;
                }
                System.arraycopy(payload, 0, section, start, payload.length);
                received.set(argument);
                return true;
            }
            case END:
                if (received.cardinality() != frames) {
                    return false;
                }
                ota = otaSection;
                rne = rneSection;
                FirmwareTaken.report("wn ota", address, ota);
                FirmwareTaken.report("wn rne", address, rne);
                // It reboots into the new image once it has answered, dropping the link.
                dropLink();
                return true;
            default:
                return false;
        }
    }

    private static int framesOf(byte[] section) {
        return (section.length + FRAME_SIZE - 1) / FRAME_SIZE;
    }
}
