/*
 * Decodes up to three audio files, mixes them through a native mixer in blocks of 1024 frames at
 * 48 kHz, and either plays the mix on an AudioTrack or encodes it to an M4A or MP3 file. Each
 * source is a DecoderStream that turns a MediaExtractor and MediaCodec pair into float left and
 * right blocks, resampling linearly when the decoded rate differs; PcmMixerNative mixes those
 * blocks and packs them as interleaved 16-bit bytes for a PcmEncoder or the AudioTrack. Playback
 * is guarded by a session id under playbackLock: starting or stopping a session increments it, and
 * a playback loop keeps running only while its own id is current. Other threads change a running
 * session through queued add and remove commands and a shared gains state, which the loop polls
 * once per block. Every stream must be started and then have ensureFormatReady called before any
 * frames are read.
 */
package com.cylevia.moondrop.moondrop_app.native_.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.cylevia.moondrop.moondrop_app.native_.PcmMixerNative
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Holds process-wide playback state, so only one decodeMixAndPlay session is current at a time;
 * the export paths use none of that state, only the constants and helpers.
 */
object AudioPcmMixer {

    private const val TAG: String = "AudioPcmMixer"
    /**
     * Frames per mixing block; the PCM byte buffers hold 1024 frames × 2 channels × 2 bytes = 4096
     * bytes, and each DecoderStream's resampler buffers hold four blocks.
     */
    private const val BLOCK_FRAMES: Int = 1024
    /**
     * Mixing, encoding and the AudioTrack all run at this rate, and DecoderStream resamples any
     * other decoded rate to it.
     */
    private const val TARGET_SAMPLE_RATE: Int = 48_000
    /**
     * Wait for each MediaCodec dequeue call, 10 ms, so feeding and draining loops keep moving
     * instead of blocking indefinitely.
     */
    private const val TIMEOUT_US: Long = 10_000L
    private const val AAC_BITRATE: Int = 192_000
    private const val MP3_BITRATE: Int = 192_000
    /**
     * Caps both the initial source list and sources added later during playback.
     */
    private const val MAX_SOURCES: Int = 3
    /**
     * The stop fade steps the volume through 6/6 down to 1/6, holding each step 6 ms, so roughly
     * 36 ms before the final mute.
     */
    private const val TRACK_STOP_FADE_STEPS = 6
    private const val TRACK_STOP_FADE_STEP_MS = 6L
    /**
     * Handed to the native mixer's global random gain setters by both the playback and export
     * paths.
     */
    private const val RANDOM_GAIN_RANGE = 0.05f
    private const val RANDOM_GAIN_SMOOTH_TIME_SEC = 1.0f

    /**
     * Queued by addMixSource and removeMixSource with the session id current at that moment; the
     * playback loop discards commands whose id is not its own.
     */
    sealed class SourceCommand(
        val sessionId: Long,
    )

    class AddSourceCommand(
        sessionId: Long,
        val path: String,
        val gainDb: Float,
    ) : SourceCommand(sessionId)

    /**
     * gainsUpdates is the value of playbackGainsUpdates when the removal was asked, which
     * removePlaybackGain compares against the counter at the time it runs.
     */
    class RemoveSourceCommand(
        sessionId: Long,
        val path: String,
        val gainsUpdates: Int,
    ) : SourceCommand(sessionId)

    /**
     * Guards currentAudioTrack, playbackSessionId, playbackGainsUpdates and every write to
     * playbackGainsState, so a session switch replaces all of them together.
     */
    private val playbackLock: Any = Any()
    private var currentAudioTrack: AudioTrack? = null
    /**
     * Stays 0 until the first session starts; each start or stop increments it, so any older loop
     * finds its id no longer matches and exits.
     */
    private var playbackSessionId: Long = 0L
    /**
     * Lock-free hand-off from caller threads to the playback loop; it is cleared whenever a
     * session starts or stops.
     */
    private val pendingSourceCommands: ConcurrentLinkedQueue<SourceCommand> = ConcurrentLinkedQueue()
    /**
     * Written by the playback loop before each block and reset to 0 on start and stop; volatile so
     * other threads read the latest value without taking the lock.
     */
    @Volatile
    private var activeSessionTotalFrames: Long = 0L

    /**
     * Only queues the request; the stream is opened later on the playback thread, where a failed
     * open or an incompatible format is just logged.
     */
    fun addMixSource(path: String, gainDb: Float) {
        val sessionId: Long = synchronized(playbackLock) {
            playbackSessionId
        }
        // Id 0 means no playback session has ever been started, so there is nothing to attach the
        // source to.
        if (sessionId <= 0L) {
            return
        }
        pendingSourceCommands.add(
            AddSourceCommand(
                sessionId = sessionId,
                path = path,
                gainDb = gainDb,
            ),
        )
    }

    /**
     * Queues a removal by path; the playback loop removes the first stream whose inputPath equals
     * it, and a path with no match is dropped silently.
     */
    fun removeMixSource(path: String) {
        var gainsUpdates: Int = 0
        // The counter and the session id are read under one lock so they describe the same moment
        // for removePlaybackGain.
        val sessionId: Long = synchronized(playbackLock) {
            gainsUpdates = playbackGainsUpdates
            playbackSessionId
        }
        if (sessionId <= 0L) {
            return
        }
        pendingSourceCommands.add(
            RemoveSourceCommand(
                sessionId = sessionId,
                path = path,
                gainsUpdates = gainsUpdates,
            ),
        )
    }

    /**
     * Mixes multiple audio files to a single M4A output.
     *
     * @param context Context for file operations.
     * @param inputPaths List of input audio file paths (1-3).
     * @param gainsDb Per-source gain in dB.
     * @param outputPath Output file path, or null to use cache directory.
     * @param onProgress Progress callback (0-100).
     * @return MixResult describing the written file.
     */
    fun decodeMixAndEncodeM4a(
        context: Context,
        inputPaths: List<String>,
        startAtMs: Long,
        gainsDb: List<Float>?,
        outputPath: String?,
        onProgress: ((Int) -> Unit)?,
    ): MixResult? {
        if (inputPaths.isEmpty()) {
            throw IllegalArgumentException("inputPaths is empty")
        }
        if (inputPaths.size > MAX_SOURCES) {
            throw IllegalArgumentException("inputPaths size exceeds $MAX_SOURCES")
        }
        val sampleRate: Int = TARGET_SAMPLE_RATE
        // Milliseconds become microseconds for the decoders, and any value of 0 or below starts at
        // the beginning: 1500 ms gives 1_500_000 µs.
        val startUs: Long = if (startAtMs > 0L) startAtMs * 1000L else 0L

        // Every source starts at the same offset, and loopPlayback is false so each stream ends at
        // its file's end instead of wrapping.
        val streams: ArrayList<DecoderStream> = ArrayList(inputPaths.size)
        for (path in inputPaths) {
            streams.add(
                DecoderStream(
                    inputPath = path,
                    startTimeUs = startUs,
                    loopPlayback = false,
                ),
            )
        }
        // All streams are started before any is asked for its format; ensureFormatReady then
        // decodes until each one reports sample rate, channel count and encoding, which validation
        // needs.
        releaseStreamsOnError(streams) {
            streams.forEach {
                it.start()
            }
            streams.forEach {
                it.ensureFormatReady()
            }

            validateStreamsForExport(streams, sampleRate)
        }

        // The output file and its parent directories are set up only after every source has passed
        // validation.
        val outputFile: File = resolveOutputFile(context, outputPath, "m4a")
        // Creating the encoder opens the muxer on the output path; if that throws, the already
        // started decoders are released too.
        val encoder: PcmEncoder = releaseStreamsOnError(streams) {
            AacMuxerEncoder(
                outputPath = outputFile.absolutePath,
                sampleRate = sampleRate,
                channelCount = 2,
            )
        }

        // From here runMixToEncoder owns the streams and the encoder and closes them however
        // mixing ends.
        return runMixToEncoder(
            streams = streams,
            sampleRate = sampleRate,
            gainsDb = gainsDb,
            encoder = encoder,
            outputFile = outputFile,
            onProgress = onProgress,
        )
    }

    /**
     * Mixes multiple audio files to a single MP3 output.
     *
     * @param context Context for file operations.
     * @param inputPaths List of input audio file paths (1-3).
     * @param gainsDb Per-source gain in dB.
     * @param outputPath Output file path, or null to use cache directory.
     * @param onProgress Progress callback (0-100).
     * @return MixResult describing the written file.
     */
    fun decodeMixAndEncodeMp3(
        context: Context,
        inputPaths: List<String>,
        startAtMs: Long,
        gainsDb: List<Float>?,
        outputPath: String?,
        onProgress: ((Int) -> Unit)?,
    ): MixResult? {
        if (inputPaths.isEmpty()) {
            throw IllegalArgumentException("inputPaths is empty")
        }
        if (inputPaths.size > MAX_SOURCES) {
            throw IllegalArgumentException("inputPaths size exceeds $MAX_SOURCES")
        }
        val sampleRate: Int = TARGET_SAMPLE_RATE
        // Same conversion as the M4A path: milliseconds to microseconds, with zero or negative
        // meaning the start of each file.
        val startUs: Long = if (startAtMs > 0L) startAtMs * 1000L else 0L

        val streams: ArrayList<DecoderStream> = ArrayList(inputPaths.size)
        for (path in inputPaths) {
            streams.add(
                DecoderStream(
                    inputPath = path,
                    startTimeUs = startUs,
                    loopPlayback = false,
                ),
            )
        }
        // Start every stream, wait for each output format, then validate; a failure at any step
        // releases all streams before the exception propagates.
        releaseStreamsOnError(streams) {
            streams.forEach {
                it.start()
            }
            streams.forEach {
                it.ensureFormatReady()
            }

            validateStreamsForExport(streams, sampleRate)
        }

        val outputFile: File = resolveOutputFile(context, outputPath, "mp3")
        val encoder: PcmEncoder = releaseStreamsOnError(streams) {
            // This encoder writes only a temporary raw PCM file while mixing; the MP3 itself is
            // produced when finish runs ffmpeg.
            Mp3LameEncoder(
                outputPath = outputFile.absolutePath,
                sampleRate = sampleRate,
                channelCount = 2,
                bitrate = MP3_BITRATE,
            )
        }

        return runMixToEncoder(
            streams = streams,
            sampleRate = sampleRate,
            gainsDb = gainsDb,
            encoder = encoder,
            outputFile = outputFile,
            onProgress = onProgress,
        )
    }

    /**
     * Decodes and mixes multiple audio sources for playback.
     * Use [stopDecodeMixPlayback] to stop.
     */
    fun decodeMixAndPlay(
        inputPaths: List<String>,
        startAtMs: Long,
        gainsDb: List<Float>?,
    ): MixResult? {
        // The session begins before the argument checks, so even a call that then throws has
        // already ended and muted any earlier session.
        val sessionId: Long = startPlaybackSession()

        if (inputPaths.isEmpty()) {
            throw IllegalArgumentException("inputPaths is empty")
        }
        if (inputPaths.size > MAX_SOURCES) {
            throw IllegalArgumentException("inputPaths size exceeds $MAX_SOURCES")
        }

        val sampleRate: Int = TARGET_SAMPLE_RATE
        val startUs: Long = if (startAtMs > 0L) startAtMs * 1000L else 0L

        val streams: ArrayList<DecoderStream> = ArrayList(inputPaths.size)
        for (path in inputPaths) {
            // Playback streams loop, restarting at the file's beginning at end of stream, so
            // playback continues until stopped or every source is removed.
            streams.add(
                DecoderStream(
                    inputPath = path,
                    startTimeUs = startUs,
                    loopPlayback = true,
                ),
            )
        }
        // The track is built inside the same guard, so a failing AudioTrack builder still releases
        // the started decoders.
        val audioTrack: AudioTrack = releaseStreamsOnError(streams) {
            streams.forEach {
                it.start()
            }
            streams.forEach {
                it.ensureFormatReady()
            }

            validateStreamsForExport(streams, sampleRate)

            buildStereoTrack(sampleRate)
        }

        try {
            // If another start or stop arrived while the decoders were opening, the track is
            // stopped here and the finally block still releases streams and track.
            if (!bindPlaybackSessionAudioTrack(sessionId, audioTrack)) {
                // An empty path and zero duration mark a session that was superseded before it
                // played anything.
                return MixResult("", sampleRate, 2, 2, 0L)
            }
            if (audioTrack.state != AudioTrack.STATE_INITIALIZED) {
                throw IllegalStateException("AudioTrack not initialized")
            }
            audioTrack.play()

            // A handle of 0 means the native mixer could not be created.
            val nativeHandle: Long = PcmMixerNative.create()
            if (nativeHandle == 0L) {
                throw IllegalStateException("Failed to create PcmMixerNative")
            }

            // Main playback loop: reads blocks, processes, writes to AudioTrack.
            var totalFrames: Long = 0L
            try {
                PcmMixerNative.init(nativeHandle)
                PcmMixerNative.setNumSources(nativeHandle, streams.size)
                PcmMixerNative.setGlobalRandomGainRange(nativeHandle, RANDOM_GAIN_RANGE)
                PcmMixerNative.setGlobalRandomGainSmoothTime(nativeHandle, RANDOM_GAIN_SMOOTH_TIME_SEC)
                // Initial gains go into the shared state instead of straight to the mixer; since
                // the snapshot starts null, the first applyPlaybackGainsIfNeeded call sends them.
                setPlaybackGainsState(sessionId, gainsDb)

                // The gains array last sent to the mixer; null forces the next
                // applyPlaybackGainsIfNeeded call to send the stored gains again.
                var appliedGainsSnapshot: FloatArray? = null
                // The gain each source's slot now has in the mixer, 0 dB until one is set.
                val sourceGainsDb: ArrayList<Float> = ArrayList(List(streams.size) { 0f })
                val outputLeft: FloatArray = FloatArray(BLOCK_FRAMES)
                val outputRight: FloatArray = FloatArray(BLOCK_FRAMES)
                // The input arrays are vars because they are rebuilt whenever the number of
                // sources changes, since the mixer reads one array pair per stream index.
                var inputLeft: Array<FloatArray> = Array(streams.size) { FloatArray(BLOCK_FRAMES) }
                var inputRight: Array<FloatArray> = Array(streams.size) { FloatArray(BLOCK_FRAMES) }
                // 1024 frames × 2 channels × 2 bytes = 4096 bytes of interleaved 16-bit output per
                // block.
                val pcmBuffer: ByteArray = ByteArray(BLOCK_FRAMES * 2 * 2)

                // The loop ends when the session is superseded, when every source has been
                // removed, or when no stream yields any frames.
                while (isPlaybackSessionActive(sessionId)) {
                    // Published before the commands are handled, so it counts only the frames of
                    // blocks already written.
                    activeSessionTotalFrames = totalFrames

                    // Process source commands from pendingSourceCommands
                    var sourcesChanged: Boolean = false
                    // Every queued command is handled before the next block is read, so adds and
                    // removes take effect on block boundaries.
                    while (pendingSourceCommands.isNotEmpty()) {
                        val command: SourceCommand = pendingSourceCommands.peek() ?: break
                        // Commands queued for an earlier session are dropped instead of being
                        // applied to this one.
                        if (command.sessionId != sessionId) {
                            pendingSourceCommands.poll()
                            continue
                        }
                        when (command) {
                            is RemoveSourceCommand -> {
                                pendingSourceCommands.poll()
                                // Sources are matched by path, so with duplicate paths the first
                                // matching stream is the one removed.
                                val removeIndex: Int = streams.indexOfFirst { it.inputPath == command.path }
                                if (removeIndex >= 0) {
                                    // The removed source's gain is dropped to -80 dB before its
                                    // slot disappears. The sources after it then shift down one
                                    // index and take their own gains into their new slots, and the
                                    // stored gains, less the removed source's entry, are re-sent
                                    // for the new layout because the snapshot is reset below.
                                    PcmMixerNative.setSourceGain(nativeHandle, removeIndex, -80f)
                                    // The stream is released before it leaves the list, and
                                    // sourceGainsDb shrinks in step so index i still names stream
                                    // i.
                                    streams[removeIndex].release()
                                    streams.removeAt(removeIndex)
                                    sourceGainsDb.removeAt(removeIndex)
                                    for (i: Int in removeIndex until streams.size) {
                                        PcmMixerNative.setSourceGain(nativeHandle, i, sourceGainsDb[i])
                                    }
                                    // The shared state loses the removed source's entry only if no
                                    // gain update has arrived since the removal was asked.
                                    removePlaybackGain(sessionId, removeIndex, command.gainsUpdates)
                                    sourcesChanged = true
                                }
                            }
                            is AddSourceCommand -> {
                                pendingSourceCommands.poll()
                                // A request beyond three sources is logged and dropped; the
                                // command is already consumed, so it is not retried.
                                if (streams.size < MAX_SOURCES) {
                                    try {
                                        // A new source begins at the current playback position:
                                        // after 96_000 frames at 48 kHz that is 2_000_000 µs,
                                        // which DecoderStream.start then wraps by the file's
                                        // duration.
                                        val addStartUs: Long = (totalFrames * 1_000_000L) / sampleRate
                                        val stream: DecoderStream = DecoderStream(
                                            inputPath = command.path,
                                            startTimeUs = addStartUs,
                                            loopPlayback = true,
                                        )
                                        // The inner catch releases the half-opened stream; the
                                        // outer catch then only logs, and playback continues with
                                        // the existing sources.
                                        try {
                                            stream.start()
                                            stream.ensureFormatReady()
                                        } catch (error: Exception) {
                                            stream.release()
                                            throw error
                                        }
                                        // Same rate and channel checks as
                                        // validateStreamsForExport, but an unsuitable file is
                                        // skipped instead of ending playback.
                                        if (stream.outputSampleRate != sampleRate || stream.channelCount !in 1..2) {
                                            Log.w(TAG, "addMixSource: incompatible format, skip ${command.path}")
                                            stream.release()
                                        } else {
                                            streams.add(stream)
                                            sourceGainsDb.add(command.gainDb)
                                            // The new source takes the last slot, which has the
                                            // index of the stream just appended.
                                            PcmMixerNative.setSourceGain(nativeHandle, streams.size - 1, command.gainDb)
                                            sourcesChanged = true
                                        }
                                    } catch (error: Exception) {
                                        Log.e(TAG, "addMixSource: failed to init stream for ${command.path}", error)
                                    }
                                } else {
                                    Log.w(TAG, "addMixSource: MAX_SOURCES=$MAX_SOURCES reached, skip ${command.path}")
                                }
                            }
                        }
                    }

                    // Rebuild block arrays if sources changed
                    if (sourcesChanged) {
                        // Removing the last remaining source ends playback.
                        if (streams.isEmpty()) {
                            break
                        }
                        // The mixer's source count and the per-stream input arrays are resized
                        // together to the new stream count.
                        PcmMixerNative.setNumSources(nativeHandle, streams.size)
                        inputLeft = Array(streams.size) { FloatArray(BLOCK_FRAMES) }
                        inputRight = Array(streams.size) { FloatArray(BLOCK_FRAMES) }
                        // Cleared so the stored gains are sent again for the new slot layout even
                        // if the array itself is unchanged.
                        appliedGainsSnapshot = null
                    }

                    // The returned array becomes the snapshot compared against the shared gains on
                    // the next block.
                    appliedGainsSnapshot = applyPlaybackGainsIfNeeded(
                        nativeHandle = nativeHandle,
                        sourceCount = streams.size,
                        sessionId = sessionId,
                        appliedGainsSnapshot = appliedGainsSnapshot,
                        sourceGainsDb = sourceGainsDb,
                    )

                    // Read frames from all streams
                    var maxFrames: Int = 0
                    // In playback the longest read sets the block length; a stream that read fewer
                    // frames has zeros past its count, so it contributes silence for the rest of
                    // the block.
                    for (i: Int in streams.indices) {
                        val stream: DecoderStream = streams[i]
                        val frames: Int = stream.readFrames(BLOCK_FRAMES, inputLeft[i], inputRight[i])
                        if (frames > maxFrames) {
                            maxFrames = frames
                        }
                    }
                    // Only when no stream produced a frame, for example when a non-restartable
                    // stream ends or a loop restart yields nothing twice in a row.
                    if (maxFrames == 0) {
                        break
                    }

                    // Mixes maxFrames frames of every input pair into the stereo output arrays.
                    PcmMixerNative.process(nativeHandle, inputLeft, inputRight, outputLeft, outputRight, maxFrames)
                    // The native call packs the mixed floats into interleaved 16-bit bytes and
                    // returns how many it wrote.
                    val byteCount: Int = writePcm16ToBuffer(outputLeft, outputRight, maxFrames, pcmBuffer)
                    var written: Int = 0
                    // In stream mode write can return fewer bytes than asked, so it repeats until
                    // the block is written, the session ends, or write returns 0 or an error code.
                    while (written < byteCount && isPlaybackSessionActive(sessionId)) {
                        val result: Int = audioTrack.write(pcmBuffer, written, byteCount - written)
                        if (result <= 0) {
                            break
                        }
                        written += result
                    }
                    // Checked before counting, so a block cut short by a session switch is not
                    // added to totalFrames.
                    if (!isPlaybackSessionActive(sessionId)) {
                        break
                    }

                    totalFrames += maxFrames
                }
            } finally {
                // The native mixer is released even when the loop throws.
                PcmMixerNative.release(nativeHandle)
            }

            // Duration comes from the frames written: 480_000 frames at 48 kHz gives 10_000_000
            // µs.
            return MixResult("", sampleRate, 2, 2, (totalFrames * 1_000_000L) / sampleRate)
        } finally {
            // Read before cleanup: whether this session is still current decides between the full
            // fade-out stop and the short mute-and-pause path.
            val wasCurrentSession: Boolean = isPlaybackSessionActive(sessionId)
            synchronized(playbackLock) {
                // Gains are cleared only if they belong to this session, so a newer session's
                // gains stay in place.
                if (playbackGainsState?.sessionId == sessionId) {
                    playbackGainsState = null
                }
            }
            streams.forEach { it.release() }
            // The shared track reference is cleared only while this session is current and still
            // points at this track.
            clearPlaybackSessionAudioTrack(sessionId, audioTrack)
            if (wasCurrentSession) {
                stopAudioTrackSafely(audioTrack)
            } else {
                // When superseded, the newer session has already muted this track in
                // startPlaybackSession, so it is only muted again and paused, without the fade.
                stopAudioTrackForSessionSwitch(audioTrack)
            }
            // The track is released on every exit path, after it has been stopped or paused.
            audioTrack.release()
        }
    }

    /**
     * Stops playback from [decodeMixAndPlay].
     */
    fun stopDecodeMixPlayback() {
        val audioTrack: AudioTrack?
        synchronized(playbackLock) {
            // Incrementing the id ends the current session: the running loop sees the mismatch at
            // its next check and cleans up itself.
            playbackSessionId += 1L
            audioTrack = currentAudioTrack
            currentAudioTrack = null
            playbackGainsState = null
        }
        // Commands still queued for the old session are discarded.
        pendingSourceCommands.clear()
        activeSessionTotalFrames = 0L
        // The fade-out runs outside the lock because it sleeps about 36 ms.
        audioTrack?.let {
            stopAudioTrackSafely(it)
        }
    }

    /** Runs block; if it throws, every stream is released before the error goes on. */
    private inline fun <T> releaseStreamsOnError(streams: List<DecoderStream>, block: () -> T): T {
        try {
            return block()
        } catch (error: Exception) {
            streams.forEach { it.release() }
            throw error
        }
    }

    /**
     * Each stream needs ensureFormatReady first: channelCount stays 0 until the decoder reports
     * its format, and 0 fails the 1..2 check.
     */
    private fun validateStreamsForExport(
        streams: List<DecoderStream>,
        sampleRate: Int,
    ) {
        for (stream: DecoderStream in streams) {
            if (stream.outputSampleRate != sampleRate) {
                throw IllegalStateException("Output sampleRate mismatch in sources")
            }
            if (stream.channelCount !in 1..2) {
                throw IllegalStateException("Unsupported channelCount: ${stream.channelCount}")
            }
            // Only 16-bit integer and 32-bit float PCM are accepted, the two encodings
            // readDecodedFramesInto can convert.
            if (
                stream.pcmEncoding != AudioFormat.ENCODING_PCM_16BIT &&
                stream.pcmEncoding != AudioFormat.ENCODING_PCM_FLOAT
            ) {
                throw IllegalStateException("Unsupported pcmEncoding: ${stream.pcmEncoding}")
            }
        }
    }

    private fun resolveOutputFile(context: Context, outputPath: String?, ext: String): File {
        // A null or blank path gives a cache file named mixed_ followed by the current
        // milliseconds and the extension, for example mixed_<millis>.mp3.
        val outputFile: File = if (outputPath == null || outputPath.isBlank()) {
            File(context.cacheDir, "mixed_${System.currentTimeMillis()}.$ext")
        } else {
            File(outputPath)
        }
        // Missing parent directories are created so the encoder can open the file.
        outputFile.parentFile?.let { parent ->
            if (!parent.exists()) {
                parent.mkdirs()
            }
        }
        return outputFile
    }

    /**
     * Runs the mixing loop: reads from streams, processes through native mixer, writes to encoder.
     */
    private fun runMixToEncoder(
        streams: ArrayList<DecoderStream>,
        sampleRate: Int,
        gainsDb: List<Float>?,
        encoder: PcmEncoder,
        outputFile: File,
        onProgress: ((Int) -> Unit)?,
    ): MixResult? {
        // The shortest positive remaining duration is the expected length, used only for progress;
        // sources with unknown duration are ignored, and if every duration is unknown only the
        // final 100 is reported.
        val totalDurationUs: Long = streams
            .map { it.remainingDurationUs }
            .filter { it > 0 }
            .minOrNull() ?: 0L

        // Streams are released here because the finally block below, which normally releases them,
        // has not been entered yet.
        val nativeHandle: Long = PcmMixerNative.create()
        if (nativeHandle == 0L) {
            streams.forEach { it.release() }
            throw IllegalStateException("Failed to create PcmMixerNative")
        }

        var framesEncoded: Long = 0L
        var lastProgress: Int = -1

        try {
            PcmMixerNative.init(nativeHandle)
            PcmMixerNative.setNumSources(nativeHandle, streams.size)
            PcmMixerNative.setGlobalRandomGainRange(nativeHandle, RANDOM_GAIN_RANGE)
            PcmMixerNative.setGlobalRandomGainSmoothTime(nativeHandle, RANDOM_GAIN_SMOOTH_TIME_SEC)
            // Gains beyond the stream count are ignored, and sources without a gain keep whatever
            // the mixer starts them at.
            if (gainsDb != null && gainsDb.isNotEmpty()) {
                val gainCount: Int = minOf(streams.size, gainsDb.size)
                for (i: Int in 0 until gainCount) {
                    PcmMixerNative.setSourceGain(nativeHandle, i, gainsDb[i])
                }
            }

            // The input arrays are sized once because the number of sources cannot change during
            // an export.
            val outputLeft: FloatArray = FloatArray(BLOCK_FRAMES)
            val outputRight: FloatArray = FloatArray(BLOCK_FRAMES)
            val inputLeft: Array<FloatArray> = Array(streams.size) { FloatArray(BLOCK_FRAMES) }
            val inputRight: Array<FloatArray> = Array(streams.size) { FloatArray(BLOCK_FRAMES) }
            val pcmBuffer: ByteArray = ByteArray(BLOCK_FRAMES * 2 * 2)

            while (true) {
                // Export mixes only as many frames as the shortest read, so the output ends with
                // the shortest source; the value stays Int.MAX_VALUE only when there are no
                // streams.
                var minFrames: Int = Int.MAX_VALUE
                for (i: Int in streams.indices) {
                    val stream: DecoderStream = streams[i]
                    val frames: Int = stream.readFrames(BLOCK_FRAMES, inputLeft[i], inputRight[i])
                    if (frames < minFrames) {
                        minFrames = frames
                    }
                }
                if (minFrames == 0 || minFrames == Int.MAX_VALUE) {
                    break
                }

                PcmMixerNative.process(nativeHandle, inputLeft, inputRight, outputLeft, outputRight, minFrames)
                val byteCount: Int = writePcm16ToBuffer(outputLeft, outputRight, minFrames, pcmBuffer)
                // The rate is passed on each call; the AAC encoder uses it to compute presentation
                // timestamps.
                encoder.writePcm(pcmBuffer, byteCount, sampleRate)

                framesEncoded += minFrames

                if (totalDurationUs > 0) {
                    // Frames become microseconds and then a percentage: 1_440_000 frames at 48 kHz
                    // is 30_000_000 µs, which against 60_000_000 µs gives 50.
                    val currentProgress: Int = (
                        (framesEncoded * 1_000_000L / sampleRate) * 100L / totalDurationUs
                    ).toInt().coerceIn(0, 100)
                    // The callback fires only when the whole-number percentage changes, at most
                    // 101 times per export.
                    if (currentProgress != lastProgress) {
                        lastProgress = currentProgress
                        onProgress?.invoke(currentProgress)
                    }
                }

                // After each block the export stops as soon as any stream has reached its end and
                // used up its last buffer.
                if (streams.isNotEmpty()) {
                    val anyExhausted: Boolean = streams.any { it.isExhausted() }
                    if (anyExhausted) {
                        break
                    }
                }
            }
        } finally {
            // Runs even when mixing throws, so the native mixer, decoders and encoder are always
            // closed. For MP3, finish also performs the actual encode, and throws if it fails.
            PcmMixerNative.release(nativeHandle)
            streams.forEach { it.release() }
            // finish runs after the streams are released; if it throws, the exception replaces any
            // MixResult and propagates to the caller.
            encoder.finish()
        }

        // Duration from frames encoded: 2_880_000 frames at 48 kHz gives 60_000_000 µs.
        val durationUs: Long = (framesEncoded * 1_000_000L) / sampleRate
        // Guarantees a final 100 when the computed progress never reached it, such as when no
        // duration was known.
        if (lastProgress < 100 && onProgress != null) {
            onProgress.invoke(100)
        }

        return MixResult(outputFile.absolutePath, sampleRate, 2, 2, durationUs)
    }

    /**
     * The id increment, the capture of the old track and the clearing of gains happen under one
     * lock, so no stop or gain update lands between them.
     */
    private fun startPlaybackSession(): Long {
        var previousAudioTrack: AudioTrack? = null
        val sessionId: Long = synchronized(playbackLock) {
            playbackSessionId += 1L
            previousAudioTrack = currentAudioTrack
            playbackGainsState = null
            playbackSessionId
        }
        pendingSourceCommands.clear()
        activeSessionTotalFrames = 0L
        // The previous track is only muted here; its own loop sees the new id, then pauses and
        // releases it.
        previousAudioTrack?.let { audioTrack ->
            muteAudioTrackForSessionSwitch(audioTrack)
        }
        return sessionId
    }

    /**
     * The check and the store share one lock, so a stop cannot slip between them; a stop arriving
     * after the store finds this track in currentAudioTrack and fades it out.
     */
    private fun bindPlaybackSessionAudioTrack(sessionId: Long, audioTrack: AudioTrack): Boolean {
        synchronized(playbackLock) {
            if (sessionId != playbackSessionId) {
                stopAudioTrackSafely(audioTrack)
                return false
            }
            currentAudioTrack = audioTrack
            return true
        }
    }

    /**
     * Clears the shared reference only for the current session and only if it still points at this
     * track, so a newer session's track is never dropped.
     */
    private fun clearPlaybackSessionAudioTrack(sessionId: Long, audioTrack: AudioTrack) {
        synchronized(playbackLock) {
            if (sessionId != playbackSessionId) {
                return
            }
            if (currentAudioTrack === audioTrack) {
                currentAudioTrack = null
            }
        }
    }

    private fun isPlaybackSessionActive(sessionId: Long): Boolean {
        synchronized(playbackLock) {
            return sessionId == playbackSessionId
        }
    }

    /**
     * Gains in dB by source slot index, tagged with the session they were set for.
     */
    data class PlaybackGainsState(
        val sessionId: Long,
        val gainsDb: FloatArray,
    )

    /**
     * Volatile because applyPlaybackGainsIfNeeded reads it without the lock on every block, while
     * all writes happen under playbackLock.
     */
    @Volatile
    private var playbackGainsState: PlaybackGainsState? = null

    // Counts updateDecodeMixPlaybackGains calls, so a remove tells gains set before it from later ones.
    private var playbackGainsUpdates: Int = 0

    /**
     * Replaces the whole gains array for the current session; an empty list or no session ever
     * started leaves the state unchanged.
     */
    fun updateDecodeMixPlaybackGains(gainsDb: List<Float>) {
        if (gainsDb.isEmpty()) {
            return
        }
        synchronized(playbackLock) {
            val sessionId: Long = playbackSessionId
            if (sessionId <= 0L) {
                return
            }
            playbackGainsState = PlaybackGainsState(
                sessionId = sessionId,
                gainsDb = gainsDb.toFloatArray(),
            )
            // Each call increments the counter: a remove asked at 3 sees 4 after one update and
            // leaves the newer array, already laid out without the source, untouched.
            playbackGainsUpdates += 1
        }
    }

    /**
     * Only the session that is still current may set gains; a null or empty list clears the state,
     * leaving the mixer's slots as they are.
     */
    private fun setPlaybackGainsState(sessionId: Long, gainsDb: List<Float>?) {
        synchronized(playbackLock) {
            if (sessionId != playbackSessionId) {
                return
            }
            playbackGainsState = if (gainsDb.isNullOrEmpty()) {
                null
            } else {
                PlaybackGainsState(
                    sessionId = sessionId,
                    gainsDb = gainsDb.toFloatArray(),
                )
            }
        }
    }

    /**
     * Drops a removed source's entry from this session's stored gains, so the entries after it
     * stay with their sources. Gains updated after the remove was asked are already laid out
     * without it and stay as they are.
     */
    private fun removePlaybackGain(sessionId: Long, sourceIndex: Int, gainsUpdates: Int) {
        synchronized(playbackLock) {
            val state: PlaybackGainsState = playbackGainsState ?: return
            // Index 2 of [−3, 0, −6] leaves [−3, 0]; an index beyond the stored array means there
            // is no entry to drop.
            if (state.sessionId == sessionId && gainsUpdates == playbackGainsUpdates && sourceIndex < state.gainsDb.size) {
                playbackGainsState = state.copy(gainsDb = state.gainsDb.filterIndexed { i, _ -> i != sourceIndex }.toFloatArray())
            }
        }
    }

    /**
     * Sends the shared gains to the mixer when they differ from the last array sent, and mirrors
     * them into sourceGainsDb so a later removal can send them again for shifted slots.
     */
    private fun applyPlaybackGainsIfNeeded(
        nativeHandle: Long,
        sourceCount: Int,
        sessionId: Long,
        appliedGainsSnapshot: FloatArray?,
        sourceGainsDb: MutableList<Float>,
    ): FloatArray? {
        // With no state, another session's state or an empty array, the old snapshot is kept and
        // nothing is sent.
        val state: PlaybackGainsState = playbackGainsState ?: return appliedGainsSnapshot
        if (state.sessionId != sessionId) {
            return appliedGainsSnapshot
        }
        val gainsDb: FloatArray = state.gainsDb
        if (gainsDb.isEmpty()) {
            return appliedGainsSnapshot
        }
        // A null snapshot or a size difference counts as a change even before any value is
        // compared.
        val hasChanges: Boolean = appliedGainsSnapshot == null ||
            appliedGainsSnapshot.size != gainsDb.size ||
            gainsDb.indices.any { appliedGainsSnapshot[it] != gainsDb[it] }
        if (!hasChanges) {
            return appliedGainsSnapshot
        }
        // Only slots present on both sides are set: with 3 sources and gains [−3, 0], slots 0 and
        // 1 change and slot 2 keeps its gain.
        val gainCount: Int = minOf(sourceCount, gainsDb.size)
        for (i: Int in 0 until gainCount) {
            PcmMixerNative.setSourceGain(nativeHandle, i, gainsDb[i])
            sourceGainsDb[i] = gainsDb[i]
        }
        // A copy is kept as the snapshot so the next comparison runs against what was actually
        // sent.
        return gainsDb.copyOf()
    }

    private fun fillZeros(left: FloatArray, right: FloatArray) {
        left.fill(0f)
        right.fill(0f)
    }

    /**
     * Both mixing loops write out exactly the byte count this native call returns.
     */
    private fun writePcm16ToBuffer(
        left: FloatArray,
        right: FloatArray,
        frames: Int,
        out: ByteArray,
    ): Int {
        return PcmMixerNative.writePcm16(left, right, out, frames)
    }

    /**
     * Receives interleaved 16-bit stereo PCM through any number of writePcm calls, then a single
     * finish that completes the output file.
     */
    interface PcmEncoder {
        fun writePcm(pcmData: ByteArray, byteCount: Int, sampleRate: Int)
        fun finish()
    }

    /**
     * Stores the raw PCM in a temporary file next to the output, then has FFmpegKit encode it with
     * libmp3lame when finish runs.
     */
    class Mp3LameEncoder(
        private val outputPath: String,
        private val sampleRate: Int,
        private val channelCount: Int,
        private val bitrate: Int,
    ) : PcmEncoder {

        /**
         * The temporary file is the output path with .pcm.tmp appended, so it lands in the same
         * directory.
         */
        private val tempPcmFile: File = File("$outputPath.pcm.tmp")
        private val pcmStream: BufferedOutputStream

        /**
         * inputClosed makes finish run only once and ignores later writes; failed stops writing
         * after the first error and makes finish throw.
         */
        private var inputClosed: Boolean = false
        private var failed: Boolean = false

        init {
            tempPcmFile.parentFile?.let { parent ->
                if (!parent.exists()) {
                    parent.mkdirs()
                }
            }
            // A leftover temporary file from an earlier run is deleted before a new stream opens
            // it.
            if (tempPcmFile.exists()) {
                tempPcmFile.delete()
            }
            // Writes go through a 64 KiB buffer; if the file cannot be opened the constructor
            // throws, and the caller's guard releases the streams.
            pcmStream = BufferedOutputStream(FileOutputStream(tempPcmFile), 64 * 1024)
        }

        /**
         * The sampleRate argument is not used here; the raw file has no header, and ffmpeg is
         * given the rate passed to the constructor.
         */
        override fun writePcm(pcmData: ByteArray, byteCount: Int, sampleRate: Int) {
            if (inputClosed || failed) {
                return
            }
            if (byteCount <= 0) {
                return
            }
            try {
                pcmStream.write(pcmData, 0, byteCount)
            } catch (error: Exception) {
                Log.e(TAG, "Mp3LameEncoder: write pcm failed", error)
                failed = true
            }
        }

        override fun finish() {
            if (inputClosed) {
                return
            }
            inputClosed = true

            try {
                // A flush failure marks the encoder failed so ffmpeg is skipped; a close failure
                // is only logged.
                pcmStream.flush()
            } catch (error: Exception) {
                Log.e(TAG, "Mp3LameEncoder: flush pcm failed", error)
                failed = true
            }
            try {
                pcmStream.close()
            } catch (error: Exception) {
                Log.e(TAG, "Mp3LameEncoder: close pcm failed", error)
            }

            try {
                // Any old output is deleted first. When ffmpeg fails or no PCM was written, the
                // output is removed, and a failed ffmpeg run or PCM write throws.
                if (!failed && tempPcmFile.exists() && tempPcmFile.length() > 0L) {
                    runCatching { File(outputPath).delete() }
                    // The input is described as raw signed 16-bit little-endian at the given rate
                    // and channel count since the file carries no header; 192_000 bit/s becomes
                    // "192k".
                    val command: Array<String> = arrayOf(
                        "-hide_banner",
                        "-nostdin",
                        "-loglevel",
                        "warning",
                        "-y",
                        "-f",
                        "s16le",
                        "-ar",
                        sampleRate.toString(),
                        "-ac",
                        channelCount.toString(),
                        "-i",
                        tempPcmFile.absolutePath,
                        "-c:a",
                        "libmp3lame",
                        "-b:a",
                        "${bitrate / 1000}k",
                        outputPath,
                    )
                    val session = FFmpegKit.executeWithArguments(command)
                    val rc = session.returnCode
                    if (!ReturnCode.isSuccess(rc)) {
                        val rcStr: Any = (rc?.value?.toString() ?: "null")
                        // Up to 2000 characters of ffmpeg's log are kept for the error message.
                        val logs = session.allLogsAsString?.take(2000) ?: ""
                        Log.e(TAG, "Mp3LameEncoder: ffmpeg failed rc=$rcStr logs=$logs")
                        runCatching { File(outputPath).delete() }
                        throw IllegalStateException("MP3 encoding failed rc=$rcStr")
                    }
                } else {
                    Log.w(TAG, "Mp3LameEncoder: skip ffmpeg, temp pcm missing/empty (failed=$failed)")
                    runCatching { File(outputPath).delete() }
                    if (failed) {
                        throw IllegalStateException("MP3 encoding failed: temp PCM write failed")
                    }
                }
            } finally {
                // The temporary PCM file is deleted whether encoding succeeded, failed or was
                // skipped.
                runCatching { tempPcmFile.delete() }
            }
        }
    }

    /**
     * Encodes PCM to AAC-LC with a MediaCodec and writes it through a MediaMuxer into an MPEG-4
     * file; the codec starts in init, and the muxer starts only when the codec reports its output
     * format.
     */
    class AacMuxerEncoder(
        outputPath: String,
        sampleRate: Int,
        channelCount: Int,
    ) : PcmEncoder {
        /**
         * Codec and muxer are created as the object is built, so a failure to create either throws
         * from the constructor.
         */
        private val codec: MediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        private val muxer: MediaMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        private val bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
        /**
         * 4 bytes per frame for 16-bit stereo, used to turn chunk sizes into frame counts.
         */
        private val bytesPerFrame: Int = channelCount * 2

        /**
         * Stays -1 until the first output format change adds the track to the muxer.
         */
        private var trackIndex: Int = -1
        private var muxerStarted: Boolean = false
        private var inputEnded: Boolean = false
        /**
         * Frames queued so far set the next timestamp: after 48_000 frames at 48 kHz the next
         * chunk is stamped 1_000_000 µs.
         */
        private var queuedFrames: Long = 0L

        init {
            val format: MediaFormat = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate,
                channelCount,
            )
            format.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC,
            )
            format.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BITRATE)
            // For stereo this allows 4096-byte input buffers, the size of one mixing block.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, channelCount * 2048)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
        }

        override fun writePcm(pcmData: ByteArray, byteCount: Int, sampleRate: Int) {
            if (inputEnded) {
                return
            }
            var offset: Int = 0
            // The data is split into chunks no larger than each input buffer, with output drained
            // after every chunk so the codec always has room.
            while (offset < byteCount) {
                val inputIndex: Int = codec.dequeueInputBuffer(TIMEOUT_US)
                if (inputIndex >= 0) {
                    val inputBuffer: ByteBuffer? = codec.getInputBuffer(inputIndex)
                    if (inputBuffer == null) {
                        return
                    }
                    val remaining: Int = byteCount - offset
                    val chunkSize: Int = minOf(inputBuffer.capacity(), remaining)
                    inputBuffer.clear()
                    inputBuffer.put(pcmData, offset, chunkSize)
                    val frames: Int = chunkSize / bytesPerFrame
                    val presentationUs: Long = (queuedFrames * 1_000_000L) / sampleRate
                    codec.queueInputBuffer(inputIndex, 0, chunkSize, presentationUs, 0)
                    queuedFrames += frames
                    offset += chunkSize
                    drain(false)
                } else {
                    // No input buffer freed within 10 ms; draining output lets the codec release
                    // one.
                    drain(false)
                }
            }
        }

        /**
         * Queues end of stream, drains everything the codec still holds, then stops and releases
         * codec and muxer, each step in its own try so one failure does not skip the rest.
         */
        override fun finish() {
            if (inputEnded) {
                return
            }
            var attempts: Int = 0
            // Up to ten 10 ms tries to get an input buffer for the end-of-stream marker, draining
            // output between tries.
            while (attempts < 10 && !inputEnded) {
                val inputIndex: Int = codec.dequeueInputBuffer(TIMEOUT_US)
                if (inputIndex >= 0) {
                    // The end-of-stream timestamp is computed at TARGET_SAMPLE_RATE from the
                    // frames queued.
                    codec.queueInputBuffer(
                        inputIndex,
                        0,
                        0,
                        (queuedFrames * 1_000_000L) / TARGET_SAMPLE_RATE,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                    )
                    inputEnded = true
                } else {
                    drain(false)
                }
                attempts += 1
            }
            // Once EOS is queued, drain keeps waiting through INFO_TRY_AGAIN_LATER until the
            // codec emits its EOS buffer.
            drain(inputEnded)
            try {
                codec.stop()
            } catch (error: Exception) {
                Log.e(TAG, "AacMuxerEncoder: codec stop failed", error)
            }
            try {
                codec.release()
            } catch (error: Exception) {
                Log.e(TAG, "AacMuxerEncoder: codec release failed", error)
            }
            try {
                // A MediaMuxer that was never started throws on stop, so stop is called only after
                // the track was added.
                if (muxerStarted) {
                    muxer.stop()
                }
            } catch (error: Exception) {
                Log.e(TAG, "AacMuxerEncoder: muxer stop failed", error)
            }
            try {
                muxer.release()
            } catch (error: Exception) {
                Log.e(TAG, "AacMuxerEncoder: muxer release failed", error)
            }
        }

        /**
         * Moves encoded buffers into the muxer until the codec has nothing ready; with endOfStream
         * set it keeps waiting until the codec's end-of-stream buffer appears.
         */
        private fun drain(endOfStream: Boolean) {
            while (true) {
                val outputIndex: Int = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        return
                    }
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The first format change adds the single audio track and starts the muxer; a
                    // second change throws because the track cannot be replaced.
                    if (!muxerStarted) {
                        val outputFormat: MediaFormat = codec.outputFormat
                        trackIndex = muxer.addTrack(outputFormat)
                        muxer.start()
                        muxerStarted = true
                    } else {
                        throw IllegalStateException("Output format changed twice")
                    }
                } else if (outputIndex >= 0) {
                    val isConfigOnly: Boolean = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                    val isEndOfStream: Boolean = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    // Codec-config buffers are released without being written, since the muxer
                    // already has the configuration from the output format.
                    if (isConfigOnly) {
                        codec.releaseOutputBuffer(outputIndex, false)
                        if (isEndOfStream) {
                            return
                        }
                    } else {
                        val outputBuffer: ByteBuffer? = codec.getOutputBuffer(outputIndex)
                        if (outputBuffer == null) {
                            codec.releaseOutputBuffer(outputIndex, false)
                            if (isEndOfStream) {
                                return
                            }
                        } else {
                            if (bufferInfo.size > 0) {
                                if (!muxerStarted) {
                                    throw IllegalStateException("Muxer not started")
                                }
                                // Position and limit are set from bufferInfo so only the encoded
                                // bytes are written, stamped with the codec's timestamp.
                                outputBuffer.position(bufferInfo.offset)
                                outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                                muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo)
                            }
                            codec.releaseOutputBuffer(outputIndex, false)
                            if (isEndOfStream) {
                                return
                            }
                        }
                    }
                } else {
                    // Any other negative code, such as an output-buffers-changed notice, ends this
                    // drain pass.
                    return
                }
            }
        }
    }

    /**
     * Turns one audio file into float left and right blocks: MediaExtractor feeds a MediaCodec
     * decoder, decoded bytes become floats, mono is copied to both channels, and other rates are
     * linearly resampled to 48 kHz.
     */
    class DecoderStream(
        val inputPath: String,
        private val startTimeUs: Long,
        private val loopPlayback: Boolean,
        private val drcFree: Boolean = false,
    ) {
        private val extractor: MediaExtractor = MediaExtractor()
        private val bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
        private var codec: MediaCodec? = null

        /**
         * The rate the resampler converts to; nothing in the stream changes it after construction.
         */
        var outputSampleRate: Int = TARGET_SAMPLE_RATE
            private set
        var channelCount: Int = 0
            private set
        /**
         * Filled from the decoder's output format; 0 until that format arrives.
         */
        var sourceSampleRate: Int = 0
            private set
        var pcmEncoding: Int = AudioFormat.ENCODING_PCM_16BIT
            private set
        /**
         * Time from the start position to the end of the file, or the full duration when starting
         * at 0.
         */
        var remainingDurationUs: Long = 0L
            private set

        var sourceDurationUs: Long = 0L
            private set
        private var sawInputEos: Boolean = false
        private var sawOutputEos: Boolean = false
        private var formatReady: Boolean = false
        /**
         * A decoder output buffer still being read, kept with its index so it can be given back to
         * the codec once used up.
         */
        private var pendingBuffer: ByteBuffer? = null
        private var pendingIndex: Int = -1

        private var resampleEnabled: Boolean = false
        /**
         * Source frames advanced per output frame, source rate over output rate.
         */
        private var resampleRatio: Double = 1.0
        /**
         * Fractional read position into the resampler's source buffer.
         */
        private var sourceReadIndex: Double = 0.0
        private var sourceBufferFrames: Int = 0
        /**
         * 4096 frames per channel of decoded audio staged for interpolation.
         */
        private val sourceBufferLeft: FloatArray = FloatArray(BLOCK_FRAMES * 4)
        private val sourceBufferRight: FloatArray = FloatArray(BLOCK_FRAMES * 4)

        /**
         * Picks the first track whose MIME starts with audio/ and throws when the file has none.
         */
        private fun selectAudioTrack(extractor: MediaExtractor): Pair<Int, MediaFormat> {
            for (i: Int in 0 until extractor.trackCount) {
                val format: MediaFormat = extractor.getTrackFormat(i)
                val mime: String = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("audio/")) {
                    return i to format
                }
            }
            throw IllegalArgumentException("No audio track found in file")
        }

        fun start() {
            extractor.setDataSource(inputPath)
            val trackResult: Pair<Int, MediaFormat> = selectAudioTrack(extractor)
            val trackIndex: Int = trackResult.first
            val format: MediaFormat = trackResult.second
            extractor.selectTrack(trackIndex)
            sourceDurationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) {
                format.getLong(MediaFormat.KEY_DURATION)
            } else {
                0L
            }
            // With a known duration the start wraps around the file: a 60 s file asked to start at
            // 150 s begins at 30 s; without a duration the start is used as is, negatives becoming
            // 0.
            val effectiveStart: Long = if (sourceDurationUs > 0 && startTimeUs > 0) {
                startTimeUs % sourceDurationUs
            } else {
                maxOf(startTimeUs, 0L)
            }
            // A 60 s file starting at 30 s has 30_000_000 µs remaining; at a start of 0 this is
            // the whole file.
            remainingDurationUs = if (sourceDurationUs > effectiveStart) {
                sourceDurationUs - effectiveStart
            } else {
                sourceDurationUs
            }
            if (effectiveStart > 0L) {
                // The seek lands on the closest sync sample, so decoding may begin slightly away
                // from the requested time.
                extractor.seekTo(effectiveStart, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            }

            val mime: String = format.getString(MediaFormat.KEY_MIME)
                ?: throw IllegalStateException("Missing MIME type for input audio")
            if (drcFree) {
                // The AAC decoder's loudness normalisation and dynamic range control are off, so
                // the file plays at the level it was mastered at.
                format.setInteger(MediaFormat.KEY_AAC_DRC_TARGET_REFERENCE_LEVEL, -1)
                format.setInteger(MediaFormat.KEY_AAC_DRC_EFFECT_TYPE, -1)
            }
            // The decoder is made for the track's MIME type and configured with the track's own
            // format, without a surface.
            codec = MediaCodec.createDecoderByType(mime)
            codec?.configure(format, null, null, 0)
            codec?.start()
        }

        /**
         * Pumps the decoder until it reports its output format, throwing if output ends first; a
         * buffer decoded meanwhile stays pending for the first read.
         */
        fun ensureFormatReady() {
            while (!formatReady && !sawOutputEos) {
                drainOutputOrFeedInput()
            }
            if (!formatReady) {
                throw IllegalStateException("Failed to get output format")
            }
        }

        /**
         * Returns how many frames were written; slots past that count are zero.
         */
        fun readFrames(frames: Int, left: FloatArray, right: FloatArray): Int {
            return if (resampleEnabled) {
                readResampledFrames(left, right, frames)
            } else {
                readDecodedFrames(left, right, frames)
            }
        }

        /**
         * A looping stream is never exhausted; otherwise output must have ended and the last
         * pending buffer been read.
         */
        fun isExhausted(): Boolean {
            return !loopPlayback && sawOutputEos && (pendingBuffer == null || !pendingBuffer!!.hasRemaining())
        }

        /**
         * The pending output buffer goes back to the codec before the codec stops, and each
         * shutdown step is guarded so the extractor is always released.
         */
        fun release() {
            releasePendingBuffer()
            try {
                codec?.stop()
            } catch (error: Exception) {
                Log.e(TAG, "DecoderStream: codec stop failed", error)
            }
            try {
                codec?.release()
            } catch (error: Exception) {
                Log.e(TAG, "DecoderStream: codec release failed", error)
            }
            extractor.release()
        }

        /**
         * Each output frame sits at sourceReadIndex and blends source frames index and index+1 by
         * the fraction: at 2.25 it takes 75 percent of frame 2 and 25 percent of frame 3, then the
         * index moves on by the ratio, 0.91875 for 44_100 Hz.
         */
        private fun readResampledFrames(left: FloatArray, right: FloatArray, frames: Int): Int {
            fillZeros(left, right)
            var outIndex: Int = 0
            while (outIndex < frames) {
                if (!ensureSourceBuffer()) {
                    break
                }
                val index: Int = sourceReadIndex.toInt()
                // Interpolation needs the frame after index; when that is not buffered, the buffer
                // is refilled and the same output frame tried again.
                if (index + 1 >= sourceBufferFrames) {
                    if (!refillSourceBuffer()) {
                        break
                    }
                } else {
                    val frac: Double = sourceReadIndex - index
                    val l0: Float = sourceBufferLeft[index]
                    val l1: Float = sourceBufferLeft[index + 1]
                    val r0: Float = sourceBufferRight[index]
                    val r1: Float = sourceBufferRight[index + 1]
                    left[outIndex] = l0 + (l1 - l0) * frac.toFloat()
                    right[outIndex] = r0 + (r1 - r0) * frac.toFloat()
                    sourceReadIndex += resampleRatio
                    outIndex += 1
                }
            }
            return outIndex
        }

        /**
         * The output arrays are zeroed first, so a short read leaves silence after the frames
         * written.
         */
        private fun readDecodedFrames(left: FloatArray, right: FloatArray, frames: Int): Int {
            fillZeros(left, right)
            val framesWritten: Int = readDecodedFramesInto(left, right, 0, frames)
            if (framesWritten < frames) {
                for (i: Int in framesWritten until frames) {
                    left[i] = 0f
                    right[i] = 0f
                }
            }
            return framesWritten
        }

        /**
         * Fills left and right from offset onward with up to frames frames taken from the
         * decoder's output buffers, returning the count written.
         */
        private fun readDecodedFramesInto(
            left: FloatArray,
            right: FloatArray,
            offset: Int,
            frames: Int,
        ): Int {
            var outIndex: Int = 0
            // Counts loop restarts that yielded no frames; a second in a row ends the read, so a
            // file that decodes nothing cannot restart forever.
            var loopAttempts: Int = 0
            while (outIndex < frames) {
                // The end of stream counts only once less than a frame is left of the last buffer.
                val waitingFrameSize: Int = channelCount * (if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT) 4 else 2)
                if (sawOutputEos && pendingBuffer.let { it == null || it.remaining() < waitingFrameSize }) {
                    // After a loop restart reading continues from the file's beginning in this
                    // same call, so the block stays full across the wrap.
                    if (restartForLoop()) {
                        if (outIndex == 0) {
                            loopAttempts += 1
                            if (loopAttempts > 1) {
                                break
                            }
                        }
                        continue
                    }
                    break
                }
                if (!formatReady) {
                    drainOutputOrFeedInput()
                    if (!formatReady) {
                        continue
                    }
                }
                val bytesPerSample: Int = if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT) 4 else 2
                val frameSize: Int = channelCount * bytesPerSample
                val buffer: ByteBuffer? = pendingBuffer
                // Without a whole frame in the pending buffer, the decoder is pumped one step and
                // the check runs again.
                if (buffer == null || buffer.remaining() < frameSize) {
                    drainOutputOrFeedInput()
                    continue
                }
                val available: Int = buffer.remaining() / frameSize
                val toRead: Int = minOf(available, frames - outIndex)
                // order sets little-endian on the buffer itself, and the reads below advance its
                // position.
                val byteBuffer: ByteBuffer = buffer.order(ByteOrder.LITTLE_ENDIAN)
                for (i: Int in 0 until toRead) {
                    val l: Float
                    val r: Float
                    if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                        l = byteBuffer.float
                        r = if (channelCount == 2) byteBuffer.float else l
                    } else {
                        val lShort: Short = byteBuffer.short
                        val rShort: Short = if (channelCount == 2) byteBuffer.short else lShort
                        // 16-bit samples are scaled into −1..1: −32768 becomes −1.0 and 16384
                        // becomes 0.5.
                        l = lShort / 32768f
                        r = rShort / 32768f
                    }
                    left[offset + outIndex + i] = l
                    right[offset + outIndex + i] = r
                }
                outIndex += toRead
                // A buffer with less than one frame left goes back to the codec so the next pump
                // can fetch a new one.
                if (buffer.remaining() < frameSize) {
                    releasePendingBuffer()
                }
                loopAttempts = 0
            }
            return outIndex
        }

        /**
         * True while at least the frame at the read index and the one after it are buffered.
         */
        private fun ensureSourceBuffer(): Boolean {
            if (sourceReadIndex + 1.0 < sourceBufferFrames.toDouble()) {
                return true
            }
            return refillSourceBuffer()
        }

        /**
         * Keeps the last buffered frame as frame 0 so interpolation across the refill has its left
         * neighbour, shifts the read index down to match, then appends freshly decoded frames.
         */
        private fun refillSourceBuffer(): Boolean {
            var writeOffset: Int = 0
            if (sourceBufferFrames > 0) {
                val lastIndex: Int = sourceBufferFrames - 1
                sourceBufferLeft[0] = sourceBufferLeft[lastIndex]
                sourceBufferRight[0] = sourceBufferRight[lastIndex]
                // With 4096 frames buffered the last index is 4095, so a read index of 4095.3
                // becomes 0.3.
                sourceReadIndex -= lastIndex.toDouble()
                if (sourceReadIndex < 0) {
                    sourceReadIndex = 0.0
                }
                writeOffset = 1
                sourceBufferFrames = 1
            }
            // After carrying one frame over, up to 4095 new frames fit.
            val capacity: Int = sourceBufferLeft.size - writeOffset
            if (capacity <= 0) {
                return false
            }
            val framesRead: Int = readDecodedFramesInto(
                left = sourceBufferLeft,
                right = sourceBufferRight,
                offset = writeOffset,
                frames = capacity,
            )
            sourceBufferFrames += framesRead
            // Interpolation needs two frames, so fewer than two means the source has run dry.
            return sourceBufferFrames >= 2
        }

        /**
         * One decoding step: looks for output once, up to 10 ms, then feeds one input sample; a
         * format change returns without feeding.
         */
        private fun drainOutputOrFeedInput() {
            val codec: MediaCodec = this.codec ?: return
            val outputIndex: Int = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                val newFormat: MediaFormat = codec.outputFormat
                sourceSampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                if (newFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    pcmEncoding = newFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
                }
                // Resampling is turned on only when the rates differ: 44_100 Hz gives a ratio of
                // 0.91875, while 48_000 Hz leaves it off.
                resampleEnabled = sourceSampleRate > 0 && sourceSampleRate != outputSampleRate
                resampleRatio = if (sourceSampleRate > 0) {
                    sourceSampleRate.toDouble() / outputSampleRate
                } else {
                    1.0
                }
                formatReady = true
                return
            }
            if (outputIndex >= 0) {
                val buffer: ByteBuffer? = codec.getOutputBuffer(outputIndex)
                // Empty or unavailable buffers are returned to the codec at once, and a buffer
                // with data becomes the pending buffer; the end-of-stream flag is noted either
                // way.
                if (buffer != null && bufferInfo.size > 0) {
                    buffer.position(bufferInfo.offset)
                    buffer.limit(bufferInfo.offset + bufferInfo.size)
                    pendingBuffer = buffer
                    pendingIndex = outputIndex
                } else {
                    codec.releaseOutputBuffer(outputIndex, false)
                }
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawOutputEos = true
                }
            }
            feedInput(codec)
        }

        private fun feedInput(codec: MediaCodec) {
            if (sawInputEos) {
                return
            }
            val inputIndex: Int = codec.dequeueInputBuffer(TIMEOUT_US)
            if (inputIndex < 0) {
                return
            }
            val inputBuffer: ByteBuffer? = codec.getInputBuffer(inputIndex)
            val sampleSize: Int = if (inputBuffer == null) {
                -1
            } else {
                inputBuffer.clear()
                extractor.readSampleData(inputBuffer, 0)
            }
            // No sample left, or no input buffer for the index, ends the input with an empty
            // end-of-stream buffer.
            if (sampleSize < 0) {
                codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                sawInputEos = true
                return
            }
            // Each sample keeps the extractor's timestamp, and the extractor then moves to the
            // next sample.
            codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.sampleTime, 0)
            extractor.advance()
        }

        private fun releasePendingBuffer() {
            val codec: MediaCodec = this.codec ?: return
            // The index is -1 when nothing is pending, in which case only the fields are reset.
            if (pendingIndex >= 0) {
                codec.releaseOutputBuffer(pendingIndex, false)
            }
            pendingIndex = -1
            pendingBuffer = null
        }

        /**
         * Restarts only looping streams with a known duration: returns the pending buffer, seeks
         * to 0, flushes the decoder, and clears both end-of-stream flags and the resampler buffer.
         */
        private fun restartForLoop(): Boolean {
            if (!loopPlayback || sourceDurationUs <= 0) {
                return false
            }
            try {
                // The pending buffer must go back before the flush, after which its index no
                // longer belongs to this stream.
                releasePendingBuffer()
                extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                codec?.flush()
                sawInputEos = false
                sawOutputEos = false
                sourceBufferFrames = 0
                sourceReadIndex = 0.0
                return true
            } catch (error: Exception) {
                Log.e(TAG, "DecoderStream: loop restart failed", error)
                return false
            }
        }
    }

    /** A 16-bit stereo media track in stream mode at the sample rate, its buffer four times the least. */
    internal fun buildStereoTrack(sampleRate: Int): AudioTrack {
        val minBufferSize: Int = AudioTrack.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
        )
        // getMinBufferSize returns a negative error code when the rate or format is not supported.
        if (minBufferSize <= 0) {
            throw IllegalStateException("Invalid AudioTrack buffer size")
        }

        val audioTrack: AudioTrack = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                    .build(),
            )
            .setBufferSizeInBytes(minBufferSize * 4)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        return audioTrack
    }

    /**
     * Fades the volume down over about 36 ms when playing, then pauses, stops and flushes; each
     * step is tried separately so one failure does not skip the rest.
     */
    private fun stopAudioTrackSafely(audioTrack: AudioTrack) {
        try {
            if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
                var step: Int = TRACK_STOP_FADE_STEPS
                while (step >= 1) {
                    // Step 6 gives a gain of 1.0, step 3 gives 0.5 and step 1 gives about 0.17.
                    val gain: Float = step.toFloat() / TRACK_STOP_FADE_STEPS.toFloat()
                    audioTrack.setVolume(gain)
                    Thread.sleep(TRACK_STOP_FADE_STEP_MS)
                    step -= 1
                }
                audioTrack.setVolume(0f)
            }
        } catch (error: InterruptedException) {
            // An interrupted sleep ends the fade early but restores the interrupt flag, and the
            // pause, stop and flush still run.
            Thread.currentThread().interrupt()
        } catch (error: Exception) {
            Log.e(TAG, "stopAudioTrackSafely: fade-out failed", error)
        }
        try {
            if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.pause()
            }
        } catch (error: Exception) {
            Log.e(TAG, "stopAudioTrackSafely: pause failed", error)
        }
        try {
            if (audioTrack.playState != AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.stop()
            }
        } catch (error: Exception) {
            Log.e(TAG, "stopAudioTrackSafely: stop failed", error)
        }
        try {
            audioTrack.flush()
        } catch (error: Exception) {
            Log.e(TAG, "stopAudioTrackSafely: flush failed", error)
        }
    }

    /**
     * Only mutes; the superseded loop pauses and releases this track itself when it notices the
     * new session.
     */
    private fun muteAudioTrackForSessionSwitch(audioTrack: AudioTrack) {
        try {
            audioTrack.setVolume(0f)
        } catch (error: Exception) {
            Log.e(TAG, "muteAudioTrackForSessionSwitch: mute failed", error)
        }
    }

    /**
     * No fade is needed because startPlaybackSession already muted this track; pausing is enough,
     * since the caller releases the track next.
     */
    private fun stopAudioTrackForSessionSwitch(audioTrack: AudioTrack) {
        try {
            audioTrack.setVolume(0f)
        } catch (error: Exception) {
            Log.e(TAG, "stopAudioTrackForSessionSwitch: mute failed", error)
        }
        try {
            if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.pause()
            }
        } catch (error: Exception) {
            Log.e(TAG, "stopAudioTrackForSessionSwitch: pause failed", error)
        }
    }
}
