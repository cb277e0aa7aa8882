/*
 * Node that is both a sink and a source: it takes buffers from upstream and offers output streams
 * downstream, redeclaring members from both parent interfaces.
 */
package com.obdelix.libcnxtservice.media;

import java.util.List;

public interface IMediaEffect extends IMediaSink, IMediaSource {
    @Override
    boolean preConnectOutputStream(int index);

    @Override
    void postConnectOutputStream(int index);

    @Override
    void preDisconnectOutputStream(int index);

    @Override
    void postDisconnectOutputStream(int index);

    @Override
    void onStreamBuffer(MediaBuffer buffer);

    @Override
    List<MediaStreamMeta> getOutputStreamMetas();
}
