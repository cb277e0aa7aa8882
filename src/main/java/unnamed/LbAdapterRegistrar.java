/*
 * Singleton value encoder. Class initialization assigns INSTANCE first, then builds six tagged
 * EventBus properties numbered 1 through 6, all with the default delivery mode.
 */
package unnamed;

public final class LbAdapterRegistrar implements ValueEncoder {
    public static final LbAdapterRegistrar INSTANCE;

    static {
        LbAdapterRegistrar lbAdapterRegistrar = new LbAdapterRegistrar();
        // Because INSTANCE is assigned before the registrations, it is already non-null while the
        // remaining static initializer runs.
        INSTANCE = lbAdapterRegistrar;
        EventBus.build(EventBus.withTaggedProperty(EventType.class, new Descriptor(1, DeliveryMode.DEFAULT)));
        EventBus.build(EventBus.withTaggedProperty(EventType.class, new Descriptor(2, DeliveryMode.DEFAULT)));
        EventBus.build(EventBus.withTaggedProperty(EventType.class, new Descriptor(3, DeliveryMode.DEFAULT)));
        EventBus.build(EventBus.withTaggedProperty(EventType.class, new Descriptor(4, DeliveryMode.DEFAULT)));
        EventBus.build(EventBus.withTaggedProperty(EventType.class, new Descriptor(5, DeliveryMode.DEFAULT)));
        EventBus.build(EventBus.withTaggedProperty(EventType.class, new Descriptor(6, DeliveryMode.DEFAULT)));
    }

    // Every call fails: a null value throws NullPointerException, any other value ClassCastException.
    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // The cast runs before the throw, so a null value whose context has another type ends
            // in ClassCastException.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
