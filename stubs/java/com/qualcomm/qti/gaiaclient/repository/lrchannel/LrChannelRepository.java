// Stands in for the GAIA client SDK's L/R channel repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.lrchannel;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;

public interface LrChannelRepository {
    void init();

    void reset();

    void fetchLrChannelInfo(Context context, LrChannelInfo info);

    void setLrChannelReversed(Context context, boolean reversed);
}
