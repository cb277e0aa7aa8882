/*
 * Encoder object whose class initializer builds field descriptors for ConfigType at indices 1, 2
 * and 3, each with the DEFAULT encoding. Its apply method rejects every input with an exception.
 */
package unnamed;

public final class TypeRegistrar implements ObjectEncoder2 {

    public static final TypeRegistrar INSTANCE = new TypeRegistrar();

    static {
        // Runs once when the class loads, after INSTANCE is created, because static initializers
        // run in textual order.
        Class<ConfigType> clazz1 = ConfigType.class;
        EncodingType property3 = EncodingType.DEFAULT;
        FieldRegistry.build(FieldRegistry.describe(clazz1, new EncodingConfig(1, property3)));
        Class<ConfigType> clazz2 = ConfigType.class;
        EncodingType property4 = EncodingType.DEFAULT;
        FieldRegistry.build(FieldRegistry.describe(clazz2, new EncodingConfig(2, property4)));
        Class<ConfigType> clazz3 = ConfigType.class;
        EncodingType property5 = EncodingType.DEFAULT;
        FieldRegistry.build(FieldRegistry.describe(clazz3, new EncodingConfig(3, property5)));
    }

    // Encoding is not supported; every call throws.
    @Override
    public void apply(Object obj, Object valueHolder) {
        // A null object throws NullPointerException through throw null; any other object throws
        // ClassCastException.
        if (obj == null) {
            ValueWriter writer = (ValueWriter) valueHolder;
            throw null;
        }
        throw new ClassCastException();
    }
}
