/*
 * Forwards each transition operation straight to the View or ViewGroup platform method of the same
 * name, with no fallback. It therefore relies on those methods being present on the running
 * Android release.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public final class ViewPropertyAccessor2 extends ViewTransitionOps {
    @Override
    public final float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public final void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformMatrixToLocal(ViewGroup parent, Matrix matrix) {
        // The matrix is changed in place, mapping global coordinates into the given parent's local
        // ones.
        parent.transformMatrixToLocal(matrix);
    }
}
