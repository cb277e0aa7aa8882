package unnamed;

import android.animation.Animator;
import android.widget.TextView;

/** The state TextSwitchAnimatorListener commits: the current state, the running animator, the text view. */
public final class TextSwitchHelper {
    public int currentState;
    public Animator runningAnimator;
    public TextView textView;
}
