/*
 * Exposes one shared encoder, INSTANCE, whose apply never returns normally: every call ends by
 * throwing an exception.
 */
package unnamed;

public final class DefaultConverterRegistrar implements ObjectEncoder2{
    @Override
    public final void apply(Object value, Object output) {
        if (value == null) {
            final ValueHolder holder = (ValueHolder)output;
            // throw null raises a NullPointerException, but the cast above runs first, so an
            // output that is not a ValueHolder throws ClassCastException instead.
            throw null;
        }
        throw new ClassCastException();
    }
    
    public static final DefaultConverterRegistrar INSTANCE = new DefaultConverterRegistrar();

    static {
        MapUtils.unmodifiable(MapUtils.mapOf(ConfigType.class, new EncodingConfig(1, EncodingType.DEFAULT)));
        MapUtils.unmodifiable(MapUtils.mapOf(ConfigType.class, new EncodingConfig(2, EncodingType.DEFAULT)));
        MapUtils.unmodifiable(MapUtils.mapOf(ConfigType.class, new EncodingConfig(3, EncodingType.DEFAULT)));
    }
}
