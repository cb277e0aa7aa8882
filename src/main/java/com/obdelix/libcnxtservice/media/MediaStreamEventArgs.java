/*
 * Plain holder pairing a stream's meta with a destination stream index, carried as the payload of
 * stream state events.
 */
package com.obdelix.libcnxtservice.media;

public class MediaStreamEventArgs {
    public MediaStreamMeta mMeta;
    public int mDestStreamIndex;

    public MediaStreamEventArgs(
            MediaStreamMeta inMeta,
            int inDestStreamIndex) {
        mMeta = inMeta;
        mDestStreamIndex = inDestStreamIndex;
    }
}
