package unnamed;

/** The SPV dongle's spatial audio setting: on or off, and its value byte. */
public final class SpatialAudioState {
    public final boolean enabled;
    public final int value;

    public SpatialAudioState(boolean enabled, int value) {
        this.enabled = enabled;
        this.value = value;
    }
}
