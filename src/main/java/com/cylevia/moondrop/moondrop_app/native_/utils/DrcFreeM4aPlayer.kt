package com.cylevia.moondrop.moondrop_app.native_.utils

import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cylevia.moondrop.moondrop_app.native_.PcmMixerNative
import io.flutter.plugin.common.MethodChannel
import kotlin.math.pow

/**
 * Plays one M4A file through an AudioTrack, decoded by [AudioPcmMixer.DecoderStream] with the AAC
 * decoder's dynamic range control off, as 48 kHz stereo 16-bit PCM. gainCompensationDb scales the
 * samples and volume sets the track's volume. A new play replaces the file playing. A looping file
 * starts again from 0 at its end. When a file that does not loop has played to its end, Dart gets
 * drcFreeM4aCompleted {path}; when playback fails on the way, drcFreeM4aError {path, message}.
 */
object DrcFreeM4aPlayer {
    private const val TAG = "DrcFreeM4aPlayer"
    private const val SAMPLE_RATE = 48_000
    private const val BLOCK_FRAMES = 1024

    /** Guards [playback] and the state of its track between the caller and the playback thread. */
    private val lock = Object()
    private var channel: MethodChannel? = null
    private var playback: Playback? = null

    @Volatile
    private var loop: Boolean = true

    private class Playback(
        val path: String,
        var stream: AudioPcmMixer.DecoderStream,
        val track: AudioTrack,
        val gain: Float,
        /** Position in the file of the track's head position 0. */
        var baseMs: Long,
    ) {
        val durationMs: Long = stream.sourceDurationUs / 1000L
        @Volatile var paused: Boolean = false
        @Volatile var stopped: Boolean = false
        /** A seek the playback thread has yet to make, or -1. */
        @Volatile var seekMs: Long = -1L
        var released: Boolean = false
        var endMs: Long = 0L
        var framesWritten: Long = 0L
        /** The track's head position at which the file last started again from 0, or -1. */
        @Volatile var loopStartFrames: Long = -1L
        val thread: Thread = Thread({ run(this) }, TAG)
    }

    fun attach(channel: MethodChannel) {
        this.channel = channel
    }

    /** Throws when the file cannot be opened or decoded, or the track cannot be made. */
    fun play(path: String, loop: Boolean, volume: Float, startAtMs: Long, gainCompensationDb: Float) {
        stop()
        this.loop = loop
        val startMs: Long = maxOf(startAtMs, 0L)
        val stream: AudioPcmMixer.DecoderStream = openStream(path, startMs)
        val track: AudioTrack = try {
            buildTrack()
        } catch (error: Exception) {
            stream.release()
            throw error
        }
        val p = Playback(path, stream, track, 10f.pow(gainCompensationDb / 20f), startMs)
        if (p.durationMs > 0L) {
            p.baseMs = startMs % p.durationMs
        }
        track.setVolume(volume)
        track.play()
        synchronized(lock) {
            playback = p
        }
        p.thread.start()
    }

    fun pause() {
        synchronized(lock) {
            val p: Playback = playback ?: return
            p.paused = true
            if (!p.released) {
                p.track.pause()
            }
        }
    }

    fun resume() {
        synchronized(lock) {
            val p: Playback = playback ?: return
            p.paused = false
            if (!p.released) {
                p.track.play()
            }
            lock.notifyAll()
        }
    }

    /** Silences the track at once; the playback thread releases it and the decoder. */
    fun stop() {
        val p: Playback = synchronized(lock) {
            val p: Playback = playback ?: return
            playback = null
            p.stopped = true
            lock.notifyAll()
            if (!p.released) {
                p.track.pause()
                p.track.flush()
            }
            p
        }
        p.thread.join(1000L)
    }

    fun seekTo(positionMs: Long) {
        synchronized(lock) {
            val p: Playback = playback ?: return
            if (!p.released) {
                p.seekMs = maxOf(positionMs, 0L)
                lock.notifyAll()
            }
        }
    }

    fun getPositionMs(): Long {
        synchronized(lock) {
            val p: Playback = playback ?: return 0L
            if (p.seekMs >= 0L) return p.seekMs
            if (p.released) return p.endMs
            val head: Long = p.track.playbackHeadPosition.toLong()
            val positionMs: Long = if (p.loopStartFrames >= 0L && head >= p.loopStartFrames) {
                (head - p.loopStartFrames) * 1000L / SAMPLE_RATE
            } else {
                p.baseMs + head * 1000L / SAMPLE_RATE
            }
            return when {
                p.durationMs <= 0L -> positionMs
                loop -> positionMs % p.durationMs
                else -> minOf(positionMs, p.durationMs)
            }
        }
    }

    fun getDurationMs(): Long {
        synchronized(lock) {
            return playback?.durationMs ?: 0L
        }
    }

    fun setVolume(volume: Float) {
        synchronized(lock) {
            val p: Playback = playback ?: return
            if (!p.released) {
                p.track.setVolume(volume)
            }
        }
    }

    /** Takes effect when the file playing reaches its end. */
    fun setLoopMode(loop: Boolean) {
        this.loop = loop
    }

    private fun openStream(path: String, startMs: Long): AudioPcmMixer.DecoderStream {
        val stream = AudioPcmMixer.DecoderStream(path, startMs * 1000L, loopPlayback = false, drcFree = true)
        try {
            stream.start()
            stream.ensureFormatReady()
            if (stream.channelCount !in 1..2) {
                throw IllegalStateException("Unsupported channelCount: ${stream.channelCount}")
            }
        } catch (error: Exception) {
            stream.release()
            throw error
        }
        return stream
    }

    private fun buildTrack(): AudioTrack {
        val track: AudioTrack = AudioPcmMixer.buildStereoTrack(SAMPLE_RATE)
        if (track.state != AudioTrack.STATE_INITIALIZED) {
            track.release()
            throw IllegalStateException("AudioTrack not initialized")
        }
        return track
    }

    /** The playback thread: decode, scale, write, until stopped or the end of a file that does not loop. */
    private fun run(p: Playback) {
        val left = FloatArray(BLOCK_FRAMES)
        val right = FloatArray(BLOCK_FRAMES)
        val pcm = ByteArray(BLOCK_FRAMES * 4)
        var event: Pair<String, Map<String, Any?>>? = null
        try {
            var reopened = false
            while (!p.stopped) {
                synchronized(lock) {
                    while (p.paused && !p.stopped && p.seekMs < 0L) {
                        lock.wait()
                    }
                }
                val seekMs: Long = p.seekMs
                if (p.stopped) {
                    break
                }
                if (seekMs >= 0L) {
                    seek(p, seekMs)
                    continue
                }
                val frames: Int = p.stream.readFrames(BLOCK_FRAMES, left, right)
                if (frames == 0) {
                    // A file that gives nothing right after it was opened again ends here too.
                    if (!loop || reopened) {
                        if (waitForDrain(p)) {
                            event = "drcFreeM4aCompleted" to mapOf("path" to p.path)
                            break
                        }
                        continue
                    }
                    p.stream.release()
                    p.stream = openStream(p.path, 0L)
                    p.loopStartFrames = p.framesWritten
                    reopened = true
                    continue
                }
                reopened = false
                for (i in 0 until frames) {
                    left[i] *= p.gain
                    right[i] *= p.gain
                }
                val byteCount: Int = PcmMixerNative.writePcm16(left, right, pcm, frames)
                var offset = 0
                while (offset < byteCount && !p.stopped && p.seekMs < 0L) {
                    val written: Int = p.track.write(pcm, offset, byteCount - offset)
                    if (written < 0) {
                        throw IllegalStateException("AudioTrack write failed: $written")
                    }
                    offset += written
                }
                p.framesWritten += frames
            }
        } catch (error: Exception) {
            Log.e(TAG, "playback failed: ${p.path}", error)
            event = "drcFreeM4aError" to mapOf("path" to p.path, "message" to (error.message ?: error.toString()))
        } finally {
            synchronized(lock) {
                p.endMs = if (p.durationMs > 0L) p.durationMs else p.baseMs + p.framesWritten * 1000L / SAMPLE_RATE
                p.released = true
                try {
                    p.track.stop()
                } catch (error: Exception) {
                    Log.e(TAG, "track stop failed", error)
                }
                p.track.release()
            }
            p.stream.release()
        }
        val sent = event ?: return
        if (!p.stopped) {
            Handler(Looper.getMainLooper()).post {
                channel?.invokeMethod(sent.first, sent.second)
            }
        }
    }

    /** The file plays from [positionMs]: what the track still holds is dropped. */
    private fun seek(p: Playback, positionMs: Long) {
        val next: AudioPcmMixer.DecoderStream = openStream(p.path, positionMs)
        p.stream.release()
        p.stream = next
        synchronized(lock) {
            if (p.seekMs == positionMs) {
                p.seekMs = -1L
            }
            p.track.pause()
            p.track.flush()
            p.baseMs = if (p.durationMs > 0L) positionMs % p.durationMs else positionMs
            p.framesWritten = 0L
            p.loopStartFrames = -1L
            if (!p.paused) {
                p.track.play()
            }
        }
    }

    /** Waits until the track has played what was written; false when a stop or seek came first. */
    private fun waitForDrain(p: Playback): Boolean {
        while (!p.stopped && p.seekMs < 0L) {
            if (p.track.playbackHeadPosition >= p.framesWritten) {
                return true
            }
            Thread.sleep(20L)
        }
        return false
    }
}
