/*
 * Registers five FieldOptions configuration entries, numbered 1 to 5 with the default option, when
 * the class is initialized, and offers one shared encoder whose encode call never returns
 * normally.
 */
package unnamed;

public final class FieldOptionsEncoder implements ObjectEncoder2 {
   public static final FieldOptionsEncoder INSTANCE = new FieldOptionsEncoder();

   @Override
   public final void encode(Object value, Object context) {
      // A null value ends in a NullPointerException from throw null, and any other value ends in a
      // ClassCastException.
      if (value == null) {
         ValueHolder holder = (ValueHolder) context;
         throw null;
      }

      throw new ClassCastException();
   }

   static {
      EncoderSetup.register(EncoderSetup.wrap(FieldOptions.class, new ConfigEntry(1, DefaultOption.DEFAULT)));
      EncoderSetup.register(EncoderSetup.wrap(FieldOptions.class, new ConfigEntry(2, DefaultOption.DEFAULT)));
      EncoderSetup.register(EncoderSetup.wrap(FieldOptions.class, new ConfigEntry(3, DefaultOption.DEFAULT)));
      EncoderSetup.register(EncoderSetup.wrap(FieldOptions.class, new ConfigEntry(4, DefaultOption.DEFAULT)));
      EncoderSetup.register(EncoderSetup.wrap(FieldOptions.class, new ConfigEntry(5, DefaultOption.DEFAULT)));
   }
}
