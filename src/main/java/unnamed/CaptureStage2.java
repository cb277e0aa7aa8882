/*
 * Three capture stages in the order pre, main, post. getEntries returns a list built once from
 * values() when the class loads.
 */
package unnamed;

public enum CaptureStage2
{
	PRE_CAPTURE,

	MAIN_CAPTURE,

	POST_CAPTURE;

	/** Returns the entries of this enum. */
	public static CompactList getEntries()
	{
		return CaptureStage2.entries;
	}

	private static final CompactList entries;
	static
	{
		CaptureStage2[] values = values();
		entries = EnumEntries.of(values);
	}
}
