package unnamed;

import android.graphics.Bitmap;

/** Receives a loaded bitmap (BitmapSink). */
public abstract class ImageTarget {
    public final int size;

    public ImageTarget(int size) {
        this.size = size;
    }

    public abstract void f(Bitmap bitmap);
}
