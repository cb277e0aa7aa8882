/*
 * Trims leading and trailing silence from an audio file by running an ffmpeg command through
 * FFmpegKit. trimSilence validates the paths, deletes any existing output, builds the argument
 * array (filter, codec, bitrate and an optional faststart flag) and passes it to runFfmpeg.
 * runFfmpeg runs it synchronously and returns true only when ffmpeg succeeds and leaves a
 * non-empty output file; on every other outcome it deletes the output.
 */
package com.cylevia.moondrop.moondrop_app.native_.utils

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File

/**
 * [M4aSilenceTrimmer] 是一个简单的工具类，使用 ffmpeg-kit 去除录音边缘静音。
 *
 * - 使用指定阈值对头部和尾部的静音进行修剪。
 * - 调用者负责提供输入/输出路径；成功时写入输出文件，失败时删除不完整的输出文件。
 */
object M4aSilenceTrimmer {
    private const val TAG = "M4aSilenceTrimmer"

    private const val DEFAULT_THRESHOLD_DB = "-50dB"
    private const val DEFAULT_OUTPUT_BITRATE = "192k"
    private const val DEFAULT_CODEC = "aac"

    /**
     * 从音频中去除开头/结尾的静音。
     *
     * @param inputPath 输入音频路径（例如 .m4a / .wav）
     * @param outputPath 输出音频路径（必须是写权限路径）
     * @param thresholdDb silenceremove 的阈值，如 -50dB
     * @param bitrate 输出比特率（-b:a）
     * @param audioCodec 输出音频编码器（-c:a）；为 AAC 或输出为 .m4a/.mp4 时附加 +faststart
     * @return 成功写入输出返回 true，否则返回 false；任何错误都会记录到 logcat。
     */
    fun trimSilence(
        inputPath: String,
        outputPath: String,
        thresholdDb: String = DEFAULT_THRESHOLD_DB,
        bitrate: String = DEFAULT_OUTPUT_BITRATE,
        audioCodec: String = DEFAULT_CODEC,
    ): Boolean {
        if (!isValidRequest(inputPath, outputPath)) return false

        // The leftover file is removed first so the existence and length check in runFfmpeg can
        // only pass on a file this run wrote; a failed delete is ignored.
        val outputFile = File(outputPath)
        try {
            if (outputFile.exists()) {
                outputFile.delete()
            }
        } catch (_: Throwable) { /* ignore */
        }

        val args = buildFfmpegArgs(inputPath, outputPath, thresholdDb, bitrate, audioCodec)

        return runFfmpeg(args, outputFile, inputPath, outputPath)
    }

    private fun isValidRequest(inputPath: String, outputPath: String): Boolean {
        if (inputPath.isBlank() || outputPath.isBlank()) {
            Log.w(TAG, "trimSilence aborted: blank path (in=$inputPath, out=$outputPath)")
            return false
        }

        val inputFile = File(inputPath)
        // A zero-length input is rejected here instead of being passed to ffmpeg; File.length()
        // also returns 0 when the file does not exist.
        if (!inputFile.exists() || inputFile.length() == 0L) {
            Log.w(TAG, "trimSilence aborted: input missing or empty: $inputPath")
            return false
        }
        return true
    }

    private fun buildFfmpegArgs(
        inputPath: String,
        outputPath: String,
        thresholdDb: String,
        bitrate: String,
        audioCodec: String,
    ): Array<String> {
        val silenceFilter = buildEdgeSilenceRemoveFilter(thresholdDb)

        // 构建参数
        val args = mutableListOf(
            "-hide_banner", "-nostdin", "-loglevel", "warning",
            "-y",
            "-i", inputPath,
            "-vn",
            "-af", silenceFilter,
            "-c:a", audioCodec,
            "-b:a", bitrate,
        )

        // Faststart moves the MP4 index to the front of the file, and it is added only when
        // isMp4Container treats the output as MP4-family.
        if (isMp4Container(audioCodec, outputPath)) {
            args.addAll(listOf("-movflags", "+faststart"))
        }

        // 输出路径作为最后一个参数
        args.add(outputPath)

        return args.toTypedArray()
    }

    /**
     * silenceremove trims only from the start, so the chain trims leading silence, reverses the
     * audio, trims again to remove what was the trailing silence, then reverses back. With
     * start_silence=0 none of the detected silence is kept, and with the default threshold the
     * text is start_threshold=-50dB.
     */
    private fun buildEdgeSilenceRemoveFilter(thresholdDb: String): String {
        val head = "silenceremove=start_periods=1:start_threshold=$thresholdDb:start_silence=0:detection=rms"
        return "$head,areverse,$head,areverse"
    }

    private fun isMp4Container(audioCodec: String, outputPath: String): Boolean {
        // Any codec name that starts with "aac" matches, and the extension check ignores case; for
        // example, codec "libopus" with "a.OGG" returns false.
        return audioCodec.startsWith(DEFAULT_CODEC)
                || outputPath.lowercase().endsWith(".m4a")
                || outputPath.lowercase().endsWith(".mp4")
    }

    private fun runFfmpeg(
        args: Array<String>,
        outputFile: File,
        inputPath: String,
        outputPath: String,
    ): Boolean {
        try {
            val session = FFmpegKit.executeWithArguments(args)
            val rc = session.returnCode

            // A null return code also counts as failure, and the logged ffmpeg output is capped at
            // 2000 characters.
            if (!ReturnCode.isSuccess(rc)) {
                val rcVal = rc?.value ?: "null"
                val logs = session.allLogsAsString?.take(2000) ?: ""

                Log.w(
                    TAG,
                    "trimSilence ffmpeg failed: rc=$rcVal in=$inputPath out=$outputPath logs=$logs"
                )
            } else if (outputFile.exists() && outputFile.length() != 0L) {
                return true
            } else {
                Log.w(TAG, "trimSilence ffmpeg produced empty output: $outputPath")
            }
        } catch (e: Exception) {
            Log.e(TAG, "trimSilence threw: $inputPath -> $outputPath", e)
        }

        // 失败情况下，清理不完整的输出文件
        try {
            // Every failure path, including a thrown exception, reaches this delete, so no partial
            // output is left.
            outputFile.delete()
        } catch (_: Throwable) { /* ignore */
        }
        return false
    }
}
