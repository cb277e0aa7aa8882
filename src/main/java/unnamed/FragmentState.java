/*
 * Holds one fragment entry: the androidx.fragment.app.o in fragment, its container id, the initial
 * and current lifecycle states, four animation ids and an added flag. The three-argument
 * constructor sets added to true and the two-argument constructor sets it to false; both start
 * both states at RESUMED. The no-argument constructor leaves the states null, the ids zero and
 * added false.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public final class FragmentState {
    public int containerId;
    public androidx.fragment.app.o fragment;
    public Lifecycle.State currentState;
    public Lifecycle.State initialState;
    public int enterAnim;
    public int exitAnim;
    public int popEnterAnim;
    public int popExitAnim;
    public boolean added;

    public FragmentState(int i, androidx.fragment.app.o oVar, int containerVisible) {
        this.containerId = i;
        this.fragment = oVar;
        this.added = true;
        Lifecycle.State state = Lifecycle.State.RESUMED;
        this.initialState = state;
        this.currentState = state;
    }

    public FragmentState(){}
    public FragmentState(androidx.fragment.app.o oVar, int i) {
        this.containerId = i;
        this.fragment = oVar;
        this.added = false;
        Lifecycle.State state = Lifecycle.State.RESUMED;
        this.initialState = state;
        this.currentState = state;
    }
}
