package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.nio.ByteBuffer;

/**
 * A Jieli OTA session with one device over SPP (transport 1) or GATT (0 BLE, 2 GATT over classic
 * Bluetooth). Once the link is up it reads the device's target info (RCSP ready); prepare reads it
 * again and tells a device in its upgrade loader (success) from one in normal mode (error with
 * both codes 0). The upgrade, once the firmware is loaded: Step01 the device names the part of the
 * file it checks first, Step02 it says whether it can take the file, Step03 it enters the upgrade
 * mode (a single-backup device first restarts in its upgrade loader and is connected again); then
 * it asks for the file block by block, and after the last block the app asks for the result and
 * reboots the device. The protocol runs on a work thread of its own; the listener, the
 * event bus and the OTA callback hear from it on the main thread.
 */
public final class JieliOtaManager implements JieliConnection.LinkListener, RcspProtocolHandler.CommandListener {
    public final String tag = "JieliOtaManager";
    public final String address;
    public final String name;
    public final int transport;
    public final BtEventBus eventBus = new BtEventBus();
    public final JieliConnection connection;
    public final RcspProtocolHandler protocolHandler;
    public final JieliOtaController controller;
    public final FirmwareLoader firmwareLoader = new FirmwareLoader();
    public volatile OtaStatusListener statusListener;
    public volatile OtaCallback otaCallback;
    public volatile boolean isOtaRunning;
    public volatile boolean isCanStartOta;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread workThread = new HandlerThread("JieliOta");
    private final Handler workHandler;
    private volatile DeviceInfo deviceInfo;
    private volatile boolean released;
    /** The device being upgraded while its blocks are asked for; null otherwise (work thread). */
    private BluetoothDevice upgradingDevice;
    /** A single-backup device is restarting in its upgrade loader, to be connected again (work thread). */
    private boolean awaitingLoader;

    public JieliOtaManager(Context context, String address, String name, int transport) {
        this.address = address;
        this.name = name;
        this.transport = transport;
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        connection = new JieliConnection(context.getApplicationContext(), transport, this);
        protocolHandler = new RcspProtocolHandler(workHandler, connection, this);
        controller = new JieliOtaController(connection);
    }

    public void connect(BluetoothDevice device) {
        notifyStatus(3);
        connection.connect(device);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String describeDevice(BluetoothDevice device) {
        return device == null ? "null" : name + "(" + device.getAddress() + ")";
    }

    public void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }

    /** Reads the target info again: a device in its upgrade loader succeeds, one in normal mode errs with codes 0. */
    public void prepare(PrepareCallback<DeviceInfo> callback) {
        workHandler.post(() -> {
            BluetoothDevice device = connection.getConnectedDevice();
            if (device == null) {
                runOnMainThread(() -> callback.onError(OtaErrors.fromCode(4114)));
                return;
            }
            readTargetInfo(new RcspProtocolHandler.Reply() {
                @Override
                public void onSuccess(byte[] data) {
                    DeviceInfo info = deviceInfo;
                    OtaLog.info(tag, "prepare", describeDevice(device) + ", upgrade loader: " + info.isOTAActive);
                    if (info.isOTAActive) {
                        runOnMainThread(() -> callback.onSuccess(info));
                    } else {
                        runOnMainThread(() -> callback.onError(new OtaErrorInfo(0, 0, "Device is in normal mode.")));
                    }
                }

                @Override
                public void onError(OtaErrorInfo error) {
                    runOnMainThread(() -> callback.onError(error));
                }
            });
        });
    }

    /** Stops a running OTA; unless forced the device is first asked to leave its upgrade mode. */
    public void cancelOTA(boolean force) {
        if (!isOtaRunning) {
            return;
        }
        isOtaRunning = false;
        workHandler.post(() -> {
            upgradingDevice = null;
            awaitingLoader = false;
            OtaLog.info(tag, "cancelOTA", "force : " + force);
            if (force || connection.getConnectedDevice() == null) {
                notifyOta(2);
                return;
            }
            protocolHandler.send(RcspProtocolHandler.CMD_EXIT_UPDATE_MODE, new byte[0], new RcspProtocolHandler.Reply() {
                @Override
                public void onSuccess(byte[] data) {
                    notifyOta(2);
                }

                @Override
                public void onError(OtaErrorInfo error) {
                    OtaLog.warn(tag, "cancelOTA", String.valueOf(error));
                    notifyOta(2);
                }
            });
        });
    }

    public void release() {
        released = true;
        statusListener = null;
        otaCallback = null;
        eventBus.clear();
        connection.disconnect();
        workHandler.post(protocolHandler::clear);
        workThread.quitSafely();
        firmwareLoader.release();
    }

    /** The firmware is loaded: the upgrade steps begin. */
    public void onFirmwareLoaded(BluetoothDevice device) {
        workHandler.post(() -> {
            if (!isOtaRunning) {
                return;
            }
            controller.cachedData = firmwareLoader.data;
            OtaLog.info(tag, "upgradeStep01", "Step01. Query upgrade file information, " + describeDevice(device));
            protocolHandler.send(RcspProtocolHandler.CMD_READ_FILE_OFFSET, new byte[0],
                    step(reply -> inquireCanUpdate(device, reply), "upgradeStep01"));
        });
    }

    /** Step 2: sends the part of the file the device asked for in step 1, to ask whether it can take it. */
    private void inquireCanUpdate(BluetoothDevice device, byte[] reply) {
        if (reply.length < 6) {
            handleError("upgradeStep01", OtaErrors.fromCode(12293));
            return;
        }
        ByteBuffer fields = ByteBuffer.wrap(reply);
        int offset = fields.getInt();
        int length = fields.getShort() & 0xFFFF;
        byte[] head = offset == 0 && length == 0 ? new byte[0] : firmwareLoader.read(offset, length);
        if (head == null) {
            handleError("upgradeStep02", OtaErrors.withMessage(4097, "Can not read file data. offset = " + offset + ", len = " + length + "."));
            return;
        }
        protocolHandler.send(RcspProtocolHandler.CMD_INQUIRE_CAN_UPDATE, head,
                step(result -> enterUpdateMode(device, result), "inquiryDeviceCanOTA"));
    }

    /** Step 3: once the device can take the file, asks it into its upgrade mode. */
    private void enterUpdateMode(BluetoothDevice device, byte[] result) {
        OtaLog.info(tag, "inquiryDeviceCanOTA", "Step2.Check if the device can be upgraded. Result : " + resultOf(result));
        if (resultOf(result) != 0) {
            handleError("inquiryDeviceCanOTA", OtaErrors.withMessage(16385, "Device can not be upgraded : " + resultOf(result)));
            return;
        }
        byte[] size = ByteBuffer.allocate(4).putInt((int) firmwareLoader.length()).array();
        protocolHandler.send(RcspProtocolHandler.CMD_ENTER_UPDATE_MODE, size,
                step(entered -> onUpdateMode(device, entered), "upgradeStep03"));
    }

    /** In upgrade mode the device asks for the image block by block (onCommand). */
    private void onUpdateMode(BluetoothDevice device, byte[] entered) {
        OtaLog.info(tag, "upgradeStep03", "Step3. Request to enter upgrade mode. Result : " + resultOf(entered));
        if (resultOf(entered) != 0) {
            handleError("upgradeStep03", OtaErrors.withMessage(16385, "Device is not allowed to enter the upgrade mode : " + resultOf(entered)));
            return;
        }
        DeviceInfo info = deviceInfo;
        if (info != null && !info.otaSettings.supportDoubleBackup && !info.isOTAActive) {
            // A single-backup device restarts in its upgrade loader first; the link drops.
            awaitingLoader = true;
            return;
        }
        upgradingDevice = device;
        notifyProgress(0f);
    }

    /** Ends a running OTA with the error. */
    public void handleError(String step, OtaErrorInfo error) {
        OtaLog.warn(tag, step, String.valueOf(error));
        if (!isOtaRunning) {
            return;
        }
        isOtaRunning = false;
        workHandler.post(() -> {
            upgradingDevice = null;
            awaitingLoader = false;
        });
        OtaCallback callback = otaCallback;
        if (callback != null && !released) {
            runOnMainThread(() -> callback.onError(error));
        }
    }

    @Override
    public void onCommand(int cmdId, int seq, byte[] data) {
        if (cmdId != RcspProtocolHandler.CMD_FIRMWARE_BLOCK || upgradingDevice == null || data.length < 6) {
            return;
        }
        ByteBuffer fields = ByteBuffer.wrap(data);
        int offset = fields.getInt();
        int length = fields.getShort() & 0xFFFF;
        if (length == 0) {
            upgradingDevice = null;
            queryUpdateResult();
            return;
        }
        byte[] block = firmwareLoader.read(offset, length);
        if (block == null) {
            handleError("readOtaData", OtaErrors.withMessage(16388, "Can not read file data. offset = " + offset + ", len = " + length + "."));
            return;
        }
        protocolHandler.respond(cmdId, seq, block);
        notifyProgress(100f * (offset + length) / firmwareLoader.length());
    }

    private void queryUpdateResult() {
        protocolHandler.send(RcspProtocolHandler.CMD_QUERY_UPDATE_RESULT, new byte[0], step(result -> {
            OtaLog.info(tag, "queryUpdateResult", "Result : " + resultOf(result));
            if (resultOf(result) != 0) {
                handleError("queryUpdateResult", OtaErrors.withMessage(16385, "The device did not take the firmware : " + resultOf(result)));
                return;
            }
            protocolHandler.send(RcspProtocolHandler.CMD_REBOOT, new byte[0], null);
            isOtaRunning = false;
            notifyOta(1);
        }, "queryUpdateResult"));
    }

    @Override
    public void onLinkConnected(BluetoothDevice device) {
        workHandler.post(() -> {
            notifyStatus(1);
            readTargetInfo(new RcspProtocolHandler.Reply() {
                @Override
                public void onSuccess(byte[] data) {
                    isCanStartOta = true;
                    runOnMainThread(() -> {
                        OtaStatusListener listener = statusListener;
                        if (listener != null) {
                            listener.onCanStartOtaChanged(true);
                        }
                        eventBus.onConnection(device, 1);
                    });
                    if (awaitingLoader && isOtaRunning) {
                        awaitingLoader = false;
                        if (deviceInfo.isOTAActive) {
                            onFirmwareLoaded(device);
                        } else {
                            handleError("reConnect", OtaErrors.withMessage(16385, "The device did not start its upgrade loader."));
                        }
                    }
                }

                @Override
                public void onError(OtaErrorInfo error) {
                    runOnMainThread(() -> {
                        eventBus.onError(error);
                        eventBus.onConnection(device, 2);
                    });
                    connection.disconnect();
                }
            });
        });
    }

    @Override
    public void onLinkFailed(BluetoothDevice device) {
        workHandler.post(() -> {
            if (awaitingLoader) {
                handleError("reConnect", OtaErrors.fromCode(4114));
            }
            notifyStatus(0);
            runOnMainThread(() -> eventBus.onConnection(device, 2));
        });
    }

    @Override
    public void onLinkLost(BluetoothDevice device) {
        workHandler.post(() -> {
            isCanStartOta = false;
            if (awaitingLoader && isOtaRunning) {
                protocolHandler.clear();
                reconnect(device);
            } else {
                protocolHandler.failAll(OtaErrors.fromCode(4114));
                handleError("connection", OtaErrors.fromCode(4114));
            }
            notifyStatus(0);
            runOnMainThread(() -> eventBus.onConnection(device, 0));
        });
    }

    @Override
    public void onLinkData(byte[] data) {
        workHandler.post(() -> protocolHandler.onReceive(data));
    }

    /**
     * The device restarts in its upgrade loader: the OTA callback is asked to connect again, to the
     * classic address over SPP or the BLE address over GATT; without useReconnect the manager
     * connects again by itself after intervalMs.
     */
    private void reconnect(BluetoothDevice device) {
        DeviceInfo info = deviceInfo;
        String reported = transport == 1 ? info.edrInfo.address : info.bleInfo.address;
        String target = reported != null ? reported : device.getAddress();
        boolean isNewAdvAddr = !target.equalsIgnoreCase(device.getAddress());
        OtaConfig config = controller.config;
        OtaLog.info(tag, "reConnect", "address : " + target + ", new address : " + isNewAdvAddr + ", by the app : " + config.useReconnect);
        OtaCallback callback = otaCallback;
        if (callback != null && !released) {
            runOnMainThread(() -> callback.onNeedReconnect(target, isNewAdvAddr));
        }
        if (!config.useReconnect) {
            workHandler.postDelayed(() -> {
                if (awaitingLoader && isOtaRunning) {
                    connection.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(target));
                }
            }, config.intervalMs);
        }
    }

    private void readTargetInfo(RcspProtocolHandler.Reply reply) {
        protocolHandler.send(RcspProtocolHandler.CMD_TARGET_INFO, new byte[0], new RcspProtocolHandler.Reply() {
            @Override
            public void onSuccess(byte[] data) {
                deviceInfo = DeviceInfo.parse(data);
                reply.onSuccess(data);
            }

            @Override
            public void onError(OtaErrorInfo error) {
                reply.onError(error);
            }
        });
    }

    /** A reply of an upgrade step: passed on while the OTA runs; its error ends the OTA. */
    private RcspProtocolHandler.Reply step(StepResult next, String stepName) {
        return new RcspProtocolHandler.Reply() {
            @Override
            public void onSuccess(byte[] data) {
                if (isOtaRunning) {
                    next.onResult(data);
                }
            }

            @Override
            public void onError(OtaErrorInfo error) {
                handleError(stepName, error);
            }
        };
    }

    private interface StepResult {
        void onResult(byte[] data);
    }

    private static int resultOf(byte[] reply) {
        return reply.length > 0 ? reply[0] & 0xFF : -1;
    }

    private void notifyProgress(float progress) {
        OtaCallback callback = otaCallback;
        if (callback != null && !released) {
            runOnMainThread(() -> callback.onProgress(1, progress));
        }
    }

    /** Tells the OTA callback on the main thread, through CallbackTask: 1 done, 2 cancelled. */
    private void notifyOta(int kind) {
        OtaCallback callback = otaCallback;
        if (callback != null && !released) {
            runOnMainThread(new CallbackTask(callback, kind));
        }
    }

    private void notifyStatus(int status) {
        runOnMainThread(() -> {
            OtaStatusListener listener = statusListener;
            if (listener != null && !released) {
                listener.onConnectionStatusChanged(status);
            }
        });
    }
}
