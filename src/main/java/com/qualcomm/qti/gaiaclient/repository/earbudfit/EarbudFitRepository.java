/*
 * Declares the earbud fit operations: setup, a LiveData that carries either fit results or a
 * failure Reason, reset, and setting the fit test to a given FitTestState.
 */
package com.qualcomm.qti.gaiaclient.repository.earbudfit;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudsFitResults;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.FitTestState;
import com.qualcomm.qti.gaiaclient.repository.Result;

/**
 * A interface that defines the capabilities offered for the feature: earbud fit.
 */
public interface EarbudFitRepository {

    void init();

    LiveData<Result<EarbudsFitResults, Reason>> getFitResultsLiveData();

    void reset();

    void setFitTest(Context context, FitTestState fitTestState);

}
