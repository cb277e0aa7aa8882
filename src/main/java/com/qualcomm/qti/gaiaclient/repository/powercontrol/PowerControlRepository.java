/*
 * Declares a power-off request plus the reset and init hooks.
 */
package com.qualcomm.qti.gaiaclient.repository.powercontrol;

import android.content.Context;

public interface PowerControlRepository {
    void setPowerOff(Context ctx, int type);
    void reset();
    void init();
}
