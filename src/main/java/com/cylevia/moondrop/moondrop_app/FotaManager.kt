package com.cylevia.moondrop.moondrop_app

import android.content.ContentResolver
import android.net.Uri

import com.airoha.sdk.api.ota.AirohaFOTAControl
import com.airoha.sdk.api.ota.FotaInfo
import com.airoha.sdk.api.ota.FotaSettings
import com.airoha.sdk.api.utils.FotaStatus

import java.io.File
import java.io.InputStream

import unnamed.SessionState2

/**
 * The app's side of a vendor SPP firmware update: it takes the FOTA control the SDK session made
 * for the connected device, reads its firmware version, hands it an image (copied from a file path
 * or content URI into the cache) and applies it, passing progress, status and errors to callback.
 */
class FotaManager(
    private val contentResolver: ContentResolver,
    private val cacheDir: File,
    private val callback: FotaCallback,
) {
    interface FotaCallback {
        fun onProgress(progress: Int)

        fun onStatusChanged(status: FotaStatus)

        fun onDfuInfo(fotaInfo: FotaInfo?)

        fun onError(error: String)

        fun onCurrentVersion(currentVersion: String?)

        fun onDeviceInfo(deviceInfo: DeviceInfo)
    }

    /** What is known of the device beyond its version; nothing is read yet. */
    class DeviceInfo

    companion object {
        private const val BATTERY_THRESHOLD = 30
        private const val PARTIAL_READ_KB = 16

        /** Hands a version read (or the reason there is none) to whoever asked for it. */
        @JvmStatic
        fun sendUpgradeInfo(manager: FotaManager, version: String?, error: String?) {
            val pending = synchronized(manager) {
                val waiting = manager.versionCallback ?: return
                manager.versionCallback = null
                waiting
            }
            pending(version, error)
        }
    }

    private var control: AirohaFOTAControl? = null
    private var versionCallback: ((String?, String?) -> Unit)? = null

    private val statusListener = object : AirohaFOTAControl.AirohaFOTAStatusListener {
        override fun onFotaProgressChanged(progress: Int) = callback.onProgress(progress)

        override fun onFotaStatusChanged(status: FotaStatus) = callback.onStatusChanged(status)
    }

    /** True while the control taken by start() is still the session's. */
    val isReady: Boolean
        get() = control != null && control === SessionState2.instance.fotaControl()

    /** Takes the session's FOTA control and listens to it; false when no link is up. */
    fun start(): Boolean {
        val current = SessionState2.instance.fotaControl() ?: return false
        if (current !== control) {
            current.registerOTAStatusListener(statusListener)
            control = current
        }
        return true
    }

    /** Reads the version on a thread of its own, since the control waits for the device. */
    fun getFirmwareVersionAsync(callback: (version: String?, error: String?) -> Unit) {
        synchronized(this) { versionCallback = callback }
        val current = control
        if (current == null) {
            deliverVersion(callback, null, "Airoha FOTA control is not ready")
            return
        }
        Thread {
            val info = current.requestDFUInfo()
            this.callback.onDfuInfo(info)
            if (info == null) {
                deliverVersion(callback, null, "No firmware version from the device")
            } else {
                this.callback.onCurrentVersion(info.agentVersion)
                deliverVersion(callback, info.agentVersion, null)
            }
        }.start()
    }

    /** Hands a version read to the caller that asked for it, clearing it if still pending. */
    private fun deliverVersion(pending: (String?, String?) -> Unit, version: String?, error: String?) {
        synchronized(this) { if (versionCallback === pending) versionCallback = null }
        pending(version, error)
    }

    /** Copies both images into the cache and starts the transfer; failures go to onError. */
    fun startTransfer(leftUri: String?, rightUri: String?) {
        try {
            val current = control ?: throw IllegalStateException("Airoha FOTA control is not ready")
            val settings = FotaSettings()
            settings.leftBinFilePath = copyToCache(leftUri, "airoha_fota_left.bin").path
            settings.rightBinFilePath = copyToCache(rightUri, "airoha_fota_right.bin").path
            settings.fotaTarget = FotaSettings.FotaTargetEnum.Dual
            settings.fotaMode = FotaSettings.FotaModeEnum.Active
            settings.batteryLevelThrd = BATTERY_THRESHOLD
            settings.partialReadFlashLengthKB = PARTIAL_READ_KB
            current.startDataTransfer(settings, null)
        } catch (e: Exception) {
            callback.onError(e.message ?: e.toString())
        }
    }

    fun applyNewFirmware() {
        val current = control
        if (current == null) {
            callback.onError("Airoha FOTA control is not ready")
            return
        }
        current.applyNewFirmware(BATTERY_THRESHOLD)
    }

    private fun copyToCache(uriStr: String?, name: String): File {
        val source = uriStr ?: throw IllegalArgumentException("No firmware file given")
        val uri = Uri.parse(source)
        val input: InputStream =
                if (uri.scheme == null) File(source).inputStream()
                else contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Cannot open $source")
        val target = File(cacheDir, name)
        input.use { stream -> target.outputStream().use { stream.copyTo(it) } }
        return target
    }
}
