/*
 * Immutable value pairing a crop rectangle with two child sizes. It is compared, hashed and
 * printed by all three fields.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Size;

public final class PreferredChildSize {

   public final Rect cropRectBeforeScaling;

   public final Size childSizeToScale;

   public final Size originalSelectedChildSize;

   public PreferredChildSize(
         Rect cropRectBeforeScaling,
         Size childSizeToScale,
         Size originalSelectedChildSize
   ) {
      super();
      this.cropRectBeforeScaling = cropRectBeforeScaling;
      this.childSizeToScale = childSizeToScale;
      this.originalSelectedChildSize = originalSelectedChildSize;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      // The crop Rect is compared with equals, while both sizes go through EqualityUtils.areEqual,
      // and all three must match.
      if (o instanceof PreferredChildSize pcs) {
         return cropRectBeforeScaling.equals(pcs.cropRectBeforeScaling) && EqualityUtils.areEqual(childSizeToScale, pcs.childSizeToScale) && EqualityUtils.areEqual(originalSelectedChildSize, pcs.originalSelectedChildSize);
      }
      return false;
   }

   @Override
   public int hashCode() {
      // Each field must be non-null here because hashCode is called on each one. The result is
      // 961*h1 + 31*h2 + h3 with int overflow wrapping, so h1=1, h2=2, h3=3 gives 1026.
      int result = cropRectBeforeScaling.hashCode();
      result = 31 * result + childSizeToScale.hashCode();
      result = 31 * result + originalSelectedChildSize.hashCode();
      return result;
   }

   @Override
   public String toString() {
      return "PreferredChildSize(cropRectBeforeScaling=" + cropRectBeforeScaling + ", childSizeToScale=" + childSizeToScale + ", originalSelectedChildSize=" + originalSelectedChildSize + ')';
   }
}
