/*
 * Class initialization registers six FieldOptions descriptors with EventBus, numbered 1 through 6
 * with the default option, and exposes a shared INSTANCE as an ObjectEncoder2.
 */
package unnamed;

public final class X85ConfigRegistrar implements ObjectEncoder2 {
   /**
    * Created before the static block below runs, because static initializers execute in textual
    * order.
    */
   public static final X85ConfigRegistrar INSTANCE = new X85ConfigRegistrar();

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
      // Each group builds a ConfigEntry with the next number and DefaultOption.DEFAULT, turns it
      // into a FieldOptions descriptor through EventBus.buildDescriptor and registers it. The
      // groups run in order 1 to 6, once per class initialization.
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
      Class type5 = FieldOptions.class;
      DefaultOption option5 = DefaultOption.DEFAULT;
      ConfigEntry entry5 = new ConfigEntry(5, option5);
      FieldDescriptor descriptor5 = EventBus.buildDescriptor(type5, entry5);
      EventBus.register(descriptor5);
      Class type6 = FieldOptions.class;
      DefaultOption option6 = DefaultOption.DEFAULT;
      ConfigEntry entry6 = new ConfigEntry(6, option6);
      FieldDescriptor descriptor6 = EventBus.buildDescriptor(type6, entry6);
      EventBus.register(descriptor6);
   }
}
