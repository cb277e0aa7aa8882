package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

/** View operations a transition needs (ViewPropertyAccessor2). */
public abstract class ViewTransitionOps {
    public abstract float getTransitionAlpha(View view);

    public abstract void setTransitionAlpha(View view, float alpha);

    public abstract void setLeftTopRightBottom(View view, int left, int top, int right, int bottom);

    public abstract void setTransitionVisibility(View view, int visibility);

    public abstract void transformMatrixToGlobal(View view, Matrix matrix);

    public abstract void transformMatrixToLocal(ViewGroup parent, Matrix matrix);
}
