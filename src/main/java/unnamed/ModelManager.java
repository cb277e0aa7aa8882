/*
 * Builds logging metadata and download-status events for ML Kit remote models. The constructor
 * captures the app's package name and version, schedules two callables on MLTaskExecutor (one of
 * them given the SharedPrefManager), and looks up a module version. Both report methods assemble a
 * ModelEvent and post it to the worker-thread executor. createLogEvent fills a LogEventDetails
 * with the app identity, the cached system language tags, the instance id and the module version.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.CommonUtils;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.common.sdkinternal.ModelType;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public final class ModelManager {

    public static TagList cachedLanguages;

    /**
     * A one-entry map built from a single key/value pair; the constructor looks up "common" in it
     * and stores -1 when that key is absent.
     */
    public static final ModuleMap optionalModules = ModuleMap.create(1, new Object[]{"optional-module-barcode", "com.google.android.gms.vision.barcode"}, null);
    public final PendingTask initTask;
    public final PendingTask languageTask;

    public final LogEventListener listener;
    public final int barcodeModuleVersion;
    public final String packageName;

    public final String appVersion;

    public final String modelKey;

    public final SharedPrefManager prefManager;

    public ModelManager(Context context, SharedPrefManager prefManager, LogEventListener listener) {
        new HashMap<>();
        new HashMap<>();
        this.packageName = context.getPackageName();
        this.appVersion = CommonUtils.getAppVersion(context);
        this.prefManager = prefManager;
        this.listener = listener;
        SdkState.check();
        this.modelKey = "common";
        // Its result is not read by any method of this class.
        this.initTask = MLTaskExecutor.getInstance().scheduleCallable(new IndexedCallable(this, 3));
        MLTaskExecutor executor = MLTaskExecutor.getInstance();
        // A null manager fails here on the calling thread, not later on the executor thread.
        Objects.requireNonNull(prefManager);
        // This task's result is the instance id that createLogEvent prefers.
        this.languageTask = executor.scheduleCallable(new PrefManagerCallable(prefManager, 1));
        ModuleMap modules = ModelManager.optionalModules;
        this.barcodeModuleVersion = modules.containsKey("common") ? ModuleVersions.getVersion(context, (String) modules.get("common"), false) : -1;
    }

    /**
     * A null model type is reported to ErrorLog and nothing is posted. Bit 1 of setFlags is set
     * alongside loaded, and bit 4 alongside failureStatus.
     */
    public final void reportDownloadFailure(final LocationUpdatesCallback callback, final RemoteModel remoteModel, final int failureStatus) {
        final ModelEventBuilder builder = ModelEvent.builder();
        builder.loaded = false;
        builder.setFlags |= 1;
        final ModelType modelType = remoteModel.getModelType();
        if (modelType != null) {
            builder.modelType = modelType;
            final DownloadStatus downloadStatus = DownloadStatus.FAILED;
            if (downloadStatus != null) {
                builder.downloadStatus = downloadStatus;
                final ErrorCode downloadFailed = ErrorCode.DOWNLOAD_FAILED;
                if (downloadFailed != null) {
                    builder.errorCode = downloadFailed;
                    builder.failureStatus = failureStatus;
                    builder.setFlags |= 4;
                    final ModelEvent event = builder.build();
                    // The finished event is posted to the worker-thread executor together with the
                    // callback and the model.
                    MLTaskExecutor.workerThreadExecutor().execute(new ModelEventTask(this, callback, event, remoteModel, 7, false));
                }
                else {
                    ErrorLog.report("Null errorCode");
                }
                return;
            }
            ErrorLog.report("Null downloadStatus");
            return;
        }
        ErrorLog.report("Null modelType");
    }

    /**
     * The caller supplies every field. Model type, error code and download status are checked in
     * that order; the first null one is reported by name, and nothing is posted.
     */
    public final void reportDownloadStatus(final LocationUpdatesCallback callback, final RemoteModel remoteModel, final ErrorCode errorCode, final boolean loaded, final ModelType modelType, final DownloadStatus downloadStatus) {
        final ModelEventBuilder builder = ModelEvent.builder();
        builder.loaded = loaded;
        builder.setFlags |= 1;
        if (modelType != null) {
            builder.modelType = modelType;
            if (errorCode != null) {
                builder.errorCode = errorCode;
                if (downloadStatus != null) {
                    builder.downloadStatus = downloadStatus;
                    final ModelEvent event = builder.build();
                    MLTaskExecutor.workerThreadExecutor().execute(new ModelEventTask(this, callback, event, remoteModel, 7, false));
                }
                else {
                    ErrorLog.report("Null downloadStatus");
                }
                return;
            }
            ErrorLog.report("Null errorCode");
            return;
        }
        ErrorLog.report("Null modelType");
    }

    public final LogEventDetails createLogEvent(final String name, final String version) {
        final LogEventDetails details = new LogEventDetails(4);
        details.appId = this.packageName;
        details.appVersion = this.appVersion;
        TagList languages;
        // the system language tags are collected once and cached
        synchronized (ModelManager.class) {
            languages = ModelManager.cachedLanguages;
            if (languages == null) {
                LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                Locales localeList = new Locales(new PlatformLocales(locales));
                Object[] tags = new Object[4];
                int index = 0;
                int count = 0;
                // The array starts with 4 slots. A fifth locale finds needed 5 greater than length
                // 4, so the array is copied into a larger one sized by Growth.expandedCapacity.
                while (index < localeList.size()) {
                    String tag = CommonUtils.languageTagFromLocale(localeList.get(index));
                    // A locale that yields a null tag throws here and is not stored.
                    Objects.requireNonNull(tag);
                    int needed = count + 1;
                    int length = tags.length;
                    if (length < needed) {
                        tags = Arrays.copyOf(tags, Growth.expandedCapacity(length, needed));
                    }
                    tags[count] = tag;
                    index++;
                    count = needed;
                }
                // count tells the factory how many leading slots are filled, so spare capacity is
                // not part of the list.
                languages = ListFactory.fromArray(count, tags);
                ModelManager.cachedLanguages = languages;
            }
        }
        details.languages = languages;
        details.active = Boolean.TRUE;
        details.name = name;
        details.version = version;
        // Uses the background task's id when that task reports success; otherwise it reads the id
        // directly from the preference manager.
        details.instanceId = this.languageTask.isSuccessful() ? (String) this.languageTask.getResult() : this.prefManager.getMlSdkInstanceId();
        details.schemaVersion = 10;
        details.moduleVersion = this.barcodeModuleVersion;
        return details;
    }
}
