/*
 * Registers two EventType descriptors on EventBus when the class loads, ids 1 and 2, both with
 * default delivery, and exposes one shared INSTANCE. accept never returns normally. With a null
 * payload it casts output to ValueHolder and executes throw null, which raises
 * NullPointerException. Any other payload raises ClassCastException.
 */
package unnamed;

public final class EventRegistrar implements ObjectEncoder2 {

    public static final EventRegistrar INSTANCE = new EventRegistrar();

    static {
        Class<EventType> optDef1 = EventType.class;
        DeliveryMode optDelivery1 = DeliveryMode.DEFAULT;
        Descriptor schema1 = new Descriptor(1, optDelivery1);
        EventBus.register(EventBus.bind(optDef1, schema1));

        Class<EventType> optDef2 = EventType.class;
        DeliveryMode optDelivery2 = DeliveryMode.DEFAULT;
        Descriptor schema2 = new Descriptor(2, optDelivery2);
        EventBus.register(EventBus.bind(optDef2, schema2));
    }

    @Override
    public final void accept(Object payload, Object output) {
        if (payload == null) {
            ValueHolder optValue = (ValueHolder) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
