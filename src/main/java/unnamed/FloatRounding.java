package unnamed;

public abstract class FloatRounding {
   // Shifting by 16384 before truncating floors values down to -16384 without calling Math.floor.
   public static int roundToInt(float value) {
      // Example: -2.5f gives 16381.5, truncated to 16381, minus 16384 is -3.
      return (int) (value + 16384.0) - 16384;
   }
}
