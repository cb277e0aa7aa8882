/*
 * Converter whose encode always throws, so it rejects every value it is given.
 */
package unnamed;

public final class UnsupportedTypeAdapter implements Converter {
   public static final UnsupportedTypeAdapter INSTANCE = new UnsupportedTypeAdapter();

   static {
      Class<ConfigMessage> messageClass = ConfigMessage.class;
      ConfigLevel level = ConfigLevel.DEFAULT;
      MapBuilder.build(MapBuilder.of(messageClass, new ProtoFieldSpec(1, level)));
      Class<ConfigMessage> secondMessageClass = ConfigMessage.class;
      ConfigLevel secondLevel = ConfigLevel.DEFAULT;
      MapBuilder.build(MapBuilder.of(secondMessageClass, new ProtoFieldSpec(2, secondLevel)));
   }

   @Override
   public final void encode(Object value, Object context) {
      // A null value raises NullPointerException through throw null; any other value raises
      // ClassCastException.
      if (value == null) {
         ConverterContext converterContext = (ConverterContext) context;
         throw null;
      }
      throw new ClassCastException();
   }
}
