/*
 * Singleton value whose instances all equal one another and hash to 0. Class initialization
 * creates INSTANCE and registers 0, 1 and 2 with Numbers.
 */
package unnamed;

public final class UnitValue {
   public static final UnitValue INSTANCE;

   static {
      UnitValue instance = new UnitValue();
      INSTANCE = instance;
      Numbers.register(0);
      Numbers.register(1);
      Numbers.register(2);
   }

   @Override
   public final boolean equals(final Object o) {
      if(this == o)
         return true;
      if(!(o instanceof UnitValue))
         return false;
      return true;
   }

   @Override
   public final int hashCode() {
      return 0;
   }
}
