package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.ota.AirohaFOTAControl;
import com.airoha.sdk.api.utils.ChipType;
import com.airoha.sdk.api.utils.DeviceType;
import com.airoha.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The vendor SDK's session, one for the app: its logger and API lock, the connector, the controls
 * of the connected device (the FOTA control is made when a link comes up) and the state of a
 * firmware update. Link events and FOTA work are posted on the main looper.
 */
public final class SessionState2 {
    public static final SessionState2 instance = new SessionState2();

    public final AirohaLogger logger = AirohaLogger.getInstance();
    public final ReentrantLock lock = new ReentrantLock();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = this.handler;
    /** Device-control requests; the flows that would run them stay out of the build. */
    public final ConcurrentLinkedQueue<CommandRequest> pendingFlows = new ConcurrentLinkedQueue<>();
    public ChipType chipType = ChipType.UNKNOWN;
    public DeviceType deviceType;
    public String deviceName;
    public AirohaConnector connector;
    public Object deviceControl;
    public AirohaFOTAControl fotaControl;
    public Object eqControl;
    public Object ancControl;
    public Object keyControl;
    public Object deviceListener;
    public Object fotaListener;
    public Object eqListener;
    public Object ancListener;
    public boolean running;
    public FotaStatus otaStatus;

    private SessionState2() {
    }

    /** The FOTA control of the connected device; null while no link is up. */
    public AirohaFOTAControl fotaControl() {
        return this.fotaControl;
    }

    public AirohaDevice getDevice() {
        return this.connector == null ? null : this.connector.device;
    }

    public void enqueue(CommandRequest request) {
        this.pendingFlows.offer(request);
    }
}
