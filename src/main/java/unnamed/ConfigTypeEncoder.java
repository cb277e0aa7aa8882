/*
 * When the class loads, two field specs for ConfigType are built, with tags 1 and 2 and the
 * default encoding. INSTANCE is the shared encoder.
 */
package unnamed;

/**
 * Registers its field tags when loaded; {@link #encode} always throws.
 */
public final class ConfigTypeEncoder implements ObjectEncoder2
{
	static
	{
		FieldSpecs.build(FieldSpecs.annotateWith(
				ConfigType.class,
				new EncodingConfig(1, EncodingType.DEFAULT)));
		FieldSpecs.build(FieldSpecs.annotateWith(
				ConfigType.class,
				new EncodingConfig(2, EncodingType.DEFAULT)));
	}

	public static final ConfigTypeEncoder INSTANCE = new ConfigTypeEncoder();

	@Override
	public final void encode(Object value, Object dataPort)
	{
		// A null value reaches throw null, which raises NullPointerException. Any other value
		// raises ClassCastException.
		if
		(
				value == null
		)
		{
			ValueHolder holder = (ValueHolder) dataPort;
			throw null;
		}

		throw new ClassCastException();
	}
}
