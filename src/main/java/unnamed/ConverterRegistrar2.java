/*
 * Singleton encoder whose class initializer registers, for ConfigType on EventBus, two
 * EncodingConfig bindings numbered 1 and 2 with the DEFAULT encoding type. This registration runs
 * once, when the class first loads.
 */
package unnamed;

public final class ConverterRegistrar2 implements ObjectEncoder2 {
    public static final ConverterRegistrar2 INSTANCE = new ConverterRegistrar2();

    static {
        EventBus.register(EventBus.bind(ConfigType.class, new EncodingConfig(1, EncodingType.DEFAULT)));
        EventBus.register(EventBus.bind(ConfigType.class, new EncodingConfig(2, EncodingType.DEFAULT)));
    }

    @Override
    public final void encode(Object command, Object stageHandler) {
        if (command == null) {
            ValueHolder valueHolder = (ValueHolder) stageHandler;
            throw null;
        }
        throw new ClassCastException();
    }
}
