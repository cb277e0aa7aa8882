/*
 * Registers five encoding properties for AlphaEvent with EventBus when the class is initialized.
 * They are numbered 1 to 5 and all use the DEFAULT encoding type. The class also exposes one
 * shared INSTANCE as a BindingHandler.
 */
package unnamed;

public final class GammaBindingRegistrar implements BindingHandler {
    public static final GammaBindingRegistrar INSTANCE = new GammaBindingRegistrar();

    static {
        // Executes once at class initialization. Each pair of locals builds one property through
        // EventBus.property, which is then passed to EventBus.register.
        Class<AlphaEvent> eventClass = AlphaEvent.class;
        EncodingType encodingType = EncodingType.DEFAULT;
        EventBus.register(EventBus.property(eventClass, new EncodingConfig(1, encodingType)));
        Class<AlphaEvent> eventClass2 = AlphaEvent.class;
        EncodingType encodingType2 = EncodingType.DEFAULT;
        EventBus.register(EventBus.property(eventClass2, new EncodingConfig(2, encodingType2)));
        Class<AlphaEvent> eventClass3 = AlphaEvent.class;
        EncodingType encodingType3 = EncodingType.DEFAULT;
        EventBus.register(EventBus.property(eventClass3, new EncodingConfig(3, encodingType3)));
        Class<AlphaEvent> eventClass4 = AlphaEvent.class;
        EncodingType encodingType4 = EncodingType.DEFAULT;
        EventBus.register(EventBus.property(eventClass4, new EncodingConfig(4, encodingType4)));
        Class<AlphaEvent> eventClass5 = AlphaEvent.class;
        EncodingType encodingType5 = EncodingType.DEFAULT;
        EventBus.register(EventBus.property(eventClass5, new EncodingConfig(5, encodingType5)));
    }

    @Override
    public final void handle(Object value, Object context) {
        // handle never completes normally: a null value throws NullPointerException and any other
        // value throws ClassCastException.
        if (value == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
