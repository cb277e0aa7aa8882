/*
 * Per-channel bookkeeping. The channel id and protocol version are fixed at construction. Five
 * int-keyed SparseArray tables, one for requests in each of four states and one for listeners,
 * start empty. The callback holder and the handler start null until they are assigned.
 */
package unnamed;

import android.util.SparseArray;

public final class ChannelState {
    public final int channelId;
    public final int protocolVersion;
    public final SparseArray pendingRequests;
    public final SparseArray activeRequests;
    public final SparseArray completedRequests;
    public final SparseArray failedRequests;
    public final SparseArray listeners;
    public CallbackHolder callbackHolder;
    public AssEventFormat handler;

    public ChannelState(int channelId, int protocolVersion) {
        this.channelId = channelId;
        this.protocolVersion = protocolVersion;
        this.pendingRequests = new SparseArray<>();
        this.activeRequests = new SparseArray<>();
        this.completedRequests = new SparseArray<>();
        this.failedRequests = new SparseArray<>();
        this.listeners = new SparseArray<>();
    }
}
