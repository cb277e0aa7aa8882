/*
 * Drives the legacy ANC settings screen by turning updates from the device and ANC repositories
 * into the labels, values, options, visibility and enabled state of each setting. The constructor
 * starts a group of observers, and onCleared stops it. The feature map decides whether the whole
 * category is shown, and if ANC is present it asks for any ANC property not yet supported. User
 * actions for gain, mode and on/off go to AncRepository. A gain outside 0 to 255 is not sent; an
 * alert offers the nearest bound instead.
 */
package com.qualcomm.qti.gaiaclient.ui.settings.anclegacy;

import static com.qualcomm.qti.gaiaclient.ui.settings.anclegacy.ANCLegacySetting.ADAPTED_GAIN;
import static com.qualcomm.qti.gaiaclient.ui.settings.anclegacy.ANCLegacySetting.ADAPTIVE_STATE;
import static com.qualcomm.qti.gaiaclient.ui.settings.anclegacy.ANCLegacySetting.CATEGORY_STATE_DEPENDANT;
import static com.qualcomm.qti.gaiaclient.ui.settings.anclegacy.ANCLegacySetting.LEAKTHROUGH_GAIN;
import static com.qualcomm.qti.gaiaclient.ui.settings.anclegacy.ANCLegacySetting.MODE;
import static com.qualcomm.qti.gaiaclient.ui.settings.anclegacy.ANCLegacySetting.STATE;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import com.cylevia.moondrop.moondrop_app.R;

import anc.AdaptiveState;
import anc.AncMode;
import anc.AncRepository;

import core.EarSide;
import core.FeatureId;

import viewmodel.BaseViewModel;

import device.DeviceRepository;

import executors.ExecutorProvider;

import events.DeviceEvent;

import properties.AncProperty;

import observers.ObserverGroup;

import ancstate.AncState;
import ancstate.LeakthroughGain;

public class ANCLegacyViewModel extends BaseViewModel<ANCLegacySetting, ANCLegacyState> {
    /**
     * The ANC properties that enableMissingFeatures checks and requests, one at a time, when the
     * repository reports them unsupported.
     */
    private static final AncProperty[] watchedKeys = {
            AncProperty.ANC_STATE,
            AncProperty.ADAPTIVE_STATE,
            AncProperty.LEAKTHROUGH_GAIN,
            AncProperty.ADAPTED_GAIN,
            AncProperty.ANC_MODE_COUNT,
            AncProperty.ANC_MODE
    };
    /**
     * Owned by this view model: started in the constructor and stopped in onCleared, so the
     * repositories' live data holds these observers only while the view model is alive.
     */
    private final ViewModelObservers observers = new ViewModelObservers();
    private final AncRepository ancRepository;
    private final DeviceRepository deviceRepository;

    public ANCLegacyViewModel(Application application, AncRepository repository, ExecutorProvider executors, DeviceRepository deviceRepository) {
        super(application, executors);
        this.ancRepository = repository;
        this.deviceRepository = deviceRepository;
        // Both repository fields are assigned before this call because ViewModelObservers.onStart
        // reads them through getAncRepository and getDeviceRepository.
        observers.start();
    }

    @Override
    protected ANCLegacyState createState(Context context) {
        return new ANCLegacyState(context);
    }

    /**
     * Device events are not used here; every screen update arrives through the observers instead.
     */
    @Override
    protected final void onDeviceEvent(DeviceEvent event) {
        // Do nothing
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removes all six observers that onStart registered.
        observers.stop();
    }

    /**
     * The decimal gain is used as both the label and the value, so a gain of 42 gives "42" for
     * each. A null gain changes nothing.
     */
    protected void applyLeakthroughGain(LeakthroughGain gain) {
        if(gain != null) {
            String label = String.valueOf(gain.getGain());
            setLabel(LEAKTHROUGH_GAIN, label);
            setValue(LEAKTHROUGH_GAIN, label);
        }
    }

    /**
     * The mode's label is shown and its toString is stored as the value. Leakthrough gain can be
     * edited only when the mode's numeric value is not 0.
     */
    protected void applyAncMode(AncMode mode) {
        if(mode != null) {
            setLabel(MODE, mode.getLabel(getContext()));
            setValue(MODE, mode.toString());
            setEnabled(LEAKTHROUGH_GAIN, mode.getValue() != 0);
        }
    }

    /**
     * Accepts 0 to 255 inclusive, which makes the int cast lossless, and sends it straight to the
     * repository. Otherwise nothing is sent until the alert is confirmed: 300 offers 255, and -5
     * offers 0.
     */
    public void setAncGain(long gain) {
        if(0 <= gain && 0xFF >= gain) {
            ancRepository.setGain(getContext(), (int) gain);
        } else {
            final String title = getContext().getString(R.string.legacy_anc_gain_alert_out_of_range_title);
            final String message = getContext().getString(R.string.legacy_anc_gain_alert_out_of_range_message, 0, 0xFF, gain);
            // Picks the bound nearest the rejected value. The same number is used in the button
            // label and passed to onGainAlertConfirmed.
            final int positiveNumber = gain < 0 ? 0 : 0xFF;
            final String positive = getContext().getString(R.string.anc_gain_alert_out_of_range_positive_label, positiveNumber);
            showAlert(title, message, positive, (dialog, which) -> onGainAlertConfirmed(positiveNumber, dialog, which));
        }
    }

    public void setAncMode(AncMode mode) {
        ancRepository.setMode(getContext(), mode);
    }

    public void setAncEnabled(boolean enabled) {
        ancRepository.setEnabled(getContext(), enabled);
    }

    /**
     * Called from applyFeatureMap when ANC is present. Supported keys are skipped, and each
     * request uses the application context.
     */
    public void enableMissingFeatures() {
        for(AncProperty key : watchedKeys) {
            if(!ancRepository.isSupported(key)) {
                ancRepository.requestProperty(getContext().getApplicationContext(), key);
            }
        }
    }

    private String buildAdaptiveLabel(AdaptiveState state) {
        return getContext().getString(R.string.settings_legacy_anc_adaptive_label,
                buildGainLabel(state, EarSide.LEFT),
                buildGainLabel(state, EarSide.RIGHT)
        );
    }

    /**
     * Shows the gain for one ear, or the disabled string when the state is null or that side has
     * no gain.
     */
    private String buildGainLabel(AdaptiveState state, EarSide earSide) {
        return state != null && state.hasGain(earSide) ? String.valueOf(state.getGain(earSide)) : getContext().getString(R.string.legacy_anc_state_disabled);
    }

    /**
     * Unlike buildGainLabel, there is no null check here, so state must be non-null.
     * applyAdaptiveState returns early on null before calling this.
     */
    private String buildAdaptiveStateLabel(AdaptiveState state) {
        return getContext().getString(R.string.settings_legacy_anc_adaptive_label,
                buildStateLabel(state.getState(EarSide.LEFT)),
                buildStateLabel(state.getState(EarSide.RIGHT))
        );
    }

    /**
     * ENABLED and DISABLED map to their own strings. Any other value, null included, maps to the
     * unknown string.
     */
    private String buildStateLabel(AncState state) {
        final int ressourceId = state == AncState.ENABLED
                ? R.string.legacy_anc_state_enabled
                : state == AncState.DISABLED ? R.string.legacy_anc_state_disabled : R.string.legacy_anc_state_unknown;
        return getContext().getString(ressourceId);
    }

    /**
     * dialog and which are not read; the gain is the clamped bound captured when the alert was
     * built.
     */
    private void onGainAlertConfirmed(int gain, DialogInterface dialog, int which) {
        ancRepository.setGain(getContext(), gain);
    }

    /**
     * Any non-null state shows the adaptive row. When adaptive, the adapted gain is shown and
     * leakthrough gain is hidden, and when not adaptive the reverse. A null state leaves
     * visibility as it was.
     */
    private void applyAdaptiveState(AdaptiveState state) {
        if(state == null) {
            return;
        }
        setVisible(ADAPTIVE_STATE, true);

        final boolean nonAdaptive = !state.isAdaptive();
        setVisible(ADAPTED_GAIN, !nonAdaptive);
        setVisible(LEAKTHROUGH_GAIN, nonAdaptive);

        setLabel(ADAPTIVE_STATE, buildAdaptiveStateLabel(state));
        setLabel(ADAPTED_GAIN, buildAdaptiveLabel(state));
    }

    /**
     * The category is shown only for a non-null map containing FeatureId.ANC; a null map or one
     * without ANC hides it.
     */
    private void applyFeatureMap(n.a_2<FeatureId, Integer> features) {
        final boolean enabled = features != null && features.containsKey(FeatureId.ANC);

        if(enabled) {
            enableMissingFeatures();
        }

        setCategoryVisible(enabled);
    }

    /**
     * The same flag sets the switch and the visibility of the category that depends on it. Null is
     * ignored.
     */
    private void applyStateEnabled(Boolean enabled) {
        if(enabled != null) {
            setState(STATE, enabled);
            setVisible(CATEGORY_STATE_DEPENDANT, enabled);
        }
    }

    /**
     * AncMode.buildLabels returns the pair of labels and values used as the MODE options.
     */
    private void applyModes(AncMode[] modes) {
        if(modes != null) {
            final Pair<String[], String[]> options = AncMode.buildLabels(getContext(), modes);
            setOptions(MODE, options);
        }
    }

    /**
     * These static helpers are what ViewModelObservers calls to reach the repositories and the
     * apply methods.
     */
    static AncRepository getAncRepository(ANCLegacyViewModel viewModel) {
        return viewModel.ancRepository;
    }

    static DeviceRepository getDeviceRepository(ANCLegacyViewModel viewModel) {
        return viewModel.deviceRepository;
    }

    static void dispatchAdaptiveState(ANCLegacyViewModel viewModel, AdaptiveState state) {
        viewModel.applyAdaptiveState(state);
    }

    static void dispatchFeatureMap(ANCLegacyViewModel viewModel, n.a_2<FeatureId, Integer> features) {
        viewModel.applyFeatureMap(features);
    }

    static void dispatchStateEnabled(ANCLegacyViewModel viewModel, Boolean enabled) {
        viewModel.applyStateEnabled(enabled);
    }

    static void dispatchModes(ANCLegacyViewModel viewModel, AncMode[] modes) {
        viewModel.applyModes(modes);
    }

    /**
     * Each observer is created once as a field, so the instance removed in onStop is the one added
     * in onStart.
     */
    private class ViewModelObservers extends ObserverGroup {
        private final Observer<Boolean> stateObserver = state -> dispatchStateEnabled(ANCLegacyViewModel.this, state);
        private final Observer<AdaptiveState> adaptiveObserver = state -> dispatchAdaptiveState(ANCLegacyViewModel.this, state);
        private final Observer<AncMode> modeObserver = ANCLegacyViewModel.this::applyAncMode;
        private final Observer<AncMode[]> modesObserver = modes -> dispatchModes(ANCLegacyViewModel.this, modes);
        private final Observer<LeakthroughGain> gainObserver = ANCLegacyViewModel.this::applyLeakthroughGain;
        private final Observer<n.a_2<FeatureId, Integer>> featureMapObserver = features -> dispatchFeatureMap(ANCLegacyViewModel.this, features);

        @Override
        protected void onStart() {
            // The feature map is registered first. Its handler decides category visibility and
            // requests any unsupported ANC properties.
            getDeviceRepository(ANCLegacyViewModel.this).getFeatureMapLiveData().observe(featureMapObserver);
            getAncRepository(ANCLegacyViewModel.this).getStateLiveData().observe(stateObserver);
            getAncRepository(ANCLegacyViewModel.this).getAdaptiveStateLiveData().observe(adaptiveObserver);
            getAncRepository(ANCLegacyViewModel.this).getModeLiveData().observe(modeObserver);
            getAncRepository(ANCLegacyViewModel.this).getModesLiveData().observe(modesObserver);
            getAncRepository(ANCLegacyViewModel.this).getLeakthroughGainLiveData().observe(gainObserver);
        }

        @Override
        protected void onStop() {
            getDeviceRepository(ANCLegacyViewModel.this).getFeatureMapLiveData().removeObserver(featureMapObserver);
            getAncRepository(ANCLegacyViewModel.this).getStateLiveData().removeObserver(stateObserver);
            getAncRepository(ANCLegacyViewModel.this).getAdaptiveStateLiveData().removeObserver(adaptiveObserver);
            getAncRepository(ANCLegacyViewModel.this).getModeLiveData().removeObserver(modeObserver);
            getAncRepository(ANCLegacyViewModel.this).getModesLiveData().removeObserver(modesObserver);
            getAncRepository(ANCLegacyViewModel.this).getLeakthroughGainLiveData().removeObserver(gainObserver);
        }
    }
}
