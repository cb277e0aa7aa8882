/*
 * Serializer for byte arrays that decodes into a growable builder and encodes element by element
 * through the byte serializer it was built with.
 */
package unnamed;

public final class ByteArraySerializer extends AbstractSerializer {
   public static final ByteArraySerializer INSTANCE = new ByteArraySerializer(ByteSerializer.INSTANCE);

   public ByteArraySerializer(Serializer primitiveSerializer) {
      super(primitiveSerializer);
   }

   @Override
   public final int collectionSize(Object value) {
      byte[] bytes = (byte[]) value;
      // getClass() forces a NullPointerException on a null array before it is used; the other
      // methods use the same idiom.
      bytes.getClass();
      return bytes.length;
   }

   @Override
   public final void readElement(AbstractDecoder decoder, int index, Object builder) {
      ByteArrayBuilder byteBuilder = (ByteArrayBuilder) builder;
      byteBuilder.getClass();
      byte value = decoder.readByte();
      BuilderUtils.ensureExtraCapacity(byteBuilder);
      byte[] buffer = byteBuilder.buffer;
      int position = byteBuilder.position;
      // Position advances before the write, using the old value as the index: at position 3 the
      // byte goes to buffer[3] and position becomes 4.
      byteBuilder.position = position + 1;
      buffer[position] = value;
   }

   @Override
   public final Object toBuilder(Object value) {
      byte[] bytes = (byte[]) value;
      bytes.getClass();
      ByteArrayBuilder builder = new ByteArrayBuilder();
      builder.buffer = bytes;
      // Setting position to the array length makes later readElement calls append after the
      // existing bytes.
      builder.position = bytes.length;
      builder.ensureCapacity(10);
      return builder;
   }

   @Override
   public final Object empty() {
      return new byte[0];
   }

   @Override
   public final void writeContent(Encoder encoder, Object value, int size) {
      byte[] bytes = (byte[]) value;
      encoder.getClass();
      bytes.getClass();

      // Only the first size bytes are written, each preceded by its element index.
      for (int index = 0; index < size; ++index) {
         byte element = bytes[index];
         encoder.writeElementIndex(this.descriptor, index);
         encoder.writeByte(element);
      }

   }
}
