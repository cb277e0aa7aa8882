/*
 * Registers three encoding properties for AlphaEvent with EventBus when the class is initialized,
 * numbered 1 to 3 and all using the DEFAULT encoding type. It also exposes one shared INSTANCE as
 * a BindingHandler.
 */
package unnamed;

public final class AlphaBindingRegistrar implements BindingHandler {
    public static final AlphaBindingRegistrar INSTANCE = new AlphaBindingRegistrar();

    static {
        // Runs once, when the class is first initialized. Each pair of locals feeds one
        // EventBus.register call.
        Class<AlphaEvent> eventClass = AlphaEvent.class;
        EncodingType encodingType = EncodingType.DEFAULT;
        EventBus.register(EventBus.property(eventClass, new EncodingConfig(1, encodingType)));
        Class<AlphaEvent> eventClass2 = AlphaEvent.class;
        EncodingType encodingType2 = EncodingType.DEFAULT;
        EventBus.register(EventBus.property(eventClass2, new EncodingConfig(2, encodingType2)));
        Class<AlphaEvent> eventClass3 = AlphaEvent.class;
        EncodingType encodingType3 = EncodingType.DEFAULT;
        EventBus.register(EventBus.property(eventClass3, new EncodingConfig(3, encodingType3)));
    }

    @Override
    public final void handle(Object value, Object context) {
        // handle never returns normally: a null value throws NullPointerException and any other
        // value throws ClassCastException.
        if (value == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
