/*
 * Maps each Bitmap.CompressFormat ordinal to a switch case number: PNG to 1, WEBP to 2, and every
 * other format stays 0.
 */
package unnamed;

import android.graphics.Bitmap;

public abstract class BitmapCompressFormatMap {

   public static final int[] $SwitchMap$android$graphics$Bitmap$CompressFormat;

   static {
      int[] mapping = new int[Bitmap.CompressFormat.values().length];
      // If a constant is missing at run time, the NoSuchFieldError is swallowed and that slot
      // stays 0.
      try {
         mapping[Bitmap.CompressFormat.PNG.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         mapping[Bitmap.CompressFormat.WEBP.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$graphics$Bitmap$CompressFormat = mapping;
   }

}
