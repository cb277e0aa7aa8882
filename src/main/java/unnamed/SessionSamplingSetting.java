/*
 * A config setting that names the namespace and key under which the sessions sampling percentage
 * is looked up.
 */
package unnamed;

public final class SessionSamplingSetting extends ConfigSetting {
    public static SessionSamplingSetting instance;

    @Override
    public final String getConfigNamespace() {
        return "com.google.firebase.perf.SessionSamplingRate";
    }

    @Override
    public final String getConfigKey() {
        return "sessions_sampling_percentage";
    }
}
