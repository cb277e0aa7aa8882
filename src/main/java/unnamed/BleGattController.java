/*
 * Runs one Android BLE GATT link as a queue of operations that execute one at a time. Public entry
 * points such as open2, init2, close3, writeCharacteristic and requestConnectionPriority wrap each
 * request in a GattTask and pass it to addTask. addTask enqueues the task and calls runNextTask2
 * only when no task is running. runNextTask2 polls the queue under the shared ReentrantLock, and
 * execTask arms a per-task timeout timer and dispatches the task to the matching BluetoothGatt
 * call. The queue advances only when runNextTask2 is called again. Scanning for a connectable
 * device is a separate flag toggled by setScanning, and closeGatt2 tears down the timer, the
 * BluetoothGatt and all pending work.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.airoha.liblogger.AirohaLogger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the state of one link: the connected and scanning flags, the task queue, the running task
 * and the timers. This state is shared with the helper objects that receive this instance, namely
 * GattCallback, ScanResultCallback, TimeoutTask and DelayedRunnable.
 */
public final class BleGattController extends BaseTransport {
    public BluetoothLeScanner scanner;
    public GattDevice linkParam;
    public BluetoothGatt gatt;
    /**
     * open2 replaces this with a tag suffixed by the device address, so log lines written after
     * open2 name the link they belong to.
     */
    public String tag = "AirohaGATT";
    /**
     * Taken at construction and fetched again in open2 before use, so a null adapter here is only
     * fatal if open2 also gets null.
     */
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Read without holding the lock by almost every entry point; a false value turns requests into
     * 3002 errors or false results instead of queued work.
     */
    public volatile boolean connected = false;
    public volatile boolean scanning = false;
    /**
     * Guards runningTask, taskQueue and the timeout timer. Every use first tries the lock without
     * waiting, then waits up to 5000 ms, and gives up silently if that fails. Because the lock is
     * reentrant, addTask can call runNextTask2 while it still holds the lock.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public final MultiListenerMgr helper;
    /**
     * FIFO of pending operations. runningTask is the operation in flight, and null means the
     * controller is idle and the next addTask starts work at once.
     */
    public final ConcurrentLinkedQueue<GattTask> taskQueue;
    public GattTask runningTask;
    /**
     * A one-shot timer that is re-armed by execTask for each task and cancelled by runNextTask2,
     * retryTask and closeGatt2.
     */
    public Timer timeoutTimer;
    public TimeoutTask timeoutTask;
    public Timer scanTimer;
    public Timer checkTimer;
    public TimeoutTask scanTask;
    public TimeoutTask checkTask;
    public final int TIMEOUT_MS_OF_BLE_SCAN;
    public final int COOLDOWN_MS_RC;
    public final int DELAY_MS_TO_CHECK_CONNECTABLE;
    public int BLE_SCAN_ALLOWED;
    public final int DELAY_MS_TO_NOTIFY_CONNECTABLE;
    public int minBonding;
    public BluetoothGattCharacteristic writeChar;
    public BluetoothGattCharacteristic notifyChar;
    public final GattCallback gattCallback;
    /**
     * The scan callback passed to stopScan in setScanning.
     */
    public final ScanResultCallback next;
    public final Handler handler;
    public final Context context;

    public BleGattController(Context context, Handler handler) {
        super(0);
        // Receives the failure notifications sent from runNextTask2 (onGattTaskTimeout) and from
        // execTask (onGattFailed).
        MultiListenerMgr listenerMgr = new MultiListenerMgr(9);
        listenerMgr.logger = AirohaLogger.getInstance();
        listenerMgr.listeners = new ConcurrentHashMap<>();
        helper = listenerMgr;
        taskQueue = new ConcurrentLinkedQueue<>();
        runningTask = null;
        timeoutTimer = null;
        timeoutTask = null;
        scanTimer = null;
        checkTimer = null;
        scanTask = null;
        checkTask = null;
        // 240000 ms is four minutes. setScanning divides this by the 3000 ms check delay to reset
        // BLE_SCAN_ALLOWED.
        TIMEOUT_MS_OF_BLE_SCAN = 240000;
        // Used by open2 as the timeout of the CONNECT task.
        COOLDOWN_MS_RC = 10000;
        DELAY_MS_TO_CHECK_CONNECTABLE = 3000;
        BLE_SCAN_ALLOWED = 0;
        DELAY_MS_TO_NOTIFY_CONNECTABLE = 2000;
        minBonding = 0;
        writeChar = null;
        notifyChar = null;
        gattCallback = new GattCallback(this);
        next = new ScanResultCallback(this, 0);
        new ScanResultCallback(this, 1);

        this.handler = handler;
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
    }

    /**
     * Enqueues a task and runs it immediately when nothing is in flight; otherwise the task waits
     * for the next runNextTask2 call. If the lock cannot be taken within 5000 ms, the task is
     * dropped and only its operation name is logged.
     */
    public final void addTask(final GattTask gattTask) {
        final ReentrantLock reentrantLock = this.lock;
        ((AirohaLogger) logger).d(tag, "addTask");
        try {
            // The first tryLock returns at once if the lock is free; the second waits up to 5000
            // ms. The else branch runs as soon as either attempt succeeds.
            if (!reentrantLock.tryLock() && !reentrantLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                ((AirohaLogger) logger).d(tag, "tryLock fail, lose: " + gattTask.operation.name());
            } else {
                this.taskQueue.offer(gattTask);
                // A non-null runningTask means an operation is still awaiting completion, so the
                // new task only joins the queue.
                if (this.runningTask == null) {
                    this.runNextTask2();
                } else {
                    ((AirohaLogger) logger).d(tag, "mRunningTask is " + this.runningTask.operation.name());
                }
            }
        } catch (Exception e) {
            ((AirohaLogger) logger).e(e);
        } finally {
            // The lock may never have been acquired on the failure path, so it is released only
            // when this thread actually holds it.
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
    }

    /**
     * Returns 3002 when not connected, otherwise queues a DISCONNECT for the current gatt and
     * returns 0. A 0 means only that the request was queued. linkParam must already be set by
     * open2, because the error message reads its address.
     */
    @Override
    public final int close3() {
        ((AirohaLogger) this.logger).d(this.tag, "function = close()");
        if (!this.connected) {
            ((AirohaLogger) this.logger).d(this.tag, "error = " + this.linkParam.address + " is not connected!");
            return 3002;
        } else {
            this.addTask(new GattTask(GattOperation2.DISCONNECT, this.gatt, null));
            return 0;
        }
    }

    /**
     * Cancels the timeout, disconnects and closes the gatt, and drops the running task and every
     * queued task. If the lock is not obtained within 5000 ms, nothing is torn down.
     */
    public final void closeGatt2() {
        final ReentrantLock reentrantLock = this.lock;
        ((AirohaLogger) logger).d(tag, "function = closeGatt()");
        try {
            if (reentrantLock.tryLock() || reentrantLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                if (timeoutTimer != null) {
                    this.timeoutTimer.cancel();
                    this.timeoutTimer = null;
                }
                if (this.timeoutTask != null) {
                    this.timeoutTask.cancel();
                    this.timeoutTask = null;
                }
                if (this.gatt != null) {
                    // Disconnects before closing. The field is then nulled so that open2 does not
                    // mistake a closed handle for a live one.
                    this.gatt.disconnect();
                    this.gatt.close();
                    this.gatt = null;
                }
                this.runningTask = null;
                // Queued tasks are discarded without running and without any listener
                // notification.
                this.taskQueue.clear();
            }
        } catch (Exception e) {
            ((AirohaLogger) logger).e(e);
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
    }

    /**
     * Acts only on a real change of state. For example, calling with true while already scanning,
     * or with false while idle, does nothing.
     */
    public final void setScanning(final boolean b) {
        if (b && !this.scanning) {
            this.scanning = true;
            ((AirohaLogger) logger).d(this.tag, "variable = TIMEOUT_MS_OF_BLE_SCAN: " + this.TIMEOUT_MS_OF_BLE_SCAN);
            // The flag is set at once, but the scan work itself is deferred to a DelayedRunnable
            // posted on the handler 100 ms later.
            handler.postDelayed(new DelayedRunnable(this, 1), 100L);
            return;
        }
        if (!b && this.scanning) {
            this.scanning = false;
            if (this.scanTimer != null) {
                this.scanTimer.cancel();
                this.scanTimer = null;
            }
            if (this.scanTask != null) {
                this.scanTask.cancel();
                this.scanTask = null;
            }
            if (this.checkTimer != null) {
                this.checkTimer.cancel();
                this.checkTimer = null;
            }
            if (this.checkTask != null) {
                this.checkTask.cancel();
                this.checkTask = null;
            }
            // On API 33 and above, BLE_SCAN_ALLOWED is reset to 240000 / 3000 = 80.
            if (Build.VERSION.SDK_INT >= 33) {
                ((AirohaLogger) logger).d(this.tag, "state = stopLEAScan");
                this.BLE_SCAN_ALLOWED = this.TIMEOUT_MS_OF_BLE_SCAN / this.DELAY_MS_TO_CHECK_CONNECTABLE;
            }
            ((AirohaLogger) logger).d(this.tag, "state = stopLeScan");
            // Stops the scan registered with the same callback object. scanner must be non-null by
            // the time scanning is switched off.
            this.scanner.stopScan(this.next);
        }
    }

    /**
     * Queues the post-connect setup in FIFO order: DISCOVER_SERVICES, then SET_MTU (only in LE
     * mode), then INITIALIZE_TXRX. These tasks run one after another as the queue advances.
     * Returns 3002 when not connected and 0 once the tasks are queued.
     */
    @Override
    public final int init2() {
        ((AirohaLogger) this.logger).d(this.tag, "function = init()");
        if (!this.connected) {
            ((AirohaLogger) this.logger).d(this.tag, "error = " + this.linkParam.address + " is not connected!");
            return 3002;
        }
        GattTask addTask;
        // Locks the same monitor as requestConnectionPriority and writeCharacteristic, and
        // re-checks connected inside it.
        synchronized (this) {
            ((AirohaLogger) this.logger).d(this.tag, "function = discoverServices()");
            addTask = null;
            if (!this.connected) {
                ((AirohaLogger) this.logger).e(this.tag, "error = " + this.linkParam.address + " is not connected!");
            } else {
                this.addTask(new GattTask(GattOperation2.DISCOVER_SERVICES, this.gatt, null));
            }
        }
        GattDevice linkParam = this.linkParam;
        // The MTU request is skipped for any mode other than BleMode.LE, so in that mode setup
        // goes straight from discovery to INITIALIZE_TXRX.
        if (linkParam.mode == BleMode.LE) {
            int mtu = linkParam.mtu;
            synchronized (this) {
                ((AirohaLogger) this.logger).d(this.tag, "function = setMtu(): mtu: " + mtu);
                if (!this.connected) {
                    ((AirohaLogger) this.logger).e(this.tag, "error = " + this.linkParam.address + " is not connected!");
                } else {
                    // keep the requested MTU within 23..517
                    if (mtu < 23) {
                        // For example, a requested mtu of 10 becomes 23, 600 is lowered to 517 by
                        // the next branch, and 247 passes through unchanged.
                        mtu = 23;
                    } else if (mtu > 517) {
                        mtu = 517;
                    }
                    MtuParam mtuParam = new MtuParam();
                    mtuParam.mtuSize = mtu;
                    this.addTask(new GattTask(GattOperation2.SET_MTU, this.gatt, mtuParam));
                }
            }
        }
        // Captures the gatt handle at queue time; INITIALIZE_TXRX later passes this captured
        // handle to initializeTxRx.
        final BluetoothGatt gatt = this.gatt;
        linkParam = this.linkParam;
        if (linkParam != null) {
            final GattOperation2 initialize_TXRX = GattOperation2.INITIALIZE_TXRX;
            addTask = new GattTask(initialize_TXRX, gatt, linkParam);
        }
        this.addTask(addTask);
        return 0;
    }

    /**
     * Stores the GattDevice, renames the tag and checks the adapter and address. It returns 3003
     * if the link is already connected and closes a stale gatt otherwise. It then queues a CONNECT
     * task with a 10000 ms timeout. Invalid input or an unknown device gives 3001, and 0 means the
     * connect was only queued.
     */
    @Override
    public final int open2(final ConnectionHandler connectionHandler) {
        ((AirohaLogger) this.logger).d(this.tag, "function = open()");
        if (connectionHandler == null) {
            ((AirohaLogger) this.logger).e(this.tag, "error = linkParam is invalid");
            return 3001;
        }
        // The handler must be a GattDevice; any other type throws ClassCastException here.
        this.linkParam = (GattDevice) connectionHandler;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final String address = this.linkParam.address;
        this.tag = "AirohaGATT_" + address;
        ((AirohaLogger) this.logger).d(this.tag, "rename TAG");
        if (this.bluetoothAdapter != null && address != null) {
            // A gatt that is present but not connected is torn down first, which also clears any
            // tasks still queued for it.
            if (this.gatt != null) {
                if (this.connected) {
                    ((AirohaLogger) this.logger).d(this.tag, "state = " + address + " is already connected!");
                    return 3003;
                }
                this.closeGatt2();
            }
            final BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(address);
            if (remoteDevice == null) {
                ((AirohaLogger) this.logger).e(this.tag, "error = Device not found.");
                return 3001;
            }
            // The mode's numeric value is passed as the transport argument of connectGatt in
            // doConnect.
            final int value = this.linkParam.mode.getValue();
            final GattOperation2 connect = GattOperation2.CONNECT;
            final ConnectParam connectParam = new ConnectParam();
            connectParam.device = remoteDevice;
            connectParam.transport = value;
            final GattTask gattTask = new GattTask(connect, null, connectParam);
            // Overrides the task's timeout, so the timeout timer that execTask arms for the
            // connect fires after 10000 ms.
            gattTask.timeoutMs = COOLDOWN_MS_RC;
            this.addTask(gattTask);
            return 0;
        } else {
            ((AirohaLogger) this.logger).e(this.tag, "error = BluetoothAdapter not initialized or invalid parameter.");
            return 3001;
        }
    }

    /**
     * Starts scanning under the shared lock when not already scanning. If the lock cannot be taken
     * within 5000 ms, the request is silently skipped.
     */
    @Override
    public final void startCheckConnectable() {
        ((AirohaLogger) this.logger).d(this.tag, "function = startCheckConnectable");
        final ReentrantLock lock = this.lock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                if (!this.scanning) {
                    this.setScanning(true);
                }
            }
        } catch (Exception e) {
            ((AirohaLogger) this.logger).e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Queues a connection priority request.
     *
     * @param priority Request a specific connection priority. Must be one of {@link
     *                 BluetoothGatt#CONNECTION_PRIORITY_BALANCED}, {@link
     *                 BluetoothGatt#CONNECTION_PRIORITY_HIGH} or {@link BluetoothGatt#CONNECTION_PRIORITY_LOW_POWER}.
     */
    public final synchronized void requestConnectionPriority(final int priority) {
        ((AirohaLogger) logger).d(tag, "function = setConnectionPriority(): priority: " + priority);
        if (!connected) {
            ((AirohaLogger) logger).e(tag, "error = " + linkParam.address + " is not connected!");
            return;
        }
        // The priority is applied when the task runs, in doSetConnectionPriority2; the return
        // value here says nothing about success.
        GattOperation2 action = GattOperation2.SET_CONNECTION_PRIORITY;
        PriorityParam param = new PriorityParam();
        param.priority = priority;
        GattTask task = new GattTask(action, gatt, param);
        addTask(task);
    }

    /**
     * Cancels any pending timeout, then takes the next task and executes it. If execTask returns
     * false, listeners get onGattTaskTimeout with the operation name and the queue stops there.
     * runningTask keeps the failed task, so later addTask calls only enqueue until this method
     * runs again.
     */
    public final void runNextTask2() {
        final ReentrantLock reentrantLock = this.lock;
        ((AirohaLogger) logger).d(tag, "function = runNextTask()");
        try {
            if (!reentrantLock.tryLock() && !reentrantLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                return;
            }
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
            if (this.timeoutTask != null) {
                this.timeoutTask.cancel();
                this.timeoutTask = null;
            }
            // poll returns null on an empty queue, which sets runningTask to null and marks the
            // controller idle.
            this.runningTask = this.taskQueue.poll();
            if (this.runningTask != null) {
                if (!this.execTask(this.runningTask)) {
                    ((AirohaLogger) logger).e(tag, "error = Failed in execTask: " + this.runningTask.operation.name());
                    helper.onGattTaskTimeout(this.runningTask.operation.toString());
                    return;
                }
                return;
            } else {
                ((AirohaLogger) logger).d(tag, "state = TaskQueue is empty!");
                return;
            }
        } catch (Exception e) {
            ((AirohaLogger) logger).e(e);
            return;
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
    }

    /**
     * Re-executes the running task, allowing two retries. The count goes from 0 to 1 to 2; a third
     * call sees 2, cancels the timeout and returns false. It also returns false when no task is
     * running or the lock is not obtained.
     */
    public final boolean retryTask() {
        boolean execTask = false;
        final ReentrantLock reentrantLock = this.lock;
        try {
            if (reentrantLock.tryLock() || reentrantLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                final GattTask runningTask = this.runningTask;
                if (runningTask != null) {
                    final int retryCount = runningTask.retryCount;
                    if (retryCount != 2) {
                        runningTask.retryCount = retryCount + 1;
                        ((AirohaLogger) logger).d(this.tag, "state = " + this.runningTask.operation.name() + " retry count= " + this.runningTask.retryCount);
                        // execTask re-arms the timeout timer, so each retry gets the full
                        // timeoutMs again.
                        execTask = this.execTask(this.runningTask);
                        return execTask;
                    }
                }
                if (this.timeoutTimer != null) {
                    this.timeoutTimer.cancel();
                    this.timeoutTimer = null;
                }
                if (this.timeoutTask != null) {
                    this.timeoutTask.cancel();
                    this.timeoutTask = null;
                }
            }
            return false;
        } catch (Exception e) {
            ((AirohaLogger) logger).e(e);
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        return false;
    }

    /**
     * Discovers services offered by a remote device as well as their characteristics and
     * descriptors.
     */
    public final int discoverServices2() {
        ((AirohaLogger) logger).d(tag, "function = doDiscoverServices()");
        // Returns 3002 when there is no gatt or no connection, and 3011 when discoverServices
        // refuses to start. On 0 the results arrive later through the GATT callback.
        if (gatt == null) {
            ((AirohaLogger) logger).e(tag, "error = gatt is null");
            return 3002;
        }
        if (!connected) {
            ((AirohaLogger) logger).e(tag, "error = gatt is not connected");
            return 3002;
        }
        ((AirohaLogger) logger).d(tag, "state = discoverServices: " + gatt.getDevice().getAddress());
        if (gatt.discoverServices()) {
            return 0;
        }
        return 3011;
    }

    /**
     * Only the null check and the logged address use param. The worker thread gets the service
     * list read from the gatt field at this moment, so services must already have been discovered.
     */
    public final void initializeTxRx(BluetoothGatt param) {
        ((AirohaLogger) logger).d(tag, "function = doInitializeTxRx()");
        if (param != null) {
            ((AirohaLogger) logger).d(tag, "variable = BDA: " + param.getDevice().getAddress());
            new BluetoothWorkerThread(this, gatt.getServices()).start();
        }
    }

    /**
     * Connects to the GATT server hosted by the given device.
     *
     * @param param the device and transport to connect with
     * @return 0 if the connection attempt was started, 3001 if connectGatt returned null
     */
    public final int doConnect(ConnectParam param) {
        ((AirohaLogger) logger).d(tag, "function = doConnect: " + param.device.getAddress());
        ((AirohaLogger) logger).d(tag, "Transport: " + param.transport);
        // Any check-connectable scan is stopped before connecting.
        stopCheckConnectable();
        // autoConnect is false, so Android makes a direct connection attempt. The returned handle,
        // even null, replaces the gatt field, and connection events go to gattCallback.
        if ((gatt = param.device.connectGatt(context, false, gattCallback, param.transport)) == null) {
            ((AirohaLogger) logger).e(tag, "error = connectGatt return null");
            return 3001;
        }
        return 0;
    }

    /**
     * Stops scanning and, after DELAY_MS_TO_NOTIFY_CONNECTABLE (2000 ms), posts a DispatchRunnable
     * carrying the device.
     */
    public final void notifyConnectableLater(BluetoothDevice device) {
        stopCheckConnectable();
        ((AirohaLogger) logger).d(tag, "varibale = target bdAddr: " + device.getAddress());
        ((AirohaLogger) logger).d(tag, "varibale = DELAY_MS_TO_NOTIFY_CONNECTABLE: " + DELAY_MS_TO_NOTIFY_CONNECTABLE);
        handler.postDelayed(new DispatchRunnable(8, this, device, false), DELAY_MS_TO_NOTIFY_CONNECTABLE);
    }

    /**
     * Returns false when not connected and true once the request has been issued; the boolean
     * returned by requestConnectionPriority is not checked.
     */
    public final boolean doSetConnectionPriority2(PriorityParam param) {
        ((AirohaLogger) logger).d(tag, "function = doSetConnectionPriority()");
        if (!connected) {
            ((AirohaLogger) logger).e(tag, "error = GATT is not connected");
            return false;
        }
        gatt.requestConnectionPriority(param.priority);

        // A DelayedRunnable is posted right after the request is issued.
        handler.post(new DelayedRunnable(this, 0));
        return true;
    }

    /**
     * Enable notifications on a characteristic.
     *
     * @param param Object with the characteristic to set notification on.
     */
    public final boolean setNotification(NotificationParam param) {
        ((AirohaLogger) logger).d(tag, "function = doSetNotification()");
        if (!connected) {
            ((AirohaLogger) logger).e(tag, "error = GATT is not connected");
            return false;
        }
        // Notifications are first enabled locally. Then the Client Characteristic Configuration
        // descriptor is written with ENABLE_NOTIFICATION_VALUE so that the remote side starts
        // sending them.
        if (!gatt.setCharacteristicNotification(param.characteristic, true)) {
            ((AirohaLogger) logger).e(tag, "error = setCharacteristicNotification return false");
            return false;
        }
        BluetoothGattDescriptor descriptor;
        descriptor = param.characteristic.getDescriptor(ClientConfigUuids.descriptorUuid);
        if (descriptor == null) {
            ((AirohaLogger) logger).e(tag, "error = getDescriptor return null");
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // the descriptor is written with the default write type; the original one is restored afterwards
        BluetoothGattCharacteristic c = descriptor.getCharacteristic();
        int originWriteType = c.getWriteType();
        c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeDescriptor(descriptor)) {
            ((AirohaLogger) logger).e(tag, "error = writeDescriptor return false");
            // Restoring the write type on the failure path too keeps later writes on this
            // characteristic in their original mode.
            c.setWriteType(originWriteType);
            return false;
        }
        c.setWriteType(originWriteType);
        return true;
    }

    /**
     * Returns false when not connected or when setValue rejects the bytes. Otherwise it logs the
     * bytes with a "write = " prefix and returns whatever writeCharacteristic returns, so a
     * refused write fails the task.
     */
    public final boolean writeCharacteristic2(WriteParam wp) {
        ((AirohaLogger) logger).d(tag, "function = doWriteCharacteristic()");
        if (!connected) {
            ((AirohaLogger) logger).e(tag, "error = GATT is not connected");
            return false;
        }

        BluetoothGattCharacteristic c = wp.characteristic;
        if (!c.setValue(wp.value)) {
            ((AirohaLogger) logger).e(tag, "error = characteristic.setValue return false");
            return false;
        }
        LogHelper.appendBytesAndLog(wp.value, "", new StringBuilder("write = "), (AirohaLogger) logger, tag);
        return this.gatt.writeCharacteristic(c);
    }

    /**
     * Arms a fresh timeout of gattTask.timeoutMs, then dispatches by operation. DISCONNECT,
     * SET_MTU, READ_REMOTE_RSSI and INITIALIZE_TXRX count as success once their call is issued,
     * whatever that call returns. Any exception reports 3021 to the listeners and runs closeGatt2,
     * which also empties the queue.
     */
    public final boolean execTask(final GattTask gattTask) {
        try {
            ((AirohaLogger) logger).d(this.tag, "state = execTask: " + gattTask.operation.name());
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
            if (this.timeoutTask != null) {
                this.timeoutTask.cancel();
                this.timeoutTask = null;
            }
            this.timeoutTimer = new Timer();
            // The timer is created before the operation starts, so even a synchronous failure
            // leaves a scheduled timeout until the next runNextTask2, execTask, retryTask or
            // closeGatt2 cancels it.
            this.timeoutTimer.schedule(this.timeoutTask = new TimeoutTask(this, 0), gattTask.timeoutMs);
            switch (gattTask.operation) {
                case CONNECT:
                    return this.doConnect((ConnectParam) gattTask.param) == 0;
                case DISCONNECT: {
                    // Uses the gatt captured when the task was created. A null handle is skipped
                    // and still returns true.
                    BluetoothGatt g = gattTask.gatt;
                    if (g != null) {
                        ((AirohaLogger) logger).d(this.tag, "state = Trying to disconnect gatt: " + g.getDevice().getAddress());
                        g.disconnect();
                    }
                    break;
                }
                case DISCOVER_SERVICES:
                    return this.discoverServices2() == 0;
                case SET_MTU: {
                    MtuParam mtuParam = (MtuParam) gattTask.param;
                    ((AirohaLogger) logger).d(this.tag, "function = doSetMTU()");
                    if (!connected) {
                        ((AirohaLogger) logger).e(this.tag, "error = GATT is not connected");
                        return false;
                    }
                    // The boolean returned by requestMtu is ignored; the negotiated size arrives
                    // later through the GATT callback.
                    this.gatt.requestMtu(mtuParam.mtuSize);
                    break;
                }
                case SET_CONNECTION_PRIORITY:
                    return this.doSetConnectionPriority2((PriorityParam) gattTask.param);
                case SET_NOTIFICATION:
                    return this.setNotification((NotificationParam) gattTask.param);
                case WRITE_CHARACTERISTIC:
                    return this.writeCharacteristic2((WriteParam) gattTask.param);
                case WRITE_DESCRIPTOR:
                    // no parameter type exists for this operation, so any parameter is rejected
                    if (gattTask.param != null) {
                        throw new ClassCastException();
                    }
                    ((AirohaLogger) logger).d(this.tag, "function = doWriteDescriptor()");
                    if (connected) {
                        throw null;
                    }
                    ((AirohaLogger) logger).e(this.tag, "error = GATT is not connected");
                    return false;
                case READ_CHARACTERISTIC:
                    // no parameter type exists for this operation, so any parameter is rejected
                    if (gattTask.param != null) {
                        throw new ClassCastException();
                    }
                    ((AirohaLogger) logger).d(this.tag, "function = doReadCharacteristic()");
                    if (connected) {
                        throw null;
                    }
                    ((AirohaLogger) logger).e(this.tag, "error = GATT is not connected");
                    return false;
                case READ_REMOTE_RSSI:
                    ((AirohaLogger) logger).d(this.tag, "function = doReadRemoteRssi()");
                    if (!connected) {
                        ((AirohaLogger) logger).e(this.tag, "error = GATT is not connected");
                        return false;
                    }
                    this.gatt.readRemoteRssi();
                    break;
                case INITIALIZE_TXRX: {
                    GattDevice param = (GattDevice) gattTask.param;
                    // Passes the gatt captured in the task, which initializeTxRx only null-checks
                    // and logs.
                    this.initializeTxRx(gattTask.gatt);
                    break;
                }
                // An operation not handled above fails the task, so runNextTask2 reports it
                // through onGattTaskTimeout.
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            ((AirohaLogger) logger).e(e);
            gattTask.operation.name();
            // Listeners get error code 3021 with the current gatt before closeGatt2 tears the link
            // down and drops all queued tasks.
            this.helper.onGattFailed(this.gatt, 3021);
            this.closeGatt2();
            return false;
        }
    }

    /**
     * Mirror of startCheckConnectable: stops scanning under the shared lock when it is on, and
     * silently skips if the lock is not obtained within 5000 ms.
     */
    @Override
    public final void stopCheckConnectable() {
        final ReentrantLock lock = this.lock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                if (this.scanning) {
                    this.setScanning(false);
                }
            }
        } catch (Exception e) {
            ((AirohaLogger) this.logger).e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Queues a write of data to writeChar. Returns 0 once queued, which does not mean the bytes
     * were sent, and 3002 when not connected.
     */
    @Override
    public final int writeCharacteristic(byte[] data) {
        // writeChar is read before entering the synchronized block, so the write uses the
        // characteristic current at call time.
        BluetoothGattCharacteristic characteristic = writeChar;
        synchronized (this) {
            ((AirohaLogger) logger).d(this.tag, "function = writeCharacteristic()");
            if (connected) {
                GattTask task;
                if (characteristic != null) {
                    WriteParam writeParam = new WriteParam();
                    writeParam.characteristic = characteristic;
                    writeParam.value = data;
                    task = new GattTask(GattOperation2.WRITE_CHARACTERISTIC, this.gatt, writeParam);
                } else {
                    task = null;
                }
                addTask(task);
                return 0;
            }
            ((AirohaLogger) logger).e(this.tag, "error = " + this.linkParam.address + " is not connected!");
        }
        return 3002;
    }
}
