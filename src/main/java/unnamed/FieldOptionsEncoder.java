/*
 * Singleton encoder for FieldOptions. When the class initializes, it registers five EventBus
 * entries for FieldOptions, numbered 1 to 5, each with DefaultOption.DEFAULT. encode produces no
 * output: a null value ends in the NullPointerException raised by throw null, and any other value
 * ends in a ClassCastException.
 */
package unnamed;

public final class FieldOptionsEncoder implements ObjectEncoder2 {
    public static final FieldOptionsEncoder INSTANCE = new FieldOptionsEncoder();

    static {
        // These registrations run once, on the first use of the class, for example the first read
        // of INSTANCE.
        DefaultOption option = DefaultOption.DEFAULT;
        EventBus.register(EventBus.entryFor(FieldOptions.class, new ConfigEntry(1, option)));
        DefaultOption option2 = DefaultOption.DEFAULT;
        EventBus.register(EventBus.entryFor(FieldOptions.class, new ConfigEntry(2, option2)));
        DefaultOption option3 = DefaultOption.DEFAULT;
        EventBus.register(EventBus.entryFor(FieldOptions.class, new ConfigEntry(3, option3)));
        DefaultOption option4 = DefaultOption.DEFAULT;
        EventBus.register(EventBus.entryFor(FieldOptions.class, new ConfigEntry(4, option4)));
        DefaultOption option5 = DefaultOption.DEFAULT;
        EventBus.register(EventBus.entryFor(FieldOptions.class, new ConfigEntry(5, option5)));
    }

    @Override
    public final void encode(Object value, Object output) {
        if (value == null) {
            ValueHolder holder = (ValueHolder) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
