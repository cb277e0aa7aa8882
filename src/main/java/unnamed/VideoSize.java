/*
 * Immutable width, height and pixel ratio with value equality; the two-argument constructor sets
 * the ratio to 1.0.
 */
package unnamed;

public final class VideoSize {
   /**
    * Shared 0 by 0 size with ratio 1.0.
    */
   public static final VideoSize ZERO = new VideoSize(0, 0);
   public final float pixelRatio;
   public final int width;
   public final int height;

   static {
      Numbers.toKey(0);
      Numbers.toKey(1);
      Numbers.toKey(3);
   }

   public VideoSize(float pixelRatio, int width, int height) {
      super();
      this.width = width;
      this.height = height;
      this.pixelRatio = pixelRatio;
   }

   public VideoSize(int width, int height) {
      this(1.0f, width, height);
   }

   @Override
   public final boolean equals(Object obj) {
      if(this == (obj)) {
         return true;
      }

      if(obj instanceof VideoSize) {
         // All three fields must match exactly, and pixelRatio is compared with float ==.
         return this.width == ((VideoSize)obj).width && this.height == ((VideoSize)obj).height && this.pixelRatio == ((VideoSize)obj).pixelRatio;
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // Example: width 2, height 3 and ratio 1.0 give ((2+217)*31+3)*31 = 210552, plus the ratio's
      // raw bits 1065353216, for 1065563768.
      return Float.floatToRawIntBits(this.pixelRatio) + (((this.width + 217) * 31 + this.height) * 31);
   }
}
