/*
 * ImageTarget that passes its size to the parent and discards every bitmap given to f.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapSink extends ImageTarget {
   public BitmapSink(int size) {
      super(size);
   }

   @Override
   public final void f(Bitmap bitmap) {
   }
}
