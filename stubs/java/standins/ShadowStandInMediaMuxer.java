/*
 * Stand-in for the platform's MPEG-4 muxer (android.media.MediaMuxer), as a Robolectric shadow:
 * keeps the samples of its audio track, which under Robolectric are 16-bit PCM (its MediaCodec
 * hands an encoder's input on as it is, and the extractor stand-in serves PCM), and on stop has
 * the machine's ffmpeg write them to the path as an MP4 file with one AAC track, at the track
 * format's rate, channels and bit rate.
 */
package standins;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMuxer.class)
public class ShadowStandInMediaMuxer {
    private String path;
    private MediaFormat format;
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
    private boolean started;

    @Implementation
    protected void __constructor__(String path, int outputFormat) {
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        this.format = format;
        return 0;
    }

    @Implementation
    protected void start() {
        started = true;
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        byte[] sample = new byte[info.size];
        buffer.get(info.offset, sample);
        samples.writeBytes(sample);
    }

    /** Writes the file; throws, as the platform does, when the muxer has not started or ffmpeg fails. */
    @Implementation
    protected void stop() throws IOException {
        if (!started) {
            throw new IllegalStateException("Can't stop due to wrong state");
        }
        started = false;
        File pcm = File.createTempFile("muxer", ".pcm");
        try {
            Files.write(pcm.toPath(), samples.toByteArray());
            List<String> arguments = new ArrayList<>(List.of("-v", "error", "-y", "-f", "s16le",
                    "-ar", String.valueOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE)),
                    "-ac", String.valueOf(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)),
                    "-i", pcm.getPath(), "-c:a", "aac"));
            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                arguments.addAll(List.of("-b:a", String.valueOf(format.getInteger(MediaFormat.KEY_BIT_RATE))));
            }
            arguments.addAll(List.of("-f", "mp4", path));
            FFmpegSession session = FFmpegKit.executeWithArguments(arguments.toArray(new String[0]));
            if (!ReturnCode.isSuccess(session.getReturnCode())) {
                throw new IllegalStateException("ffmpeg cannot write " + path + ": " + session.getAllLogsAsString());
            }
        } finally {
            pcm.delete();
        }
    }

    @Implementation
    protected void release() throws IOException {
        if (started) {
            stop();
        }
    }
}
