/*
 * Registers encoding properties 1 to 3 for AlphaEvent on EventBus at class initialization, each
 * with the DEFAULT encoding type. One shared INSTANCE serves as a BindingHandler.
 */
package unnamed;

public final class DeltaBindingRegistrar implements BindingHandler {
    public static final DeltaBindingRegistrar INSTANCE = new DeltaBindingRegistrar();

    static {
        // Runs a single time when the class initializes. Each local pair becomes one registered
        // EventBus property.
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
        // handle always throws: NullPointerException for a null value and ClassCastException for
        // any other value.
        if (value == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
