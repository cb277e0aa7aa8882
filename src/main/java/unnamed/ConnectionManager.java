package unnamed;

import android.content.Context;
import android.os.Handler;

import com.airoha.liblogger.AirohaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ConnectionSession per device address. AirohaConnector fills in its fields; link events
 * are delivered on handler.
 */
public final class ConnectionManager {
    public ConnectionSession activeLink;
    public Object lock;
    public Handler handler;
    public AirohaLogger logger;
    public Context context;
    public HashMap links;

    /**
     * Opens the link to params.address, or reuses the one that is open or opening, and registers
     * the listeners of the map (name to ConnectionListener) on it. The result comes as a status to
     * those listeners.
     */
    public ConnectionSession connect(ConnectionHandler params, HashMap listeners) {
        synchronized (this.lock) {
            ConnectionSession session = (ConnectionSession) this.links.get(params.address);
            if (session == null || !session.isConnected() && !session.isOpening()) {
                session = new ConnectionSession(this, params);
                this.links.put(params.address, session);
            }
            for (Map.Entry entry : (Iterable<Map.Entry>) listeners.entrySet()) {
                session.registerConnectListener((String) entry.getKey(), (ConnectionListener) entry.getValue());
            }
            this.activeLink = session;
            session.open();
            return session;
        }
    }

    public void disconnect(String address) {
        ConnectionSession session = findConnection(address);
        if (session != null) {
            session.close();
        }
    }

    public boolean isConnected(String address) {
        ConnectionSession session = findConnection(address);
        return session != null && session.isConnected();
    }

    /** The session last opened to that address, open or not; null when there was none. */
    public ConnectionSession findConnection(String address) {
        synchronized (this.lock) {
            return (ConnectionSession) this.links.get(address);
        }
    }
}
