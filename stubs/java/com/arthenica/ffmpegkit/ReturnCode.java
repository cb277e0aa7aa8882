// Stands in for FFmpegKit's ReturnCode (com.arthenica.ffmpegkit): the exit status of an ffmpeg run.
package com.arthenica.ffmpegkit;

public final class ReturnCode {
    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }

    public int getValue() {
        return value;
    }
}
