/*
 * Singleton ObjectEncoder2 whose accept never returns normally. A null value ends in throw null,
 * which raises NullPointerException, and any other value raises ClassCastException.
 */
package unnamed;

public final class TypeCheckHandler implements ObjectEncoder2 {
    public static final TypeCheckHandler instance;

    @Override
    public final void accept(Object value, Object context) {
        if (value == null) {
            // The cast runs first, so a context that is not a ValueHolder throws
            // ClassCastException before the null throw.
            ValueHolder message = (ValueHolder)context;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }

    static {
        TypeCheckHandler instnace = new TypeCheckHandler();
        instance = instnace;
        // Binds ConfigType to EncodingConfig numbers 1 through 4, all with EncodingType.DEFAULT,
        // and passes each binding to EventBus.consume.
        EventBus.consume(EventBus.bind(ConfigType.class, new EncodingConfig(1, EncodingType.DEFAULT)));
        EventBus.consume(EventBus.bind(ConfigType.class, new EncodingConfig(2, EncodingType.DEFAULT)));
        EventBus.consume(EventBus.bind(ConfigType.class, new EncodingConfig(3, EncodingType.DEFAULT)));
        EventBus.consume(EventBus.bind(ConfigType.class, new EncodingConfig(4, EncodingType.DEFAULT)));
    }
}
