/*
 * On class initialization registers five descriptors, numbered 1 to 5, for EventType with
 * DeliveryMode.DEFAULT through EventBus.describe and EventBus.register; INSTANCE is the shared
 * encoder.
 */
package unnamed;

public final class TypeRegistrar2 implements ObjectEncoder2 {
  public static final TypeRegistrar2 INSTANCE = new TypeRegistrar2();

  static {
    // Static initializers run in textual order, so INSTANCE exists before these registrations, and
    // the block runs once when the class is first initialized.
    final Class<EventType> type = EventType.class;
    final DeliveryMode mode = DeliveryMode.DEFAULT;
    // Each descriptor carries its number and mode; the five blocks differ only in that number, so
    // adding one means another describe and register pair.
    final Descriptor descriptor = new Descriptor(1, mode);
    EventBus.register(
        EventBus.describe(
            type,
            descriptor));

    final Class<EventType> value2Type = EventType.class;
    final DeliveryMode value2Mode = DeliveryMode.DEFAULT;
    final Descriptor value2Descriptor = new Descriptor(2, value2Mode);
    EventBus.register(
        EventBus.describe(
            value2Type,
            value2Descriptor));

    final Class<EventType> value3Type = EventType.class;
    final DeliveryMode value3Mode = DeliveryMode.DEFAULT;
    final Descriptor value3Descriptor = new Descriptor(3, value3Mode);
    EventBus.register(
        EventBus.describe(
            value3Type,
            value3Descriptor));

    final Class<EventType> value4Type = EventType.class;
    final DeliveryMode value4Mode = DeliveryMode.DEFAULT;
    final Descriptor value4Descriptor = new Descriptor(4, value4Mode);
    EventBus.register(
        EventBus.describe(
            value4Type,
            value4Descriptor));

    final Class<EventType> value5Type = EventType.class;
    final DeliveryMode value5Mode = DeliveryMode.DEFAULT;
    final Descriptor value5Descriptor = new Descriptor(5, value5Mode);
    EventBus.register(
        EventBus.describe(
            value5Type,
            value5Descriptor));
  }

  @Override
  public final void encode(Object obj, Object config) {
    if (obj == null) {
      ValueHolder valueHolder = (ValueHolder) config;
      throw new NullPointerException();
    }
    throw new ClassCastException();
  }
}
