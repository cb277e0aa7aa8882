/*
 * Playback source with start, pause, stop and state calls, plus seeking to a millisecond position.
 */
package com.obdelix.libcnxtservice.media;

public interface IMediaPlaybackSource extends IMediaSource {
    void pause();
    boolean prepare(Object config);
    void start();
    void stop();
    int getState();
    boolean seek(long ms);
}
