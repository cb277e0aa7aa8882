/*
 * Predicate that checks a gesture-related value against a fixed int target and picks the static
 * helper by kind: 0 for QTILActions, 1 for QTILGestureContexts and any other value for
 * QTILGestures.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.gestures.QTILActions;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.gestures.QTILGestureContexts;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.gestures.QTILGestures;

import java.util.function.Predicate;

public final class GestureMatcher implements Predicate {
   public final int kind;
   public final int target;

   /**
    * The parameters come in the order target then kind, the reverse of the field order, so callers
    * must not swap them.
    */
   public GestureMatcher(int target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final boolean test(Object value) {
      int kind = this.kind;
      int target = this.target;
      switch(kind) {
      case 0:
         return QTILActions.a(target, (QTILActions)value);
      case 1:
         return QTILGestureContexts.a(target, (QTILGestureContexts)value);
      default:
         return QTILGestures.a(target, (QTILGestures)value);
      }
   }

}
