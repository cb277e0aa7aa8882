/*
 * Fills the table once at class load with case numbers 1 to 5 for CLOSED, OPENING, OPEN, CLOSING
 * and PENDING_OPEN; any slot left unset stays 0, which no case uses.
 */
package unnamed;

public abstract class DeviceStateSwitchMap {
   // maps each ConnectionState3 ordinal to its switch case number
   public static final int[] $SwitchMap$unnamed$d70;

   static {
      int[] map = new int[ConnectionState3.values().length];
      // Each entry is guarded on its own, so a constant absent from ConnectionState3 at run time
      // throws NoSuchFieldError and skips only its own slot.
      try {
         map[ConnectionState3.CLOSED.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[ConnectionState3.OPENING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[ConnectionState3.OPEN.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[ConnectionState3.CLOSING.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[ConnectionState3.PENDING_OPEN.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$unnamed$d70 = map;
   }
}
