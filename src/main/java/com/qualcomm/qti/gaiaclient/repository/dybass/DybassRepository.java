/*
 * Declares the dybass feature's operations: setup, checking and clearing held data, requesting
 * info and setting its boolean state.
 */
package com.qualcomm.qti.gaiaclient.repository.dybass;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;

public interface DybassRepository {

    void init();

    boolean hasData(DybassInfo info);

    void reset();

    void fetchDybassInfo(Context context, DybassInfo info);

    void setDybassState(Context context, boolean state);
}
