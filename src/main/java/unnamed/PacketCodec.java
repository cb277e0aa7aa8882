/*
 * Converts between packets and commands. decodeByType looks up a parser by the packet's command id
 * in a shared table, which it fills on first use. If no parser is found, or the parser returns
 * null, the generic parser kind 8 is used. packBasePacket builds the body from a two-byte
 * flag/command header, a two-byte length and the parameter block. It writes the body at offset 3
 * of a buffer paramLen + 8 long and places one end byte in the last slot. The block's layout
 * depends on whether the packet is a request (type 1) or a response.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * <p>包解析引擎，负责将收到的Packet解析为RcspCmd,以及将RcspCmd打包成本体可发送的CmdPacket</p>
 */
public abstract class PacketCodec {

    /**
     * Upper-case hex digits indexed by nibble value 0 to 15.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 解析packet为RcspCmd
     *
     * @param packet 收到的Packet
     */
    public static RcspCmd decodeByType(RcspPacket packet, RcspCmd parentCmd) {
        RcspCmd cmd = null;
        HashMap handlers = CodecRegistry.handlers;
        // The table is rebuilt whenever it is null or empty. Several ids share a parser kind: 225
        // to 232 all map to 7 and 194 to 196 to 10.
        if (handlers == null || handlers.isEmpty()) {
            CodecRegistry.handlers = new HashMap<>();
            CodecRegistry.handlers.put(1, new CommandParser(1));
            CodecRegistry.handlers.put(2, new CommandParser(4));
            CodecRegistry.handlers.put(3, new CommandParser(5));
            CodecRegistry.handlers.put(6, new CommandParser(2));
            CodecRegistry.handlers.put(11, new CommandParser(6));
            CodecRegistry.handlers.put(225, new CommandParser(7));
            CodecRegistry.handlers.put(226, new CommandParser(7));
            CodecRegistry.handlers.put(227, new CommandParser(7));
            CodecRegistry.handlers.put(228, new CommandParser(7));
            CodecRegistry.handlers.put(229, new CommandParser(7));
            CodecRegistry.handlers.put(230, new CommandParser(7));
            CodecRegistry.handlers.put(231, new CommandParser(7));
            CodecRegistry.handlers.put(232, new CommandParser(7));
            CodecRegistry.handlers.put(209, new CommandParser(9));
            CodecRegistry.handlers.put(212, new CommandParser(3));
            CodecRegistry.handlers.put(240, new CommandParser(8));
            CodecRegistry.handlers.put(255, new CommandParser(0));
            CodecRegistry.handlers.put(194, new CommandParser(10));
            CodecRegistry.handlers.put(195, new CommandParser(10));
            CodecRegistry.handlers.put(196, new CommandParser(10));
        }
        HashMap registered = CodecRegistry.handlers;
        if (registered != null) {
            CommandParser handler = (CommandParser) registered.get(packet.cmdId);
            if (handler != null) {
                cmd = handler.parse(packet, parentCmd);
            }
        }
        // A missing handler and a handler that returns null both lead to the fallback below.
        if (cmd != null) {
            return cmd;
        }
        // Fall back to the generic parser
        CommandParser handler = new CommandParser(8);
        cmd = handler.parse(packet, parentCmd);
        return cmd;
    }

    public static byte[] packBasePacket(RcspPacket packet) {
        int paramLen = packet.paramLen;
        int bodyLen = paramLen + 4;
        byte[] result = new byte[paramLen + 8];
        byte[] body = new byte[bodyLen];
        byte[] header = new byte[2];
        // First header byte: 0x80 when type is 1 and 0x40 when hasResponse is 1. Any other value
        // leaves that bit clear.
        if (packet.type == 1) {
            header[0] |= 0x80;
        }
        if (packet.hasResponse == 1) {
            header[0] |= 0x40;
        }
        // The cast keeps only the low 8 bits of the command id.
        header[1] = (byte) packet.cmdId;
        // The length field counts only the parameter block, not the header or length bytes.
        byte[] lengthBytes = ByteUtil.toTwoBytes(paramLen);
        byte[] param = new byte[paramLen];
        byte[] status = {(byte) packet.status};
        byte[] sequence = {(byte) packet.sequence};
        int index;
        // Request layout: sequence, then opCode when cmdId is 1, then paramData. Example: cmdId 2,
        // paramLen 5 puts the sequence at 0 and leaves 4 bytes, so paramData of at least 4 bytes
        // fills offsets 1 to 4.
        if (packet.type == 1) {
            System.arraycopy(sequence, 0, param, 0, 1);
            if (packet.cmdId == 1) {
                System.arraycopy(new byte[]{(byte) packet.opCode}, 0, param, 1, 1);
                index = 2;
            } else {
                index = 1;
            }
            byte[] paramData = packet.paramData;
            if (paramData != null) {
                int length = paramData.length;
                int remaining = paramLen - index;
                // Data shorter than the space left is skipped entirely, which leaves index short
                // and leads to the null return below. Bytes beyond paramLen are ignored.
                if (length >= remaining) {
                    System.arraycopy(paramData, 0, param, index, remaining);
                    index += remaining;
                }
            }
        } else {
            // Responses start with the status byte before the sequence
            System.arraycopy(status, 0, param, 0, 1);
            System.arraycopy(sequence, 0, param, 1, 1);
            if (packet.cmdId == 1) {
                System.arraycopy(new byte[]{(byte) packet.opCode}, 0, param, 2, 1);
                index = 3;
            } else {
                index = 2;
            }
            byte[] paramData = packet.paramData;
            if (paramData != null) {
                int remaining = paramLen - index;
                System.arraycopy(paramData, 0, param, index, remaining);
                index += remaining;
            }
        }
        // Any gap between the bytes written and paramLen, such as null or short paramData, is
        // logged and yields null instead of a frame.
        if (index != paramLen) {
            AppLog.error("ParseHelper", "packSendBasePacket", TextUtil.concatInts(index, paramLen, "param data is error. index : ", ", paramLen : "));
            return null;
        }
        System.arraycopy(header, 0, body, 0, 2);
        System.arraycopy(lengthBytes, 0, body, 2, 2);
        System.arraycopy(param, 0, body, 4, paramLen);
        System.arraycopy(new byte[]{}, 0, result, 0, 3);
        System.arraycopy(body, 0, result, 3, bodyLen);
        byte[] end = {-17};
        // The body spans offsets 3 to paramLen + 6, so the end byte takes the final slot. With
        // paramLen 5 the frame is 13 bytes and the end byte sits at 12.
        System.arraycopy(end, 0, result, paramLen + 7, 1);
        ByteBuffer buffer = ByteBuffer.wrap(result);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.array();
    }

}
