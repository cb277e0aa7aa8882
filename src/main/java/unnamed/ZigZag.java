/*
 * Decodes zig-zag integers: 3 becomes -2, 4 becomes 2 and 1 becomes -1.
 */
package unnamed;

public abstract class ZigZag {
   public static int decode(int value) {
      return value >>> 1 ^ -(value & 1);
   }
}
