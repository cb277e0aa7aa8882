package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.metrics.PlaybackStateEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.communication.CommunicationError;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.communication.ReceivingThread;
import com.qualcomm.qti.gaiaclient.core.bluetooth.discovery.PairedDevicesFetcher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * The opcodes of DispatchRunnable other than 10, moved here unchanged apart from the class name:
 * actions of the libraries merged into that class (media metrics, network type, camera, fonts,
 * image picking and others). Nothing in the app posts them and they need classes of those
 * libraries, so this file stays out of the build.
 */
public final class DispatchRunnableOtherRoles implements Runnable {

    public final int opcode;

    public final Object receiver;

    public final Object payload;

    public DispatchRunnableOtherRoles(int opcode, Object receiver, Object payload) {
        this.opcode = opcode;
        this.receiver = receiver;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Object payload = this.payload;
        Object receiver = this.receiver;
        switch (opcode) {
            case 0: {

                Clock clock = (Clock) receiver;
                PlaybackStateEvent event = (PlaybackStateEvent) payload;
                clock.reporter.reportPlaybackStateEvent(event);

                return;
            }
            case 1: {

                ((Consumer2) receiver).accept((Visitor) payload);

                return;
            }
            case 2: {

                FrameRequest request = (FrameRequest) receiver;
                FrameConsumer factory = (FrameConsumer) payload;
                factory.handle(request);

                return;
            }
            case 3: {

                Surface surface = (Surface) receiver;
                SurfaceTexture texture = (SurfaceTexture) payload;
                // The surface is released before the texture it was created from.
                surface.release();
                texture.release();

                return;
            }
            case 4: {

                MethodChannel.Result result = ((ResultHolder) receiver).result;
                try {
                    // An OutOfMemoryError while delivering the loaded files is turned into an
                    // error reply, so the caller still gets an answer.
                    result.success(payload);
                } catch (OutOfMemoryError e) {
                    result.error("out_of_memory", "Selected files are too large to load into memory.", null);
                }

                return;
            }
            case 5: {

                MethodChannel.Result result1 = (MethodChannel.Result) receiver;
                KeyValue[] keyValues = new KeyValue[8];
                KeyValue[] keyValues2 = new KeyValue[2];
                CameraInfo cameraInfo = (CameraInfo) payload;
                Long textureId = cameraInfo.textureId;
                KeyValue keyValue = new KeyValue("textureId", textureId);
                Double width = cameraInfo.width;
                keyValues2[0] = new KeyValue("width", width);
                Double height = cameraInfo.height;
                keyValues2[1] = new KeyValue("height", height);
                keyValues[0] = keyValue;
                Map<?, ?> size = MapFactory.create(keyValues2);
                keyValues[1] = new KeyValue("size", size);
                String naturalDeviceOrientation = cameraInfo.naturalDeviceOrientation;
                keyValues[2] = new KeyValue("naturalDeviceOrientation", naturalDeviceOrientation);
                Boolean handlesCropAndRotation = cameraInfo.handlesCropAndRotation;
                keyValues[3] = new KeyValue("handlesCropAndRotation", handlesCropAndRotation);
                Integer sensorOrientation = cameraInfo.sensorOrientation;
                keyValues[4] = new KeyValue("sensorOrientation", sensorOrientation);
                Integer currentTorchState = cameraInfo.currentTorchState;
                keyValues[5] = new KeyValue("currentTorchState", currentTorchState);
                Integer numberOfCameras = cameraInfo.numberOfCameras;
                keyValues[6] = new KeyValue("numberOfCameras", numberOfCameras);
                Integer cameraDirection = cameraInfo.cameraDirection;
                keyValues[7] = new KeyValue("cameraDirection", cameraDirection);
                // These key names form the map sent over the method channel. The receiving side
                // reads them by name, and size is a nested map of width and height.
                Map<?, ?> map = MapFactory.create(keyValues);
                result1.success(map);

                return;
            }
            case 6: {

                ScannerHandler scannerHandler = (ScannerHandler) receiver;
                List list = (List) payload;
                MethodChannel.Result pendingResult = scannerHandler.pendingResult;
                if (pendingResult != null) {
                    KeyValue nameKey = new KeyValue("name", "barcode");
                    KeyValue dataKey = new KeyValue("data", list);
                    Map<?, ?> map2 = MapFactory.create(nameKey, dataKey);
                    pendingResult.success(map2);
                }

                // The pending result is cleared even when it was already null. A later barcode or
                // error can't answer the same call twice, since a method channel result takes one
                // reply.
                scannerHandler.pendingResult = null;

                return;
            }
            case 7: {

                ScannerHandler handler = (ScannerHandler) receiver;
                String errorMessage = (String) payload;
                MethodChannel.Result pendingResult1 = handler.pendingResult;
                if (pendingResult1 != null) {
                    pendingResult1.error("MOBILE_SCANNER_BARCODE_ERROR", errorMessage, null);
                }

                handler.pendingResult = null;

                return;
            }
            case 8: {

                NetworkTypeListener listener = (NetworkTypeListener) receiver;
                Context context = (Context) payload;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                ConnectionReceiver connectionReceiver = new ConnectionReceiver(listener, 5);
                // The receiver is registered for connectivity changes on the given context.
                // Nothing here unregisters it.
                context.registerReceiver(connectionReceiver, filter);

                return;
            }
            case 9: {

                ConnectionReceiver receiver1 = (ConnectionReceiver) receiver;
                Context context2 = (Context) payload;
                NetworkTypeListener listener2 = (NetworkTypeListener) receiver1.listener;

                // 0 stays the result when there is no connectivity service or permission is
                // missing. 1 means no connected network.
                int networkType = 0;

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context2.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    try {
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        if (activeNetwork == null || !activeNetwork.isConnected()) {
                            networkType = 1;
                        } else {
                            switch (activeNetwork.getType()) {
                                case ConnectivityManager.TYPE_MOBILE:
                                case ConnectivityManager.TYPE_MOBILE_DUN:
                                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                    switch (activeNetwork.getSubtype()) {
                                        case TelephonyManager.NETWORK_TYPE_GPRS:
                                        case TelephonyManager.NETWORK_TYPE_EDGE:
                                            networkType = 3;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_UMTS:
                                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                                        case TelephonyManager.NETWORK_TYPE_HSPA:
                                        case TelephonyManager.NETWORK_TYPE_CDMA:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                                        case TelephonyManager.NETWORK_TYPE_IDEN:
                                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                            networkType = 4;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_LTE:
                                            networkType = 5;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_IWLAN: // IWLAN
                                            networkType = 2;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_NR:
                                            // Before API level 29, an NR subtype maps to the same
                                            // value as unknown.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                networkType = 9;
                                            } else {
                                                networkType = 0;
                                            }
                                            break;
                                        default:
                                            networkType = 6;
                                            break;
                                    }
                                    break;
                                case ConnectivityManager.TYPE_WIFI:
                                    networkType = 2;
                                    break;
                                case ConnectivityManager.TYPE_WIMAX:
                                    networkType = 5;
                                    break;
                                case ConnectivityManager.TYPE_ETHERNET:
                                    networkType = 7;
                                    break;
                                default:
                                    networkType = 8;
                                    break;
                            }
                        }
                    } catch (SecurityException e) {
                        // Without permission the network type stays unknown.
                    }
                }

                boolean correctNetworkType = true;
                // Only on API level 31 and later, and only when the type came out as 5, is the
                // telephony callback used instead of the direct report.
                boolean type2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5;
                if (type2) {
                    // The callback reports the refined type itself; on failure fall back to 5 below.
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context2.getSystemService(Context.TELEPHONY_SERVICE);
                        TelephonyCallbackAdapter adapter = new TelephonyCallbackAdapter(listener2);
                        telephonyManager.registerTelephonyCallback((Executor) listener2.executor, adapter);
                        telephonyManager.unregisterTelephonyCallback(adapter);
                        // After a successful registration the listener is not called here. If
                        // anything threw, the plain type is reported.
                        correctNetworkType = false;
                    } catch (RuntimeException e) {
                    }
                }

                if (correctNetworkType) {
                    listener2.onNetworkType(networkType);
                }

                return;
            }
            case 11: {

                PairedDevicesFetcher fetcher = (PairedDevicesFetcher) receiver;
                BluetoothAdapter adapter = (BluetoothAdapter) payload;
                PairedDevicesFetcher.fetchBonded(fetcher, adapter);

                return;
            }
            case 12: {

                CallbackReceiver receiver2 = (CallbackReceiver) receiver;
                ResultData resultData = (ResultData) payload;
                receiver2.onResult(resultData);

                return;
            }
            case 13: {

                PendingFuture pendingFuture = (PendingFuture) receiver;
                Callback holder = (Callback) payload;
                try {
                    // get() blocks until the future completes. Interruption and failure are both
                    // delivered as failures to the same callback.
                    ResultValue value = (ResultValue) pendingFuture.get();
                    SafeResult.deliver(value, holder);
                } catch (InterruptedException | ExecutionException e) {
                    SafeResult.deliverFailure(e, holder);
                }

                return;
            }
            case 14: {

                ProcessingRequest request2 = (ProcessingRequest) receiver;
                Bitmap bitmap = (Bitmap) payload;

                int requestId = request2.requestId;
                String message = ("onPostviewBitmapAvailable: request ID = " + requestId);
                Logger3.debug("ProcessingRequest", message);

                CaptureSession captureSession = request2.captureSession;
                ThreadChecker.checkMainThread();

                // Results for an aborted capture are dropped. The post-view bitmap is handed to
                // the scheduler's executor, not handled on the main thread.
                if (!captureSession.aborted) {

                    TaskScheduler scheduler = captureSession.scheduler;
                    BackgroundTask task = new BackgroundTask(8, scheduler, bitmap);
                    Executor executor = scheduler.executor;
                    executor.execute(task);

                }

                return;
            }
            case 15: {

                ProcessingRequest request3 = (ProcessingRequest) receiver;
                OutputFileResults results = (OutputFileResults) payload;

                int requestId2 = request3.requestId;
                String message2 = ("onFinalResult(OutputFileResults): request ID = " + requestId2);
                Logger3.debug("ProcessingRequest", message2);

                CaptureSession captureSession2 = request3.captureSession;
                ThreadChecker.checkMainThread();

                if (!captureSession2.aborted) {

                    String errorMessage2 = "onImageCaptured() must be called before onFinalResult()";
                    boolean cond = captureSession2.captureFuture.isDone();
                    // The capture future must already be done before the capture finishes.
                    // Checks.check enforces this order.
                    Checks.check(errorMessage2, cond);

                    // The capture is finished before the result is queued, so the session no
                    // longer counts it as in progress when the result is handled.
                    captureSession2.finishCapture();

                    TaskScheduler scheduler2 = captureSession2.scheduler;
                    SendRunnable runnable = new SendRunnable(4, scheduler2, results);
                    Executor executor2 = scheduler2.executor;
                    executor2.execute(runnable);

                }

                return;
            }
            case 16: {

                ProcessingRequest request4 = (ProcessingRequest) receiver;
                ImageError imageError = (ImageError) payload;

                int requestId3 = request4.requestId;
                Logger3.error("ProcessingRequest", "onProcessFailure: request ID = " + requestId3, imageError);

                CaptureSession session3 = request4.captureSession;
                ThreadChecker.checkMainThread();

                if (!session3.aborted) {

                    String errorMessage3 = "onImageCaptured() must be called before onFinalResult()";
                    boolean cond2 = session3.captureFuture.isDone();
                    Checks.check(errorMessage3, cond2);

                    session3.finishCapture();
                    ThreadChecker.checkMainThread();

                    TaskScheduler scheduler3 = session3.scheduler;
                    SendRunnable runnable2 = new SendRunnable(3, scheduler3, imageError);
                    Executor executor3 = scheduler3.executor;
                    executor3.execute(runnable2);

                }

                return;
            }
            case 17: {

                PlaybackSession session4 = (PlaybackSession) receiver;
                TimeSource timeSource = (TimeSource) payload;

                // -9223372036854775807L marks an unknown duration.
                if (session4.pendingSource == null) {
                    session4.timeSource = timeSource;
                } else {
                    // While another source is pending, the new source is not installed. Duration
                    // and liveness below still come from the given timeSource.
                    session4.timeSource = new FixedTimeSource(-9223372036854775807L);
                }

                long duration = timeSource.getDuration();
                session4.durationUs = duration;
                boolean seekable = session4.seekable;
                long duration2 = timeSource.getDuration();
                boolean isLive;
                // A source counts as live only when it is not seekable and its duration is
                // unknown.
                if ((!seekable && duration2 == -9223372036854775807L)) {
                    isLive = true;

                } else {
                    isLive = false;

                }

                session4.isLive = isLive;
                session4.playbackState = isLive ? 7 : 1;

                boolean ready = session4.ready;
                // A ready session is notified of the new source. Otherwise the current state is
                // reset instead.
                if (ready) {
                    SourceChangeSink sink = session4.sink;
                    long durationUs = session4.durationUs;
                    sink.onSourceUpdate(durationUs, timeSource, isLive);
                } else {
                    session4.resetCurrent();
                }

                return;
            }
            case 18: {

                Publisher.deliver((Consumer) receiver, (Subscriber) payload);

                return;
            }
            case 19: {

                PacketContext packetContext = (PacketContext) receiver;
                ReceivedPacket receivedPacket = (ReceivedPacket) payload;
                String contextTag = (String) packetContext.tag;
                CommandKeyStore keyStore = (CommandKeyStore) packetContext.keyStore;
                CopyOnWriteArrayList pending = (CopyOnWriteArrayList) packetContext.pending;

                BluetoothDevice device = receivedPacket.device;
                byte[] data = receivedPacket.data;
                PacketBuffer buffer = (PacketBuffer) packetContext.packetBuffer;
                int mtu = receivedPacket.mtu;
                byte[] head = (byte[]) buffer.marker;
                String tag = (String) buffer.tag;

                ArrayList<RcspPacket> packets;
                if (mtu != 0 && data != null && data.length != 0) {

                    packets = new ArrayList<>();
                    int length = data.length;

                    // Prepend the bytes left over from the previous chunk.
                    ByteArrayOutputStream stream = (ByteArrayOutputStream) buffer.slot;
                    byte[] cached = stream.toByteArray();
                    int cachedLength = cached.length;
                    byte[] tmpBuff;
                    if (cachedLength > 0) {
                        tmpBuff = new byte[cachedLength + length];
                        System.arraycopy(cached, 0, tmpBuff, 0, cachedLength);
                        System.arraycopy(data, 0, tmpBuff, cachedLength, length);
                        // The cached bytes are now inside tmpBuff. Resetting the stream keeps them
                        // from being prepended again on the next chunk.
                        stream.reset();
                    } else {
                        // tmpBuff is always a fresh array, whether merged with the cached bytes or
                        // cloned. The scan never works on the received array itself.
                        tmpBuff = (byte[]) data.clone();
                    }

                    int arrayLength = tmpBuff.length;

                    String message3 = ("mtu = " + mtu);
                    Logger4.debug(tag, "findPacketData", message3);
                    int start = 0;
                    while (start < arrayLength) {
                        int length4 = tmpBuff.length;
                        int loop = start;
                        int prefixIndex = -1;

                        // Look for the head marker followed by a complete packet ending in 0xEF.
                        while (loop < length4) {
                            // -2 is 0xFE as a signed byte. Only a position holding that byte is
                            // compared against the full head marker.
                            if (tmpBuff[loop] != -2) {
                                loop++;
                                continue;
                            }
                            int remaining = length4 - loop;
                            // If fewer bytes remain than the head marker needs, a split marker
                            // can't be checked yet, so the tail is handed to the buffer.
                            if (remaining < head.length) {
                                buffer.consume(loop, remaining, tmpBuff);
                                break;
                            }
                            byte[] candidate = new byte[head.length];
                            System.arraycopy(tmpBuff, loop, candidate, 0, head.length);
                            if (!Arrays.equals(candidate, head)) {
                                loop++;
                                continue;
                            }
                            // The head plus the four-byte packet header is not complete yet, so
                            // the length field can't be read, and the tail is kept for the next
                            // chunk.
                            if (remaining <= head.length + 4) {
                                buffer.consume(loop, remaining, tmpBuff);
                                break;
                            }
                            // The packet begins right after the head marker: a flag byte, an
                            // opcode byte, a two-byte parameter length, the parameters, then one
                            // 0xEF end byte. So the length sits at bodyIndex + 2, and the end byte
                            // sits at bodyIndex + 4 + dataLength.
                            int bodyIndex = head.length + loop;
                            byte[] lengthBytes = new byte[2];
                            System.arraycopy(tmpBuff, bodyIndex + 2, lengthBytes, 0, 2);
                            int dataLength = HexFormatter.toInt(lengthBytes[0], lengthBytes[1]);
                            // This length would not fit in one transfer unit with eight bytes of
                            // framing. For example, mtu 20 allows at most 12. The candidate is
                            // skipped rather than waiting for bytes that can never arrive in one
                            // packet.
                            if (dataLength > mtu - 8) {
                                Locale locale = Locale.ENGLISH;
                                String format2 = String.format(locale, "data length[%d] over MAX_RECEIVE_MTU[%d], cast away", dataLength, mtu);
                                Logger4.warn(tag, "findPacketData", format2);
                                loop = bodyIndex;
                                continue;
                            }
                            // A whole packet needs more than head + 4 + dataLength bytes from the
                            // marker. For example, a 3-byte head and dataLength 5 need at least 13
                            // bytes, with the end byte at offset 12. If fewer bytes have arrived,
                            // the tail goes to buffer.consume and scanning stops until the next
                            // chunk.
                            if (remaining > head.length + 4 + dataLength) {
                                // -17 is 0xEF as a signed byte. If the end byte is missing, this
                                // head was a false match, and the scan resumes just past it.
                                if (tmpBuff[bodyIndex + 4 + dataLength] == -17) {
                                    prefixIndex = bodyIndex;
                                    break;
                                }
                                loop = bodyIndex;
                                continue;
                            }
                            buffer.consume(loop, remaining, tmpBuff);
                            break;
                        }

                        // A found packet always starts at loop + head.length, which is at least
                        // head.length. So this only stops the scan when no further complete packet
                        // was found.
                        if (prefixIndex < head.length) {
                            Logger4.error(tag, "findPacketData", "not find head data : ");
                            break;
                        }

                        int paramLen = HexFormatter.readInt16(prefixIndex + 2, tmpBuff);
                        String s4 = "prefixIndex = " + prefixIndex + ", paramLen = " + paramLen;
                        Logger4.debug(tag, "findPacketData", s4);
                        // The copy covers the flag byte through the last parameter byte and leaves
                        // out the end byte. The next scan starts one byte after it, past the 0xEF.
                        int packetLength = paramLen + 4;
                        byte[] packetData = new byte[packetLength];
                        System.arraycopy(tmpBuff, prefixIndex, packetData, 0, packetLength);

                        RcspPacket rcspPacket;
                        if (packetLength >= 4) {
                            // Split the flag byte into its bits, lowest first.
                            byte flags = packetData[0];
                            byte[] bits = new byte[8];
                            int bit = 0;
                            while (bit < 8) {
                                bits[bit] = (byte) (flags & 1);
                                bit++;
                                flags >>= 1;
                            }
                            int opCode = packetData[1] & 0xff;
                            int paramLength = HexFormatter.readInt16(2, packetData);
                            rcspPacket = new RcspPacket();
                            // The top flag bit becomes the packet type and the next bit becomes
                            // the response-needed flag.
                            int type = bits[7] & 0xff;
                            int needsResponse = bits[6] & 0xff;
                            rcspPacket.type = type;
                            rcspPacket.needsResponse = needsResponse;
                            rcspPacket.opCode = opCode;
                            rcspPacket.paramLength = paramLength;
                            // Type 0 packets carry a status byte before the sequence number, and
                            // opcode 1 adds an extended opcode byte. These are the minimum
                            // parameter bytes before any body.
                            int headerLength = (type == 0 ? 2 : 1) + (opCode == 1 ? 1 : 0);
                            if (paramLength > 0 && (paramLength < headerLength || paramLength + 4 > packetData.length)) {
                                Logger4.warn(tag, "parsePacketData", "param length too short : " + paramLength);
                                rcspPacket = null;
                            } else if (paramLength > 0) {
                                int offset;
                                if (type == 0) {
                                    rcspPacket.status = packetData[4] & 0xff;
                                    offset = 5;
                                } else {
                                    offset = 4;
                                }
                                rcspPacket.sn = packetData[offset] & 0xff;
                                int dataOffset = offset + 1;
                                if (opCode == 1) {
                                    rcspPacket.extOpCode = packetData[dataOffset] & 0xff;
                                    dataOffset = offset + 2;
                                }
                                // The body is the parameter bytes minus the status, sn and
                                // extended-opcode bytes already read. For example, type 0 with
                                // opCode 1 gives dataOffset 7, so the body is paramLength - 3.
                                int bodyLength = paramLength - (dataOffset - 4);
                                byte[] body = new byte[bodyLength];
                                System.arraycopy(packetData, dataOffset, body, 0, bodyLength);
                                rcspPacket.data = body;
                                Logger4.info(tag, "parsePacketData",
                                        "packet type : " + rcspPacket.type + ", opCode : " + rcspPacket.opCode
                                                + ", sn :" + rcspPacket.sn);
                            }
                        } else {
                            rcspPacket = null;
                        }

                        if (rcspPacket != null) {
                            packets.add(rcspPacket);
                        }

                        // Continue after the end marker of this packet.
                        start = prefixIndex + 4 + paramLen + 1;
                    }
                } else {
                    packets = null;
                }

                if (packets == null || packets.isEmpty()) {
                    String hexString = HexFormatter.toHex(data);

                    String format3 = ("Not found Command. data : " + hexString);
                    Logger4.error(contextTag, "addRecvData", format3);
                } else {

                    Iterator<RcspPacket> iterator = packets.iterator();
                    while (iterator.hasNext()) {
                        RcspPacket packet = iterator.next();
                        // Type 1 packets are not matched against pending sends. They are decoded
                        // and completed as a new command from the device.
                        if (packet.type == 1) {
                            RcspCmd cmd = PacketCodec.toCommand(packet, null);
                            packetContext.complete(device, cmd);
                        } else {
                            PendingSend send = null;
                            if (!pending.isEmpty()) {
                                // The first pending send with the same opcode, sequence number and
                                // device wins, in insertion order.
                                Iterator sendIterator = pending.iterator();
                                while (sendIterator.hasNext()) {
                                    PendingSend pendingSend = (PendingSend) sendIterator.next();
                                    RcspCmd cmd = pendingSend.cmd;
                                    if (cmd != null && cmd.opCode == packet.opCode && cmd.sn == packet.sn
                                            && DeviceFilter.sameDevice(device, pendingSend.device)) {
                                        send = pendingSend;
                                        break;
                                    }
                                }
                            }

                            if (send == null) {
                                String s6 = "Not found cache send data. " + packet;
                                Logger4.error(contextTag, "addRecvData", s6);
                            } else {

                                String key = CommandKeyStore.keyOf(device, packet.opCode, packet.sn);
                                RcspCmd cmd2 = (RcspCmd) keyStore.commands.get(key);
                                // The stored command, if any, is passed in so the response can be
                                // decoded into it. It is null for command types that were never
                                // stored.
                                RcspCmd cmd3 = PacketCodec.toCommand(packet, cmd2);

                                if (cmd3 == null) {
                                    OtaErrorInfo errorInfo = ErrorFactory.create(12293);
                                    errorInfo.opCode = packet.opCode;
                                    packetContext.fail(send, errorInfo);
                                } else {

                                    // The command is completed before send.cmd is replaced. The
                                    // callback below then reads the decoded response from
                                    // send.cmd.
                                    packetContext.complete(device, cmd3);
                                    send.cmd = cmd3;

                                    PacketBuffer callback = send.callback;
                                    if (callback != null) {
                                        DispatchRunnableOtherRoles runnable3 = new DispatchRunnableOtherRoles(21, callback, send);
                                        // On the main thread the callback runs inline. Otherwise
                                        // it is posted to the callback handler.
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            runnable3.run();
                                        } else {
                                            ((Handler) packetContext.callbackHandler).post(runnable3);
                                        }
                                    }

                                }

                                // The pending entry, its timeout and its stored command are
                                // removed whether decoding succeeded or failed.
                                pending.remove(send);
                                Handler handler2 = (Handler) packetContext.timeoutHandler;

                                // Timeout messages are keyed by sn << 16 | opCode.
                                RcspCmd sentCmd = send.cmd;
                                // This key must match the one used when the timeout was posted in
                                // the send path, or the timeout would still fire after the
                                // response. With no command, -1 << 16 OR Integer.MAX_VALUE gives
                                // -1. For sn 3 and opCode 5, the key is 0x30005.
                                int snPart = (sentCmd == null ? -1 : sentCmd.sn) << 16;
                                int opCode = sentCmd == null ? Integer.MAX_VALUE : sentCmd.opCode;
                                handler2.removeMessages(opCode | snPart);

                                String removeKey = CommandKeyStore.keyOf(device, packet.opCode, packet.sn);
                                keyStore.commands.remove(removeKey);
                            }

                        }

                    }

                }

                return;
            }
            case 20: {

                PacketContext outerPacketContext = (PacketContext) receiver;
                PendingSend pendingSend2 = (PendingSend) payload;
                Handler handler = (Handler) outerPacketContext.timeoutHandler;
                CopyOnWriteArrayList list = (CopyOnWriteArrayList) outerPacketContext.pending;
                String str = (String) outerPacketContext.tag;

                RcspPacket packet2 = pendingSend2.packet();
                BluetoothDevice device2 = pendingSend2.device;
                byte[] packed;
                if (packet2 == null) {
                    packed = new byte[0];
                } else {
                    packed = PacketCodec.pack(packet2);
                    if (packed == null) {
                        packed = new byte[0];
                    }
                }

                boolean sent;
                // An absent packet and a failed pack both end up as an empty array and are
                // reported as a send failure.
                if (packed.length == 0) {
                    Logger4.debug(str, "sendData", "Failed to pack data.");
                    sent = false;
                } else {
                    int mtu = pendingSend2.mtu;
                    // Packets larger than the transfer unit are not split. They fail with the same
                    // error as a failed send.
                    if (packed.length <= mtu) {
                        sent = false;
                        // There are up to three attempts, and each failure is followed by a 10 ms
                        // pause. A send that never succeeds holds this thread for about 30 ms
                        // before failing.
                        for (int attempt = 0; attempt < 3; attempt++) {
                            OtaSendCallback sender = (OtaSendCallback) outerPacketContext.sender;
                            sent = sender.sendDataToDevice(device2, packed);
                            if (sent) {
                                break;
                            }
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        String s6 = "" + sent;
                        Logger4.debug(str, "sendData", s6);
                    } else {
                        Locale locale = Locale.ENGLISH;
                        String s4 = String.format(locale, "Data size(%d) exceeds communication mtu(%d).", packed.length, mtu);
                        Logger4.warn(str, "sendData", s4);
                        sent = false;
                    }

                }

                if (!sent) {
                    OtaErrorInfo err = ErrorFactory.create(12290);
                    outerPacketContext.fail(pendingSend2, err);
                } else {
                    String s5 = ("device : " + device2 + ", " + pendingSend2.cmd);
                    Logger4.info(str, "TX", s5);
                    pendingSend2.sentAt = System.currentTimeMillis();

                    // Only sends that expect a response are remembered, in the key store and the
                    // pending list, and given a timeout. Others finish at once.
                    if (pendingSend2.packet().needsResponse == 1) {
                        CommandKeyStore keyStore = (CommandKeyStore) outerPacketContext.keyStore;
                        RcspCmd cmd = pendingSend2.cmd;

                        if (cmd != null) {
                            int commandType = cmd.commandType;
                            // Only command types 2 and 3 are stored by key. For other types, the
                            // receive path looks up null and decodes without a stored command.
                            if (commandType == 2 || commandType == 3) {
                                String key = CommandKeyStore.keyOf(device2, cmd.opCode, cmd.sn);
                                keyStore.commands.put(key, cmd);
                            }
                        }

                        // The contains check keeps a resent command from sitting twice in the
                        // pending list.
                        if (!list.contains(pendingSend2)) {
                            list.add(pendingSend2);
                        }

                        // Timeout messages are keyed by sn << 16 | opCode.
                        RcspCmd cmd2 = pendingSend2.cmd;
                        // This is the same key layout as the response path: sn in the upper 16
                        // bits and opCode in the lower bits. Both sides must compute it
                        // identically.
                        int what = (cmd2 == null ? -1 : cmd2.sn) << 16 | (cmd2 == null ? Integer.MAX_VALUE : cmd2.opCode);

                        // Any earlier timeout under the same key is dropped first, so only one
                        // timeout message per sn and opcode is queued.
                        handler.removeMessages(what);

                        Message msg = handler.obtainMessage(what, new TaskRunnable(outerPacketContext, pendingSend2));
                        // When the timeout fires, TaskRunnable gets this send. A response arriving
                        // first removes the message in the receive path.
                        handler.sendMessageDelayed(msg, pendingSend2.timeoutMs);
                    } else {
                        // With no response expected, the command is marked with status 0, so the
                        // callback path treats it as a success.
                        pendingSend2.cmd.status = 0;

                        PacketBuffer cb = pendingSend2.callback;
                        if (cb != null) {
                            DispatchRunnableOtherRoles dr2 = new DispatchRunnableOtherRoles(21, cb, pendingSend2);
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                dr2.run();
                            } else {
                                ((Handler) outerPacketContext.callbackHandler).post(dr2);
                            }

                        }

                    }

                }

                return;
            }
            case 21: {

                PacketBuffer buffer5 = (PacketBuffer) receiver;
                RcspCmd cmd4 = ((PendingSend) payload).cmd;
                ResponseHandler cb2 = (ResponseHandler) buffer5.marker;

                if (cmd4 != null) {
                    int opCode = cmd4.opCode;

                    int status = cmd4.status;
                    // Status 0 removes the command from the response handler before parsing it,
                    // and only then reports success. A null result callback drops the parsed
                    // value.
                    if (status == 0) {
                        cb2.remove(cmd4);

                        Object resultData = cb2.parse(cmd4);
                        ResultCallback cb3 = (ResultCallback) buffer5.slot;
                        if (cb3 != null) {
                            cb3.onSuccess(resultData);
                        }
                    } else {
                        String status2;
                        switch (status) {
                            case 0:
                                status2 = "STATUS_SUCCESS(0)";

                                break;
                            case 1:
                                status2 = "STATUS_FAIL(1)";

                                break;
                            case 2:
                                status2 = "STATUS_UNKNOWN_COMMAND(2)";

                                break;
                            case 3:
                                status2 = "STATUS_BUSY(3)";

                                break;
                            case 4:
                                status2 = "STATUS_NO_RESOURCE(4)";

                                break;
                            case 5:
                                status2 = "STATUS_CRC_ERROR(5)";

                                break;
                            case 6:
                                status2 = "STATUS_ALL_DATA_CRC_ERROR(6)";

                                break;
                            case 7:
                                status2 = "STATUS_PARAMETER_ERROR(7)";

                                break;
                            case 8:
                                status2 = "STATUS_RESPONSE_DATA_OVER_LIMIT(8)";

                                break;
                            default:
                                status2 = "UNKNOWN STATUS : " + status;

                                break;
                        }

                        String statusString = ("status = " + status2);

                        // The readable status text and the raw status go into the error together
                        // with the opcode and sn of the failed command.
                        OtaErrorInfo errorInfo = ErrorFactory.create(12296, statusString, cmd4.status);

                        errorInfo.opCode = opCode;

                        errorInfo.sn = cmd4.sn;

                        buffer5.fail(errorInfo);
                    }

                }

                return;
            }
            case 22: {

                ResponseHolder responseHolderError = (ResponseHolder) receiver;
                OtaErrorInfo errorInfoError = (OtaErrorInfo) payload;

                CommandFrame callback2 = responseHolderError.callback;
                if (callback2 != null) {
                    callback2.onError(errorInfoError);
                }

                return;
            }
            case 23: {

                ResponseHolder responseHolder = (ResponseHolder) receiver;
                byte[] successData = (byte[]) payload;

                CommandFrame callback = responseHolder.callback;
                if (callback != null) {
                    callback.onSuccess(successData);
                }

                return;
            }
            case 24: {

                ReceivingThread receivingThread = (ReceivingThread) receiver;
                CommunicationError error = (CommunicationError) payload;
                ReceivingThread.reportError(receivingThread, error);

                return;
            }
            case 25: {

                RecorderSession recorderSession = (RecorderSession) receiver;
                VideoState sourceState = (VideoState) payload;
                VideoState state2 = recorderSession.sourceState;
                recorderSession.sourceState = sourceState;
                // Reference comparison: a repeated state is only logged and triggers no
                // transition.
                boolean changed = (state2 != sourceState);
                if (changed) {
                    Logger3.info("Recorder", "Video source has transitioned to state: " + sourceState);
                    // With no recording in progress, any pending stop is cancelled without
                    // interrupting it, and the session is released. With a recording, the stop is
                    // deferred and the active recording is stopped unless it already stopped.
                    if (sourceState == VideoState.INACTIVE) {
                        if (recorderSession.recording == null) {
                            PendingStop pendingStop = recorderSession.stop;
                            if (pendingStop != null) {
                                boolean cancelled2 = pendingStop.cancelled;
                                if (!cancelled2) {
                                    pendingStop.cancelled = true;
                                    Future future4 = pendingStop.future;
                                    if (future4 != null) {
                                        future4.cancel(false);
                                        pendingStop.future = null;
                                    }
                                }

                                recorderSession.stop = null;
                            }

                            recorderSession.release(false);
                        } else {
                            recorderSession.sourceStopPending = true;
                            Recording activeRecording = recorderSession.activeRecording;
                            if (activeRecording != null && !activeRecording.stopped) {
                                recorderSession.stopRecording(activeRecording, 4, null);
                            }
                        }

                    } else if (sourceState == VideoState.ACTIVE_NON_STREAMING) {
                        Future future2 = recorderSession.pendingFuture;
                        // The pending action is cancelled only when cancelling the future actually
                        // succeeded. A future that already ran or was cancelled leaves it alone.
                        if (future2 != null && future2.cancel(false)) {
                            PendingAction pendingAction = recorderSession.pendingAction;
                            if (pendingAction != null) {
                                RecorderSession.cancelAction(pendingAction);
                            }
                        }
                    }
                } else {
                    Logger3.info("Recorder", "Video source transitions to the same state: " + sourceState);
                }

                return;
            }
            case 26: {

                Executor executor = (Executor) receiver;
                Runnable runnable = (Runnable) payload;

                executor.execute(runnable);

                return;
            }
            case 27: {

                Recording recording2 = (Recording) receiver;
                BridgeBase bridgeBase = (BridgeBase) payload;

                InputSink sink = recording2.sink;
                sink.accept(bridgeBase);

                return;
            }
            case 28: {

                FontLoader fontLoader = (FontLoader) receiver;
                Typeface typeface = (Typeface) payload;

                fontLoader.onFontLoaded(typeface);

                return;
            }
            // Every opcode not listed above, including negative ones, lands here.
            default: {

                DataBuffer dataBuffer = (DataBuffer) receiver;
                ItemSink listener = (ItemSink) payload;

                ArrayList<?> stagedList = (ArrayList<?>) dataBuffer.items;
                // The items are iterated over a copy, so a listener that changes the list during
                // onItem can't break the iteration. Null entries are skipped.
                ArrayList<?> snapshot = new ArrayList<>(stagedList);

                Iterator<?> snapshotIterator = snapshot.iterator();
                while (snapshotIterator.hasNext()) {
                    Object item = snapshotIterator.next();
                    StateCallback callback = (StateCallback) item;
                    if (callback != null) {
                        listener.onItem(callback);
                    }
                }

            }
        }

    }

}
