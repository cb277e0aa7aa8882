/*
 * Singleton ObjectEncoder2 whose class initialization binds EventType four times on EventBus, with
 * descriptor ids 1 through 4 and DeliveryMode.DEFAULT. encode never returns normally: a null value
 * ends in a NullPointerException and any other value in a ClassCastException.
 */
package unnamed;

public final class TypeRegistry implements ObjectEncoder2 {
    public static final TypeRegistry INSTANCE = new TypeRegistry();

    static {
        EventBus.register(EventBus.bind(EventType.class, new Descriptor(1, DeliveryMode.DEFAULT)));
        EventBus.register(EventBus.bind(EventType.class, new Descriptor(2, DeliveryMode.DEFAULT)));
        EventBus.register(EventBus.bind(EventType.class, new Descriptor(3, DeliveryMode.DEFAULT)));
        EventBus.register(EventBus.bind(EventType.class, new Descriptor(4, DeliveryMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object target) {
        if (value == null) {
            ValueHolder holder = (ValueHolder) target;
            throw null;
        }

        throw new ClassCastException();
    }
}
