/*
 * Singleton value encoder. Class initialization first creates INSTANCE, then builds two EventBus
 * properties, numbered 1 and 2, with default options.
 */
package unnamed;

public final class ClassAdapterRegistrar implements ValueEncoder {
    public static final ClassAdapterRegistrar INSTANCE = new ClassAdapterRegistrar();

    static {
        EventBus.build(EventBus.withProperty(FieldOptions.class, new ConfigEntry(1, DefaultOption.DEFAULT)));
        EventBus.build(EventBus.withProperty(FieldOptions.class, new ConfigEntry(2, DefaultOption.DEFAULT)));
    }

    // Every call fails: a null value throws NullPointerException, any other value ClassCastException.
    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // The cast runs before the throw, so a null value whose context is not an
            // EncoderContext throws ClassCastException instead.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
