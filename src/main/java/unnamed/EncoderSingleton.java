/*
 * Shared ValueEncoder instance; loading the class feeds TagMaps an EventFieldTag map for tag 1
 * with the DEFAULT encoding and converts it into tag properties.
 */
package unnamed;

public final class EncoderSingleton implements ValueEncoder {

   public static final EncoderSingleton INSTANCE = new EncoderSingleton();

   static {
      Class<EventFieldTag> type = EventFieldTag.class;
      EventFieldEncoding encoding = EventFieldEncoding.DEFAULT;
      TagMaps.toTagProperties(TagMaps.eventFieldTagMap(type, new EventFieldTagImpl(1, encoding)));
   }

   @Override
   public void encode(Object object, Object ctx) {
      if (object == null) {
         ValueHolder valueHolder = (ValueHolder)ctx;
         throw null;
      }
      throw new ClassCastException();
   }
}
