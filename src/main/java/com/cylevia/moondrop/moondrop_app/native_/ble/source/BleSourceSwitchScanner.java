package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.Collections;

/**
 * Scans for switches advertising the source-switch service, for at most timeoutMs, one scan at a
 * time. Stopping (by call, timeout or failure) reports onScanStopped once.
 */
public final class BleSourceSwitchScanner {
    /**
     * Length of the manufacturer data that carries the switch's ids: protocolId u8,
     * protocolVersion u8, productId u16 LE, classicAddressHash u32 LE; the company id is the
     * manufacturer-data key.
     */
    private static final int MANUFACTURER_DATA_LENGTH = 8;

    public interface Callback {
        void onDeviceFound(BleSourceScanResult result);

        void onError(BleSourceSwitchError error, String message);

        void onScanFailed(int errorCode);

        void onScanStopped();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::stopScan;
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private Callback callback;

    public BleSourceSwitchScanner(Context context) {
        this.context = context;
    }

    /** A scan already running is stopped first. Errors before the scan starts come synchronously. */
    public void startScan(long timeoutMs, Callback callback) {
        stopScan();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            callback.onError(BleSourceSwitchError.BLUETOOTH_UNAVAILABLE, "Bluetooth is unavailable or off");
            return;
        }
        if (!BleSourceSwitchPermissions.INSTANCE.hasScanPermission(context)) {
            callback.onError(BleSourceSwitchError.PERMISSION_DENIED, "Bluetooth scan permission is not granted");
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onError(BleSourceSwitchError.BLUETOOTH_UNAVAILABLE, "BLE scanning is unavailable");
            return;
        }
        ScanCallback nextCallback = new BleSourceSwitchScanner$startScan$nextCallback$1(callback, this);
        this.leScanner = scanner;
        this.scanCallback = nextCallback;
        this.callback = callback;
        mainHandler.postDelayed(timeout, timeoutMs);
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleSourceSwitchUuids.INSTANCE.getSERVICE())).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            scanner.startScan(Collections.singletonList(filter), settings, nextCallback);
        } catch (SecurityException e) {
            stopScan();
            callback.onError(BleSourceSwitchError.PERMISSION_DENIED, e.getMessage());
        }
    }

    public void stopScan() {
        ScanCallback active = scanCallback;
        if (active == null) {
            return;
        }
        Callback stopped = callback;
        BluetoothLeScanner scanner = leScanner;
        scanCallback = null;
        callback = null;
        leScanner = null;
        mainHandler.removeCallbacks(timeout);
        try {
            scanner.stopScan(active);
        } catch (SecurityException | IllegalStateException e) {
            // Bluetooth went off or the permission went away: the platform scan is over anyway.
        }
        stopped.onScanStopped();
    }

    /** Fields of the manufacturer data stay null when it is absent or shorter than its layout. */
    BleSourceScanResult toSourceScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        SparseArray<byte[]> manufacturerData = record != null ? record.getManufacturerSpecificData() : null;
        Integer companyId = null;
        byte[] data = null;
        if (manufacturerData != null && manufacturerData.size() > 0) {
            companyId = manufacturerData.keyAt(0);
            data = manufacturerData.valueAt(0);
        }
        boolean full = data != null && data.length >= MANUFACTURER_DATA_LENGTH;
        return new BleSourceScanResult(
                result.getDevice(),
                record != null ? record.getDeviceName() : null,
                result.getRssi(),
                companyId,
                full ? BleProtocolBytesKt.u8(data[0]) : null,
                full ? BleProtocolBytesKt.u8(data[1]) : null,
                full ? BleProtocolBytesKt.u16LittleEndian(data, 2) : null,
                full ? (BleProtocolBytesKt.u16LittleEndian(data, 4) | (long) BleProtocolBytesKt.u16LittleEndian(data, 6) << 16) : null,
                data);
    }
}
