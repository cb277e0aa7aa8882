// Stands in for the GAIA client SDK's earbud-fit repository (outside code; this app only creates, starts and resets it).
package com.qualcomm.qti.gaiaclient.repository.earbudfit;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudsFitResults;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.FitTestState;
import com.qualcomm.qti.gaiaclient.repository.Result;

/** This client runs no earbud-fit feature: no results ever come, and a fit test is refused. */
public final class EarbudFitRepositoryImpl implements EarbudFitRepository {
    private final MutableLiveData<Result<EarbudsFitResults, Reason>> results = new MutableLiveData<>();

    @Override
    public void init() {
    }

    @Override
    public LiveData<Result<EarbudsFitResults, Reason>> getFitResultsLiveData() {
        return results;
    }

    @Override
    public void reset() {
        results.postValue(null);
    }

    @Override
    public void setFitTest(Context context, FitTestState fitTestState) {
        results.postValue(Result.error(Reason.NOT_SUPPORTED));
    }
}
