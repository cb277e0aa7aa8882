/*
 * Shows the log storage sizes and decides which log actions are enabled. LogsObserver is attached
 * in the constructor and detached in onCleared. While attached, it feeds log size results into
 * onLogSizes and log file availability into the bug report entry. clearDebugLogs updates the log
 * files and, only when the DEBUG feature is enabled, requests the sizes again. The display itself
 * changes only when the observed values change. deleteLogs passes straight to the log manager.
 */
package com.qualcomm.qti.gaiaclient.ui.settings.logs;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Observer;

import services.ApplicationServices;

import feature.FeatureManager;

import logging.LogManager;

import logging.LogStatistics;

import logging.LogSnapshot;

import types.LogCategory;

import debug.LogFileManager;

import binding.ObserverBinding;

import result.Result;

import data.FeatureId;

import viewmodel.SettingsViewModel;

public class LogsSettingsViewModel
        extends SettingsViewModel<LogsSetting, LogsSettingsState> {
    private final LogManager logs;
    private final FeatureManager features;
    private final LogFileManager logFiles;
    private final LogsObserver observer = new LogsObserver();

    public LogsSettingsViewModel(Application application, ApplicationServices services,
                                 LogManager logs, FeatureManager features,
                                 LogFileManager logFiles) {
        super(application, services);
        this.features = features;
        this.logFiles = logFiles;
        this.logs = logs;
        // Attaching comes last because onAttach dereferences logs and logFiles, which must already
        // be set.
        this.observer.attach();
    }

    /**
     * A null result counts as no data, which gives empty size text and disabled device logs. For
     * example, statistics reporting a LOG_FILE size of 10 with no snapshot enable device logs. Any
     * non-null snapshot disables them, whatever the sizes.
     */
    private void onLogSizes(Result<LogStatistics, LogSnapshot> sizes) {
        LogStatistics statistics = null;
        LogSnapshot snapshot = null;

        if (null != sizes) {
            statistics = sizes.getData();
            snapshot = sizes.getStatus();
        }

        // The empty text is what is shown whenever no statistics were received.
        String text = "";

        if (null != statistics) {
            text = statistics.getSizeText(application());
        }

        setText(LogsSetting.LOGS_SIZES, text);
        // device logs are offered only when a log file exists and nothing else was reported
        setDeviceLogs(null == snapshot && null != statistics &&
                statistics.getSize(LogCategory.LOG_FILE) > 0);
    }

    private void onBugReport(boolean enabled) {
        // The bug report entry follows the log file availability value directly, with no other
        // condition.
        setEnabled(LogsSetting.BUG_REPORT, enabled);
    }

    private void setDeviceLogs(boolean enabled) {
        setEnabled(LogsSetting.DEVICE_LOGS, enabled);
    }

    void deleteLogs(Context context) {
        this.logs.deleteLogs(context);
    }

    @Override
    protected LogsSettingsState createState(Context context) {
        return new LogsSettingsState(context);
    }

    void clearDebugLogs() {
        // The log files are updated whether or not the DEBUG feature is enabled; only the size
        // request depends on it.
        this.logFiles.update(application().getApplicationContext());

        if (this.features.isEnabled(FeatureId.DEBUG)) {
            // The sizes row is enabled here, ahead of the request for new sizes, and only under
            // DEBUG.
            setEnabled(LogsSetting.LOGS_SIZES, true);
            this.logs.requestLogSizes(application().getApplicationContext());
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.observer.detach();
    }

    /** Follows the log sizes and the bug report availability while attached. */
    private class LogsObserver extends ObserverBinding {
        private final Observer<Result<LogStatistics, LogSnapshot>> logSizesObserver =
                sizes -> logSizesChanged(LogsSettingsViewModel.this, sizes);

        private final Observer<Boolean> debugObserver =
                enabled -> debugChanged(LogsSettingsViewModel.this, enabled);

        private static void logSizesChanged(LogsSettingsViewModel viewModel,
                Result<LogStatistics, LogSnapshot> sizes) {
            viewModel.onLogSizes(sizes);
        }

        /**
         * The observed Boolean is unboxed into this boolean parameter, so a null value would throw
         * NullPointerException before onBugReport is reached.
         */
        private static void debugChanged(LogsSettingsViewModel viewModel, boolean enabled) {
            viewModel.onBugReport(enabled);
        }

        @Override
        protected void onAttach() {
            // Each observer field is handed to g here and the same instance to k in onDetach. Both
            // sources are followed together and released together.
            LogsSettingsViewModel.this.logs.getLogSizes().g(this.logSizesObserver);
            LogsSettingsViewModel.this.logFiles.available().g(this.debugObserver);
        }

        @Override
        protected void onDetach() {
            LogsSettingsViewModel.this.logs.getLogSizes().k(this.logSizesObserver);
            LogsSettingsViewModel.this.logFiles.available().k(this.debugObserver);
        }
    }
}
