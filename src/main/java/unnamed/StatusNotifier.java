/*
 * Delivers two stored flags to a listener, picking listener type and callback by type: 0 and 1
 * call DiscoveryListener's discovery and adapter callbacks, 2 calls AdapterListener's adapter
 * callback, and any other value calls AdapterListener's discovery callback.
 */
package unnamed;

public final class StatusNotifier implements ResultCallback2 {
	public final boolean first;
	public final boolean second;
	public final int type;
	
	public StatusNotifier(int type, boolean first, boolean second) {
		this.type = type;
		this.first = first;
		this.second = second;
	}
	
	@Override
	public final void onResult(Object listener) {
		switch (type) {
		case 0:
			((DiscoveryListener)listener).onDiscoveryStatus(this.first, this.second);
			break;
		case 1:
			((DiscoveryListener)listener).onAdapterStatus(this.first, this.second);
			break;
		case 2:
			((AdapterListener)listener).onAdapterStatus(this.first, this.second);
			break;
		default:
			((AdapterListener)listener).onDiscoveryStatus(this.first, this.second);
			break;
		}
	}
}
