/*
 * Shared ValueEncoder instance; loading the class turns two FieldTag maps, for tags 1 and 2 with
 * the DEFAULT encoding, into tag properties through TagMaps.
 */
package unnamed;

public final class ObjectEncoder implements ValueEncoder {

   public static final ObjectEncoder INSTANCE = new ObjectEncoder();

   static {
      Class<FieldTag> type = FieldTag.class;
      FieldEncoding pb = FieldEncoding.DEFAULT;
      TagMaps.toTagProperties(TagMaps.fieldTagMap(type, new FieldTagImpl(1, pb)));
      type = FieldTag.class;
      pb = FieldEncoding.DEFAULT;
      TagMaps.toTagProperties(TagMaps.fieldTagMap(type, new FieldTagImpl(2, pb)));
   }

   @Override
   public void encode(final Object object, final Object ctx) {
      if (object == null) {
         ValueHolder valueHolder = (ValueHolder)ctx;
         throw null;
      }
      throw new ClassCastException();
   }
}
