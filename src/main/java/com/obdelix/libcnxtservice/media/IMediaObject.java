/*
 * Base contract for every media node: an id, its kind, init with MediaAPI, and release.
 */
package com.obdelix.libcnxtservice.media;

import java.util.Map;

public interface IMediaObject {
    int getId();

    MediaConstants.MediaObjectType getMediaObjectType();

    boolean init(int id, MediaAPI mediaAPI, Map<String, Object> initParams);

    void release();
}
