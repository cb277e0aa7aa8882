package unnamed;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RCSP packets of one Jieli OTA link, laid out as PacketCodec packs them: [prefix, 3 bytes]
 * [flags: 0x80 command, 0x40 reply wanted][command id][parameter length, u16 big-endian]
 * [parameters][0xEF]. A command's parameters are its sequence number and its data, a reply's are
 * the status (0 = ok), the sequence number of the command it answers and the data. Runs on the
 * manager's work thread: commands wait config.timeoutMs for their reply.
 */
public final class RcspProtocolHandler {
    /** The frame prefix, which the checkout leaves out: chosen here and in the Jieli stand-in. */
    public static final byte[] PREFIX = {(byte) 0xA7, (byte) 0x3C, (byte) 0x5E};
    public static final int END = 0xEF;
    /** Target info, the command id PacketCodec gives it; the OTA ids are chosen here and in the stand-in. */
    public static final int CMD_TARGET_INFO = 3;
    public static final int CMD_READ_FILE_OFFSET = 0xE1;
    public static final int CMD_INQUIRE_CAN_UPDATE = 0xE2;
    public static final int CMD_ENTER_UPDATE_MODE = 0xE3;
    public static final int CMD_EXIT_UPDATE_MODE = 0xE4;
    /** From the device: offset u32 and length u16 of the block it wants; length 0 once it has all. */
    public static final int CMD_FIRMWARE_BLOCK = 0xE5;
    public static final int CMD_QUERY_UPDATE_RESULT = 0xE6;
    public static final int CMD_REBOOT = 0xE7;

    private static final int FLAG_COMMAND = 0x80;
    private static final int FLAG_REPLY_WANTED = 0x40;
    private static final int HEADER = PREFIX.length + 4;

    /** The device's reply to one command. */
    public interface Reply {
        void onSuccess(byte[] data);

        void onError(OtaErrorInfo error);
    }

    /** A command the device sends. */
    public interface CommandListener {
        void onCommand(int cmdId, int seq, byte[] data);
    }

    private static final class Pending {
        final int cmdId;
        final Reply reply;
        final Runnable timeout;

        Pending(int cmdId, Reply reply, Runnable timeout) {
            this.cmdId = cmdId;
            this.reply = reply;
            this.timeout = timeout;
        }
    }

    public OtaConfig config = OtaConfig.createDefault();
    private final Handler handler;
    private final JieliConnection connection;
    private final CommandListener listener;
    private final Map<Integer, Pending> pending = new HashMap<>();
    private byte[] received = new byte[0];
    private int nextSeq;

    public RcspProtocolHandler(Handler handler, JieliConnection connection, CommandListener listener) {
        this.handler = handler;
        this.connection = connection;
        this.listener = listener;
    }

    /** Sends a command; reply null: the device does not answer it. */
    public void send(int cmdId, byte[] data, Reply reply) {
        int seq = nextSeq;
        nextSeq = (nextSeq + 1) & 0xFF;
        byte[] params = new byte[1 + data.length];
        params[0] = (byte) seq;
        System.arraycopy(data, 0, params, 1, data.length);
        int flags = FLAG_COMMAND | (reply != null ? FLAG_REPLY_WANTED : 0);
        if (!connection.write(frame(flags, cmdId, params))) {
            if (reply != null) {
                reply.onError(OtaErrors.fromCode(12290));
            }
            return;
        }
        if (reply == null) {
            return;
        }
        Runnable timeout = () -> {
            if (pending.remove(seq) != null) {
                reply.onError(OtaErrors.withMessage(12295, "Waiting for reply command timeout. cmd : " + cmdId + ", sn : " + seq + "."));
            }
        };
        pending.put(seq, new Pending(cmdId, reply, timeout));
        handler.postDelayed(timeout, config.timeoutMs);
    }

    /** Answers a command of the device, status 0. */
    public void respond(int cmdId, int seq, byte[] data) {
        byte[] params = new byte[2 + data.length];
        params[1] = (byte) seq;
        System.arraycopy(data, 0, params, 2, data.length);
        connection.write(frame(0, cmdId, params));
    }

    /** Bytes from the link: whole frames are handled, the rest waits for more. */
    public void onReceive(byte[] chunk) {
        byte[] all = new byte[received.length + chunk.length];
        System.arraycopy(received, 0, all, 0, received.length);
        System.arraycopy(chunk, 0, all, received.length, chunk.length);
        int start = 0;
        while (all.length - start >= HEADER + 1) {
            if (!startsWithPrefix(all, start)) {
                start++;
                continue;
            }
            int length = ((all[start + 5] & 0xFF) << 8) | (all[start + 6] & 0xFF);
            int end = start + HEADER + length;
            if (end >= all.length) {
                break;
            }
            if ((all[end] & 0xFF) != END) {
                start++;
                continue;
            }
            byte[] params = new byte[length];
            System.arraycopy(all, start + HEADER, params, 0, length);
            handleFrame(all[start + 3] & 0xFF, all[start + 4] & 0xFF, params);
            start = end + 1;
        }
        received = new byte[all.length - start];
        System.arraycopy(all, start, received, 0, received.length);
    }

    /** Ends every command still waiting with the error, as when the link is gone. */
    public void failAll(OtaErrorInfo error) {
        List<Pending> waiting = new ArrayList<>(pending.values());
        clear();
        for (Pending each : waiting) {
            each.reply.onError(error);
        }
    }

    public void clear() {
        for (Pending each : pending.values()) {
            handler.removeCallbacks(each.timeout);
        }
        pending.clear();
        received = new byte[0];
    }

    private void handleFrame(int flags, int cmdId, byte[] params) {
        if ((flags & FLAG_COMMAND) != 0) {
            if (params.length >= 1) {
                listener.onCommand(cmdId, params[0] & 0xFF, tail(params, 1));
            }
            return;
        }
        if (params.length < 2) {
            return;
        }
        int seq = params[1] & 0xFF;
        Pending waiting = pending.get(seq);
        if (waiting == null || waiting.cmdId != cmdId) {
            return;
        }
        pending.remove(seq);
        handler.removeCallbacks(waiting.timeout);
        int status = params[0] & 0xFF;
        if (status != 0) {
            waiting.reply.onError(OtaErrors.withMessage(12296, "status = " + status + ", cmd : " + cmdId));
        } else {
            waiting.reply.onSuccess(tail(params, 2));
        }
    }

    private static byte[] frame(int flags, int cmdId, byte[] params) {
        byte[] frame = new byte[HEADER + params.length + 1];
        System.arraycopy(PREFIX, 0, frame, 0, PREFIX.length);
        frame[3] = (byte) flags;
        frame[4] = (byte) cmdId;
        frame[5] = (byte) (params.length >> 8);
        frame[6] = (byte) params.length;
        System.arraycopy(params, 0, frame, HEADER, params.length);
        frame[frame.length - 1] = (byte) END;
        return frame;
    }

    private static boolean startsWithPrefix(byte[] data, int start) {
        for (int i = 0; i < PREFIX.length; i++) {
            if (data[start + i] != PREFIX[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] tail(byte[] data, int from) {
        byte[] rest = new byte[data.length - from];
        System.arraycopy(data, from, rest, 0, rest.length);
        return rest;
    }
}
