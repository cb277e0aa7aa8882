package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each method forwards directly to the platform View or ViewGroup call for transition alpha,
 * visibility, bounds and matrix mapping. No state is kept.
 */
public final class ViewPropertyAccessor2 extends ViewTransitionOps {
    @Override
    public final float a(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void b(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final void c(View view, int left, int top, int right, int bottom) {
        // Sets all four edges in one call instead of four separate setters.
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public final void d(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public final void e(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void f(ViewGroup parent, Matrix matrix) {
        parent.transformMatrixToLocal(matrix);
    }
}
