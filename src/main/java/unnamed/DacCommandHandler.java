/*
 * Builds short command frames for a DAC and exchanges them through a UsbMessageTransmitter. Each
 * setter turns its value into a seven-byte frame with buildSetCommand and sends it without waiting
 * for a reply. Each getter sends a seven-byte query, waits with ThreadUtil.sleep(100), reads the
 * reply with receiveMessage and takes one unsigned byte from it. Filter, gain and LED state share
 * the GET_BASE query and differ only in the reply index (3, 4 and 5), while volume has its own
 * query and an inverted scale. Both builders reuse one frame buffer, so a build's bytes hold only
 * until the next build.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;

public final class DacCommandHandler {
    public final UsbMessageTransmitter transport;

    /**
     * Scratch frame shared by both builders; its length field records how many bytes the last
     * build used, so the next build clears exactly those.
     */
    public final ByteFrame frame;

    // ═══ DAC CONTROLS ═════════════════════════════════════════════════════

    public DacCommandHandler(UsbMessageTransmitter transport, int variant) {
        // Variant 1 creates the frame with 11 as its first ByteFrame argument and any other
        // variant with 7; buildExtendedCommand zero-fills and claims eleven bytes only when the
        // buffer is at least that long.
        switch (variant) {
            case 1:
                this.frame = new ByteFrame(11, 0x01);
                this.transport = transport;
                return;
            default:
                this.frame = new ByteFrame(7, 0x01);
                this.transport = transport;
        }
    }

    /**
     * Helper method to convert byte array to hex string for logging.
     */
    public static String toHex(byte[] data) {
        // A null array logs as the word null, and an empty one gives an empty string.
        if (data == null)
            return "null";
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Each byte prints unsigned as two upper-case hex digits followed by a space, e.g.
            // {0x0A, -1} gives "0A FF " and trim drops the last space.
            hex.append(String.format("%02X ", b));
        }
        return hex.toString().trim();
    }

    // ═══ HELPERS ══════════════════════════════════════════════════════════

    /**
     * Builds a SET command byte array from base and value.
     */

    public byte[] buildSetCommand(byte value, byte[] base) {
        ByteFrame frame = this.frame;
        byte[] buffer = frame.data;
        // Clear only the bytes the previous build used, then start empty; otherwise a longer
        // earlier frame would leave stale bytes after the new content.
        Arrays.fill(buffer, 0, frame.length, (byte) 0);
        frame.length = 0;

        int baseLen = base.length;
        // A base longer than the buffer is not copied at all, leaving zeros before the value.
        if (baseLen <= buffer.length) {
            System.arraycopy(base, 0, buffer, 0, baseLen);
            if (baseLen > frame.length) {
                frame.length = baseLen;
            }
        }
        // The value goes right after the base, so a three-byte base puts it at index 3.
        frame.setByte(base.length, value);

        // The result is always seven bytes: Arrays.copyOf pads with zeros or cuts past index 6. A
        // three-byte base {b0,b1,b2} with value 5 gives {b0,b1,b2,5,0,0,0} as a new array that
        // later builds leave unchanged.
        if (7 <= buffer.length) {
            frame.length = 7;
        }

        return Arrays.copyOf(buffer, 7);
    }

    public ByteFrame buildExtendedCommand(byte modeByte, byte rateByte) {
        ByteFrame frame = this.frame;
        byte[] buffer = frame.data;
        Arrays.fill(buffer, 0, frame.length, (byte) 0);
        frame.length = 0;

        int len = 11;
        if (len <= buffer.length) {
            // Zero the full eleven-byte command and claim it as the frame length; a shorter buffer
            // skips this.
            Arrays.fill(buffer, 0, len, (byte) 0);
            if (len > frame.length) {
                frame.length = len;
            }
        }

        // Byte 0 is fixed at 0x4B, byte 1 carries the mode and byte 5 the rate; the other bytes
        // stay zero.
        frame.setByte(0, (byte) 0x4B);
        frame.setByte(1, modeByte);
        frame.setByte(5, rateByte);


        // Returns the shared frame itself, not a copy, so its bytes change on the next build of
        // either kind.
        return frame;
    }

    // GET DAC Filter
    /**
     * Get current DAC filter value.
     * Tag: Comture
     *
     * @return Filter value
     */
    public int getDacFilter2() {
        Log.d("Comture", "[DacCommandHandler] getDacFilter() called");
        try {
            // Query frame: the three GET_BASE bytes followed by four zeros, the same frame
            // getGainLevel2 and getLedState2 send.
            byte[] command = new byte[7];
            System.arraycopy(DacCommands.GET_BASE, 0, command, 0, 3);
            Log.d("Comture", "[DacCommandHandler] getDacFilter() sending command: " + toHex(command));
            transport.sendMessageAsync(command);
            // Pause between send and receive so the reply can arrive; receiveMessage is given the
            // command it answers.
            ThreadUtil.sleep(100);
            byte[] response = transport.receiveMessage(command);
            Log.d("Comture", "[DacCommandHandler] getDacFilter() received response: " + toHex(response));
            // Filter is byte 3 of the shared reply, read as 0 to 255; a reply shorter than four
            // bytes throws, and the catch logs and rethrows it.
            int result = response[3] & 0xFF;
            Log.d("Comture", "[DacCommandHandler] getDacFilter() result: " + result);
            return result;
        } catch (Exception e) {
            // The exception is logged and then rethrown, so the caller still receives it.
            Utils.logException(e, new StringBuilder("[DacCommandHandler] getDacFilter() exception: "), "Comture", e);
            throw e;
        }
    }

    // SET DAC Filter
    /**
     * Set DAC filter value.
     * Tag: Comture
     *
     * @param value Filter value
     */
    public void setDacFilter2(int value) {
        LogUtils.logValue(value, "[DacCommandHandler] setDacFilter() called with filter: ", "Comture");
        try {
            // The cast keeps only the low eight bits, e.g. 300 becomes 44; no acknowledgement is
            // read.
            byte[] command = buildSetCommand((byte) value, DacCommands.SET_FILTER);
            Log.d("Comture", "[DacCommandHandler] setDacFilter() command bytes: " + toHex(command));
            transport.sendMessageAsync(command);
            Log.d("Comture", "[DacCommandHandler] setDacFilter() message sent successfully");
        } catch (Exception e) {
            Utils.logException(e, new StringBuilder("[DacCommandHandler] setDacFilter() exception: "), "Comture", e);
            throw e;
        }
    }

    // GET Gain Level
    /**
     * Get current DAC gain level.
     * Tag: Comture
     *
     * @return Gain level
     */
    public int getGainLevel2() {
        Log.d("Comture", "[DacCommandHandler] getGainLevel() called");
        try {
            byte[] command = new byte[7];
            System.arraycopy(DacCommands.GET_BASE, 0, command, 0, 3);
            Log.d("Comture", "[DacCommandHandler] getGainLevel() sending command: " + toHex(command));
            transport.sendMessageAsync(command);
            ThreadUtil.sleep(100);
            byte[] response = transport.receiveMessage(command);
            Log.d("Comture", "[DacCommandHandler] getGainLevel() received response: " + toHex(response));
            // Gain is byte 4 of the same GET_BASE reply that getDacFilter2 reads at index 3.
            int result = response[4] & 0xFF;
            Log.d("Comture", "[DacCommandHandler] getGainLevel() result: " + result);
            return result;
        } catch (Exception e) {
            Utils.logException(e, new StringBuilder("[DacCommandHandler] getGainLevel() exception: "), "Comture", e);
            throw e;
        }
    }

    // SET Gain Level
    /**
     * Set DAC gain level.
     * Tag: Comture
     *
     * @param value Gain level
     */
    public void setGainLevel2(int value) {
        LogUtils.logValue(value, "[DacCommandHandler] setGainLevel() called with level: ", "Comture");
        try {
            byte[] command = buildSetCommand((byte) value, DacCommands.SET_GAIN);
            Log.d("Comture", "[DacCommandHandler] setGainLevel() command bytes: " + toHex(command));
            transport.sendMessageAsync(command);
            Log.d("Comture", "[DacCommandHandler] setGainLevel() message sent successfully");
        } catch (Exception e) {
            Utils.logException(e, new StringBuilder("[DacCommandHandler] setGainLevel() exception: "), "Comture", e);
            throw e;
        }
    }

    // GET LED State
    /**
     * Get LED state.
     * Tag: Comture
     *
     * @return LED state
     */
    public int getLedState2() {
        Log.d("Comture", "[DacCommandHandler] getLedState() called");
        try {
            byte[] command = new byte[7];
            System.arraycopy(DacCommands.GET_BASE, 0, command, 0, 3);
            Log.d("Comture", "[DacCommandHandler] getLedState() sending command: " + toHex(command));
            transport.sendMessageAsync(command);
            ThreadUtil.sleep(100);
            byte[] response = transport.receiveMessage(command);
            Log.d("Comture", "[DacCommandHandler] getLedState() received response: " + toHex(response));
            // LED state is byte 5 of that shared reply.
            int result = response[5] & 0xFF;
            Log.d("Comture", "[DacCommandHandler] getLedState() result: " + result);
            return result;
        } catch (Exception e) {
            Utils.logException(e, new StringBuilder("[DacCommandHandler] getLedState() exception: "), "Comture", e);
            throw e;
        }
    }

    // SET LED State
    /**
     * Set LED state.
     * Tag: Comture
     *
     * @param value LED state
     */
    public void setLedState2(int value) {
        LogUtils.logValue(value, "[DacCommandHandler] setLedState() called with state: ", "Comture");
        try {
            byte[] command = buildSetCommand((byte) value, DacCommands.SET_LED);
            Log.d("Comture", "[DacCommandHandler] setLedState() command bytes: " + toHex(command));
            transport.sendMessageAsync(command);
            Log.d("Comture", "[DacCommandHandler] setLedState() message sent successfully");
        } catch (Exception e) {
            Utils.logException(e, new StringBuilder("[DacCommandHandler] setLedState() exception: "), "Comture", e);
            throw e;
        }
    }

    // GET Volume
    /**
     * Get current DAC volume level.
     * Inverts the value from hardware: 100 - rawValue; a raw 0xFF reads as 0.
     * Tag: Comture
     *
     * @return Volume
     */
    public int getVolume2() {
        Log.d("Comture", "[DacCommandHandler] getVolume() called");
        try {
            byte[] command = new byte[7];
            // Volume uses its own GET_VOLUME query rather than GET_BASE.
            System.arraycopy(DacCommands.GET_VOLUME, 0, command, 0, 3);
            Log.d("Comture", "[DacCommandHandler] getVolume() sending command: " + toHex(command));
            transport.sendMessageAsync(command);
            ThreadUtil.sleep(100);
            byte[] response = transport.receiveMessage(command);
            Log.d("Comture", "[DacCommandHandler] getVolume() received response: " + toHex(response));
            // Read raw value and invert: percentage = 100 - raw
            int rawValue = response[4] & 0xFF;

            // Raw 30 gives 70 and raw 0 gives 100; raws above 100 are not clamped and come out
            // negative, e.g. 120 gives -20.
            int result = rawValue == 0xFF ? 0 : 100 - rawValue;

            Log.d("Comture", "[DacCommandHandler] getVolume() result: " + result);

            return result;
        } catch (Exception e) {
            Utils.logException(e, new StringBuilder("[DacCommandHandler] getVolume() exception: "), "Comture", e);
            throw e;
        }
    }

    // SET Volume
    /**
     * Set DAC volume level.
     * Inverts the value before sending to hardware: rawValue = 100 - value; 0 is sent as 0xFF.
     * Tag: Comture
     *
     * @param value Volume
     */
    public void setVolume2(int value) {
        LogUtils.logValue(value, "[DacCommandHandler] setVolume() called with volume: ", "Comture");
        // Invert: percentage = 100 - value


        int percentage;

        // Mirror of getVolume2: 70 is sent as 30 and 100 as 0, while 0 goes out as 0xFF, which
        // getVolume2 reads back as 0.
        if (value == 0)
            percentage = 0xFF;
        else percentage = 100 - value;

        try {
            Log.d("Comture", "[DacCommandHandler] setVolume() converted from " + value + " to " + percentage);

            byte[] command = buildSetCommand((byte) percentage, DacCommands.SET_VOLUME);
            Log.d("Comture", "[DacCommandHandler] setVolume() command bytes: " + toHex(command));
            transport.sendMessageAsync(command);
            Log.d("Comture", "[DacCommandHandler] setVolume() message sent successfully");
        } catch (Exception e) {
            Utils.logException(e, new StringBuilder("[DacCommandHandler] setVolume() exception: "), "Comture", e);
            throw e;
        }
    }

}
