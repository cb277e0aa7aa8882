package unnamed;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/** A FOTA manager as its stages see it: the link, the images, the settings and where results go. */
public interface DeviceSession {
    int getPacketTimeout();

    void setPacketTimeout(int v);

    boolean isLongPacketMode();

    void setLongPacketMode(boolean v);

    int getPacketSize();

    InputStream getAgentInput();

    InputStream getPartnerInput();

    ReentrantLock getPingLock();

    StageGroup getStageCallback();

    void setStageCallback(StageGroup callback);

    int getRetryLimit();

    void setRetryLimit(int v);

    void setFlashAllowed(boolean v);

    int getIntervalMs();

    void setIntervalMs(int v);

    int getTxInterval();

    void setTxInterval(int v);

    byte getNotifyInterval();

    void setNotifyInterval(byte v);

    boolean isActive();

    boolean isAgentReady();

    /** Whether the agent is the left side, whose image and partitions come first. */
    boolean isAgent();

    /** The next sequence number for a request. */
    byte nextSequence();

    int getBatteryThreshold();

    DeviceStageConfig getAgentStage();

    DeviceStageConfig getPartnerStage();

    void setCurrentRole(DeviceRole2 role);

    ConnectionSession getConnection();

    boolean startRespTimer();

    void startLongPacketTimer();

    void stopLongPacketTimer();

    void notifyBatteryStatus(int battery, byte roleId);

    void notifyTransmitInterval(byte roleId, short millis);

    void notifyAgentIsRight(boolean status);

    void notifyAgentData(byte[] raw);

    void notifyPartnerData(byte[] raw);

    void notifyFotaError(String errMsg);

    void notifyErrorCode(FotaResult error);

    void handleQueriedStates(byte[] raw);

    void handleTwsQueriedStates(byte[] agentRaw, byte[] partnerRaw);
}
