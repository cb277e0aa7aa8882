/*
 * Exposes one shared INSTANCE. Its class initializer builds two EventBus properties keyed by
 * EventType, with descriptors 1 and 2. accept never returns normally.
 */
package unnamed;

public final class ConfigRegistrar2 implements ObjectEncoder2 {

    public static final ConfigRegistrar2 INSTANCE = new ConfigRegistrar2();

    static {
        EventBus.build(
            EventBus.withProperty(
                EventType.class,
                new Descriptor(
                    1,
                    DeliveryMode.DEFAULT)));
        EventBus.build(
            EventBus.withProperty(
                EventType.class,
                new Descriptor(
                    2,
                    DeliveryMode.DEFAULT)));
    }

    @Override
    public final void accept(Object object, Object value) {
        // A null object casts value to ValueHolder and then throws NullPointerException through
        // throw null; any non-null object throws ClassCastException.
        if (object == null) {
            ValueHolder holder = (ValueHolder) value;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
