/*
 * Turns each device-setting request into a RunningFlow and puts it on the shared flowManager
 * queue; none of these methods waits for the device or returns a result. A flow is built from a
 * FlowCommand, an AirohaMessageID and, usually, a HashMap of arguments under fixed string keys,
 * plus the caller's listener, which receives the outcome once the queue runs the flow. Some
 * methods also attach a successCallback and a failureCallback bound to this instance before
 * enqueuing. Every failure callback here is a FlowStepTask built with 21, while the success
 * callbacks differ per command. setDeviceLink and setPairingModeState only log an error and queue
 * nothing.
 */
package unnamed;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaCmdSettings;
import com.airoha.sdk.api.message.AirohaDlhcDrcLevelSetting;
import com.airoha.sdk.api.message.AirohaDlhcDrcSwitchSetting;
import com.airoha.sdk.api.message.AirohaEarCanalCompensationInfo;
import com.airoha.sdk.api.message.AirohaFullAdaptiveAncInfo;
import com.airoha.sdk.api.message.AirohaLeAudioBroadcastSource;
import com.airoha.sdk.api.message.AirohaNvkeyInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import java.util.HashMap;
import java.util.List;

public final class AirohaDeviceControlImpl extends AirohaBaseControl implements AirohaDeviceControl, AncStatusListener, WindInfoListener, FullAdaptiveAncListener, GameModeListener {
    /**
     * Log tag passed as the first argument to every logger call in this class.
     */
    public final String tag;
    public final AirohaLogger logger;
    /**
     * Single queue that every request passes through, in call order. setAncSetting also reads its
     * partnerDevice to decide the sync mode.
     */
    public final DeviceState flowManager;

    @Override
    public final void selectLeAudioBroadcastSource(AirohaLeAudioBroadcastSource source, AirohaDeviceListener callback) {
        // The map is keyed by string literals, so a renamed key changes what the flow receives
        // under that name.
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_BIS_BROADCAST_SOURCE", source);
        RunningFlow flow = new RunningFlow(FlowCommand.SELECT_BROADCAST_SOURCE_BIS, AirohaMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE, map, callback);
        // Callbacks are assigned before enqueue so the flow already carries them when it is
        // queued. This success callback is a CommandFlowCallback built with 0, not a FlowStepTask.
        flow.successCallback = new CommandFlowCallback(this, 0);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int newStatus, AirohaDeviceListener callback) {
        // Raw HashMap here and in the next few setters; an Integer is stored just as in the typed
        // maps elsewhere.
        HashMap map;
        map = new HashMap<>();
        map.put("ADAPTIVE_EQ_DETECTION_STATUS", newStatus);
        RunningFlow flow;
        // Only the caller's listener is attached, with no success or failure callbacks on the
        // flow.
        flow = new RunningFlow(FlowCommand.SET_ADAPTIVE_EQ_DETECTION_STATUS, AirohaMessageID.ADAPTIVE_EQ_DETECTION_STATUS, map, callback);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int newStatus, AirohaDeviceListener callback) {
        HashMap map;
        map = new HashMap<>();
        // Same shape as setAdaptiveEqDetectionStatus; only the key, command and message ID differ.
        map.put("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS", newStatus);
        RunningFlow flow;
        flow = new RunningFlow(FlowCommand.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, AirohaMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, map, callback);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int newStatus, AirohaDeviceListener callback) {
        HashMap map;
        map = new HashMap<>();
        // The key spells SUSPEND while the message ID spells SUSPENDED; each literal is used as
        // written.
        map.put("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS", newStatus);
        RunningFlow flow;
        flow = new RunningFlow(FlowCommand.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS, AirohaMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, map, callback);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setAdvancedPassthroughStatus(int newStatus, AirohaDeviceListener callback) {
        HashMap map;
        map = new HashMap<>();
        map.put("ADVANCED_PASSTHROUGH_STATUS", newStatus);
        RunningFlow flow;
        flow = new RunningFlow(FlowCommand.SET_ADVANCED_PASSTHROUGH_STATUS, AirohaMessageID.ADVANCED_PASSTHROUGH_STATUS, map, callback);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setAncPtInEarDetection(int newStatus, AirohaDeviceListener callback) {
        HashMap map;
        map = new HashMap<>();
        // The int goes into the map unchanged; no range check is made before queuing.
        map.put("KEY_ANC_PT_IN_EAR_DETECTION_ON_OFF", newStatus);
        RunningFlow flow;
        flow = new RunningFlow(FlowCommand.SET_ANC_PT_IN_EAR_DETECTION, AirohaMessageID.ANC_PT_IN_EAR_DETECTION, map, callback);
        // Success is handled by FlowStepTask 18, and failure by the shared FlowStepTask 21.
        flow.successCallback = new FlowStepTask(this, 18);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setAncSetting(AirohaAncSettings ancSetting, boolean saveOrNot, AirohaDeviceListener callback) {
        this.logger.d(this.tag, "function = setAncSetting-begin");
        // Local alias of flowManager, used for both the capability check and the enqueue below.
        DeviceState deviceState = this.flowManager;

        int n;
        // Sync mode depends on the partner device. If isAncSyncModeSupport() is true the mode is 2
        // (logged as the new-firmware path); otherwise it is -1.
        if (deviceState.partnerDevice.isAncSyncModeSupport()) {
            n = 2;
            this.logger.d(this.tag, "use new fw, setSyncMode(2)");
        } else {
            n = -1;
        }
        // Writes into the caller's settings object, so the caller's instance keeps the new sync
        // mode after this returns. A null ancSetting throws NullPointerException here, before
        // anything is queued.
        ancSetting.setSyncMode(n);
        HashMap map;
        map = new HashMap<>();
        map.put("ANC_PASSTHRU_FILTER", ancSetting.getFilter());
        map.put("ANC_PASSTHRU_GAIN", ancSetting.getGain());
        // saveOrNot travels as a Boolean alongside the filter, gain and mode taken from
        // ancSetting.
        map.put("ANC_SAVE_OR_NOT", saveOrNot);
        map.put("ANC_FILTER_MODE", ancSetting.getAncMode());
        // Read back after setSyncMode, so this entry equals the n chosen above. For example, a
        // supporting partner gives ANC_SYNC_MODE = 2; this step must stay after setSyncMode.
        map.put("ANC_SYNC_MODE", ancSetting.getSyncMode());
        deviceState.enqueue(new RunningFlow(FlowCommand.SET_ANC_SETTINGS, AirohaMessageID.ANC_STATUS, map, callback));
        this.logger.d(this.tag, "function = setAncSetting-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean enableOrNot, AirohaDeviceListener callback) {
        this.logger.d(this.tag, "function = setAutoPlayPauseStatus: enableOrNot: " + enableOrNot);
        HashMap<String, Object> hashMap = new HashMap<>();
        // The boolean is boxed into the map, and the same value is also written to the log line
        // above.
        hashMap.put("AUTO_PAUSE_ONOFF", enableOrNot);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_AUTO_PLAY_PAUSE_STATUS, AirohaMessageID.AUTO_PAUSE, hashMap, callback));
    }

    @Override
    public final void setAutoPowerOffStatus(int autoPowerOff, AirohaDeviceListener callback) {
        this.logger.d(this.tag, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff);
        HashMap<String, Object> hashMap = new HashMap<>();
        // The interval is passed through as given; this method applies no unit or bounds.
        hashMap.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_AUTO_POWER_OFF_STATUS, AirohaMessageID.AUTO_POWER_OFF, hashMap, callback));
    }

    @Override
    public final void setConversationDenoisingEqMode(int newStatus, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_CONVERSATION_DENOISING_EQ_MODE", newStatus);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_CONVERSATION_DENOISING_EQ_MODE, AirohaMessageID.CONVERSATION_DENOISING_EQ_MODE, map, callback);
        // Success handling is FlowStepTask 29; the three conversation-denoising setters each use a
        // different success task but the same failure task.
        flow.successCallback = new FlowStepTask(this, 29);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setConversationDenoisingNrOffset(int newStatus, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_CONVERSATION_DENOISING_NR_OFFSET", newStatus);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_CONVERSATION_DENOISING_NR_OFFSET, AirohaMessageID.CONVERSATION_DENOISING_NR_OFFSET, map, callback);
        // Same pattern as the EQ-mode setter, with FlowStepTask 25 on success.
        flow.successCallback = new FlowStepTask(this, 25);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setConversationDenoisingPtGainLevel(int newStatus, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_CONVERSATION_DENOISING_PT_GAIN", newStatus);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_CONVERSATION_DENOISING_PT_GAIN_LEVEL, AirohaMessageID.CONVERSATION_DENOISING_PT_GAIN_LEVEL, map, callback);
        // FlowStepTask 19 on success, the shared 21 on failure.
        flow.successCallback = new FlowStepTask(this, 19);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setConversationDenoisingSwitchOn(AirohaDeviceListener callback) {
        // Uses the RunningFlow constructor without a map, so this command carries no arguments.
        RunningFlow flow = new RunningFlow(FlowCommand.SET_CONVERSATION_DENOISING_SWITCH, AirohaMessageID.CONVERSATION_DENOISING_SWITCH, callback);
        flow.successCallback = new FlowStepTask(this, 7);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setDeviceLink(byte[] address, int offset, AirohaDeviceListener callback) {
        // Only logs at error level. Nothing is queued and the listener is not called, so a caller
        // waiting on it gets no response.
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setDeviceName(String deviceName, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The name string is stored as given; no length or null check happens before queuing.
        map.put("DEVICE_NAME", deviceName);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_DEVICE_NAME, AirohaMessageID.DEVICE_NAME, map, callback));
    }

    @Override
    public final void setDlHearingCompensationDrcLevelSetting(AirohaDlhcDrcLevelSetting drcLevelSetting, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The whole setting object goes into the map rather than separate fields.
        map.put("KEY_DL_COMPENSATION_DRC_LEVEL_SETTING", drcLevelSetting);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_DL_HEARING_COMPENSATION_DRC_LEVEL_SETTING, AirohaMessageID.DL_HEARING_COMPENSATION_DRC_LEVEL_SETTING, map, callback);
        flow.successCallback = new FlowStepTask(this, 16);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setDlHearingCompensationDrcSwitchSetting(AirohaDlhcDrcSwitchSetting drcSwitchSetting, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_DL_COMPENSATION_DRC_SWITCH_SETTING", drcSwitchSetting);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_DL_HEARING_COMPENSATION_DRC_SWITCH_SETTING, AirohaMessageID.DL_HEARING_COMPENSATION_DRC_SWITCH_SETTING, map, callback);
        // Unlike its DRC-level sibling, success here goes to a CommandFlowCallback built with 6.
        flow.successCallback = new CommandFlowCallback(this, 6);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setDynamicLRGestureStatus(List status, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The list is a raw List and is stored as the single map value; its contents are not
        // inspected here.
        map.put("KEY_DYNAMIC_LR_GESTURE_LIST", status);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_DYNAMIC_LR_GESTURE_STATUS, AirohaMessageID.DYNAMIC_LR_GESTURE_STATUS, map, callback);
        flow.successCallback = new FlowStepTask(this, 14);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setDynamicLRStatus(int status, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_DYNAMIC_LR_STATUS", status);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_DYNAMIC_LR_STATUS, AirohaMessageID.DYNAMIC_LR_STATUS, map, callback);
        // FlowStepTask 5 on success, 21 on failure.
        flow.successCallback = new FlowStepTask(this, 5);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setEarCanalCompensationStatus(AirohaEarCanalCompensationInfo ecInfo, AirohaDeviceListener callback) {
        this.logger.d(this.tag, "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> map = new HashMap<>();
        map.put("EAR_CANAL_COMPENSATION_STATUS", ecInfo);
        // The command is SET_EAR_CANAL_COMPENSATION_STATUS but the message ID is
        // ANC_USER_TRIGGER_STATUS; the info object is passed whole.
        RunningFlow flow = new RunningFlow(FlowCommand.SET_EAR_CANAL_COMPENSATION_STATUS, AirohaMessageID.ANC_USER_TRIGGER_STATUS, map, callback);
        this.flowManager.enqueue(flow);
        this.logger.d(this.tag, "setEarCanalCompensationStatus-end");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int status, AirohaDeviceListener callback) {
        this.logger.d(this.tag, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> map = new HashMap<>();
        // One int entry, and no extra callbacks beyond the caller's listener.
        map.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_ENVIRONMENT_DETECTION_STATUS, AirohaMessageID.ENVIRONMENT_DETECTION_STATUS, map, callback));
    }

    @Override
    public final void setFindMyBuds(int channel, int behavior, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // Two separate entries, so both channel and behavior must be supplied; neither is
        // validated here.
        map.put("DEVICE_CHANNEL", channel);
        map.put("BEHAVIOR", behavior);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_FIND_MY_BUDS, AirohaMessageID.FIND_ME_STATUS, map, callback));
    }

    @Override
    public final void setFullAdaptiveAncStatus(int index, AirohaFullAdaptiveAncInfo fullAdaptiveAncInfo, AirohaDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        // The index stays a separate key from the info fields below.
        map.put("KEY_FULL_ADAPTIVE_ANC_INDEX", index);
        // Unpacks the info object into six separate keys. A null fullAdaptiveAncInfo throws
        // NullPointerException at getMode before any flow is queued.
        map.put("KEY_FULL_ADAPTIVE_ANC_MODE", fullAdaptiveAncInfo.getMode());
        map.put("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE", fullAdaptiveAncInfo.getPowerSavingMode());
        map.put("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE", fullAdaptiveAncInfo.getActiveRate());
        map.put("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE", fullAdaptiveAncInfo.getPassiveRate());
        map.put("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE", fullAdaptiveAncInfo.getFreezeEngineeringMode());
        map.put("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME", fullAdaptiveAncInfo.getCoefficientUpdateTime());
        // The parameter is named listener here but plays the same role as callback in the other
        // setters.
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_FULL_ADAPTIVE_ANC_STATUS, AirohaMessageID.FULL_ADAPTIVE_ANC_STATUS, map, listener));
    }

    @Override
    public final void setGameChatMixRatio(int newStatus, AirohaDeviceListener callback) {
        this.logger.d(this.tag, "function = setGameChatMixRatio");
        HashMap<String, Object> map = new HashMap<>();
        // The ratio is stored unchanged; any range limits are left to later processing.
        map.put("KEY_GAME_CHAT_MIX_RATIO", newStatus);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_GAME_CHAT_MIX_RATIO, AirohaMessageID.GAME_CHAT_MIX_RATIO, map, callback));
    }

    @Override
    public final void setGameMicVolume(int newStatus, AirohaDeviceListener callback) {
        this.logger.d(this.tag, "function = setGameMicVolume");
        HashMap<String, Object> map = new HashMap<>();
        // Mirrors setGameChatMixRatio, with a different key and message ID.
        map.put("KEY_GAME_MIC_VOLUME", newStatus);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_GAME_MIC_VOLUME, AirohaMessageID.GAME_MIC_VOLUME, map, callback));
    }

    @Override
    public final void setGestureStatus(List status, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The key is GESTURELIST with no separators, unlike the dynamic L/R gesture key.
        map.put("GESTURELIST", status);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_GESTURE_STATUS, AirohaMessageID.GESTURE_STATUS, map, callback));
    }

    @Override
    public final void setGroupChatInfoActiveSwitchStatus(int newStatus, int onOff, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The first argument is named newStatus but is stored under the GROUP_INDEX key; onOff
        // goes in the second entry.
        map.put("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_GROUP_INDEX", newStatus);
        map.put("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_ON_OFF", onOff);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_GROUP_CHAT_ACTIVE_SWITCH, AirohaMessageID.GROUP_CHAT_SET_INFO_ACTIVE_SWITCH, map, callback);
        // FlowStepTask 20 on success, 21 on failure.
        flow.successCallback = new FlowStepTask(this, 20);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setGroupChatSwitchStatus(int newStatus, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_GROUP_CHAT_SET_SWITCH", newStatus);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_GROUP_CHAT_SWITCH, AirohaMessageID.GROUP_CHAT_SWITCH, map, callback);
        // FlowStepTask 23 on success.
        flow.successCallback = new FlowStepTask(this, 23);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setGroupChatVolumeControlSetting(List status, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The raw list is stored as one value. FlowStepTask 3 below handles success.
        map.put("KEY_GROUP_CHAT_VOLUME_CONTROL", status);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_GROUP_CHAT_VOLUME_CONTROL_SETTING, AirohaMessageID.GROUP_CHAT_VOLUME_SETTING, map, callback);
        flow.successCallback = new FlowStepTask(this, 3);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] broadcastCode, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The code bytes go into the map as a byte[]; this method checks neither their length nor
        // null.
        map.put("KEY_BROADCAST_CODE", broadcastCode);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_BROADCAST_CODE, AirohaMessageID.LEAUDIO_SET_BROADCAST_CODE, map, callback);
        // FlowStepTask 11 on success, the shared 21 on failure.
        flow.successCallback = new FlowStepTask(this, 11);
        flow.failureCallback = new FlowStepTask(this, 21);
        this.flowManager.enqueue(flow);
    }

    @Override
    public final void setMultiAIStatus(int status, AirohaDeviceListener callback) {
        // The begin and end log lines bracket only the map build and the enqueue, not the device
        // exchange, which happens later in the queue.
        this.logger.d(this.tag, "function = setMultiAIStatus-begin");
        HashMap<String, Object> map = new HashMap<>();
        map.put("MULTIAI", status);
        RunningFlow flow = new RunningFlow(FlowCommand.SET_MULTI_AI_STATUS, AirohaMessageID.MULTI_AI_STATUS, map, callback);
        this.flowManager.enqueue(flow);
        this.logger.d(this.tag, "function = setMultiAIStatus-end");
    }

    @Override
    public final void setNvkeyInfo(AirohaNvkeyInfo nvkeyInfo, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The info object is passed whole under the response-NVID key, paired with the
        // NVKEY_RESP_NVID message ID.
        map.put("KEY_NVKEY_RESP_NVID_INFO", nvkeyInfo);
        this.flowManager.enqueue(new RunningFlow(FlowCommand.SET_NVKEY_RESP_NVID, AirohaMessageID.NVKEY_RESP_NVID, map, callback));
    }

    @Override
    public final void setPairingModeState(int mode, AirohaDeviceListener callback) {
        // Like setDeviceLink, this only logs; the listener receives nothing.
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void sendCustomCommand(AirohaCmdSettings cmd, AirohaDeviceListener callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The command and its expected response type are split into two entries. A null cmd throws
        // NullPointerException here, before queuing.
        map.put("SEND_CUSTOM_CMD", cmd.getCommand());
        map.put("RESP_CUSTOM_TYPE", cmd.getRespType());
        // No extra callbacks are attached, so only the caller's listener sees the outcome.
        RunningFlow flow = new RunningFlow(FlowCommand.SEND_CUSTOM_CMD, AirohaMessageID.SEND_CUSTOM_CMD, map, callback);
        this.flowManager.enqueue(flow);
    }
}
