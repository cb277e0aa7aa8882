package unnamed;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.ota.FotaInfo;

/**
 * The AB1568 FOTA control's state as FotaEventHandler's kind 0 fills it. Nothing creates one: the
 * AB1568 manager it drives (FotaManager) stays out of the build, and relay devices use
 * RelayFotaControl.
 */
public class Ab1568FotaControl {
    public final AirohaLogger logger = AirohaLogger.getInstance();
    public final Object flowLock = new Object();
    public boolean isRightSide;
    public boolean hasPartner;
    public String leftVersion;
    public String rightVersion;
    public FotaInfo fotaInfo;
}
