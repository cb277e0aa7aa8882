/*
 * Maps audio curation events from the base configuration view model onto the audio curation
 * settings screen. When curation info loads, it builds the label and value options for each option
 * that has a setting, caches them, and publishes the current value. Later option and preset events
 * use the cache to turn a numeric level into a label and value. Other events switch states or
 * visibility, and applyOptionLimits shows only the settings whose minimum level fits.
 */
package com.qualcomm.qti.gaiaclient.ui.settings.audiocuration.configuration;

import curation.Availability;
import curation.FeatureEvent;
import curation.OnOff;
import curation.OptionEvent;
import curation.PresetEvent;
import curation.ReleaseTimeEvent;

import android.app.Application;
import android.content.Context;

import androidx.core.util.Pair;

import com.cylevia.moondrop.moondrop_app.R;

import java.util.List;

import properties.AudioCurationProperty;

import curationsettings.BaseConfigurationViewModel;
import curationsettings.CurationInfo;
import curationsettings.CurationOption;

import curationrepository.CurationRepository;

import executors.ExecutorProvider;

import device.DeviceRepository;

import curation.Feature;

public class AudioCurationSettingsViewModel extends BaseConfigurationViewModel<AudioCurationSetting, AudioCurationState> {
    /**
     * Filled per option in onCurationInfoLoaded and read by publishOption to turn a level into a
     * label and value.
     */
    private final n.a_2<CurationOption, Pair<String[], String[]>> optionValues = new n.a_2<>();

    public AudioCurationSettingsViewModel(Application application, CurationRepository repository, ExecutorProvider executors, DeviceRepository deviceRepository) {
        super(application, repository, executors, deviceRepository);
    }

    /**
     * Returns null if either argument is null, if either array is null, or if the arrays differ in
     * length. Otherwise it takes the first entry whose value parses to the level: labels
     * {"Low","High"} with values {"1","3"} and level 3 give ("High","3"). Level 2 gives the
     * formatted param label for 2 and "2". A value that is not numeric makes parseInt throw
     * NumberFormatException.
     */
    private Pair<String, String> findOptionPair(Pair<String[], String[]> values, Integer value) {
        final Pair<String, String> result;

        if(value == null || values == null) {
            result = null;
        } else {
            final String[] labels = values.first;
            final String[] optionValues = values.second;

            if(labels == null || optionValues == null || labels.length != optionValues.length) {
                result = null;
            } else {
                String label = null;
                String optionValue = null;

                for(int i = 0; i < optionValues.length; i++) {
                    final int optionValue2 = Integer.parseInt(optionValues[i]);

                    if(optionValue2 == value) {
                        label = labels[i];
                        optionValue = optionValues[i];
                        break;
                    }
                }

                if(optionValue == null) {
                    label = getContext().getString(R.string.settings_audio_curation_option_param, value);
                    optionValue = Integer.toString(value);
                }

                result = new Pair<>(label, optionValue);
            }
        }

        return result;
    }

    /**
     * Changes the setting only when the option is non-null, maps to a setting, and has a matching
     * pair.
     */
    private void publishOption(CurationOption option, Integer level) {
        if(option == null) {
            return;
        }
        final Pair<String[], String[]> options = optionValues.get(option);
        final Pair<String, String> selected = findOptionPair(options, level);
        final AudioCurationSetting setting = AudioCurationSetting.forOption(option);

        if(selected != null && setting != null) {
            setLabel(setting, selected.first);
            setValue(setting, selected.second);
        }
    }

    @Override
    protected void onNoiseIdStateChanged(OnOff event) {
        final boolean enabled = event == OnOff.Value.ENABLED;
        setState(AudioCurationSetting.NOISE_ID_STATE, enabled);
    }

    @Override
    protected void onNoiseIdCategoryChanged(Availability event) {
        final boolean supported = event == Availability.Value.ENABLED;
        setVisible(AudioCurationSetting.NOISE_ID_PREF_CATEGORY, supported);
    }

    @Override
    protected void onOptionChanged(OptionEvent event) {
        if(event == null) {
            return;
        }
        // publishOption ignores a null option.
        final CurationOption option = CurationOption.ofOption(event.getId());
        publishOption(option, event.getValue());
    }

    @Override
    protected void onAncStateChanged(FeatureEvent event) {
        // Only events for Feature.ANC change the ANC switch; all other events are ignored.
        if(event != null && event.getFeature() == Feature.ANC) {
            setState(AudioCurationSetting.ANC_STATE, event.getState() == OnOff.Value.ENABLED);
        }
    }

    /**
     * For each option that has a setting, it is enabled and given options. The options are cached
     * before publishOption runs, because publishOption reads them from that cache.
     */
    @Override
    protected void onCurationInfoLoaded(List<CurationInfo> curations) {
        final CurationOption[] options = CurationOption.all();
        for (CurationOption option : options) {
            final AudioCurationSetting setting = AudioCurationSetting.forOption(option);
            if(setting != null) {
                setEnabled(setting, true);
                final Pair<String[], String[]> values = buildOptionValues(option, curations);
                setOptions(setting, values);
                optionValues.put(option, values);
                final Integer value = readOptionValue(option);
                publishOption(option, value);
            }
        }
    }

    @Override
    protected void onPresetChanged(PresetEvent event) {
        if(event == null) {
            return;
        }
        final CurationOption option = CurationOption.ofPreset(event.getId());
        publishOption(option, event.getValue());
    }

    /**
     * The audio curation properties this screen reports to the base class as supported.
     */
    @Override
    protected AudioCurationProperty[] getSupportedProperties() {
        return new AudioCurationProperty[] {
                AudioCurationProperty.AC_FEATURE_STATE,
                AudioCurationProperty.MODES_COUNT,
                AudioCurationProperty.MODE,
                AudioCurationProperty.TOGGLES_COUNT,
                AudioCurationProperty.TOGGLE_CONFIGURATION,
                AudioCurationProperty.SCENARIO_CONFIGURATION,
                AudioCurationProperty.DEMO_SUPPORT,
                AudioCurationProperty.AUTO_TRANSPARENCY_SUPPORT,
                AudioCurationProperty.AUTO_TRANSPARENCY_STATE,
                AudioCurationProperty.AUTO_TRANSPARENCY_RELEASE_TIME,
                AudioCurationProperty.NOISE_ID_SUPPORT,
                AudioCurationProperty.NOISE_ID_STATE
        };
    }

    @Override
    protected AudioCurationState createState(Context context) {
        return new AudioCurationState(context);
    }

    /**
     * The category follows enabled. Each setting is shown only if its minimum level is at most
     * minLevel. minLevel is unboxed in that comparison, so it must be non-null when enabled is
     * true. When disabled, each setting keeps the visibility it had.
     */
    @Override
    protected void applyOptionLimits(boolean enabled, Integer minLevel) {
        setCategoryVisible(enabled);
        if(enabled) {
            final AudioCurationSetting[] settings = AudioCurationSetting.values();
            for (AudioCurationSetting setting : settings) {
                final boolean visible = setting.getMinLevel() <= minLevel;
                setVisible(setting, visible);
            }
        }
    }

    /**
     * A null result from fromEvent clears both label and value to "". Otherwise the label comes
     * from getLabel and the value is its name.
     */
    @Override
    protected void onAutoTransparencyReleaseChanged(ReleaseTimeEvent event) {
        final StickyLiveData option = StickyLiveData.fromEvent(event);
        setLabel(AudioCurationSetting.AUTO_TRANSPARENCY_RELEASE_TIME,
                option == null ? "" : option.getLabel(getContext()));
        setValue(AudioCurationSetting.AUTO_TRANSPARENCY_RELEASE_TIME,
                option != null ? option.name() : "");
    }

    @Override
    protected void onAutoTransparencyStateChanged(OnOff event) {
        setState(AudioCurationSetting.AUTO_TRANSPARENCY_STATE, event == OnOff.Value.ENABLED);
    }

    @Override
    protected void onAutoTransparencyCategoryChanged(Availability event) {
        // Only Availability.Value.ENABLED shows the auto transparency category; any other event
        // hides it.
        setVisible(AudioCurationSetting.AUTO_TRANSPARENCY_CATEGORY, event == Availability.Value.ENABLED);
    }

    @Override
    protected void onDemoStateChanged(Availability event) {
        // The demo entry is shown only for ENABLED.
        setVisible(AudioCurationSetting.ENTER_DEMO, event == Availability.Value.ENABLED);
    }
}
