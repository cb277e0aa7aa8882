/*
 * Collects device and graphics facts for the app: build identity from android.os.Build, a
 * floating-window flag read through SettingsManager, and a renderer choice based on the Vulkan
 * hardware version the package manager reports. rendererInfoMessage reads that packed version,
 * splits it into major, minor and patch, and chooses "Impeller" only when it is at least 1.3.0,
 * otherwise "Skia". rendererInfoMap returns the same result as a key/value map. The only state
 * kept is the context and the settings wrapper created at construction.
 */
package com.cylevia.moondrop.moondrop_app.native_

import android.content.Context
import android.os.Build
import com.cylevia.moondrop.moondrop_app.native_.generated.DeviceRuntimeInfoMessage
import com.cylevia.moondrop.moondrop_app.native_.generated.RendererInfoMessage

class PlatformDiagnostics(
    private val context: Context
) {
    private val settingsManager = SettingsManager(context)


    fun deviceRuntimeInfoMessage(): DeviceRuntimeInfoMessage {
        // Null build strings become empty strings, and the SDK level is widened to Long for the
        // message type.
        return DeviceRuntimeInfoMessage(
            Build.MANUFACTURER.orEmpty(),
            Build.MODEL.orEmpty(),
            Build.VERSION.SDK_INT.toLong(),
            Build.VERSION.RELEASE.orEmpty()
        )
    }

    fun isWindowEnabled(): Boolean {
        // Returns false when the key has never been written.
        return settingsManager.getBoolean("isFloatingWindowEnabled")
    }

    fun rendererInfoMessage(): RendererInfoMessage {
        val vulkanVersionInt = getVulkanHardwareVersion()
        val impellerEnabled = vulkanVersionInt?.let { rawVersion ->
            val version = parseVulkanVersion(rawVersion)
            isVulkanVersionAtLeast(
                version.first,
                version.second,
                version.third,
                requiredMajor = 1,
                requiredMinor = 3,
                requiredPatch = 0
            )
        } ?: false

        // A missing Vulkan version makes impellerEnabled false, so Skia is chosen.
        val renderer = if (impellerEnabled) {
            "Impeller"
        } else {
            "Skia"
        }

        // For example, 0x403000 formats as "1.3.0".
        val vulkanVersion = vulkanVersionInt?.let(::formatVulkanVersion) ?: "unknown"
        
        return RendererInfoMessage(
            renderer = renderer,
            vulkanVersion = vulkanVersion,
            vulkanVersionInt = (vulkanVersionInt ?: -1).toLong(),
            impellerEnabled = impellerEnabled
        )
    }

    fun rendererInfoMap(): Map<String, Any?> {
        val info = rendererInfoMessage()
        return mapOf(
            "renderer" to info.renderer,
            "vulkanVersion" to info.vulkanVersion,
            "vulkanVersionInt" to info.vulkanVersionInt,
            "impellerEnabled" to info.impellerEnabled
        )
    }

    private fun getVulkanHardwareVersion(): Int? {
        val supportVulkanVersion = context.packageManager.systemAvailableFeatures
            ?.firstOrNull { it.name == "android.hardware.vulkan.version" }?.version

        // A version of zero or below is treated as absent.
        return supportVulkanVersion?.takeIf { it > 0 }
    }

    private fun isVulkanVersionAtLeast(
        major: Int,
        minor: Int,
        patch: Int,
        requiredMajor: Int,
        requiredMinor: Int,
        requiredPatch: Int
    ): Boolean {
        // Compares fields in order of importance: 2.0.0 passes on major, 1.2.9 fails on minor, and
        // 1.3.0 passes on patch.
        if (major != requiredMajor) {
            return major > requiredMajor
        }
        if (minor != requiredMinor) {
            return minor > requiredMinor
        }
        return patch >= requiredPatch
    }

    private fun parseVulkanVersion(version: Int): Triple<Int, Int, Int> {
        // Bits 22–28 hold major, bits 12–21 hold minor and bits 0–11 hold patch, so 0x403000 gives
        // (1, 3, 0).
        val major = (version shr 22) and 0x7f
        val minor = (version shr 12) and 0x3ff
        val patch = version and 0xfff
        return Triple(major, minor, patch)
    }

    private fun formatVulkanVersion(version: Int): String {
        val parts = parseVulkanVersion(version)
        return "${parts.first}.${parts.second}.${parts.third}"
    }
}
