/*
 * Consumer end of a stream: it is offered inputs through connectInputStream, then receives
 * prepare, start, pause and stop notifications and data through onStreamBuffer. AudioTrackSink
 * releases its reference on each buffer it receives.
 */
package com.obdelix.libcnxtservice.media;

import java.util.List;

public interface IMediaSink extends IMediaObject {
    boolean connectInputStream(MediaStreamEventArgs args);

    void disconnectInputStream(int streamIndex);

    void onStreamPrepare(MediaStreamEventArgs args);

    void onStreamStart(MediaStreamEventArgs args);

    void onStreamPause(MediaStreamEventArgs args);

    void onStreamStop(MediaStreamEventArgs args);

    void onStreamBuffer(MediaBuffer buffer);

    void setEnabled(boolean enabled);

    boolean getEnabled();

    List<MediaStreamMeta> getInputStreamMetas();
}
