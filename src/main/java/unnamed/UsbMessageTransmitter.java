/*
 * Sends and receives byte messages over a USB device connection in three flavors: plain, Jiu and
 * SPV. Transfers are submitted to one single-worker executor, and callers mostly wait on the
 * Future with per-attempt timeouts and up to three attempts, 50 ms apart. Each call first checks
 * the connected flag, the connection, the interface and the OUT endpoint. Receive failures come
 * back as sentinel arrays, and send failures as false or a log line.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UsbMessageTransmitter {
    /**
     * Sentinel replies: 7 bytes of 0xFF for a failed plain receive, 11 bytes of 0xFF for no Jiu
     * reply, and 11 bytes of 0xFE for not connected. Callers get clones, so the shared arrays
     * cannot be altered through a returned value.
     */
    public static final byte[] RECEIVE_FAILED;
    public static final byte[] JIU_NO_RESPONSE;
    public static final byte[] NOT_CONNECTED;
    public static final char[] HEX_DIGITS;
    public ThreadPoolExecutor executor;
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbEndpoint endpointOut;
    public UsbEndpoint endpointIn;
    /**
     * Volatile because receiveSpvMessage reads this field and disconnected without holding any
     * lock.
     */
    public volatile UsbEndpoint spvEndpointIn;
    public volatile boolean disconnected;
    public final AtomicBoolean connected;
    /**
     * Per-thread scratch buffers. withInitial uses ThreadFactoryImpl as the Supplier of each
     * thread's first buffer, and that thread then reuses the same buffer on every call.
     */
    public final ThreadLocal receiveBuffer;
    public final ThreadLocal jiuReceiveBuffer;
    /**
     * executorLock guards replacement of the executor. controlLock is held in the SPV paths while
     * disconnected is set.
     */
    public final Object executorLock;
    public final Object controlLock;

    static {
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        RECEIVE_FAILED = new byte[7];
        JIU_NO_RESPONSE = new byte[11];
        NOT_CONNECTED = new byte[11];
        Arrays.fill(RECEIVE_FAILED, (byte) -1);
        Arrays.fill(JIU_NO_RESPONSE, (byte) -1);
        Arrays.fill(NOT_CONNECTED, (byte) -2);
    }

    public UsbMessageTransmitter() {
        this.executorLock = new Object();
        this.controlLock = new Object();
        this.executor = null;
        this.connected = new AtomicBoolean(false);
        this.receiveBuffer = ThreadLocal.withInitial(new ThreadFactoryImpl(1));
        this.jiuReceiveBuffer = ThreadLocal.withInitial(new ThreadFactoryImpl(2));
        // Makes sure an executor exists before the first transfer. Later calls rebuild it if it
        // has been shut down.
        ensureExecutor();
    }

    /**
     * Formats at most limit bytes as uppercase hex pairs separated by spaces, for example limit 2
     * of {0x0A, -1, 0x10} gives "0A FF". A limit of zero or less, or an empty array, gives an
     * empty string. Masking with 15 after the shift removes sign extension, so -1 maps to FF.
     */
    public static String bytesToHexLimited(int limit, byte[] bytes) {
        if (limit <= 0 || bytes.length <= 0) {
            return "";
        }
        int count = Math.min(bytes.length, limit);
        StringBuilder sb = new StringBuilder(count * 3);
        for (int i = 0; i < count; i++) {
            byte b = bytes[i];
            char[] digits = HEX_DIGITS;
            sb.append(digits[(b >> 4) & 15]);
            sb.append(digits[b & 15]);
            sb.append(' ');
        }
        // Drops the trailing space left after the last pair.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Same format as bytesToHexLimited but with no cap. An empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            char[] digits = HEX_DIGITS;
            sb.append(digits[(b >> 4) & 15]);
            sb.append(digits[b & 15]);
            sb.append(' ');
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String describeEndpoint(UsbEndpoint usbEndpoint) {
        if (usbEndpoint == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder().append("addr=0x").append(String.format("%02X", Integer.valueOf(usbEndpoint.getAddress()))).append("/num=").append(usbEndpoint.getEndpointNumber()).append("/dir=");
        int direction = usbEndpoint.getDirection();
        // Directions other than 0 (OUT) and 128 (IN), and types outside 0 to 3, are printed as
        // hex.
        String directionName = direction != 0 ? direction != 128 ? String.format("0x%02X", Integer.valueOf(direction)) : "IN" : "OUT";
        StringBuilder withDirection = builder.append(directionName).append("/type=");
        int type = usbEndpoint.getType();
        String typeName = type != 0 ? type != 1 ? type != 2 ? type != 3 ? String.format("0x%02X", Integer.valueOf(type)) : "INT" : "BULK" : "ISO" : "CONTROL";
        StringBuilder withType = withDirection.append(typeName).append("/maxPacket=");
        return withType.append(usbEndpoint.getMaxPacketSize()).append("/interval=").append(usbEndpoint.getInterval()).toString();
    }

    /**
     * endpointIn is not required here. receiveJiuMessage checks it separately, and the SPV receive
     * builds its own endpoint list.
     */
    public boolean isConnectionReady() {
        boolean ready = this.connected.get() && this.connection != null && this.usbInterface != null && this.endpointOut != null;
        if (!ready) {
            Log.w("UsbMessageTransmitter", "[Comture] checkConnection() failed - isConnected: " + this.connected.get() + ", mUsbDeviceConnection: " + (this.connection != null) + ", mUsbInterface: " + (this.usbInterface != null) + ", mUsbEndpointOut: " + (this.endpointOut != null));
        }
        return ready;
    }

    /**
     * Recreates the executor when it is null, shut down or terminated. The queue holds 256 tasks,
     * and beyond that CallerRunsPolicy runs the task on the submitting thread. RejectHandler(1)
     * fills the thread-factory slot of the constructor.
     */
    public void ensureExecutor() {
        synchronized (this.executorLock) {
            ThreadPoolExecutor threadPoolExecutor = this.executor;
            if (threadPoolExecutor == null || threadPoolExecutor.isShutdown() || this.executor.isTerminated()) {
                this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(256), new RejectHandler(1), new ThreadPoolExecutor.CallerRunsPolicy());
            }
        }
    }

    /**
     * Copies the request into this thread's buffer, truncating it if longer, then blocks with no
     * timeout on a ReceiveTask. A failed check or any exception, including interruption, yields a
     * copy of RECEIVE_FAILED.
     */
    public byte[] receiveMessage(byte[] request) {
        if (!isConnectionReady()) {
            return (byte[]) RECEIVE_FAILED.clone();
        }
        try {
            byte[] buffer = (byte[]) this.receiveBuffer.get();
            System.arraycopy(request, 0, buffer, 0, Math.min(request.length, buffer.length));
            return (byte[]) submitTask(new ReceiveTask(1, this, buffer)).get();
        } catch (Exception e) {
            Log.e("UsbMessageTransmitter", "Error receiving message", e);
            return (byte[]) RECEIVE_FAILED.clone();
        }
    }

    /**
     * Does nothing if the connection check fails, and reports no outcome to the caller in any
     * case. A task result of false counts as a failed attempt.
     */
    public void sendJiuMessage(byte[] message) {
        if (isConnectionReady()) {
            int length = message.length;
            // Up to three attempts of 1000 ms each, with 50 ms pauses. A timed-out task is
            // cancelled before the retry. A final failure is only logged.
            for (int i = 0; i < 3; i++) {
                Future future = null;
                try {
                    future = submitTask(new SendTask(this, message, length, i, 0));
                    if (((Boolean) future.get(1000L, TimeUnit.MILLISECONDS)).booleanValue()) {
                        return;
                    }
                    if (i < 2) {
                        Thread.sleep(50L);
                    }
                } catch (TimeoutException e) {
                    Log.w("UsbMessageTransmitter", "Timeout sending Jiu message, retry " + (i + 1) + "/3");
                    // cancel(true) interrupts the timed-out task. Without it, the next attempt
                    // would queue behind that task on the single worker.
                    future.cancel(true);
                    if (i < 2) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e2) {
                        }
                    }
                } catch (Exception e3) {
                    Log.e("UsbMessageTransmitter", "Error sending Jiu message, retry " + (i + 1) + "/3", e3);
                    if (i < 2) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e4) {
                        }
                    }
                }
            }
            Log.e("UsbMessageTransmitter", "Failed to send Jiu message after retries");
        }
    }

    /**
     * Requires endpointIn on top of the basic check. Each attempt waits with no timeout. Only an
     * 11-byte reply that matches neither sentinel is accepted. After three rejected attempts the
     * caller gets a copy of JIU_NO_RESPONSE.
     */
    public byte[] receiveJiuMessage(byte[] request) {
        if (!isConnectionReady() || this.endpointIn == null) {
            return (byte[]) NOT_CONNECTED.clone();
        }
        for (int i = 0; i < 3; i++) {
            try {
                byte[] buffer = (byte[]) this.jiuReceiveBuffer.get();
                byte[] response = (byte[]) submitTask(new JiuReceiveTask(this, request, buffer, 1)).get();
                if (response != null && response.length == 11 && !Arrays.equals(response, JIU_NO_RESPONSE) && !Arrays.equals(response, NOT_CONNECTED)) {
                    return response;
                }
                if (i < 2) {
                    Thread.sleep(50L);
                }
            } catch (Exception e) {
                Log.e("UsbMessageTransmitter", "Error receiving Jiu message, retry " + (i + 1) + "/3", e);
                if (i < 2) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
        return (byte[]) JIU_NO_RESPONSE.clone();
    }

    public byte[] receiveSpvMessage(byte[] request) {
        // Returns null while disconnected. It returns 64 bytes of 0xFE when the check fails or no
        // IN endpoint is found, and 64 bytes of 0xFF when request is null or no reply arrives.
        if (this.disconnected) {
            synchronized (this.controlLock) {
                if (request != null && request.length >= 4) {
                    this.connected.get();
                }
                return null;
            }
        }
        // Candidate IN endpoints: the SPV endpoint, the regular IN endpoint, then any other interrupt IN endpoint.
        ArrayList endpoints = new ArrayList();
        HashSet addresses = new HashSet();
        if (this.spvEndpointIn != null) {
            endpoints.add(this.spvEndpointIn);
            addresses.add(Integer.valueOf(this.spvEndpointIn.getAddress()));
        }
        // HashSet.add returns false for an address already listed, so each endpoint address is
        // tried only once.
        if (this.endpointIn != null && addresses.add(Integer.valueOf(this.endpointIn.getAddress()))) {
            endpoints.add(this.endpointIn);
        }
        if (this.usbInterface != null) {
            for (int i = 0; i < this.usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = this.usbInterface.getEndpoint(i);
                // Only interrupt (type 3) IN (direction 128) endpoints are added as extra
                // candidates.
                if (endpoint.getType() == 3 && endpoint.getDirection() == 128 && addresses.add(Integer.valueOf(endpoint.getAddress()))) {
                    endpoints.add(endpoint);
                }
            }
        }
        if (!isConnectionReady() || endpoints.isEmpty()) {
            byte[] notConnected = new byte[64];
            Arrays.fill(notConnected, (byte) -2);
            return notConnected;
        }
        byte[] padded = null;
        byte[] noResponse = new byte[64];
        Arrays.fill(noResponse, (byte) -1);
        if (request != null) {
            int length = request.length;
            UsbEndpoint usbEndpoint = this.endpointOut;
            if (usbEndpoint != null) {
                // Requests shorter than the OUT endpoint's max packet size are zero-padded to that
                // size, so 10 bytes with a 64-byte max packet become 64 bytes. Longer requests are
                // sent unchanged.
                length = Math.max(length, usbEndpoint.getMaxPacketSize());
            }
            padded = length > request.length ? Arrays.copyOf(request, length) : request;
        }
        if (padded == null) {
            return noResponse;
        }
        byte[] readBuffer = new byte[64];
        for (int i2 = 0; i2 < 3; i2++) {
            Future future = null;
            try {
                future = submitTask(new SpvReceiveTask(this, padded, noResponse, endpoints, readBuffer, i2));
                // Allows 500 ms per candidate endpoint plus 750 ms, for example 1750 ms with two
                // endpoints.
                byte[] response = (byte[]) future.get((500 * (endpoints.size() + 1)) + 250, TimeUnit.MILLISECONDS);
                if (response != null && !Arrays.equals(response, noResponse)) {
                    return response;
                }
                if (i2 < 2) {
                    Thread.sleep(50L);
                }
            } catch (TimeoutException e) {
                Log.w("UsbMessageTransmitter", "Timeout receiving SPV message, retry " + (i2 + 1) + "/3");
                future.cancel(true);
                if (i2 < 2) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e2) {
                    }
                }
            } catch (Exception e3) {
                Log.e("UsbMessageTransmitter", "Error receiving SPV message", e3);
                if (i2 < 2) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e4) {
                    }
                }
            }
        }
        return noResponse;
    }

    // Completes a partially received SPV frame ('K' header, payload length in byte 3) with further bulk reads.
    public byte[] receiveSpvBulk(UsbEndpoint usbEndpoint, byte[] received, int i) {
        // i is the number of bytes already in received. Only a frame that is still short is
        // completed: at least 4 bytes, first byte 75, and a stated total of at most 64 bytes.
        // Anything else returns null. For example, byte 3 = 10 gives an expected length of 14, and
        // with 8 bytes in hand, reading continues until 14 are gathered.
        if (i >= 4 && i <= received.length && (received[0] & 255) == 75) {
            int expected = (received[3] & 255) + 4;
            if (i >= expected || expected > 64) {
                return null;
            }
            byte[] frame = new byte[64];
            System.arraycopy(received, 0, frame, 0, i);
            while (i < expected) {
                byte[] chunk = new byte[64];
                // Each read waits up to 500 ms. Bytes past the expected length in a chunk are
                // dropped, and a read returning zero or less abandons the frame.
                int transferred = this.connection.bulkTransfer(usbEndpoint, chunk, 64, 500);
                if (transferred <= 0) {
                    Log.w("UsbMessageTransmitter", StringUtil.buildMessage("Partial SPV receive did not complete: expected ", expected, " bytes, accumulated ", i, ", last result ") + transferred + " from " + describeEndpoint(usbEndpoint));
                    return null;
                }
                int count = Math.min(transferred, expected - i);
                System.arraycopy(chunk, 0, frame, i, count);
                i += count;
            }
            return Arrays.copyOf(frame, i);
        }
        return null;
    }

    /**
     * Returns true as soon as one attempt succeeds. Null input, the disconnected flag or a failed
     * check return false without trying. Otherwise the message is padded as SPV requests are, and
     * up to three attempts of 2000 ms each are made.
     */
    public boolean sendSpvMessage(byte[] message) {
        if (message == null) {
            Log.w("UsbMessageTransmitter", "sendSpvMsg: bytes is null");
            return false;
        }
        if (this.disconnected) {
            synchronized (this.controlLock) {
                this.connected.get();
                Log.w("UsbMessageTransmitter", "[SPV][CTRL-OUT] USB not connected");
            }
            return false;
        }
        if (!isConnectionReady()) {
            Log.w("UsbMessageTransmitter", "sendSpvMsg: Invalid parameters or USB not connected");
            return false;
        }
        int length = message.length;
        UsbEndpoint usbEndpoint = this.endpointOut;
        if (usbEndpoint != null) {
            length = Math.max(length, usbEndpoint.getMaxPacketSize());
        }
        byte[] padded = length > message.length ? Arrays.copyOf(message, length) : message;
        int paddedLength = padded.length;
        for (int i2 = 0; i2 < 3; i2++) {
            Future future = null;
            try {
                future = submitTask(new SendTask(this, padded, paddedLength, i2, 1));
                if (((Boolean) future.get(2000L, TimeUnit.MILLISECONDS)).booleanValue()) {
                    return true;
                }
                if (i2 < 2) {
                    Thread.sleep(50L);
                }
            } catch (TimeoutException e) {
                Log.w("UsbMessageTransmitter", "Timeout sending SPV message, retry " + (i2 + 1) + "/3");
                future.cancel(true);
                if (i2 < 2) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e2) {
                    }
                }
            } catch (Exception e3) {
                Log.e("UsbMessageTransmitter", "Error sending SPV message, retry " + (i2 + 1) + "/3", e3);
                if (i2 < 2) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e4) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fire-and-forget send: the Future is discarded, so transfer failures never reach the caller.
     * A rejected submit rebuilds the executor under executorLock and retries once, and a second
     * rejection propagates.
     */
    public void sendMessageAsync(byte[] message) {
        if (!isConnectionReady()) {
            Log.e("UsbMessageTransmitter", "[Comture] sendMessage() connection check failed, bytes: " + bytesToHex(message));
            return;
        }
        Log.d("UsbMessageTransmitter", "[Comture] sendMessage() sending bytes: " + bytesToHex(message));
        SendRunnable sendRunnable = new SendRunnable(10, this, message);
        ensureExecutor();
        try {
            this.executor.submit(sendRunnable);
        } catch (RejectedExecutionException unused) {
            synchronized (this.executorLock) {
                ensureExecutor();
                this.executor.submit(sendRunnable);
            }
        }
    }

    /**
     * Used by every transfer that callers wait on. Rejections are handled the same way as in
     * sendMessageAsync, and the Future is returned.
     */
    public Future submitTask(Callable callable) {
        ensureExecutor();
        try {
            return this.executor.submit(callable);
        } catch (RejectedExecutionException unused) {
            synchronized (this.executorLock) {
                ensureExecutor();
                return this.executor.submit(callable);
            }
        }
    }
}
