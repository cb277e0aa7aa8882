/*
 * Routes Android Handler messages to one owner object, picked by the kind fixed at construction: 0
 * drives a GattManager, 1 an OtaController, 2 a ReconnectScheduler, 3 a TaskDispatcher, 4 an
 * RcspAuth, 5 a ReconnectHelper, 6 a LockHolder, and any other value a ServiceBindingSupervisor.
 * Each branch casts target to its owner type, so a kind paired with the wrong target fails with
 * ClassCastException on its first message. Several codes work as timeouts or retry steps that
 * repost themselves or each other with a delay. The boolean result follows Handler.Callback, where
 * true keeps the Handler's own handleMessage from running.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.jieli.jl_bt_ota.impl.RcspAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class MessageHandler implements Handler.Callback {

    /**
     * Selects the branch in handleMessage; values 0 to 6 have their own branch, and every other
     * value falls to the binding supervisor branch.
     */
    public final int kind;
    /**
     * Owner object that the selected branch casts and drives; its runtime type has to match kind,
     * or the cast throws.
     */
    public final Object target;

    public MessageHandler(Object target, int id) {
        this.kind = id;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (kind) {
            case 0: {
                // GattManager branch. It always ends at return false, so the Handler's own
                // handleMessage also runs after each of these codes.
                switch (message.what) {
                    // Scan timeout: it stops the scan only while one is still running, so a
                    // timeout that arrives after scanning has ended does nothing.
                    case 4112: {
                        if (((GattManager) this.target).isScanning) {
                            ((GattManager) this.target).stopScan();
                        }
                        break;
                    }
                    // Periodic sweep: it pairs, through pairHelper, each connected device that is
                    // not classic-only (type 1 is DEVICE_TYPE_CLASSIC) and is bonded (12 is
                    // BOND_BONDED). It then reposts itself after 1000 ms without any condition, so
                    // the loop keeps running even with no permission or no devices until message
                    // 4114 is removed.
                    case 4114: {
                        final ArrayList list =
                                DeviceFilter.getConnectedDevices(((GattManager) this.target).context);
                        if (list != null && BluetoothPermissions.hasConnectPermission(((GattManager) this.target).context)) {
                            for (final Object next : list) {
                                final BluetoothDevice bluetoothDevice = (BluetoothDevice) next;
                                if (bluetoothDevice.getType() != 1 && bluetoothDevice.getBondState() == 12) {
                                    ((GattManager) this.target).pairHelper.pair(bluetoothDevice, null);
                                }
                            }
                        }
                        ((GattManager) this.target).handler.sendEmptyMessageDelayed(4114, 1000L);
                        break;
                    }
                    // Service discovery timeout for the current device. If the GATT already holds
                    // services, it replays onServicesDiscovered with status 0 instead of failing;
                    // otherwise it disconnects and reports false for the address. A message
                    // without a BluetoothDevice, or for another device, is ignored.
                    case 4117: {
                        final Object obj = message.obj;
                        if (!(obj instanceof BluetoothDevice)) {
                            break;
                        }
                        final BluetoothDevice device = (BluetoothDevice) obj;
                        if (!DeviceFilter.isSameDevice(device, ((GattManager) this.target).currentDevice)) {
                            break;
                        }
                        final BleDevice bleDevice = ((GattManager) this.target).getBleDevice(device);
                        if (bleDevice != null) {
                            final List<BluetoothGattService> services = bleDevice.gatt.getServices();
                            if (services != null && services.size() > 0) {
                                ((GattManager) this.target).gattCallback.onServicesDiscovered(bleDevice.gatt, 0);
                                break;
                            }
                        }
                        Logger4.log(2, "iw", "discover services timeout.");
                        ((GattManager) this.target).disconnect(device);
                        ((GattManager) this.target).reportConnection(device.getAddress(), false);
                        break;
                    }
                    // MTU request timeout: with a tracked BleDevice, the manager's MTU timeout
                    // path runs; without one, the device is reported with connect status 0.
                    case 4116: {
                        final BluetoothDevice device = (BluetoothDevice) message.obj;
                        final BleDevice bleDevice = ((GattManager) this.target).getBleDevice(device);
                        Logger4.log(3, "iw", "-MSG_CHANGE_BLE_MTU_TIMEOUT- request mtu timeout, device : " + ((GattManager) this.target).describe(device) + ", " + bleDevice);
                        final GattManager gattManager = (GattManager) this.target;
                        if (bleDevice != null) {
                            gattManager.onMtuTimeout(device);
                            break;
                        }
                        gattManager.notifyConnectStatus(device, 0);
                        break;
                    }
                    // For a device message, it reports status 0 only when no BleDevice exists for
                    // the device, and it clears connectingDevice in either case.
                    case 4113: {
                        final Object obj = message.obj;
                        if (obj instanceof BluetoothDevice) {
                            final BluetoothDevice device = (BluetoothDevice) obj;
                            if (((GattManager) this.target).getBleDevice(device) == null) {
                                ((GattManager) this.target).notifyConnectStatus(device, 0);
                            }
                            ((GattManager) this.target).connectingDevice = null;
                            break;
                        }
                        break;
                    }
                    // Disconnects the device carried in obj; any other payload is ignored.
                    case 4115: {
                        final Object obj = message.obj;
                        if (obj instanceof BluetoothDevice) {
                            final BluetoothDevice device = (BluetoothDevice) obj;
                            ((GattManager) this.target).disconnect(device);
                            break;
                        }
                        break;
                    }
                }
                return false;
            }
            // OtaController branch. Every code returns true, unknown ones included, except that a
            // code which needs a BluetoothDevice returns false when given any other obj.
            case 1: {
                switch (message.what) {
                    case 4664: {
                        final Object obj = message.obj;
                        if (!(obj instanceof BluetoothDevice)) {
                            return false;
                        }
                        final BluetoothDevice device = (BluetoothDevice) obj;
                        Logger4.info(((OtaController) this.target).tag, "WAIT_EDR_DISCONNECT", "sppDevice :" + ((OtaController) this.target).printDevice(device));
                        ((OtaController) this.target).handleEdrDisconnect(device);
                        return true;
                    }
                    // Passes the controller's currently connected device, which can be null,
                    // together with the saved reconnect parameters.
                    case 4665: {
                        Logger4.info(((OtaController) this.target).tag, "WAIT_DEVICE_DISCONNECT", "----> " + ((OtaController) this.target).reconnectParam);
                        final OtaController controller = (OtaController) this.target;
                        controller.handleDeviceDisconnect(controller.connection.connectedDevice, ((OtaController) this.target).reconnectParam);
                        return true;
                    }
                    case 4660: {
                        ((OtaController) this.target).handleError("RECEIVE_CMD_TIMEOUT", ErrorFactory.create(12299), false);
                        return true;
                    }
                    case 4661: {
                        final Object obj = message.obj;
                        if (!(obj instanceof BluetoothDevice)) {
                            return false;
                        }
                        final BluetoothDevice device = (BluetoothDevice) obj;
                        Logger4.info(((OtaController) this.target).tag, "CHANGE_BLE_MTU_TIMEOUT", "device : " + ((OtaController) this.target).printDevice(device));
                        final MtuListener listener = ((OtaController) this.target).mtuListener;
                        if (listener != null) {
                            // An MTU timeout is reported as onMtuChanged with 1 as the second
                            // argument; with no listener registered, the timeout is dropped.
                            listener.onMtuChanged(device, 1);
                        }
                        return true;
                    }
                    case 4672: {
                        Logger4.debug(((OtaController) this.target).tag, "CALLBACK_OTA_FINISH", "---->");
                        ((OtaController) this.target).onOtaFinish();
                        return true;
                    }
                    case 4673: {
                        ((OtaController) this.target).handleError("OTA_RECONNECT_DEVICE_TIMEOUT", ErrorFactory.create(16401), false);
                        return true;
                    }
                    // Acts only when isOta and isWaitingForUpdate are both true; otherwise it only
                    // logs and returns true.
                    case 4662: {
                        final boolean isOta = ((OtaController) this.target).isOta;
                        final BluetoothDevice connectedDevice = ((OtaController) this.target).connection.connectedDevice;
                        final boolean isConnected = ((OtaController) this.target).isConnectedDevice(connectedDevice);
                        final boolean isWaiting = ((OtaController) this.target).reconnectScheduler.isWaitingForUpdate();
                        final OtaController controller = (OtaController) this.target;
                        final ReconnectParam param = controller.reconnectParam;
                        final String tag = controller.tag;
                        final String deviceText = controller.printDevice(connectedDevice);
                        final Locale locale = Locale.ENGLISH;
                        Logger4.info(tag, "OTA_RECONNECT_DEVICE", "device : " + deviceText + ", isOTA = " + isOta + ", isWaitingForUpdate = " + isWaiting + ", isConnectedDevice = " + isConnected + "\n " + param);
                        if (isOta && isWaiting) {
                            // A device that is still connected, or a missing param, leaves nothing
                            // to reconnect. Because param is cleared at the end of this case, a
                            // repeated message also lands here and only warns.
                            if (isConnected || param == null) {
                                Logger4.warn(((OtaController) this.target).tag, "OTA_RECONNECT_DEVICE", "Is the implementation of getConnectedDevice() incorrect?");
                                return true;
                            }
                            final OtaController reconnectController = (OtaController) this.target;
                            final ReconnectInfo info = reconnectController.reconnectScheduler.getReconnectInfo();
                            String address;
                            if (info == null) {
                                address = null;
                            } else {
                                address = info.address;
                            }
                            // reconnectWay 1 is passed to the callback as true; address stays null
                            // when the scheduler has no reconnect info.
                            final boolean reconnectFlag = param.reconnectWay == 1;
                            // A CallbackTask is dispatched only when isCallbackMissing reports the
                            // callback present and the callback field is non-null.
                            if (!reconnectController.isCallbackMissing("callbackReconnectEvent")) {
                                Logger4.info(reconnectController.tag, "callbackReconnectEvent", "address : " + address + ", " + reconnectFlag);
                                final OtaCallback callback = reconnectController.callback;
                                if (callback != null) {
                                    reconnectController.dispatch(new CallbackTask(0, callback, address, reconnectFlag));
                                }
                            }
                            // Without customReconnect, the scheduler runs its own task: if it is
                            // not already running, the code records the start time, arms the 65000
                            // ms overall timeout 37974 and posts the first reconnect step 37973 at
                            // once. With customReconnect, only the controller's 65000 ms timeout
                            // 4673 is restarted; the pending one is removed first, so the timer
                            // counts from now. In both cases reconnectParam is cleared afterwards.
                            if (!((OtaController) this.target).connection.options.customReconnect) {
                                final ReconnectScheduler scheduler = ((OtaController) this.target).reconnectScheduler;
                                if (!scheduler.isRunning()) {
                                    Logger4.info("DeviceReConnectManager", "startReconnectTask", "start...., timeout : 65000");
                                    scheduler.beginTaskTime = Calendar.getInstance().getTimeInMillis();
                                    scheduler.sendDelayed(37974, 65000L);
                                    scheduler.sendDelayed(37973, 0L);
                                }
                            } else {
                                ((OtaController) this.target).handler.removeMessages(4673);
                                ((OtaController) this.target).handler.sendEmptyMessageDelayed(4673, 65000L);
                            }
                            ((OtaController) this.target).reconnectParam = null;
                            return true;
                        }
                        return true;
                    }
                    // Disconnect timeout: reports the device as disconnected with status 0.
                    case 4674: {
                        final Object obj = message.obj;
                        if (!(obj instanceof BluetoothDevice)) {
                            return false;
                        }
                        final BluetoothDevice device = (BluetoothDevice) obj;
                        Logger4.debug(((OtaController) this.target).tag, "DISCONNECT_DEVICE_TIMEOUT", "device : " + device);
                        ((OtaController) this.target).notifyDisconnected(device, 0);
                        return true;
                    }
                    default:
                        return true;
                }
            }
            // ReconnectScheduler branch. It always returns true, and each case ends in break, so
            // none falls through into the next.
            case 2: {
                switch (message.what) {
                    // One reconnect step. It stops the task when there is no reconnect info, drops
                    // queued steps while Bluetooth is off, and while a connection is in progress
                    // (state 2) only arms the 30000 ms connect timeout. Otherwise it reconnects
                    // directly to a system-connected device with the saved address, or it starts
                    // or keeps a scan sized to the time left.
                    case 37973: {
                        final ReconnectScheduler scheduler = (ReconnectScheduler) this.target;
                        final ReconnectInfo info = scheduler.getReconnectInfo();
                        if (info == null) {
                            Logger4.warn("DeviceReConnectManager", "doReconnectTask", "reConnectDevMsg is null.");
                            scheduler.stopTask();
                            break;
                        }
                        if (!DeviceFilter.isBluetoothEnabled()) {
                            Logger4.warn("DeviceReConnectManager", "doReconnectTask", "Bluetooth is close.");
                            // Only pending steps are removed; an overall 37974 timeout that is
                            // already posted stays in place.
                            scheduler.handler.removeMessages(37973);
                            break;
                        }
                        if (info.state == 2) {
                            Logger4.warn("DeviceReConnectManager", "doReconnectTask", "Task is connecting. " + info);
                            // The hasMessages check keeps repeated steps from pushing the connect
                            // timeout further out.
                            if (!scheduler.handler.hasMessages(37975)) {
                                scheduler.sendDelayed(37975, 30000L);
                                break;
                            }
                            break;
                        } else {
                            final BluetoothDevice currentDevice = scheduler.otaController.connection.connectedDevice;
                            final boolean isConnected = currentDevice != null;
                            Logger4.info("DeviceReConnectManager", "doReconnectTask", info + ", isConnected : " + isConnected);
                            // A device already attached to the OTA connection ends the step
                            // without scheduling another one.
                            if (isConnected) {
                                Logger4.info("DeviceReConnectManager", "doReconnectTask", "device is connected. " + info + ", device = " + currentDevice);
                                break;
                            }
                            final String address = info.address;
                            BluetoothDevice connectedDevice = null;
                            // The system's connected-device list is searched only for a valid
                            // address; the first device whose address equals it exactly is
                            // connected instead of scanning.
                            if (BleLogger.isValidAddress(address)) {
                                final ArrayList list = DeviceFilter.getConnectedDevices(scheduler.context);
                                if (list != null && !list.isEmpty()) {
                                    for (final Object next : list) {
                                        final BluetoothDevice candidate = (BluetoothDevice) next;
                                        if (address.equals(candidate.getAddress())) {
                                            connectedDevice = candidate;
                                            break;
                                        }
                                    }
                                }
                            }
                            Logger4.warn("DeviceReConnectManager", "doReconnectTask", "connectedDevice : " + DeviceFilter.printDevice(scheduler.context, connectedDevice, true));
                            if (connectedDevice != null) {
                                scheduler.connectDevice(connectedDevice);
                                break;
                            }
                            // A BLE-only task forces way 0, which the scan choices below route to
                            // startBleScan.
                            if (info.bleOnly && info.way != 0) {
                                info.way = 0;
                            }
                            final GattEventHandler scanHelper = scheduler.scanHelper;
                            // A running scan is kept when its scanType fits: type 2 fits any way,
                            // type 1 fits way 1, and type 0 fits way 0; a fitting scan ends the
                            // step. A scan that does not fit is stopped, and this handler thread
                            // sleeps 100 ms before a new scan starts.
                            if (scanHelper.isBleScanning || scanHelper.isEdrScanning) {
                                final int scanType = scheduler.scanHelper.scanType;
                                boolean isScanOk = scanType == 2;
                                if (!isScanOk) {
                                    final int way = info.way;
                                    isScanOk = way == 1 && scanType == 1 || way == 0 && scanType == 0;
                                }
                                Logger4.info("DeviceReConnectManager", "doReconnectTask", "isScanOk : " + isScanOk + ", scanType = " + scanType);
                                if (isScanOk) {
                                    break;
                                }
                                scheduler.stopScan();
                                SystemClock.sleep(100L);
                            }
                            long leftTime = scheduler.getLeftTime();
                            Logger4.debug("DeviceReConnectManager", "doReconnectTask", "leftTime \uff1a " + leftTime + ", beginTaskTime : " + scheduler.beginTaskTime);
                            int result;
                            // With under 25000 ms left and a task that is not BLE-only, one device
                            // scan uses most of the remaining time. Way 1 maps to scan way 0 and
                            // any other way to 2, and 3000 ms are held back when that still leaves
                            // a positive time. For example, 20000 ms left gives a 17000 ms scan,
                            // while 2000 ms left stays 2000 because 2000 - 3000 is negative.
                            if (leftTime < 25000L && !info.bleOnly) {
                                final int scanWay = (info.way == 1) ? 0 : 2;
                                final long reduced = leftTime - 3000L;
                                if (reduced > 0L) {
                                    leftTime = reduced;
                                }
                                result = scheduler.scanHelper.startDeviceScan(scanWay, leftTime);
                                Logger4.info("DeviceReConnectManager", "doReconnectTask", LogFormatter.concat("startDeviceScan : ", result, ", way = ", scanWay, ", timeout = ").append(leftTime).toString());
                            } else {
                                // Otherwise each scan is capped at 20000 ms, so 40000 ms left
                                // gives a 20000 ms scan. Way 1 uses device scan type 1, and every
                                // other way uses a BLE scan.
                                final long min = Math.min(leftTime, 20000L);
                                final GattEventHandler helper = scheduler.scanHelper;
                                if (info.way == 1) {
                                    result = helper.startDeviceScan(1, min);
                                    Logger4.info("DeviceReConnectManager", "doReconnectTask", "startDeviceScan : " + result + ", scanTime = " + min);
                                } else {
                                    result = helper.startBleScan(min);
                                    Logger4.info("DeviceReConnectManager", "doReconnectTask", "startBLEScan : " + result + ", scanTime = " + min);
                                }
                            }
                            // A nonzero result counts as a failed start, and the step is retried
                            // after 3000 ms; a successful start schedules no further step here.
                            if (result != 0) {
                                scheduler.sendDelayed(37973, 3000L);
                                break;
                            }
                            break;
                        }
                    }
                    // Overall reconnect timeout: it resets the current info state to 0 and fails
                    // the task with ErrorFactory.createWithMessage(16401, ...), which carries the
                    // info text. Nothing happens when currentInfo is null.
                    case 37974: {
                        Logger4.warn("DeviceReConnectManager", "MSG_RECONNECT_DEVICE_TIMEOUT", "" + ((ReconnectScheduler) this.target).currentInfo);
                        if (((ReconnectScheduler) this.target).currentInfo != null) {
                            ((ReconnectScheduler) this.target).currentInfo.state = 0;
                            final ReconnectScheduler scheduler = (ReconnectScheduler) this.target;
                            scheduler.onReconnectFailed(ErrorFactory.createWithMessage(16401, scheduler.currentInfo.toString()));
                            break;
                        }
                        break;
                    }
                    // Connect timeout armed by the state 2 path above: it resets state to 0 and
                    // reports the timeout for the saved address.
                    case 37975: {
                        Logger4.warn("DeviceReConnectManager", "MSG_CONNECT_DEVICE_TIMEOUT", "" + ((ReconnectScheduler) this.target).currentInfo);
                        if (((ReconnectScheduler) this.target).currentInfo != null) {
                            ((ReconnectScheduler) this.target).currentInfo.state = 0;
                            final ReconnectScheduler scheduler = (ReconnectScheduler) this.target;
                            scheduler.onConnectTimeout(scheduler.currentInfo.address);
                            break;
                        }
                        break;
                    }
                }
                return true;
            }
            // TaskDispatcher branch. Code 1 dispatches the task and returns true. Code 2 hands the
            // task to the listener and returns false, so the Handler's own handleMessage also
            // runs. Other codes return false.
            case 3: {
                final TaskDispatcher dispatcher = (TaskDispatcher) this.target;
                final int what = message.what;
                switch (what) {
                    case 1: {
                        dispatcher.dispatch((DispatchTask) message.obj);
                        return true;
                    }
                    case 2: {
                        final DispatchTask task = (DispatchTask) message.obj;
                        dispatcher.listener.onTask(task);
                        return false;
                    }
                }
                return false;
            }
            // RcspAuth branch, with pending tasks keyed by device address in mAuthTaskMap. Code 17
            // retries: while retryCount is below AUTH_RETRY_COUNT, it increments the count,
            // resends the same auth data, removes every pending 18 message for all devices, and
            // reposts 17 after DELAY_AUTH_WAITING_TIME. At the limit it fails with 40977. With a
            // limit of 3, for example, counts 0, 1 and 2 resend, and the next 17 fails.
            case 4: {
                final RcspAuth rcspAuth = (RcspAuth) this.target;
                switch (message.what) {
                    case 17: {
                        final BluetoothDevice device = (BluetoothDevice) message.obj;
                        final PendingAuth authTask = (PendingAuth) rcspAuth.mAuthTaskMap.get(device.getAddress());
                        // With no pending task for the address, code 17 returns false and the
                        // Handler's own handleMessage runs.
                        if (authTask == null) {
                            return false;
                        }
                        final int retryCount = authTask.retryCount;
                        if (retryCount < RcspAuth.AUTH_RETRY_COUNT) {
                            authTask.retryCount = retryCount + 1;
                            rcspAuth.sendAuthDataToDevice(authTask.device, authTask.authData);
                            rcspAuth.mHandler.removeMessages(18);
                            rcspAuth.mHandler.sendMessageDelayed(rcspAuth.mHandler.obtainMessage(17, device),
                                    RcspAuth.DELAY_AUTH_WAITING_TIME);
                        } else {
                            rcspAuth.onAuthFailed(device, 40977);
                        }
                        return true;
                    }
                    case 18: {
                        final BluetoothDevice device = (BluetoothDevice) message.obj;
                        final PendingAuth authTask = (PendingAuth) rcspAuth.mAuthTaskMap.get(device.getAddress());
                        // Code 18 fails only a task that exists and is not yet finished, using the
                        // same 40977 code.
                        if (authTask != null && !authTask.isFinished) {
                            rcspAuth.onAuthFailed(device, 40977);
                        }
                        return true;
                    }
                }
                return true;
            }
            // ReconnectHelper branch, and every case returns true. Code 1 stops scanning and
            // clears the pending devices, code 2 is one reconnect attempt, and any other code with
            // a String obj passes that address to processAddress.
            case 5: {
                final ReconnectHelper helper = (ReconnectHelper) this.target;
                switch (message.what) {
                    case 1: {
                        ((GattManager) helper.gattManager).stopScan();
                        ((ArrayList) helper.pendingDevices).clear();
                        return true;
                    }
                    // While a scan is running, the attempt is put off by 3000 ms instead of
                    // starting a second scan.
                    case 2: {
                        if (((GattManager) helper.gattManager).isScanning) {
                            ((Handler) helper.handler).sendEmptyMessageDelayed(2, 3000L);
                            return true;
                        }
                        // The first connected device that matches is used. With no match, a LE
                        // scan is started inline below; with a match, that device is connected
                        // directly.
                        final ArrayList list = DeviceFilter.getConnectedDevices((Context) helper.context);
                        BluetoothDevice matchedDevice = null;
                        if (list != null && !list.isEmpty()) {
                            for (final Object next : list) {
                                final BluetoothDevice candidate = (BluetoothDevice) next;
                                if (helper.matches(candidate, null)) {
                                    matchedDevice = candidate;
                                    break;
                                }
                            }
                        }
                        if (matchedDevice == null) {
                            boolean started = false;
                            final GattManager gattManager = (GattManager) helper.gattManager;
                            gattManager.getClass();
                            Log.e("startLeScan", "null == mBluetoothAdapter");
                            if (gattManager.bluetoothAdapter != null && BluetoothPermissions.hasScanPermission(gattManager.context)) {
                                Log.e("startLeScan", "isBluetooth disEnable");
                                final BluetoothAdapter adapter = gattManager.bluetoothAdapter;
                                if (adapter != null && adapter.isEnabled()) {
                                    final Context context = gattManager.context;
                                    // On API 31 and above, the scan permission gates the scan.
                                    // Below that, fine or coarse location has to return 0, which
                                    // this check treats as granted. The ternary binds more loosely
                                    // than ||, so the two location checks together form the whole
                                    // else arm.
                                    if (Build.VERSION.SDK_INT >= 31 ? BluetoothPermissions.hasScanPermission(context)
                                            : context != null && Permissions.check(context, "android.permission.ACCESS_FINE_LOCATION") == 0
                                            || context != null && Permissions.check(context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                                        // A scan already in progress is not restarted: pending
                                        // results are flushed to scanCallback, the discovered list
                                        // is cleared, and the 20000 ms stop timeout 4112 is
                                        // restarted.
                                        if (gattManager.isScanning) {
                                            Logger4.log(3, "startLeScan", "scanning ble .....");
                                            if (gattManager.leScanner != null) {
                                                gattManager.leScanner.flushPendingScanResults(gattManager.scanCallback);
                                            }
                                            gattManager.discoveredDevices.clear();
                                            gattManager.handler.removeMessages(4112);
                                            gattManager.handler.sendEmptyMessageDelayed(4112, 20000L);
                                            gattManager.onScanStarted();
                                            started = true;
                                        } else {
                                            // Devices the system already lists as GATT-connected
                                            // are passed to onDeviceFound before a new scan
                                            // starts.
                                            final BluetoothManager bluetoothManager = (BluetoothManager) gattManager.context.getSystemService(Context.BLUETOOTH_SERVICE);
                                            final List<BluetoothDevice> connectedDevices;
                                            if (bluetoothManager != null) {
                                                connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                                            } else {
                                                connectedDevices = null;
                                            }
                                            if (connectedDevices != null && !connectedDevices.isEmpty()) {
                                                for (BluetoothDevice next : connectedDevices) {
                                                    Log.e("startLeScan", "Connected device: " + next.getName() + " - " + next.getAddress());
                                                    gattManager.onDeviceFound(next, 0, null, true);
                                                }
                                            } else {
                                                Log.e("startLeScan", "No connected BLE devices found.");
                                            }
                                            if (gattManager.leScanner != null) {
                                                // Scanner path: no filters, scan mode 2
                                                // (SCAN_MODE_LOW_LATENCY) and match mode 1
                                                // (MATCH_MODE_AGGRESSIVE).
                                                final ScanSettings build = new ScanSettings.Builder().setScanMode(2).setMatchMode(1).build();
                                                gattManager.leScanner.startScan(null, build, gattManager.scanCallback);
                                                Log.e("startLeScan", "mDiscoveredBleDevices +" + gattManager.discoveredDevices);
                                                started = true;
                                            } else {
                                                // Without a scanner object, the legacy startLeScan
                                                // is used, and its result decides started.
                                                started = gattManager.bluetoothAdapter.startLeScan(gattManager.leScanCallback);
                                                gattManager.handler.removeMessages(4112);
                                                gattManager.handler.sendEmptyMessageDelayed(4112, 20000L);
                                            }
                                            Logger4.log(3, "startLeScan", "startLeScan : " + started + ", timeout = 20000");
                                            gattManager.notifyScanStatus(started);
                                            // After a successful start, the discovered list is
                                            // cleared and the 20000 ms timeout 4112 is armed,
                                            // which the GattManager branch turns into stopScan.
                                            if (started) {
                                                gattManager.discoveredDevices.clear();
                                                gattManager.handler.removeMessages(4112);
                                                gattManager.handler.sendEmptyMessageDelayed(4112, 20000L);
                                                gattManager.onScanStarted();
                                            }
                                        }
                                    }
                                }
                            }
                            // A scan that did not start is retried after 3000 ms, whether the
                            // cause was a missing adapter, a missing permission, disabled
                            // Bluetooth or a false result from startLeScan.
                            if (!started) {
                                Logger4.log(3, "ug", "processReconnectTask : start Le scan failed.");
                                ((Handler) helper.handler).sendEmptyMessageDelayed(2, 3000L);
                            }
                            return true;
                        }
                        // The matched device's address is written back to its task, if one is
                        // found, before connect is called with 2 as the second argument.
                        final ReconnectRecord record = helper.findTask(matchedDevice.getAddress());
                        if (record != null) {
                            record.address = matchedDevice.getAddress();
                        }
                        ((GattManager) helper.gattManager).connect(matchedDevice, 2);
                        return true;
                    }
                    default: {
                        final Object obj = message.obj;
                        if (obj instanceof String) {
                            helper.processAddress((String) obj);
                        }
                        return true;
                    }
                }
            }
            // LockHolder branch for code 0. A null obj only takes and releases holder.lock, which
            // waits for any thread holding it. The break there leaves the whole kind switch, so
            // Logger2.reset runs only for a non-null obj. Every path returns false.
            case 6: {
                if (message.what == 0) {
                    final LockHolder holder = (LockHolder) this.target;
                    if (message.obj == null) {
                        synchronized (holder.lock) {
                            break;
                        }
                    }
                    Logger2.reset();
                }
                break;
            }
            // ServiceBindingSupervisor branch. Both cases hold the bindings lock while they read
            // and change the map, and codes other than 0 and 1 return false.
            default: {
                switch (message.what) {
                    // Code 1 is a bind timeout: a binding still in state 3 is logged and handled
                    // as disconnected. It uses the binding's own component name or, when that is
                    // null, a fixed fallback name.
                    case 1: {
                        synchronized (((ServiceBindingSupervisor) this.target).bindings) {
                            final BindingKey key = (BindingKey) message.obj;
                            final ServiceBinding binding = (ServiceBinding) ((ServiceBindingSupervisor) this.target).bindings.get(key);
                            if (binding != null && binding.state == 3) {
                                Log.e("GmsClientSupervisor", "Timeout waiting for ServiceConnection callback "
                                        .concat(String.valueOf(key)), new Exception());
                                ComponentName componentName = null;
                                final ComponentName boundName = binding.componentName;
                                if (boundName == null) {
                                    key.getClass();
                                } else {
                                    componentName = boundName;
                                }
                                if (componentName == null) {
                                    key.getClass();
                                    componentName = new ComponentName("com.google.android.gms", "unknown");
                                }
                                binding.onServiceDisconnected(componentName);
                            }
                        }
                        return true;
                    }
                    // Code 0 releases a binding with no clients left. If the binding is bound, the
                    // pending code 1 message for the same key is removed, the service is unbound,
                    // and the state is set to 2. The entry is then removed from the map whether or
                    // not it was bound.
                    case 0: {
                        synchronized (((ServiceBindingSupervisor) this.target).bindings) {
                            final BindingKey key = (BindingKey) message.obj;
                            final ServiceBinding binding = (ServiceBinding) ((ServiceBindingSupervisor) this.target).bindings.get(key);
                            if (binding != null && binding.clients.isEmpty()) {
                                if (binding.bound) {
                                    final BindingKey bindingKey = binding.key;
                                    binding.supervisor.handler.removeMessages(1, bindingKey);
                                    final ServiceBindingSupervisor supervisor = binding.supervisor;
                                    supervisor.tracker.unbind(supervisor.context, binding);
                                    binding.bound = false;
                                    binding.state = 2;
                                }
                                ((ServiceBindingSupervisor) this.target).bindings.remove(key);
                            }
                        }
                        return true;
                    }
                }
                break;
            }
        }
        // Reached only from the LockHolder branch and from unknown codes in the supervisor branch.
        return false;
    }

}
