/*
 * Drives the main settings screen: which entries are enabled, the voice UI options and selection,
 * and the list of device features. MainObserver is attached at the end of the constructor and
 * detached in onCleared. It routes five sources (features, device features, log file availability,
 * the voice UI list and the selected voice UI), each to one on… handler. Each handler turns its
 * data into text, options, detail or enabled states. On disconnection the DISCONNECT entry is
 * marked checked and clearAll asks the voice UI, log file and device feature sources to fetch
 * again. New values reach the screen only through the observers.
 */
package com.qualcomm.qti.gaiaclient.ui.settings.main;

import android.app.Application;
import android.content.Context;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import services.ApplicationServices;

import store.DeviceFeatureStore;

import device.DeviceFeatureInfo;

import device.FeatureEntry;

import device.StickyLiveData;

import connection.DeviceConnection;

import feature.FeatureManager;

import types.FeatureGroup;

import types.VoiceState;

import debug.LogFileManager;

import voiceui.VoiceUi;

import voiceui.VoiceUiManager;

import binding.ObserverBinding;

import result.Result;

import data.FeatureId;

import viewmodel.SettingsViewModel;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MainSettingsViewModel extends SettingsViewModel<MainSetting, MainSettingsState> {
    private final ApplicationServices services;
    private final DeviceFeatureStore deviceFeatures;
    private final FeatureManager features;
    private final VoiceUiManager voiceUi;
    private final LogFileManager logFiles;
    private final MainObserver observer = new MainObserver();

    public MainSettingsViewModel(Application application, ApplicationServices services,
                                 DeviceFeatureStore deviceFeatures, FeatureManager features,
                                 VoiceUiManager voiceUi, LogFileManager logFiles) {
        super(application, services);
        // The services are kept here as well as passed to super because disconnect calls them
        // directly.
        this.services = services;
        this.deviceFeatures = deviceFeatures;
        this.features = features;
        this.voiceUi = voiceUi;
        this.logFiles = logFiles;
        // Attaching comes last because onAttach dereferences every manager field, and each must
        // already be assigned.
        this.observer.attach();
    }

    /** Lists the device features one per line, or returns an empty text if there are none. */
    private String deviceFeaturesText(StickyLiveData deviceFeatures) {
        // A null source, null entries or an empty entry list all give the empty text.
        // onDeviceFeatures turns that empty text into a disabled entry.
        if (null == deviceFeatures) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        DeviceFeatureInfo info = deviceFeatures.getInfo();
        List<FeatureEntry> entries = info.getEntries();

        if (null == entries) {
            return "";
        }

        if (0 == entries.size()) {
            return "";
        }

        int loop = 0;

        for (FeatureEntry entry : info.getEntries()) {
            // The post-increment compares the old count, so the first entry gets no separator. For
            // example, entries A and B give "A\nB", with no trailing newline.
            if (0 != loop++) {
                text.append("\n");
            }

            text.append(entry.getName());
        }

        return text.toString();
    }

    /** Builds the displayed labels and the matching values of the given voice UIs. */
    private Pair<String[], String[]> voiceUiPairs(List<VoiceUi> ui) {
        // A null or empty list gives two empty arrays, never null, so setOptions always receives
        // arrays.
        if (null == ui || 0 == ui.size()) {
            return new Pair<>(new String[0], new String[0]);
        }

        // Both arrays share length and order, so names[i] is the label shown for values[i]. For
        // example, two voice UIs give two labels and their two toString values.
        String[] names = new String[ui.size()];
        String[] values = new String[ui.size()];

        int loop = 0;

        for (VoiceUi uiItem : ui) {
            names[loop] = uiItem.getLabel(application());
            // The stored value is the voice UI's toString text. The same text is used as the
            // detail in onVoiceUi.
            values[loop] = uiItem.toString();
            ++loop;
        }

        return new Pair<>(names, values);
    }

    private void onVoiceUiList(Result<List<VoiceUi>, VoiceState> list) {
        // A null result, or a result whose data is null, falls through to empty option arrays.
        List<VoiceUi> ui = null;

        if (null != list) {
            ui = list.getData();
        }

        Pair<String[], String[]> pair = voiceUiPairs(ui);
        setOptions(MainSetting.VOICE_UI, pair);
    }

    private void onLogs(boolean enabled) {
        // Logs stay enabled if either condition holds. For example, unavailable log files with the
        // DEBUG feature enabled still enable the entry.
        setEnabled(MainSetting.LOGS, enabled || this.features.isEnabled(FeatureId.DEBUG));
    }

    private void onVoiceUi(Result<VoiceUi, VoiceState> ui) {
        VoiceUi voiceUi = null;

        if (null != ui) {
            voiceUi = ui.getData();
        }

        // With no selected voice UI, both the text and the detail become empty strings.
        String text = (null == voiceUi) ? "" : voiceUi.getLabel(application());

        setText(MainSetting.VOICE_UI, text);
        setDetail(MainSetting.VOICE_UI, ((null != voiceUi) ? voiceUi.toString() : ""));
    }

    private void onFeatures(n.a_2<FeatureId, Integer> features) {
        // Only the presence of each key matters; the Integer values are never read. A null input
        // becomes an empty set, which turns every entry off except LOGS.
        Set<FeatureId> keySet = (null == features) ? Collections.emptySet() : features.keySet();
        n.a_2<MainSetting, Boolean> map = new n.a_2<>();

        map.put(MainSetting.ANC, keySet.contains(FeatureId.ANC));
        map.put(MainSetting.AUDIO_CURATION, keySet.contains(FeatureId.AUDIO_CURATION));
        map.put(MainSetting.MUSIC_PROCESSING, keySet.contains(FeatureId.MUSIC_PROCESSING));
        map.put(MainSetting.VOICE_UI, keySet.contains(FeatureId.VOICE_UI));
        map.put(MainSetting.UPGRADE, keySet.contains(FeatureId.UPGRADE));
        // LOGS can be on even with no features, because it also depends on log file availability.
        map.put(MainSetting.LOGS, this.logFiles.isAvailable() || keySet.contains(FeatureId.DEBUG));
        map.put(MainSetting.EARBUD_FIT, keySet.contains(FeatureId.EARBUD_FIT));
        map.put(MainSetting.HANDSET_SERVICE, keySet.contains(FeatureId.HANDSET_SERVICE));
        map.put(MainSetting.VOICE_PROCESSING, keySet.contains(FeatureId.VOICE_PROCESSING));
        map.put(MainSetting.GESTURES, keySet.contains(FeatureId.GESTURE_CONFIGURATION));
        map.put(MainSetting.STATISTICS, keySet.contains(FeatureId.STATISTICS));

        // All eleven enabled states are applied together in a single setEnabledMap call.
        setEnabledMap(map);
    }

    private void onDeviceFeatures(StickyLiveData deviceFeatures) {
        String text = deviceFeaturesText(deviceFeatures);
        // The entry is enabled only when at least one feature name was produced.
        setEnabled(MainSetting.DEVICE_FEATURES, 0 < text.length());
        setText(MainSetting.DEVICE_FEATURES, text);
    }

    @Override
    protected void onDisconnected(DeviceConnection connection) {
        super.onDisconnected(connection);
        // DISCONNECT is checked before clearAll requests fresh data for the screen.
        setChecked(MainSetting.DISCONNECT, true);
        clearAll();
    }

    void disconnect() {
        this.services.disconnect(application());
    }

    @Override
    protected MainSettingsState createState(Context context) {
        return new MainSettingsState(context);
    }

    void selectVoiceUi(VoiceUi ui) {
        this.voiceUi.select(application(), ui);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.observer.detach();
    }

    /** Requests again everything the settings display. */
    void clearAll() {
        // Every request uses the application context rather than a shorter-lived one.
        Context context = application().getApplicationContext();
        this.voiceUi.refresh(context);
        this.voiceUi.fetch(context);
        this.logFiles.update(context);
        // Only the USER_FEATURES group of device features is fetched.
        this.deviceFeatures.fetch(context, FeatureGroup.USER_FEATURES);
    }

    /** Follows the features, device features, logs and voice UI data while attached. */
    private class MainObserver extends ObserverBinding {
        /**
         * These observers are final so the same instances passed to g in onAttach can be passed to
         * k in onDetach.
         */
        private final Observer<n.a_2<FeatureId, Integer>> featuresObserver =
                features -> featuresChanged(MainSettingsViewModel.this, features);

        private final Observer<StickyLiveData> deviceFeaturesObserver =
                deviceFeatures -> deviceFeaturesChanged(MainSettingsViewModel.this, deviceFeatures);

        private final Observer<Boolean> debugObserver =
                enabled -> logsChanged(MainSettingsViewModel.this, enabled);

        private final Observer<Result<List<VoiceUi>, VoiceState>> voiceUiListObserver =
                voiceUi -> voiceUiListChanged(MainSettingsViewModel.this, voiceUi);

        private final Observer<Result<VoiceUi, VoiceState>> voiceUiObserver =
                voiceUi -> voiceUiChanged(MainSettingsViewModel.this, voiceUi);

        private static void featuresChanged(MainSettingsViewModel viewModel,
                                            n.a_2<FeatureId, Integer> features) {
            viewModel.onFeatures(features);
        }

        private static void deviceFeaturesChanged(MainSettingsViewModel viewModel,
                                                  StickyLiveData deviceFeatures) {
            viewModel.onDeviceFeatures(deviceFeatures);
        }

        /**
         * The observed Boolean is unboxed into this boolean parameter, so a null value would throw
         * NullPointerException before onLogs runs.
         */
        private static void logsChanged(MainSettingsViewModel viewModel, boolean enabled) {
            viewModel.onLogs(enabled);
        }

        private static void voiceUiListChanged(MainSettingsViewModel viewModel,
                                               Result<List<VoiceUi>, VoiceState> voiceUi) {
            viewModel.onVoiceUiList(voiceUi);
        }

        private static void voiceUiChanged(MainSettingsViewModel viewModel,
                                           Result<VoiceUi, VoiceState> voiceUi) {
            viewModel.onVoiceUi(voiceUi);
        }

        @Override
        protected void onAttach() {
            // All five sources are handed to g in one pass, and onDetach releases the same five in
            // the same order.
            MainSettingsViewModel.this.features.getFeatures().g(this.featuresObserver);
            MainSettingsViewModel.this.deviceFeatures.getDeviceFeatures().g(this.deviceFeaturesObserver);
            MainSettingsViewModel.this.logFiles.available().g(this.debugObserver);
            MainSettingsViewModel.this.voiceUi.getVoiceUiList().g(this.voiceUiListObserver);
            MainSettingsViewModel.this.voiceUi.getSelectedVoiceUi().g(this.voiceUiObserver);
        }

        @Override
        protected void onDetach() {
            MainSettingsViewModel.this.features.getFeatures().k(this.featuresObserver);
            MainSettingsViewModel.this.deviceFeatures.getDeviceFeatures().k(this.deviceFeaturesObserver);
            MainSettingsViewModel.this.logFiles.available().k(this.debugObserver);
            MainSettingsViewModel.this.voiceUi.getVoiceUiList().k(this.voiceUiListObserver);
            MainSettingsViewModel.this.voiceUi.getSelectedVoiceUi().k(this.voiceUiObserver);
        }
    }
}
