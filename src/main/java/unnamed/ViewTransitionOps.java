package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

/** View operations a transition needs (ViewPropertyAccessor2). */
public abstract class ViewTransitionOps {
    public abstract float a(View view);

    public abstract void b(View view, float alpha);

    public abstract void c(View view, int left, int top, int right, int bottom);

    public abstract void d(View view, int visibility);

    public abstract void e(View view, Matrix matrix);

    public abstract void f(ViewGroup parent, Matrix matrix);
}
