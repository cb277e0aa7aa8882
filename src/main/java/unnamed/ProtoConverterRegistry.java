/*
 * Singleton encoder whose static initialiser registers four ConfigType field descriptors, tags 1
 * to 4, all with default encoding. accept has no normal return: it throws on every input.
 */
package unnamed;

public final class ProtoConverterRegistry implements ObjectEncoder2 {

    public static final ProtoConverterRegistry INSTANCE = new ProtoConverterRegistry();

    // Registers descriptors for the tags 1 to 4
    static {
        FieldRegistry.register(FieldRegistry.entry(ConfigType.class, new EncodingConfig(1, EncodingType.DEFAULT)));
        FieldRegistry.register(FieldRegistry.entry(ConfigType.class, new EncodingConfig(2, EncodingType.DEFAULT)));
        FieldRegistry.register(FieldRegistry.entry(ConfigType.class, new EncodingConfig(3, EncodingType.DEFAULT)));
        FieldRegistry.register(FieldRegistry.entry(ConfigType.class, new EncodingConfig(4, EncodingType.DEFAULT)));
    }

    @Override
    public final void accept(Object input, Object holder) {
        if (input == null) {
            // The cast runs first, so a holder that is not a ValueHolder throws ClassCastException
            // even when input is null.
            ValueHolder valueHolder = (ValueHolder) holder;
            // Throwing null raises NullPointerException.
            throw null;
        }
        // Any non-null input ends here with ClassCastException.
        throw new ClassCastException();
    }
}
