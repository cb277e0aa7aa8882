/*
 * Defers a callback as a Runnable: kind 0 forwards text and extras to extraCallback on the
 * holder's callback, and any other kind forwards them to onPostMessage.
 */
package unnamed;

import android.os.Bundle;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final CallbackHolder target;
    public final String text;
    public final Bundle extras;

    public CallbackRunnable(CallbackHolder target, String text, Bundle extras, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
        this.extras = extras;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            this.target.callback.extraCallback(this.text, this.extras);
        } else {
            this.target.callback.onPostMessage(this.text, this.extras);
        }
    }
}
