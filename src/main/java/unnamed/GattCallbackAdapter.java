/*
 * Receives Android GATT callbacks and routes each one by the mode fixed at construction. Mode 0
 * drives a GattManager connection flow, other modes forward events to a GattEventHandler, and the
 * newer value-carrying, read and PHY callbacks act only for mode 1 and otherwise defer to the base
 * class. In the manager flow, a connect starts service discovery under a timeout message, and
 * discovery schedules a NotifyCharacteristicTask. A matching descriptor write then leads to an MTU
 * request or a stored MTU, and onMtuChanged or that stored value ends in onConnectionReady;
 * disconnects clear cached services, close the GATT and may retry once. The handler flow wraps
 * callbacks in events for BaseDeviceControl and triggers the handler's per-device processing.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * One instance serves one owner, and the owner's runtime type must match the mode. Each branch
 * that uses owner casts it without checking, so a mismatched pair fails with ClassCastException on
 * the first such callback.
 */
public final class GattCallbackAdapter extends BluetoothGattCallback {
    /**
     * A GattManager when mode is 0, a GattEventHandler otherwise; final, so the pairing never
     * changes after construction.
     */
    public final Object owner;
    /**
     * Mode 0 selects the GattManager flow and 1 enables the full handler flow. Any other value
     * reaches the handler flow only in callbacks that switch on case 0 with a default branch; the
     * case-1 callbacks send it to super.
     */
    public final int mode;

    public GattCallbackAdapter(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    /**
     * BluetoothProfile states: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting. In mode
     * 0, state 2 starts discovery and returns before handleConnectionState, while states 0 and 3
     * tear the GATT down and either retry once or fall through to handleConnectionState. Any other
     * state goes straight to handleConnectionState.
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        final GattManager manager;
        switch (mode) {
            case 0: {
                manager = (GattManager) owner;
                // Without the permission the whole callback is dropped, including
                // handleConnectionState; device names and GATT calls below need it on newer
                // Android.
                if (gatt == null || !BluetoothPermissions.hasPermission(manager.context)) {
                    return;
                }
                BluetoothDevice device = gatt.getDevice();
                if (device == null) {
                    return;
                }
                UUID uuid = GattManager.serviceUuid;
                Logger4.log(3, "iw", String.format(Locale.getDefault(), "onConnectionStateChange : device : %s, status = %d, newState = %d.", device.getName(), Integer.valueOf(status), Integer.valueOf(newState)));
                if (newState == 0 || newState == 3 || newState == 2) {
                    ((GattManager) owner).pendingDevice = null;
                    // Connected: the retry counter resets, so a later early failure with status
                    // 133 may retry once again.
                    if (newState == 2) {
                        Log.e("iw", "连接成功!!!!!!!!!!!!");
                        ((GattManager) owner).connectRetryCount = 0;
                        // The discovery result arrives asynchronously in onServicesDiscovered;
                        // false means the request was not queued at all.
                        boolean discoverServices = gatt.discoverServices();
                        Logger4.log(2, "iw", "onConnectionStateChange >> discoverServices : " + discoverServices);
                        GattManager gattManager = (GattManager) owner;
                        String deviceAddress = device.getAddress();
                        // An invalid address registers no BleDevice, but discovery still proceeds
                        // and the timeout is still posted.
                        if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                            Integer num = gattManager.connectTypeMap.get(deviceAddress);
                            // The transport falls back to 2 when no connect type was recorded for
                            // the address; reconnect below uses the same default.
                            int transport = num != null ? num : 2;
                            BleDevice bleDevice = new BleDevice(gattManager.context, gatt, transport);
                            bleDevice.connectedTime = System.currentTimeMillis();
                            ((GattManager) owner).connectedDevices.put(deviceAddress, bleDevice);
                            // currentDevice keeps the first connected device; later connections
                            // leave it alone while it is set.
                            if (gattManager.currentDevice == null) {
                                gattManager.currentDevice = gatt.getDevice();
                            }
                            Logger4.log(3, "iw", "putConnectedGattInMap >>>>>>>>>>>>> start");
                            Iterator<String> it = gattManager.connectedDevices.keySet().iterator();
                            while (it.hasNext()) {
                                Logger4.log(2, "iw", "putConnectedGattInMap >>>>>>>>>>>>> " + it.next());
                            }
                            Logger4.log(3, "iw", "putConnectedGattInMap >>>>>>>>>>>>> end");
                        }
                        // 4117 is removed first so at most one is pending; onServicesDiscovered
                        // removes it again, so it only fires if no discovery result arrives within
                        // 6000 ms.
                        if (discoverServices) {
                            ((GattManager) owner).handler.removeMessages(4117);
                            ((GattManager) owner).handler.sendMessageDelayed(((GattManager) owner).handler.obtainMessage(4117, device), 6000L);
                            return;
                        } else {
                            ((GattManager) owner).handleServicesFailed(device);
                            return;
                        }
                    }
                    ((GattManager) owner).handleDisconnect(device);
                    // Without the permission the cache refresh is skipped, but close still runs.
                    if (BluetoothPermissions.hasPermission(((GattManager) owner).context)) {
                        try {
                            // Hidden API: clears the cached GATT services of the device
                            gatt.getClass().getMethod("refresh").invoke(gatt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // After close this gatt must not be used again; any retry below goes through
                    // reconnect.
                    gatt.close();
                    // Elapsed time since connectStartTime decides whether the failure counts as an
                    // early connect failure.
                    long usedConnectTime = System.currentTimeMillis() - ((GattManager) owner).connectStartTime;
                    UUID uuid2 = GattManager.serviceUuid;
                    Logger4.log(2, "iw", "onConnectionStateChange >> usedConnectTime = " + usedConnectTime + ", limit time = 5000");
                    // For example, status 133 after 1200 ms with connectRetryCount 0 sets the
                    // count to 1, reconnects and returns. A second such failure finds count 1,
                    // resets it to 0 and falls through to handleConnectionState. Status 133 after
                    // 5000 ms or more never retries.
                    if (status == 133 && usedConnectTime < 5000) {
                        GattManager gattManager = (GattManager) owner;
                        int retryCount = gattManager.connectRetryCount;
                        if (retryCount < 1) {
                            gattManager.connectRetryCount = retryCount + 1;
                            String address = device.getAddress();
                            Integer connectType = gattManager.connectTypeMap.get(address);
                            gattManager.reconnect(device, connectType != null ? connectType : 2);
                            return;
                        }
                        gattManager.connectRetryCount = 0;
                    }
                }
                ((GattManager) owner).handleConnectionState(device, newState);
                return;
            }
            // Handler flow: every state change, including connecting, is dispatched as an event
            // before the handler decides whether to run its per-device processing.
            default:
                if (gatt != null) {
                    if (gatt.getDevice() == null) {
                        return;
                    }
                    final GattEventHandler eventHandler = (GattEventHandler) owner;
                    final BluetoothDevice device2 = gatt.getDevice();
                    Logger4.logMethod(eventHandler.tag, "onConnectionStateChange", "device: " + eventHandler.deviceName(device2) + ", status = " + status + ", newState = " + newState + ".");
                    BaseDeviceControl baseDeviceControl = eventHandler.control;
                    baseDeviceControl.getClass();
                    // The last argument 0 marks a connection-state event; onMtuChanged builds the
                    // same event type with 1.
                    baseDeviceControl.dispatch(new GattConnectionStateEvent(gatt, status, newState, 0));
                    BluetoothDevice btDevice2 = gatt.getDevice();
                    // processDevice is skipped when the handler reports handleBleConnection as
                    // already handled for this device.
                    if (!eventHandler.isHandled("handleBleConnection", btDevice2)) {
                        eventHandler.processDevice(btDevice2);
                    }
                }
        }
    }

    /**
     * Mode 0 feeds the write result into the device's send queue and then notifies the listener.
     * Other modes log the write with resolved UUID names and dispatch a
     * GattCharacteristicWriteEvent.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (this.mode) {
            case 0:
                GattManager gattManager = (GattManager) this.owner;
                if (gatt == null || gatt.getDevice() == null || characteristic == null) {
                    return;
                }
                // Without permission the write result is dropped, so neither the send queue nor
                // the listener sees it.
                if (BluetoothPermissions.hasPermission(gattManager.context)) {
                    BluetoothDevice device = gatt.getDevice();
                    UUID charUuid = characteristic.getUuid();
                    BluetoothGattService service = characteristic.getService();
                    // A characteristic without a service leaves serviceUuid null in the log, the
                    // queued result and the listener call.
                    UUID serviceUuid = service != null ? service.getUuid() : null;
                    byte[] data = characteristic.getValue();
                    UUID uuid = GattManager.serviceUuid;
                    Logger4.log(2, "iw", String.format(Locale.getDefault(), "onCharacteristicWrite : device : %s, " + "serviceUuid = %s, characteristicUuid = %s, " + "status = %d, \n" + "data : [%s]", gattManager.describeDevice(device), serviceUuid, charUuid, Integer.valueOf(status), HexFormatter.toHex(data)));
                    BleDevice sendDataHandler = gattManager.getBleDevice(gatt.getDevice());
                    if (sendDataHandler != null) {
                        GattWriteResult result = new GattWriteResult(gatt, serviceUuid, charUuid, data, null);
                        result.status = status;
                        // The result is enqueued only while the BleDevice still holds this same
                        // gatt, so a callback from a replaced connection does not feed the current
                        // send thread. Without a send thread the result is discarded.
                        if (sendDataHandler.sendDataThread != null && sendDataHandler.gatt.equals(gatt)) {
                            sendDataHandler.sendDataThread.enqueue(result);
                        }
                    }

                    // The listener is called whether or not a BleDevice was found for the device.
                    gattManager.listener.onCharacteristicWrite(device, serviceUuid, charUuid, data, status);
                }
                return;
            // The handler flow needs a device and a service on the characteristic; only then is
            // the write logged and dispatched.
            default:
                if (gatt != null) {
                    if (gatt.getDevice() == null) {
                        return;
                    }
                    if (characteristic != null) {
                        if (characteristic.getService() == null) {
                            return;
                        }
                        final GattEventHandler eventHandler2 = (GattEventHandler) this.owner;
                        gatt.getDevice();
                        UUID serviceUuid2 = characteristic.getService().getUuid();
                        UUID charUuid2 = characteristic.getUuid();
                        byte[] data2 = characteristic.getValue();
                        Logger4.logMethod(eventHandler2.tag, "onCharacteristicWrite", ">>> device = " + DeviceFilter.deviceLabel(eventHandler2.context, gatt.getDevice(), false) + ", service = " + UuidNameResolver.resolve(serviceUuid2) + ", characteristic = " + UuidNameResolver.resolve(charUuid2) + ", status = " + status + ",\n data : [" + HexFormatter.toHex(data2) + "].");
                        BaseDeviceControl baseDeviceControl3 = eventHandler2.control;
                        baseDeviceControl3.getClass();
                        GattCharacteristicWriteEvent writeEvent = new GattCharacteristicWriteEvent(gatt, characteristic, status, 0);
                        baseDeviceControl3.dispatch(writeEvent);
                    }
                }
        }
    }

    /**
     * Mode 0 cancels the discovery timeout, forwards the raw result and logs the service tree. On
     * success it looks for the expected service with both characteristics to start notification
     * setup, and anything else ends in handleServicesFailed. Other modes clear the handler's 12290
     * entry, log a property-annotated report and dispatch a GattServicesDiscoveredEvent.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        int writeProp;
        switch (this.mode) {
            case 0: {
                GattManager manager = (GattManager) this.owner;
                Handler handler = manager.handler;
                Context context = manager.context;
                if (gatt == null || !BluetoothPermissions.hasPermission(context)) {
                    return;
                }
                BluetoothDevice device = gatt.getDevice();
                if (device == null) {
                    return;
                }
                // Cancels the 6000 ms message posted after discoverServices, whatever the status.
                handler.removeMessages(4117);
                // The listener sees every discovery result, failures included, before the service
                // check.
                manager.listener.onServicesDiscovered(device, status, gatt.getServices());
                boolean hasService = false;
                // Status 0 is GATT_SUCCESS; any other status leaves hasService false and ends in
                // handleServicesFailed.
                if (status == 0) {
                    // The service dump below is logging only and does not affect hasService.
                    if (BluetoothPermissions.hasPermission(context)) {
                        Locale openGattServer = Locale.getDefault();
                        Object[] logTag = new Object[2];
                        logTag[0] = DeviceFilter.deviceLabel(context, device, true);
                        logTag[1] = Integer.valueOf(status);
                        Logger4.log(2, "ble", String.format(openGattServer, "[[============================Bluetooth[%s], Discovery Services status[%d]=================================]]\n", logTag));
                        List<BluetoothGattService> serviceList = gatt.getServices();
                        if (serviceList != null) {
                            Logger4.log(2, "ble", "[[======Service Size:" + serviceList.size() + "======================\n");
                            Iterator<BluetoothGattService> it = serviceList.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                BluetoothGattService service = it.next();
                                if (service != null) {
                                    UUID serviceUuid = service.getUuid();
                                    Logger4.log(2, "ble", "[[======Service:" + serviceUuid + "======================\n");
                                    List<BluetoothGattCharacteristic> charList = service.getCharacteristics();
                                    if (charList != null) {
                                        Logger4.log(2, "ble", "[[[[=============characteristics Size:" + charList.size() + "======================\n");
                                        for (BluetoothGattCharacteristic ch : charList) {
                                            if (ch != null) {
                                                Logger4.log(2, "ble", "[[[[=============characteristic:" + ch.getUuid() + "," + "write type : " + ch.getWriteType() + "======================\n");
                                                List<BluetoothGattDescriptor> descriptors = ch.getDescriptors();
                                                if (descriptors != null) {
                                                    Logger4.log(2, "ble", "[[[[[[=============descriptors Size:" + descriptors.size() + "======================\n");
                                                    for (BluetoothGattDescriptor d : descriptors) {
                                                        if (d != null) {
                                                            Logger4.log(2, "ble", "[[[[[[=============descriptor:" + d.getUuid() + "," + "permission:" + d.getPermissions() + "\nvalue : " + HexFormatter.toHex(d.getValue()) + "======================\n");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Logger4.log(2, "ble", "[[============================Bluetooth[" + DeviceFilter.deviceLabel(context, device, true) + "] Services show End=================================]]\n");
                    }
                    UUID uuid = GattManager.serviceUuid;
                    Log.e("iw", "onServicesDiscovered type = " + device.getType());
                    // Picks the first service whose UUID is serviceUuid and that holds both
                    // notifyCharUuid and secondaryCharUuid. A service with the right UUID but
                    // lacking either characteristic is skipped, and the search goes on.
                    for (BluetoothGattService btService : gatt.getServices()) {
                        UUID srv = GattManager.serviceUuid;
                        if (srv.equals(btService.getUuid())) {
                            UUID notifyUuid = GattManager.notifyCharUuid;
                            if (btService.getCharacteristic(notifyUuid) != null) {
                                UUID secChar = GattManager.secondaryCharUuid;
                                if (btService.getCharacteristic(secChar) != null) {
                                    Logger4.log(3, "iw", "start NotifyCharacteristicRunnable...");
                                    // The task targets secondaryCharUuid; notifyCharUuid only has
                                    // to exist. The task is kept in pendingNotify so
                                    // onDescriptorWrite can match its descriptor write and re-post
                                    // it on failure.
                                    manager.pendingNotify = new NotifyCharacteristicTask(manager, gatt, srv, secChar);
                                    // Posted rather than run inline, so notification setup runs on
                                    // the manager handler's thread.
                                    handler.post(manager.pendingNotify);
                                    hasService = true;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    hasService = false;
                }
                UUID uuid2 = GattManager.serviceUuid;
                Logger4.log(3, "iw", "onServicesDiscovered : " + hasService);
                // Without a match, or after a failed status, connection setup is abandoned through
                // handleServicesFailed.
                if (!hasService) {
                    manager.handleServicesFailed(device);
                    return;
                }
                return;
            }
            // Handler flow: logging depends on permission, but the event and processing do not.
            default:
                if (gatt != null) {
                    if (gatt.getDevice() == null) {
                        return;
                    }
                    final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                    final BluetoothDevice device = gatt.getDevice();
                    // Clears the handler's pending 12290 entry as soon as any discovery result
                    // arrives, success or not.
                    eventHandler.clearPending(12290);
                    Context context = eventHandler.context;
                    // The report is built only with a device and connect permission; the event
                    // below is dispatched either way.
                    if (device != null && BleUtils.hasConnectPermission(context)) {
                        StringBuilder report = new StringBuilder();
                        Locale locale = Locale.ENGLISH;
                        report.append("\n[[====\tBluetooth[").append(DeviceFilter.deviceLabel(context, device, true)).append("], status[").append(status).append("]\t====]]\n");
                        List<BluetoothGattService> services = gatt.getServices();
                        if (services != null) {
                            report.append((CharSequence) ("[[====\tService Size: [" + services.size() + "]\t====]]\n"));
                            for (BluetoothGattService service : services) {
                                if (service != null) {
                                    report.append((CharSequence) ("[[====\tService: [" + UuidNameResolver.resolve(service.getUuid()) + "]\t====]]\n"));
                                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                                    if (characteristics != null) {
                                        report.append((CharSequence) ("[[[[====\tCharacteristics Size: [" + characteristics.size() + "]\t====]]]]\n"));
                                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                                            if (characteristic != null) {
                                                String resolve = UuidNameResolver.resolve(characteristic.getUuid());
                                                // getProperties returns the standard GATT property
                                                // bitmask, and each bit is tested on its own and
                                                // named in ascending bit order. A separator is added
                                                // only after an earlier name; for example, 0x1A (2 +
                                                // 8 + 16) yields "READ, WRITE, NOTIFY".
                                                writeProp = characteristic.getProperties();
                                                StringBuilder propertyNames = new StringBuilder();
                                                if (DeviceFilter.hasFlag(writeProp, 1)) {
                                                    propertyNames.append("BROADCAST");
                                                }
                                                if (DeviceFilter.hasFlag(writeProp, 2)) {
                                                    if (propertyNames.length() > 0) {
                                                        propertyNames.append((CharSequence) ", ");
                                                    }
                                                    propertyNames.append("READ");
                                                }
                                                if (DeviceFilter.hasFlag(writeProp, 4)) {
                                                    if (propertyNames.length() > 0) {
                                                        propertyNames.append((CharSequence) ", ");
                                                    }
                                                    propertyNames.append("WRITE NO RESPONSE");
                                                }
                                                if (DeviceFilter.hasFlag(writeProp, 8)) {
                                                    if (propertyNames.length() > 0) {
                                                        propertyNames.append((CharSequence) ", ");
                                                    }
                                                    propertyNames.append("WRITE");
                                                }
                                                if (DeviceFilter.hasFlag(writeProp, 16)) {
                                                    if (propertyNames.length() > 0) {
                                                        propertyNames.append((CharSequence) ", ");
                                                    }
                                                    propertyNames.append("NOTIFY");
                                                }
                                                if (DeviceFilter.hasFlag(writeProp, 32)) {
                                                    if (propertyNames.length() > 0) {
                                                        propertyNames.append((CharSequence) ", ");
                                                    }
                                                    propertyNames.append("INDICATE");
                                                }
                                                if (DeviceFilter.hasFlag(writeProp, 64)) {
                                                    if (propertyNames.length() > 0) {
                                                        propertyNames.append((CharSequence) ", ");
                                                    }
                                                    propertyNames.append("SIGNED WRITE");
                                                }
                                                if (DeviceFilter.hasFlag(writeProp, 128)) {
                                                    if (propertyNames.length() > 0) {
                                                        propertyNames.append((CharSequence) ", ");
                                                    }
                                                    propertyNames.append("EXTENDED PROPS");
                                                }
                                                String propertiesText = propertyNames.toString();
                                                Locale characteristicLocale = Locale.ENGLISH;
                                                report.append("[[[[====\tCharacteristic: [" + resolve + "], " + propertiesText + "\t====]]]]\n");
                                                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                                if (descriptors != null) {
                                                    report.append((CharSequence) ("[[[[[[====\tDescriptors Size: [" + descriptors.size() + "]\t====]]]]]]\n"));
                                                    for (BluetoothGattDescriptor descriptor : descriptors) {
                                                        if (descriptor != null) {
                                                            String resolve2 = UuidNameResolver.resolve(descriptor.getUuid());
                                                            String dataHex = HexFormatter.toHex(descriptor.getValue());
                                                            Locale descriptorLocale = Locale.ENGLISH;
                                                            report.append("[[[[[[====\tDescriptor: [" + resolve2 + "], value : [" + dataHex + "]\t====]]]]]]\n");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Locale endLocale = Locale.ENGLISH;
                        report.append("[[====\tBluetooth[").append(DeviceFilter.deviceLabel(context, device, true)).append("] Services show End\t====]]");
                        // The whole report goes out as a single log entry under the BluetoothUtil
                        // tag.
                        Logger4.logMethodDetail("BluetoothUtil", "printBleGattServices", report.toString());
                    }

                    BaseDeviceControl baseDeviceControl2 = eventHandler.control;
                    baseDeviceControl2.getClass();
                    // Dispatched whatever the status; processDevice follows only when the service
                    // list is non-null.
                    baseDeviceControl2.dispatch(new GattServicesDiscoveredEvent(gatt, status, 0));
                    if (gatt.getServices() != null) {
                        if (gatt.getDevice() != null) {
                            eventHandler.processDevice(gatt.getDevice());
                        }
                    }
                }
        }
    }

    /**
     * Both flows convert the ATT MTU to payload size by subtracting the 3-byte ATT header; for
     * example, 512 becomes 509.
     */
    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        GattManager gattManager;
        switch (this.mode) {
            case 0: {
                gattManager = (GattManager) this.owner;
                if (gatt == null || !BluetoothPermissions.hasPermission(gattManager.context)) {
                    return;
                }
                BluetoothDevice device = gatt.getDevice();
                if (device == null) {
                    return;
                }
                UUID uuid = GattManager.serviceUuid;
                Logger4.log(2, "iw", String.format(Locale.getDefault(), "onMtuChanged : device : %s, mtu = %d, status = %d", gattManager.describeDevice(device), Integer.valueOf(mtu), Integer.valueOf(status)));
                // The listener receives the raw MTU, before the 3-byte reduction.
                gattManager.listener.onMtuChanged(device, mtu, status);
                BleDevice findByGatt = gattManager.getBleDevice(device);
                // A failed MTU exchange stops here: no mtu is stored, and onConnectionReady is not
                // called from this path.
                if (status == 0) {
                    mtu -= 3;
                    // 4116 is posted in onDescriptorWrite after requestMtu, so an MTU change
                    // arriving while it is not pending does not complete the connection. The
                    // stored mtu is the payload size; for example, 247 is stored as 244.
                    if (findByGatt != null && gattManager.handler.hasMessages(4116)) {
                        findByGatt.mtu = mtu;
                        Logger4.log(3, "iw", "-onMtuChanged- handleBleConnectedEvent");
                        Log.e("iw", "run handleBleConnectedEvent 3");
                        gattManager.onConnectionReady(device);
                        return;
                    }
                    return;
                }
                return;
            }
            // Handler flow: the MTU is dispatched in both raw and payload form around the
            // handler's processing.
            default: {
                if (gatt == null) {
                    return;
                }
                if (gatt.getDevice() == null) {
                    return;
                }
                final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                BluetoothDevice device = gatt.getDevice();

                int realMtu = mtu - 3;
                Logger4.logMethod(eventHandler.tag, "onMtuChanged", "device : " + eventHandler.deviceName(device) + ", real mtu = " + realMtu + ", status = " + status);
                BaseDeviceControl baseDeviceControl6 = eventHandler.control;
                baseDeviceControl6.getClass();
                // The first event carries the raw mtu with this gatt, and the last carries the
                // payload size with a null gatt. Both use marker 1, while connection-state events
                // use 0.
                baseDeviceControl6.dispatch(new GattConnectionStateEvent(gatt, mtu, status, 1));

                Handler handler = eventHandler.timeoutHandler;
                handler.hasMessages(12291);
                // Clears the handler's pending 12291 entry whatever the status.
                eventHandler.clearPending(12291);
                eventHandler.processDevice(device);
                eventHandler.processDevice(device);
                baseDeviceControl6.getClass();
                baseDeviceControl6.dispatch(new GattConnectionStateEvent(null, realMtu, status, 1));
            }
        }
    }

    /**
     * Value-less notification callback. Mode 0 logs the notification and forwards it to the
     * listener with the service UUID, which is null when the characteristic has no service. Other
     * modes pass characteristic.getValue() to dispatchChanged.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        switch (this.mode) {
            case 0: {
                final GattManager manager = (GattManager) owner;
                if (gatt != null && BluetoothPermissions.hasPermission(manager.context)) {
                    BluetoothDevice device = gatt.getDevice();
                    if (device != null && characteristic != null) {
                        UUID charUuid = characteristic.getUuid();
                        byte[] value = characteristic.getValue();
                        BluetoothGattService service = characteristic.getService();
                        UUID serviceUuid = service != null ? service.getUuid() : null;
                        UUID uuid = GattManager.serviceUuid;
                        Logger4.log(2, "iw", String.format(Locale.getDefault(), "onCharacteristicChanged : deice : %s, " + "serviceUuid = %s, characteristicUuid = %s, " + "\n" + "data : [%s]", manager.describeDevice(device), serviceUuid, charUuid, HexFormatter.toHex(value)));
                        manager.listener.onCharacteristicChanged(device, serviceUuid, charUuid, value);
                    }
                }
                return;
            }
            default:
                // In the handler flow, notifications whose characteristic lacks a service are
                // dropped.
                if (gatt != null && gatt.getDevice() != null && characteristic != null && characteristic.getService() != null) {
                    ((GattEventHandler) owner).dispatchChanged(gatt, characteristic, characteristic.getValue());
                }
                return;
        }
    }

    /**
     * Overload that carries the notified value directly. Mode 1 dispatches a PayloadCallback and
     * then passes the same value to dispatchChanged; every other mode, 0 included, defers to the
     * base class.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        switch (this.mode) {
            case 1: {
                final GattEventHandler eventHandler = (GattEventHandler) owner;
                BaseDeviceControl baseDeviceControl = eventHandler.control;
                baseDeviceControl.getClass();
                PayloadCallback payloadCallback = new PayloadCallback(gatt, characteristic, value, 8);
                baseDeviceControl.dispatch(payloadCallback);
                eventHandler.dispatchChanged(gatt, characteristic, value);
                return;
            }
            default:
                super.onCharacteristicChanged(gatt, characteristic, value);
                return;
        }
    }

    /**
     * Mode 0 completes notification setup: a write on the pendingNotify descriptor moves on to MTU
     * handling on success, or re-posts the task on failure. Other modes dispatch a
     * GattDescriptorEvent and flush Logger2 when the handler's pending queue has a head element.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        switch (this.mode) {
            case 0: {
                GattManager manager = (GattManager) this.owner;
                Handler handler = manager.handler;
                ScanController listener = manager.listener;

                Context context = manager.context;

                UUID uuid = GattManager.serviceUuid;
                Log.e("iw", "onDescriptorWrite gatt=" + gatt + ",descriptor==" + descriptor + ",status==" + status);
                Log.e("iw", "onDescriptorWrite 1");
                if (gatt == null || !BluetoothPermissions.hasPermission(context)) {
                    return;
                }
                Log.e("iw", "onDescriptorWrite 2");
                BluetoothDevice device = gatt.getDevice();
                if (device == null || descriptor == null) {
                    return;
                }
                Log.e("iw", "onDescriptorWrite 3");
                BluetoothGattCharacteristic btChar = descriptor.getCharacteristic();
                UUID btService = null;
                UUID btCharUuid = null;
                if (btChar != null) {
                    btCharUuid = btChar.getUuid();
                    BluetoothGattService service = btChar.getService();
                    if (service != null) {
                        btService = service.getUuid();
                    }
                }
                Logger4.log(3, "iw", String.format(Locale.getDefault(),
                        "onDescriptorWrite : device : %s, serviceUuid = %s, characteristicUuid = %s, descriptor = %s, status = %d",
                        manager.describeDevice(device), btService, btCharUuid, descriptor.getUuid(), Integer.valueOf(status)));
                // The listener is told about every descriptor write, matched or not, before the
                // pendingNotify check.
                listener.onDescriptorWrite(device, btService, btCharUuid, status);
                NotifyCharacteristicTask notifyTask = manager.pendingNotify;
                if (notifyTask != null) {
                    // Only a write on the exact device, service, characteristic and descriptor of
                    // the pending task counts; other descriptor writes leave pendingNotify
                    // untouched.
                    if (DeviceFilter.sameDevice(device, notifyTask.gatt.getDevice()) && btService != null && btService.equals(manager.pendingNotify.serviceUuid) && btCharUuid != null && btCharUuid.equals(manager.pendingNotify.characteristicUuid) && descriptor.getUuid() != null && descriptor.getUuid().equals(manager.pendingNotify.descriptorUuid)) {
                        if (status == 0) {
                            // Cleared on success so later descriptor writes cannot match the
                            // finished task.
                            manager.pendingNotify = null;
                            BleDevice bleDevice = manager.getBleDevice(device);
                            // The preferred payload size comes from settings, defaulting to 509
                            // and capped at 509. For example, a stored 600 becomes 509 and a
                            // stored 185 stays 185.
                            int storedMtu = ((SharedPreferences) manager.settings.preferences).getInt("ble_mtu_value", 509);
                            int defaultMtu = storedMtu > 509 ? 509 : storedMtu;
                            // For a device whose transport is 1, no MTU exchange is made. The
                            // capped value is stored as-is, and the listener gets it plus 3, the
                            // raw form onMtuChanged would report.
                            if (bleDevice != null && bleDevice.transport == 1) {
                                bleDevice.mtu = defaultMtu;
                                listener.onMtuChanged(device, defaultMtu + 3, status);
                                manager.onConnectionReady(device);
                            } else {
                                if (!BluetoothPermissions.hasPermission(context)) {
                                    Logger4.log(4, "iw", "-startChangeMtu- param is error.");
                                } else {
                                    BluetoothDevice gattDevice = gatt.getDevice();
                                    if (gattDevice == null) {
                                        Logger4.log(4, "iw", "-startChangeMtu- device is null.");
                                    } else if (handler.hasMessages(4116)) {
                                        Logger4.log(4, "iw", "-startChangeMtu- Adjusting the MTU for BLE");
                                    } else {
                                        boolean ret = false;
                                        // A value of 20 or less skips the request, so ret stays
                                        // false and the connection is reported ready at once.
                                        // Otherwise the request asks for payload plus 3; for
                                        // example, 509 requests 512.
                                        if (defaultMtu > 20) {
                                            ret = gatt.requestMtu(defaultMtu + 3);
                                        }

                                        Logger4.log(2, "iw", "-startChangeMtu- ret = " + ret);
                                        if (ret) {
                                            // A 6000 ms message; onMtuChanged completes the
                                            // connection only while it is still pending.
                                            handler.sendMessageDelayed(handler.obtainMessage(4116, gattDevice), 6000L);
                                        } else {
                                            // If the request was not sent, setup completes with
                                            // the BleDevice's mtu left unchanged.
                                            manager.onConnectionReady(gattDevice);
                                        }
                                    }
                                }
                                Log.e("iw", "run handleBleConnectedEvent 2");
                            }
                        } else {
                            // On failure of the matching write, the same task is re-posted after
                            // 100 ms while retryCount is below 3. That allows at most three
                            // re-posts, and the next failure ends in handleServicesFailed.
                            notifyTask = manager.pendingNotify;
                            int retryCount = notifyTask.retryCount;
                            if (retryCount < 3) {
                                notifyTask.retryCount = retryCount + 1;
                                handler.postDelayed(manager.pendingNotify, 100L);
                            } else {
                                manager.handleServicesFailed(device);
                            }
                        }
                    }
                }

                return;
            }
            // Handler flow: requires a device and a characteristic on the descriptor.
            default:
                if (gatt != null) {
                    if (gatt.getDevice() == null) {
                        return;
                    }
                    if (descriptor != null) {
                        if (descriptor.getCharacteristic() == null) {
                            return;
                        }
                        final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                        final BluetoothDevice device = gatt.getDevice();
                        BaseDeviceControl baseDeviceControl4 = eventHandler.control;
                        baseDeviceControl4.getClass();
                        // Marker 1 here; onDescriptorRead builds the same event type with 0.
                        GattDescriptorEvent descEvent = new GattDescriptorEvent(gatt, descriptor, status, 1);
                        baseDeviceControl4.dispatch(descEvent);

                        BluetoothGattCharacteristic btChar2 = descriptor.getCharacteristic();
                        UUID btCharUuid = null;
                        UUID btSvcUuid = null;
                        if (btChar2 != null) {
                            btCharUuid = btChar2.getUuid();
                            btSvcUuid = btChar2.getService().getUuid();
                        }

                        Logger4.logMethodDetail(eventHandler.tag, "onDescriptorWrite", "device: " + device + ", serviceUUID: " + UuidNameResolver.resolve(btSvcUuid) + ", characteristicUuid: " + UuidNameResolver.resolve(btCharUuid) + ", status = " + status + ".");
                        // Only the head of the pending queue is examined; peek leaves the queue
                        // unchanged.
                        LinkedList<?> taskQueue = eventHandler.pendingQueue;
                        if (!taskQueue.isEmpty()) {
                            Object taskQueueElement = taskQueue.peek();
                            if (taskQueueElement != null) {
                                Logger2.flush();
                            }
                        }
                    }
                }
        }
    }

    /**
     * Mode 1 dispatches a GattReadCallback and then passes the supplied value to dispatchRead;
     * other modes defer to the base class.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        switch (this.mode) {
            case 1: {
                final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                BaseDeviceControl baseDeviceControl = eventHandler.control;
                baseDeviceControl.getClass();
                GattReadCallback gattReadCallback = new GattReadCallback(status, 1, gatt, characteristic, value);
                baseDeviceControl.dispatch(gattReadCallback);
                eventHandler.dispatchRead(gatt, characteristic, value, status);
                return;
            }
            default:
                super.onCharacteristicRead(gatt, characteristic, value, status);
                return;
        }
    }

    /**
     * Mode 1 wraps the read in a GattReadCallback built from the descriptor and the supplied data;
     * no further handler call follows.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] data) {
        switch (this.mode) {
            case 1: {
                final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                BaseDeviceControl baseDeviceControl = eventHandler.control;
                baseDeviceControl.getClass();
                GattReadCallback gattReadCallback = new GattReadCallback(gatt, descriptor, status, data);
                baseDeviceControl.dispatch(gattReadCallback);
                return;
            }
            default:
                super.onDescriptorRead(gatt, descriptor, status, data);
                return;
        }
    }

    /**
     * Mode 1 dispatches a GattDescriptorEvent with marker 0, where the descriptor-write path uses
     * 1.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        switch (this.mode) {
            case 1: {
                final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                BaseDeviceControl baseDeviceControl = eventHandler.control;
                baseDeviceControl.getClass();
                GattDescriptorEvent descEvent = new GattDescriptorEvent(gatt, descriptor, status, 0);
                baseDeviceControl.dispatch(descEvent);
                return;
            }
            default:
                super.onDescriptorRead(gatt, descriptor, status);
                return;
        }
    }

    /**
     * Older read callback. In mode 1 the value comes from characteristic.getValue(), and reads
     * whose gatt has no device or whose characteristic has no service are dropped; a null gatt or
     * characteristic is ignored.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (this.mode) {
            case 1:
                if (gatt != null) {
                    if (gatt.getDevice() == null) {return;}
                    if (characteristic != null) {
                        if (characteristic.getService() == null) {return;}
                        final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                        byte[] data = characteristic.getValue();
                        eventHandler.dispatchRead(gatt, characteristic, data, status);
                    }
                }
                return;
            default:
                super.onCharacteristicRead(gatt, characteristic, status);
                return;
        }
    }

    /**
     * Mode 1 logs the new transmit and receive PHYs and dispatches a GattPhyEvent marked 1;
     * onPhyRead uses 0 with the same event type.
     */
    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        switch (this.mode) {
            case 1: {
                final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                Locale locale = Locale.ENGLISH;
                Logger4.logMethodDetail(eventHandler.tag, "onPhyUpdate", "txPhy = " + txPhy + ", rxPhy = " + rxPhy + ", status = " + status);
                BaseDeviceControl baseDeviceControl = eventHandler.control;
                baseDeviceControl.getClass();
                GattPhyEvent phyEvent = new GattPhyEvent(gatt, txPhy, rxPhy, status, 1);
                baseDeviceControl.dispatch(phyEvent);
                return;
            }
            default:
                super.onPhyUpdate(gatt, txPhy, rxPhy, status);
                return;
        }
    }

    /**
     * Mode 1 logs the current PHYs and dispatches a GattPhyEvent marked 0; other modes defer to
     * the base class.
     */
    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        switch (this.mode) {
            case 1: {
                final GattEventHandler eventHandler = (GattEventHandler) this.owner;
                Locale locale = Locale.ENGLISH;
                Logger4.logMethodDetail(eventHandler.tag, "onPhyRead", "txPhy = " + txPhy + ", rxPhy = " + rxPhy + ", status = " + status);
                BaseDeviceControl baseDeviceControl = eventHandler.control;
                baseDeviceControl.getClass();
                GattPhyEvent phyEvent = new GattPhyEvent(gatt, txPhy, rxPhy, status, 0);
                baseDeviceControl.dispatch(phyEvent);
                return;
            }
            default:
                super.onPhyRead(gatt, txPhy, rxPhy, status);
                return;
        }
    }
}
