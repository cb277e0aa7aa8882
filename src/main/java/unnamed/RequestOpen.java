/*
 * Immutable value holding an open request's virtual camera, shared camera id list, graph listener
 * and foreground observer, plus a prewarm flag fixed at false that appears only in hashCode and
 * toString.
 */
package unnamed;

import java.util.List;

public final class RequestOpen extends Equatable {
   public final VirtualCamera virtualCamera;
   public final List sharedCameraIds;
   public final GraphListener graphListener;
   public final ForegroundObserver foregroundObserver;

   public RequestOpen(VirtualCamera virtualCamera, List sharedCameraIds, GraphListener graphListener, ForegroundObserver foregroundObserver) {
      this.virtualCamera = virtualCamera;
      this.sharedCameraIds = sharedCameraIds;
      this.graphListener = graphListener;
      this.foregroundObserver = foregroundObserver;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      // Camera, listener and observer are compared by reference and only the id list by equals, so
      // two requests built with equal but distinct listener objects are unequal.
      if (other instanceof RequestOpen) {
         RequestOpen that = (RequestOpen) other;
         if (this.virtualCamera != that.virtualCamera) {
            return false;
         }
         if (this.sharedCameraIds.equals(that.sharedCameraIds)) {
            if (this.graphListener != that.graphListener) {
               return false;
            }
            return this.foregroundObserver == that.foregroundObserver;
         }
      }
      return false;
   }

   @Override
   public final int hashCode() {
      // Every field is dereferenced here, so a null field makes hashCode throw
      // NullPointerException; each step multiplies the running total by 31 before the next field's
      // hash is added.
      int result = this.virtualCamera.hashCode() * 31;
      result = (this.sharedCameraIds.hashCode() + result) * 31;
      // isPrewarm is always false
      int withPrewarm = CommonHelpers.hashBoolean((this.graphListener.hashCode() + result) * 31, 31, false);
      return this.foregroundObserver.hashCode() + withPrewarm;
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("RequestOpen(virtualCamera=");
      sb.append(this.virtualCamera);
      sb.append(", sharedCameraIds=");
      sb.append(this.sharedCameraIds);
      sb.append(", graphListener=");
      sb.append(this.graphListener);
      sb.append(", isPrewarm=");
      sb.append(false);
      sb.append(", isForegroundObserver=");
      sb.append(this.foregroundObserver);
      sb.append(")");
      return sb.toString();
   }
}
