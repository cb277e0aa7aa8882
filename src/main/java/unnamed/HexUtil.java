/*
 * Renders a byte array as text with two hex digits per byte.
 */
package unnamed;

public abstract class HexUtil {
   /**
    * A null array gives "null" and an empty one gives "". Each byte becomes 0x, two lowercase
    * digits and a space, with negatives shown unsigned: {1, -1} gives "0x01 0xff ".
    */
   public static String toHexString(byte[] bytes) {
      if (bytes == null) {
         return "null";
      }
      StringBuilder builder = new StringBuilder(bytes.length * 2);
      for (int index = 0; index < bytes.length; index++) {
         builder.append(String.format("0x%02x ", bytes[index]));
      }
      return builder.toString();
   }
}
