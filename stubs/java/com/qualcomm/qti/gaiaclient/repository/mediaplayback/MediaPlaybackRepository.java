// Stands in for the GAIA client SDK's media-playback repository (outside code; this app only starts and releases it).
package com.qualcomm.qti.gaiaclient.repository.mediaplayback;

import android.content.Context;

public interface MediaPlaybackRepository {
    void init(Context context);

    void release(Context context);
}
