/*
 * Collects firmware version reports for the left and right earbuds into a FOTA control object,
 * then wakes the thread waiting on that object's flowLock once a FotaInfo is ready. The kind field
 * chooses how control is treated: 0 means Ab1568FotaControl and any other value means
 * RelayFotaControl, with the same logic in both branches. setRightSide must run before versions
 * arrive, because onFotaInfoReceived reads isRightSide to decide which slot a version fills.
 */
package unnamed;

import com.airoha.sdk.api.ota.AirohaFOTAControl;
import com.airoha.sdk.api.ota.FotaInfo;

public final class FotaEventHandler {

    public final AirohaFOTAControl control;
    /**
     * Selects the cast applied to control in every method. All values other than 0 take the relay
     * branch.
     */
    public final int kind;

    public FotaEventHandler(AirohaFOTAControl airohaFOTAControl, int kind) {
        this.kind = kind;
        this.control = airohaFOTAControl;
    }

    public final void onFotaInfoReceived(byte role, String version) {
        switch (this.kind) {
            case 0:
                // The agent's version goes to the left slot when the agent is not on the right
                // side. A partner's version goes left when the agent is on the right. Everything
                // else goes right; for example, an agent on the right side lands in rightVersion.
                if (role == DeviceRole2.AGENT.getId() && !((Ab1568FotaControl) this.control).isRightSide) {
                    ((Ab1568FotaControl) this.control).leftVersion = version;
                } else if (role == DeviceRole2.PARTNER.getId() && ((Ab1568FotaControl) this.control).isRightSide) {
                    ((Ab1568FotaControl) this.control).leftVersion = version;
                } else {
                    ((Ab1568FotaControl) this.control).rightVersion = version;
                }
                // With no partner, one report is enough: the version becomes the only FotaInfo
                // entry, with null for the other side.
                if (!((Ab1568FotaControl) this.control).hasPartner) {
                    // notify requires holding the monitor of flowLock, so fotaInfo is written and
                    // the waiter is woken inside the same synchronized block.
                    synchronized (((Ab1568FotaControl) this.control).flowLock) {
                        ((Ab1568FotaControl) this.control).fotaInfo = new FotaInfo(version, null);
                        ((Ab1568FotaControl) this.control).logger.d("AB1568FotaControl", "state = notify FlowLock");
                        ((Ab1568FotaControl) this.control).flowLock.notify();
                    }
                    return;
                } else if (((Ab1568FotaControl) this.control).leftVersion == null || ((Ab1568FotaControl) this.control).rightVersion == null) {
                    // Waits for the other side. The version already stored stays in its slot until
                    // the second one arrives.
                    return;
                } else {
                    synchronized (((Ab1568FotaControl) this.control).flowLock) {
                        // The agent's own side comes first: right-then-left when the agent is the
                        // right earbud, otherwise left-then-right.
                        if (((Ab1568FotaControl) this.control).isRightSide) {
                            ((Ab1568FotaControl) this.control).fotaInfo = new FotaInfo(((Ab1568FotaControl) this.control).rightVersion, ((Ab1568FotaControl) this.control).leftVersion);
                        } else {
                            ((Ab1568FotaControl) this.control).fotaInfo = new FotaInfo(((Ab1568FotaControl) this.control).leftVersion, ((Ab1568FotaControl) this.control).rightVersion);
                        }
                        ((Ab1568FotaControl) this.control).logger.d("AB1568FotaControl", "state = notify FlowLock");
                        ((Ab1568FotaControl) this.control).flowLock.notify();
                    }
                    return;
                }
            default:
                // Applies the same slot choice as the kind 0 branch, here to RelayFotaControl.
                if (role == DeviceRole2.AGENT.getId() && !((RelayFotaControl) this.control).isRightSide) {
                    ((RelayFotaControl) this.control).leftVersion = version;
                } else if (role == DeviceRole2.PARTNER.getId() && ((RelayFotaControl) this.control).isRightSide) {
                    ((RelayFotaControl) this.control).leftVersion = version;
                } else {
                    ((RelayFotaControl) this.control).rightVersion = version;
                }
                if (!((RelayFotaControl) this.control).hasPartner) {
                    synchronized (((RelayFotaControl) this.control).flowLock) {
                        ((RelayFotaControl) this.control).fotaInfo = new FotaInfo(version, null);
                        ((RelayFotaControl) this.control).logger.d("AB1568RelayFotaControl", "state = notify FlowLock");
                        ((RelayFotaControl) this.control).flowLock.notify();
                    }
                    return;
                } else if (((RelayFotaControl) this.control).leftVersion == null || ((RelayFotaControl) this.control).rightVersion == null) {
                    // One side's version is still missing, so no FotaInfo is built yet.
                    return;
                } else {
                    synchronized (((RelayFotaControl) this.control).flowLock) {
                        if (((RelayFotaControl) this.control).isRightSide) {
                            ((RelayFotaControl) this.control).fotaInfo = new FotaInfo(((RelayFotaControl) this.control).rightVersion, ((RelayFotaControl) this.control).leftVersion);
                        } else {
                            ((RelayFotaControl) this.control).fotaInfo = new FotaInfo(((RelayFotaControl) this.control).leftVersion, ((RelayFotaControl) this.control).rightVersion);
                        }
                        ((RelayFotaControl) this.control).logger.d("AB1568RelayFotaControl", "state = notify FlowLock");
                        ((RelayFotaControl) this.control).flowLock.notify();
                    }
                    return;
                }
        }
    }

    /**
     * Logs and stores which side the agent is on. Later version reports are routed by this flag.
     */
    public final void setRightSide(boolean isRightSide) {
        switch (this.kind) {
            case 0:
                ((Ab1568FotaControl) this.control).logger.d("AB1568FotaControl", "function = onAgentChannelReceived: isRightSide: " + isRightSide);
                ((Ab1568FotaControl) this.control).isRightSide = isRightSide;
                return;
            default:
                ((RelayFotaControl) this.control).logger.d("AB1568RelayFotaControl", "function = onAgentChannelReceived: isRightSide: " + isRightSide);
                ((RelayFotaControl) this.control).isRightSide = isRightSide;
                return;
        }
    }
}
