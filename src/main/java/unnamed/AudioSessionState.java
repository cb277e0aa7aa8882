/*
 * Holds one audio track's session state: its format, renderer and output sink. It also holds a
 * TrueHdHelper, which is created only for the audio/true-hd MIME type.
 */
package unnamed;

public final class AudioSessionState {
    public final FormatHolder format;
    public final Renderer renderer;
    public final TrueHdHelper trueHdHelper;
    public final TrackOutput sink;
    public Dimensions callback;
    public int state;

    public AudioSessionState(FormatHolder format, Renderer renderer, TrackOutput sink) {
        this.format = format;
        this.renderer = renderer;
        this.sink = sink;

        String mimeType = format.properties.mimeType;

        // Any other MIME type leaves trueHdHelper null, so code that reads it must check for null
        // first.
        this.trueHdHelper = "audio/true-hd".equals(mimeType) ? new TrueHdHelper() : null;
    }
}
