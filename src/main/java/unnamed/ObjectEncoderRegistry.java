/*
 * Singleton encoder whose class initializer registers three FieldOptions configurations through
 * EventBus, with tags 3, 4 and 5, each using DefaultOption.DEFAULT.
 */
package unnamed;

public final class ObjectEncoderRegistry implements ObjectEncoder2 {
    /**
     * INSTANCE is created before the static block runs, because static initializers execute in
     * textual order.
     */
    public static final ObjectEncoderRegistry INSTANCE = new ObjectEncoderRegistry();

    static {
        EventBus.register(EventBus.configure(FieldOptions.class, new ConfigEntry(3, DefaultOption.DEFAULT)));
        EventBus.register(EventBus.configure(FieldOptions.class, new ConfigEntry(4, DefaultOption.DEFAULT)));
        EventBus.register(EventBus.configure(FieldOptions.class, new ConfigEntry(5, DefaultOption.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            ValueHolder holder = (ValueHolder) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
