// Stands in for the GAIA client SDK's system repository (outside code; this app only creates and starts it).
package com.qualcomm.qti.gaiaclient.repository.system;

import android.content.Context;

/** Nothing of the system is followed by this client. */
public final class SystemRepositoryImpl implements SystemRepository {
    @Override
    public void init(Context context) {
    }
}
