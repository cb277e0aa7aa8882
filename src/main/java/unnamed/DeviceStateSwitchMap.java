package unnamed;

public abstract class DeviceStateSwitchMap {
   // maps each d70 ordinal to its switch case number
   public static final int[] $SwitchMap$unnamed$d70;

   static {
      int[] map = new int[d70.values().length];
      try {
         map[d70.CLOSED.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[d70.OPENING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[d70.OPEN.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[d70.CLOSING.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[d70.PENDING_OPEN.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$unnamed$d70 = map;
   }
}
