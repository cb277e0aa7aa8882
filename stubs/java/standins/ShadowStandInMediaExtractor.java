/*
 * Stand-in for the platform's media extractor (android.media.MediaExtractor), as a Robolectric
 * shadow: the file the app names is read by the machine's ffprobe and ffmpeg. Its first audio
 * track is the one track, named by its real mime, with its rate, channels and duration; its samples
 * are the track decoded to 16-bit PCM by ffmpeg (cut to the track's duration, which leaves out an
 * AAC encoder's padding, as the platform does), at most 1024 frames each (one AAC frame's worth)
 * and no more than the buffer they are read into holds, since Robolectric's MediaCodec hands them
 * on as they are and the app's decoder then gets the file's PCM. Every sample is a sync sample.
 */
package standins;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaExtractor.class)
public class ShadowStandInMediaExtractor {
    private static final int SAMPLE_FRAMES = 1024;
    /** ffprobe's codec names and the platform's mime for them; any other is audio/<codec name>. */
    private static final Map<String, String> MIMES = Map.of("aac", MediaFormat.MIMETYPE_AUDIO_AAC,
            "mp3", MediaFormat.MIMETYPE_AUDIO_MPEG, "flac", MediaFormat.MIMETYPE_AUDIO_FLAC,
            "opus", MediaFormat.MIMETYPE_AUDIO_OPUS, "vorbis", MediaFormat.MIMETYPE_AUDIO_VORBIS,
            "pcm_s16le", MediaFormat.MIMETYPE_AUDIO_RAW);

    private MediaFormat format;
    private byte[] pcm = new byte[0];
    private int frameBytes = 1;
    private int sampleRate;
    /** The next sample's first byte, and how many bytes of it were last read. */
    private int position;
    private int lastRead;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        String[] probe = probe(path).split("\n");
        if (probe.length < 3) {
            return; // no audio track
        }
        sampleRate = Integer.parseInt(probe[1].trim());
        int channels = Integer.parseInt(probe[2].trim());
        File decoded = File.createTempFile("extractor", ".pcm");
        try {
            FFmpegSession session = FFmpegKit.executeWithArguments(new String[] {"-v", "error", "-y", "-i", path,
                    "-map", "0:a:0", "-f", "s16le", "-ar", String.valueOf(sampleRate), "-ac", String.valueOf(channels),
                    decoded.getPath()});
            if (!ReturnCode.isSuccess(session.getReturnCode())) {
                throw new IOException("ffmpeg cannot decode " + path + ": " + session.getAllLogsAsString());
            }
            pcm = Files.readAllBytes(decoded.toPath());
        } finally {
            decoded.delete();
        }
        String codec = probe[0].trim();
        frameBytes = channels * 2;
        if (probe.length > 3 && probe[3].trim().matches("[0-9.]+")) {
            long frames = Math.round(Double.parseDouble(probe[3].trim()) * sampleRate);
            pcm = Arrays.copyOf(pcm, (int) Math.min(pcm.length, frames * frameBytes));
        }
        format = MediaFormat.createAudioFormat(MIMES.getOrDefault(codec, "audio/" + codec), sampleRate, channels);
        format.setLong(MediaFormat.KEY_DURATION, (long) (pcm.length / frameBytes) * 1_000_000L / sampleRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SAMPLE_FRAMES * frameBytes);
    }

    /** ffprobe's codec name, sample rate, channels and duration of the file's first audio track, a line each. */
    private static String probe(String path) throws IOException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,sample_rate,channels,duration", "-of", "default=noprint_wrappers=1:nokey=1", path)
                .redirectErrorStream(true).start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("Failed to instantiate extractor: " + output.trim());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return output;
    }

    @Implementation
    protected int getTrackCount() {
        return format == null ? 0 : 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(format);
    }

    @Implementation
    protected void selectTrack(int index) {}

    /** The sample from position at offset in the buffer, its position and limit around it; -1 at the end. */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (position >= pcm.length) {
            return -1;
        }
        int room = (buffer.capacity() - offset) / frameBytes * frameBytes;
        lastRead = Math.min(Math.min(SAMPLE_FRAMES * frameBytes, room), pcm.length - position);
        buffer.limit(offset + lastRead).position(offset);
        buffer.put(pcm, position, lastRead).position(offset);
        return lastRead;
    }

    @Implementation
    protected long getSampleTime() {
        return position >= pcm.length ? -1L : (long) (position / frameBytes) * 1_000_000L / sampleRate;
    }

    @Implementation
    protected int getSampleFlags() {
        return position >= pcm.length ? -1 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected boolean advance() {
        position += lastRead > 0 ? lastRead : SAMPLE_FRAMES * frameBytes;
        lastRead = 0;
        return position < pcm.length;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        position = (int) Math.min(timeUs * sampleRate / 1_000_000L * frameBytes, pcm.length);
        lastRead = 0;
    }

    @Implementation
    protected void release() {
        pcm = new byte[0];
    }
}
