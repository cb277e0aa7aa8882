/*
 * Runs a Jieli firmware update for one Bluetooth device on request from Flutter, and reports each
 * step back over the same channel as "syncJieliOTA" calls carrying state, progress and error text.
 * startJieliFota checks Bluetooth, the file path, the address and the file. It then builds or
 * reuses an OtaManager keyed by address and transport, and either prepares at once if that device
 * is already connected or connects and waits for btEventCallback to report status 1. Preparation
 * records the device's capabilities, then starts the update: it marks the manager running, posts
 * the start callback and hands the firmware file to the loader's executor. Failures and cancels
 * release the manager right away, while a finished update releases it after a short guard delay
 * during which new starts are refused. The pending file path, the preparing flag and the
 * delayed-release runnable are the state that ties these callbacks together.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.cylevia.moondrop.moondrop_app.BluetoothConnectionForegroundService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.AppContextHolder
import unnamed.BtEventCallback
import unnamed.CallbackTask
import unnamed.DeviceInfo
import unnamed.ErrorDispatcher
import unnamed.ErrorLog
import unnamed.FileReadTask
import unnamed.LoadResultCallback
import unnamed.LoaderTask
import unnamed.LogFormat
import unnamed.OtaCallback
import unnamed.OtaConfig
import unnamed.OtaErrorInfo
import unnamed.OtaErrors
import unnamed.OtaLog
import unnamed.JieliOtaManager as OtaManager
import unnamed.OtaStatusListener
import unnamed.PrepareCallback
import unnamed.ReadResultDispatcher

/**
 * Holds at most one OtaManager at a time; it is replaced when the requested address or transport
 * differs, and dropped by releaseManager.
 */
class JieliFotaHandler(
    private val context: Context,
    private val channel: MethodChannel
) : MethodHandler {

    companion object {
        private const val TAG = "JieliFotaHandler"
        /**
         * Stripped by normalizeFilePath so Dart may pass either a plain path or a file URI.
         */
        private const val FILE_SCHEME = "file://"

        /**
         * How long a finished session keeps refusing new starts and ignoring cancels before its
         * manager is released.
         */
        private const val FINISH_RELEASE_DELAY_MS = 500L
    }

    /**
     * Channel calls and the delayed release are posted here so they run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var otaManager: OtaManager? = null
    /**
     * Non-null from an accepted start request until the update actually begins or the session is
     * cancelled or released; connection and error callbacks only report failures while it is set.
     */
    private var pendingOtaFilePath: String? = null
    /**
     * Stops a second prepare when both the already-connected path and a connection event trigger
     * preparation.
     */
    private var isPreparingOta = false

    /**
     * Null means the device's capabilities have not been read yet; resolveLoaderReconnectTransport
     * treats null like true and keeps the manager's own transport.
     */
    @Volatile
    private var supportsDoubleBackup: Boolean? = null
    @Volatile
    private var singleBackupOtaWay = 0
    @Volatile
    private var isMandatoryUpgrade = false
    /**
     * Non-null only while a finished session is draining; start and cancel both check it as their
     * guard.
     */
    @Volatile
    private var finishReleaseRunnable: Runnable? = null

    /**
     * Registered on each new manager's event bus and unregistered before that manager is released;
     * events for any other address are ignored.
     */
    private val btEventCallback = object : BtEventCallback() {
        override fun onConnection(device: BluetoothDevice?, status: Int) {
            if (device == null || !isCurrentTargetDevice(device)) {
                return
            }

            when (status) {
                // Status 1 starts preparation; 0 or 2 while a start is pending and no update is
                // running counts as a failed initialization and tears the session down.
                1 -> prepareOtaAfterInitialization()
                0, 2 -> {
                    if (pendingOtaFilePath != null) {
                        val isOtaRunning = otaManager?.isOtaRunning == true
                        if (!isOtaRunning) {
                            emitState("ERROR", 0, "RCSP initialization failed")
                            releaseManager()
                        }
                    }
                }
            }
        }

        override fun onError(error: OtaErrorInfo?) {
            // Once the update has started, pendingOtaFilePath is null, so later errors are left to
            // the OtaCallback instead of being reported twice.
            if (error == null || pendingOtaFilePath == null) {
                return
            }

            val isOtaRunning = otaManager?.isOtaRunning == true
            if (!isOtaRunning) {
                emitState("ERROR", 0, error.message ?: "RCSP initialization failed")
                releaseManager()
            }
        }
    }

    init {
        // Shared application context used by the OTA library
        val applicationContext = context.applicationContext
        // Only the first handler sets the holder; later instances keep the context already stored.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = applicationContext.applicationContext
        }
    }

    /**
     * Returns false for other method names so they can be handled elsewhere.
     */
    override fun handleMethod(call: MethodCall, result: MethodChannel.Result): Boolean {
        return when (call.method) {
            "startJieliFota" -> {
                handleStartJieliFota(call, result)
                true
            }

            "cancelJieliFota" -> {
                handleCancelJieliFota(result)
                true
            }

            else -> false
        }
    }

    private fun handleStartJieliFota(call: MethodCall, result: MethodChannel.Result) {
        // A session still inside its finish delay would be torn down by the scheduled release, so
        // a new start is refused.
        if (finishReleaseRunnable != null) {
            emitState("ERROR", 0, "Previous OTA session is still finishing")
            result.success(false)
            return
        }

        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !adapter.isEnabled) {
            emitState("ERROR", 0, "Bluetooth is not available or not enabled")
            result.success(false)
            return
        }

        val otaFilePath = normalizeFilePath(call.argument<String>("uriStr"))
        val address = call.argument<String>("address")?.trim().orEmpty()
        val targetName = call.argument<String>("name")?.trim().orEmpty()
        val transportName = call.argument<String>("transport")
        // Example: "SPP" maps to 1, "gatt_over_edr" to 2, and null or any other text to 0.
        val transport = when {
            "spp".equals(transportName, ignoreCase = true) -> 1
            "gatt_over_edr".equals(transportName, ignoreCase = true) -> 2
            else -> 0
        }

        // normalizeFilePath returns "" for a null or blank argument, which this check rejects.
        if (otaFilePath.isBlank()) {
            emitState("ERROR", 0, "OTA file path is invalid")
            result.success(false)
            return
        }
        if (address.isBlank()) {
            emitState("ERROR", 0, "Bluetooth address is required for Jieli OTA")
            result.success(false)
            return
        }

        val otaFile = File(otaFilePath)
        // Rejects a missing, unreadable or zero-length file before any Bluetooth work begins.
        if (!otaFile.exists() || !otaFile.canRead() || otaFile.length() <= 0L) {
            emitState("ERROR", 0, "OTA file is unavailable: $otaFilePath")
            result.success(false)
            return
        }

        // Reuses the current manager only when both transport and address match, ignoring case;
        // otherwise the old manager is torn down and a new one is built.
        val manager = initOtaManagerIfNeeded(address, targetName, transport)
        if (manager.isOtaRunning) {
            emitState("ERROR", 0, "OTA is already running")
            result.success(false)
            return
        }

        val device = getBluetoothDeviceById(address)
        if (device == null) {
            emitState("ERROR", 0, "Bluetooth device not found: $address")
            result.success(false)
            return
        }

        // The foreground service is acquired only for SPP, but releaseManager releases the same
        // key for every transport.
        if (transport == 1) {
            (BluetoothConnectionForegroundService.Companion).acquire(context, "jieli_ota_spp", "Jieli firmware update connection")
        }

        pendingOtaFilePath = otaFilePath
        // Status 0 while a start is pending and no update runs is reported as a failure and
        // releases the manager; 3 emits CONNECTING; any other status is ignored.
        manager.statusListener = object : OtaStatusListener() {
            override fun onCanStartOtaChanged(canStart: Boolean) {
                Log.d(TAG, "onCanStartOtaChanged: $canStart")
            }

            override fun onConnectionStatusChanged(status: Int) {
                when (status) {
                    0 -> {
                        if (pendingOtaFilePath != null) {
                            val isOtaRunning = otaManager?.isOtaRunning == true
                            if (!isOtaRunning) {
                                emitState("ERROR", 0, "Bluetooth connection failed or timed out")
                                releaseManager()
                            }
                        }
                    }

                    3 -> emitState("CONNECTING", 0)
                }
            }
        }

        // Reports the current flag once right away, since the listener was only just attached.
        manager.statusListener?.onCanStartOtaChanged(manager.isCanStartOta)

        val connection = manager.connection
        // Transport 1 reads the SPP client and every other value reads the BLE client.
        val connectedDevice = if (connection.transport == 1) {
            connection.sppClient.connectedDevice
        } else {
            connection.bleClient.connectedDevice
        }
        Log.d(
            "OtaManager",
            "getConnectedDevice: ${connectedDevice?.address ?: "null"}"
        )
        // If that client is already connected to the same address, no connect is made and
        // preparation starts here; otherwise btEventCallback starts it after the connection comes
        // up.
        if (connectedDevice != null && connectedDevice.address.equals(device.address, ignoreCase = true)) {
            prepareOtaAfterInitialization()
        } else {
            manager.connect(device)
        }
        // True means the session was accepted, not that the update succeeded; the outcome arrives
        // later through emitState.
        result.success(true)
    }

    private fun handleCancelJieliFota(result: MethodChannel.Result) {
        if (finishReleaseRunnable != null) {
            // Reports success without touching the manager, which the scheduled release will free.
            Log.d(TAG, "Ignoring cancel while finished OTA session is draining")
            result.success(true)
            return
        }

        // Clearing this first stops the connection and error callbacks from reporting; a running
        // update is cancelled and its onCancelOTA releases the manager, otherwise the manager is
        // released here.
        pendingOtaFilePath = null
        otaManager?.let {
            if (it.isOtaRunning) {
                it.cancelOTA(false)
            } else {
                releaseManager()
            }
        }
        emitState("STOP", 0, "Cancelled")
        result.success(true)
    }

    private fun initOtaManagerIfNeeded(address: String, name: String, transport: Int): OtaManager {
        val currentManager = otaManager
        if (currentManager == null || currentManager.transport != transport || !currentManager.address.equals(address, ignoreCase = true)) {
            if (currentManager?.transport == 1) {
                (BluetoothConnectionForegroundService.Companion).release(context, "jieli_ota_spp")
            }
            currentManager?.eventBus?.unregister(btEventCallback)
            currentManager?.release()
            // Clears the old device's capabilities so they do not steer reconnects for the new
            // manager.
            resetOtaCapabilities()

            OtaManager(context, address, name, transport).apply {
                configureOtaManager(this, transport)
                eventBus.register(btEventCallback)
                otaManager = this
                Log.d(TAG, "Created Jieli OtaManager for $address, transport=$transport")
            }
        }
        // Non-null here because either the current manager matched or a new one was just assigned.
        return otaManager!!
    }

    private fun configureOtaManager(manager: OtaManager, transport: Int) {
        val config = OtaConfig.createDefault()
        // Only SPP (1) keeps its value; BLE and GATT over EDR are both configured as 0, and
        // reconnect is enabled only for SPP, which gates onNeedReconnect.
        config.preferredTransport = if (transport == 1) 1 else 0
        config.timeoutMs = 3000
        config.intervalMs = 500
        config.useReconnect = transport == 1
        // Left empty here; startPendingOtaIfReady sets the real path just before loading.
        config.firmwareFilePath = ""
        OtaLog.info(manager.tag, "configure", "$config")
        manager.protocolHandler.config = config
        val controller = manager.controller
        controller.config = config
        controller.cachedData = null
    }

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address; that case and a
     * missing adapter both yield null.
     */
    private fun getBluetoothDeviceById(address: String) = try {
        BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)
    } catch (e: IllegalArgumentException) {
        Log.e(TAG, "Invalid bluetooth address: $address", e)
        null
    }

    private fun isCurrentTargetDevice(device: BluetoothDevice): Boolean {
        val manager = otaManager ?: return false
        return manager.address.equals(device.address, ignoreCase = true)
    }

    private fun normalizeFilePath(path: String?): String {
        if (path.isNullOrBlank()) {
            return ""
        }
        return if (path.startsWith(FILE_SCHEME)) {
            path.removePrefix(FILE_SCHEME)
        } else {
            path
        }
    }

    private fun prepareOtaAfterInitialization() {
        val manager = otaManager ?: return
        // Skips when no start is pending, an update is already running or a prepare is still in
        // flight.
        if (pendingOtaFilePath == null || manager.isOtaRunning || isPreparingOta) {
            return
        }

        isPreparingOta = true
        manager.prepare(object : PrepareCallback<DeviceInfo> {
            // A success result is logged as mandatory upgrade mode; it reads capabilities from the
            // result, falling back to the manager's stored info.
            override fun onSuccess(info: DeviceInfo?) {
                isPreparingOta = false
                updateOtaCapabilities(info ?: manager.getDeviceInfo())
                Log.d(TAG, "Jieli OTA prepare success: mandatory upgrade mode")
                emitState("READY", 0)
                startPendingOtaIfReady()
            }

            override fun onError(error: OtaErrorInfo) {
                isPreparingOta = false
                // An error with both codes 0 is treated as a normal-mode success and takes the
                // same READY-then-start path.
                if (error.subCode == 0 && error.primaryCode == 0) {
                    updateOtaCapabilities(manager.getDeviceInfo())
                    Log.d(TAG, "Jieli OTA prepare success: normal mode, ${error.message}")
                    emitState("READY", 0)
                    startPendingOtaIfReady()
                    return
                }

                Log.e(TAG, "Jieli OTA prepare failed: ${error.message}")
                emitState("ERROR", 0, error.message ?: "Failed to initialize OTA session")
                releaseManager()
            }
        })
    }

    /**
     * Called only after a successful prepare; returns quietly if the session was cancelled or
     * released meanwhile.
     */
    private fun startPendingOtaIfReady() {
        val manager = otaManager ?: return
        val filePath = pendingOtaFilePath ?: return
        if (manager.isOtaRunning) {
            return
        }
        if (supportsDoubleBackup == null) {
            updateOtaCapabilities(manager.getDeviceInfo())
        }
        // Cleared before starting, so a repeat call returns early and later connection drops are
        // handled by the OtaCallback.
        pendingOtaFilePath = null
        manager.controller.config.firmwareFilePath = filePath

        val callback = object : OtaCallback {
            override fun onStartOTA() {
                Log.d(TAG, "Jieli OTA started")
                emitState("READY", 0)
            }

            override fun onNeedReconnect(address: String?, isNewAdvAddr: Boolean) {
                val currentManager = otaManager ?: return
                // The transport comes from the capabilities recorded at prepare time.
                val reconnectTransport = resolveLoaderReconnectTransport(currentManager)
                Log.d(
                    TAG,
                    "Jieli OTA reconnecting: addr=$address, newAdv=$isNewAdvAddr, doubleBackup=$supportsDoubleBackup, singleBackupWay=$singleBackupOtaWay, mandatory=$isMandatoryUpgrade, transport=${
                        when (reconnectTransport) {
                            1 -> "spp"
                            2 -> "gatt_over_edr"
                            else -> "ble"
                        }
                    }"
                )
                emitState("CONTINUE", 0)
                // Reconnects only when the config allows it (SPP sessions) and the device gave a
                // non-blank address.
                if (currentManager.controller.config.useReconnect && address != null && address.isNotBlank()) {
                    if (address.isEmpty()) {
                        Log.w("OtaManager", "reConnect: address is invalid")
                        return
                    }
                    // resolveLoaderReconnectTransport can return the manager's transport 2, which
                    // is refused here.
                    if (reconnectTransport != 0 && reconnectTransport != 1) {
                        LogFormat.logWithValue(reconnectTransport, "reConnect: unsupported transport: ", "OtaManager")
                        return
                    }
                    try {
                        // The connection's transport is switched first, so the branch below picks
                        // the matching client.
                        currentManager.connection.transport = reconnectTransport
                        Log.d(
                            "OtaManager",
                            "reConnect - address: $address, newAdv: $isNewAdvAddr, transport: ${
                                when (reconnectTransport) {
                                    1 -> "spp"
                                    2 -> "gatt_over_edr"
                                    else -> "ble"
                                }
                            }"
                        )
                        val connection = currentManager.connection
                        if (connection.transport != 1) {
                            connection.bleClient.reconnect(address, isNewAdvAddr)
                            return
                        }
                        val sppClient = connection.sppClient
                        val bluetoothAdapter = sppClient.bluetoothAdapter
                        // The SPP path connects only when the client has an adapter and the
                        // address is well formed.
                        if (bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                            sppClient.connect(bluetoothAdapter.getRemoteDevice(address))
                        }
                    } catch (e: Exception) {
                        ErrorLog.logException(e, StringBuilder("Failed to reconnect: "), "OtaManager", e)
                    }
                }
            }

            override fun onProgress(type: Int, progress: Float) {
                // Progress is truncated, then clamped: 99.7 becomes 99 and 120.0 becomes 100.
                emitState("PROGRESS", progress.toInt().coerceIn(0, 100))
            }

            override fun onStopOTA() {
                Log.d(TAG, "Jieli OTA finished")
                emitState("FINISH", 100)
                // Release is delayed rather than immediate, and the guard in start and cancel
                // covers that window.
                scheduleManagerReleaseAfterFinish()
            }

            override fun onCancelOTA() {
                Log.d(TAG, "Jieli OTA cancelled")
                emitState("STOP", 0, "Cancelled")
                releaseManager()
            }

            override fun onError(error: OtaErrorInfo) {
                Log.e(TAG, "Jieli OTA failed: ${error.message}")
                emitState("ERROR", 0, error.message ?: "Unknown OTA error")
                releaseManager()
            }
        }

        // Both failures go through callback.onError, which emits ERROR and releases the manager.
        val device = manager.controller.connectedDevice
        if (device == null) {
            OtaLog.warn(manager.tag, "startOTA", "Bluetooth device is disconnected.")
            callback.onError(OtaErrors.fromCode(4114))
            return
        }
        if (manager.isOtaRunning) {
            OtaLog.warn(manager.tag, "startOTA", "OTA in progress.")
            callback.onError(OtaErrors.fromCode(16392))
            return
        }
        // The running flag and callback are set before the start callback is posted to the main
        // thread, so manager.isOtaRunning is already true when that callback runs.
        manager.isOtaRunning = true
        manager.otaCallback = callback
        val config = manager.controller.config
        OtaLog.info(manager.tag, "startOTA", "device : ${manager.describeDevice(device)}, $config")
        OtaLog.debug(manager.tag, "callbackStartOTA", "")
        val startCallback = manager.otaCallback
        if (startCallback != null) {
            manager.runOnMainThread(CallbackTask(startCallback, 0))
        }

        // Load the firmware file on the loader's executor
        val loader = manager.firmwareLoader
        val loadConfig = manager.controller.config
        // Load results and errors from here on are delivered through this callback rather than the
        // OtaCallback directly.
        val loadCallback = LoadResultCallback(manager, device, 1)
        val loaderTag = loader.tag as String?
        if (loadConfig == null) {
            ErrorDispatcher.dispatch(loaderTag, "init", loadCallback, OtaErrors.withMessage(4097, "BluetoothOTAConfigure is null."))
            return
        }
        val firmwarePath = loadConfig.firmwareFilePath as String?
        OtaLog.info(loaderTag, "init", "ota file path : $firmwarePath")
        // The path must be non-empty and exist; an existing non-file yields code 20484, and an
        // empty or missing path yields 20485.
        if (!TextUtils.isEmpty(firmwarePath) && File(firmwarePath!!).exists()) {
            val firmwareFile = File(firmwarePath)
            if (firmwareFile.exists() && firmwareFile.isFile) {
                // A missing or shut-down executor is replaced with a new single-thread executor,
                // so reads from one loader run in order.
                val currentExecutor = loader.executor as ExecutorService?
                if (currentExecutor == null || currentExecutor.isShutdown) {
                    loader.executor = Executors.newSingleThreadExecutor()
                }
                val length = firmwareFile.length()
                val executor: Executor = loader.executor as ExecutorService
                // Files up to 2 MiB and larger files use different read tasks
                if (length <= 2097152L) {
                    // Example: a 1.5 MiB file is read with FileReadTask, while a 3 MiB file goes
                    // to LoaderTask.
                    executor.execute(FileReadTask(firmwarePath, ReadResultDispatcher(20, loader, loadCallback, false)))
                    return
                }
                executor.execute(LoaderTask(loader, firmwareFile, loadCallback, 26))
                return
            }
            ErrorDispatcher.dispatch(loaderTag, "readFile", loadCallback, OtaErrors.fromCode(20484))
            return
        }
        ErrorDispatcher.dispatch(loaderTag, "init", loadCallback, OtaErrors.fromCode(20485))
    }

    /**
     * Safe to call with no manager: it cancels any delayed release, unregisters the event
     * callback, releases the manager and clears the pending path, preparing flag and capabilities.
     */
    private fun releaseManager() {
        finishReleaseRunnable?.let(mainHandler::removeCallbacks)
        finishReleaseRunnable = null
        otaManager?.eventBus?.unregister(btEventCallback)
        otaManager?.release()
        otaManager = null
        pendingOtaFilePath = null
        isPreparingOta = false
        resetOtaCapabilities()
        (BluetoothConnectionForegroundService.Companion).release(context, "jieli_ota_spp")
    }

    private fun scheduleManagerReleaseAfterFinish() {
        // Captures the finishing manager so the delayed runnable can check that it is still
        // current.
        val finishedManager = otaManager ?: return
        finishReleaseRunnable?.let(mainHandler::removeCallbacks)
        val runnable = Runnable {
            finishReleaseRunnable = null
            // If a newer manager has replaced this one, the runnable only clears the guard and
            // leaves that manager alone.
            if (otaManager === finishedManager) {
                Log.d(TAG, "Releasing Jieli OTA manager after finish guard delay")
                releaseManager()
            }
        }
        finishReleaseRunnable = runnable
        mainHandler.postDelayed(runnable, FINISH_RELEASE_DELAY_MS)
    }

    private fun resolveLoaderReconnectTransport(manager: OtaManager): Int {
        val supportsDoubleBackup = supportsDoubleBackup
        // Null (not yet read) and true both keep the manager's own transport.
        if (supportsDoubleBackup != false) {
            return manager.transport
        }

        if (isMandatoryUpgrade) {
            return 0
        }

        // Example: single backup, not mandatory, way 2 gives 1 (SPP); way 1 gives 0; any other way
        // keeps the manager's transport.
        return when (singleBackupOtaWay) {
            1 -> 0
            2 -> 1
            else -> manager.transport
        }
    }

    private fun resetOtaCapabilities() {
        supportsDoubleBackup = null
        singleBackupOtaWay = 0
        isMandatoryUpgrade = false
    }

    private fun updateOtaCapabilities(info: DeviceInfo?) {
        // With null info, the previous values stay, which are the reset defaults if nothing was
        // read yet.
        if (info == null) {
            Log.w(TAG, "Jieli OTA target capabilities are unavailable; keeping the initial transport")
            return
        }
        supportsDoubleBackup = info.otaSettings.supportDoubleBackup
        singleBackupOtaWay = info.otaSettings.singleBackupOtaWay
        isMandatoryUpgrade = info.isOTAActive

        Log.d(
            TAG,
            "Jieli OTA target capabilities: " +
                "doubleBackup=$supportsDoubleBackup, " +
                "needBootLoader=${info.otaSettings.needBootLoader}, " +
                "singleBackupWay=$singleBackupOtaWay, " +
                "mandatory=$isMandatoryUpgrade, " +
                "reuseSpace=${info.otaSettings.supportReuseSpace}, " +
                "expandMode=${info.deviceConfig.expandMode}, " +
                "bleAddr=${info.bleInfo.address as String?}, " +
                "edrAddr=${info.edrInfo.address}"
        )
    }

    /**
     * Progress is clamped again here, so every sender is limited to 0–100; errorDescription
     * defaults to "".
     */
    private fun emitState(state: String, progress: Int, errorDescription: String = "") {
        val payload = mapOf(
            "state" to state,
            "progress" to progress.coerceIn(0, 100),
            "errorDescription" to errorDescription
        )
        // Posted rather than called directly because prepare, OTA and event callbacks may arrive
        // on other threads.
        mainHandler.post {
            channel.invokeMethod("syncJieliOTA", payload)
        }
    }
}
