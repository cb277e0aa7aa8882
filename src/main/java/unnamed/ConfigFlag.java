package unnamed;

/** A feature flag: its feature and experiment names (AppStartTtidExperiment). */
public abstract class ConfigFlag {
    public abstract String getFeatureName();

    public abstract String getExperimentName();
}
