// Stands in for the GAIA client SDK's media-playback repository (outside code; this app only starts and releases it).
package com.qualcomm.qti.gaiaclient.repository.mediaplayback;

import android.content.Context;

/** This client follows no media playback. */
public final class MediaPlaybackRepositoryImpl implements MediaPlaybackRepository {
    @Override
    public void init(Context context) {
    }

    @Override
    public void release(Context context) {
    }
}
