/*
 * Cuts a requested head and tail off an audio file by copying its first audio track's compressed
 * samples into a new MPEG-4 file through MediaMuxer, without re-encoding. trim checks the request,
 * then reads duration, sample rate and encoder delay and padding from the track format. It widens
 * the head and tail trims by that delay and padding, converted to microseconds by the native
 * helpers, and seeks the extractor to the new start. copySamples then writes samples up to the end
 * cutoff, with timestamps rebased to zero. Every failure path releases the extractor and muxer,
 * deletes the output file and returns false, except that a non-Exception Throwable is rethrown
 * after cleanup.
 */
package com.cylevia.moondrop.moondrop_app.native_.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import unnamed.ErrorHolder;
import unnamed.KeyValue;
import unnamed.TextPrefixes;

public final class M4aTrimmer {

    /**
     * The sample buffer is never smaller than this 1 MiB floor; resolveBufferCapacity only grows
     * it.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1048576;
    /**
     * Optional track format keys holding encoder delay and padding in samples; when absent, both
     * read as 0.
     */
    private static final String KEY_ENCODER_DELAY_COMPAT = "encoder-delay";
    private static final String KEY_ENCODER_PADDING_COMPAT = "encoder-padding";
    private static final String TAG = "M4aTrimmer";

    public static final M4aTrimmer INSTANCE = new M4aTrimmer();

    private M4aTrimmer() {}

    private final long computeFrameAlignedArtifactUs(int artifactSamples, int sampleRate) {
        return M4aTrimNative.Companion.computeFrameAlignedArtifactUs(artifactSamples, sampleRate);
    }

    private final long computeFrameCapacity(long firstSampleTimeUs, long keepEndUs, int sampleRate) {
        return M4aTrimNative.Companion.computeFrameCapacity(firstSampleTimeUs, keepEndUs, sampleRate);
    }

    // Copies samples before keepEndUs, rebasing timestamps to the first sample; returns the number written.
    private final int copySamples(MediaExtractor extractor, MediaMuxer muxer, MediaFormat format, int trackIndex, long keepEndUs) {
        // One buffer is reused for every sample and cleared before each read, so readSampleData
        // always writes from offset 0.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(this.resolveBufferCapacity(format));
        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        final int sampleRate = this.readSampleRate(format);
        // −1 marks that no sample has been seen yet; the capacity stays unbounded until the first
        // sample sets it.
        long firstSampleTimeUs = -1L;
        long frameCapacity = Long.MAX_VALUE;
        long samplesWritten = 0L;
        while (true) {
            ((Buffer) byteBuffer).clear();
            final int sampleData = extractor.readSampleData(byteBuffer, 0);
            if (sampleData < 0) {
                break;
            }
            final long sampleTime = extractor.getSampleTime();
            // The copy stops at end of stream (negative size or time) or at the first sample whose
            // time reaches keepEndUs.
            if (sampleTime < 0L || sampleTime >= keepEndUs) {
                break;
            }
            // The capacity is computed once, from the first sample after the seek. That time can
            // differ from keepStartUs, because the seek lands on a sync sample.
            if (firstSampleTimeUs < 0L) {
                frameCapacity = this.computeFrameCapacity(sampleTime, keepEndUs, sampleRate);
                if (frameCapacity <= 0L) {
                    Log.w("M4aTrimmer", "trim aborted: window too small to fit a 1024-sample AAC frame (firstSampleTimeUs=" + sampleTime + ", keepEndUs=" + keepEndUs + ", sampleRate=" + sampleRate + ")");
                    break;
                }
                firstSampleTimeUs = sampleTime;
            }
            // The limit counts samples, not time, so the copy can stop before keepEndUs once
            // frameCapacity samples are written.
            if (samplesWritten >= frameCapacity) {
                break;
            }
            bufferInfo.offset = 0;
            bufferInfo.size = sampleData;
            // Rebased so that output starts at 0. For example, a first sample at 1,023,000 µs and
            // a later one at 1,046,219 µs are written at 0 and 23,219.
            bufferInfo.presentationTimeUs = sampleTime - firstSampleTimeUs;
            bufferInfo.flags = this.mapBufferFlags(extractor.getSampleFlags());
            muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);
            ++samplesWritten;
            extractor.advance();
        }
        return (int) samplesWritten;
    }

    /**
     * Rejects negative trims and an input that is missing or zero-length; readability is not
     * checked here.
     */
    private final boolean isValidTrimRequest(String inputPath, long headTrimUs, long tailTrimUs) {
        if (headTrimUs >= 0L && tailTrimUs >= 0L) {
            final File file = new File(inputPath);
            if (file.exists() && file.length() != 0L) {
                return true;
            }
            Log.w("M4aTrimmer", "trim aborted: input missing or empty: " + inputPath);
            return false;
        }
        Log.w("M4aTrimmer", "trim ignored: negative trim values (head=" + headTrimUs + ", tail=" + tailTrimUs + ")");
        return false;
    }

    /**
     * Returns the index and format of the first track whose mime starts with "audio/", or null
     * when the file has none.
     */
    private final KeyValue selectAudioTrack(MediaExtractor extractor) {
        final int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            final MediaFormat trackFormat = extractor.getTrackFormat(i);
            final String string = trackFormat.getString("mime");
            if (string != null && TextPrefixes.startsWith(string, "audio/", false)) {
                final Integer trackIndex = i;
                return new KeyValue(trackIndex, trackFormat);
            }
        }
        return null;
    }


    // Reads an optional integer key; missing or unreadable values count as 0.
    private final int readEncoderArtifact(MediaFormat format, String key) {
        java.lang.Object o;
        if (!format.containsKey(key)) {
            return 0;
        }

        try {
            o = format.getInteger(key);
        }
        catch (java.lang.Throwable t) {
            // Any failure from getInteger becomes 0, so a malformed delay or padding key is
            // treated as absent.
            o = new ErrorHolder(t);

            if (o instanceof ErrorHolder) {
                o = 0;

            }
        }
        return ((Number)o).intValue();
    }

    /**
     * 0 when the key is absent; that 0 is passed to the native helpers unchanged.
     */
    private final int readSampleRate(MediaFormat format) {
        if (!format.containsKey("sample-rate")) {
            return 0;
        }
        return format.getInteger("sample-rate");
    }

    /**
     * For example, a max-input-size of 4096 gives 1,048,576, and 2,000,000 stays 2,000,000.
     */
    private final int resolveBufferCapacity(MediaFormat format) {
        if (!format.containsKey("max-input-size")) return DEFAULT_BUFFER_SIZE;
        final int integer = format.getInteger("max-input-size");
        if (integer < DEFAULT_BUFFER_SIZE) return DEFAULT_BUFFER_SIZE;
        return integer;
    }

    // Keeps only the sync-sample flag, which maps to the key-frame buffer flag.
    private final int mapBufferFlags(int sampleFlags) {
        final int syncFlag = sampleFlags & 1;
        return (syncFlag != 0) ? 1 : 0;
    }

    /**
     * stop and release are tried separately, so a failing stop, for example on a muxer never
     * started, still lets release run; both errors are ignored.
     */
    private final void releaseMuxer(MediaMuxer muxer) {
        if (muxer != null) {
            try {
                muxer.stop();
            }
            catch (final java.lang.Throwable ignored) {
            }
            try {
                muxer.release();
                return;
            }
            catch (final java.lang.Throwable ignored2) {
            }
        }
    }

    /**
     * The trim values are in microseconds. Returns true only when at least one sample was written
     * and the muxer was closed; every other path deletes outputPath.
     */
    public final boolean trim(final String inputPath, final String outputPath, long headTrimUs, long tailTrimUs) {
        if (!this.isValidTrimRequest(inputPath, headTrimUs, tailTrimUs)) {
            return false;
        }
        final MediaExtractor mediaExtractor = new MediaExtractor();
        MediaMuxer mediaMuxer = null;
    // Breaking out of this label means no audio track was found, and the code after the block
    // cleans up.
    noAudioTrack:
        {
            try {
                mediaExtractor.setDataSource(inputPath);
                final KeyValue selectAudioTrackResult = this.selectAudioTrack(mediaExtractor);
                if (selectAudioTrackResult == null) {
                    Log.w("M4aTrimmer", "trim aborted: no audio track in " + inputPath);
                    break noAudioTrack;
                }
                final int trackIndex = ((Number)selectAudioTrackResult.key).intValue();
                final MediaFormat mediaFormat = (MediaFormat)selectAudioTrackResult.value;
                final boolean containsKey = mediaFormat.containsKey("durationUs");
                MediaFormat durationFormat;
                if (!containsKey) {
                    durationFormat = null;
                }
                else {
                    durationFormat = mediaFormat;
                }
                // Without a duration, the range check is skipped and keepEndUs becomes unbounded,
                // so only the head trim applies.
                long durationUs;
                if (durationFormat != null) {
                    durationUs = durationFormat.getLong("durationUs");
                }
                else {
                    durationUs = 0L;
                }
                final int sampleRate = this.readSampleRate(mediaFormat);
                final int encoderDelay = this.readEncoderArtifact(mediaFormat, KEY_ENCODER_DELAY_COMPAT);
                final long primingUs = this.computeFrameAlignedArtifactUs(encoderDelay, sampleRate);
                final int encoderPadding = this.readEncoderArtifact(mediaFormat, KEY_ENCODER_PADDING_COMPAT);
                final long paddingUs = this.computeFrameAlignedArtifactUs(encoderPadding, sampleRate);
                // For example, with a duration of 10,000,000 µs, a head of 500,000 plus 23,220
                // priming gives keepStartUs 523,220. A tail of 200,000 plus 10,000 padding gives
                // tailTotalUs 210,000, so keepEndUs is 9,790,000.
                final long keepStartUs = headTrimUs + primingUs;
                final long tailTotalUs = tailTrimUs + paddingUs;
                // Aborts when the head and tail together leave no time to keep, including when
                // they exactly equal the duration.
                if (durationUs > 0L && keepStartUs + tailTotalUs >= durationUs) {
                    Log.w("M4aTrimmer", "trim aborted: effective trim range exceeds duration (durationUs=" + durationUs + ", head=" + headTrimUs + "+priming=" + primingUs + ", tail=" + tailTrimUs + "+padding=" + paddingUs + ")");
                    // The muxer does not exist yet, so this call does nothing.
                    this.releaseMuxer(null);
                    try {
                        mediaExtractor.release();
                    }
                    catch (final Throwable ignored) {
                    }
                    try {
                        new File(outputPath).delete();
                    }
                    catch (final Throwable ignored) {
                    }
                    return false;
                }
                long keepEndUs;
                if (durationUs > 0L) {
                    keepEndUs = durationUs - tailTotalUs;
                }
                else {
                    keepEndUs = Long.MAX_VALUE;
                }
                // The track must be selected before seeking and reading; seek mode 2 is
                // MediaExtractor's SEEK_TO_CLOSEST_SYNC.
                mediaExtractor.selectTrack(trackIndex);
                mediaExtractor.seekTo(keepStartUs, 2);
                // Output format 0 is MUXER_OUTPUT_MPEG_4. The track is added from the source
                // format before start, so codec configuration carries over.
                mediaMuxer = new MediaMuxer(outputPath, 0);
                final int addTrack = mediaMuxer.addTrack(mediaFormat);
                mediaMuxer.start();
                // Zero samples, for example when the native capacity is 0 or less, counts as
                // failure, and the output is deleted.
                if (this.copySamples(mediaExtractor, mediaMuxer, mediaFormat, addTrack, keepEndUs) <= 0) {
                    Log.w("M4aTrimmer", "trim aborted: no samples written for " + inputPath);
                    this.releaseMuxer(mediaMuxer);
                    try {
                        mediaExtractor.release();
                    }
                    catch (final Throwable ignored) {
                    }
                    try {
                        new File(outputPath).delete();
                    }
                    catch (final Throwable ignored) {
                    }
                    return false;
                }
                this.releaseMuxer(mediaMuxer);
                try {
                    mediaExtractor.release();
                }
                catch (final Throwable ignored) {
                }
                return true;
            }
            catch (final Exception ex) {
                Log.e("M4aTrimmer", "trim failed for " + inputPath + " -> " + outputPath, ex);
                this.releaseMuxer(mediaMuxer);
                try {
                    mediaExtractor.release();
                }
                catch (final Throwable ignored) {
                }
                try {
                    new File(outputPath).delete();
                }
                catch (final Throwable ignored) {
                }
                return false;
            }
            catch (final Throwable t) {
                this.releaseMuxer(mediaMuxer);
                try {
                    mediaExtractor.release();
                }
                catch (final Throwable ignored) {
                }
                try {
                    new File(outputPath).delete();
                }
                catch (final Throwable ignored) {
                }
                throw t;
            }
        }

        // Reached only through the no-audio-track break; unlike the other paths, the release and
        // delete here are not wrapped in try.
        this.releaseMuxer(null);
        mediaExtractor.release();
        new File(outputPath).delete();
        return false;
    }
}
