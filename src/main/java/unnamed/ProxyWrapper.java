/*
 * Final WrapperBase subclass that passes its provider straight to the superclass.
 */
package unnamed;

public final class ProxyWrapper extends WrapperBase
{
	public ProxyWrapper(ProviderSource provider)
	{
		super(provider);
	}
}
