/*
 * Source driven by explicit prepare, start, pause and stop calls, reporting its state.
 */
package com.obdelix.libcnxtservice.media;

public interface IMediaCaptureSource extends IMediaSource {
    void pause();
    boolean prepare(Object config);
    void start();
    void stop();
    int getState();
}
