/*
 * Loading the class registers four EventType descriptors with EventBus, numbered 1 to 4 and using
 * the default delivery mode, and exposes a shared INSTANCE as an ObjectEncoder2. INSTANCE is
 * created before the registrations, because static initializers run in textual order.
 */
package unnamed;

public final class Lb5ConfigRegistrar implements ObjectEncoder2 {
   public static final Lb5ConfigRegistrar INSTANCE = new Lb5ConfigRegistrar();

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
      // Runs once, when the class is first initialized. Each step wraps the next number in a
      // Descriptor, turns it into a typed descriptor for EventType through
      // EventBus.buildTypedDescriptor and registers it, in order 1, 2, 3, 4.
      Class type1 = EventType.class;
      DeliveryMode mode1 = DeliveryMode.DEFAULT;
      Descriptor entry1 = new Descriptor(1, mode1);
      TypedDescriptor descriptor1 = EventBus.buildTypedDescriptor(type1, entry1);
      EventBus.register(descriptor1);
      Class type2 = EventType.class;
      DeliveryMode mode2 = DeliveryMode.DEFAULT;
      Descriptor entry2 = new Descriptor(2, mode2);
      TypedDescriptor descriptor2 = EventBus.buildTypedDescriptor(type2, entry2);
      EventBus.register(descriptor2);
      Class type3 = EventType.class;
      DeliveryMode mode3 = DeliveryMode.DEFAULT;
      Descriptor entry3 = new Descriptor(3, mode3);
      TypedDescriptor descriptor3 = EventBus.buildTypedDescriptor(type3, entry3);
      EventBus.register(descriptor3);
      Class type4 = EventType.class;
      DeliveryMode mode4 = DeliveryMode.DEFAULT;
      Descriptor entry4 = new Descriptor(4, mode4);
      TypedDescriptor descriptor4 = EventBus.buildTypedDescriptor(type4, entry4);
      EventBus.register(descriptor4);
   }
}
