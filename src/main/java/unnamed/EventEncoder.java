/*
 * encode never returns normally: null input throws NullPointerException after the context is cast
 * to ValueHolder, and any other input throws ClassCastException. Loading the class registers
 * EventType with EventBus.
 */
package unnamed;

public final class EventEncoder implements ObjectEncoder2 {

   @Override
   public final void encode(Object obj, Object obj2) {
      if (obj == null) {
         // the cast still verifies the context type before failing
         ValueHolder valueHolder = (ValueHolder) obj2;
         throw null;
      }
      throw new ClassCastException();
   }

   public static final EventEncoder INSTANCE = new EventEncoder();

   static {
      EventBus.build(EventBus.of(EventType.class, new Descriptor(1, DeliveryMode.DEFAULT)));
   }

}
