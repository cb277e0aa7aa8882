/*
 * Drives a chunked data transfer from a FileSeekReader to a device through OtaController.
 * sendOtaStart sends a start packet with an address and length, sendOtaData sends further chunks,
 * and sendConfirm sends a confirm packet guarded by a timeout. handleResponse parses device
 * replies by opcode, updating the reader's position and window and the accepted flags, and posts
 * the results to the main thread. Each outgoing packet carries a one-byte sequence number, which
 * release resets to 0 along with every flag and the reader. Status callbacks go through
 * mainHandler, while retries and timeouts use timerHandler so they can be cancelled on their own.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OtaManager {
    /**
     * The constructor sets listener and transport to the same OtaController.
     */
    public final OtaController listener;
    public final Handler mainHandler;
    /**
     * Kept apart from mainHandler so cancelPendingCallbacks can drop retries and timeouts without
     * dropping posted status callbacks.
     */
    public final Handler timerHandler;
    /**
     * Sequence counter written into byte 1 of each packet and incremented after use; as a byte it
     * wraps from 127 to -128.
     */
    public final RoleArgs sequence;
    public final OtaController transport;
    public boolean isReady;
    public boolean running;
    /**
     * When true, sendPacket drops packets and scheduleRetry does nothing.
     */
    public boolean updatePaused;
    public boolean retryPending;
    public boolean isFinished;
    public FileSeekReader dataProvider;
    /**
     * Null until the device answers opcode 3, and dispatchStateChange treats null as not yet
     * known.
     */
    public Boolean startAccepted;
    public Boolean endAccepted;
    public Boolean started = null;
    /**
     * These defaults hold until an opcode 2 response replaces chunkSize and mtu with the device's
     * values.
     */
    public int chunkSize = 4096;
    public int mtu = 240;

    public OtaManager(OtaController listener) {
        this.running = false;
        this.updatePaused = false;
        this.retryPending = false;
        this.startAccepted = null;
        this.endAccepted = null;
        this.isFinished = false;
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.timerHandler = new Handler(Looper.getMainLooper());
        RoleArgs args = new RoleArgs();
        args.value = 0;
        this.sequence = args;
        this.transport = listener;
    }

    public final void cancelPendingCallbacks() {
        this.retryPending = false;
        this.timerHandler.removeCallbacksAndMessages(null);
    }

    public final void sendPacket(byte[] dataLen) {
        System.out.println("ABOtaManager: isUpdatePause: " + this.updatePaused + ", dataLen=" + dataLen.length);
        // A paused transfer drops the packet silently, yet sendOtaData and sendOtaStart still post
        // progress afterwards.
        if (this.updatePaused) return;
        try {
            this.transport.sendData(dataLen);
            System.out.println("ABOtaManager: sendOtaData returned");
        } catch (Throwable throwable) {
            System.out.println("ABOtaManager: sendOtaData CRASHED: " + throwable);
            throwable.printStackTrace();
            throw throwable;
        }
    }

    public final void scheduleRetry() {
        if (this.updatePaused) return;
        FileSeekReader dataProvider = this.dataProvider;
        if (dataProvider == null) return;
        // Nothing is retried once the reader's position reaches totalLength, meaning all data has
        // been sent.
        if (dataProvider.position == this.dataProvider.totalLength) return;
        // The retry runs after 150 ms on timerHandler, so cancelPendingCallbacks or release drops
        // it before it fires.
        this.retryPending = true;
        OtaStepRunnable runnable = new OtaStepRunnable(this, 0);
        this.timerHandler.postDelayed(runnable, 150L);
    }

    public final void sendOtaData() {
        System.out.println("sendOtaData: start, dataProvider=" + (this.dataProvider != null));
        // Two-byte header: a fixed first byte, then the sequence number, followed by the chunk
        // read from the reader.
        ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 32);
        buffer.put(this.sequence.value++);
        byte[] header = buffer.array();
        int headerSize = header.length;
        try {
            FileSeekReader dataProvider = this.dataProvider;
            byte[] otaData = dataProvider.readChunk(headerSize);
            System.out.println("sendOtaData: read " + otaData.length + " bytes, headerSize=" + headerSize);
            int packetSize = headerSize + otaData.length;
            byte[] packet = new byte[packetSize];
            System.arraycopy(header, 0, packet, 0, headerSize);
            System.arraycopy(otaData, 0, packet, headerSize, otaData.length);
            System.out.println("sendOtaData: calling btSendData, total=" + packetSize);
            this.sendPacket(packet);
            System.out.println("sendOtaData: btSendData returned");
        } catch (IOException e) {
            System.out.println("sendOtaData: IOException: " + e);
            // A read failure reports DATA_READER_ERROR, which also releases the manager, so
            // dataProvider is already null at the progress step below.
            this.notifyOnError(OtaErrorType.DATA_READER_ERROR);
        } catch (Throwable e) {
            System.out.println("sendOtaData: CRASH: " + e);
            e.printStackTrace();
            throw e;
        }
        FileSeekReader provider = this.dataProvider;
        if (provider != null) {
            // Progress is a whole percentage of totalLength, so position 2048 of 8192 gives 25.
            int progress = provider.position * 100 / provider.totalLength;
            System.out.println("sendOtaData: progress=" + progress);
            OtaStatusRunnable task = new OtaStatusRunnable(this, progress, 1);
            this.mainHandler.post(task);
        } else {
            System.out.println("sendOtaData: dataProvider is null after send, skipping progress");
        }
    }

    public final void notifyOnError(OtaErrorType state) {
        System.out.println("OtaManager.notifyOnError: " + state);
        // The error task is posted before release runs, and release clears only timerHandler, so
        // the error task still runs.
        DispatchRunnable runnable = new DispatchRunnable(10, this, state);
        this.mainHandler.post(runnable);
        this.release();
    }

    public final void sendOtaStart() {
        System.out.println("sendOtaStart: start, dataProvider=" + (this.dataProvider != null));
        FileSeekReader dataProvider = this.dataProvider;
        int startAddress = dataProvider.position;
        int totalLength;
        // A limit of -1 makes the start packet cover everything left. Any other limit caps it at
        // the smaller of the remainder and the limit, so totalLength 10000, position 4000 and
        // limit 4096 give 4096.
        if (dataProvider.limit == -1) {
            totalLength = dataProvider.totalLength - startAddress;
        } else {
            int remainingSize = dataProvider.totalLength - startAddress;
            totalLength = Math.min(remainingSize, dataProvider.limit);
            // Records the window's start position in duration.
            dataProvider.duration = dataProvider.position;
        }
        System.out.println("sendOtaStart: startAddress=" + startAddress + ", totalLength=" + totalLength);
        // Ten-byte little-endian header: a fixed first byte, the sequence byte, then the 4-byte
        // start address and the 4-byte length.
        ByteBuffer buffer = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) -96);
        buffer.put(this.sequence.value++);
        buffer.putInt(startAddress);
        buffer.putInt(totalLength);
        byte[] header = buffer.array();
        int headerSize = header.length;
        try {
            FileSeekReader dataProvider2 = this.dataProvider;
            byte[] startData = dataProvider2.readChunkAt(headerSize);
            System.out.println("sendOtaStart: getStartData returned " + startData.length + " bytes");
            int packetSize = headerSize + startData.length;
            byte[] packet = new byte[packetSize];
            System.arraycopy(header, 0, packet, 0, headerSize);
            System.arraycopy(startData, 0, packet, headerSize, startData.length);
            System.out.println("sendOtaStart: calling btSendData, total=" + packetSize);
            this.sendPacket(packet);
            System.out.println("sendOtaStart: btSendData returned");
        } catch (IOException e) {
            System.out.println("sendOtaStart: IOException: " + e);
            this.notifyOnError(OtaErrorType.DATA_READER_ERROR);
        } catch (Throwable e) {
            System.out.println("sendOtaStart: CRASH: " + e);
            e.printStackTrace();
            throw e;
        }
        FileSeekReader provider = this.dataProvider;
        if (provider != null) {
            int progress = provider.position * 100 / provider.totalLength;
            System.out.println("sendOtaStart: progress=" + progress);
            OtaStatusRunnable task = new OtaStatusRunnable(this, progress, 1);
            this.mainHandler.post(task);
        } else {
            System.out.println("sendOtaStart: dataProvider is null after send, skipping progress");
        }
    }

    public final void dispatchStateChange() {
        // Posts the listener task when the start was rejected, or when both start and end were
        // accepted; a start accepted with the end still unknown or rejected posts nothing.
        if (this.startAccepted == null) return;
        if (this.startAccepted) {
            if (this.endAccepted == null) return;
            if (!this.endAccepted) return;
        }
        if (this.dataProvider == null) return;
        OtaTaskRunnable task = new OtaTaskRunnable(this.listener, 5);
        this.mainHandler.post(task);
    }

    public final void sendConfirm() {
        // Three-byte packet made of a fixed first byte, the sequence byte and 1.
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.put((byte) -111);
        buffer.put(this.sequence.value++);
        buffer.put((byte) 1);
        byte[] confirmData = buffer.array();
        this.sendPacket(confirmData);
        // The 10-second timeout is scheduled even when sendPacket dropped the packet because the
        // transfer is paused.
        this.scheduleTimeout();
    }

    /**
     * On timerHandler so cancelPendingCallbacks and release cancel it.
     */
    public final void scheduleTimeout() {
        OtaStepRunnable task = new OtaStepRunnable(this, 1);
        this.timerHandler.postDelayed(task, 10000L);
    }

    // Parses a device response by opcode and posts the result to the main thread.
    public final void handleResponse(byte opcode, byte[] data) {
        byte[] response = data;
        DataChecks.check(data);
        Handler handler = this.mainHandler;
        switch (opcode) {
            case 1:
                // Each opcode expects an exact payload length, and a mismatch drops the response
                // without notice.
                if (response.length != 2) return;
                short status = ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN).getShort();
                OtaStatusRunnable task = new OtaStatusRunnable(this, status, 0);
                handler.post(task);
                return;
            case 2:
                // The layout is a 4-byte start, 4-byte length, 2-byte mtu and 1-byte ready flag,
                // 11 bytes little-endian.
                if (response.length != 11) return;
                FileSeekReader provider = this.dataProvider;
                if (provider == null) return;
                ByteBuffer buffer = ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN);
                int startAddr = buffer.getInt();
                int length = buffer.getInt();
                short mtu = buffer.getShort();
                // Rejects a start beyond the data or a negative length or mtu; getShort is signed,
                // so an mtu above 32767 reads as negative and is rejected.
                if (startAddr < 0 || startAddr > provider.totalLength || length < 0 || mtu <= 0) return;
                provider.position = startAddr;
                this.chunkSize = length;
                provider.limit = length;
                this.mtu = mtu;
                provider.targetPosition = mtu;
                // Only a final byte of exactly 1 marks the device ready.
                this.isReady = (buffer.get() == 1);
                return;
            case 3:
                if (response.length != 2) return;
                short startStatus = ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN).getShort();
                // Only bit 0 decides acceptance, so a status of 3 counts as accepted and 2 as
                // rejected.
                boolean startAccepted = (startStatus & 1) != 0;
                this.startAccepted = startAccepted;
                OtaStepRunnable task3 = new OtaStepRunnable(this, startAccepted, 3);
                handler.post(task3);
                return;
            case 4:
                if (response.length != 2) return;
                short endStatus = ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN).getShort();
                boolean endAccepted = (endStatus & 1) != 0;
                this.endAccepted = endAccepted;
                OtaStepRunnable task4 = new OtaStepRunnable(this, endAccepted, 4);
                handler.post(task4);
                return;
            case 5:
            default:
                return;
            case 6:
                if (response.length != 1) return;
                byte finished = response[0];
                // Values other than 0 or 1 post nothing.
                if (finished == 1) {
                    BooleanTask task5 = new BooleanTask(5, this, true);
                    handler.post(task5);
                    return;
                }
                if (finished == 0) {
                    BooleanTask task6 = new BooleanTask(5, this, false);
                    handler.post(task6);
                }
                return;
        }
    }

    public final void release() {
        System.out.println("OtaManager.release() called, stacktrace:");
        // Prints the current stack trace to show which caller triggered the release.
        Throwable throwable = new Throwable();
        throwable.printStackTrace();
        // Synchronized so the reset is not interleaved with another release on this instance.
        synchronized (this) {
            this.isReady = false;
            this.running = false;
            this.updatePaused = false;
            this.retryPending = false;
            this.isFinished = false;
            this.startAccepted = null;
            this.endAccepted = null;
            this.cancelPendingCallbacks();
            this.sequence.value = 0;
            FileSeekReader dataProvider = this.dataProvider;
            if (dataProvider != null) {
                try {
                    // A failure to reset the reader is ignored, and the reference is dropped
                    // either way.
                    dataProvider.reset();
                } catch (IOException ignored) {}
                this.dataProvider = null;
            }
        }
    }
}
