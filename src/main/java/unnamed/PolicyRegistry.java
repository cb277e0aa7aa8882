/*
 * Singleton ObjectEncoder2 whose accept always throws. Its static initializer binds FieldOptions
 * to ConfigEntry numbers 1, 2 and 3, each with DefaultOption.DEFAULT, and registers each key
 * through Utils.register.
 */
package unnamed;

public final class PolicyRegistry implements ObjectEncoder2 {
    public static final PolicyRegistry INSTANCE = new PolicyRegistry();

    // Never encodes: a null entry throws, any other entry is of the wrong type
    @Override
    public final void accept(Object entry, Object thread) {
        if (entry == null) {
            EncoderContext context = (EncoderContext) thread;
            // throw null raises a NullPointerException.
            throw null;
        }

        throw new ClassCastException();
    }

    static {
        // Runs once, when the class is first initialized, after INSTANCE is created.
        ConfigKey key = Utils.bind(FieldOptions.class,
                new ConfigEntry(1,
                        DefaultOption.DEFAULT)
        );
        Utils.register(key);

        key = Utils.bind(FieldOptions.class,
                new ConfigEntry(2,
                        DefaultOption.DEFAULT)
        );
        Utils.register(key);

        key = Utils.bind(FieldOptions.class,
                new ConfigEntry(3,
                        DefaultOption.DEFAULT)
        );
        Utils.register(key);
    }
}
