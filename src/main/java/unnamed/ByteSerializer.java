/*
 * Serializer for byte values: decode reads one byte, encode narrows a Number to a byte and
 * descriptor returns the shared BYTE_DESCRIPTOR.
 */
package unnamed;

public final class ByteSerializer implements DecoderContext {
  public static final ByteSerializer INSTANCE = new ByteSerializer();
  public static final PrimitiveDescriptor BYTE_DESCRIPTOR =
      new PrimitiveDescriptor("kotlin.Byte", PrimitiveKind.BYTE);

  @Override
  public final Object decode(AbstractDecoder decoder) {
    return decoder.decodeByte();
  }

  @Override
  public final void encode(Encoder encoder, Object value) {
    // An Integer 300 is written as 44, since byteValue keeps only the low eight bits; a value that
    // is not a Number fails the cast.
    encoder.encodeByte(((Number) value).byteValue());
  }

  @Override
  public final SerialDescriptor descriptor() {
    return BYTE_DESCRIPTOR;
  }
}
