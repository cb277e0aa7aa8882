/*
 * Class initialization registers four FieldOptions descriptors with EventBus, numbered 1 through 4
 * with the default option, and exposes a shared INSTANCE as an ObjectEncoder2.
 */
package unnamed;

public final class X85ConfigRegistrar2 implements ObjectEncoder2 {
   /**
    * Created before the static block below runs, because static initializers execute in textual
    * order.
    */
   public static final X85ConfigRegistrar2 INSTANCE = new X85ConfigRegistrar2();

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
      // Each group wraps the next number and DefaultOption.DEFAULT in a ConfigEntry, builds a
      // FieldOptions descriptor from it and registers it, in order 1 to 4, once per class load.
      Class type1 = FieldOptions.class;
      DefaultOption option1 = DefaultOption.DEFAULT;
      ConfigEntry entry1 = new ConfigEntry(1, option1);
      FieldDescriptor descriptor1 = EventBus.buildDescriptor(type1, entry1);
      EventBus.register(descriptor1);
      Class type2 = FieldOptions.class;
      DefaultOption option2 = DefaultOption.DEFAULT;
      ConfigEntry entry2 = new ConfigEntry(2, option2);
      FieldDescriptor descriptor2 = EventBus.buildDescriptor(type2, entry2);
      EventBus.register(descriptor2);
      Class type3 = FieldOptions.class;
      DefaultOption option3 = DefaultOption.DEFAULT;
      ConfigEntry entry3 = new ConfigEntry(3, option3);
      FieldDescriptor descriptor3 = EventBus.buildDescriptor(type3, entry3);
      EventBus.register(descriptor3);
      Class type4 = FieldOptions.class;
      DefaultOption option4 = DefaultOption.DEFAULT;
      ConfigEntry entry4 = new ConfigEntry(4, option4);
      FieldDescriptor descriptor4 = EventBus.buildDescriptor(type4, entry4);
      EventBus.register(descriptor4);
   }
}
