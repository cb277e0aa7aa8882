/*
 * Producer end of a stream: it describes its outputs and is told before and after each output
 * stream is connected or disconnected.
 */
package com.obdelix.libcnxtservice.media;

import java.util.List;

public interface IMediaSource extends IMediaObject {
    boolean preConnectOutputStream(int streamIndex);

    void postConnectOutputStream(int streamIndex);

    void preDisconnectOutputStream(int streamIndex);

    void postDisconnectOutputStream(int streamIndex);

    List<MediaStreamMeta> getOutputStreamMetas();
}
