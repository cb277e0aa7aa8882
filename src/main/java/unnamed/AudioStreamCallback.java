/*
 * Forwards three AudioTrack stream events to the AudioOutput held as the host's target, posting a
 * new Log2 on that output's events channel with key -1.
 */
package unnamed;

import android.media.AudioTrack;

public final class AudioStreamCallback extends AudioTrack.StreamEventCallback {
    public final CallbackHost host;

    public AudioStreamCallback(CallbackHost host) {
        this.host = host;
    }

    /**
     * A data request and a tear-down both send code 6. The end of presentation sends code 7.
     */
    public final void onDataRequest(AudioTrack track, int size) {
        ((AudioOutput) this.host.target).events.send(-1, new Log2(6));
    }

    public final void onPresentationEnded(AudioTrack audioTrack) {
        ((AudioOutput) this.host.target).events.send(-1, new Log2(7));
    }

    public final void onTearDown(AudioTrack audioTrack) {
        ((AudioOutput) this.host.target).events.send(-1, new Log2(6));
    }
}
