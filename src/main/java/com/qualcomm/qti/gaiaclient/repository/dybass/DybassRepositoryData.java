/*
 * Partial dybass repository that reports data as present only for DYBASS_STATE and has an empty
 * reset.
 */
package com.qualcomm.qti.gaiaclient.repository.dybass;

import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;

import unnamed.Logger;

public abstract class DybassRepositoryData implements DybassRepository {

    @Override
    public boolean hasData(DybassInfo info) {
        switch (info) {
            case DYBASS_STATE: return true;
            // Any other DybassInfo is logged as unhandled and reported as absent.
            default:
                Logger.onUnhandledCase();
                return false;
        }
    }

    @Override
    public void reset() {

    }
}
