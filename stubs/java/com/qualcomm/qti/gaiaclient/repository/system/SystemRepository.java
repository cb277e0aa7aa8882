// Stands in for the GAIA client SDK's system repository (outside code; this app only creates and starts it).
package com.qualcomm.qti.gaiaclient.repository.system;

import android.content.Context;

public interface SystemRepository {
    void init(Context context);
}
