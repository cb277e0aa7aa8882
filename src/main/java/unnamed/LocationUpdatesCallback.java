/*
 * Registers a location-updates listener with a location service by writing a request Parcel and
 * making a binder transaction. accept takes the service and a result sink. Under the lock of the
 * service's transports map, it reuses or replaces the ListenerTransport stored for the listener's
 * key. It then takes one of two registration calls, chosen by whether the service advertises the
 * location_updates_with_callback feature. The fields are public Objects, and accept needs client
 * to hold a ListenerBox and request to hold a LocationRequest.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.location.LocationRequest;

import java.util.Objects;

public final class LocationUpdatesCallback implements ClientCall {
    public Object client;
    public Object request;

    public LocationUpdatesCallback(UpgradeState2 upgradeState2) {
        this.request = new ConfigHolder(4);
        this.client = upgradeState2;
        StateInitializer.init();
    }

    public static LocationUpdatesCallback createDefault() {
        return new LocationUpdatesCallback(new UpgradeState2());
    }

    /**
     * obj must be the LocationClient and obj2 the ResultSink that receives the outcome; wrong
     * types throw ClassCastException.
     */
    @Override
    public void accept(Object obj, Object obj2) {
        ResultSink completer = (ResultSink) obj2;
        LocationClient service = (LocationClient) obj;
        ListenerBox listener = (ListenerBox) this.client;
        LocationRequest request = (LocationRequest) this.request;
        // Calling getClass throws NullPointerException when service is null, before any state is
        // touched.
        service.getClass();
        ListenerSlot singleClient = listener.getSlot();
        ListenerKey key = (ListenerKey) singleClient.key;
        Objects.requireNonNull(key);
        // The newer registration call is used only when the service reports the feature.
        Feature[] features = service.getAvailableFeatures();
        // The feature counts only if an entry with that exact name has version 1 or higher; a null
        // feature array means no support.
        boolean supportsUpdatesWithCallback = false;
        if (features != null) {
            Feature matched = null;
            for (Feature feature : features) {
                if ("location_updates_with_callback".equals(feature.name)) {
                    matched = feature;
                    break;
                }
            }
            if (matched != null && matched.getVersion() >= 1L) {
                supportsUpdatesWithCallback = true;
            }
        }
        // Holding the map's lock makes the lookup, the slot swap and the put one step for every
        // caller that locks the same map.
        synchronized (service.transports) {
            ListenerTransport previous = (ListenerTransport) service.transports.get(key);
            ListenerTransport client;
            // In the older path, an existing transport is kept, and its box is pointed at the
            // current slot. The replaced slot's listener and key are cleared. previous becomes
            // null, so only the feature path ever sends a non-null previous transport.
            if (previous != null && !supportsUpdatesWithCallback) {
                ListenerBox box = previous.box;
                synchronized (box) {
                    ListenerSlot current = (ListenerSlot) box.slot;
                    if (current != singleClient) {
                        current.listener = null;
                        current.key = null;
                        box.slot = singleClient;
                    }
                    client = previous;
                    previous = null;
                }
            } else {
                client = new ListenerTransport(listener);
                service.transports.put(key, client);
            }
            if (supportsUpdatesWithCallback) {
                ServiceProxy proxy = (LocationServiceProxy) service.getService();
                int hashCode = System.identityHashCode(key.listener);
                // The tag joins key.type, "@" and the identity hash of key.listener, so two
                // different listener objects give different tags in most cases.
                String tag = new StringBuilder(key.type).append("@").append(hashCode).toString();
                CallbackRegistration request2 = new CallbackRegistration(2, previous, client, null, tag);
                StatusCallback statusCallback = new StatusCallback(null, completer);
                Parcel d = proxy.obtainParcel();
                ParcelWriter.write(d, request2);
                ParcelWriter.write(d, request);
                d.writeStrongBinder(statusCallback);
                proxy.transact(d, 88);
            } else {
                ServiceProxy proxy2 = (LocationServiceProxy) service.getService();
                // Long.MAX_VALUE is passed as the final setting, with every boolean flag false.
                RequestSettings settings = new RequestSettings(request, null, false, false, false, false, Long.MAX_VALUE);
                // Unlike the feature path, the completer here goes into an UpdatesCallback along
                // with the transport, not into a StatusCallback.
                UpdatesCallback updatesCallback = new UpdatesCallback(completer, client);
                int hashCode2 = System.identityHashCode(key.listener);
                String tag2 = new StringBuilder(key.type).append("@").append(hashCode2).toString();
                UpdateRegistration request3 = new UpdateRegistration(1, settings, null, client, null, updatesCallback, tag2);
                Parcel d2 = proxy2.obtainParcel();
                ParcelWriter.write(d2, request3);
                proxy2.transact(d2, 59);
            }
        }
    }

    public LocationUpdatesCallback() {}
}
