/*
 * Coordinates Bluetooth for the app: the adapter, BLE and classic discovery, A2DP and HFP profile
 * proxies, and a map of GATT connections, turning platform callbacks into events on two
 * CallbackDispatcher instances. startBleScan and startDeviceScan check preconditions, start the
 * platform scan, arm a main-thread Handler timeout and call notifyDiscoveryStatus(true). LE hits
 * reach addScanResult and are deduplicated per scan. stopBleScan, stopDeviceScan and
 * notifyDiscoveryStatus(false) end a scan, cancel its timeout and reset scanType.
 * handleProfileStatus combines A2DP and HFP states before signalling.
 */
package unnamed;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class GattEventHandler {

    /**
     * 0 means a BLE scan; notifyDiscoveryStatus reads it to pick the flag and list to update, and
     * resets it to 0 whenever a scan stops.
     */
    public volatile int scanType;

    /**
     * bleDevices and classicDevices hold devices already reported in the current BLE or classic
     * scan; notifyDiscoveryStatus(true) clears the matching list, and contains checks keep a
     * device from being dispatched twice in one scan.
     */
    public final ArrayList bleDevices;
    public final ArrayList classicDevices;
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Both scan flags are written only by notifyDiscoveryStatus; the start methods read them to
     * re-arm a running scan instead of starting another, and to stop the other scan type first.
     */
    public volatile boolean bleScanning;
    public volatile boolean classicScanning;

    public final String tag;
    /**
     * Receives scan, adapter and profile events; callbackControl carries the GATT characteristic
     * events separately.
     */
    public final CallbackDispatcher control;
    public final LeScanResultCallback scanCallback;
    public final LegacyScanCallback leScanCallback;
    public BluetoothLeScanner leScanner;
    public final LifecycleCallback lifecycleCallback;
    public final Context context;
    public final boolean hasBle;
    public ConnectionReceiver connectionReceiver;
    public BluetoothA2dp a2dpProfile;
    public BluetoothHeadset hfpProfile;
    public BluetoothReceiver profileReceiver;
    /**
     * Synchronized map of GATT connections keyed by device address string, which is how
     * releaseConnection looks them up.
     */
    public final Map connections;
    public final LinkedList pending;
    public final CallbackDispatcher callbackControl;
    public BluetoothReceiver aclReceiver;
    public ScanConfig factory;
    /**
     * Registered only while a classic discovery runs: created in startDeviceScan and unregistered
     * when starting fails or in notifyDiscoveryStatus(false).
     */
    public BluetoothReceiver discoveryReceiver;
    public static volatile GattEventHandler instance;
    /**
     * Main-looper Handler whose delayed messages serve as scan timeouts, with what code 4660 for
     * classic discovery and 4661 for BLE scans.
     */
    public final Handler handler;

    public GattEventHandler(Context ctx) {
        tag = getClass().getSimpleName();
        handler = new Handler(Looper.getMainLooper(), new MessageHandlerCallback(this, 0));
        // A null context is logged through ErrorLog and then aborts construction, because throw
        // null raises a NullPointerException.
        if(ctx == null) {
            ErrorLog.fail("Context can not be null.");
            throw null;
        }
        context = ctx;
        // Publishes the context to BleUtils through a weak reference, which does not keep the
        // context from being collected.
        BleUtils.contextRef = new WeakReference<>(ctx);
        hasBle = ctx.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
        control = new CallbackDispatcher(1);
        factory = ScanConfig.getInstance();
        BluetoothManager bluetoothManager = (BluetoothManager)ctx.getSystemService("bluetooth");
        BluetoothAdapter adapter = null;
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
        // Falls back to BluetoothAdapter.getDefaultAdapter when the system service or its adapter
        // is missing; the result can still be null on hardware without Bluetooth, which the
        // precondition checks report.
        bluetoothAdapter = adapter == null ? BluetoothAdapter.getDefaultAdapter() : adapter;

        // The adapter STATE_CHANGED receiver is registered before the rest of the state is built.
        if(connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver(this, 3);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            ctx.registerReceiver(connectionReceiver, intentFilter);
        }

        Logger4.info(tag, "init", "clazz : " + this);

        bleDevices = new ArrayList();
        classicDevices = new ArrayList();
        bleScanning = false;
        classicScanning = false;
        lifecycleCallback = new LifecycleCallback(this, 0);
        leScanCallback = new LegacyScanCallback(this, 1);
        scanCallback = new LeScanResultCallback(this, 1);

        if(bluetoothAdapter != null) {
            // getBluetoothLeScanner returns null while Bluetooth is off; the scan methods then use
            // the legacy startLeScan and stopLeScan calls.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        // Registers lifecycleCallback on control so it receives the scan, adapter and profile
        // events this class dispatches.
        control.register(lifecycleCallback);

        ProfileServiceListener profileServiceListener = new ProfileServiceListener(this, 1);
        if(bluetoothAdapter != null) {
            // The hfp request reuses the a2dp result when it throws.
            boolean res = false;
            if(a2dpProfile == null) {
                try {
                    // Profile 2 is BluetoothProfile.A2DP and 1 is HEADSET. getProfileProxy only
                    // starts binding and the proxy arrives later through the listener, so until
                    // a2dpProfile or hfpProfile is set, getA2dpState and getHfpState return 0.
                    res = bluetoothAdapter.getProfileProxy(ctx, profileServiceListener, 2);
                } catch(Exception e) {
                    Logger4.error(tag, "init", "init a2dp manager error. " + e);
                }
                if(!res)
                    Logger4.warn(tag, "init", "Failed to obtain a2dp manager.");
            }
            if(hfpProfile == null) {
                try {
                    res = bluetoothAdapter.getProfileProxy(ctx, profileServiceListener, 1);
                } catch(Exception e) {
                    Logger4.error(tag, "init", "init hfp manager error. " + e);
                }
                if(!res)
                    Logger4.warn(tag, "init", "Failed to obtain hfp manager.");
            }
        }

        // ctx is non-null here because of the earlier check; UUID, A2DP and headset broadcasts go
        // to profileReceiver.
        if(profileReceiver == null && ctx != null) {
            profileReceiver = new BluetoothReceiver(this, 1);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.device.action.UUID");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            ctx.registerReceiver(profileReceiver, intentFilter);
        }

        new GattCallbackAdapter(this, 1);
        connections = Collections.synchronizedMap(new HashMap());
        pending = new LinkedList();
        callbackControl = new CallbackDispatcher(1);

        // Reads ctx back from the field before registering the ACL connect and disconnect
        // receiver.
        if (aclReceiver == null && (ctx = context) != null) {
            aclReceiver = new BluetoothReceiver(this, 0);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            ctx.registerReceiver(aclReceiver, intentFilter);
        }
    }

    /**
     * Handles one LE scan hit. It is ignored when the device is null, when scan preconditions fail
     * (location check skipped), or when the device was already seen in this scan, matched with
     * BluetoothDevice.equals, which compares addresses. Otherwise the device is recorded and a
     * DeviceFoundEvent carrying RSSI, raw record and connectable flag is dispatched.
     */
    public final void addScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord, boolean connectable) {
        if (bluetoothDevice != null && !this.checkScanPreconditions("filterDevice", true) && !this.bleDevices.contains(bluetoothDevice)) {
            this.bleDevices.add(bluetoothDevice);
            final ScanInfo scanInfo = new ScanInfo();
            scanInfo.scanRecord = scanRecord;
            scanInfo.rssi = rssi;
            scanInfo.connectable = connectable;
            this.control.getClass();
            this.control.dispatch(new DeviceFoundEvent(bluetoothDevice, scanInfo, 0));
        }
    }

    /**
     * Logs the notification in readable form and dispatches a MessageCallback on callbackControl;
     * the event carries the gatt and the characteristic, while the data array is only logged here.
     */
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] data) {
        final BluetoothDevice device = bluetoothGatt.getDevice();
        final UUID uuid = bluetoothGattCharacteristic.getService().getUuid();
        final UUID uuid2 = bluetoothGattCharacteristic.getUuid();
        final String deviceText = DeviceFilter.describeDevice(this.context, device, false);
        final String serviceName = UuidNameResolver.resolve(uuid);
        final String characteristicName = UuidNameResolver.resolve(uuid2);
        final String dataHex = HexFormatter.format(data);
        final Locale english = Locale.ENGLISH;
        final StringBuilder sb = new StringBuilder(StringUtil.join("<<< device = ", deviceText, ", service = ", serviceName, ", characteristic = "));
        sb.append(characteristicName);
        sb.append(",\n data = [");
        sb.append(dataHex);
        sb.append("].");
        final String string = sb.toString();
        Logger4.info(this.tag, "onCharacteristicChanged", string);
        this.callbackControl.getClass();
        this.callbackControl.dispatch(new MessageCallback(1, bluetoothGatt, bluetoothGattCharacteristic));
    }

    /**
     * Logs the read the same way as onCharacteristicChanged, then forwards the gatt, the
     * characteristic and the read status as a GattCharacteristicWriteEvent on callbackControl.
     */
    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] data, int status) {
        final BluetoothDevice device = bluetoothGatt.getDevice();
        final UUID uuid = bluetoothGattCharacteristic.getService().getUuid();
        final UUID uuid2 = bluetoothGattCharacteristic.getUuid();
        final String deviceText = DeviceFilter.describeDevice(this.context, device, false);
        final String serviceName = UuidNameResolver.resolve(uuid);
        final String characteristicName = UuidNameResolver.resolve(uuid2);
        final String dataHex = HexFormatter.format(data);
        final Locale english = Locale.ENGLISH;
        final StringBuilder sb = new StringBuilder(StringUtil.join("<<< device = ", deviceText, ", service = ", serviceName, ", characteristic = "));
        sb.append(characteristicName);
        sb.append(",\n data = [");
        sb.append(dataHex);
        sb.append("].");
        final String string = sb.toString();
        Logger4.info(this.tag, "onCharacteristicRead", string);
        this.callbackControl.getClass();
        this.callbackControl.dispatch(new GattCharacteristicWriteEvent(bluetoothGatt, bluetoothGattCharacteristic, status, 1));
    }

    /**
     * Only place the scan flags change: called with true when a scan starts and false when it
     * ends, for the type scanType names. On start it also seeds the cleared list with devices
     * DeviceFilter already lists, so listeners get those before any live result.
     */
    public final void notifyDiscoveryStatus(boolean start) {
        final boolean isBle = this.scanType == 0;
        Logger4.info(this.tag, "notifyDiscoveryStatus", "scanType : " + this.scanType + ", bStart : " + start);
        if (start) {
            if (isBle) {
                this.bleScanning = true;
                this.bleDevices.clear();
            }
            else {
                this.classicScanning = true;
                this.classicDevices.clear();
            }
        }
        else if (isBle) {
            // Stopping cancels the matching timeout, so a leftover message cannot end a later
            // scan.
            this.bleScanning = false;
            this.cancelTimeout(4661);
        }
        else {
            this.classicScanning = false;
            this.cancelTimeout(4660);
            // The discovery receiver is dropped when classic discovery ends; unregistering needs a
            // context, so without one the receiver stays.
            final BluetoothReceiver discoveryReceiver = this.discoveryReceiver;
            if (discoveryReceiver != null) {
                final Context context = this.context;
                if (context != null) {
                    context.unregisterReceiver(discoveryReceiver);
                    this.discoveryReceiver = null;
                }
            }
        }
        this.control.getClass();
        this.control.dispatch(new ScanStateEvent(0, isBle, start));
        // After any stop scanType goes back to 0, so a later notifyDiscoveryStatus without a new
        // classic start is treated as BLE.
        if (!start) {
            this.scanType = 0;
            return;
        }
        final ArrayList classicDevices = this.classicDevices;
        final CallbackDispatcher control = this.control;
        final ArrayList bleDevices = this.bleDevices;
        // Types 2 and 3 are DEVICE_TYPE_LE and DEVICE_TYPE_DUAL. A BLE scan adds only those; a
        // classic scan skips them and adds the rest. For example a dual-mode headset (type 3)
        // appears only in BLE scans and a classic-only device (type 1) only in classic scans.
        // Without connect permission a BLE scan adds none of these, and a classic scan adds all of
        // them.
        final ArrayList devices = DeviceFilter.listDevices(this.context);
        if (devices != null && !devices.isEmpty()) {
            for (int i = 0, size = devices.size(); i < size; ++i) {
                final BluetoothDevice bluetoothDevice = (BluetoothDevice) devices.get(i);
                if (isBle && bluetoothDevice != null && BleUtils.hasConnectPermission(this.context) && (bluetoothDevice.getType() == 2 || bluetoothDevice.getType() == 3)) {
                    if (!bleDevices.contains(bluetoothDevice)) {
                        bleDevices.add(bluetoothDevice);
                        final ScanInfo scanInfo = new ScanInfo();
                        control.getClass();
                        control.dispatch(new DeviceFoundEvent(bluetoothDevice, scanInfo, 0));
                    }
                }
                else {
                    if (isBle) {
                        continue;
                    }
                    if (bluetoothDevice != null && BleUtils.hasConnectPermission(context) && (bluetoothDevice.getType() == 2 || bluetoothDevice.getType() == 3)) {
                        continue;
                    }
                    if (classicDevices.contains(bluetoothDevice)) {
                        continue;
                    }
                    classicDevices.add(bluetoothDevice);
                    final ScanInfo classicScanInfo = new ScanInfo();
                    control.getClass();
                    control.dispatch(new DeviceFoundEvent(bluetoothDevice, classicScanInfo, 0));
                }
            }
        }
    }

    /**
     * Returns true when scanning must not proceed, after logging why; false means every check
     * passed. Checks run in order: BLUETOOTH_SCAN on API 31 and later, then fine or coarse
     * location on older versions unless skipLocationCheck is set, then an adapter, then Bluetooth
     * on. For example on API 29 with only coarse location granted, the location check passes. Any
     * nonzero PermissionUtil result counts as not granted.
     */
    public final boolean checkScanPreconditions(final String method, final boolean skipLocationCheck) {
        if (Build.VERSION.SDK_INT >= 31) {
            if (this.context == null || PermissionUtil.check(this.context, "android.permission.BLUETOOTH_SCAN") != 0) {
                Logger4.error(this.tag, method, "Missing bluetooth scan permissions.");
                return true;
            }
        }
        if (!skipLocationCheck && Build.VERSION.SDK_INT < 31 && (this.context == null || PermissionUtil.check(this.context, "android.permission.ACCESS_FINE_LOCATION") != 0) && (this.context == null || PermissionUtil.check(this.context, "android.permission.ACCESS_COARSE_LOCATION") != 0)) {
            Logger4.error(this.tag, method, "Missing location permissions.");
            return true;
        }
        if (this.bluetoothAdapter == null) {
            Logger4.error(this.tag, method, "The device is not supported bluetooth.");
            return true;
        }
        if (!DeviceFilter.isBluetoothOn()) {
            Logger4.error(this.tag, method, "Bluetooth is off.");
            return true;
        }
        return false;
    }

    /**
     * profile 1 is the headset (HFP) and 2 is A2DP; state 0 is disconnected and 2 connected, and
     * any other state only dispatches the ProfileStateEvent. Log2(10) is dispatched once both
     * profiles agree. A headset disconnect qualifies when A2DP also reads 0. A headset connect
     * qualifies when A2DP reads 2 or the device lacks the A2DP UUID. A2DP is checked against HFP
     * the same way.
     */
    public final void handleProfileStatus(final BluetoothDevice bluetoothDevice, final int profile, final int state) {
        Context context_ = context;
        CallbackDispatcher control_ = control;
        boolean isCallBtStatus = false;
        if (profile == 1) {
            control_.getClass();
            control_.dispatch(new ProfileStateEvent(bluetoothDevice, state, 1));
            if (state == 0) {
                if (getA2dpState(bluetoothDevice) == 0) {
                    isCallBtStatus = true;
                }
            } else if (state == 2) {
                // Example: HFP reports 2 while A2DP still reads 0 on an A2DP-capable device, so
                // nothing is sent until the A2DP connect arrives and A2DP is checked against HFP.
                int a2dpState = getA2dpState(bluetoothDevice);
                if (!DeviceFilter.supportsProfile(context_, bluetoothDevice, ProfileUuids.a2dp) || a2dpState == 2) {
                    isCallBtStatus = true;
                }
            }
        } else if (profile == 2) {
            control_.getClass();
            control_.dispatch(new ProfileStateEvent(bluetoothDevice, state, 0));
            if (state == 0) {
                if (getHfpState(bluetoothDevice) == 0) {
                    isCallBtStatus = true;
                }
            } else if (state == 2) {
                int hfpState = getHfpState(bluetoothDevice);
                if (!DeviceFilter.supportsProfile(context_, bluetoothDevice, ProfileUuids.hfp) || hfpState == 2) {
                    isCallBtStatus = true;
                }
            }
        }

        Logger4.debug(tag, "handleProfileStatus", "isCallBtStatus : " + isCallBtStatus);

        if (isCallBtStatus) {
            control_.dispatch(new Log2(10));
        }
    }

    /**
     * Releases every connection collected from the map, then empties the map;
     * onAdapterStateChanged calls it when Bluetooth turns off.
     */
    public final void disconnectAll()
    {
        for (final Object next : collectConnections()) {
            releaseConnection((BluetoothDevice) next);
        }
        connections.clear();
    }

    /**
     * Returns false at once when connect preconditions fail. Otherwise it releases the connection,
     * logs and swallows any exception, and also returns false.
     */
    public final boolean disconnectBleDevice(final BluetoothDevice device) {
        if (checkConnectPreconditions("disconnectBLEDevice", device)) {
            return false;
        }
        Logger4.debug(tag, "disconnectBLEDevice", "device : " + deviceName(device));
        try {
            releaseConnection(device);
            firstConnectedDevice();
        }
        catch (final Exception ex) {
            Logger4.error(tag, "disconnectBLEDevice", "IO Exception : " + ex);
        }
        return false;
    }

    /**
     * Null devices are ignored; otherwise the connection is looked up by address string, the key
     * used in connections.
     */
    public final void releaseConnection(final BluetoothDevice bluetoothDevice)
    {
        if ( bluetoothDevice == null )
        {
            return;
        }

        StringUtil.checkCast(connections.get(bluetoothDevice.getAddress()));
    }

    // Posts a timeout message, replacing any pending one with the same code.
    public final void scheduleTimeout(final int what, final BluetoothDevice device, long delayMs) {
        final Handler handler = this.handler;
        this.cancelTimeout(what);
        // A negative delay is clamped to 0, so the message is posted for immediate delivery.
        if (delayMs < 0) {
            delayMs = 0;
        }
        // With a device, the message carries it as obj. cancelTimeout's removeMessages matches on
        // what alone, so it removes both kinds of message.
        if (device == null) {
            handler.sendEmptyMessageDelayed(what, delayMs);
        }
        else {
            handler.sendMessageDelayed(handler.obtainMessage(what, device), delayMs);
        }
    }

    /**
     * Returns an empty list when no connections are stored.
     */
    public final ArrayList collectConnections() {
        final ArrayList list = new ArrayList();
        final Iterator iterator = connections.values().iterator();
        if (iterator.hasNext()) {
            StringUtil.checkCast(iterator.next());
            throw null;
        }
        return list;
    }

    /**
     * Returns null when no connections are stored.
     */
    public final BluetoothDevice firstConnectedDevice() {
        final Iterator iterator = connections.values().iterator();
        if (iterator.hasNext()) {
            StringUtil.checkCast(iterator.next());
            throw null;
        }
        return null;
    }

    /**
     * Returns 0 (disconnected) when connect preconditions fail or no A2DP proxy is bound yet.
     * Returns 2 (connected) when a connected device has the same address string. Otherwise it
     * returns the proxy's own connection state, for example 1 while connecting.
     */
    public final int getA2dpState(final BluetoothDevice device) {
        if (checkConnectPreconditions("", device)) {
            return 0;
        }
        BluetoothA2dp a2dpProfile_ = a2dpProfile;
        String tag_ = tag;
        if (a2dpProfile_ == null) {
            Logger4.error(tag_, "", "No a2dp manager.");
            return 0;
        }
        final List connectedDevices = a2dpProfile_.getConnectedDevices();
        if (connectedDevices != null) {
            final Iterator iterator = connectedDevices.iterator();
            while (iterator.hasNext()) {
                if (((BluetoothDevice)iterator.next()).getAddress().equals(device.getAddress())) {
                    Logger4.debug(tag_, "", " ----> Connected");
                    return 2;
                }
            }
        }
        final int connectionState = a2dpProfile.getConnectionState(device);
        Logger4.debug(tag_, "", "state : ".concat(DeviceFilter.stateName(connectionState)));
        return connectionState;
    }

    /**
     * Same lookup as getA2dpState against the headset proxy: 0 when preconditions fail or no proxy
     * is bound, 2 for an address match in the connected list, otherwise the proxy's state.
     */
    public final int getHfpState(final BluetoothDevice device) {
        if (checkConnectPreconditions("", device)) {
            return 0;
        }
        BluetoothHeadset hfpProfile_ = hfpProfile;
        String tag_ = tag;

        if (hfpProfile_ == null) {
            Logger4.error(tag_, "", "No hfp manager.");
            return 0;
        }

        final List connectedDevices = hfpProfile_.getConnectedDevices();
        if (connectedDevices != null) {
            final Iterator iterator = connectedDevices.iterator();
            while (iterator.hasNext()) {
                if (((BluetoothDevice)iterator.next()).getAddress().equals(device.getAddress())) {
                    Logger4.debug(tag_, "", "Hfp service is connected.");
                    return 2;
                }
            }
        }

        final int connectionState = hfpProfile.getConnectionState(device);
        Logger4.debug(tag_, "", "state : ".concat(DeviceFilter.stateName(connectionState)));
        return connectionState;
    }

    /**
     * Returns true when a connection-level call must not proceed. Connect permission is checked
     * first, then a null device, then Bluetooth off, so the permission error is the one logged
     * when several fail.
     */
    public final boolean checkConnectPreconditions(final String method, final BluetoothDevice bluetoothDevice) {
        if (!BleUtils.hasConnectPermission(context)) {
            Logger4.error(tag, method, "Missing connect permissions.");
            return true;
        }
        if (bluetoothDevice == null) {
            Logger4.error(tag, method, "Device is null.");
            return true;
        }
        if (!DeviceFilter.isBluetoothOn()) {
            Logger4.error(tag, method, "Bluetooth is off.");
            return true;
        }
        return false;
    }

    /**
     * Forwards adapter on or off as a ScanStateEvent of type 1 with the BLE feature flag; turning
     * off also releases every stored connection.
     */
    public final void onAdapterStateChanged(final boolean enabled) {
        final CallbackDispatcher control = this.control;
        control.getClass();
        control.dispatch(new ScanStateEvent(1, enabled, hasBle));
        if (!enabled) {
            Logger4.info(tag, "ACTION_STATE_CHANGED", "Bluetooth is off.");
            this.disconnectAll();
        }
    }

    /**
     * Passes true to DeviceFilter.describeDevice, while the characteristic logs pass false.
     */
    public final String deviceName(final BluetoothDevice bluetoothDevice) {
        return DeviceFilter.describeDevice(context, bluetoothDevice, true);
    }

    public final void cancelTimeout(final int what) {
        this.handler.removeMessages(what);
    }

    /**
     * Starts or re-arms a BLE scan. Returns 0 on success, 4113 when scan preconditions fail, and
     * 8194 when the legacy start call fails. A running classic discovery is stopped first, so both
     * scan types do not run together.
     */
    public final int startBleScan(final long timeoutMs) {
        if (checkScanPreconditions("startBLEScan", false)) {
            return 4113;
        }
        if (classicScanning) {
            Logger4.debug(tag, "startBLEScan", "stopDeviceScan");
            // Polls every 50 ms while discovery still runs, at most 21 sleeps: waited reaches 1050
            // before the loop exits, about one second. The wait is skipped unless stopDeviceScan
            // returned 0.
            if (stopDeviceScan() == 0) {
                int waited = 0;
                do {
                    SystemClock.sleep(50L);
                    waited += 50;
                } while (waited <= 1000 && bluetoothAdapter.isDiscovering());
            }
        }
        scanType = 0;
        // A zero or negative timeout means the 8000 ms default.
        final long timeout = (timeoutMs > 0L) ? timeoutMs : 8000L;
        // A running BLE scan is not restarted. Batched results are flushed to scanCallback, the
        // timeout is re-armed, and notifyDiscoveryStatus(true) clears and reseeds bleDevices.
        if (bleScanning) {
            Logger4.info(tag, "startBLEScan", "scanning ble ..... timeout = " + timeout);
            final BluetoothLeScanner leScanner = this.leScanner;
            if (leScanner != null) {
                leScanner.flushPendingScanResults(scanCallback);
            }
            scheduleTimeout(4661, (BluetoothDevice)null, timeout);
            notifyDiscoveryStatus(true);
        }
        else {
            if (leScanner != null) {
                final ScanSettings.Builder builder = new ScanSettings.Builder();
                factory.getClass();

                // Scan mode 1 is SCAN_MODE_BALANCED, match mode 1 is MATCH_MODE_AGGRESSIVE and 3
                // is MATCH_NUM_MAX_ADVERTISEMENT; the empty filter list lets every advertisement
                // through.
                final ScanSettings build = builder.setScanMode(1).setMatchMode(1).setNumOfMatches(3).build();
                final ArrayList<ScanFilter> list = new ArrayList<ScanFilter>();
                leScanner.startScan(list, build, scanCallback);
                Logger4.debug(tag, "startBLEScan", "startScan : true");
            } else {
                // Legacy path when no LeScanner exists; only this path can report a start failure,
                // since startScan returns nothing.
                boolean startLeScan = bluetoothAdapter.startLeScan(leScanCallback);
                Logger4.debug(tag, "startBLEScan", "startLeScan : " + startLeScan);
                if (!startLeScan) {
                    return 8194;
                }
            }

            Logger4.info(tag, "startBLEScan", "Ready to scan, timeout : " + timeout);
            // The 4661 timeout is armed before listeners hear the scan started, so a stop message
            // is already pending by then.
            scheduleTimeout(4661, (BluetoothDevice)null, timeout);
            notifyDiscoveryStatus(true);
        }
        return 0;
    }

    /**
     * Type 0 goes to startBleScan; any other type runs classic discovery and returns the same
     * codes: 0, 4113 for failed preconditions, 8194 when startDiscovery fails. A running BLE scan
     * is stopped first, followed by a 100 ms pause.
     */
    public final int startDeviceScan(final int type, final long timeoutMs) {
        if (type == 0) {
            return this.startBleScan(timeoutMs);
        }
        if (this.checkScanPreconditions("startDeviceScan", false)) {
            return 4113;
        }
        if (this.bleScanning) {
            this.stopBleScan();
            Logger4.info(tag, "startDeviceScan", "stopBLEScan.");
            SystemClock.sleep(100L);
        }
        // scanType is set before notifyDiscoveryStatus, so the start is recorded as a classic
        // scan.
        this.scanType = type;
        final long timeout = (timeoutMs > 0L) ? timeoutMs : 8000L;
        if (this.classicScanning) {
            Logger4.debug(tag, "startDeviceScan", "scanning br/edr ..... timeout = " + timeoutMs);
            this.scheduleTimeout(4660, (BluetoothDevice)null, timeout);
            this.notifyDiscoveryStatus(true);
        }
        else {
            final Context context = this.context;
            // The receiver is registered before startDiscovery so the DISCOVERY_STARTED, FOUND and
            // FINISHED broadcasts are not missed; if starting fails it is unregistered again so
            // none stays behind.
            if (this.discoveryReceiver == null && context != null) {
                this.discoveryReceiver = new BluetoothReceiver(this, 2);
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
                intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                intentFilter.addAction("android.bluetooth.device.action.FOUND");
                context.registerReceiver(this.discoveryReceiver, intentFilter);
            }
            final boolean startDiscovery = this.bluetoothAdapter.startDiscovery();
            Logger4.debug(tag, "startDeviceScan", "startDiscovery : " + startDiscovery);
            if (!startDiscovery) {
                if (this.discoveryReceiver != null) {
                    final Context context2 = this.context;
                    if (context2 != null) {
                        context2.unregisterReceiver(this.discoveryReceiver);
                        this.discoveryReceiver = null;
                    }
                }
                return 8194;
            }
            this.scheduleTimeout(4660, (BluetoothDevice)null, timeout);
            this.notifyDiscoveryStatus(true);
        }
        return 0;
    }

    /**
     * Does nothing when preconditions fail. With no BLE scan running it still dispatches a stopped
     * event, so callers get a reply. Errors from stopping are printed and ignored, so the timeout
     * is cancelled and the state reset whenever the checks pass.
     */
    public final void stopBleScan() {
        if (this.checkScanPreconditions("stopBLEScan", true)) {
            return;
        }
        if (!this.bleScanning) {
            final CallbackDispatcher control = this.control;
            control.getClass();
            control.dispatch(new ScanStateEvent(0, true, false));
            return;
        }
        try {
            final BluetoothLeScanner leScanner = this.leScanner;
            if (leScanner != null) {
                leScanner.stopScan(this.scanCallback);
                Logger4.debug(tag, "stopBLEScan", "stopScan");
            } else {
                this.bluetoothAdapter.stopLeScan(this.leScanCallback);
                Logger4.debug(tag, "stopBLEScan", "stopLeScan");
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
        this.cancelTimeout(4661);
        this.notifyDiscoveryStatus(false);
    }

    /**
     * Returns 0, 4113 or 8194 like the start methods. It only asks for cancellation;
     * classicScanning is cleared later by notifyDiscoveryStatus(false). With no discovery running
     * it dispatches a stopped event and returns 0 without touching the timeout.
     */
    public final int stopDeviceScan() {
        if (this.checkScanPreconditions("stopDeviceScan", true)) {
            return 4113;
        }
        if (this.classicScanning) {
            final boolean cancelDiscovery = this.bluetoothAdapter.cancelDiscovery();
            Logger4.error(tag, "stopDeviceScan", "cancelDiscovery = " + cancelDiscovery);
            // A refused cancel returns early and leaves the 4660 timeout pending.
            if (!cancelDiscovery) {
                return 8194;
            }
        }
        else {
            final CallbackDispatcher control = this.control;
            control.getClass();
            control.dispatch(new ScanStateEvent(0, false, false));
            return 0;
        }
        this.cancelTimeout(4660);
        return 0;
    }
}
