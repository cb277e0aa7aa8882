/*
 * Receiver of media events; onEvent gets a source mask, event id, parameter and data map.
 */
package com.obdelix.libcnxtservice.media;

import java.util.Map;

public interface IMediaEventListener {
    String getId();

    void onEvent(int srcMask, int eventId, int param, Map<String, Object> data);
}
