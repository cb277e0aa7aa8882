/*
 * Models one command frame exchanged with a USB HID device as 32-bit little-endian words:
 * fromUSBMessage decodes a received byte buffer into the public fields, getUSBMessage encodes the
 * fields back into a frame that starts with a two-byte report id, and the Parcelable members let
 * the object be written to and rebuilt from an Android Parcel. Both codecs place the word count, a
 * 15-bit command id, a reply flag in the top bit and a 32-bit module id ahead of the data words,
 * so a frame with n words is 10 + 4n bytes.
 */
package com.obdelix.universalfunction;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import unnamed.LogUtils;

public class CnxtUsbCommand implements Parcelable {
    private static final String TAG = "CnxtUsbCommand";
    /**
     * Number of meaningful entries at the start of data; getUSBMessage writes exactly this many,
     * and fromUSBMessage sets it to the count it actually decoded.
     */
    public int num_32b_words;
    public int command_id;
    public int reply;
    public int app_module_id;
    /**
     * Only the low 32 bits of each entry go on the wire.
     */
    public long[] data;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other scrambles every field.
     */
    public CnxtUsbCommand(Parcel in) {
        num_32b_words = in.readInt();
        command_id = in.readInt();
        reply = in.readInt();
        app_module_id = in.readInt();
        data = in.createLongArray();
    }

    /**
     * Copies the scalar fields but shares the data array, so writing into data through either
     * object is seen by both.
     */
    public CnxtUsbCommand(CnxtUsbCommand usbCmd) {
        num_32b_words = usbCmd.num_32b_words;
        command_id = usbCmd.command_id;
        reply = usbCmd.reply;
        app_module_id = usbCmd.app_module_id;
        data = usbCmd.data;
    }

    public CnxtUsbCommand() {

    }

    /**
     * Expects bytes 2-3 to hold the word count, 4-5 the command id with reply in the top bit, 6-9
     * the module id and data from byte 10, all little-endian. The buffer must hold at least 10
     * bytes; the count is also capped to the whole words present.
     */
    public static CnxtUsbCommand fromUSBMessage(byte[] inRecv) {
        CnxtUsbCommand usbCommand = new CnxtUsbCommand();
        // Decoded data always gets 13 slots, the same as MAX_CMD_DATA_SIZE, whatever the header
        // says.
        int maxWordCount = 13;
        long[] data = new long[maxWordCount];

        int byteDataLength = inRecv.length - 10;
        int num_32b_words = CommonUtil.from2ByteToInt(inRecv, 2);
        LogUtils.printInt(num_32b_words, "fromUSBMessage: num_32b_words: ", TAG);

        // The top bit of byte 5 is the reply flag, so it is masked off here; e.g. bytes 0x5A, 0x81
        // give command id 0x15A and reply 1.
        int command_id = inRecv[4] & 255 | (inRecv[5] & 127) << 8;
        LogUtils.printInt(command_id, "fromUSBMessage: command_id: ", TAG);

        int reply = (inRecv[5] & 128) >> 7;
        Log.d(TAG, "fromUSBMessage: reply: " + reply);

        int app_module_id = CommonUtil.formatByteToInt(inRecv, 6);
        Log.d(TAG, "fromUSBMessage: app_module_id: " + app_module_id);

        int cmdDataLength = (inRecv.length - 10) / 4;
        Log.d(TAG, "fromUSBMessage: byteDataLength: " + byteDataLength + " & cmdDataLength: " + cmdDataLength);
        // Takes the smallest of the header count, 13 and the whole words actually received; e.g. a
        // 30-byte buffer holds 5 words, so a header count of 8 yields 5, and a count of 20 is
        // first capped to 13 and then to 5.
        int dataLength = Math.min(num_32b_words <= maxWordCount ? num_32b_words : maxWordCount, cmdDataLength);
        if (byteDataLength > 0) {
            for (int i = 0; i < dataLength; i++) {
                data[i] = CommonUtil.formatByteToLong(inRecv, 10 + i * 4);
                Log.d(TAG, "fromUSBMessage: data[" + i + "]: " + data[i]);
            }
        }

        // Stores the decoded count rather than the header's, so getUSBMessage on this object reads
        // only slots that were filled.
        usbCommand.num_32b_words = dataLength;
        usbCommand.command_id = command_id;
        usbCommand.reply = reply;
        usbCommand.app_module_id = app_module_id;
        usbCommand.data = data;
        return usbCommand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num_32b_words);
        dest.writeInt(command_id);
        dest.writeInt(reply);
        dest.writeInt(app_module_id);
        dest.writeLongArray(data);
    }

    public static final Parcelable.Creator<CnxtUsbCommand> CREATOR = new Creator<CnxtUsbCommand>() {

        @Override
        public CnxtUsbCommand createFromParcel(Parcel source) {

            return new CnxtUsbCommand(source);
        }

        @Override
        public CnxtUsbCommand[] newArray(int size) {

            return new CnxtUsbCommand[size];
        }

    };

    // convert CnxtUsbCommand to usb message.
    public byte[] getUSBMessage(int reportId) {
        // data must hold at least num_32b_words entries, or the copy loop below runs past its end.
        byte[] outSend = new byte[10 + 4 * num_32b_words];

        int counter = 0;

        outSend[counter++] = (byte) (reportId & 0xff);
        outSend[counter++] = (byte) (reportId >> 8);

        int reserve = 0;
        // Packs the header word with the count in bits 0-7, the command id from bit 16 and reply
        // in bit 31, so byte 3 of the frame is always zero; command_id must fit in 15 bits because
        // its bit 15 would land on bit 31 with reply. E.g. count 2, command 0x15A, reply 0 gives
        // 0x015A0002, sent as 02 00 5A 01.
        int data = (num_32b_words & 0xFF) | (command_id << 16) | ((reply & 0x01) << 31) | (reserve << 30);

        outSend[counter++] = (byte) (data & 0xFF);
        outSend[counter++] = (byte) (data >> 8);
        outSend[counter++] = (byte) (data >> 16);
        outSend[counter++] = (byte) (data >> 24);
        outSend[counter++] = (byte) (app_module_id & 0xFF);
        outSend[counter++] = (byte) (app_module_id >> 8);
        outSend[counter++] = (byte) (app_module_id >> 16);
        outSend[counter++] = (byte) (app_module_id >> 24);

        for (int j = 0; j < num_32b_words; j++) {
            long temp = this.data[j];
            outSend[counter++] = (byte) ((temp & 0xFF));
            outSend[counter++] = (byte) (temp >> 8);
            outSend[counter++] = (byte) (temp >> 16);
            outSend[counter++] = (byte) (temp >> 24);
        }

        return outSend;
    }
}
