/*
 * Class initialization registers one FieldOptions descriptor, numbered 1 with the default option,
 * with EventBus. The shared INSTANCE exposed as an ObjectEncoder2 is built first, because static
 * initializers run in textual order.
 */
package unnamed;

public final class X85ConfigRegistrar3 implements ObjectEncoder2 {
   public static final X85ConfigRegistrar3 INSTANCE = new X85ConfigRegistrar3();

   @Override
   public final void encode(Object value, Object context) {
      if (value == null) {
         ValueHolder holder = (ValueHolder)context;
         throw null;
      } else {
         throw new ClassCastException();
      }
   }

   static {
      Class type1 = FieldOptions.class;
      DefaultOption option1 = DefaultOption.DEFAULT;
      ConfigEntry entry1 = new ConfigEntry(1, option1);
      FieldDescriptor descriptor1 = EventBus.buildDescriptor(type1, entry1);
      EventBus.register(descriptor1);
   }
}
