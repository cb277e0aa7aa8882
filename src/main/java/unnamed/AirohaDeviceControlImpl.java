/*
 * Turns earbud requests into command stages and turns the earbuds' notifications back into result
 * messages. Each query method either builds stages, offers them to one of four command managers
 * and starts that manager's queue, or answers at once from cached fields. Replies come back
 * through the notify callbacks, which check the request held in flowManager.runningFlow and pass
 * an AirohaBaseMsg to updateResult, or to updateGlobalResult when nothing is running. The agent
 * and partner device objects and isPartnerExisting are shared state that decide whether partner
 * commands are sent and whether a reply describes one device or two. All managers send over the
 * one session that the constructor looks up by the agent's target address.
 */
package unnamed;
import android.media.MediaPlayer;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncUserTriggerSettings;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaDeviceInfoMsg;
import com.airoha.sdk.api.message.AirohaEarCanalCompensationInfo;
import com.airoha.sdk.api.message.AirohaGroupChatVolumeSetting;
import com.airoha.sdk.api.message.AirohaLeAudioGroup;
import com.airoha.sdk.api.message.AirohaMyBudsInfo;
import com.airoha.sdk.api.message.AirohaMyBudsMsg;
import com.airoha.sdk.api.message.AirohaShareModeInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.ConnectionProtocol;
import com.airoha.sdk.api.utils.DeviceRole;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Device control for an agent earbud and an optional partner: it implements the SDK control
 * interface plus the notify, ANC, audio and ANC-data callbacks, so the same object both sends
 * commands and receives their replies.
 */
public final class AirohaDeviceControlImpl extends BaseDeviceControl
        implements AirohaDeviceControl,
        DeviceNotifyCallback, AncControl, AudioControl,
        AncDataListener {
    public final AirohaLogger logger;
    public final SessionState2 flowManager;
    public final AirohaConnector appHolder;
    public final String tag = "AB158xDeviceControl";
    public final AirohaDevice agentDevice;

    /**
     * Created empty in the constructor with the agent's preferred protocol, then filled in by
     * queryDeviceInfo (MAC, role) and notifyFwInfo (VID, PID).
     */
    public final AirohaDevice partnerDevice;

    /**
     * Reported back by queryFindMyBuds without asking the device, together with behavior below.
     */
    public volatile int deviceChannel = 0;
    public volatile int behavior = 0;

    /**
     * MMI manager that the constructor builds field by field; queryDynamicLrStatus queues its
     * stage here.
     */
    public final AirohaMmiManager commandQueue;

    /**
     * Manager used for battery, device-info, role and firmware-version commands; this object is
     * registered on it as a notify listener.
     */
    public final AirohaMmiManager ancCommander;
    /**
     * Manager that runs the game chat-mix and game mic-volume stages.
     */
    public final AirohaMmiManager featureFlow;
    /**
     * Stage queue for adaptive ANC performance, full adaptive ANC status and ear canal
     * compensation; notifyAncResult also uses its notifier.
     */
    public final AdvancedStageQueue adaptiveEqFlow;

    public volatile boolean isAgentRight = false;
    /**
     * Decides whether queryDeviceInfo and queryFullAdaptiveAncPerformance also address the
     * partner, and whether notifyFwInfo waits for the partner's reply before sending a result.
     */
    public volatile boolean isPartnerExisting = false;
    public volatile boolean multiAiChanged = false;
    public volatile int aiIndex = 0;
    public volatile int vaIndex = 0;

    /**
     * Set by notifySidetoneState: true for any nonzero status byte, false for zero.
     */
    public boolean ancSyncFlag = false;

    public boolean ancUserTriggerRunning = false;
    public byte[] agentFirstData = new byte[100];
    public final byte[] agentPerformanceData = new byte[1200];
    public byte[] nvkeyPayload = new byte[100];
    public final byte[] nvkeyBuffer = new byte[1200];
    public int agentIndex = -1;
    public int partnerIndex = -1;

    public final AirohaAncSettings ancSettings = new AirohaAncSettings();

    /**
     * Replaced with a new, empty object each time queryEarCanalCompensation starts, so values from
     * an earlier run are not mixed into the new one.
     */
    public AirohaEarCanalCompensationInfo earCanalCompensation = new AirohaEarCanalCompensationInfo();

    public final ArrayList gestureList;
    public ArrayList gestureListPartner;

    public MediaPlayer mediaPlayer = null;

    public AirohaGroupChatVolumeSetting groupChatVolume;


    public Timer pendingTimer;
    public Notifier dataHolder;
    public AirohaLeAudioGroup leAudioGroup = null;
    public Integer pendingValue = null;

    /**
     * Wires all four managers to the agent's session and registers this object as a listener on
     * each before enabling it, so a manager is never enabled without someone to receive its
     * replies.
     */
    public AirohaDeviceControlImpl(SessionState2 flowManager, AirohaConnector engine) {
        super(5);
        this.gestureList = new ArrayList<>();
        this.gestureListPartner = new ArrayList<>();
        this.flowManager = flowManager;
        this.appHolder = engine;
        logger = AirohaLogger.getInstance();
        agentDevice = engine.device;

        String agentDeviceAddr = agentDevice.getTargetAddr();
        // Every manager built below shares this one session, keyed by the agent's target address.
        ConnectionSession sessionHandle = appHolder.connectionManager.getSession(agentDeviceAddr);

        partnerDevice = new AirohaDevice();
        // The partner is assumed to use the same link protocol as the agent.
        partnerDevice.setPreferredProtocol(agentDevice.getPreferredProtocol());
        if (agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE ||
                agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            agentDevice.getTargetAddr();
            LinkType linkType = LinkType.SPP;
            ConnectMode connectMode = ConnectMode.AUTO;
            UUID serviceUuid = UuidConfig.SERVICE_UUID;
            UUID txUuid = UuidConfig.SERVICE_UUID;
            UUID rxUuid = UuidConfig.SERVICE_UUID;
            agentDevice.getRelatedDeviceMAC();
        } else {
            agentDevice.getTargetAddr();
            LinkType linkType = LinkType.SPP;
            UUID serviceUuid = UuidConfig.SERVICE_UUID;
        }
        // The second argument is the handler taken from flowManager, so each manager uses the same
        // handler as the flow manager.
        ancCommander = new AirohaMmiManager(sessionHandle, flowManager.handler, 2);
        ancCommander.addNotifyListener(tag, this);
        ancCommander.enabled = true;
        featureFlow = new AirohaMmiManager(sessionHandle, flowManager.handler, 0);
        featureFlow.addListener(tag, this);
        featureFlow.enabled = true;

        // MMI manager set up field by field, with its own listener registry
        AirohaMmiManager mmiManager = new AirohaMmiManager();
        mmiManager.logger = AirohaLogger.getInstance();
        mmiManager.stageQueue = new ConcurrentLinkedQueue<>();
        // Set to 2000 and left disabled until the constructor finishes registering the listener
        // below.
        mmiManager.timeoutMs = 2000;
        mmiManager.enabled = false;
        mmiManager.stageLock = new ReentrantLock();
        mmiManager.sendLock = new ReentrantLock();
        MmiStatusCallback statusCallback = new MmiStatusCallback(mmiManager, 7);
        MmiDataCallback dataCallback = new MmiDataCallback(mmiManager, 8);
        mmiManager.handler = flowManager.handler;
        MmiListenerManager listenerManager = new MmiListenerManager(7);
        AirohaLogger listenerLogger = listenerManager.logger = AirohaLogger.getInstance();
        ConcurrentHashMap listeners = new ConcurrentHashMap<>();
        listenerManager.listeners = listeners;
        mmiManager.listenerManager = listenerManager;
        mmiManager.session = sessionHandle;
        // Registers the data and status callbacks on the shared session under a fixed tag, so this
        // hand-built manager receives session data and status events like the others.
        sessionHandle.addDataListener("AirohaMmiMgr158x", dataCallback);
        sessionHandle.addStatusListener("AirohaMmiMgr158x", statusCallback);
        commandQueue = mmiManager;
        // Check-then-put runs under the listener manager's lock; if the tag is already present,
        // the first listener is kept and this object is not added again.
        synchronized (listenerManager) {
            if (!listeners.containsKey(tag)) {
                listenerLogger.d("AirohaMmiListenerMgr", "addListener: tag = ".concat(tag));
                listeners.put(tag, this);
            }
        }
        // Enabled only after the listener is in place, matching the order used for the other
        // managers.
        commandQueue.enabled = true;
        adaptiveEqFlow = new AdvancedStageQueue(sessionHandle, flowManager.handler);
        adaptiveEqFlow.addListener(tag, this);
        adaptiveEqFlow.enabled = true;
    }

    /**
     * Maps a UI ANC code to the matching enum constant's ordinal; for example 9 gives
     * PassThrough1.ordinal(). Codes 5 to 8, negative codes and anything above 11 fall to the
     * default and return 0.
     */
    public static int uiAncFilterOrdinal(int uiCode) {
        switch (uiCode) {
            case 0:
                return AirohaAncSettings.UI_ANC_FILTER.OFF.ordinal();
            case 1:
                return AirohaAncSettings.UI_ANC_FILTER.ANC1.ordinal();
            case 2:
                return AirohaAncSettings.UI_ANC_FILTER.ANC2.ordinal();
            case 3:
                return AirohaAncSettings.UI_ANC_FILTER.ANC3.ordinal();
            case 4:
                return AirohaAncSettings.UI_ANC_FILTER.ANC4.ordinal();
            case 9:
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 10:
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 11:
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            default:
                return 0;
        }
    }

    /**
     * Out-of-ear replies are dropped when no flow is running. A SET flow completes only on the
     * partner's report, so an agent report during SET is ignored; a GET flow completes on a report
     * from either role; any other flow type gets no result.
     */
    @Override
    public final void notifyAdaptiveEqOutOfEarDetectionStatus(DeviceRole2 role, byte outOfEar) {
        logger.d(tag, "notifyAdaptiveEqOutOfEarDetectionStatus");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        final AirohaBaseMsg msgInfo = new AirohaBaseMsg();
        msgInfo.setMessageId(AirohaMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);

        if(flowManager.runningFlow.type == CommandType.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            if(role == DeviceRole2.PARTNER) {
                msgInfo.setMsgContent((int)outOfEar);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);
            }
        }
        else if(flowManager.runningFlow.type == CommandType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS)
        {
            msgInfo.setMsgContent((int)outOfEar);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);
        }
    }

    /**
     * Always queries the agent, and queries the partner only when the request's hasPartner flag is
     * set, not when isPartnerExisting is set.
     */
    public final void queryBatteryInfo(CommandRequest request) {
        logger.d(tag, "function = doGetBatteryInfo-begin");
        ancCommander.sendAgentCommand(DeviceRole2.AGENT.getId());
        if (request.hasPartner) {
            ancCommander.sendAgentCommand(DeviceRole2.PARTNER.getId());
        }
        logger.d(tag, "function = doGetBatteryInfo-end");
    }

    /**
     * Status 0 is success, and the flag byte is sent as the message content. Any other status is a
     * failure: during a SET flow, codes 1 to 4 get a hint text and any other code gets "unknown
     * error", while during other flows the failure carries no content.
     */
    @Override
    public final void notifyAdaptiveEqDetectionStatus(byte status, byte flag) {
        logger.d(tag, "notifyAdaptiveEqDetectionStatus");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        final AirohaBaseMsg msgInfo = new AirohaBaseMsg();
        msgInfo.setMessageId(AirohaMessageID.ADAPTIVE_EQ_DETECTION_STATUS);

        if(status == 0)
        {
            msgInfo.setMsgContent((int)flag);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);
        }
        else {
            if (flowManager.runningFlow.type == CommandType.SET_ADAPTIVE_EQ_DETECTION_STATUS) {
                String statusStr = "unknown error";
                switch(status)
                {
                    case 1:
                        statusStr = "Please turn on Adaptive EQ.";
                        break;
                    case 2:
                        statusStr = "Please turn off ANC.";
                        break;
                    case 3:
                        statusStr = "Please check partner status.";
                        break;
                    case 4:
                        statusStr = "Please check feature enable status.";
                        break;
                }
                msgInfo.setMsgContent(statusStr);
            }
            updateResult(AirohaStatusCode.STATUS_FAIL, msgInfo);
        }
    }

    /**
     * Sends the device-info, role and firmware-version commands and sets local roles, but returns
     * no result itself; notifyFwInfo completes the request when the version replies arrive.
     */
    public final void queryDeviceInfo() {
        logger.d(tag, "function = doGetDeviceInfo-begin");
        ancCommander.getDeviceInfo();
        ancCommander.sendRoleState(DeviceRole2.AGENT);
        this.agentDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
        ancCommander.getFwVersion(DeviceRole2.AGENT);
        if (this.isPartnerExisting) {
            ancCommander.sendRoleState(DeviceRole2.PARTNER);
            ancCommander.getFwVersion(DeviceRole2.PARTNER);
            this.agentDevice.setRole(DeviceRole.TWS_MASTER);
            this.agentDevice.setConnectable(true);
            // The partner is given the agent's target address as its MAC, because its own address
            // is not known at this point.
            this.partnerDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
            this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
            this.partnerDevice.setConnectable(false);
        } else {
            this.agentDevice.setRole(DeviceRole.MASTER);
            this.agentDevice.setConnectable(true);
        }

        logger.d(tag, "function = doGetDeviceInfo-end");
    }

    /**
     * A share-mode report with no running flow is treated as unsolicited and goes to
     * updateGlobalResult instead of being dropped.
     */
    @Override
    public final void notifyShareModeState(byte data) {
        logger.d(tag,
                "function = notifyShareModeState: " + ByteUtils.byteToString(data));
        final AirohaShareModeInfo info = new AirohaShareModeInfo(data);
        final AirohaBaseMsg msgInfo = new AirohaBaseMsg();
        msgInfo.setMessageId(AirohaMessageID.SHARE_MODE_STATE);
        msgInfo.setMsgContent(info);
        if (this.flowManager.runningFlow == null) {
            logger.d(this.tag, "error = mRunningFlow is null");
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);
        } else {
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);
        }
    }

    /**
     * Queues a single query stage on commandQueue and starts the queue; the reply arrives through
     * a notify callback, not from this method.
     */
    public final void queryDynamicLrStatus() {
        logger.d(tag, "function = doGetDynamicLRStatus-begin");

        MmiStage stage = new MmiQueryStage(commandQueue, 1);
        stage.stageName = "MmiStageGetDynamicLRStatus";
        stage.raceId = 11395;
        stage.raceType = 91;
        commandQueue.stageQueue.offer(stage);
        commandQueue.startQueue();

        logger.d(tag, "function = doGetDynamicLRStatus-end");
    }

    /**
     * An agent reply stores VID and PID, and completes the request only when no partner exists. A
     * partner reply always completes it with both devices, using whatever agent values have been
     * stored by then.
     */
    @Override
    public final void notifyFwInfo(byte role, String vid, String pid) {
        logger.d(tag, "function = notifyFwInfo: role: " + role);
        if (role == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setDeviceVid(vid);
            this.agentDevice.setDevicePid(pid);
            this.agentDevice.setDeviceMid(pid);

            if (!this.isPartnerExisting) {
                LinkedList<AirohaDevice> deviceList = new LinkedList<AirohaDevice>();
                deviceList.add(this.agentDevice);
                AirohaDeviceInfoMsg deviceInfoMsg = new AirohaDeviceInfoMsg(deviceList);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, deviceInfoMsg);
            }
        } else {
            this.partnerDevice.setDeviceVid(vid);
            this.partnerDevice.setDevicePid(pid);
            this.partnerDevice.setDeviceMid(pid);
            LinkedList<AirohaDevice> deviceList = new LinkedList<AirohaDevice>();
            deviceList.add(this.agentDevice);
            deviceList.add(this.partnerDevice);
            AirohaDeviceInfoMsg deviceInfoMsg = new AirohaDeviceInfoMsg(deviceList);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, deviceInfoMsg);
        }
    }

    /**
     * Resets the compensation holder before asking adaptiveEqFlow to start compensation.
     */
    public final void queryEarCanalCompensation() {
        logger.d(tag, "doGetEarCanalCompensationStatus-begin");
        earCanalCompensation = new AirohaEarCanalCompensationInfo();
        adaptiveEqFlow.startEarCanalCompensation(true);
        logger.d(tag, "doGetEarCanalCompensationStatus-end");
    }

    /**
     * Same status handling as notifyAdaptiveEqDetectionStatus: 0 succeeds with the flag, codes 1
     * to 4 get hint texts only during the matching SET flow, and every nonzero status fails.
     */
    @Override
    public final void notifyAdaptiveEqSuspendUpdateStatus(byte status, byte flag) {
        logger.d(tag, "notifyAdaptiveEqSuspendUpdateStatus");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        final AirohaBaseMsg msgInfo = new AirohaBaseMsg();
        msgInfo.setMessageId(AirohaMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);

        if(status == 0)
        {
            msgInfo.setMsgContent((int)flag);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);
        }
        else {
            if ((flowManager.runningFlow != null) && (flowManager.runningFlow.type == CommandType.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS)) {
                String statusStr = "unknown error";
                switch(status)
                {
                    case 1:
                        statusStr = "Please turn on Adaptive EQ.";
                        break;
                    case 2:
                        statusStr = "Please turn off ANC.";
                        break;
                    case 3:
                        statusStr = "Please check partner status.";
                        break;
                    case 4:
                        statusStr = "Please check feature enable status.";
                        break;
                }
                msgInfo.setMsgContent(statusStr);
            }
            updateResult(AirohaStatusCode.STATUS_FAIL, msgInfo);
        }
    }

    /**
     * Answers at once from deviceChannel and behavior, with no command sent to the device.
     */
    public final void queryFindMyBuds() {
        logger.d(tag, "function = doGetFindMyBuds-begin");
        final AirohaMyBudsInfo info = new AirohaMyBudsInfo();
        info.setTargetDeviceChannel(this.deviceChannel);
        info.setBehavior(this.behavior);
        final AirohaBaseMsg msgInfo = new AirohaMyBudsMsg(info);
        msgInfo.setMsgContent(info);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);
        logger.d(tag, "function = doGetFindMyBuds-end");
    }

    /**
     * The index is unboxed from the request parameters, so a missing key throws
     * NullPointerException and a non-Integer value throws ClassCastException.
     */
    public final void queryFullAdaptiveAncPerformance(CommandRequest request) {
        logger.d(tag, "doGetFullAdaptiveAncPerformance-begin");
        int indexRaw = (Integer) request.params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        int index = indexRaw;
        // The ordinals of ANC1 to ANC4 become 1 to 4. Any other value is kept as it is and passes
        // the range check only if it is already between 1 and 4; for example ANC3's ordinal
        // becomes 3 and passes.
        if (indexRaw == AirohaAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            index = 1;
        } else if (indexRaw == AirohaAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            index = 2;
        } else if (indexRaw == AirohaAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            index = 3;
        } else if (indexRaw == AirohaAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            index = 4;
        }
        logger.d(tag, "mIsPartnerExisting = " + isPartnerExisting);
        // PARTNER_EXIST is written before validation, so a request cancelled below still carries
        // it.
        request.params.put("PARTNER_EXIST", isPartnerExisting);

        if (index > 4 || index < 1) {
            final String error = "Unsupported ANC index = " + index;
            logger.d(tag, "error = doGetFullAdaptiveAncPerformance: " + error);
            sendCancel(request, error);
            return;
        }

        AdvancedStageQueue queue = adaptiveEqFlow;
        boolean partnerExisting = isPartnerExisting;
        ConcurrentLinkedQueue stages = queue.stageQueue;
        // Three agent stages whose last argument is 0; when a partner exists, the same three byte
        // pairs are queued again with last argument 1. The queue starts only once all stages are
        // offered.
        stages.offer(new GetAncPerformanceStage(queue, (byte) 0, (byte) 0, 0));
        stages.offer(new GetAncPerformanceStage(queue, (byte) 1, (byte) 1, 0));
        stages.offer(new GetAncPerformanceStage(queue, (byte) 1, (byte) 2, 0));
        if (partnerExisting) {
            stages.offer(new GetAncPerformanceStage(queue, (byte) 0, (byte) 0, 1));
            stages.offer(new GetAncPerformanceStage(queue, (byte) 1, (byte) 1, 1));
            stages.offer(new GetAncPerformanceStage(queue, (byte) 1, (byte) 2, 1));
        }
        queue.startQueue();
        logger.d(tag, "doGetFullAdaptiveAncPerformance-end");
    }

    /**
     * Unlike notifyShareModeState, a set-status reply with no running flow is dropped. A nonzero
     * byte fails the request with its string form, and zero reports STATE_SET_SUCCESS.
     */
    @Override
    public final void notifySetShareModeStatus(byte data) {
        String logMsg = "function = notifySetShareModeStatus: ";
        logger.d(tag, logMsg + data);
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "error = mRunningFlow is null");
            return;
        }
        final CommandRequest request = this.flowManager.runningFlow;
        if (data != 0) {
            logMsg = "Failed to set share mode: status= ";
            this.sendFail(request, logMsg + ByteUtils.byteToString(data));
        } else {
            final AirohaShareModeInfo info = new AirohaShareModeInfo(AirohaShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
            final AirohaBaseMsg msgInfo = new AirohaBaseMsg();
            msgInfo.setMessageId(AirohaMessageID.SHARE_MODE_STATE);
            msgInfo.setMsgContent(info);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);
        }
    }

    /**
     * A single generic ANC stage with command value 13, queued on adaptiveEqFlow and started at
     * once.
     */
    public final void queryFullAdaptiveAncStatus() {
        logger.d(tag, "doGetFullAdaptiveAncStatus-begin");

        AncGenericStage stage = new AncGenericStage(adaptiveEqFlow, 1);
        stage.ancCommand = 13;
        stage.stageName = "AncStageGetFullAdaptiveAncStatus";
        stage.raceId = 3622;
        stage.raceType = 91;
        adaptiveEqFlow.stageQueue.offer(stage);
        adaptiveEqFlow.startQueue();

        logger.d(tag, "doGetFullAdaptiveAncStatus-end");
    }

    /**
     * Results arriving outside a START_ANC_USER_TRIGGER flow are ignored. Inside one, the fields
     * are copied into user-trigger settings and reported, then environment-detection data is
     * pushed to the adaptive EQ notifier under module id 300.
     */
    @Override
    public final void notifyAncResult(AncResult result) {
        byte lowOffset = (byte)0x00;
        byte highOffset = (byte)0x00;
        // Both bytes are zero, so baseOffset is 0, and the gain below works out to 0 / 100.0 = 0.0
        // for both gain arguments.
        short baseOffset = ByteUtils.bytesToShort(highOffset, lowOffset);
        CommandRequest request = flowManager.runningFlow;
        if (request != null && request.type == CommandType.START_ANC_USER_TRIGGER) {
            final AirohaAncUserTriggerSettings settings = new AirohaAncUserTriggerSettings();
            settings.setStatus(result.status);
            settings.setFilter(result.filter);
            settings.setLeftAncOffset(result.leftAncOffset);
            settings.setLeftAncData(result.leftAncData);
            settings.setRightAncOffset(result.rightAncOffset);
            settings.setRightAncData(result.rightAncData);

            final AirohaBaseMsg msgInfo = new AirohaBaseMsg();
            msgInfo.setMessageId(AirohaMessageID.ANC_USER_TRIGGER_STATUS);
            msgInfo.setMsgContent(settings);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msgInfo);

            double gain = ((double)baseOffset) / 100.0;
            short offset = ByteUtils.bytesToShort((byte)0x20, (byte)0xAC);

            EnvironmentDetectionData rawData = new EnvironmentDetectionData(0, gain, gain, baseOffset, offset);
            logger.d(tag, "notifyUpdateDeviceData: module id = 300");
            adaptiveEqFlow.notifier.notifyUpdateDeviceData(300, rawData);
        }
    }

    /**
     * Game setting stage variant 0 (chat mix) on featureFlow; queryGameMicVolume uses variant 1
     * with the same race id and type.
     */
    public final void queryGameChatMixRatio() {
        logger.d(tag, "function = doGetGameChatMixRatio-begin");

        RaceStage stage = new GameSettingStage(featureFlow, 0);
        stage.stageName = "MmiStageGetGameChatMixRatio";
        stage.raceId = 11395;
        stage.raceType = 91;
        featureFlow.stageQueue.offer(stage);
        featureFlow.startQueue();

        logger.d(tag, "function = doGetGameChatMixRatio-end");
    }

    @Override
    public final void notifySidetoneState(byte status) {
        logger.d(tag, "function = notifySidetoneState");
        ancSyncFlag = (status != (byte)0x00) ? true : false;
    }

    /**
     * Same flow as queryGameChatMixRatio; only the stage variant (1) and stage name differ.
     */
    public final void queryGameMicVolume() {
        logger.d(tag, "function = doGetGameMicVolume-begin");
        RaceStage stage = new GameSettingStage(featureFlow, 1);
        stage.stageName = "MmiStageGetGameMicVolume";
        stage.raceId = 11395;
        stage.raceType = 91;
        featureFlow.stageQueue.offer(stage);
        featureFlow.startQueue();
        logger.d(tag, "function = doGetGameMicVolume-end");
    }

}
