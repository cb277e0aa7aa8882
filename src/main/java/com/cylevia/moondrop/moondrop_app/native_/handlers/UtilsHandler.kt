/*
 * Routes Flutter method-channel calls by name to private handlers. The handlers cover AutoEQ
 * filter generation, PEQ pre-gain, floating-window and notification services, a test tone, disk
 * space, microphone routing, media-playback service control, multi-track PCM mixing and encoding,
 * M4A trimming, gallery saving and APK installation. Slow work runs on a fresh thread and posts
 * its reply through a main-looper Handler, so replies and progress events reach the channel from
 * the platform thread. The mix-encode path answers at once and then reports progress and the
 * outcome as "syncMixProgress" calls on the same channel. State shared across calls is limited to
 * the cached floating-window flag and the two reusable AutoEqLib instances.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.FeatureInfo
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.cylevia.moondrop.moondrop_app.AutoEqLib
import com.cylevia.moondrop.moondrop_app.CustomNotificationService
import com.cylevia.moondrop.moondrop_app.FloatingWindowService
import com.cylevia.moondrop.moondrop_app.MediaPlaybackService
import com.cylevia.moondrop.moondrop_app.native_.PlatformDiagnostics
import com.cylevia.moondrop.moondrop_app.native_.SettingsManager
import com.cylevia.moondrop.moondrop_app.native_.utils.AudioGenerationNative
import com.cylevia.moondrop.moondrop_app.native_.utils.AudioPcmMixer
import com.cylevia.moondrop.moondrop_app.native_.utils.M4aSilenceTrimmer
import com.cylevia.moondrop.moondrop_app.native_.utils.M4aTrimmer

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.Objects

import kotlin.concurrent.thread
import kotlin.math.log10
import kotlin.math.pow

/**
 * 工具方法处理器
 */
class UtilsHandler(private val context: Context, private val channel: MethodChannel) : MethodHandler {
    /**
     * Init blocks and property initialisers run in declaration order, so the channel is handed to
     * MediaPlaybackService before settingsManager and the other fields below exist.
     */
    init {
        MediaPlaybackService.attachFlutterChannel(channel)
    }

    private val settingsManager = SettingsManager(context)
    private val platformDiagnostics = PlatformDiagnostics(context)
    /**
     * Read once from the stored setting when the handler is built, then kept in step only by
     * handleSetIsWindowEnabled. Show and hide gate on this cached copy, while getIsWindowEnabled
     * reports platformDiagnostics instead, so the two answers can differ.
     */
    private var isWindowEnabled = settingsManager.getBoolean("isFloatingWindowEnabled")
    /**
     * The measured curve is loaded into autoEqLib and the target curve into autoEqLibTar. Both
     * live for the handler's lifetime and are reused by every generateAutoEq call, and autoEqLib
     * also serves calculatePeqPreGain. Each AutoEQ run calls createDataInstance before loading new
     * data.
     */
    private val autoEqLib: AutoEqLib = AutoEqLib()
    private val autoEqLibTar: AutoEqLib = AutoEqLib()

    /**
     * Returns true for every name it owns and false otherwise, so the caller can offer the call to
     * another handler. Branches that call a void handler reply success(null) right here. The
     * others leave the single reply to the handler, which may send it later from a background
     * thread.
     */
    override fun handleMethod(call: MethodCall, result: MethodChannel.Result): Boolean {
        return when (call.method) {
            "generateAutoEq" -> {
                handleGenerateAutoEq(call, result)
                true
            }
            "getIsWindowEnabled" -> {
                handleGetIsWindowEnabled(result)
                true
            }
            "getRendererInfo" -> {
                handleGetRendererInfo(result)
                true
            }
            "setIsWindowEnabled" -> {
                // The reply is success(null) whether or not overlay permission is granted; the
                // handler only opens the settings screen and stores the flag.
                handleSetIsWindowEnabled(call)
                result.success(null)
                true
            }
            "showFloatingWindow" -> {
                handleShowFloatingWindow(call)
                result.success(null)
                true
            }
            "hideFloatingWindow" -> {
                handleHideFloatingWindow()
                result.success(null)
                true
            }
            "startCustomNotification" -> {
                handleStartCustomNotification()
                result.success(null)
                true
            }
            "playSineWave" -> {
                // Dart's future completes before any audio is produced. The tone is generated and
                // played on its own thread, and failures there are only logged.
                handlePlaySineWave(call)
                result.success(null)
                true
            }
            "getFreeDiskSpace" -> {
                handleGetFreeDiskSpace(result)
                true
            }
            "clearAppData" -> {
                // Replies as soon as the shell process is launched, without waiting for it to
                // finish.
                handleClearAppData()
                result.success(null)
                true
            }
            "setActiveInputDevice" -> {
                handleSetActiveInputDevice(call)
                result.success(null)
                true
            }
            "getActiveInputDevice" -> {
                handleGetActiveInputDevice(result)
                true
            }
            "startMediaPlaybackService" -> {
                handleStartMediaPlaybackService(call, result)
                true
            }
            "updateMediaPlaybackService" -> {
                handleUpdateMediaPlaybackService(call, result)
                true
            }
            "stopMediaPlaybackService" -> {
                handleStopMediaPlaybackService(result)
                true
            }
            "addMixSource" -> {
                handleAddMixSource(call, result)
                true
            }
            "removeMixSource" -> {
                handleRemoveMixSource(call, result)
                true
            }
            "decodeMixAndPlay" -> {
                handleDecodeMixAndPlay(call, result)
                true
            }
            "updateDecodeMixPlaybackGains" -> {
                handleUpdateDecodeMixPlaybackGains(call, result)
                true
            }
            "stopDecodeMixPlayback" -> {
                handleStopDecodeMixPlayback(result)
                true
            }
            "decodeMixAndEncodeM4a" -> {
                handleDecodeMixAndEncodeM4a(call, result)
                true
            }
            "decodeMixAndEncodeMp3" -> {
                handleDecodeMixAndEncodeMp3(call, result)
                true
            }
            "saveImageToGallery" -> {
                handleSaveImageToGallery(call, result)
                true
            }
            "moveTaskToBack" -> {
                handleMoveTaskToBack(result)
                true
            }
            "trimM4a" -> {
                handleTrimM4a(call, result)
                true
            }
            "trimM4aBySilence" -> {
                handleTrimM4aBySilence(call, result)
                true
            }
            "installApk" -> {
                handleInstallApk(call, result)
                true
            }
            "calculatePeqPreGain" -> {
                handleCalculatePeqPreGain(call, result)
                true
            }
            "postException" -> {
                handlePostException(call, result)
                true
            }
            else -> false
        }
    }

    /**
     * 生成 AutoEQ
     */
    private fun handleGenerateAutoEq(call: MethodCall, result: MethodChannel.Result) {
        println("generateAutoEq")
        // Each argument is read as Any and narrowed with as?, so a value of the wrong runtime type
        // becomes null instead of throwing here. The numeric values are force-unwrapped later
        // inside the try block, so Dart must send doubles such as 3.0 rather than 3. A missing or
        // int-typed value ends as an AUTO_EQ_FAILED error.
        val uri = call.argument<Any>("uri") as? String
        val targetUri = call.argument<Any>("targetUri") as? String
        val bandsCount = call.argument<Any>("bandsCount") as? Int
        val minGain = call.argument<Any>("minGain") as? Double
        val maxGain = call.argument<Any>("maxGain") as? Double
        val maxQ = call.argument<Any>("maxQ") as? Double
        val minQ = call.argument<Any>("minQ") as? Double
        val minFreq = call.argument<Any>("minFreq") as? Double

        // 在单独的线程中运行以避免阻塞 UI
        thread {
            try {
            // 创建数据实例
            autoEqLib.createDataInstance()
            autoEqLib.loadFromFile(uri)

            // 生成频率并插值
            val targetFrequencies = autoEqLib.generateTargetFrequencies(20.0, 20000.0, 768)
            autoEqLib.generateInterpolatedData()
            val freqArray = targetFrequencies
            val gainArray = autoEqLib.normalizeSPLValues(0, 500.0)
            autoEqLibTar.createDataInstance()
            autoEqLibTar.loadFromFile(targetUri)
            autoEqLibTar.generateTargetFrequencies(20.0, 20000.0, 768)
            autoEqLibTar.generateInterpolatedData()
            val targetGainArray = autoEqLibTar.normalizeSPLValues(0, 500.0)

            // 运行 AutoEQ 算法
            val filters = autoEqLib.autoEQ(
                freqArray,
                gainArray,
                targetGainArray,
                48000.0,
                bandsCount!!,
                minFreq!!,
                8000.0,
                minQ!!,
                maxQ!!,
                minGain!!,
                maxGain!!,
                12
            )
            val preGain = autoEqLib.calculatePregain(48000, freqArray, filters)

            // 提取结果
            val bandArray = IntArray(bandsCount) { it }
            val freqResultArray = IntArray(bandsCount) { filters[it].freq.toInt() }
            val gainResultArray = DoubleArray(bandsCount) { filters[it].gain }
            val qArray = DoubleArray(bandsCount) { filters[it].q }
            val filterArray = IntArray(bandsCount) { filters[it].type }

            // 将结果返回给 Flutter
            val resultMap = mapOf(
                "bandArray" to bandArray,
                "freqArray" to freqResultArray,
                "gainArray" to gainResultArray,
                "qArray" to qArray,
                "filterArray" to filterArray,
                "preGain" to preGain
            )
            // Logs the full result as JSON through Gson before replying.
            println("AutoEq: ${Gson().toJson(resultMap)}")

            // Channel replies are sent on the platform thread.
            Handler(Looper.getMainLooper()).post {
                result.success(resultMap)
            }
            } catch (e: Exception) {
                Log.e("UtilsHandler", "generateAutoEq failed", e)
                Handler(Looper.getMainLooper()).post {
                    result.error("AUTO_EQ_FAILED", e.message, null)
                }
            }
        }
    }

    /**
     * 获取窗口启用状态
     */
    private fun handleGetIsWindowEnabled(result: MethodChannel.Result) {
        result.success(platformDiagnostics.isWindowEnabled())
    }

    /**
     * 返回当前渲染器信息。
     */
    private fun handleGetRendererInfo(result: MethodChannel.Result) {
        result.success(platformDiagnostics.rendererInfoMap())
    }

    /**
     * 设置窗口启用状态
     */
    private fun handleSetIsWindowEnabled(call: MethodCall) {
        // This only opens the system overlay-permission screen and does not wait for the user. The
        // flag below is stored whatever the user chooses.
        if (!Settings.canDrawOverlays(context)) {
            // 如果没有权限，引导用户到设置页面开启权限
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            context.startActivity(intent)
        }
        // A missing or non-Boolean isEnabled counts as false in both the stored setting and the
        // cached field.
        val isEnabled = call.argument<Any>("isEnabled") as? Boolean
        settingsManager.setBoolean("isFloatingWindowEnabled", isEnabled == true)
        isWindowEnabled = isEnabled == true
    }

    /**
     * 显示悬浮窗
     */
    private fun handleShowFloatingWindow(call: MethodCall) {
        // Nothing happens while the cached flag is false. When it is true, the service is started
        // even without overlay permission, after the settings screen is opened. Because
        // startForegroundService is used, Android requires FloatingWindowService to call
        // startForeground soon after it starts.
        if (isWindowEnabled) {
            if (!Settings.canDrawOverlays(context)) {
                // 如果没有权限，引导用户到设置页面开启权限
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                context.startActivity(intent)
            }
            val deviceName = call.argument<Any>("deviceName") as? String
            val address = call.argument<Any>("address") as? String
            val imgUrl = call.argument<Any>("imgUrl") as? String
            val serviceIntent = Intent(context, FloatingWindowService::class.java).apply {
                putExtra("deviceName", deviceName)
                putExtra("address", address)
                putExtra("imgUrl", imgUrl)
            }
            context.startForegroundService(serviceIntent)
        }
    }

    /**
     * 隐藏悬浮窗
     */
    private fun handleHideFloatingWindow() {
        // The service is stopped only while the cached flag is true.
        if (isWindowEnabled) {
            val serviceIntent = Intent(context, FloatingWindowService::class.java)
            context.stopService(serviceIntent)
        }
    }

    /**
     * 启动自定义通知
     */
    private fun handleStartCustomNotification() {
        val intent = Intent(context, CustomNotificationService::class.java)
        context.startService(intent)
    }

    /**
     * 播放正弦波
     */
    private fun handlePlaySineWave(call: MethodCall) {
        // A missing frequency is only logged, and handleMethod still replies success(null).
        val frequency = call.argument<Int>("frequency")
        if (frequency != null) {
            Log.d("UtilsHandler", "handlePlaySineWave: frequency = $frequency")
            playSineWave(frequency)
        } else {
            Log.e("UtilsHandler", "handlePlaySineWave: frequency is null")
        }
    }

    /**
     * 将 Flutter 侧捕获的异常记录到 Android Logcat。
     */
    private fun handlePostException(call: MethodCall, result: MethodChannel.Result) {
        // A missing message is logged as "unknown", and the detail goes on the following log line,
        // or that line is left empty when absent.
        val crashMessage = call.argument<String>("crash_message") ?: "unknown"
        val crashDetail = call.argument<String>("crash_detail")
        Log.e("UtilsHandler", "postException: $crashMessage\n${crashDetail ?: ""}")
        result.success(true)
    }

    /**
     * 获取可用磁盘空间
     */
    private fun handleGetFreeDiskSpace(result: MethodChannel.Result) {
        try {
            // StatFs on the app's internal files directory reports the bytes free to this app on
            // that filesystem, returned to Dart as a Long. Any failure becomes
            // GET_FREE_DISK_SPACE_ERROR.
            val stat = StatFs(context.filesDir.absolutePath)
            val availableBytes = stat.availableBytes
            result.success(availableBytes)
        } catch (e: Exception) {
            Log.e("UtilsHandler", "getFreeDiskSpace failed", e)
            result.error("GET_FREE_DISK_SPACE_ERROR", e.message, null)
        }
    }

    /**
     * 清理应用数据
     */
    private fun handleClearAppData() {
        // 调用 pm clear 命令清理当前应用的用户数据
        clearAppUserData(context.packageName)
    }

    /**
     * A null device is skipped silently, and names other than "BLUETOOTH" and "BUILTIN" are
     * ignored by setActiveInputDevice. The caller still receives success(null) in both cases.
     */
    private fun handleSetActiveInputDevice(call: MethodCall) {
        val device = call.argument<String>("device")
        if (device != null) {
            setActiveInputDevice(context, device)
        }
    }

    /**
     * Replies with "BLUETOOTH", "BUILTIN" or "UNKNOWN", taken from the first input device that is
     * a source.
     */
    private fun handleGetActiveInputDevice(result: MethodChannel.Result) {
        result.success(getActiveInputDevice(context))
    }

    /**
     * Starting uses startForegroundService with the MEDIA_START action, while updates use plain
     * startService with MEDIA_UPDATE. Both carry the same extras built by mediaPlaybackIntent.
     */
    private fun handleStartMediaPlaybackService(call: MethodCall, result: MethodChannel.Result) {
        val intent = mediaPlaybackIntent("com.cylevia.moondrop.action.MEDIA_START", call)
        context.startForegroundService(intent)
        result.success(null)
    }

    private fun handleUpdateMediaPlaybackService(call: MethodCall, result: MethodChannel.Result) {
        val intent = mediaPlaybackIntent("com.cylevia.moondrop.action.MEDIA_UPDATE", call)
        // 更新使用普通 startService，不以前台服务方式启动
        context.startService(intent)
        result.success(null)
    }

    /**
     * Stopping sends no action and just asks Android to stop MediaPlaybackService.
     */
    private fun handleStopMediaPlaybackService(result: MethodChannel.Result) {
        val intent = Intent(context, MediaPlaybackService::class.java)
        context.stopService(intent)
        result.success(null)
    }

    /**
     * The mixer is left untouched and INVALID_ARGUMENT is returned when the path is null or blank
     * or gainDb is absent. The gain is narrowed from Double to Float before it is registered.
     */
    private fun handleAddMixSource(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path")
        val gainDb = call.argument<Double>("gainDb")?.toFloat()
        if (path.isNullOrBlank() || gainDb == null) {
            result.error("INVALID_ARGUMENT", "path and gainDb are required", null)
            return
        }
        AudioPcmMixer.addMixSource(path, gainDb)
        result.success(null)
    }

    private fun handleRemoveMixSource(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path")
        if (path.isNullOrBlank()) {
            result.error("INVALID_ARGUMENT", "path is required", null)
            return
        }
        AudioPcmMixer.removeMixSource(path)
        result.success(null)
    }

    /**
     * 解码多路音频并混音播放（后台线程执行，结果回调到主线程）。
     */
    private fun handleDecodeMixAndPlay(call: MethodCall, result: MethodChannel.Result) {
        // startTimeMs accepts any numeric type and defaults to 0. gainsDb is optional, each entry
        // goes through Double to Float, and null is passed to the mixer unchanged. A null or empty
        // path list is rejected before any thread starts.
        val inputPaths = call.argument<List<String>>("inputPaths")
        val startTimeMs = call.argument<Number>("startTimeMs")?.toLong() ?: 0L
        val gainsDb = call.argument<List<Number>>("gainsDb")?.map { it.toDouble().toFloat() }
        if (inputPaths.isNullOrEmpty()) {
            result.error("INVALID_ARGUMENT", "inputPaths is required", null)
            return
        }
        thread {
            try {
                // The !! turns a null return into a NullPointerException, which is caught below
                // and reported as MIX_PLAY_FAILED. On success Dart receives the stream's sample
                // rate, channel count, PCM encoding and duration.
                val info = AudioPcmMixer.decodeMixAndPlay(inputPaths, startTimeMs, gainsDb)!!
                val map = mapOf(
                    "sampleRate" to info.sampleRate,
                    "channelCount" to info.channelCount,
                    "pcmEncoding" to info.pcmEncoding,
                    "durationUs" to info.durationUs,
                )
                Handler(Looper.getMainLooper()).post {
                    result.success(map)
                }
            } catch (e: Exception) {
                Log.e("UtilsHandler", "decodeMixAndPlay failed", e)
                Handler(Looper.getMainLooper()).post {
                    result.error("MIX_PLAY_FAILED", e.message, null)
                }
            }
        }
    }

    private fun handleUpdateDecodeMixPlaybackGains(call: MethodCall, result: MethodChannel.Result) {
        val gainsDb = call.argument<List<Number>>("gainsDb")?.map { it.toDouble().toFloat() }
        // A null or empty gain list is rejected without touching the mixer.
        if (gainsDb.isNullOrEmpty()) {
            result.error("INVALID_ARGUMENT", "gainsDb is required", null)
            return
        }
        AudioPcmMixer.updateDecodeMixPlaybackGains(gainsDb)
        result.success(null)
    }

    private fun handleStopDecodeMixPlayback(result: MethodChannel.Result) {
        AudioPcmMixer.stopDecodeMixPlayback()
        result.success(null)
    }

    private fun handleDecodeMixAndEncodeM4a(call: MethodCall, result: MethodChannel.Result) {
        runDecodeMixAndEncode(call, result, "m4a")
    }

    private fun handleDecodeMixAndEncodeMp3(call: MethodCall, result: MethodChannel.Result) {
        runDecodeMixAndEncode(call, result, "mp3")
    }

    /**
     * The format selects the encoder. "mp3" picks the MP3 path, and any other value, including
     * "m4a", picks M4A. outputPath is passed through even when null.
     */
    private fun runDecodeMixAndEncode(
        call: MethodCall,
        result: MethodChannel.Result,
        format: String,
    ) {
        val inputPaths = call.argument<List<String>>("inputPaths")
        val startTimeMs = call.argument<Number>("startTimeMs")?.toLong() ?: 0L
        val gainsDb = call.argument<List<Number>>("gainsDb")?.map { it.toDouble().toFloat() }
        val outputPath = call.argument<String>("outputPath")
        // This check is the only failure reported through result. Everything after it, including
        // encoder errors, reaches Dart only as syncMixProgress events.
        if (inputPaths.isNullOrEmpty()) {
            result.error("INVALID_ARGUMENT", "inputPaths is required", null)
            return
        }
        // 先把 Future 释放返回 Dart，避免 Flutter Engine 等待原生结果；进度从 syncMixProgress 推送。
        result.success(null)
        thread {
            try {
                // Each percent is posted to the main looper before invokeMethod, so progress
                // events use the platform thread just as the replies do.
                val progressCallback: (Int) -> Unit = { percent ->
                    Handler(Looper.getMainLooper()).post {
                        channel.invokeMethod("syncMixProgress", mapOf("progress" to percent))
                    }
                }
                val mix = if (format == "mp3") {
                    AudioPcmMixer.decodeMixAndEncodeMp3(
                        context = context,
                        inputPaths = inputPaths,
                        startAtMs = startTimeMs,
                        gainsDb = gainsDb,
                        outputPath = outputPath,
                        onProgress = progressCallback,
                    )
                } else {
                    AudioPcmMixer.decodeMixAndEncodeM4a(
                        context = context,
                        inputPaths = inputPaths,
                        startAtMs = startTimeMs,
                        gainsDb = gainsDb,
                        outputPath = outputPath,
                        onProgress = progressCallback,
                    )
                }
                // A null mix result becomes an IllegalStateException, so it takes the same -1
                // error path as an encoder exception.
                checkNotNull(mix)
                // The closing event sets progress to 100 and adds outputPath and the stream
                // details.
                Handler(Looper.getMainLooper()).post {
                    channel.invokeMethod(
                        "syncMixProgress",
                        mapOf(
                            "progress" to 100,
                            "outputPath" to mix.outputPath,
                            "sampleRate" to mix.sampleRate,
                            "channelCount" to mix.channelCount,
                            "pcmEncoding" to mix.pcmEncoding,
                            "durationUs" to mix.durationUs,
                        ),
                    )
                }
            } catch (e: Exception) {
                // A failure is reported as progress -1 with an error text, falling back to
                // MIX_ENCODE_FAILED when the exception has no message.
                Log.e("UtilsHandler", "decodeMixAndEncode($format) failed", e)
                Handler(Looper.getMainLooper()).post {
                    channel.invokeMethod(
                        "syncMixProgress",
                        mapOf(
                            "progress" to -1,
                            "error" to (e.message ?: "MIX_ENCODE_FAILED"),
                        ),
                    )
                }
            }
        }
    }

    /**
     * Only a null path is rejected here. A blank or non-existent path reaches saveImageToGallery
     * and comes back as false.
     */
    private fun handleSaveImageToGallery(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path")
        if (path == null) {
            result.error("INVALID_ARGUMENT", "Path is required", null)
            return
        }
        // The reply is always success(true or false) and never an error, because
        // saveImageToGallery catches its own exceptions.
        thread {
            // 在单独的线程中运行以避免阻塞 UI
            val success = saveImageToGallery(path)
            Handler(Looper.getMainLooper()).post {
                result.success(success)
            }
        }
    }

    private fun handleMoveTaskToBack(result: MethodChannel.Result) {
        try {
            // This works only when the handler was built with an Activity context; any other
            // Context gives NOT_ACTIVITY. The argument true lets moveTaskToBack move the task even
            // when this is not its root activity.
            val activity = context as? Activity
            if (activity != null) {
                val success = activity.moveTaskToBack(true)
                result.success(success)
            } else {
                result.error("NOT_ACTIVITY", "Context is not an Activity", null)
            }
        } catch (e: Exception) {
            result.error("MOVE_TASK_TO_BACK_ERROR", e.message, null)
        }
    }

    private fun handleTrimM4a(call: MethodCall, result: MethodChannel.Result) {
        val inputPath = call.argument<String>("inputPath")
        val outputPath = call.argument<String>("outputPath")
        // Both trim amounts accept any numeric type and default to 0 when absent.
        val headTrimUs = call.argument<Number>("headTrimUs")?.toLong() ?: 0L
        val tailTrimUs = call.argument<Number>("tailTrimUs")?.toLong() ?: 0L
        if (inputPath.isNullOrBlank() || outputPath.isNullOrBlank()) {
            result.error("INVALID_ARGUMENT", "inputPath and outputPath are required", null)
            return
        }
        // Any exception from the trimmer is logged and leaves ok false, so Dart always gets
        // success(Boolean) and never an error.
        thread {
            var ok = false
            try {
                ok = M4aTrimmer.INSTANCE.trim(inputPath, outputPath, headTrimUs, tailTrimUs)
            } catch (e: Exception) {
                Log.e("UtilsHandler", "trimM4a failed", e)
            }
            Handler(Looper.getMainLooper()).post { result.success(ok) }
        }
    }

    private fun handleTrimM4aBySilence(call: MethodCall, result: MethodChannel.Result) {
        val inputPath = call.argument<String>("inputPath")
        val outputPath = call.argument<String>("outputPath")
        // The three options arrive as strings. Missing or blank ones are left out of extra and
        // then replaced by defaults, e.g. thresholdDb "" becomes "-50dB", a null bitrate becomes
        // "192k" and a null codec becomes "aac".
        val thresholdDb = call.argument<String>("thresholdDb")
        val bitrate = call.argument<String>("bitrate")
        val codec = call.argument<String>("codec")
        
        if (inputPath.isNullOrBlank() || outputPath.isNullOrBlank()) {
            result.error("INVALID_ARGUMENT", "inputPath and outputPath are required", null)
            return
        }
        
        thread {
            var ok = false
            try {
                val extra = mutableMapOf<String, String>()
                if (!thresholdDb.isNullOrBlank()) extra["thresholdDb"] = thresholdDb
                if (!bitrate.isNullOrBlank()) extra["bitrate"] = bitrate
                if (!codec.isNullOrBlank()) extra["codec"] = codec
                
                val finalThresholdDb = extra["thresholdDb"] ?: "-50dB"
                val finalBitrate = extra["bitrate"] ?: "192k"
                val finalCodec = extra["codec"] ?: "aac"
                
                ok = M4aSilenceTrimmer.trimSilence(inputPath, outputPath, finalThresholdDb, finalBitrate, finalCodec)
            } catch (e: Exception) {
                Log.e("UtilsHandler", "trimM4aBySilence failed", e)
            }
            Handler(Looper.getMainLooper()).post { result.success(ok) }
        }
    }

    /**
     * TextUtils.isEmpty is false only for a non-null, non-empty string, so requireNonNull cannot
     * throw here. installApk does nothing for a file that does not exist, and success(null) is
     * still sent.
     */
    private fun handleInstallApk(call: MethodCall, result: MethodChannel.Result) {
        val apkPath = call.argument<Any>("apkPath") as? String
        if (!TextUtils.isEmpty(apkPath)) {
            installApk(File(Objects.requireNonNull(apkPath)))
            result.success(null)
        } else {
            result.error("installApk", "apkPath is null", null)
        }
    }

    private fun handleCalculatePeqPreGain(call: MethodCall, result: MethodChannel.Result) {
        val freqList = call.argument<List<Number>>("freqList")
        val gainList = call.argument<List<Number>>("gainList")
        val qList = call.argument<List<Number>>("qList")
        val filterList = call.argument<List<Number>>("filterList")
        // freqList must be non-empty and all four lists must have its length. For example, three
        // frequencies with two gains gives INVALID_ARGUMENT before any thread starts.
        if (freqList.isNullOrEmpty() || gainList == null || qList == null || filterList == null ||
            gainList.size != freqList.size ||
            qList.size != freqList.size ||
            filterList.size != freqList.size
        ) {
            result.error("INVALID_ARGUMENT", "PEQ arrays must be non-empty and have the same length", null)
            return
        }

        thread {
            try {
                // Fr_num = 768 常量：10^{log10(20) + i*(log10(20000) - log10(20)) / (Fr_num - 1)}
                val frNum = 768
                // freqStep = (log10(20000) - log10(20)) / 767 = 3 / 767 ≈ 0.003911. Index 0 gives
                // 20 Hz, index 767 gives 20000 Hz, and index 383 gives 10^(1.30103 + 1.49804) ≈
                // 629.6 Hz.
                val logFrMin = log10(20.0)
                val logFrMax = log10(20000.0)
                val freqStep = (logFrMax - logFrMin) / (frNum - 1).toDouble()
                val targetFrequencies = DoubleArray(frNum) { index ->
                    10.0.pow(logFrMin + index * freqStep)
                }
                val freqArray = freqList.map { it.toDouble() }.toDoubleArray()
                val gainArray = gainList.map { it.toDouble() }.toDoubleArray()
                val qArray = qList.map { it.toDouble() }.toDoubleArray()
                // Filter types arrive as numbers and are truncated to Int, e.g. 2.0 becomes 2.
                val filterArray = filterList.map { it.toInt() }.toIntArray()
                // This uses the same 48000 sample rate as the AutoEQ path and runs on the shared
                // autoEqLib instance.
                val peqFr = autoEqLib.calculatePeqFr(48000.0, targetFrequencies, freqArray, gainArray, qArray, filterArray)
                // A null or empty response, like a NaN or infinite pre-gain below, is thrown as
                // IllegalStateException and reported as PEQ_PREGAIN_FAILED.
                if (peqFr == null || peqFr.isEmpty()) {
                    throw IllegalStateException("Failed to calculate PEQ frequency response")
                }
                val preGain = autoEqLib.calculatePeqPregain(peqFr)
                if (!preGain.isFinite()) {
                    throw IllegalStateException("Calculated PEQ PreGain is not finite")
                }
                Handler(Looper.getMainLooper()).post {
                    result.success(preGain)
                }
            } catch (e: Exception) {
                Log.e("UtilsHandler", "calculatePeqPreGain failed", e)
                Handler(Looper.getMainLooper()).post {
                    result.error("PEQ_PREGAIN_FAILED", e.message, null)
                }
            }
        }
    }

    /**
     * 播放正弦波
     */
    private fun playSineWave(frequency: Int) {
        // Zero or negative frequencies return before any thread is started. The caller was already
        // sent success(null) by handleMethod.
        if (frequency <= 0) {
            Log.d("UtilsHandler", "playSineWave: frequency is 0 or negative, skipping")
            return
        }

        Log.d("UtilsHandler", "playSineWave: starting playback for frequency $frequency Hz")

        // 在异步线程中执行，避免阻塞
        thread {
            try {
                // 48kHz、16 位、立体声 PCM 格式
                val audioFormat = AudioFormat.Builder()
                    .setSampleRate(48000)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                    .build()

                // These literals must match the AudioFormat built above, because they are not read
                // back from it. With 48000 Hz over 3 s, totalFrames is 144000, and at 2 channels ×
                // 16 bits / 8 = 4 bytes per frame, dataSize is 576000 bytes.
                val sampleRate = 48000
                val channelCount = 2
                val bitsPerSample = 16
                val durationSec = 3.0 // 播放 3 秒

                val totalFrames = (sampleRate.toDouble() * durationSec).toInt()
                val dataSize = totalFrames * (channelCount * bitsPerSample / 8)

                // 左右声道的振幅
                val leftAmp = 0.85
                val rightAmp = 0.25

                // 纯 PCM 数据（不包含 WAV 头）
                val totalBytes = dataSize
                val buffer = ByteArray(totalBytes)

                val wrote = AudioGenerationNative.generateSineWavePcm16Native(
                    frequency,
                    sampleRate,
                    totalFrames,
                    leftAmp,
                    rightAmp,
                    buffer,
                )
                // A short write is only logged and playback still goes ahead. Kotlin zero-fills a
                // new ByteArray, so any bytes the generator did not write play as 16-bit silence.
                if (wrote != totalBytes) {
                    Log.e("UtilsHandler", "playSineWave: native generation failed (wrote $wrote of $totalBytes bytes)")
                }

                // 获取 AudioTrack 的最小缓冲区大小
                val minBufferSize = AudioTrack.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                )
                // getMinBufferSize returns negative error codes for unsupported parameters, and no
                // track is created in that case.
                if (minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR) {
                    Log.e("UtilsHandler", "playSineWave: Invalid buffer size")
                    return@thread
                }

                // 缓冲区取最小值的 4 倍
                val bufferSize = minBufferSize * 4
                Log.d("UtilsHandler", "playSineWave: minBufferSize = $minBufferSize, bufferSize = $bufferSize, dataSize = $dataSize")

                // 每次播放都创建新的 AudioTrack 实例
                val audioTrack: AudioTrack
                try {
                    // Each call builds its own streaming AudioTrack, so overlapping calls play on
                    // separate tracks. A build failure ends the thread without playing anything.
                    audioTrack = AudioTrack.Builder()
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build(),
                        )
                        .setAudioFormat(audioFormat)
                        .setBufferSizeInBytes(bufferSize)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build()
                } catch (e: Exception) {
                    Log.e("UtilsHandler", "playSineWave: Failed to create AudioTrack", e)
                    e.printStackTrace()
                    return@thread
                }

                try {
                    // A track that failed to initialise is released before returning, so its
                    // native resources are not kept.
                    if (audioTrack.state != AudioTrack.STATE_INITIALIZED) {
                        Log.e("UtilsHandler", "playSineWave: AudioTrack not initialized, state = ${audioTrack.state}")
                        audioTrack.release()
                        return@thread
                    }

                    Log.d("UtilsHandler", "playSineWave: AudioTrack created successfully, state = ${audioTrack.state}")
                    audioTrack.play()

                    // 播放生成的数据
                    var offset = 0
                    // The loop writes chunks of at most bufferSize in blocking mode and advances
                    // by the count actually written. For example, with a minimum of 3840, chunks
                    // are 15360 bytes, and 576000 bytes take 37 full writes plus a final 7680.
                    while (offset < totalBytes) {
                        val remaining = totalBytes - offset
                        val toWrite = minOf(bufferSize, remaining)
                        val written = audioTrack.write(buffer, offset, toWrite, AudioTrack.WRITE_BLOCKING)

                        // A negative count is an AudioTrack error code. Writing stops, but the
                        // frames already written are still drained below.
                        if (written < 0) {
                            Log.e("UtilsHandler", "playSineWave: write failed, result = $written")
                            break
                        } else {
                            offset += written
                            Log.d("UtilsHandler", "playSineWave: wrote $written bytes, total = $offset/$totalBytes")
                        }
                    }

                    // 等待已写入的数据播放完成（流模式下播放状态不会自行变为停止）
                    val framesWritten = offset / (channelCount * bitsPerSample / 8)
                    while (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING &&
                        audioTrack.playbackHeadPosition < framesWritten
                    ) {
                        Thread.sleep(100)
                    }

                    Log.d("UtilsHandler", "playSineWave: playback completed")

                    // 播放完成后释放资源
                    audioTrack.stop()
                    audioTrack.release()
                } catch (e: Exception) {
                    Log.e("UtilsHandler", "playSineWave: error during playback", e)
                    e.printStackTrace()
                    try {
                        // The track is stopped only if it initialised, and release is always
                        // attempted. Errors during this cleanup are logged rather than rethrown.
                        if (audioTrack.state == AudioTrack.STATE_INITIALIZED) {
                            audioTrack.stop()
                        }
                        audioTrack.release()
                    } catch (ce: Exception) {
                        Log.e("UtilsHandler", "playSineWave: error releasing AudioTrack", ce)
                    }
                }
            } catch (e: Exception) {
                Log.e("UtilsHandler", "playSineWave: error creating audio", e)
                e.printStackTrace()
            }
        }
    }

    /**
     * 清理指定应用的数据
     */
    private fun clearAppUserData(packageName: String): Process? {
        // Runs "pm clear" for the given package through Runtime.exec. The process is returned
        // without waiting for it, or null when exec throws.
        return execRuntimeProcess("pm clear $packageName")
    }

    /**
     * 执行运行时进程
     */
    private fun execRuntimeProcess(cmd: String): Process? {
        var p: Process? = null
        try {
            p = Runtime.getRuntime().exec(cmd)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return p
    }

    /**
     * 获取当前激活的输入设备
     */
    private fun getActiveInputDevice(context: Context): String {
        // Input devices are scanned in the order AudioManager lists them, and the first source
        // decides the answer. For example, if that first source is a USB mic, the result is
        // "UNKNOWN" even when a built-in mic follows. An empty list also gives "UNKNOWN".
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
        for (device in devices) {
            if (device.isSource) {
                return when (device.type) {
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "BLUETOOTH"
                    AudioDeviceInfo.TYPE_BUILTIN_MIC -> "BUILTIN"
                    else -> "UNKNOWN"
                }
            }
        }
        return "UNKNOWN"
    }

    /**
     * 设置激活的输入设备
     */
    private fun setActiveInputDevice(context: Context, deviceName: String) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Only the exact strings "BLUETOOTH" and "BUILTIN" act; any other name leaves routing
        // unchanged.
        if (deviceName == "BLUETOOTH") {
            useBluetoothMic(context)
        } else if (deviceName == "BUILTIN") {
            useBuiltInMic(context)
        }
    }

    private fun useBluetoothMic(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The audio mode is switched to communication before Bluetooth SCO is turned on and
        // started.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isBluetoothScoOn = true
        audioManager.startBluetoothSco()
    }

    private fun useBuiltInMic(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The mode is still set to communication, not reset to normal, and then SCO is switched
        // off and stopped.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        // 停止使用蓝牙麦克风
        audioManager.isBluetoothScoOn = false
        audioManager.stopBluetoothSco()
    }

    /**
     * 保存图片到画廊
     */
    private fun saveImageToGallery(path: String): Boolean {
        val sourceFile = File(path)

        // The MIME type is always written as image/jpeg under Pictures/SampleApp, whatever the
        // source format. The result is true once the MediaStore row is inserted, false when the
        // file is missing or insert returns null, and false when any exception is caught.
        if (sourceFile.exists()) {
            try {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.name)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/SampleApp")
                }

                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

                if (uri != null) {
                    resolver.openOutputStream(uri)?.use { outputStream ->
                        sourceFile.inputStream().use { inputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return false
    }

    /**
     * 安装 APK
     */
    private fun installApk(file: File?) {
        // The FileProvider authority is the package name plus ".fileProvider", and it must match a
        // provider declared in the manifest. NEW_TASK lets a non-Activity context start the
        // installer. READ_URI permission lets the installer read the content URI.
        if (file != null && file.exists()) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * String extras may be null. Missing flags default to false and missing positions to 0, and
     * positions accept any numeric type.
     */
    private fun mediaPlaybackIntent(action: String, call: MethodCall): Intent {
        return Intent(context, MediaPlaybackService::class.java)
            .setAction(action)
            .putExtra("title", call.argument<String>("title"))
            .putExtra("subtitle", call.argument<String>("subtitle"))
            .putExtra("artworkUrl", call.argument<String>("artworkUrl"))
            .putExtra("artworkAsset", call.argument<String>("artworkAsset"))
            .putExtra("isPlaying", call.argument<Boolean>("isPlaying") ?: false)
            .putExtra("isBuffering", call.argument<Boolean>("isBuffering") ?: false)
            .putExtra("positionMs", call.argument<Number>("positionMs")?.toLong() ?: 0L)
            .putExtra("durationMs", call.argument<Number>("durationMs")?.toLong() ?: 0L)
    }

    /**
     * 读取设备支持的 Vulkan 硬件版本，不支持时返回 null
     */
    private fun getVulkanHardwareVersion(): Int? {
        // Returns null when the feature list is null, when no "android.hardware.vulkan.version"
        // entry exists, or when its version is 0 or less.
        val features: Array<FeatureInfo> = context.packageManager.systemAvailableFeatures ?: return null
        val vulkanFeature = features.firstOrNull { it.name == "android.hardware.vulkan.version" } ?: return null
        val version = vulkanFeature.version
        return if (version > 0) version else null
    }

    /**
     * 将 Vulkan 版本号格式化为 major.minor.patch
     */
    private fun formatVulkanVersion(version: Int): String {
        // Joins the three parts with dots, e.g. 4198400 becomes "1.1.0".
        val parsed = parseVulkanVersion(version)
        return "${parsed.first}.${parsed.second}.${parsed.third}"
    }

    /**
     * 拆分 Vulkan 版本号为 (major, minor, patch)
     */
    private fun parseVulkanVersion(version: Int): Triple<Int, Int, Int> {
        // The version is split by shifts and masks. For example, 4198400 = (1 shl 22) + (1 shl 12)
        // gives major 1, minor 1025 and 0x3ff = 1, and patch 4198400 and 0xfff = 0.
        val major = (version shr 22) and 0x7f
        val minor = (version shr 12) and 0x3ff
        val patch = version and 0xfff
        return Triple(major, minor, patch)
    }

    /**
     * 判断版本是否不低于要求的版本
     */
    private fun isVulkanVersionAtLeast(
        major: Int,
        minor: Int,
        patch: Int,
        requiredMajor: Int,
        requiredMinor: Int,
        requiredPatch: Int,
    ): Boolean {
        // The comparison goes major first, then minor, then patch. For example, 1.1.0 against
        // 1.0.3 is true because minor 1 > 0, and 1.1.2 against 1.1.3 is false.
        if (major != requiredMajor) {
            return major > requiredMajor
        }
        if (minor != requiredMinor) {
            return minor > requiredMinor
        }
        return patch >= requiredPatch
    }
}
