package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import com.cylevia.communication.usb.util.SpvCodecNative;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SPV dongle's firmware-update exchange over the HID interrupt endpoints, one frame at a time
 * on its own executor. On the wire a frame is a 12-byte header (u16 LE command, or in a reply the
 * status; the flag byte; a zero byte; u32 LE payload length; u32 LE sequence number, which the
 * reply echoes) and the payload, sent as consecutive 64-byte reports, the last one zero-padded;
 * the reply comes back the same way. The checkout does not hold this layout: it was chosen here,
 * and the dongle stand-in (stubs/java/standins/SpvDongle.java) answers it.
 */
public final class UsbCommandSession {
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbEndpoint outEndpoint;
    public UsbEndpoint inEndpoint;
    public Object executor;
    public final Object executorLock = new Object();
    /** Told each progress step of an upgrade (the handler's SPV event listener). */
    public volatile SpvStatusListener progressListener;
    private int sequence;

    /** 0 when the reply arrived whole and matches the frame sent; a negative value otherwise. */
    public int sendFrame(CommandFrame send, CommandFrame recv, int timeoutMs) {
        ThreadPoolExecutor frameExecutor;
        synchronized (executorLock) {
            if (executor == null) {
                executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
            }
            frameExecutor = (ThreadPoolExecutor) executor;
        }
        try {
            return frameExecutor.submit(() -> exchange(send, recv, timeoutMs)).get();
        } catch (Exception e) {
            Log.e("UsbCommandSession", "frame 0x" + Integer.toHexString(send.header.status) + " failed", e);
            return -1;
        }
    }

    private int exchange(CommandFrame send, CommandFrame recv, int timeoutMs) {
        UsbDeviceConnection conn = connection;
        if (conn == null || outEndpoint == null || inEndpoint == null) {
            return -1;
        }
        int seq = ++sequence;
        int headerSize = send.headerSize;
        byte[] frame = new byte[headerSize + send.header.length];
        SpvCodecNative.writeU16LE(frame, 0, send.header.status);
        frame[2] = send.header.flag;
        SpvCodecNative.writeU32LE(frame, 4, send.header.length);
        SpvCodecNative.writeU32LE(frame, 8, seq);
        System.arraycopy(send.payload.data, 0, frame, headerSize, send.header.length);
        for (int offset = 0; offset < frame.length; offset += 64) {
            byte[] report = Arrays.copyOfRange(frame, offset, offset + 64);
            if (conn.bulkTransfer(outEndpoint, report, 64, timeoutMs) != 64) {
                return -2;
            }
        }

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] report = new byte[64];
        int expected = headerSize;
        while (reply.size() < expected) {
            int received = conn.bulkTransfer(inEndpoint, report, 64, timeoutMs);
            if (received <= 0) {
                return -3;
            }
            reply.write(report, 0, received);
            if (reply.size() >= headerSize) {
                expected = headerSize + SpvCodecNative.readU32LE(reply.toByteArray(), 4);
            }
        }
        byte[] bytes = reply.toByteArray();
        if (SpvCodecNative.readU32LE(bytes, 8) != seq) {
            return -4;
        }
        byte[] payload = Arrays.copyOfRange(bytes, headerSize, expected);
        recv.fill((short) SpvCodecNative.readU16LE(bytes, 0), bytes[2], payload);
        return 0;
    }

    public void reportProgress(int progress) {
        SpvStatusListener listener = progressListener;
        if (listener != null) {
            listener.onSpvStatusChanged(progress);
        }
    }
}
