/*
 * Plugin hook that resets a session. Under the session lock it closes any open connection, marks
 * the session inactive and releases it when a partner device is set, then clears both device
 * fields. Afterwards it reschedules the plugin's scheduler task 3000 ms out.
 */
package unnamed;

import android.os.Handler;

public final class SessionCleaner extends PluginBase {
    public SessionCleaner(Plugin2 plugin) {
        super(plugin);
    }

    @Override
    public final void reset(SessionState sessionState) {
        synchronized (sessionState.lock) {
            ConnectionState connection = sessionState.connection;
            if (connection != null) {
                connection.close(null, null);
            }
            if (sessionState.partnerDevice != null) {
                sessionState.connectionState = ConnectionState2.INACTIVE;
                sessionState.release();
            }
            sessionState.device = null;
            sessionState.partnerDevice = null;
        }
        HandlerScheduler scheduler = plugin.scheduler;
        ((Handler) scheduler.handler).removeCallbacks((DispatchTask) scheduler.task);
        scheduler.delay = 3000L;
        scheduler.schedule();
    }
}
