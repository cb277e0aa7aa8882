/*
 * Deferred transition step whose invoke always returns UnitValue.INSTANCE and runs one of two
 * branches chosen by $id. Id 0 passes the container and transition object to a start call. Id 1
 * calls startRemoval with a completion signal and blocks on it when any listed entry's operation
 * is unfinished, and otherwise calls startReverse with the stored transition object. The
 * constructor used fixes the id.
 */
package unnamed;

import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Objects;

public final class FragmentTransitionTask2 extends Cipher implements ResultSupplier {
    public final int $id;
    public final androidx.fragment.app.g $fragment;
    public final ViewGroup $sharedElementFirstOutViews;
    public final Object $sharedElementTransition;

    /**
     * Taking the container before the transition selects id 0; the overload taking the transition
     * first selects id 1.
     */
    public FragmentTransitionTask2(androidx.fragment.app.g effect, ViewGroup container, Object transition) {
        super(0);
        this.$id = 0;
        this.$fragment = effect;
        this.$sharedElementFirstOutViews = container;
        this.$sharedElementTransition = transition;
    }

    public FragmentTransitionTask2(androidx.fragment.app.g effect, Object transition, ViewGroup container) {
        super(0);
        this.$id = 1;
        this.$fragment = effect;
        this.$sharedElementTransition = transition;
        this.$sharedElementFirstOutViews = container;
    }

    @Override
    public final Object invoke() {
        UnitValue unitValue = UnitValue.INSTANCE;
        int i = this.$id;
        ViewGroup container = this.$sharedElementFirstOutViews;
        Object transition = this.$sharedElementTransition;
        androidx.fragment.app.g effect = this.$fragment;
        switch (i) {
            case 0:
                effect.f.start(container, transition);
                return unitValue;
            default:
                ArrayList infos = effect.c;
                if (!infos.isEmpty()) {
                    // only when some operation is still unfinished the transition is completed at once
                    boolean hasUnfinished = false;
                    // The scan stops at the first entry whose operation flag is false; one such
                    // entry is enough to take the immediate-completion path.
                    int size = infos.size();
                    for (int index = 0; index < size; index++) {
                        if (!((TransitionInfo) infos.get(index)).operation.g) {
                            hasUnfinished = true;
                            break;
                        }
                    }
                    if (hasUnfinished) {
                        if (androidx.fragment.app.y.J(2)) {
                            Log.v("FragmentManager", "Completing animating immediately");
                        }
                        // invoke blocks on awaitCompletion until the signal handed to startRemoval
                        // is completed, so the caller's thread waits for the removal.
                        CompletionSignal completionSignal = new CompletionSignal(1);
                        // Only the first entry's operation is passed to startRemoval, even when
                        // several entries are unfinished.
                        effect.f.startRemoval(((TransitionInfo) infos.get(0)).operation.c, transition, completionSignal, new DispatchRunnable3(effect, 29));
                        completionSignal.awaitCompletion();
                        return unitValue;
                    }
                }
                if (androidx.fragment.app.y.J(2)) {
                    Log.v("FragmentManager", "Animating to start");
                }
                Object transitionSignal = effect.q;
                // The stored transition object must be non-null when reversing; otherwise
                // NullPointerException is thrown before startReverse is reached.
                Objects.requireNonNull(transitionSignal);
                effect.f.startReverse(transitionSignal, new NotifyTask(11, effect, container));
                return unitValue;
        }
    }
}
