/*
 * Holds a list of z74 segments that must not overlap: the constructor walks the list and
 * Assertions.checkArgument rejects it at the first overlap found, while equals, hashCode and
 * toString all defer to the list.
 */
package unnamed;

import java.util.ArrayList;

public final class SlowMotionSegments implements PayloadProvider {
   public final ArrayList segments;

   public SlowMotionSegments(ArrayList segments) {
      // The list is stored as given, so later changes to it are not checked.
      this.segments = segments;
      boolean overlapping = false;
      if (!segments.isEmpty()) {
         long previousEnd = ((z74)segments.get(0)).b;
         for (int i = 1; i < segments.size(); i++) {
            // Only neighbours are compared, so order matters: (a 0, b 10) then (a 10, b 20) passes
            // because 10 is not below 10, while (a 0, b 10) then (a 5, b 20) fails.
            if (((z74)segments.get(i)).a < previousEnd) {
               overlapping = true;
               break;
            }

            previousEnd = ((z74)segments.get(i)).b;
         }
      }

      Assertions.checkArgument(!overlapping);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && SlowMotionSegments.class == other.getClass()) {
         SlowMotionSegments otherSegments = (SlowMotionSegments)other;
         return this.segments.equals(otherSegments.segments);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.segments.hashCode();
   }

   @Override
   public final String toString() {
      return "SlowMotion: segments=" + this.segments;
   }
}
