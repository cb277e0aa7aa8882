/*
 * Routes one device-control request, arriving as a CommandRequest, to the code that talks to the
 * connected device and, where one exists, its partner. execFlow runs the request's own FlowTask
 * when it has one. Otherwise it picks a branch by flowEnum, reads typed values from the params map
 * and checks them together with partner presence and agent side. It then calls a helper on one of
 * three MmiManager fields, or queues a configured stage or command and calls pollAndRunStage on
 * that same queue. Rejected requests go to sendCancel, and every path returns true.
 */
package unnamed;
import android.media.MediaPlayer;
import android.util.Log;

import com.airoha.libNativeAnc1568.NativeAnc1568;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaEarCanalCompensationInfo;
import com.airoha.sdk.api.message.AirohaGestureSettings;
import com.airoha.sdk.api.message.AirohaGroupChatVolumeSetting;
import com.airoha.sdk.api.message.AirohaLeAudioGroup;
import com.airoha.sdk.api.message.AirohaNvkeyInfo;
import com.airoha.sdk.api.message.AirohaSidetoneInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.DeviceType;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The class body holds one method, execFlow. The fields hold the managers, role flags and cached
 * settings that its branches read and change, so the result of one request can depend on state
 * that earlier requests left behind.
 */
public final class AirohaDeviceControlImpl extends BaseDeviceControl implements AirohaDeviceControl, DeviceNotifyCallback, AncControl, AudioControl, AncDataListener {
    public final String tag;
    public final AirohaLogger logger;

    /**
     * Stage queue for environment detection, wind, adaptive EQ, full adaptive ANC and ANC user
     * trigger work. Branches that use it either offer a stage to its stageQueue and call
     * pollAndRunStage, or call one of its set or start helpers.
     */
    public final AdvancedStageQueue adaptiveEqFlow;
    /**
     * Manager for audio feature capability, NVKey get and set, DSP suspend and resume, and the
     * gesture key map. It is driven through its stageQueue and pollAndRunStage, or through
     * setKeyMap.
     */
    public final MmiManager commandQueue;
    /**
     * Manager for device name, ANC filter, gain and role status, multi-AI agent status,
     * find-my-buds configuration, smart switch, and the ANC settings packet that is written to NV.
     */
    public final MmiManager ancCommander;
    /**
     * Manager for the ANC NV read, in-ear auto play and pause, auto power off, touch, share mode,
     * sidetone, game chat mix, game mic volume and advanced passthrough.
     */
    public final MmiManager featureFlow;
    public final AirohaDevice agentDevice;
    public final AirohaDevice partnerDevice;
    /**
     * Volatile because other callbacks may update it. execFlow copies it into each request and
     * reads it again in branches that reject a request or relay a command when no partner is
     * present.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Chooses between the agent and a relayed partner command when a request names a left or right
     * side. It also decides which gesture-id parity counts as the partner's when no partner is
     * connected.
     */
    public volatile boolean isAgentRight;
    /**
     * Supplies deviceType for the earbuds-only partner check, partnerConnected for the ANC user
     * trigger, and partner.isAncSyncModeSupport for the full adaptive ANC sync mode.
     */
    public final DeviceState flowManager;
    public final DeviceBundle appHolder;
    /**
     * Cached ANC state. SET_ANC_SETTINGS writes mode, gains, filter and save flag into it, then
     * reads them back to build the NV payload. A gain that a request does not touch keeps its
     * earlier value.
     */
    public final AirohaAncSettings ancSettings;
    public final byte[] agentPerformanceData, nvkeyBuffer;
    public byte[] agentFirstData;
    public byte[] nvkeyPayload;

    /**
     * Written by SET_MULTI_AI_STATUS before the partner check, so it holds the requested index
     * even when that request is cancelled.
     */
    public volatile int aiIndex;
    public volatile int behavior;
    public AirohaGroupChatVolumeSetting groupChatVolume;
    /**
     * Cleared just before the multi-AI status is forwarded to the device.
     */
    public volatile boolean multiAiChanged;
    public MediaPlayer mediaPlayer;
    /**
     * Read by STOP_ANC_USER_TRIGGER to decide between a success message and a cancel. execFlow
     * itself never writes it.
     */
    public boolean ancUserTriggerRunning;
    public DataHolder dataHolder;
    public AirohaLeAudioGroup mLeAudioGroup;
    /**
     * Must be non-null before SET_EAR_CANAL_COMPENSATION_STATUS runs, because that branch writes
     * into this object instead of replacing it.
     */
    public AirohaEarCanalCompensationInfo earCanalCompensation;
    public int lastCount, cachedValue;
    public final ArrayList gestureList;
    public ArrayList gestureListPartner;
    public boolean ancSyncFlag;
    public Integer storedValue;

    @Override
    public final boolean execFlow(CommandRequest commandRequest) {
        logger.d(this.tag, "function = execFlow");
        logger.d(this.tag, "execFlow: " + commandRequest.flowEnum);
        // The partner flag is copied into the request before it is logged and before any FlowTask
        // runs, so the log line and the flow both see the value that this dispatch used.
        commandRequest.isPartnerExisting = this.isPartnerExisting;
        // Serializes the whole request, params map included, with a new Gson instance on each
        // call, so large byte arrays in params make the log line large.
        logger.d(this.tag, "variable = " + new Gson().toJson(commandRequest));
        FlowTask flowExecution = commandRequest.flowExecution;
        Boolean ok = Boolean.FALSE;
        // A request that carries its own FlowTask is handled by that task alone, and the switch
        // below is skipped.
        if (flowExecution != null) {
            flowExecution.execute(commandRequest);
            ok = Boolean.TRUE;
        }
        if (!ok) {
            logger.i(this.tag, "FlowExecution is null, it is old architecture flow.");
            // Each case unboxes params with a direct cast. A missing key throws
            // NullPointerException, and a value of the wrong boxed type throws ClassCastException.
            // Both escape execFlow instead of reaching sendCancel.
            switch (commandRequest.flowEnum) {
                case GET_DEVICE_INFO:
                    AirohaDeviceControlImpl.this.doGetDeviceInfo();
                    return true;
                case GET_ANC_SETTINGS:
                    AirohaDeviceControlImpl.this.doGetAncSettings();
                    return true;
                case GET_AUTO_PLAY_PAUSE_STATUS:
                    AirohaDeviceControlImpl.this.doGetAutoPlayPauseStatus();
                    return true;
                case GET_AUTO_POWER_OFF_STATUS:
                    AirohaDeviceControlImpl.this.doGetAutoPowerOffStatus();
                    return true;
                case GET_MULTI_AI_STATUS:
                    AirohaDeviceControlImpl.this.doGetMultiAiStatus(commandRequest);
                    return true;
                case GET_FIND_MY_BUDS:
                    AirohaDeviceControlImpl.this.doGetFindMyBuds();
                    return true;
                case GET_GESTURE_STATUS:
                    AirohaDeviceControlImpl.this.doGetGestureStatus();
                    return true;
                case GET_RUNNING_OTA_INFO:
                    AirohaDeviceControlImpl.this.doGetRunningOtaInfo(commandRequest);
                    return true;
                case GET_TWS_CONNECT_STATUS:
                    AirohaDeviceControlImpl.this.doGetTwsConnectStatus();
                    return true;
                case GET_SEALING_STATUS:
                    AirohaDeviceControlImpl.this.doGetSealingStatus(commandRequest);
                    return true;
                case GET_SEALING_STATUS_WITH_MUSIC:
                    AirohaDeviceControlImpl.this.doGetSealingStatusWithMusic(commandRequest);
                    return true;
                case GET_BATTERY_INFO:
                    AirohaDeviceControlImpl.this.doGetBatteryInfo(commandRequest);
                    return true;
                case GET_SMART_SWITCH_STATUS:
                    AirohaDeviceControlImpl.this.doGetSmartSwitchStatus();
                    return true;
                case GET_TOUCH_STATUS:
                    AirohaDeviceControlImpl.this.doGetTouchStatus();
                    return true;
                case SEND_CUSTOM_CMD:
                    AirohaDeviceControlImpl.this.doSendCustomCmd(commandRequest);
                    return true;
                case GET_SHARE_MODE_STATE:
                    AirohaDeviceControlImpl.this.doGetShareModeState();
                    return true;
                case GET_SIDETONE_STATUS:
                    AirohaDeviceControlImpl.this.doGetSidetoneStatus();
                    return true;
                case GET_GAME_CHAT_MIX_RATIO:
                    AirohaDeviceControlImpl.this.doGetGameChatMixRatio();
                    return true;
                case GET_GAME_MIC_VOLUME:
                    AirohaDeviceControlImpl.this.doGetGameMicVolume();
                    return true;
                case GET_DYNAMIC_LR_STATUS:
                    AirohaDeviceControlImpl.this.doGetDynamicLrStatus();
                    return true;
                case GET_ADVANCED_PASSTHROUGH_STATUS:
                    AirohaDeviceControlImpl.this.doGetAdvancedPassthroughStatus();
                    return true;
                case GET_ENVIRONMENT_DETECTION_INFO: {
                    logger.d(this.tag, "function = doGetEnvironmentDetectionInfo-begin");
                    // Queues the status request before the info request on the same queue, so both
                    // answers come back in that order.
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    advancedQueue.getEnvironmentDetectionStatus();
                    advancedQueue.getEnvironmentDetectionInfo();
                    logger.d(this.tag, "function = doGetEnvironmentDetectionInfo-end");
                    return true;
                }
                case GET_ENVIRONMENT_DETECTION_STATUS:
                    logger.d(this.tag, "function = doGetEnvironmentDetectionStatus-begin");
                    this.adaptiveEqFlow.getEnvironmentDetectionStatus();
                    logger.d(this.tag, "function = doGetEnvironmentDetectionStatus-end");
                    return true;
                case GET_EAR_CANAL_COMPENSATION_STATUS:
                    AirohaDeviceControlImpl.this.doGetEarCanalCompensationStatus();
                    return true;
                case GET_ADAPTIVE_EQ_DETECTION_STATUS:
                    AirohaDeviceControlImpl.this.doGetAdaptiveEqDetectionStatus();
                    return true;
                case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
                    AirohaDeviceControlImpl.this.doGetAdaptiveEqDetectionRuntimeStatus();
                    return true;
                case GET_ADAPTIVE_EQ_INDEX:
                    AirohaDeviceControlImpl.this.doGetAdaptiveEqIndex(commandRequest);
                    return true;
                case GET_FULL_ADAPTIVE_ANC_STATUS:
                    AirohaDeviceControlImpl.this.doGetFullAdaptiveAncStatus();
                    return true;
                case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                    AirohaDeviceControlImpl.this.doGetAdaptiveEqOutOfEarDetectionStatus();
                    return true;
                case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: {
                    logger.d(this.tag, "doGetAdaptiveEqSuspendUpdateStatus-begin");
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    // Every queued read in this switch follows one pattern: build the stage, set
                    // its module, name, command id and type, offer it to the manager's stageQueue,
                    // then call pollAndRunStage on that same manager so the queue advances.
                    ConcurrentLinkedQueue stages = advancedQueue.stageQueue;
                    AdvancedGetStage stage = new AdvancedGetStage(advancedQueue, 2);
                    stage.moduleId = 26;
                    stage.stageName = "AdvancedStageGetAdaptiveEqSuspendUpdateStatus";
                    stage.commandId = 2305;
                    stage.commandType = 91;
                    DeviceRole2 role = DeviceRole2.AGENT;
                    stages.offer(stage);
                    advancedQueue.pollAndRunStage();
                    logger.d(this.tag, "doGetAdaptiveEqSuspendUpdateStatus-end");
                    return true;
                }
                case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
                    AirohaDeviceControlImpl.this.doGetFullAdaptiveAncPerformance(commandRequest);
                    return true;
                case GET_WIND_INFO: {
                    logger.d(this.tag, "doGetWindInfo-begin");
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    ConcurrentLinkedQueue stages = advancedQueue.stageQueue;
                    // The wind info read uses AncGetStage on the advanced queue with module 2. It
                    // is the same stage type as the wind detection status read and differs only in
                    // its constructor argument, name and command id.
                    AncGetStage stage = new AncGetStage(advancedQueue, 3);
                    stage.moduleId = 2;
                    stage.stageName = "AncStageGetWindInfo";
                    stage.commandId = 3605;
                    stage.commandType = 91;
                    stages.offer(stage);
                    advancedQueue.pollAndRunStage();
                    logger.d(this.tag, "doGetWindInfo-end");
                    return true;
                }
                case GET_AUDIO_FEATURE_CAPABILITY: {
                    logger.d(this.tag, "doGetAudioFeatureCapability-begin");
                    MmiManager manager = this.commandQueue;
                    ConcurrentLinkedQueue stages = manager.stageQueue;
                    // This read goes through commandQueue, not the advanced queue, and sets only a
                    // command id and name, so its command type is whatever MmiIndexedCommand
                    // starts with.
                    MmiCommand mmiCommand = new MmiIndexedCommand(manager, 0);
                    mmiCommand.commandId = 3632;
                    mmiCommand.stageName = "MmiStageGetAudioFeatureCapability";
                    stages.offer(mmiCommand);
                    manager.pollAndRunStage();
                    logger.d(this.tag, "doGetAudioFeatureCapability-end");
                    return true;
                }
                case GET_NVKEY_RESP_NVID: {
                    logger.d(this.tag, "doGetNvkey-begin");
                    boolean isLeft = (Boolean) commandRequest.params.get("KEY_NVKEY_RESP_NVID_LEFT_ROLE");
                    short nvkeyId = (Short) commandRequest.params.get("KEY_NVKEY_RESP_NVID_ID");
                    MmiManager manager = this.commandQueue;
                    // The agent is the target when the requested side differs from isAgentRight.
                    // For example, isLeft true with the agent on the right gives true != true,
                    // which is false, so the read is relayed to the partner. isLeft false with the
                    // agent on the right targets the agent.
                    DeviceRole2 targetDevice = isLeft != this.isAgentRight ? DeviceRole2.AGENT : DeviceRole2.PARTNER;
                    DeviceRole2 agentRole = DeviceRole2.AGENT;
                    ConcurrentLinkedQueue stages = manager.stageQueue;
                    if (targetDevice == agentRole) {
                        NvkeyGetCommand command = new NvkeyGetCommand(manager, 0);
                        command.commandId = 2572;
                        command.nvkeyId = nvkeyId;
                        command.stageName = "MmiStageGetNvkeyInfo";
                        stages.offer(command);
                    } else {
                        // Relay the request to the partner through the agent
                        NvkeyGetCommand command = new NvkeyGetCommand(manager, 1);
                        command.commandId = 3329;
                        command.commandType = 93;
                        command.relayCommandId = 2572;
                        command.relayCommandType = 91;
                        command.isRelay = true;
                        command.nvkeyId = nvkeyId;
                        command.stageName = "MmiStageGetNvkeyInfoRelay";
                        stages.offer(command);
                    }
                    // Only one command is queued here, either direct or relayed, and a single
                    // pollAndRunStage runs it.
                    manager.pollAndRunStage();
                    logger.d(this.tag, "doGetNvkey-end");
                    return true;
                }
                case GET_WIND_DETECTION_STATUS: {
                    logger.d(this.tag, "function = doGetWindDetectionStatus-begin");
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    ConcurrentLinkedQueue stages = advancedQueue.stageQueue;
                    AncGetStage stage = new AncGetStage(advancedQueue, 2);
                    stage.moduleId = 2;
                    stage.stageName = "AncStageGetWindDetectionStatus";
                    stage.commandId = 3607;
                    stage.commandType = 91;
                    stages.offer(stage);
                    advancedQueue.pollAndRunStage();
                    logger.d(this.tag, "function = doGetWindDetectionStatus-end");
                    return true;
                }
                case SET_DEVICE_NAME:
                    logger.d(this.tag, "function = setDeviceName-begin");
                    // Only earbuds need a partner for a rename. Other device types forward the
                    // name even when isPartnerExisting is false.
                    if (this.flowManager.deviceType == DeviceType.EARBUDS && !this.isPartnerExisting) {
                        sendCancel(commandRequest, "Partner is not found.");
                        logger.d(this.tag, "error = setDeviceName: Partner is not found.");
                    } else {
                        this.ancCommander.setDeviceName((String) commandRequest.params.get("DEVICE_NAME"), this.isPartnerExisting);
                    }
                    logger.d(this.tag, "function = setDeviceName-end");
                    return true;
                case SET_ANC_SETTINGS: {
                    logger.d(this.tag, "function = doSetAncSettings-begin");
                    // Filter and sync mode must arrive as Integer and the gain as Double. The gain
                    // is in the same units that are later multiplied by 100 for the device.
                    int filter = (Integer) commandRequest.params.get("ANC_PASSTHRU_FILTER");
                    double gain = (Double) commandRequest.params.get("ANC_PASSTHRU_GAIN");
                    boolean saveOrNot = (Boolean) commandRequest.params.get("ANC_SAVE_OR_NOT");
                    int filterMode = (Integer) commandRequest.params.get("ANC_FILTER_MODE");
                    int syncMode = (Integer) commandRequest.params.get("ANC_SYNC_MODE");
                    // ancSettings is changed here, before the filter index is checked, so an
                    // out-of-range filter still leaves the new save flag and mode in the cache.
                    this.ancSettings.setSaveOrNot(saveOrNot);
                    this.ancSettings.setAncMode(filterMode);
                    AirohaAncSettings airohaAncSettings = this.ancSettings;
                    // Both gains start from the cached values, so only the group that the chosen
                    // filter belongs to gets the new gain. For example, choosing ANC2 replaces the
                    // ANC gain and keeps the old passthrough gain.
                    double ancGain = airohaAncSettings.getAncGain();
                    double passthruGain = airohaAncSettings.getPassthruGain();
                    // Map the UI filter to the device filter index; the gain goes to the ANC or the passthrough group
                    int ancPassthruFilter;
                    // values()[filter] throws ArrayIndexOutOfBoundsException for a negative or
                    // too-large index. Device filters come out as 1 to 4 for ANC, 5 to 7 for
                    // hybrid, 9 to 11 for plain and 12 to 14 for vivid passthrough. Filter 8 is
                    // never produced, and any other UI filter maps to 0.
                    switch (AirohaAncSettings.UI_ANC_FILTER.values()[filter]) {
                        case ANC1:
                            ancGain = gain;
                            ancPassthruFilter = 1;
                            break;
                        case ANC2:
                            ancGain = gain;
                            ancPassthruFilter = 2;
                            break;
                        case ANC3:
                            ancGain = gain;
                            ancPassthruFilter = 3;
                            break;
                        case ANC4:
                            ancGain = gain;
                            ancPassthruFilter = 4;
                            break;
                        case HybridPassThrough1:
                            passthruGain = gain;
                            ancPassthruFilter = 5;
                            break;
                        case HybridPassThrough2:
                            passthruGain = gain;
                            ancPassthruFilter = 6;
                            break;
                        case HybridPassThrough3:
                            passthruGain = gain;
                            ancPassthruFilter = 7;
                            break;
                        case PassThrough1:
                            passthruGain = gain;
                            ancPassthruFilter = 9;
                            break;
                        case PassThrough2:
                            passthruGain = gain;
                            ancPassthruFilter = 10;
                            break;
                        case PassThrough3:
                            passthruGain = gain;
                            ancPassthruFilter = 11;
                            break;
                        case VividPassThrough1:
                            passthruGain = gain;
                            ancPassthruFilter = 12;
                            break;
                        case VividPassThrough2:
                            ancPassthruFilter = 13;
                            passthruGain = gain;
                            break;
                        case VividPassThrough3:
                            ancPassthruFilter = 14;
                            passthruGain = gain;
                            break;
                        default:
                            ancPassthruFilter = 0;
                            break;
                    }
                    // The raw gain and UI filter index are cached as well as the derived device
                    // values, so later reads see both forms.
                    airohaAncSettings.setAncGain(ancGain);
                    airohaAncSettings.setPassthruGain(passthruGain);
                    airohaAncSettings.setAncPassthruFilter(ancPassthruFilter);
                    airohaAncSettings.setGain(gain);
                    airohaAncSettings.setFilter(filter);
                    // -1 is passed on as -1, and other values keep only their low 8 bits. For
                    // example, 2 stays 2 and 258 becomes 2. The later (byte) cast turns -1 into
                    // 0xFF.
                    int ancSyncMode = -1;
                    if (syncMode != -1) {
                        ancSyncMode = (byte) syncMode;
                    }
                    // Filter 0 only sends the sync mode through setRoleStatus and returns. The
                    // device params, the gain and any NV save are skipped, although the cache was
                    // already updated above.
                    if (ancPassthruFilter == 0) {
                        this.ancCommander.setRoleStatus((byte) ancSyncMode);
                        return true;
                    }
                    // When saving, the NV read on featureFlow is queued before the params and gain
                    // go out on ancCommander, and the save packet below is sent last.
                    if (saveOrNot) {
                        logger.d(this.tag, "function = readAncNV");
                        MmiManager mmiManager = this.featureFlow;
                        ConcurrentLinkedQueue stages = mmiManager.stageQueue;
                        Uart2048NvCommand uart2048NvCommand = new Uart2048NvCommand(mmiManager);
                        uart2048NvCommand.nvkeyId = 57824;
                        DeviceRole2 role = DeviceRole2.AGENT;
                        uart2048NvCommand.stageName = "MmiStageReadAncNv1568";
                        stages.offer(uart2048NvCommand);
                        mmiManager.pollAndRunStage();
                    }
                    // The gain is sent in hundredths and truncated toward zero. A gain of 1.237
                    // gives 123, and -0.5 gives -50. The final false argument sets this path apart
                    // from SET_PURE_ANC_GAIN, which passes true.
                    this.ancCommander.setDeviceParams((byte) ancPassthruFilter, (byte) filterMode, (byte) ancSyncMode);
                    this.ancCommander.setPassThruGain((short) (int) (gain * 100.0), (byte) ancSyncMode, false);
                    if (saveOrNot) {
                        logger.d(this.tag, "function = saveAncSettingToNv");
                        // The 12-byte payload holds an enabled flag in byte 0, the device filter
                        // in byte 1, the ANC gain in bytes 4 and 5, the passthrough gain in bytes
                        // 6 and 7, and the ANC mode in bytes 8 to 11. Bytes 2 and 3 stay zero.
                        byte[] payload = new byte[12];
                        AirohaAncSettings savedSettings = this.ancSettings;
                        int savedFilter = savedSettings.getAncPassthruFilter();
                        double savedAncGain = savedSettings.getAncGain();
                        double savedPassthruGain = savedSettings.getPassthruGain();
                        int savedAncMode = savedSettings.getAncMode();
                        // The enabled flag depends only on whether the cached device filter is
                        // non-zero.
                        if (savedFilter != 0) {
                            payload[0] = 1;
                        } else {
                            payload[0] = 0;
                        }
                        payload[1] = (byte) savedFilter;
                        // Gains are stored as hundredths in a 16-bit short. Anything above 327.67
                        // wraps; for example, 327.68 becomes 32768, which casts to -32768. Byte
                        // order is whatever ByteUtils.shortToBytes produces.
                        byte[] ancGainBytes = ByteUtils.shortToBytes((short) (int) (savedAncGain * 100.0));
                        payload[4] = ancGainBytes[0];
                        payload[5] = ancGainBytes[1];
                        byte[] passthruGainBytes = ByteUtils.shortToBytes((short) (int) (savedPassthruGain * 100.0));
                        payload[6] = passthruGainBytes[0];
                        payload[7] = passthruGainBytes[1];
                        // All four bytes of the int mode are copied, in the order
                        // ByteUtils.intToBytes returns them.
                        byte[] ancModeBytes = ByteUtils.intToBytes(savedAncMode);
                        payload[8] = ancModeBytes[0];
                        payload[9] = ancModeBytes[1];
                        payload[10] = ancModeBytes[2];
                        payload[11] = ancModeBytes[3];
                        // The packet goes to the same NVKey id that was read earlier in this
                        // branch, along with the current partner flag.
                        this.ancCommander.sendPacket(57824, this.isPartnerExisting, payload);
                    }
                    logger.d(this.tag, "function = doSetAncSettings-end");
                    return true;
                }
                case SET_AUTO_PLAY_PAUSE_STATUS:
                    logger.d(this.tag, "function = doSetAutoPlayPauseStatus-begin");
                    // The value must be a Boolean and is passed straight to the in-ear setting,
                    // with no partner check.
                    this.featureFlow.setInearEnableStatus((Boolean) commandRequest.params.get("AUTO_PAUSE_ONOFF"));
                    logger.d(this.tag, "function = doSetAutoPlayPauseStatus-end");
                    return true;
                case SET_AUTO_POWER_OFF_STATUS: {
                    logger.d(this.tag, "function = doSetAutoPowerOffStatus-begin");
                    // The request gives minutes and the device gets seconds, so 5 becomes 300 with
                    // the enable flag true. Zero or a negative value sends a non-positive interval
                    // with the flag false.
                    int intervalSeconds = ((Integer) commandRequest.params.get("AUTO_POWER_OFF_INTERVAL")).intValue() * 60;
                    this.featureFlow.setAutoPowerOffStatus(intervalSeconds, intervalSeconds > 0);
                    logger.d(this.tag, "function = doSetAutoPowerOffStatus-end");
                    return true;
                }
                case SET_MULTI_AI_STATUS:
                    logger.d(this.tag, "function = doSetMultiAiStatus-begin");
                    // Stored before the partner check, see aiIndex. The value must be an Integer.
                    this.aiIndex = (Integer) commandRequest.params.get("MULTIAI");
                    LogHelper.appendIntAndLog(new StringBuilder("variable = Ai index: "), this.aiIndex, logger, this.tag);
                    if (this.flowManager.deviceType == DeviceType.EARBUDS && !this.isPartnerExisting) {
                        sendCancel(commandRequest, "Partner is not found.");
                        logger.d(this.tag, "error = doSetMultiAiStatus: Partner is not found.");
                    } else {
                        this.multiAiChanged = false;
                        // Only the low 8 bits of aiIndex are sent, so 256 would go out as 0.
                        this.ancCommander.setAgentStatus(this.isPartnerExisting, (byte) this.aiIndex);
                    }
                    logger.d(this.tag, "function = doSetMultiAiStatus-end");
                    return true;
                case SET_FIND_MY_BUDS: {
                    logger.d(this.tag, "function = doSetFindMyBuds-begin");
                    // Channel 0 and 3 both map to 2, channel 1 maps to 1, and any other channel,
                    // including 2, maps to 0.
                    int channel = (Integer) commandRequest.params.get("DEVICE_CHANNEL");
                    int behaviorValue = (Integer) commandRequest.params.get("BEHAVIOR");
                    int channelFlag;
                    if (channel == 0) {
                        channelFlag = 2;
                    } else if (channel == 1) {
                        channelFlag = 1;
                    } else if (channel == 3) {
                        channelFlag = 2;
                    } else {
                        channelFlag = 0;
                    }
                    int behaviorBit1 = 0;
                    int behaviorBit0 = 0;
                    // Behavior 1 sets only the low bit and 2 only the high bit. 3 sets both, and
                    // any other value leaves both at 0.
                    if (behaviorValue == 1) {
                        behaviorBit0 = 1;
                    } else if (behaviorValue == 2) {
                        behaviorBit1 = 1;
                    } else if (behaviorValue == 3) {
                        behaviorBit0 = 1;
                        behaviorBit1 = 1;
                    }
                    // The argument order is high bit, then low bit, then channel flag. For
                    // example, channel 1 with behavior 3 sends (1, 1, 1).
                    this.ancCommander.setDeviceConfig((byte) behaviorBit1, (byte) behaviorBit0, (byte) channelFlag);
                    logger.d(this.tag, "function = doSetFindMyBuds-end");
                    return true;
                }
                case SET_GESTURE_STATUS: {
                    logger.d(this.tag, "function = doSetGestureStatus-begin");
                    // The list holds AirohaGestureSettings from the caller. It is converted twice:
                    // once only to log it, and once to become the new target list.
                    List gestures = (List) commandRequest.params.get("GESTURELIST");
                    logger.d(this.tag, "variable = From API: gesture info: ".concat(formatGestureList(toGestureMappings(gestures))));
                    logger.d(this.tag, "variable = Got Before: gesture info: ".concat(formatGestureList(GestureCache.currentGestures)));
                    // targetGestures is replaced by the requested mappings. currentGestures is
                    // left unchanged and supplies the entries that are carried over below. Both
                    // lists are static, so they are shared by every instance.
                    GestureCache.targetGestures = toGestureMappings(gestures);
                    if (!this.isPartnerExisting) {
                        ArrayList targetGestures = GestureCache.targetGestures;
                        // Without a partner no gesture may belong to the partner's side
                        boolean hasPartnerGesture = false;
                        // When the agent is on the right, an odd gesture id counts as the
                        // partner's; when it is on the left, an even id does. A single such id
                        // cancels the whole request.
                        if (this.isAgentRight) {
                            for (int index = 0; index < targetGestures.size(); index++) {
                                if (((KeyAction) targetGestures.get(index)).gestureId % 2 == 1) {
                                    hasPartnerGesture = true;
                                    break;
                                }
                            }
                        } else {
                            for (int index = 0; index < targetGestures.size(); index++) {
                                if (((KeyAction) targetGestures.get(index)).gestureId % 2 == 0) {
                                    hasPartnerGesture = true;
                                    break;
                                }
                            }
                        }
                        if (hasPartnerGesture) {
                            logger.d(this.tag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                            sendCancel(commandRequest, "SetGestureInfo to partner; but partner does not exist.");
                            return true;
                        }
                    }
                    // Keep every current gesture that the request does not replace
                    for (int current = 0; current < GestureCache.currentGestures.size(); current++) {
                        int requested = 0;
                        while (true) {
                            if (requested < gestures.size()) {
                                if (((AirohaGestureSettings) gestures.get(requested)).getGestureId() == ((KeyAction) GestureCache.currentGestures.get(current)).gestureId) {
                                    break;
                                }
                                requested++;
                            } else {
                                KeyAction keyAction = (KeyAction) GestureCache.currentGestures.get(current);
                                GestureCache.targetGestures.add(keyAction);
                                break;
                            }
                        }
                    }
                    logger.d(this.tag, "variable = To set after Combined: gesture info: ".concat(formatGestureList(GestureCache.targetGestures)));
                    LogHelper.appendBooleanAndLog(new StringBuilder("variable = mIsPartnerExisting: "), this.isPartnerExisting, logger, this.tag);
                    // setKeyMap sends the combined target list and is given the partner flag. Both
                    // gesture branches end the same way.
                    this.commandQueue.setKeyMap(this.isPartnerExisting);
                    logger.d(this.tag, "function = doSetGestureStatus-end");
                    return true;
                }
                case RESET_GESTURE_STATUS: {
                    logger.d(this.tag, "function = doResetGestureStatus-begin");
                    // 255 clears every target gesture without a partner check, and the empty list
                    // is then sent through setKeyMap.
                    int resetId = (Integer) commandRequest.params.get("RESET_GESTURE");
                    if (resetId == 255) {
                        GestureCache.targetGestures.clear();
                    } else {
                        LogHelper.appendBooleanAndLog(new StringBuilder("variable = mIsAgentRight: "), this.isAgentRight, logger, this.tag);
                        // Without a partner, 253 is rejected when the agent is on the right and
                        // 254 when it is on the left. The same id is allowed when the agent is on
                        // the other side.
                        if (!this.isPartnerExisting && this.isAgentRight && resetId == 253
                                || !this.isPartnerExisting && !this.isAgentRight && resetId == 254) {
                            logger.d(this.tag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                            sendCancel(commandRequest, "ResetGestureInfo to partner; but partner does not exist.");
                            return true;
                        }
                        // 254 removes gestures with even ids, and every other id, including 253,
                        // removes odd ids. For example, current ids 1, 2, 3 and 4 with reset 254
                        // leave 1 and 3.
                        int resetParity = resetId == 254 ? 0 : 1;
                        LogHelper.logWithInt("variable = Reset gesture ID: ", resetId, logger, this.tag);
                        logger.d(this.tag, "variable = Got Before: gesture info: ".concat(formatGestureList(GestureCache.currentGestures)));
                        // A new list is built, so currentGestures itself is not changed by a
                        // reset.
                        ArrayList remainingGestures = new ArrayList<>();
                        for (int index = 0; index < GestureCache.currentGestures.size(); index++) {
                            if (((KeyAction) GestureCache.currentGestures.get(index)).gestureId % 2 != resetParity) {
                                remainingGestures.add((KeyAction) GestureCache.currentGestures.get(index));
                            }
                        }
                        GestureCache.targetGestures = remainingGestures;
                    }
                    this.logger.d(this.tag, "variable = To set after Combined: gesture info: ".concat(formatGestureList(GestureCache.targetGestures)));
                    LogHelper.appendBooleanAndLog(new StringBuilder("variable = mIsPartnerExisting: "), this.isPartnerExisting, logger, this.tag);
                    this.commandQueue.setKeyMap(this.isPartnerExisting);
                    this.logger.d(this.tag, "function = doResetGestureStatus-end");
                    return true;
                }
                case SET_SMART_SWITCH_STATUS: {
                    MmiManager manager = this.ancCommander;
                    logger.d(this.tag, "function = doSetSmartSwitchStatus-begin");
                    int smartSwitchStatus = (Integer) commandRequest.params.get("SMART_SWITCH_STATUS");
                    // 1 turns passthrough off and 2 turns it on. Any other value does nothing and
                    // is not reported as an error.
                    if (smartSwitchStatus == 1) {
                        manager.setPassthroughEnable(false);
                    } else if (smartSwitchStatus == 2) {
                        manager.setPassthroughEnable(true);
                    }
                    logger.d(this.tag, "function = doSetSmartSwitchStatus-end");
                    return true;
                }
                case SET_TOUCH_STATUS: {
                    MmiManager manager = this.featureFlow;
                    logger.d(this.tag, "function = doSetTouchStatus-begin");
                    int touchStatus = (Integer) commandRequest.params.get("TOUCH_STATUS");
                    // Only 0 and 1 are acted on. Other values end the branch without a device call
                    // or a cancel.
                    if (touchStatus == 0) {
                        manager.setTouchEnableStatus(false);
                    } else if (touchStatus == 1) {
                        manager.setTouchEnableStatus(true);
                    }
                    logger.d(this.tag, "function = doSetTouchStatus-end");
                    return true;
                }
                case SET_SHARE_MODE: {
                    logger.d(this.tag, "function = doSetShareMode-begin");
                    // The value must be boxed as a Byte; an Integer here throws
                    // ClassCastException.
                    byte shareMode = (Byte) commandRequest.params.get("SHARE_MODE_ONOFF");
                    this.featureFlow.setShareMode(shareMode);
                    logger.d(this.tag, "function = doSetShareMode-end");
                    return true;
                }
                case SET_SIDETONE_STATUS: {
                    logger.d(this.tag, "function = doSetSidetoneStatus-begin");
                    AirohaSidetoneInfo sidetoneInfo = (AirohaSidetoneInfo) commandRequest.params.get("KEY_SIDETONE_INFO");
                    MmiManager manager = this.featureFlow;
                    // The on/off state is sent before the level, both through featureFlow. A null
                    // sidetone info throws when isOn is called.
                    manager.setSidetoneState(sidetoneInfo.isOn());
                    manager.setSidetoneLevel(sidetoneInfo.getLevel());
                    logger.d(this.tag, "function = doSetSidetoneStatus-end");
                    return true;
                }
                case SET_GAME_CHAT_MIX_RATIO: {
                    logger.d(this.tag, "function = doSetGameChatMixRatio-begin");
                    Integer ratio = (Integer) commandRequest.params.get("KEY_GAME_CHAT_MIX_RATIO");
                    int ratioValue = ratio;
                    // The accepted range is 0 to 20 inclusive. 21 or -1 is cancelled with the
                    // value in the message.
                    if (ratioValue > 20 || ratioValue < 0) {
                        String message = String.format("SetGameChatMixRatio: invalid value = %d.", ratio);
                        logger.d(this.tag, "error = ".concat(message));
                        sendCancel(commandRequest, message);
                        return true;
                    }
                    this.featureFlow.setGameChatMixRatio(ratioValue);
                    logger.d(this.tag, "function = doSetGameChatMixRatio-end");
                    return true;
                }
                case SET_GAME_MIC_VOLUME: {
                    logger.d(this.tag, "function = doSetGameMicVolume-begin");
                    Integer volume = (Integer) commandRequest.params.get("KEY_GAME_MIC_VOLUME");
                    int volumeValue = volume;
                    // The accepted range is 0 to 100 inclusive, and values outside it are
                    // cancelled as in the chat mix case.
                    if (volumeValue > 100 || volumeValue < 0) {
                        String message = String.format("SetGameMicVolume: invalid value = %d.", volume);
                        logger.d(this.tag, "error = ".concat(message));
                        sendCancel(commandRequest, message);
                        return true;
                    }
                    this.featureFlow.setGameMicVolume(volumeValue);
                    logger.d(this.tag, "function = doSetGameMicVolume-end");
                    return true;
                }
                case SET_ADVANCED_PASSTHROUGH_STATUS: {
                    MmiManager manager = this.featureFlow;
                    logger.d(this.tag, "function = doSetAdvancedPassthroughStatus-begin");
                    int passthroughStatus = (Integer) commandRequest.params.get("ADVANCED_PASSTHROUGH_STATUS");
                    if (passthroughStatus == 0) {
                        manager.setAdvancedPassthroughStatus(false);
                    } else if (passthroughStatus == 1) {
                        manager.setAdvancedPassthroughStatus(true);
                    }
                    logger.d(this.tag, "function = doSetAdvancedPassthroughStatus-end");
                    return true;
                }
                case START_ANC_USER_TRIGGER: {
                    logger.d(this.tag, "doStartAncUserTrigger-begin");
                    String inputPath = (String) commandRequest.params.get("ANC_USER_TRIGGER_INPUT_PATH");
                    String outputPath = (String) commandRequest.params.get("ANC_USER_TRIGGER_OUTPUT_PATH");
                    // The partner-connected check applies only when the advanced queue reports
                    // that it needs a partner, and it uses flowManager's link state rather than
                    // isPartnerExisting.
                    if (this.adaptiveEqFlow.needsPartner && !this.flowManager.partnerConnected) {
                        logger.d(this.tag, "StartAncUserTrigger: ANC user trigger init fail, please check partner is connected.");
                        sendCancel(commandRequest, "ANC user trigger init fail, please check partner is connected.");
                        return true;
                    }
                    // prepareFiles sets up both paths. On failure its errorMessage is appended to
                    // the cancel text, and the native checks below use AncFileStore.inputFilePath,
                    // not the raw input path.
                    if (!AncFileStore.prepareFiles(inputPath, outputPath)) {
                        String message = "ANC user trigger init fail, " + AncFileStore.errorMessage;
                        logger.d(this.tag, "StartAncUserTrigger: ".concat(message));
                        sendCancel(commandRequest, message);
                        return true;
                    }
                    int libVersion;
                    // The library version is only logged. It becomes -1 if the native call throws,
                    // and nothing blocks on it.
                    try {
                        libVersion = NativeAnc1568.getLibVersion();
                    } catch (Exception e) {
                        Log.e("hc", e.getMessage());
                        libVersion = -1;
                    }
                    LogHelper.logWithInt("lib_version = ", libVersion, logger, this.tag);
                    // The status starts at -1 and stays -1 if the native check throws. Only 1 and
                    // 2 stop the flow here; every other status reaches startAncUserTrigger.
                    int checkFileStatus = -1;
                    try {
                        checkFileStatus = NativeAnc1568.checkInputFile(AncFileStore.inputFilePath);
                    } catch (Exception e) {
                        Log.e("hc", e.getMessage());
                    }
                    LogHelper.logWithInt("check_file_status = ", checkFileStatus, logger, this.tag);
                    if (checkFileStatus == 1) {
                        sendCancel(commandRequest, "ANC user trigger init fail, parameters error in ut_para.txt file.");
                        return true;
                    }
                    if (checkFileStatus == 2) {
                        sendCancel(commandRequest, "ANC user trigger init fail, version error in ut_para.txt file.");
                        return true;
                    }
                    // The trigger is started with the current partner presence and agent side.
                    this.adaptiveEqFlow.startAncUserTrigger(this.isPartnerExisting, this.isAgentRight);
                    logger.d(this.tag, "doStartAncUserTrigger-end");
                    return true;
                }
                case STOP_ANC_USER_TRIGGER: {
                    logger.d(this.tag, "doStopAncUserTrigger-begin");
                    AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                    airohaBaseMsg.setMessageId(AirohaMessageID.ANC_USER_TRIGGER_STATUS);
                    // Success is reported with content TRUE through updateResult. This branch
                    // sends nothing to the device.
                    if (this.ancUserTriggerRunning) {
                        airohaBaseMsg.setMsgContent(Boolean.TRUE);
                        updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
                    } else {
                        sendCancel(commandRequest, "ANC user trigger isn't running.");
                    }
                    logger.d(this.tag, "doStopAncUserTrigger-end");
                    return true;
                }
                case RESTORE_ANC_USER_TRIGGER_COEF:
                    logger.d(this.tag, "doRestoreAncUserTriggerCoef-begin");
                    // The coefficients are restored with only the partner flag; no request params
                    // are read.
                    this.adaptiveEqFlow.restoreAncUserTriggerCoef(this.isPartnerExisting);
                    logger.d(this.tag, "doRestoreAncUserTriggerCoef-end");
                    return true;
                case UPDATE_ANC_USER_TRIGGER_COEF: {
                    logger.d(this.tag, "doUpdateAncUserTriggerCoef-begin");
                    // The left and right threshold and coefficient values are copied from params
                    // as they are, so the Integer casts fail on missing keys while the byte arrays
                    // may be null.
                    AncResult ancResult = new AncResult();
                    ancResult.leftThreshold = (Integer) commandRequest.params.get("LEFT_USER_UNAWARE_THRESHOLD");
                    ancResult.rightThreshold = (Integer) commandRequest.params.get("RIGHT_USER_UNAWARE_THRESHOLD");
                    ancResult.leftCoef = (byte[]) commandRequest.params.get("LEFT_USER_TRIGGER_COEF");
                    ancResult.rightCoef = (byte[]) commandRequest.params.get("RIGHT_USER_TRIGGER_COEF");
                    this.adaptiveEqFlow.updateAncUserTriggerCoef(this.isPartnerExisting, ancResult);
                    logger.d(this.tag, "doUpdateAncUserTriggerCoef-end");
                    return true;
                }
                case SET_ENVIRONMENT_DETECTION_STATUS: {
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    logger.d(this.tag, "function = doSetEnvironmentDetectionStatus-begin");
                    int detectionStatus = (Integer) commandRequest.params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
                    // 0 disables and 1 enables; other values are ignored without a cancel.
                    if (detectionStatus == 0) {
                        advancedQueue.setEnvironmentDetectionStatus(false);
                    } else if (detectionStatus == 1) {
                        advancedQueue.setEnvironmentDetectionStatus(true);
                    }
                    logger.d(this.tag, "function = doSetEnvironmentDetectionStatus-end");
                    return true;
                }
                case SET_EAR_CANAL_COMPENSATION_STATUS:
                    logger.d(this.tag, "doSetEarCanalCompensationStatus-begin");
                    // Only the on/off field is copied from the request into the held object. The
                    // update is then sent with false.
                    this.earCanalCompensation.setEarCanalCompensationOnOff(((AirohaEarCanalCompensationInfo) commandRequest.params.get("EAR_CANAL_COMPENSATION_STATUS"))
                            .getEarCanalCompensationOnOff());
                    this.adaptiveEqFlow.updateEarCanalCompensation(false);
                    logger.d(this.tag, "doSetEarCanalCompensationStatus-end");
                    return true;
                case SET_ADAPTIVE_EQ_DETECTION_STATUS: {
                    logger.d(this.tag, "doSetAdaptiveEqDetectionStatus-begin");
                    // The status is truncated to a byte with no range check; 257, for example,
                    // sends 1.
                    int detectionStatus = (Integer) commandRequest.params.get("ADAPTIVE_EQ_DETECTION_STATUS");
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    ConcurrentLinkedQueue stages = advancedQueue.stageQueue;
                    AdaptiveEqDetectionStage stage = new AdaptiveEqDetectionStage(advancedQueue);
                    stage.moduleId = -3;
                    stage.stageName = "AdvancedStageSetAdaptiveEqDetectionStatus";
                    stage.commandId = 3587;
                    stage.commandType = 91;
                    stage.status = (byte) detectionStatus;
                    stages.offer(stage);
                    advancedQueue.pollAndRunStage();
                    logger.d(this.tag, "doSetAdaptiveEqDetectionStatus-end");
                    return true;
                }
                case SET_FULL_ADAPTIVE_ANC_STATUS: {
                    logger.d(this.tag, "doSetFullAdaptiveAncStatus-begin");
                    HashMap params = commandRequest.params;
                    // An index equal to the ordinal of ANC1 to ANC4 becomes 1 to 4. Any other
                    // value passes through unchanged and is then range-checked against 1 to 4.
                    int ancIndex = (Integer) params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
                    if (ancIndex == AirohaAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
                        ancIndex = 1;
                    } else if (ancIndex == AirohaAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
                        ancIndex = 2;
                    } else if (ancIndex == AirohaAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
                        ancIndex = 3;
                    } else if (ancIndex == AirohaAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                        ancIndex = 4;
                    }
                    byte mode = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_MODE");
                    byte powerSavingMode = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE");
                    byte activeRate = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE");
                    byte passiveRate = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE");
                    byte freezeMode = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE");
                    byte coefUpdateTime = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME");
                    String error;
                    // Checks run in this order: index 1 to 4, mode 0 to 2, power saving 0 to 2,
                    // freeze 0 to 3. Only the first failure is reported. Active rate, passive rate
                    // and coefficient update time are not checked.
                    if (ancIndex > 4 || ancIndex < 1) {
                        error = TextHelper.appendInt(ancIndex, "Unsupported ANC index = ");
                    } else if (mode > 2 || mode < 0) {
                        error = TextHelper.appendInt(mode, "Unsupported full adaptive ANC mode = ");
                    } else if (powerSavingMode > 2 || powerSavingMode < 0) {
                        error = TextHelper.appendInt(powerSavingMode, "Unsupported full adaptive ANC operation mode = ");
                    } else if (freezeMode <= 3 && freezeMode >= 0) {
                        int stageMode;
                        // Mode 1 maps to 10, mode 2 to 11, and mode 0 to 12.
                        if (mode == 1) {
                            stageMode = 10;
                        } else if (mode == 2) {
                            stageMode = 11;
                        } else {
                            stageMode = 12;
                        }
                        int syncMode;
                        // Sync mode 2 is used when the partner reports ANC sync mode support,
                        // otherwise 1.
                        if (this.flowManager.partner.isAncSyncModeSupport()) {
                            logger.d(this.tag, "use new fw, setSyncMode(2)");
                            syncMode = 2;
                        } else {
                            syncMode = 1;
                        }
                        AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                        ConcurrentLinkedQueue stages = advancedQueue.stageQueue;
                        FullAdaptiveAncStage stage = new FullAdaptiveAncStage(advancedQueue);
                        // The stage is first filled with defaults and then every field is
                        // overwritten below, so the defaults never reach the device.
                        stage.ancIndex = 1;
                        stage.mode = 0;
                        stage.syncMode = 1;
                        stage.powerSavingMode = 0;
                        stage.activeRate = 0;
                        stage.passiveRate = 0;
                        stage.freezeMode = 0;
                        stage.coefUpdateTime = 0;
                        stage.stageName = "AncStageSetFullAdaptiveAncStatus";
                        // Mode 0, which maps to 12, uses a different command id from modes 1 and
                        // 2.
                        if (stageMode == 12) {
                            stage.commandId = 3622;
                        } else {
                            stage.commandId = 3590;
                        }
                        stage.commandType = 91;
                        stage.ancIndex = (byte) ancIndex;
                        stage.mode = (byte) stageMode;
                        stage.syncMode = (byte) syncMode;
                        stage.powerSavingMode = powerSavingMode;
                        stage.activeRate = activeRate;
                        stage.passiveRate = passiveRate;
                        stage.freezeMode = freezeMode;
                        stage.coefUpdateTime = coefUpdateTime;
                        stages.offer(stage);
                        advancedQueue.pollAndRunStage();
                        logger.d(this.tag, "doSetFullAdaptiveAncStatus-end");
                        return true;
                    } else {
                        error = TextHelper.appendInt(freezeMode, "Unsupported full adaptive ANC freeze engineering mode = ");
                    }
                    logger.d(this.tag, "error = doSetFullAdaptiveAncStatus: ".concat(error));
                    sendCancel(commandRequest, error);
                    return true;
                }
                case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS: {
                    logger.d(this.tag, "doSetAdaptiveEqOutOfEarDetectionStatus-begin");
                    // Both detection stages below need a partner, so the request is refused before
                    // any stage is queued.
                    if (!this.isPartnerExisting) {
                        logger.d(this.tag, "error = doSetAdaptiveEqOutOfEarDetectionStatus: partner does not exist.");
                        sendCancel(commandRequest, "partner does not exist.");
                        return true;
                    }
                    int detectionStatus = (Integer) commandRequest.params.get("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS");
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    int statusFlag;
                    if (detectionStatus == 1) {
                        statusFlag = 1;
                    } else {
                        statusFlag = 0;
                    }
                    ConcurrentLinkedQueue stages = advancedQueue.stageQueue;
                    // Two stages are queued, the agent first and then the relayed partner stage,
                    // with the same status flag. One pollAndRunStage starts the queue. Status 1
                    // gives 1, and any other value gives 0.
                    OutOfEarDetectionStage agentStage = new OutOfEarDetectionStage(advancedQueue, 0);
                    agentStage.moduleId = 25;
                    agentStage.stageName = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus";
                    agentStage.commandId = 2304;
                    agentStage.commandType = 91;
                    agentStage.role = DeviceRole2.AGENT;
                    agentStage.status = statusFlag;
                    stages.offer(agentStage);
                    OutOfEarDetectionStage partnerStage = new OutOfEarDetectionStage(advancedQueue, 1);
                    partnerStage.moduleId = 25;
                    partnerStage.stageName = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay";
                    partnerStage.commandId = 3329;
                    partnerStage.commandType = 93;
                    partnerStage.relayCommandId = 2304;
                    partnerStage.relayCommandType = 91;
                    partnerStage.isRelay = true;
                    partnerStage.role = DeviceRole2.PARTNER;
                    partnerStage.status = statusFlag;
                    stages.offer(partnerStage);
                    advancedQueue.pollAndRunStage();
                    logger.d(this.tag, "doSetAdaptiveEqOutOfEarDetectionStatus-end");
                    return true;
                }
                case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: {
                    logger.d(this.tag, "doSetAdaptiveEqSuspendUpdateStatus-begin");
                    // A partner is required even though only one stage, with no relay fields, is
                    // queued.
                    if (!this.isPartnerExisting) {
                        logger.d(this.tag, "error = doSetAdaptiveEqSuspendUpdateStatus: partner does not exist.");
                        sendCancel(commandRequest, "partner does not exist.");
                        return true;
                    }
                    int suspendStatus = (Integer) commandRequest.params.get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    int statusFlag = suspendStatus == 1 ? 1 : 0;
                    ConcurrentLinkedQueue stages = advancedQueue.stageQueue;
                    SuspendUpdateStage stage = new SuspendUpdateStage(advancedQueue);
                    stage.moduleId = 26;
                    stage.stageName = "AdvancedStageSetAdaptiveEqSuspendUpdateStatus";
                    stage.commandId = 2304;
                    stage.commandType = 91;
                    stage.status = statusFlag;
                    stages.offer(stage);
                    advancedQueue.pollAndRunStage();
                    logger.d(this.tag, "doSetAdaptiveEqSuspendUpdateStatus-end");
                    return true;
                }
                case SET_NVKEY_RESP_NVID: {
                    logger.d(this.tag, "doSetNvkey-begin");
                    AirohaNvkeyInfo nvkeyInfo = (AirohaNvkeyInfo) commandRequest.params.get("KEY_NVKEY_RESP_NVID_INFO");
                    MmiManager manager = this.commandQueue;
                    // The target rule matches the NVKey read: a left-role request goes to the
                    // agent only when the agent is not on the right. The payload array is passed
                    // to the command without being copied here.
                    DeviceRole2 targetDevice = nvkeyInfo.getIsLeftRole() != this.isAgentRight ? DeviceRole2.AGENT : DeviceRole2.PARTNER;
                    short nvkeyId = nvkeyInfo.getNvkeyId();
                    byte[] payload = nvkeyInfo.getPayload();
                    DeviceRole2 agentRole = DeviceRole2.AGENT;
                    ConcurrentLinkedQueue stages = manager.stageQueue;
                    if (targetDevice == agentRole) {
                        NvkeySetCommand command = new NvkeySetCommand(manager, 0);
                        command.commandId = 2573;
                        command.nvkeyId = nvkeyId;
                        command.payload = payload;
                        command.stageName = "MmiStageSetNvkeyInfo";
                        stages.offer(command);
                    } else {
                        // Relay the request to the partner through the agent
                        NvkeySetCommand command = new NvkeySetCommand(manager, 1);
                        command.commandId = 3329;
                        command.commandType = 93;
                        command.relayCommandId = 2573;
                        command.relayCommandType = 91;
                        command.isRelay = true;
                        command.nvkeyId = nvkeyId;
                        command.payload = payload;
                        command.stageName = "MmiStageSetNvkeyInfoRelay";
                        stages.offer(command);
                    }
                    manager.pollAndRunStage();
                    logger.d(this.tag, "doSetNvkey-end");
                    return true;
                }
                case SUSPEND_DSP: {
                    logger.d(this.tag, "doSuspendDsp-begin");
                    // The target side follows the same rule as the NVKey branches, and the relayed
                    // form wraps the same command id.
                    boolean isLeft = (Boolean) commandRequest.params.get("KEY_DSP_SUSPEND_LEFT_ROLE");
                    MmiManager manager = this.commandQueue;
                    DeviceRole2 targetDevice = isLeft != this.isAgentRight ? DeviceRole2.AGENT : DeviceRole2.PARTNER;
                    DeviceRole2 agentRole = DeviceRole2.AGENT;
                    ConcurrentLinkedQueue stages = manager.stageQueue;
                    if (targetDevice == agentRole) {
                        MmiCommand command = new MmiIndexedCommand(manager, 10);
                        command.commandId = 3585;
                        command.stageName = "MmiStageSuspendDsp";
                        stages.offer(command);
                    } else {
                        MmiCommand command = new MmiIndexedCommand(manager, 11);
                        command.commandId = 3329;
                        command.commandType = 93;
                        command.relayCommandId = 3585;
                        command.relayCommandType = 91;
                        command.isRelay = true;
                        command.stageName = "MmiStageSuspendDspRelay";
                        stages.offer(command);
                    }
                    manager.pollAndRunStage();
                    logger.d(this.tag, "doSuspendDsp-end");
                    return true;
                }
                case RESUME_DSP: {
                    logger.d(this.tag, "doResumeDsp-begin");
                    // This mirrors SUSPEND_DSP with the resume command id. It is queued on
                    // commandQueue, so it is sent after any commands that are already waiting
                    // there.
                    boolean isLeft = (Boolean) commandRequest.params.get("KEY_DSP_RESUME_LEFT_ROLE");
                    MmiManager manager = this.commandQueue;
                    DeviceRole2 targetDevice = isLeft != this.isAgentRight ? DeviceRole2.AGENT : DeviceRole2.PARTNER;
                    DeviceRole2 agentRole = DeviceRole2.AGENT;
                    ConcurrentLinkedQueue stages = manager.stageQueue;
                    if (targetDevice == agentRole) {
                        MmiCommand command = new MmiIndexedCommand(manager, 4);
                        command.commandId = 3586;
                        command.stageName = "MmiStageResumeDsp";
                        stages.offer(command);
                    } else {
                        MmiCommand command = new MmiIndexedCommand(manager, 5);
                        command.commandId = 3329;
                        command.commandType = 93;
                        command.relayCommandId = 3586;
                        command.relayCommandType = 91;
                        command.isRelay = true;
                        command.stageName = "MmiStageResumeDspRelay";
                        stages.offer(command);
                    }
                    manager.pollAndRunStage();
                    logger.d(this.tag, "doResumeDsp-end");
                    return true;
                }
                case SET_WIND_DETECTION_STATUS: {
                    AdvancedStageQueue advancedQueue = this.adaptiveEqFlow;
                    logger.d(this.tag, "function = doSetWindDetectionStatus-begin");
                    int windDetectionStatus = (Integer) commandRequest.params.get("KEY_WIND_DETECTION_STATUS");
                    // 0 disables and 1 enables wind detection; other values are ignored.
                    if (windDetectionStatus == 0) {
                        advancedQueue.setWindDetectionStatus(false);
                    } else if (windDetectionStatus == 1) {
                        advancedQueue.setWindDetectionStatus(true);
                    }
                    logger.d(this.tag, "function = doSetWindDetectionStatus-end");
                    return true;
                }
                case SET_PURE_ANC_GAIN: {
                    logger.d(this.tag, "function = doSetPureAncGain-begin");
                    double passthruGain = (Double) commandRequest.params.get("ANC_PASSTHRU_GAIN");
                    int syncMode = (Integer) commandRequest.params.get("ANC_SYNC_MODE");
                    // The sync mode and hundredths gain are handled as in SET_ANC_SETTINGS, but
                    // only the gain is sent, with true as the last flag and no change to
                    // ancSettings. For example, 0.75 with sync mode -1 sends 75 and 0xFF.
                    int ancSyncMode = syncMode != -1 ? (int) (byte) syncMode : -1;
                    short gainValue = (short) (int) (passthruGain * 100.0);
                    this.ancCommander.setPassThruGain(gainValue, (byte) ancSyncMode, true);
                    logger.d(this.tag, "function = doSetPureAncGain-end");
                    return true;
                }
                default:
                    break;
            }
        }
        // Reached after a FlowTask has run or when no case matched; both return true, like every
        // other path.
        return true;
    }
}
