/*
 * Singleton encoder whose accept throws in both branches. A null key throws NullPointerException
 * through throw null, after casting the value. Any other key throws ClassCastException.
 */
package unnamed;

public final class UnsupportedTypeHandler implements ObjectEncoder2 {
   public static final UnsupportedTypeHandler INSTANCE = new UnsupportedTypeHandler();

   @Override
   public final void accept(Object key, Object value) {
      if (key == null) {
         value = (ValueHolder)value;
         throw null;
      } else {
         throw new ClassCastException();
      }
   }

   static {
      jy2.v(jy2.p(ConfigType.class, new EncodingConfig(1, EncodingType.DEFAULT)));
   }
}
