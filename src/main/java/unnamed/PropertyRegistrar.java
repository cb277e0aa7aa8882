/*
 * Converter whose class setup builds two FieldOptions entries, numbered 1 and 2 with the DEFAULT
 * option; encode throws NullPointerException for null and ClassCastException for anything else.
 */
package unnamed;

public final class PropertyRegistrar implements Converter {
    public static final PropertyRegistrar INSTANCE = new PropertyRegistrar();

    static {
        MapBuilder.build(MapBuilder.forTag(FieldOptions.class, new ConfigEntry(1, DefaultOption.DEFAULT)));
        MapBuilder.build(MapBuilder.forTag(FieldOptions.class, new ConfigEntry(2, DefaultOption.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            ConverterContext context = (ConverterContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
