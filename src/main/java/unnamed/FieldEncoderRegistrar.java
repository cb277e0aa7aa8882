/*
 * Singleton ObjectEncoder2 whose class initialization makes three EventBus.build calls. Each call
 * passes a ConfigType encoding config numbered 1, 2 or 3 with EncodingType.DEFAULT, and the
 * results are discarded.
 */
package unnamed;

public final class FieldEncoderRegistrar implements ObjectEncoder2 {
    public static final FieldEncoderRegistrar instance = new FieldEncoderRegistrar();

    static {
        EventBus.build(
                EventBus.withEncoding(
                        ConfigType.class,
                        new EncodingConfig(1, EncodingType.DEFAULT)
                )
        );
        EventBus.build(
                EventBus.withEncoding(
                        ConfigType.class,
                        new EncodingConfig(2, EncodingType.DEFAULT)
                )
        );
        EventBus.build(
                EventBus.withEncoding(
                        ConfigType.class,
                        new EncodingConfig(3, EncodingType.DEFAULT)
                )
        );
    }

    @Override
    public final void accept(Object value, Object callback) {
        // accept never returns normally. A null value casts callback to ValueHolder, and then
        // throw null raises NullPointerException; any other value raises ClassCastException.
        if (value == null) {
            ValueHolder holder = (ValueHolder) callback;
            throw null;
        }
        throw new ClassCastException();
    }

}
