/*
 * Reads and writes one float property of a View chosen by the property code: 0 alpha, 1 scaleX, 2
 * scaleY, 3 rotation, 4 rotationX, and any other value rotationY. getValue and setValue share this
 * mapping, so a value read from a target is written back to the same property. The target must
 * really be a View, or the cast throws ClassCastException.
 */
package unnamed;

import android.view.View;

public final class ViewPropertyAccessor extends PropertyBase {
   public final int property;

   public ViewPropertyAccessor(int property) {
      super();
      this.property = property;
   }

   @Override
   public final float getValue(PropertyTarget target) {
      switch(this.property) {
      case 0:
         return ((View)target).getAlpha();
      case 1:
         return ((View)target).getScaleX();
      case 2:
         return ((View)target).getScaleY();
      case 3:
         return ((View)target).getRotation();
      case 4:
         return ((View)target).getRotationX();
      default:
         return ((View)target).getRotationY();
      }
   }

   @Override
   public final void setValue(PropertyTarget target, float value) {
      switch(this.property) {
      case 0:
         ((View)target).setAlpha(value);
         break;
      case 1:
         ((View)target).setScaleX(value);
         break;
      case 2:
         ((View)target).setScaleY(value);
         break;
      case 3:
         ((View)target).setRotation(value);
         break;
      case 4:
         ((View)target).setRotationX(value);
         break;
      default:
         ((View)target).setRotationY(value);
      }

   }
}
