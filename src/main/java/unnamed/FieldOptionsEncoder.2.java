/*
 * When the class loads, three field specs for FieldOptions are built, with tags 1 through 3 and
 * the default option. One shared INSTANCE is exposed.
 */
package unnamed;

/**
 * Registers its field tags when loaded; {@link #encode} always throws.
 */
public final class FieldOptionsEncoder implements ObjectEncoder2
{
	static
	{
		FieldSpecs.build(FieldSpecs.annotate(
				FieldOptions.class,
				new ConfigEntry(1, DefaultOption.DEFAULT)));
		FieldSpecs.build(FieldSpecs.annotate(
				FieldOptions.class,
				new ConfigEntry(2, DefaultOption.DEFAULT)));
		FieldSpecs.build(FieldSpecs.annotate(
				FieldOptions.class,
				new ConfigEntry(3, DefaultOption.DEFAULT)));
	}

	public static final FieldOptionsEncoder INSTANCE = new FieldOptionsEncoder();

	@Override
	public final void encode(Object obj, Object ref)
	{
		// A null obj leads to throw null, which raises NullPointerException. A non-null obj gets
		// ClassCastException, so no call returns normally.
		if
		(
				obj == null
		)
		{
			ValueHolder dataMap = (ValueHolder) ref;
			throw null;
		}

		throw new ClassCastException();
	}
}
