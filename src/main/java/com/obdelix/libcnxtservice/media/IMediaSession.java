/*
 * Media node grouping sources, effects and sinks, with session-wide prepare, start, pause, stop
 * and seek and a running flag.
 */
package com.obdelix.libcnxtservice.media;

import java.util.List;

public interface IMediaSession extends IMediaObject {
    List<IMediaSource> getSources();
    List<IMediaEffect> getEffects();
    List<IMediaSink> getSinks();
    boolean isRunning();

    boolean prepare(Object config);
    void pause();
    void start();
    void stop();
    boolean seek(long ms);

}
