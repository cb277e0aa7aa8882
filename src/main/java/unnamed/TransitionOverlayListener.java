/*
 * Keeps overlayView in sceneRoot's overlay while animations need it, with tagTarget's overlay_view
 * tag pointing at it meanwhile. removeFromOverlay clears tag, overlay and overlayAdded together,
 * and a cancelled transition removes only if overlayAdded is still set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class TransitionOverlayListener extends AnimatorListenerAdapter implements TransitionListener {
    public final ViewGroup sceneRoot;
    public final SceneOwner owner;
    public final View overlayView;
    public boolean overlayAdded;

    public final View tagTarget;

    public TransitionOverlayListener(SceneOwner owner, ViewGroup sceneRoot, View overlayView,
                                     View tagTarget) {
        // Starting true means a cancel before any animation callback still runs removeFromOverlay.
        this.overlayAdded = true;
        this.owner = owner;
        this.sceneRoot = sceneRoot;
        this.overlayView = overlayView;
        this.tagTarget = tagTarget;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // Only unregisters; taking the view out is left to the animation end callbacks.
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
        if (overlayAdded) {
            removeFromOverlay();
        }
    }

    @Override
    public final void onTransitionPause() {
    }

    @Override
    public final void onTransitionResume() {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        removeFromOverlay();
    }

    public final void removeFromOverlay() {
        tagTarget.setTag(R.id.overlay_view, null);
        sceneRoot.getOverlay().remove(overlayView);
        overlayAdded = false;
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        if (!isReverse) {
            removeFromOverlay();
        }

    }

    /**
     * Pausing takes the view out of the overlay but keeps the tag and overlayAdded, so resume can
     * put it back.
     */
    @Override
    public final void onAnimationPause(Animator animator) {
        sceneRoot.getOverlay().remove(overlayView);
    }

    /**
     * The view returns only if it has no parent; if it is attached elsewhere, owner.cancel() is
     * called instead.
     */
    @Override
    public final void onAnimationResume(Animator animator) {
        View view = overlayView;
        if (view.getParent() == null) {
            sceneRoot.getOverlay().add(view);
        } else {
            owner.cancel();
        }
    }

    /**
     * A reversed start puts the view back and restores the tag, since removeFromOverlay cleared
     * both.
     */
    @Override
    public final void onAnimationStart(Animator animator, boolean reverse) {
        if (reverse) {
            View view = overlayView;
            tagTarget.setTag(R.id.overlay_view, view);
            sceneRoot.getOverlay().add(view);
            overlayAdded = true;
        }
    }
}
