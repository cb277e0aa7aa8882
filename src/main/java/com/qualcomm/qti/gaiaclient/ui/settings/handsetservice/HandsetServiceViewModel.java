/*
 * Keeps the multipoint switch of the handset service settings in step with the point mode held by
 * the manager, and sends the user's choice back to the manager. The constructor attaches the inner
 * MultiPointObserver and onCleared detaches it. While attached, each reported mode is mapped into
 * MULTIPOINT_ENABLE. setMultiPoint only asks the manager and never writes the switch itself, so
 * the displayed value changes only through the observer path.
 */
package com.qualcomm.qti.gaiaclient.ui.settings.handsetservice;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Observer;

import services.ApplicationServices;

import handset.HandsetServiceManager;

import binding.ObserverBinding;

import data.PointMode;

import viewmodel.SettingsViewModel;

public class HandsetServiceViewModel
        extends SettingsViewModel<HandsetServiceSetting, HandsetServiceState> {
    private final HandsetServiceManager manager;
    private final MultiPointObserver observer = new MultiPointObserver();

    public HandsetServiceViewModel(Application application, ApplicationServices services,
                                   HandsetServiceManager manager) {
        super(application, services);
        this.manager = manager;
        // Attaching must come after manager is assigned, because onAttach dereferences manager.
        this.observer.attach();
    }

    private void applyPointMode(PointMode mode) {
        // A null mode is ignored, so the switch keeps its previous value.
        if (null != mode) {
            // Any mode other than MULTI_POINT, such as SINGLE_POINT, turns the switch off.
            boolean isMultiPoint = PointMode.MULTI_POINT == mode;
            setValue(HandsetServiceSetting.MULTIPOINT_ENABLE, isMultiPoint);
        }
    }

    @Override
    protected HandsetServiceState createState(Context context) {
        return new HandsetServiceState(context);
    }

    protected void setMultiPoint(boolean enabled) {
        PointMode mode = enabled ? PointMode.MULTI_POINT : PointMode.SINGLE_POINT;
        this.manager.setPointMode(application().getApplicationContext(), mode);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Detaching stops the manager's point mode from calling back into a cleared view model.
        this.observer.detach();
    }

    /** Follows the point mode of the handset service while attached. */
    private class MultiPointObserver extends ObserverBinding {
        private final Observer<PointMode> modeObserver =
                mode -> pointModeChanged(HandsetServiceViewModel.this, mode);

        @Override
        protected void onAttach() {
            // The same modeObserver instance goes to g here and to k in onDetach, so the field
            // must stay one object for both calls.
            HandsetServiceViewModel.this.manager.pointMode().g(this.modeObserver);
        }

        @Override
        protected void onDetach() {
            HandsetServiceViewModel.this.manager.pointMode().k(this.modeObserver);
        }

        private static void pointModeChanged(HandsetServiceViewModel viewModel, PointMode mode) {
            viewModel.applyPointMode(mode);
        }
    }
}
