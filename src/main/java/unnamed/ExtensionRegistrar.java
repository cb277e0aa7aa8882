/*
 * Converter whose class setup builds three ConfigMessage field entries, numbered 1 to 3 at DEFAULT
 * level, and keeps none of the results.
 */
package unnamed;

public final class ExtensionRegistrar implements Converter {
    public static final ExtensionRegistrar INSTANCE = new ExtensionRegistrar();

    static {
        MapBuilder.build(MapBuilder.forField(ConfigMessage.class, new FieldEntry(1, ConfigLevel.DEFAULT)));
        MapBuilder.build(MapBuilder.forField(ConfigMessage.class, new FieldEntry(2, ConfigLevel.DEFAULT)));
        MapBuilder.build(MapBuilder.forField(ConfigMessage.class, new FieldEntry(3, ConfigLevel.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // encode never returns normally: a null value throws NullPointerException through throw
        // null, and any other value throws ClassCastException.
        if (obj == null) {
            ConverterContext context = (ConverterContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
