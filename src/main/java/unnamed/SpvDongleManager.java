/*
 * Finds and connects one USB dongle, then reads and writes its settings over that link. The
 * claimed connection, interface and endpoints are copied by syncConnection into a shared message
 * transmitter and an OTA command session, so that method must run after a connection is set up.
 * connect calls it when the device is already connected, and upgradeFirmware calls it before it
 * starts. Most reads send one query code and turn the reply bytes into a string-keyed map. Writes
 * build a frame, wrap it with the native packet builder and send it while holding the protocol's
 * ReentrantLock. A second channel writes and reads five EQ bands under a lock on its handler, and
 * close releases the USB handles and stops both executors.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.cylevia.communication.usb.util.IIRFilterCalculatorNative;
import com.cylevia.communication.usb.util.SpvCodecNative;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One shared manager per process is reached through getInstance. All collaborators are created in
 * the constructor and never replaced, so every caller works on the same connection state.
 */
public final class SpvDongleManager {

    /**
     * Published through double-checked locking in getInstance. Because the field is volatile, a
     * thread that sees it non-null also sees a fully constructed manager.
     */
    public static volatile SpvDongleManager instance;

    /**
     * The context of the first call is the one the manager keeps. Later calls return the existing
     * instance and ignore their argument.
     */
    public static SpvDongleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SpvDongleManager.class) {
                if (instance == null) {
                    instance = new SpvDongleManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Serialises getOtaInfo, so only one identity probe runs at a time. SPV commands lock
     * protocol.lock instead, and the five-band EQ methods lock jiuChannel, so this monitor does
     * not block them.
     */
    public final Object lock = new Object();
    /**
     * Holds the device, connection, interface, endpoints, receivers and callbacks that connect,
     * close and syncConnection read and reset directly.
     */
    public final UsbConnectionManager usb;
    /**
     * Passed to the protocol and to both command handlers, so SPV frames and the handler commands
     * go out through this one object. syncConnection points it at the current USB handles.
     */
    public final UsbMessageTransmitter link;
    public final SpvProtocol protocol;
    /**
     * Both handlers wrap the same transmitter and differ only in the second constructor argument,
     * 0 and 1.
     */
    public final DacCommandHandler spvChannel;
    public final DacCommandHandler jiuChannel;
    /**
     * Gets the same four USB handles as the transmitter in syncConnection and carries the framed
     * commands of upgradeFirmware. close shuts down its executor.
     */
    public final UsbCommandSession otaSession;
    /** Connection state UsbConnectionManager clears when an interface has been claimed. */
    public final State state = new State();

    public static final class State {
        public volatile boolean busy;
    }

    /**
     * Only wires the objects together. No device is opened and no receiver is registered until
     * connect runs.
     */
    public SpvDongleManager(Context context) {
        usb = new UsbConnectionManager(context);
        link = new UsbMessageTransmitter();
        protocol = new SpvProtocol(link);
        spvChannel = new DacCommandHandler(link, 0);
        jiuChannel = new DacCommandHandler(link, 1);
        otaSession = new UsbCommandSession();
    }

    /**
     * Probes the dongle's OTA identity on the interface that is currently claimed, and merges it
     * with fields from the USB descriptor. It throws IOException when the connection manager does
     * not report the target product or holds no device.
     */
    public HashMap<String, Object> getOtaInfo() {
        // Checked exceptions are passed on unchanged to the caller.
        try {
            synchronized (lock) {
                if (!usb.isTargetProduct()) {
                    throw new IOException("USB device is not connected or permission is unavailable");
                }
                UsbDevice device = (UsbDevice) usb.device;
                if (device == null) {
                    throw new IOException("USB device identity is unavailable");
                }

                // A new probe reader is built on every call from the handles the connection
                // manager holds right now, so it always uses the interface claimed by the most
                // recent connect.
                OtaIdentity identity = new UsbAbProbeReader(
                    (UsbDeviceConnection) usb.connection,
                    (UsbInterface) usb.usbInterface,
                    (UsbEndpoint) usb.outEndpoint,
                    (UsbEndpoint) usb.inEndpoint,
                    false
                ).queryDeviceInfo();

                HashMap<String, Object> info = new HashMap<>();
                info.put("readOnly", true);
                // A fixed label written into the map; it is not read from the device.
                info.put("queryVariant", "ab_usb_ota_v1.0.1_fixed_88kb");
                info.put("deviceName", device.getDeviceName());
                info.put("productName", device.getProductName());
                info.put("vendorId", device.getVendorId());
                info.put("productId", device.getProductId());
                info.put("identificationVersion", identity.identificationVersion);
                info.put("identificationVersionFormatted", UsbAbProbeReader.formatVersion(identity.identificationVersion));
                info.put("version", identity.version);
                info.put("versionFormatted", identity.versionFormatted);
                info.put("startAddress", identity.startAddress);
                info.put("blockSize", identity.blockSize);
                info.put("packetSize", identity.packetSize);
                info.put("allowedByte", identity.allowedByte);
                // Derived from the probe: true only when the allowed byte is exactly 0x01, so 0x00
                // or 0x02 both give false.
                info.put("allowedUpdate", identity.allowedByte == 0x01);
                info.put("descriptor", identity.descriptor);
                info.put("identificationResponseHex", identity.identificationHex);
                info.put("versionResponseHex", identity.versionHex);
                info.put("updateResponseHex", identity.updateHex);
                return info;
            }
        } catch (Throwable e) {
            // Rethrows the original throwable, checked or not, without wrapping it. The throw
            // statement exists only so the compiler accepts the method; sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    public HashMap<String, Object> getStatus() {
        // Query code 49. A reply shorter than one byte is reported through SpvErrors and the
        // method returns null instead of a map.
        byte[] response = protocol.sendQuery((byte) 49);
        if (response.length < 1) {
            SpvErrors.report("Invalid SPV dongle status response");
            return null;
        }

        // The byte is masked to 0..255, so a raw 0xFF becomes 255 rather than -1. connected is
        // true for any nonzero status byte.
        int statusByte = response[0] & 0xFF;
        HashMap<String, Object> result = new HashMap<>();
        result.put("statusByte", statusByte);
        result.put("statusHex", SpvProtocol.toHexByte(statusByte));
        result.put("connected", statusByte != 0);
        // The second byte is optional; extraByte appears in the map only when the reply has two or
        // more bytes.
        if (response.length >= 2) {
            result.put("extraByte", response[1] & 0xFF);
        }
        result.put("payloadHex", SpvProtocol.toHexString(response));
        return result;
    }

    public HashMap<String, Object> getAudioResource() {
        // Query code 45. isBluetooth is true only when the index byte is 0; every other index
        // gives false.
        byte[] response = protocol.sendQuery((byte) 45);
        if (response.length < 1) {
            SpvErrors.report("Invalid SPV audio resource response");
            return null;
        }

        int index = response[0] & 0xFF;
        HashMap<String, Object> result = new HashMap<>();
        result.put("index", index);
        result.put("indexHex", SpvProtocol.toHexByte(index));
        result.put("isBluetooth", index == 0);
        result.put("payloadHex", SpvProtocol.toHexString(response));
        return result;
    }

    public HashMap<String, Object> getBattery() {
        // Query code 39. Two reply layouts are accepted, and 101 is used throughout as the value
        // for a missing level.
        byte[] response = protocol.sendQuery((byte) 39);
        if (response.length < 1) {
            SpvErrors.report("Invalid SPV battery response");
            return null;
        }

        // 101 marks a level that is not available.
        int charger = 101;
        boolean rightEnabled = true;
        boolean caseOrHeadsetEnabled = false;
        boolean leftEnabled;
        int left;
        int right;
        int single;
        int caseOrHeadsetLevel;
        int firstWord;
        int secondWord;
        // The word layout is chosen only when the reply has at least 8 bytes, both little-endian
        // words lie in 0..100 and bytes 1 to 3 are zero. For example, the reply 50,0,0,0,80,0,0,0
        // gives left 50 and right 80. Any other reply falls through to the byte-pair layout.
        if (response.length >= 8
                && (firstWord = SpvCodecNative.readU32LE(response, 0)) >= 0 && firstWord <= 100
                && (secondWord = SpvCodecNative.readU32LE(response, 4)) >= 0 && secondWord <= 100
                && response[1] == 0 && response[2] == 0 && response[3] == 0) {
            // Layout with two little-endian 32-bit levels (left, right).
            left = SpvCodecNative.readU32LE(response, 0);
            right = SpvCodecNative.readU32LE(response, 4);
            leftEnabled = left >= 0 && left <= 100;
            if (right < 0 || right > 100) {
                rightEnabled = false;
            }
            // In the word layout, single mirrors the left level, and there is no case or headset
            // level.
            single = leftEnabled ? left : 101;
            caseOrHeadsetLevel = 101;
        } else {
            // Layout with (enabled flag, level) byte pairs for left, right and case/headset.
            if (response.length < 6) {
                SpvErrors.report("Invalid SPV battery response");
                return null;
            }
            // A flag counts only when its byte is exactly 1. A side whose flag is not set reports
            // level 101, whatever its level byte holds.
            leftEnabled = (response[0] & 0xFF) == 1;
            boolean rightPresent = (response[2] & 0xFF) == 1;
            caseOrHeadsetEnabled = (response[4] & 0xFF) == 1;
            left = leftEnabled ? response[1] & 0xFF : 101;
            right = rightPresent ? response[3] & 0xFF : 101;
            caseOrHeadsetLevel = caseOrHeadsetEnabled ? response[5] & 0xFF : 101;
            boolean anyEarbud = leftEnabled || rightPresent;
            // The case or headset level goes to single only when neither earbud is present.
            // Example: 0,x,0,x,1,60 gives single 60 and charger 101. With an earbud present the
            // level goes to charger instead: 1,70,0,x,1,60 gives left 70, right 101, charger 60
            // and single 101.
            single = !anyEarbud && caseOrHeadsetEnabled ? caseOrHeadsetLevel : 101;
            if (anyEarbud && caseOrHeadsetEnabled) {
                charger = caseOrHeadsetLevel;
            }
            rightEnabled = rightPresent;
        }

        HashMap<String, Object> result = new HashMap<>();
        result.put("leftEnabled", leftEnabled);
        result.put("rightEnabled", rightEnabled);
        result.put("caseOrHeadsetEnabled", caseOrHeadsetEnabled);
        result.put("left", left);
        MapUtil.putTwo(right, result, "right", single, "single");
        MapUtil.putTwo(charger, result, "charger", caseOrHeadsetLevel, "caseOrHeadsetLevel");
        result.put("payloadHex", SpvProtocol.toHexString(response));
        return result;
    }

    public HashMap<String, Object> getButtonActions() {
        // Query code 36. It needs at least 5 bytes, one per gesture. Bytes beyond the fifth are
        // ignored.
        byte[] response = protocol.sendQuery((byte) 36);
        if (response.length < 5) {
            SpvErrors.report("Invalid SPV button action response");
            return null;
        }

        // Each byte holds the left action in the high nibble and the right action in the low nibble.
        HashMap<String, Object> result = new HashMap<>();
        result.put("singleL", SpvProtocol.unpackHighNibble(response[0]));
        // The low nibble is masked here. For example, 0x21 gives singleR 1, and the high nibble
        // goes through unpackHighNibble.
        result.put("singleR", response[0] & 0xF);
        result.put("doubleL", SpvProtocol.unpackHighNibble(response[1]));
        result.put("doubleR", response[1] & 0xF);
        result.put("tripleL", SpvProtocol.unpackHighNibble(response[2]));
        result.put("tripleR", response[2] & 0xF);
        result.put("onesL", SpvProtocol.unpackHighNibble(response[3]));
        result.put("onesR", response[3] & 0xF);
        result.put("threesL", SpvProtocol.unpackHighNibble(response[4]));
        result.put("threesR", response[4] & 0xF);
        return result;
    }

    public HashMap<String, Object> getPowerOff() {
        // Copies the shared power and timeout read, then adds the generic enabled/timeout keys
        // taken from its powerOff entries. The original prefixed keys stay in the result, and
        // getStandby fills the same generic keys from its standby entries.
        HashMap<String, Object> settings = protocol.readPowerTimeout();
        HashMap<String, Object> result = new HashMap<>(settings);
        result.put("enabled", settings.get("powerOffEnabled"));
        result.put("timeout", settings.get("powerOffTimeout"));
        result.put("enabledHex", settings.get("powerOffEnabledHex"));
        result.put("timeoutHex", settings.get("powerOffTimeoutHex"));
        return result;
    }

    public HashMap<String, Object> getPromptTone() {
        // Query code 43. At least two bytes are required: an enable flag, which must be exactly 1,
        // and a volume.
        byte[] response = protocol.sendQuery((byte) 43);
        if (response.length < 2) {
            SpvErrors.report("Invalid SPV prompt tone response");
            return null;
        }

        int conf = 0;
        boolean enabled = (response[0] & 0xFF) == 1;
        int volume = response[1] & 0xFF;
        // The third byte is optional; without it conf and confHex report 0.
        if (response.length >= 3) {
            conf = response[2] & 0xFF;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("enabled", enabled);
        result.put("volume", volume);
        result.put("volumeHex", SpvProtocol.toHexByte(volume));
        result.put("conf", conf);
        result.put("confHex", SpvProtocol.toHexByte(conf));
        result.put("payloadHex", SpvProtocol.toHexString(response));
        return result;
    }

    public HashMap<String, Object> getSkuSn() {
        // Query code 44. Bytes 0 and 1 are the colour and language codes; the serial number is
        // read as ASCII from byte 2 to the end. A 10-byte reply gives 8 characters, and a 2-byte
        // reply gives a zero-length read.
        byte[] response = protocol.sendQuery((byte) 44);
        if (response.length < 2) {
            SpvErrors.report("Invalid SPV SKU/SN response");
            return null;
        }

        int colorByte = response[0] & 0xFF;
        int languageByte = response[1] & 0xFF;
        String sn = SpvProtocol.readAsciiString(2, response.length - 2, response);
        HashMap<String, Object> result = new HashMap<>();
        result.put("colorByte", colorByte);
        result.put("colorHex", SpvProtocol.toHexByte(colorByte));
        result.put("languageByte", languageByte);
        result.put("languageHex", SpvProtocol.toHexByte(languageByte));
        result.put("sn", sn);
        result.put("payloadHex", SpvProtocol.toHexString(response));
        return result;
    }

    public HashMap<String, Object> getStandby() {
        HashMap<String, Object> settings = protocol.readPowerTimeout();
        HashMap<String, Object> result = new HashMap<>(settings);
        result.put("enabled", settings.get("standbyEnabled"));
        result.put("timeout", settings.get("standbyTimeout"));
        result.put("enabledHex", settings.get("standbyEnabledHex"));
        result.put("timeoutHex", settings.get("standbyTimeoutHex"));
        return result;
    }

    /**
     * Copies the connection manager's current handles into the transmitter and the OTA session.
     * The five transmitter fields and its connected flag change together inside
     * synchronized(link). The session's fields are set afterwards, outside that lock.
     */
    public void syncConnection() {
        UsbDeviceConnection connection = (UsbDeviceConnection) usb.connection;
        UsbInterface usbInterface = (UsbInterface) usb.usbInterface;
        UsbEndpoint outEndpoint = (UsbEndpoint) usb.outEndpoint;
        UsbEndpoint inEndpoint = (UsbEndpoint) usb.inEndpoint;
        synchronized (link) {
            link.connection = connection;
            link.usbInterface = usbInterface;
            link.endpointOut = outEndpoint;
            link.endpointIn = inEndpoint;
            // The SPV input endpoint is the same endpoint as the general input endpoint; no
            // separate endpoint is looked up.
            link.spvEndpointIn = inEndpoint;
            // connected stays false if any of the four handles is null, for example after close
            // has cleared them.
            link.connected.set(connection != null && usbInterface != null && outEndpoint != null && inEndpoint != null);
        }
        otaSession.connection = (UsbDeviceConnection) usb.connection;
        otaSession.usbInterface = (UsbInterface) usb.usbInterface;
        otaSession.outEndpoint = (UsbEndpoint) usb.outEndpoint;
        otaSession.inEndpoint = (UsbEndpoint) usb.inEndpoint;
    }

    /**
     * Called once UsbConnectionManager has claimed an interface: the link may send again, on the
     * new handles.
     */
    public void onUsbReady() {
        link.disconnected = false;
        syncConnection();
    }

    /**
     * Registers the detach receiver once. If a device is already connected it reports success and
     * resyncs at once. Otherwise it registers a new permission receiver, picks an HID-capable
     * device and either hands it to initDevice or asks the user for permission. Every failure is
     * reported through the callback's onFaild.
     */
    public void connect(UsbCallback callback) {
        // Set before the branch, so the already-connected path below always finds a listener whose
        // owner is this manager.
        usb.connectListener = new ActivityHolder(this, 27);
        UsbManager usbManager = (UsbManager) usb.usbManager;
        usb.connectCallback = callback;
        // The flag stops the detach receiver from being registered twice across repeated connect
        // calls. close clears the flag again.
        if (!usb.detachReceiverRegistered) {
            IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED");
            ((Context) usb.context).registerReceiver((UsbDetachReceiver) usb.detachReceiver, filter, 2);
            usb.detachReceiverRegistered = true;
        }
        // Already connected: the callback is told about success first, then the transmitter is
        // re-enabled and resynced with the current handles.
        if (usb.isConnected()) {
            UsbCallback connectCallback = (UsbCallback) usb.connectCallback;
            if (connectCallback != null) {
                connectCallback.onSuccess();
            }
            ActivityHolder listener = (ActivityHolder) usb.connectListener;
            if (listener != null) {
                ((SpvDongleManager) listener.owner).link.disconnected = false;
                ((SpvDongleManager) listener.owner).syncConnection();
                return;
            }
        } else {
            Context context = (Context) usb.context;
            // Any earlier permission receiver is unregistered first, so repeated connect calls
            // leave only one registered. An exception here, for example from a receiver that was
            // never registered, is ignored.
            try {
                UsbPermissionReceiver permissionReceiver = (UsbPermissionReceiver) usb.permissionReceiver;
                if (permissionReceiver != null) {
                    context.unregisterReceiver(permissionReceiver);
                }
            } catch (Exception ignored) {
            }
            usb.permissionReceiver = new UsbPermissionReceiver(usb);
            IntentFilter filter = new IntentFilter("com.cylevia.communication.USB_PERMISSION");
            context.registerReceiver((UsbPermissionReceiver) usb.permissionReceiver, filter, 2);
            ((UsbPermissionReceiver) usb.permissionReceiver).callback =
                    (UsbCallback) usb.connectCallback;
            // Only devices attached at this moment are considered; an empty list goes straight to
            // the failure reported at the end of the method.
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (!deviceList.isEmpty()) {
                Collection<UsbDevice> devices = deviceList.values();
                for (UsbDevice ignored : devices) {
                }
                // Prefer a device with an HID interface that already has permission.
                UsbDevice device = null;
                // Takes the first device that has an HID candidate, but replaces it with the first
                // such device that already has permission. With HID devices A (no permission) and
                // then B (permitted), B is chosen. If neither is permitted, A is kept and
                // permission is requested for it. The order is whatever order the manager's map
                // yields.
                for (UsbDevice candidate : devices) {
                    if (candidate == null || UsbConnectionManager.findHidCandidates(candidate).isEmpty()) {
                        continue;
                    }
                    if (device == null) {
                        device = candidate;
                    }
                    if (usbManager.hasPermission(candidate)) {
                        device = candidate;
                        break;
                    }
                }
                // No attached device exposes an HID candidate, so the failure is reported and no
                // permission is requested.
                if (device == null) {
                    UsbCallback connectCallback = (UsbCallback) usb.connectCallback;
                    if (connectCallback != null) {
                        connectCallback.onFaild("HID\u63a5\u53e3\u672a\u627e\u5230");
                    }
                    return;
                }
                // When permission is already granted the device is initialised directly, without
                // going through the permission receiver.
                if (usbManager.hasPermission(device)) {
                    usb.initDevice(device);
                    return;
                }
                Log.d("UsbConnectionManager", "requestPermission: ".concat(UsbConnectionManager.describeDevice(device)));
                // The permission request is answered asynchronously. The answer reaches the
                // receiver registered above, which holds the same callback.
                usbManager.requestPermission(device, usb.createPermissionIntent());
                return;
            }
            // The device list was empty, so the failure is reported through the callback.
            UsbCallback connectCallback = (UsbCallback) usb.connectCallback;
            if (connectCallback != null) {
                connectCallback.onFaild("\u8bf7\u8fde\u63a5USB");
            }
        }
    }

    /**
     * Tears down in a fixed order. It releases the interface before closing the connection, clears
     * every handle, unregisters both receivers, and then stops the transmitter's and the OTA
     * session's executors. Each step catches its own exception, so one failure does not skip the
     * steps after it.
     */
    public void close() {
        try {
            UsbDeviceConnection connection = (UsbDeviceConnection) usb.connection;
            if (connection != null) {
                UsbInterface usbInterface = (UsbInterface) usb.usbInterface;
                if (usbInterface != null) {
                    try {
                        connection.releaseInterface(usbInterface);
                    } catch (Exception ignored) {
                    }
                }
                try {
                    ((UsbDeviceConnection) usb.connection).close();
                } catch (Exception ignored) {
                }
                // With the handles set to null, a later syncConnection marks the transmitter as
                // disconnected.
                usb.connection = null;
            }
            usb.device = null;
            usb.usbInterface = null;
            usb.inEndpoint = null;
            usb.outEndpoint = null;
            if (usb.detachReceiverRegistered) {
                try {
                    ((Context) usb.context).unregisterReceiver((UsbDetachReceiver) usb.detachReceiver);
                } catch (Exception ignored) {
                }
                usb.detachReceiverRegistered = false;
            }
            try {
                UsbPermissionReceiver permissionReceiver = (UsbPermissionReceiver) usb.permissionReceiver;
                if (permissionReceiver != null) {
                    ((Context) usb.context).unregisterReceiver(permissionReceiver);
                }
            } catch (Exception ignored) {
            }
            usb.permissionReceiver = null;
        } catch (Exception e) {
            Log.e("UsbConnectionManager", "Error closing communication", e);
        }

        // shutdownNow interrupts running tasks and drops queued ones. The field is cleared under
        // the same executorLock the transmitter uses for it.
        synchronized (link.executorLock) {
            ThreadPoolExecutor executor = link.executor;
            if (executor != null) {
                executor.shutdownNow();
                link.executor = null;
            }
        }
        // The transmitter is flagged disconnected here, but its connection, interface and output
        // endpoint fields keep their old values until the next syncConnection.
        link.spvEndpointIn = null;
        link.connected.set(false);

        synchronized (otaSession.executorLock) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) otaSession.executor;
            if (executor != null) {
                executor.shutdownNow();
                otaSession.executor = null;
            }
        }
    }

    /**
     * Prefers the non-empty product name of the claimed device. Otherwise it walks every attached
     * device and returns the name of the last one visited, or an empty string when no device is
     * attached.
     */
    public String getProductName() {
        UsbDevice device = (UsbDevice) usb.device;
        if (device != null) {
            String productName = device.getProductName();
            if (productName != null && !productName.isEmpty()) {
                return productName;
            }
        }

        String lastProductName = "";
        for (UsbDevice d : ((UsbManager) usb.usbManager).getDeviceList().values()) {
            lastProductName = d.getProductName();
        }
        return lastProductName;
    }

    public void shutdownDevice() {
        // Command 47 with no payload. A failed send is logged and thrown as RuntimeException, and
        // the finally block releases the lock on every path.
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            ByteFrame frame = protocol.resetPacket((byte) 1, (byte) 47);
            byte[] data = SpvCodecNative.buildSpvPacket(frame.data, frame.length);
            if (!protocol.transmitter.sendSpvMessage(data)) {
                Log.e("SpvProtocol", "Failed to send physical shutdown command");
                throw new RuntimeException("Failed to send physical shutdown command");
            }
            // The 100 ms pause runs while the lock is still held, so no other SPV command goes out
            // during it.
            ThreadUtil.sleep(100);
        } finally {
            protocolLock.unlock();
        }
    }

    public void setSpvLevel(double gain, boolean saveToFlash) {
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            // Command 2, with the gain written by writeQ88Value at payload offset 4.
            ByteFrame frame = protocol.resetPacket((byte) 1, (byte) 2);
            SpvProtocol.writeQ88Value(frame, 4, gain);
            byte[] data = SpvCodecNative.buildSpvPacket(frame.data, frame.length);
            if (!protocol.transmitter.sendSpvMessage(data)) {
                Log.e("SpvProtocol", "Failed to set SPV level");
                throw new RuntimeException("Failed to set SPV level");
            }
            ThreadUtil.sleep(100);
            // When saveToFlash is set, sendHandshake follows the pause under the same lock
            // acquisition, so no other command is sent between the value and the handshake.
            if (saveToFlash) {
                protocol.sendHandshake();
            }
        } finally {
            protocolLock.unlock();
        }
    }

    public void setSpvBalance(double balanceGain, boolean saveToFlash) {
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            // Command 3, built the same way as the level command, with the balance value at offset
            // 4 and the same pause and optional handshake.
            ByteFrame frame = protocol.resetPacket((byte) 1, (byte) 3);
            SpvProtocol.writeQ88Value(frame, 4, balanceGain);
            byte[] data = SpvCodecNative.buildSpvPacket(frame.data, frame.length);
            if (!protocol.transmitter.sendSpvMessage(data)) {
                Log.e("SpvProtocol", "Failed to set SPV balance");
                throw new RuntimeException("Failed to set SPV balance");
            }
            ThreadUtil.sleep(100);
            if (saveToFlash) {
                protocol.sendHandshake();
            }
        } finally {
            protocolLock.unlock();
        }
    }

    /**
     * Sends the PEQ parameters of one band.
     *
     * @param filterIndex      band index
     * @param freq             frequency
     * @param gain             gain
     * @param q                Q value
     * @param filterType       filter type
     * @param omitFilterCoeffs true to send the short layout without filter coefficients
     */
    public void setSpvPeq(int filterIndex, int freq, double gain, double q,
            int filterType, boolean omitFilterCoeffs, boolean webPayloadLayout,
            boolean forceLegacyPayloadLayout) {
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            Log.i("SpvProtocol", "setSpvPeq: band=" + filterIndex + ", freq=" + freq + ", gain=" + gain + ", q=" + q
                    + ", filter=" + filterType + ", omitCoeff=" + omitFilterCoeffs + ", webPayload=" + webPayloadLayout
                    + ", longWebPayload=" + forceLegacyPayloadLayout);
            // Command 9. Payload byte 4 is zero and byte 5 carries the band index; only the low 8
            // bits of filterIndex are sent.
            ByteFrame frame = protocol.resetPacket((byte) 1, (byte) 9);
            byte[] buffer = frame.data;
            frame.setByte(4, (byte) 0);
            frame.setByte(5, (byte) filterIndex);
            // The long layout puts the parameters at offset 28, the short layout at offset 8.
            // omit=false, web=false gives the long layout with native coefficients and byte 36 set
            // to 7. omit=false, web=true, force=true gives the long layout with no coefficients
            // and no byte 36. omit=true, or web=true without force, gives the short layout.
            if (!omitFilterCoeffs && (!webPayloadLayout || forceLegacyPayloadLayout)) {
                int filterDataOffset = 8;
                if (!webPayloadLayout) {
                    // Filter coefficients are computed natively and placed after the header.
                    IirFilterType iirFilterType = IirFilterType.fromValue(filterType);
                    // Reading this field makes sure the native calculator is initialized.
                    int nativeLoadStatus = IIRFilterCalculatorNative.loadStatus;
                    byte[] filterData = IIRFilterCalculatorNative.computeIIRFilterNative(freq, gain, q, iirFilterType.getValue());
                    int size = filterData.length;
                    int end = filterDataOffset + size;
                    // Coefficients are copied only if they fit in the frame's buffer. The frame
                    // length grows to cover them but never shrinks.
                    if (end <= buffer.length) {
                        System.arraycopy(filterData, 0, buffer, filterDataOffset, size);
                        if (end > frame.length) {
                            frame.length = end;
                        }
                    }
                }

                // The frequency is little-endian in two bytes, so 1000 Hz is sent as 0xE8 then
                // 0x03. Only the low 16 bits are kept.
                frame.setByte(28, (byte) (freq & 0xFF));
                frame.setByte(29, (byte) ((freq >> 8) & 0xFF));
                SpvProtocol.writeQ88Value(frame, 30, q);
                SpvProtocol.writeQ88Value(frame, 32, gain);
                frame.setByte(34, (byte) (filterType & 0xFF));
                if (!webPayloadLayout) {
                    frame.setByte(36, (byte) 7);
                }
            } else {
                frame.setByte(8, (byte) (freq & 0xFF));
                frame.setByte(9, (byte) ((freq >> 8) & 0xFF));
                SpvProtocol.writeQ88Value(frame, 10, q);
                SpvProtocol.writeQ88Value(frame, 12, gain);
                frame.setByte(14, (byte) (filterType & 0xFF));
            }
            // Built from the whole buffer up to the frame's current length, which covers any
            // coefficient bytes copied above.
            byte[] data = SpvCodecNative.buildSpvPacket(buffer, frame.length);

            // Up to three attempts with 100 ms between them. There is no pause after the third
            // failure; it goes straight to the log and the exception.
            for (int i = 0; i < 3; i++) {
                boolean success = protocol.transmitter.sendSpvMessage(data);
                if (success) {
                    return;
                }
                if (i < 2) {
                    Log.w("SpvProtocol", "Failed to send UPDATE_EQ_PARAM for band " + filterIndex + ", retry " + (i + 1) + "/3");
                    ThreadUtil.sleep(100);
                }
            }
            Log.e("SpvProtocol", "Failed to send UPDATE_EQ_PARAM for band " + filterIndex + " after 3 retries");
            throw new RuntimeException("Failed to send UPDATE_EQ_PARAM for band " + filterIndex);
        } finally {
            protocolLock.unlock();
        }
    }

    /**
     * Reads one request per band while holding the protocol lock. Each band first tries the short
     * request and then the full-header one. A reply is accepted only if it has at least 4 bytes
     * and byte 2 is 9, the command number setSpvPeq writes.
     */
    public HashMap<String, Object> getSpvPeq(int maxBandCount) {
        UsbMessageTransmitter transmitter = protocol.transmitter;
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            // The band count is 8 when zero or negative and capped at 32. For example, 0 gives 8,
            // 12 gives 12 and 50 gives 32.
            int resolvedLen = maxBandCount <= 0 ? 8 : Math.min(maxBandCount, 32);
            int[] freqs = new int[resolvedLen];
            double[] gains = new double[resolvedLen];
            double[] qs = new double[resolvedLen];
            int[] filterTypes = new int[resolvedLen];

            for (int band = 0; band < resolvedLen; band++) {
                PeqBand data;
                byte[] response = transmitter.receiveSpvMessage(protocol.buildTimeoutPacket(band, false));
                if (response != null && response.length >= 4 && response[2] == 9) {
                    data = SpvProtocol.decodePeqResponse(band, response);
                } else {
                    Log.w("SpvProtocol", "Invalid legacy two-byte PEQ response for band " + band + ", trying full-header request");
                    data = null;
                }

                // The full-header request is tried when the short one fails validation or decodes
                // to null.
                if (data == null) {
                    response = transmitter.receiveSpvMessage(protocol.buildTimeoutPacket(band, true));
                    if (response != null && response.length >= 4 && response[2] == 9) {
                        data = SpvProtocol.decodePeqResponse(band, response);
                        if (data != null) {
                            Log.i("SpvProtocol", "Decoded PEQ response for band " + band + " using full-header request");
                        }
                    } else {
                        Log.w("SpvProtocol", "Invalid full-header PEQ response for band " + band + ", using default values");
                    }
                }

                if (data != null) {
                    freqs[band] = data.freq;
                    qs[band] = data.q;
                    gains[band] = data.gain;
                    filterTypes[band] = data.filterType;
                    // A 20 ms gap follows each decoded band except the last. Bands that fall back
                    // to defaults get no gap.
                    if (band < resolvedLen - 1) {
                        ThreadUtil.sleep(20);
                    }
                } else {
                    Log.w("SpvProtocol", "Unsupported PEQ response for band " + band
                            + ", responseLength=" + (response == null ? 0 : response.length)
                            + ", marker35=" + (response != null && response.length > 35 ? String.format("0x%02X", response[35] & 0xFF) : "NA")
                            + ", marker36=" + (response != null && response.length > 36 ? String.format("0x%02X", response[36] & 0xFF) : "NA")
                            + ", raw=" + SpvProtocol.toHexString(response)
                            + ", using default values");
                    // The defaults are 1000 Hz, 0 gain, Q 0.707 and filter type 0, so the arrays
                    // always have one entry for every requested band.
                    freqs[band] = 1000;
                    gains[band] = 0.0;
                    qs[band] = 0.707;
                    filterTypes[band] = 0;
                }
            }

            HashMap<String, Object> result = new HashMap<>();
            result.put("freqs", freqs);
            result.put("gains", gains);
            result.put("qs", qs);
            result.put("filterTypes", filterTypes);
            return result;
        } finally {
            protocolLock.unlock();
        }
    }

    public void saveEqToFlash() {
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            // Command 1 with an empty payload. There is no pause after it, unlike the level and
            // gain setters.
            ByteFrame frame = protocol.resetPacket((byte) 0x01, (byte) 0x01);
            byte[] data = SpvCodecNative.buildSpvPacket(frame.data, frame.length);
            if (!protocol.transmitter.sendSpvMessage(data)) {
                Log.e("SpvProtocol", "Failed to save SPV PEQ to flash");
                throw new RuntimeException("Failed to save SPV PEQ to flash");
            }
        } finally {
            protocolLock.unlock();
        }
    }

    /**
     * Selects an EQ preset and optionally saves it to flash.
     *
     * @param presetIndex preset index
     * @param writeToFlash whether to save to flash
     */
    public void selectEq(int presetIndex, boolean writeToFlash) {
        UsbMessageTransmitter transmitter = protocol.transmitter;
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            // Command 15 carries the preset index at offset 4; only its low 8 bits are sent.
            ByteFrame frame = protocol.resetPacket((byte) 0x01, (byte) 0x0F);
            frame.setByte(4, (byte) presetIndex);
            if (!transmitter.sendSpvMessage(SpvCodecNative.buildSpvPacket(frame.data, frame.length))) {
                Log.e("SpvProtocol", "Failed to select SPV EQ " + presetIndex);
                throw new RuntimeException("Failed to select SPV EQ " + presetIndex);
            }
            ThreadUtil.sleep(30);
            // After a 30 ms pause, the same command-1 frame that saveEqToFlash sends follows,
            // still under the same lock acquisition, so no other command can slip in between.
            if (!writeToFlash) return;

            ByteFrame saveFrame = protocol.resetPacket((byte) 0x01, (byte) 0x01);
            if (!transmitter.sendSpvMessage(SpvCodecNative.buildSpvPacket(saveFrame.data, saveFrame.length))) {
                Log.e("SpvProtocol", "Failed to save EQ to flash after selecting EQ " + presetIndex);
                throw new RuntimeException("Failed to save EQ to flash after selecting EQ " + presetIndex);
            }
        } finally {
            protocolLock.unlock();
        }
    }

    public void setSpvPreGain(double gain, boolean saveToFlash) {
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            System.out.println("SpvProtocol: setSpvPreGain called with preGain=" + gain);
            // Command 0x23, with the pre-gain written by writeQ88Value at offset 4. The whole
            // packet is also printed to standard output before sending.
            ByteFrame frame = protocol.resetPacket((byte) 0x01, (byte) 0x23);
            SpvProtocol.writeQ88Value(frame, 4, gain);
            byte[] data = SpvCodecNative.buildSpvPacket(frame.data, frame.length);
            System.out.println("SpvProtocol: Sending data: " + Arrays.toString(data));
            if (!protocol.transmitter.sendSpvMessage(data)) {
                Log.e("SpvProtocol", "Failed to set SPV pre-gain");
                throw new RuntimeException("Failed to set SPV pre-gain");
            }
            ThreadUtil.sleep(100);
            if (!saveToFlash) return;
            protocol.sendHandshake();
        } finally {
            protocolLock.unlock();
        }
    }

    public void setSpvPresetGain(int presetGainIndex) {
        // Only indices 0, 1 and 2 are accepted. Any other value goes to ArgumentChecks.fail, and
        // the method returns without taking the lock or sending anything.
        if (presetGainIndex < 0 || presetGainIndex > 2) {
            ArgumentChecks.fail("SPV preset gain index must be 0, 1, or 2");
            return;
        }
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            // Command 38 with the index byte at offset 4, followed by a 30 ms pause under the
            // lock.
            ByteFrame frame = protocol.resetPacket((byte) 1, (byte) 38);
            frame.setByte(4, (byte) presetGainIndex);
            byte[] data = SpvCodecNative.buildSpvPacket(frame.data, frame.length);
            if (!protocol.transmitter.sendSpvMessage(data)) {
                Log.e("SpvProtocol", "Failed to set SPV preset gain " + presetGainIndex);
                throw new RuntimeException("Failed to set SPV preset gain " + presetGainIndex);
            }
            ThreadUtil.sleep(30);
        } finally {
            protocolLock.unlock();
        }
    }

    /**
     * Upgrades the firmware from a file.
     * Returns 0 on success, 1 when the handshake fails, 2 when decoding fails,
     * 3 when writing flash fails and 4 when the final reboot command fails.
     */
    public int upgradeFirmware(String filePath) {
        // Refreshes the session's handles first, because every step below goes through
        // otaSession.sendFrame.
        syncConnection();
        System.out.println("startSpvUpgrade uri = " + filePath);
        FirmwareDecoder decoder = new FirmwareDecoder();
        byte[] recvData = new byte[0];
        CommandFrame sendObj = new CommandFrame(12);
        CommandFrame recvObj = new CommandFrame(12);

        // Handshake
        sendObj.fill((short) 0x0110, (byte) 1, new byte[0]);
        // The handshake 0x0110 passes 300 as the last sendFrame argument; later steps pass 1000.
        // Each request is accepted only when the reply status is its code plus 0x0100: 0x0110
        // gives 0x0210, 0x0120 gives 0x0220, 0x0121 gives 0x0221 and 0x0124 gives 0x0224.
        int ret = otaSession.sendFrame(sendObj, recvObj, 300);
        if (ret != 0 || ((FrameHeader) recvObj.header).status != 0x0210) {
            System.out.println("odtCmdHandshake failed");
            return 1;
        }

        int recvLen = ((FrameHeader) recvObj.header).length;
        if (recvLen > 0) {
            recvLen = Math.min(0, Math.min(recvLen, ((ByteFrame) recvObj.payload).data.length));
            System.arraycopy(((ByteFrame) recvObj.payload).data, 0, recvData, 0, recvLen);
        }

        // Decode the firmware file
        int decodeRet = -1;
        try (FileInputStream fis = new FileInputStream(filePath)) {
            // The array is sized from File.length, and one read call fills it before the bytes go
            // to decoder.decode. Any nonzero decode result, including the -1 left by an exception,
            // returns 2.
            byte[] fileData = new byte[(int) new File(filePath).length()];
            fis.read(fileData);
            decodeRet = decoder.decode(fileData);
        } catch (Exception e) {
            // An unreadable file leaves decodeRet at -1.
        }

        if (decodeRet != 0) {
            System.out.println("try_decode failed");
            return 2;
        }

        boolean writeOk = true;

        // decoder.count bounds the loop over the decoder's block array. Blocks whose size is zero
        // or less are skipped without sending any command.
        for (int i = 0; i < decoder.count; i++) {
            FirmwareBlock block = ((FirmwareBlock[]) decoder.blocks)[i];
            if (block.size <= 0) continue;

            int startAddress = block.address;
            byte[] blockData = block.data;
            int remaining = blockData.length;

            // Progress is reset to 0 at the start of every block, so it tracks the current block
            // and not the whole image.
            otaSession.reportProgress(0);

            // Announce the block: start address, length and chunk size
            CommandFrame updateSendObj = new CommandFrame(12);
            CommandFrame updateRecvObj = new CommandFrame(12);
            // The announce payload is three little-endian 32-bit words: the start address, the
            // block's byte length and the chunk size 256. A 600-byte block is then sent as chunks
            // of 256, 256 and 88 bytes.
            byte[] odtUpdatePayload = new byte[12];
            SpvCodecNative.writeU32LE(odtUpdatePayload, 0, startAddress);
            SpvCodecNative.writeU32LE(odtUpdatePayload, 4, blockData.length);
            SpvCodecNative.writeU32LE(odtUpdatePayload, 8, 256);
            updateSendObj.fill((short) 0x0120, (byte) 0, odtUpdatePayload);
            if (otaSession.sendFrame(updateSendObj, updateRecvObj, 1000) != 0
                    || ((FrameHeader) updateRecvObj.header).status != 0x0220) {
                writeOk = false;
                break;
            }

            remaining = blockData.length;
            int offset = 0;
            while (remaining > 0) {
                int chunkSize = Math.min(remaining, 256);
                byte[] chunk = Arrays.copyOfRange(blockData, offset, offset + chunkSize);

                CommandFrame chunkSendObj = new CommandFrame(12);
                CommandFrame chunkRecvObj = new CommandFrame(12);
                chunkSendObj.fill((short) 0x0121, (byte) 0, chunk);
                if (otaSession.sendFrame(chunkSendObj, chunkRecvObj, 1000) != 0
                        || ((FrameHeader) chunkRecvObj.header).status != 0x0221) {
                    writeOk = false;
                    break;
                }

                offset += chunkSize;
                remaining -= chunkSize;

                // The percentage of the current block sent so far, in integer arithmetic. After
                // the second chunk of a 600-byte block it is 512 * 100 / 600 = 85.
                otaSession.reportProgress((offset * 100 / blockData.length));
            }
            // A chunk failure breaks only the inner loop. This check stops the block loop as well,
            // and the method then returns 3.
            if (!writeOk) break;
        }

        if (!writeOk) {
            System.out.println("odtWriteFlash failed");
            return 3;
        }

        // End the upgrade and reboot
        {
            CommandFrame rebootSendObj = new CommandFrame(12);
            CommandFrame rebootRecvObj = new CommandFrame(12);
            // The end-and-reboot command carries no payload and runs only after every block was
            // written without error.
            rebootSendObj.fill((short) 0x0124, (byte) 0, new byte[0]);

            boolean rebootOk = otaSession.sendFrame(rebootSendObj, rebootRecvObj, 1000) == 0
                    && ((FrameHeader) rebootRecvObj.header).status == 0x0224;

            if (!rebootOk) {
                System.out.println("odtCmdEndAndReboot failed");
                return 4;
            }
        }
        return 0;
    }

    /**
     * Sets the Jiu EQ parameters.
     */
    public void writeEqBands(int[] freqs, double[] gains, double[] qs) {
        // Holds the handler's monitor for the whole write, so readEqBands, which locks the same
        // object, cannot interleave with it.
        synchronized (jiuChannel) {
            // Each array needs at least five entries. Entries after the fifth are ignored.
            if (freqs.length < 5 || gains.length < 5 || qs.length < 5) {
                throw new IllegalArgumentException("Invalid Jiu EQ params");
            }
            for (int i = 0; i < 5; i++) {
                // Gain is sent in tenths. -3.5 becomes -35, sent as 0xDD at byte 7 with sign byte
                // 0xFF at byte 8; a non-negative gain gets sign byte 0.
                int gainFixed = (int) Math.round(gains[i] * 10.0);
                // Each band uses two consecutive command indices: 38 + 2i for gain and frequency,
                // and 39 + 2i for Q. Band 2 uses 42 and 43. Writes pass 87 as the second argument;
                // readEqBands uses 82.
                int eqIndex38 = i * 2;
                ByteFrame pkt = jiuChannel.buildExtendedCommand((byte) (eqIndex38 + 38), (byte) 87);
                pkt.setByte(7, (byte) gainFixed);
                pkt.setByte(8, gainFixed < 0 ? (byte) -1 : (byte) 0);
                pkt.setByte(9, (byte) (freqs[i] & 0xFF));
                pkt.setByte(10, (byte) (freqs[i] >> 8));
                byte[] buf = pkt.toArray();

                // Q is sent in thousandths as 16-bit little-endian. 0.707 becomes 707, sent as
                // 0xC3 then 0x02.
                int qFixed = (int) Math.round(qs[i] * 1000.0);
                eqIndex38 += 39;
                ByteFrame pkt39 = jiuChannel.buildExtendedCommand((byte) eqIndex38, (byte) 87);
                pkt39.setByte(7, (byte) (qFixed & 0xFF));
                pkt39.setByte(8, (byte) (qFixed >> 8));
                byte[] buf39 = pkt39.toArray();

                // Both packets are built before either is sent, and each send is followed by a 100
                // ms pause.
                jiuChannel.transport.sendJiuMessage(buf);
                ThreadUtil.sleep(100);
                jiuChannel.transport.sendJiuMessage(buf39);
                ThreadUtil.sleep(100);
            }
        }
    }

    /**
     * Reads the Jiu EQ parameters.
     */
    public HashMap<String, Object> readEqBands() {
        HashMap<String, Object> result;
        // Reads the five bands in three passes: frequencies, then gains, then Q. Each request is
        // repeated until byte 5 of the reply is 82, with at most 20 tries. A reply of 5 bytes or
        // fewer ends the retries at once, and a band whose reply never matches keeps 0.
        synchronized (jiuChannel) {
            result = new HashMap<>();
            // The band numbers are fixed at 0..4 and not read from the device.
            result.put("bandArray", new int[]{0, 1, 2, 3, 4});
            int[] freqs = new int[5];
            for (int i = 0; i < 5; i++) {
                byte[] buf = jiuChannel.buildExtendedCommand((byte) (i * 2 + 38), (byte) 82).toArray();
                byte[] resp;
                int tries = 0;
                // Repeat until the answer to the read command arrives
                do {
                    resp = jiuChannel.transport.receiveJiuMessage(buf);
                    tries++;
                } while (resp.length > 5 && resp[5] != 82 && tries < 20);
                if (resp.length > 10 && resp[5] == 82) {
                    // The frequency is 16-bit little-endian in bytes 9 and 10, so 0xE8, 0x03 reads
                    // as 1000.
                    freqs[i] = ((resp[10] & 0xFF) << 8) | (resp[9] & 0xFF);
                }
                ThreadUtil.sleep(50);
            }
            result.put("freqArray", freqs);
            double[] gains = new double[5];
            for (int i = 0; i < 5; i++) {
                byte[] buf = jiuChannel.buildExtendedCommand((byte) (i * 2 + 38), (byte) 82).toArray();
                byte[] resp;
                int tries = 0;
                do {
                    resp = jiuChannel.transport.receiveJiuMessage(buf);
                    tries++;
                } while (resp.length > 5 && resp[5] != 82 && tries < 20);
                if (resp.length > 7 && resp.length > 5 && resp[5] == 82) {
                    // The gain byte is read signed, so 0xDD gives -35 and then -3.5, matching the
                    // tenths that writeEqBands sends.
                    gains[i] = resp[7] / 10.0;
                }
                ThreadUtil.sleep(50);
            }
            result.put("gainArray", gains);
            double[] qs = new double[5];
            for (int i = 0; i < 5; i++) {
                // Q uses the odd command index 39 + 2i, the one writeEqBands uses for Q.
                byte[] buf = jiuChannel.buildExtendedCommand((byte) (i * 2 + 39), (byte) 82).toArray();
                byte[] resp;
                int tries = 0;
                do {
                    resp = jiuChannel.transport.receiveJiuMessage(buf);
                    tries++;
                } while (resp.length > 5 && resp[5] != 82 && tries < 20);
                if (resp.length > 8 && resp[5] == 82) {
                    // Q is read in thousandths from bytes 7 and 8, little-endian: 0xC3, 0x02 gives
                    // 0.707.
                    qs[i] = (((resp[8] & 0xFF) << 8) | (resp[7] & 0xFF)) / 1000.0;
                }
                ThreadUtil.sleep(50);
            }
            result.put("qArray", qs);
        }
        return result;
    }

    public void applyEqMask(int bandNum) {
        ReentrantLock protocolLock = protocol.lock;
        protocolLock.lock();
        try {
            // At most 8 bands can be enabled, so the mask fits in one byte. For example, 5 gives
            // 0x1F, 0 or a negative value gives 8 and 0xFF, and 20 gives 0xFF. The same mask is
            // passed twice to updateEqParamToReg.
            int resolvedLen = Math.min(bandNum <= 0 ? 8 : Math.min(bandNum, 32), 8);
            int enableMask = resolvedLen >= 8 ? 0xFF : (1 << resolvedLen) - 1;
            if (!protocol.updateEqParamToReg(enableMask, enableMask)) {
                Log.e("SpvProtocol", "Failed to update EQ params to reg, enableMask=".concat(SpvProtocol.toHexByte(enableMask)));
                throw new RuntimeException("Failed to update EQ params to reg");
            }
        } finally {
            protocolLock.unlock();
        }
    }

    /**
     * Lets a checked exception leave a method that declares none. The cast to T is unchecked, so
     * the original throwable is thrown unchanged, and the declared RuntimeException is never
     * actually returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
