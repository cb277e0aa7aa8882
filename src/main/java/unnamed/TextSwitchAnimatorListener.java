/*
 * Finishes a switch between two TextViews owned by a TextSwitchHelper. At the start it reveals the
 * incoming view fully transparent. At the end it records the new state, drops the owner's animator
 * reference and settles both views.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

public final class TextSwitchAnimatorListener extends AnimatorListenerAdapter{
    public final TextSwitchHelper owner;
    public final int targetState;
    public final TextView hiddenView;
    public final int mode;
    public final TextView shownView;

    public TextSwitchAnimatorListener(TextSwitchHelper owner, int targetState,
                                      TextView hiddenView, int mode, TextView shownView) {
        super();
        this.owner = owner;
        this.targetState = targetState;
        this.hiddenView = hiddenView;
        this.mode = mode;
        this.shownView = shownView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.owner.currentState = this.targetState;
        this.owner.runningAnimator = null;
        TextView textView = this.hiddenView;
        if (textView != null) {
            // INVISIBLE rather than GONE keeps the hidden view's layout space; in mode 1 the
            // owner's text view is also cleared, but only when a hidden view exists.
            textView.setVisibility(View.INVISIBLE);
            if (this.mode == 1) {
                textView = this.owner.textView;
                if (textView != null)
                    textView.setText(null);
            }
        }
        textView = this.shownView;
        if (textView != null) {
            // Resetting translation and alpha here leaves the shown view in its final place even
            // when the animation was cancelled, since Animator calls onAnimationEnd after a cancel
            // too.
            textView.setTranslationY(0.0F);
            textView.setAlpha(1.0F);
        }
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        final View view = (View)this.shownView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            // The view is made visible at alpha 0, so it shows only as far as the animator then
            // raises its alpha.
            view.setAlpha(0.0f);
        }
    }
}
