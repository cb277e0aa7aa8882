// Stands in for FFmpegKit's session (com.arthenica.ffmpegkit): the outcome of one ffmpeg run made
// by the FFmpegKit stand-in.
package com.arthenica.ffmpegkit;

public final class FFmpegSession {
    private final ReturnCode returnCode;
    private final String allLogs;

    FFmpegSession(ReturnCode returnCode, String allLogs) {
        this.returnCode = returnCode;
        this.allLogs = allLogs;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getAllLogsAsString() {
        return allLogs;
    }
}
