/*
 * Value class wrapping an int flash mode. Equality and hashing use only value, so instances with
 * the same number are interchangeable. VALUES holds modes 0, 1 and 2, built through
 * MessageWrapper.listOf.
 */
package unnamed;

import java.util.List;

public final class FlashMode {
   public static final List VALUES = MessageWrapper.listOf(new FlashMode[]{new FlashMode(0), new FlashMode(1), new FlashMode(2)});
   public final int value;

   public FlashMode(int value) {
      this.value = value;
   }

   @Override
   public final boolean equals(Object other) {
      // Anything that is not a FlashMode, null included, yields false.
      boolean result;
      if (other instanceof FlashMode) {
         int otherValue = ((FlashMode)other).value;
         if (this.value == otherValue) {
            result = true;
            return result;
         }
      }

      result = false;
      return result;
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.value);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("FlashMode(value=");
      builder.append(this.value);
      builder.append(")");
      return builder.toString();
   }
}
