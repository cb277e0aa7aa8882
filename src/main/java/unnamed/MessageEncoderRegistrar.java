/*
 * Singleton ObjectEncoder2 whose static initializer makes two EventBus.build calls, passing
 * EventType descriptors numbered 1 and 2 with DeliveryMode.DEFAULT.
 */
package unnamed;

public final class MessageEncoderRegistrar implements ObjectEncoder2 {
    public static final MessageEncoderRegistrar instance = new MessageEncoderRegistrar();

    static {
        EventBus.build(
                EventBus.withDescriptor(
                        EventType.class,
                        new Descriptor(1, DeliveryMode.DEFAULT)
                )
        );
        EventBus.build(
                EventBus.withDescriptor(
                        EventType.class,
                        new Descriptor(2, DeliveryMode.DEFAULT)
                )
        );
    }

    @Override
    public final void accept(Object value, Object callback) {
        // accept always throws: a null value raises NullPointerException through throw null after
        // the cast, and any other value raises ClassCastException.
        if (value == null) {
            ValueHolder holder = (ValueHolder) callback;
            throw null;
        }
        throw new ClassCastException();
    }

}
