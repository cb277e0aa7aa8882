package com.cylevia.moondrop.moondrop_app.native_.handlers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.airoha.libNativePeq.NativePeq
import com.airoha.sdk.api.device.AirohaDevice
import com.airoha.sdk.api.message.AirohaBaseMsg
import com.airoha.sdk.api.utils.ConnectionProtocol
import com.airoha.sdk.api.utils.ConnectionUUID
import com.cylevia.moondrop.moondrop_app.FotaManager
import com.cylevia.moondrop.moondrop_app.GaiaClientApplication
import com.cylevia.moondrop.moondrop_app.native_.TestDeviceStrategy

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.LinkedHashMap
import java.util.UUID

import unnamed.AirohaConnector
import unnamed.ByteArrays
import unnamed.ByteUtils
import unnamed.ConnectionListener
import unnamed.KeyValue
import unnamed.LogUtils
import unnamed.RateCoefParam
import unnamed.SampleRate
import unnamed.SessionState2

/**
 * Bridges Flutter method-channel calls to the Airoha connector, FotaManager and NativePeq. A
 * prepare-FOTA request stays pending in prepareResult until a connection status, the retry loop or
 * the timeout settles it.
 */
class AirohaHandler(
    private val context: Context,
    private val channel: MethodChannel,
    private val manager: FotaManager,
    private val airohaDeviceConnector: AirohaConnector?,
) : MethodHandler {
    companion object {
        private const val TAG = "AirohaHandler"
        /**
         * With the 100 ms delay below, waitForFotaControl checks at most 31 times (retry counts 0
         * through 30). FOTA control therefore gets about 3 seconds after status 1012 before the
         * prepare fails with FOTA_NOT_READY.
         */
        private const val FOTA_CONTROL_MAX_RETRIES = 30
        private const val FOTA_CONTROL_RETRY_MS = 100L
        /**
         * This is the overall deadline for a pending prepare. It is armed before connect2 is
         * called, so it also covers the wait for the first connection status.
         */
        private const val PREPARE_TIMEOUT_MS = 15_000L

        // The three below are what the dispatchers in unnamed (DispatchTask2 kinds 1 and 2,
        // DispatchFunction kind 0) call for this class's posted and mapping lambdas.
        @JvmStatic
        fun sendResult(result: MethodChannel.Result, version: String?, error: String?) =
            if (error != null) result.error("FOTA_ERROR", error, null)
            else result.success(mapOf("version" to version.toString()))

        /**
         * This calls runCompletePrepareError directly instead of posting to mainHandler. It
         * settles the pending prepare on whichever thread invokes it.
         */
        @JvmStatic
        fun forwardEvent(handler: AirohaHandler, code: String, message: String) =
            handler.runCompletePrepareError(code, message)

        /**
         * Formats one byte as two uppercase hex digits. Masking with 0xFF stops negative bytes
         * from sign-extending, so -1 prints "0xFF" rather than "0xFFFFFFFF".
         */
        @JvmStatic
        fun fromByte(byte: Byte): String = "0x%02X".format(byte.toInt() and 0xFF)
    }

    /**
     * The prepare timeout, the FOTA-control retries and both posted prepare completions all run
     * through this main-looper handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var SPP_UUID: String? = "00001101-0000-1000-8000-00805F9B34FB"
    /**
     * This map is reused between PEQ calls and cleared at the start of each one. Entries are
     * refilled in insertion order, which fixes the order of the per-rate blocks in the output
     * bytes.
     */
    private var mRateCoefParamStructMap: LinkedHashMap<SampleRate, RateCoefParam>? = null
    /**
     * This is non-null only while a prepare request is pending. It rejects a second concurrent
     * prepare and stops waitForFotaControl once cleared.
     */
    private var prepareResult: MethodChannel.Result? = null
    private var prepareTimeout: Runnable? = null
    /**
     * The listener is registered once in init, so it sees statuses for any connection made through
     * the connector, including ones started by airohaConnectBT. When no prepare is pending, the
     * completion paths simply find prepareResult null and return.
     */
    private val prepareConnectionListener = object : ConnectionListener {
        override fun onDataReceived(baseMsg: AirohaBaseMsg) {
        }

        override fun onStatusChanged(status: Int) {
            LogUtils.logStatus(status, "Airoha connection status changed: ", TAG)
            // 1012 starts waiting for FOTA control; 1031..1033 fail the pending prepare
            when (status) {
                1012 ->
                    waitForFotaControl()
                1031,
                1032,
                1033 ->
                    completePrepareError(
                        "AIROHA_CONNECTION_ERROR",
                        "Airoha connection failed, status=$status",
                    )
            }
        }
    }

    init {
        airohaDeviceConnector?.registerConnectionListener2(prepareConnectionListener)
    }

    /**
     * The pending timeout runnable is removed before the references are dropped. Otherwise a late
     * timeout could fail a later prepare request.
     */
    private fun clearPrepareState() {
        prepareTimeout?.let(mainHandler::removeCallbacks)
        prepareTimeout = null
        prepareResult = null
    }

    /**
     * Posting to the main looper means the Flutter result is answered there, whatever thread
     * reports the failure.
     */
    private fun completePrepareError(code: String, message: String) {
        mainHandler.post { runCompletePrepareError(code, message) }
    }

    /**
     * prepareResult is captured and cleared before replying. Whichever of status, retry exhaustion
     * or timeout comes first answers the call once; the others find null and return.
     */
    private fun runCompletePrepareError(code: String, message: String) {
        val result = prepareResult ?: return
        clearPrepareState()
        result.error(code, message, null)
    }

    private fun completePrepareSuccess() {
        mainHandler.post(::runCompletePrepareSuccess)
    }

    private fun runCompletePrepareSuccess() {
        val result = prepareResult ?: return
        clearPrepareState()
        result.success(true)
    }

    private fun runPrepareFotaTimeout() {
        completePrepareError(
            "AIROHA_CONNECTION_TIMEOUT",
            "Timed out waiting for Airoha FOTA connection",
        )
    }

    /**
     * A new main-looper Handler is created per call, so the version callback is answered on the
     * main thread whatever thread FotaManager uses.
     */
    private fun postOtaVersionResult(
        result: MethodChannel.Result,
        version: String?,
        error: String?,
    ) {
        Handler(Looper.getMainLooper()).post {
            deliverOtaVersion(result, version, error)
        }
    }

    /**
     * A null version with no error is sent as the string "null", because version.toString() is
     * applied to the nullable value.
     */
    private fun deliverOtaVersion(
        result: MethodChannel.Result,
        version: String?,
        error: String?,
    ) {
        println("airohaGetOtaVersion: $version $error")
        if (error != null) {
            result.error("FOTA_ERROR", error, null)
            return
        }
        result.success(mapOf("version" to version.toString()))
    }

    /**
     * Returns true for the six Airoha method names and false for any other, so unmatched calls
     * fall through to another handler. Only airohaPrepareFota and airohaGetOtaVersion reply later;
     * the others reply success(null) as soon as their synchronous work returns.
     */
    override fun handleMethod(call: MethodCall, result: MethodChannel.Result): Boolean {
        return when (call.method) {
            "airohaConnectBT" -> {
                handleAirohaConnectBT(call)
                result.success(null)
                true
            }
            "airohaSetPeq" -> {
                handleAirohaSetPeq(call)
                result.success(null)
                true
            }
            "airohaPrepareFota" -> {
                handleAirohaPrepareFota(call, result)
                true
            }
            "airohaApplyNewFirmware" -> {
                handleAirohaApplyNewFirmware()
                result.success(null)
                true
            }
            "airohaStartFota" -> {
                handleAirohaStartFota(call)
                result.success(null)
                true
            }
            "airohaGetOtaVersion" -> {
                handleAirohaGetOtaVersion(result)
                true
            }
            else -> false
        }
    }

    private fun handleAirohaApplyNewFirmware() {
        manager.applyNewFirmware()
    }

    /**
     * The repository's existing connection is dropped first, then an SPP connection is started
     * through connect2. With a null connector nothing connects, yet handleMethod still replies
     * success.
     */
    private fun handleAirohaConnectBT(call: MethodCall) {
        println("===>airohaConnectBT")
        GaiaClientApplication.getInstance().connectionRepository.disconnect(context)
        println("===>airohaConnectBT: disconnected")
        val airohaDevice = AirohaDevice()
        println("1")
        airohaDevice.setApiStrategy(TestDeviceStrategy())
        println("2")
        airohaDevice.targetAddr = call.argument<String>("address")
        println("airohaDevice.targetAddr: ${airohaDevice.targetAddr}")
        airohaDevice.deviceName = call.argument<String>("name")
        println("airohaDevice.deviceName: ${airohaDevice.deviceName}")
        airohaDevice.preferredProtocol = ConnectionProtocol.PROTOCOL_SPP
        println("airohaDevice.preferredProtocol: ${airohaDevice.preferredProtocol}")
        // UUID.fromString is applied to SPP_UUID on every call and throws IllegalArgumentException
        // if the string is malformed or null.
        val uuid = ConnectionUUID(UUID.fromString(SPP_UUID))
        println("===>airohaConnectBT: $airohaDevice $uuid")
        airohaDeviceConnector?.connect2(airohaDevice, uuid)
    }

    /**
     * manager.start() runs before the version request. The version callback is then forwarded to
     * postOtaVersionResult.
     */
    private fun handleAirohaGetOtaVersion(result: MethodChannel.Result) {
        manager.start()
        manager.getFirmwareVersionAsync { version, error ->
            postOtaVersionResult(result, version, error)
        }
    }

    private fun handleAirohaPrepareFota(call: MethodCall, result: MethodChannel.Result) {
        if (airohaDeviceConnector == null) {
            result.error(
                "AIROHA_NOT_INITIALIZED",
                "Airoha connector is not initialized",
                null,
            )
            return
        }

        // Only one prepare may be in flight. A second caller is rejected without disturbing the
        // pending result or its timeout.
        if (prepareResult != null) {
            result.error(
                "AIROHA_PREPARING",
                "Airoha FOTA connection is already being prepared",
                null,
            )
            return
        }

        val address = call.argument<String>("address")
        if (address.isNullOrBlank()) {
            result.error("INVALID_DEVICE", "Airoha device address is empty", null)
            return
        }

        // If the manager is ready and the connector already targets the same address, the existing
        // connection is reused. The call succeeds immediately with no disconnect and no timeout
        // armed.
        val connectedAddress = airohaDeviceConnector.device?.targetAddr
        if (manager.isReady && connectedAddress == address) {
            manager.start()
            result.success(true)
            return
        }

        // The result is stored and the timeout armed before connecting. A status that arrives
        // during connect2 therefore already finds prepareResult set.
        prepareResult = result
        val timeout = Runnable(::runPrepareFotaTimeout)
        prepareTimeout = timeout
        mainHandler.postDelayed(timeout, PREPARE_TIMEOUT_MS)

        GaiaClientApplication.getInstance().connectionRepository.disconnect(context)

        val airohaDevice = AirohaDevice()
        airohaDevice.setApiStrategy(TestDeviceStrategy())
        airohaDevice.targetAddr = address
        airohaDevice.deviceName = call.argument<String>("name")
        airohaDevice.preferredProtocol = ConnectionProtocol.PROTOCOL_SPP
        val uuid = ConnectionUUID(UUID.fromString(SPP_UUID))
        Log.d(TAG, "Preparing Airoha FOTA connection: ${airohaDevice.targetAddr}, ${airohaDevice.deviceName}")
        try {
            airohaDeviceConnector.connect2(airohaDevice, uuid)
        } catch (e: Exception) {
            completePrepareError(
                "AIROHA_CONNECTION_ERROR",
                e.message ?: "Failed to connect Airoha device",
            )
        }
    }

    /**
     * Readiness requires a non-null fotaControl and a true manager.start(); because of &&, start
     * is not attempted while control is null. The first check runs on the status listener's
     * thread, and later checks run on the main thread via mainHandler.
     */
    private fun waitForFotaControl(retryCount: Int = 0) {
        if (prepareResult == null) return
        val fotaReady = SessionState2.instance.fotaControl() != null && manager.start()
        if (fotaReady) {
            completePrepareSuccess()
            return
        }

        if (retryCount >= FOTA_CONTROL_MAX_RETRIES) {
            completePrepareError(
                "FOTA_NOT_READY",
                "Airoha FOTA control was not initialized after connection",
            )
            return
        }

        mainHandler.postDelayed({
            waitForFotaControl(retryCount + 1)
        }, FOTA_CONTROL_RETRY_MS)
    }

    /**
     * The same uriStr value is passed as both arguments to startTransfer, and it may be null if
     * the argument is absent.
     */
    private fun handleAirohaStartFota(call: MethodCall) {
        val path = call.argument<String>("uriStr")
        println("path: $path")
        manager.startTransfer(path, path)
    }

    private fun handleAirohaSetPeq(call: MethodCall) {
        // Any argument that is missing or not of the expected type falls back to 0, 0.0 or an
        // empty array. An empty array makes numOfPoints 0, and the call then only logs and
        // returns.
        val band = (call.argument<Any>("band") as? Int) ?: 0
        val totalGain = (call.argument<Any>("totalGain") as? Double) ?: 0.0
        val freqs = (call.argument<Any>("freqs") as? IntArray) ?: IntArray(0)
        val types = (call.argument<Any>("types") as? IntArray) ?: IntArray(0)
        val gains = (call.argument<Any>("gains") as? DoubleArray) ?: DoubleArray(0)
        val qs = (call.argument<Any>("qs") as? DoubleArray) ?: DoubleArray(0)
        // The shortest array sets the point count, so the point loop stays within every array.
        val numOfPoints = listOf(freqs.size, types.size, gains.size, qs.size).minOrNull() ?: 0
        if (numOfPoints <= 0) {
            println(
                "airohaSetPeq: invalid payload, band=$band, freqs=${freqs.size}, " +
                    "gains=${gains.size}, qs=${qs.size}, types=${types.size}"
            )
            return
        }

        if (mRateCoefParamStructMap == null) {
            mRateCoefParamStructMap = LinkedHashMap()
        } else {
            mRateCoefParamStructMap!!.clear()
        }

        // Coefficients are generated separately for each of these four sample rates, giving four
        // blocks in the output.
        val rates = arrayOf(
            KeyValue(44100.0, SampleRate.R441),
            KeyValue(48000.0, SampleRate.R48),
            KeyValue(88200.0, SampleRate.R882),
            KeyValue(96000.0, SampleRate.R96)
        )
        for ((samplingRate, rate) in rates) {
            // Each pass resets native instance 0 for the new rate before loading the points. The
            // types array is not passed to NativePeq; it only reaches setAirohaPeq.
            NativePeq.setParam(0, samplingRate, numOfPoints, 0, 0, 0)
            for (i in 0 until numOfPoints) {
                NativePeq.setPeqPoint(0, i, freqs[i], gains[i], qs[i])
            }
            val returnCode = NativePeq.generateCofe(0)
            println("airohaSetPeq[$samplingRate]: generateCofe returnCode = $returnCode")
            val changeCofeResult = NativePeq.changeRescaleCofe(0, 0.0)
            println("airohaSetPeq[$samplingRate]: changeRescaleCofe returnCode = $changeCofeResult")
            val numOfCoef = NativePeq.getCofeCount(0)
            println("airohaSetPeq[$samplingRate]: getCofeCount numOfCoef = $numOfCoef")
            val shortArray = NativePeq.getCofeParam(0)
            // Each 16-bit coefficient takes two bytes at offset 2*i, in whatever byte order
            // ByteUtils.toBytes produces.
            val byteArray = ByteArray(2 * shortArray.size)
            for (i in shortArray.indices) {
                val shortBytes: ByteArray = ByteUtils.toBytes(shortArray[i])
                System.arraycopy(shortBytes, 0, byteArray, 2 * i, 2)
            }
            mRateCoefParamStructMap!![rate] = RateCoefParam().apply {
                rateBytes = ByteUtils.toBytes(rate.value)
                countBytes = ByteUtils.toBytes(numOfCoef.toShort())
                coefBytes = byteArray
            }
        }

        // The header is the block count as a short followed by two zero bytes; with four rates the
        // count is 4. Each block then appends its rate bytes, count bytes and coefficient bytes in
        // map order.
        var resultByteList = ByteArrays.concat(
            ByteUtils.toBytes(mRateCoefParamStructMap!!.size.toShort()),
            byteArrayOf(0, 0)
        )
        for (coef in mRateCoefParamStructMap!!.values) {
            val byteList = mutableListOf<Byte>()
            for (byte in coef.rateBytes) byteList.add(byte)
            for (byte in coef.countBytes) byteList.add(byte)
            for (byte in coef.coefBytes) byteList.add(byte)
            resultByteList = ByteArrays.concat(resultByteList, byteList.toByteArray())
        }
        println(
            "airohaSetPeq: result byteList = [" +
                resultByteList.joinToString(", ") { byte -> "0x%02X".format(byte.toInt() and 0xFF) } +
                "], length = ${resultByteList.size}"
        )
        // Native instance 0 is released only after all four rates are packed. The next call starts
        // again with setParam.
        NativePeq.destroy(0)
        // The per-point arrays are trimmed to numOfPoints and sent together with the packed
        // coefficient bytes and the unmodified totalGain.
        GaiaClientApplication.getInstance().musicProcessingRepository.setAirohaPeq(
            numOfPoints,
            totalGain,
            freqs.copyOf(numOfPoints),
            qs.copyOf(numOfPoints),
            types.copyOf(numOfPoints),
            gains.copyOf(numOfPoints),
            resultByteList
        )
    }
}
