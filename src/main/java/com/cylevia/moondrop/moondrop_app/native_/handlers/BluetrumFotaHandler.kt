/*
 * Bridges Flutter method-channel calls to a Bluetrum firmware-over-the-air upgrade that runs over
 * an SPP connection, and reports upgrade status back over the same channel. handleMethod
 * dispatches four method names. getBluetrumInfo and initBluetrumFota build an SppClient for the
 * given address and register it with the shared OtaController. startFota polls that connection
 * every 200 ms, at most 20 times, until it is active, then starts an UpgradeSession. The public
 * ota* methods write state, progress and error text into one shared map and send it with
 * publishBlueOta. otaStatusFail also tears down the connection, so after a failure a new init call
 * is needed.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication
import com.cylevia.moondrop.moondrop_app.native_.handlers.MethodChannelMainKt.invokeOnMain
import com.qualcomm.qti.gaiaclient.core.utils.BluetoothUtils

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.Objects

import unnamed.BluetrumManager
import unnamed.SppClient
import unnamed.ChannelCallback
import unnamed.MapFactory
import unnamed.OtaController
import unnamed.OtaTaskRunnable
import unnamed.UpgradeSession

/**
 * abOta is shared state: this class sets and clears its bluetrumManager and releases its
 * otaManager, keeping them in step with bluetrumBluetoothManager.
 */
class BluetrumFotaHandler(
    private val context: Context,
    private val channel: MethodChannel,
    private val abOta: OtaController,
    private val eventListener: ChannelCallback
) : MethodHandler {

    /**
     * Current connection, or null when none has been created or it has been torn down; every
     * assignment in this class stores an SppClient.
     */
    private var bluetrumBluetoothManager: BluetrumManager? = null
    /**
     * Result of the call that began the current startFota retry chain; while it is non-null,
     * retries reuse it instead of their own.
     */
    private var startFotaResult: MethodChannel.Result? = null
    /**
     * Set once the pending Result has been answered, so the chain never replies twice.
     */
    private var startFotaResultReturned = false
    /**
     * Shared by both wait branches of startFota, so the cap is 20 retries in total, about 4
     * seconds at 200 ms each.
     */
    private var startFotaRetryCount = 0
    /**
     * One map is reused for every status event; each ota* method overwrites all three keys before
     * publishing.
     */
    private val blueOTAMap = mutableMapOf<String, Any?>()
    /**
     * Starts at -1 so the first progress value always counts as changed.
     */
    private var lastOtaProgress = -1
    private var lastOtaProgressEventAtMs = 0L

    /**
     * Unknown names return false so another handler can take the call; startFota and
     * initBluetrumFota answer result themselves, sometimes later.
     */
    override fun handleMethod(call: MethodCall, result: MethodChannel.Result): Boolean {
        return when (call.method) {
            "startFota" -> {
                startFota(call, result)
                true
            }

            "getBluetrumInfo" -> {
                // Replies at once, without waiting for the SPP connection to come up.
                getBluetrumInfo(call)
                result.success(null)
                true
            }

            "initBluetrumFota" -> {
                initBluetrumFota(call, result)
                true
            }

            "closeBluetrumService" -> {
                closeBluetrumService()
                result.success(null)
                true
            }

            else -> false
        }
    }

    private fun closeBluetrumService() {
        // Does nothing without a connection, so otaManager is released only when one existed.
        if (null != bluetrumBluetoothManager) {
            println("===>closeBluetrumService")
            (bluetrumBluetoothManager as SppClient).disconnect()
            abOta.otaManager.release()
            abOta.bluetrumManager = null
            bluetrumBluetoothManager = null
        }
    }

    private fun getBluetrumInfo(call: MethodCall) {
        // The current Gaia connection is dropped first, before the SPP link to the same address is
        // opened.
        GaiaClientApplication.getInstance().connectionRepository.disconnect(context)
        val fotaAddress = call.argument<Any>("fotaAddress") as? String
        val bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(context)
        // The !! operators throw if there is no adapter or no fotaAddress argument, and the call
        // gets no reply.
        val device = BluetoothUtils.findBluetoothDevice(bluetoothAdapter!!, fotaAddress!!)
        val manager = SppClient(Objects.requireNonNull(device))
        bluetrumBluetoothManager = manager
        abOta.bluetrumManager = manager
        // The callback is set before connect so connection events reach eventListener.
        manager.callback = eventListener
        (bluetrumBluetoothManager as SppClient).connect()
    }

    private fun initBluetrumFota(call: MethodCall, result: MethodChannel.Result) {
        Log.d("BluetrumFotaHandler", "initBluetrumFota: called with arguments: ${call.arguments}")
        
        val fotaAddress = call.argument<Any>("fotaAddress") as? String
        val uriStr = call.argument<Any>("uriStr") as? String
        
        // Every validation failure only logs and still replies success(null), so the caller gets
        // no error back.
        if (uriStr.isNullOrEmpty()) {
            Log.e("BluetrumFotaHandler", "initBluetrumFota: uriStr is null or empty")
            result.success(null)
            return
        }
        
        if (fotaAddress.isNullOrEmpty()) {
            Log.e("BluetrumFotaHandler", "initBluetrumFota: fotaAddress is null or empty")
            result.success(null)
            return
        }
        
        // Verify file exists and is readable before proceeding
        try {
            // uriStr is treated as a plain file path here.
            val file = File(uriStr)
            if (!file.exists() || file.length() == 0L || !file.canRead()) {
                Log.e("BluetrumFotaHandler", "initBluetrumFota: file validation failed: exists=${file.exists()}, size=${file.length()}, canRead=${file.canRead()}")
                result.success(null)
                return
            }
            Log.d("BluetrumFotaHandler", "initBluetrumFota: file verified, size: ${file.length()}")
        } catch (e: Exception) {
            Log.e("BluetrumFotaHandler", "initBluetrumFota: file validation error", e)
            result.success(null)
            return
        }
        
        // Captured before initTask clears the field, so the old connection can still be shut down.
        val oldManager = bluetrumBluetoothManager as? SppClient
        val initTask = Runnable {
            bluetrumBluetoothManager = null
            abOta.otaManager.release()
            abOta.bluetrumManager = null
            Log.d("BluetrumFotaHandler", "initBluetrumFota: creating new connection and objects")
            try {
                val bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(context)
                val device = BluetoothUtils.findBluetoothDevice(bluetoothAdapter!!, fotaAddress)
                val manager = SppClient(Objects.requireNonNull(device))
                bluetrumBluetoothManager = manager
                abOta.bluetrumManager = manager
                manager.callback = eventListener
                // The upgrade session is started right after connect, in the same task.
                manager.connect()
                val session = UpgradeSession(uriStr)
                abOta.startUpgrade(session)
                result.success(null)
            } catch (e: Exception) {
                Log.e("BluetrumFotaHandler", "initBluetrumFota: init new connection failed", e)
                result.success(null)
            }
        }
        
        // Clean up any existing connection and re-initialize after a short delay
        if (oldManager != null) {
            Log.d("BluetrumFotaHandler", "initBluetrumFota: cleaning up old connection and objects")
            // The old callback is cleared before disconnect so its teardown events do not reach
            // eventListener. The new connection is then built 100 ms later on the main looper;
            // with no old connection, initTask runs at once on the calling thread.
            oldManager.callback = null
            oldManager.disconnect()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(initTask, 100) // 100ms delay
            return
        }
        initTask.run()
    }

    private fun startFota(call: MethodCall, result: MethodChannel.Result) {
        val uriStr = call.argument<Any>("uriStr") as? String
        
        // An empty path resets all retry state, which also ends any pending chain, since the
        // posted retry finds startFotaResult null.
        if (uriStr.isNullOrEmpty()) {
            Log.e("BluetrumFotaHandler", "startFota: uriStr is null or empty")
            startFotaRetryCount = 0
            startFotaResult = null
            startFotaResultReturned = false
            otaStatusFail(4101)
            result.success(null)
            return
        }
        
        // Retries pass startFotaResult itself as result, so for them isFirstCall is false and
        // pendingResult is that same first Result.
        val isFirstCall = startFotaResult == null
        val pendingResult = startFotaResult ?: result
        if (isFirstCall) {
            startFotaResult = result
            startFotaResultReturned = false
        }
        
        val manager = bluetrumBluetoothManager as? SppClient
        if (manager == null) {
            // Connection not initialized yet - wait and retry
            if (startFotaRetryCount < 20) {
                startFotaRetryCount++
                Log.w("BluetrumFotaHandler", "startFota: Bluetooth manager not initialized, retrying... ($startFotaRetryCount/20)")
                // The first call is answered as soon as waiting begins, so the caller is not held
                // through the retries; the flag then suppresses every later reply. Example: if the
                // manager never appears, the 21st invocation sees a count of 20, resets, reports
                // 4099 and sends no reply.
                if (isFirstCall && !startFotaResultReturned) {
                    result.success(null)
                    startFotaResultReturned = true
                }
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    // On a retry, startFotaResult is the first call's Result unless an empty-path
                    // call cleared it meanwhile, which ends the chain here.
                    startFotaResult?.let { startFota(call, it) }
                }, 200) // 200ms delay
                return
            } else {
                // Give up after 20 retries
                Log.e("BluetrumFotaHandler", "startFota: Connection not initialized after 20 retries")
                // Saved before the reset so the reply decision uses the state from before
                // clearing.
                val savedResult = startFotaResult
                val savedResultReturned = startFotaResultReturned
                startFotaRetryCount = 0
                startFotaResult = null
                startFotaResultReturned = false
                otaStatusFail(4099)
                if (!savedResultReturned && savedResult != null) {
                    savedResult.success(null)
                }
                return
            }
        }
        
        if (manager.active) {
            // Connection ready - clear retry count and proceed
            startFotaRetryCount = 0
            // Read before clearing, because the branches below reply only if no earlier reply was
            // sent.
            val savedResultReturned = startFotaResultReturned
            startFotaResult = null
            startFotaResultReturned = false
            try {
                // Double-check file exists and is readable
                val file = File(uriStr)
                // The file is checked again because it may have changed since initBluetrumFota
                // validated it.
                if (!file.exists()) {
                    Log.e("BluetrumFotaHandler", "startFota: file does not exist: $uriStr")
                    otaStatusFail(4101)
                    if (!savedResultReturned) {
                        pendingResult.success(null)
                    }
                    return
                }
                if (file.length() == 0L) {
                    Log.e("BluetrumFotaHandler", "startFota: file is empty: $uriStr")
                    otaStatusFail(4101)
                    if (!savedResultReturned) {
                        pendingResult.success(null)
                    }
                    return
                }
                if (!file.canRead()) {
                    Log.e("BluetrumFotaHandler", "startFota: file cannot be read: $uriStr")
                    otaStatusFail(4101)
                    if (!savedResultReturned) {
                        pendingResult.success(null)
                    }
                    return
                }
                
                Log.d("BluetrumFotaHandler", "startFota: file verified, size: ${file.length()}, path: $uriStr")
                val session = UpgradeSession(uriStr)
                abOta.startUpgrade(session)
            } catch (e: Exception) {
                Log.e("BluetrumFotaHandler", "startFota: error creating DataReader", e)
                otaStatusFail(4101)
                if (!savedResultReturned) {
                    pendingResult.success(null)
                }
                return
            }
            if (!savedResultReturned) {
                pendingResult.success(null)
            }
        } else {
            // Connection not active - wait and retry
            if (startFotaRetryCount < 20) {
                startFotaRetryCount++
                Log.w("BluetrumFotaHandler", "startFota: Bluetooth not ready, retrying... ($startFotaRetryCount/20)")
                if (isFirstCall && !startFotaResultReturned) {
                    result.success(null)
                    startFotaResultReturned = true
                }
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    startFotaResult?.let { startFota(call, it) }
                }, 200) // 200ms delay
            } else {
                // Give up after 20 retries
                Log.e("BluetrumFotaHandler", "startFota: Connection not ready after 20 retries")
                val savedResult = startFotaResult
                val savedResultReturned = startFotaResultReturned
                startFotaRetryCount = 0
                startFotaResult = null
                startFotaResultReturned = false
                otaStatusFail(4099)
                if (!savedResultReturned && savedResult != null) {
                    savedResult.success(null)
                }
            }
        }
    }

    /**
     * Forced events are always sent. Otherwise at least 120 ms must pass since the last event, and
     * either progress changed or 250 ms passed. Example: after an event at 1000 ms with 40, a 41
     * at 1100 is dropped (100 < 120) and a 41 at 1130 is sent; an unchanged 41 is then dropped
     * until 1380. Dropped updates are not queued, but the map keeps the latest values for the next
     * send.
     */
    private fun publishBlueOta(forceImmediate: Boolean = false) {
        val progress = blueOTAMap["progress"] as? Int ?: 0
        val now = SystemClock.elapsedRealtime()
        val progressChanged = progress != lastOtaProgress
        val canPublish = forceImmediate || ((progressChanged || now - lastOtaProgressEventAtMs >= 250) && now - lastOtaProgressEventAtMs >= 120)
        if (!canPublish) return
        // Both are updated only when an event is actually sent, so the throttle measures from the
        // last sent event.
        lastOtaProgress = progress
        lastOtaProgressEventAtMs = now
        invokeOnMain(channel, "syncBlueOTA", MapFactory.toMap(blueOTAMap))
    }

    fun otaStart() {
        blueOTAMap["state"] = "START"
        blueOTAMap["progress"] = 0
        blueOTAMap["errorDescription"] = ""
        // Lifecycle events like this one pass true, so the throttle never drops them.
        publishBlueOta(true)
    }

    fun otaReady() {
        blueOTAMap["state"] = "READY"
        blueOTAMap["progress"] = 0
        blueOTAMap["errorDescription"] = ""
        publishBlueOta(true)
        val engine = abOta.otaManager
        // running is set before the task is posted and before the confirm is sent.
        engine.running = true
        engine.mainHandler.post(OtaTaskRunnable(engine.listener, 2))
        engine.sendConfirm()
    }

    fun otaPause() {
        blueOTAMap["state"] = "PAUSE"
        blueOTAMap["progress"] = 0
        blueOTAMap["errorDescription"] = ""
        publishBlueOta(true)
    }

    fun otaContinue() {
        blueOTAMap["state"] = "CONTINUE"
        blueOTAMap["progress"] = 0
        blueOTAMap["errorDescription"] = ""
        publishBlueOta(true)
    }

    /**
     * The only unforced publisher, so progress updates are the only events that can be dropped.
     */
    fun otaUpdating(progress: Int) {
        blueOTAMap["state"] = "PROGRESS"
        blueOTAMap["progress"] = progress
        blueOTAMap["errorDescription"] = ""
        publishBlueOta()
    }

    /**
     * Sends the same event as otaFinish: state FINISH, progress 100.
     */
    fun otaWaitFinish() {
        blueOTAMap["state"] = "FINISH"
        blueOTAMap["progress"] = 100
        blueOTAMap["errorDescription"] = ""
        publishBlueOta(true)
    }

    fun otaFinish() {
        blueOTAMap["state"] = "FINISH"
        blueOTAMap["progress"] = 100
        blueOTAMap["errorDescription"] = ""
        publishBlueOta(true)
    }

    fun otaStatusFail(code: Int) {
        // Unlisted codes map to "Unknown error"; inside this class only 4099 (connection not ready
        // after the retries) and 4101 (file problem) are raised.
        val errorDesc = when (code) {
            4101 -> "DataReader error"
            2 -> "Key not match"
            1 -> "Same firmware"
            4097 -> "Device refused"
            11 -> "CRC error"
            4099 -> "receive timeout"
            4100 -> "TWS disconnected, Stopping..."
            else -> "Unknown error"
        }
        blueOTAMap["state"] = "ERROR"
        blueOTAMap["progress"] = 0
        blueOTAMap["errorDescription"] = errorDesc
        publishBlueOta(true)
        (bluetrumBluetoothManager as? SppClient)?.disconnect()
        abOta.otaManager.release()
        abOta.bluetrumManager = null
        bluetrumBluetoothManager = null
    }
}
