// Stands in for FFmpegKit (com.arthenica.ffmpegkit, no longer served by a registry): runs the
// machine's own `ffmpeg` program with the caller's arguments, waits for it, and keeps its return
// code and its log (standard output and error together) in the session.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpegKit {
    private FFmpegKit() {}

    /** Runs ffmpeg synchronously; a program that cannot be started leaves no return code. */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        ReturnCode returnCode = null;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (InputStream output = process.getInputStream()) {
                output.transferTo(log);
            }
            returnCode = new ReturnCode(process.waitFor());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.writeBytes(String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log.writeBytes(String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        return new FFmpegSession(returnCode, log.toString(StandardCharsets.UTF_8));
    }
}
