/*
 * Bridges app-level control requests and device notifications. Outgoing requests become command
 * stages on one of three CommandManager instances, and incoming MMI, NV-key, status and module
 * callbacks become AirohaBaseMsg results. A reply that answers a request is checked against
 * flowManager.runningFlow and delivered through updateResult or notifyFlowError. Module events are
 * pushed to notifyListeners without needing a running flow. Shared state such as ancSettings,
 * isPartnerExisting and respNvIdList is written by some callbacks and read by others, so what a
 * reply means can depend on what earlier notifications stored.
 */
package unnamed;

import android.content.Context;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaBatteryInfo;
import com.airoha.sdk.api.message.AirohaCodecConfig;
import com.airoha.sdk.api.message.AirohaEarCanalCompensationInfo;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.message.AirohaGroupChatVolumeSetting;
import com.airoha.sdk.api.message.AirohaLeAudioGroup;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaNotifyModuleId;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Timer;

public final class DeviceControlImpl extends DeviceControlBase
        implements AirohaDeviceControl, MmiNotifyListener, NvKeyNotifyListener, StatusNotifyListener, ModuleNotifyListener {
    public Timer timer;
    public TimerJob timerJob;
    public final String tag;
    public final AirohaLogger logger;
    /**
     * Read by notification callbacks. When true, gesture and firmware replies from the agent do
     * not complete the request, and the partner's reply does.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Cache of the last ANC state. notifyAncStatus writes gain, filter and mode, and the ANC
     * module event overwrites the filter and reads the gains back when building its notification.
     */
    public final AirohaAncSettings ancSettings;
    /**
     * Receives only the filter that mapCompensationFilter derives while a
     * GET_EAR_CANAL_COMPENSATION_STATUS flow is running.
     */
    public AirohaEarCanalCompensationInfo earCanalCompensation;
    public final ArrayList items;
    /**
     * Source list serialized by RespNvKeyBuilder.build in both updateNvKeyRespNvId methods.
     */
    public ArrayList respNvIdList;
    public AirohaLeAudioGroup leAudioGroup;
    public Integer storedValue;
    /**
     * Its runningFlow is the request a reply belongs to; most handlers below only log when it is
     * null.
     */
    public final FlowManager flowManager;
    public final AppHolder appHolder;
    public final AirohaDevice agentDevice;
    public final AirohaDevice partnerDevice;
    /**
     * Runs the TWS status stage and custom commands.
     */
    public final CommandManager ancCommander;
    /**
     * Runs the touch status query.
     */
    public final CommandManager featureFlow;
    /**
     * Executes NV-key and group chat stages and reports device info.
     */
    public final CommandManager commandQueue;

    /**
     * Only starts the query on featureFlow; nothing is returned here.
     */
    public final void doGetTouchStatus() {
        AirohaLogger logger = this.logger;
        String tag = this.tag;
        logger.d(tag, "function = doGetTouchStatus-begin");
        featureFlow.queryTouchStatus();
        logger.d(tag, "function = doGetTouchStatus-end");
    }

    /**
     * Answers a GET_GESTURE_STATUS request from the cached GestureStore.gestures. The role byte
     * only decides whether this reply completes the request, and the running flow's GESTURE
     * parameter selects which entries are returned. Replies during any other flow type, or from a
     * role that does not match, are dropped without reporting.
     */
    @Override
    public final void notifyGetGestureStatus(byte role) {
        this.logger.d(this.tag, "function = notifyGetKeyMap");
        CommandRequest runningFlow = flowManager.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (runningFlow.type == FlowType.GET_GESTURE_STATUS) {
            byte agentId = BudRole.AGENT.getId();
            int index = 0;
            int parity = 1;
            boolean matchesRole;
            // With a partner present only the partner's reply completes the request; without one,
            // only the agent's does. Example: isPartnerExisting true and role equal to the agent
            // id gives false, so nothing is reported.
            if (role == agentId ? !isPartnerExisting : role == BudRole.PARTNER.getId()) {
                matchesRole = true;
            } else {
                matchesRole = false;
            }
            // The parameter must be present. 255 returns every entry, 254 and 253 filter by
            // parity, and any other value is treated as one action id.
            int intValue = (Integer) flowManager.runningFlow.params.get("GESTURE");
            ArrayList list = new ArrayList<>();
            if (intValue == 255) {
                if (matchesRole) {
                    this.logger.d(this.tag, "state = GetGestureInfo: return all gesture info: ".concat(formatGestureList(GestureStore.gestures)));
                    AirohaGestureMsg msg = new AirohaGestureMsg(toGestureSettings(GestureStore.gestures));
                    updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                    return;
                }
            } else if (intValue != 254 && intValue != 253) {
                if (matchesRole) {
                    ArrayList gestures = GestureStore.gestures;
                    int size = gestures.size();
                    while (index < size) {
                        Object item = gestures.get(index);
                        index++;
                        GestureEntry entry = (GestureEntry) item;
                        int action = entry.action;
                        // The first entry whose action equals the requested id ends the search;
                        // later entries with the same action are never returned.
                        if (action == intValue) {
                            // Returned entries are new objects with only action and event copied,
                            // so the reply list does not hold the stored GestureEntry objects.
                            GestureEntry copy = new GestureEntry();
                            copy.action = action;
                            copy.event = entry.event;
                            list.add(copy);
                            this.logger.d(this.tag, "state = GetGestureInfo: total gesture info: ".concat(formatGestureList(GestureStore.gestures)));
                            this.logger.d(this.tag, "state = GetGestureInfo: returned gesture info: ".concat(formatGestureList(list)));
                            AirohaGestureMsg msg = new AirohaGestureMsg(toGestureSettings(list));
                            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                            return;
                        }
                    }
                    // Reached when no entry matches, including when the store is empty.
                    this.logger.d(this.tag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                    notifyFlowError(flowManager.runningFlow, "It can't get corresponding gesture action id.");
                    return;
                }
            } else if (matchesRole) {
                // 254 selects even action ids, 253 selects odd ones
                if (intValue == 254) {
                    parity = 0;
                }
                ArrayList gestures = GestureStore.gestures;
                int size = gestures.size();
                while (index < size) {
                    Object item = gestures.get(index);
                    index++;
                    GestureEntry entry = (GestureEntry) item;
                    int action = entry.action;
                    // Example: stored actions 1, 2, 3, 4 with 254 (parity 0) return 2 and 4; with
                    // 253 they return 1 and 3. A negative odd action gives -1 here and matches
                    // neither.
                    if (action % 2 == parity) {
                        GestureEntry copy = new GestureEntry();
                        copy.action = action;
                        copy.event = entry.event;
                        list.add(copy);
                    }
                }
                int matched = list.size();
                AirohaLogger logger = this.logger;
                String tag = this.tag;
                // An empty parity match ends in the same flow error as an unknown single id.
                if (matched > 0) {
                    logger.d(tag, "state = GetGestureInfo: total gesture info: ".concat(formatGestureList(GestureStore.gestures)));
                    this.logger.d(this.tag, "state = GetGestureInfo: returned gesture info: ".concat(formatGestureList(list)));
                    AirohaGestureMsg msg = new AirohaGestureMsg(toGestureSettings(list));
                    updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                    return;
                }
                logger.d(tag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                notifyFlowError(flowManager.runningFlow, "It can't get corresponding gesture action id.");
            }
        }
    }

    /**
     * Queues a TwsStatusStage directly on ancCommander's stageQueue between resetStages and
     * startStages, so the stage is in the queue before the run begins.
     */
    public final void doGetTwsConnectStatus() {
        AirohaLogger logger = this.logger;
        String tag = this.tag;
        logger.d(tag, "function = doGetTwsConnectStatus-begin");
        CommandManager ancCommander = this.ancCommander;
        ancCommander.resetStages();
        ancCommander.stageQueue.offer(new TwsStatusStage(ancCommander));
        ancCommander.startStages();
        logger.d(tag, "function = doGetTwsConnectStatus-end");
    }

    /**
     * Completes environment-detection requests. GET and SET status flows report the value on
     * status 0 and a failure message otherwise. A GET_ENVIRONMENT_DETECTION_INFO flow is completed
     * here only on failure, and any other running flow, or none, is ignored.
     */
    @Override
    public final void notifyEnvironmentDetection(byte status, byte value) {
        CommandRequest runningFlow = flowManager.runningFlow;
        if (runningFlow != null) {
            FlowType type = runningFlow.type;
            if (type == FlowType.GET_ENVIRONMENT_DETECTION_STATUS || type == FlowType.SET_ENVIRONMENT_DETECTION_STATUS) {
                AirohaBaseMsg msg = new AirohaBaseMsg();
                msg.setMessageId(AirohaMessageID.ENVIRONMENT_DETECTION_STATUS);
                if (status == 0) {
                    // Example: status 0 and value 2 yield a success message whose content is the
                    // Integer 2.
                    msg.setMsgContent((int) value);
                    updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                    return;
                }
                // Status 3, for instance, becomes the text asking to check feature enable status.
                msg.setMsgContent(getFeatureErrorMessage(status));
                updateResult(AirohaStatusCode.STATUS_FAIL, msg);
                return;
            }
        }
        if (runningFlow != null && runningFlow.type == FlowType.GET_ENVIRONMENT_DETECTION_INFO) {
            AirohaBaseMsg msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.ENVIRONMENT_DETECTION_INFO);
            // A status of 0 for the info flow reports nothing from this method.
            if (status != 0) {
                msg.setMsgContent(getFeatureErrorMessage(status));
                updateResult(AirohaStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    /**
     * Builds a RELOAD_NVKEY stage aimed at one role and runs it on commandQueue. ResultUpdateTask
     * is given this object, reportResult and the request, so the stage's outcome is tied back to
     * that request.
     */
    public final void reloadNvKey(CommandRequest commandRequest, short nvKeyId, BudRole budRole, boolean reportResult) {
        // The context is read from appHolder on every call rather than kept in this object.
        Context context = (Context) appHolder.contextRef.value;
        CommandManager commandQueue = this.commandQueue;
        CommandStage stage = new CommandStage(commandQueue, context, "RELOAD_NVKEY", budRole);
        stage.putShort("nvkey_id", nvKeyId);
        stage.listener = new ResultUpdateTask(this, reportResult, commandRequest, 0);
        commandQueue.executeStage(stage);
    }

    /**
     * Caches ANC state from a device reply without reporting anything itself. During
     * GET_EAR_CANAL_COMPENSATION_STATUS the status byte is instead mapped to a compensation
     * filter, and ancSettings is left untouched.
     */
    @Override
    public final void notifyAncStatus(byte status, short gain, byte mode) {
        StringBuilder builder = StringBuilders.of("notifyAncStatus, status = ", status, ", gain = ", gain, ", mode = ");
        AirohaLogger logger = this.logger;
        String tag = this.tag;
        MessageUtil.appendAndLog(builder, mode, logger, tag);
        CommandRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow != null && runningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalCompensation.setFilter(mapCompensationFilter(status));
            return;
        }
        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        AirohaAncSettings settings = ancSettings;
        // The raw gain is divided by 100.0 as a double, so 250 becomes 2.5 and -150 becomes -1.5.
        settings.setAncGain(gain / 100.0);
        settings.setAncPassthruFilter(status);
        settings.setAncMode(mode);
    }

    /**
     * Forwards the raw payload and the expected response type from the request's params. Both keys
     * must be set, since a missing RESP_CUSTOM_TYPE fails when unboxed to byte.
     */
    public final void sendCustomCommand(CommandRequest commandRequest) {
        byte[] payload = (byte[]) commandRequest.params.get("SEND_CUSTOM_CMD");
        byte respType = (Byte) commandRequest.params.get("RESP_CUSTOM_TYPE");
        ancCommander.sendCustomCommand(respType, payload);
    }

    /**
     * Reports SMART_SWITCH_STATUS as 2 when enabled and 1 when disabled, but only while some flow
     * is running; the flow type is not checked.
     */
    @Override
    public final void onGameModeStateChanged(boolean enabled) {
        AirohaLogger logger = this.logger;
        String tag = this.tag;
        logger.d(tag, "function = onGameModeStateChanged");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.SMART_SWITCH_STATUS);
        msg.setMsgContent(enabled ? 2 : 1);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Writes the serialized respNvIdList to NV key -3345 with the builder's primary flag cleared.
     * updateNvKeyRespNvIdPrimary follows the same steps with key -3370 and the flag set.
     */
    public final void updateNvKeyRespNvIdSecondary(CommandRequest commandRequest, BudRole budRole) {
        Context context = (Context) appHolder.contextRef.value;
        CommandManager commandQueue = this.commandQueue;
        CommandStage stage = new CommandStage(commandQueue, context, "UPDATE_NVKEY_RESP_NVID", budRole);
        stage.putShort("nvkey_id", (short) -3345);
        // The builder flags are static, so both are assigned on every call right before build
        // rather than left from an earlier call.
        RespNvKeyBuilder.extended = false;
        RespNvKeyBuilder.primary = false;
        byte[] payload = RespNvKeyBuilder.build(respNvIdList);
        // The built bytes pass through ByteUtil.toPayload before being stored under the payload
        // key.
        stage.params.put("payload", ByteUtil.toPayload(payload));
        stage.listener = new RespNvIdUpdateListener(this, commandRequest);
        commandQueue.executeStage(stage);
    }

    /**
     * Unlike most handlers here, this reports success without checking for a running flow or its
     * type.
     */
    @Override
    public final void notifyGameChatMixRatio(byte ratio) {
        String tag = this.tag;
        logger.d(tag, "function = notifyGameChatMixRatio");
        AirohaBaseMsg msg = new AirohaBaseMsg();
        MessageUtil.setContent(msg, AirohaMessageID.GAME_CHAT_MIX_RATIO, ratio);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Counterpart of the secondary update, with primary set to true and key -3370.
     */
    public final void updateNvKeyRespNvIdPrimary(CommandRequest commandRequest, BudRole budRole) {
        Context context = (Context) appHolder.contextRef.value;
        CommandManager commandQueue = this.commandQueue;
        CommandStage stage = new CommandStage(commandQueue, context, "UPDATE_NVKEY_RESP_NVID", budRole);
        stage.putShort("nvkey_id", (short) -3370);
        RespNvKeyBuilder.extended = false;
        RespNvKeyBuilder.primary = true;
        byte[] payload = RespNvKeyBuilder.build(respNvIdList);
        stage.params.put("payload", ByteUtil.toPayload(payload));
        stage.listener = new RespNvIdUpdateListener(this, commandRequest);
        commandQueue.executeStage(stage);
    }

    /**
     * Stores each role's firmware version and reports device info once the last expected role has
     * answered. Without a partner the agent's reply is enough; with one, the partner's reply
     * reports both. Example: with isPartnerExisting true, an agent reply then a partner reply give
     * one report per role after the second reply.
     */
    @Override
    public final void notifyFwVersion(byte role, String version) {
        logger.d(tag, "function = notifyFwVersion: role: " + (int) role + "; version: " + version);
        if (this.flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        BudRole agent = BudRole.AGENT;
        if (role == agent.getId()) {
            agentDevice.setFirmwareVer(version);
            if (!isPartnerExisting) {
                commandQueue.reportDeviceInfo(agent);
                return;
            }
        } else {
            partnerDevice.setFirmwareVer(version);
            if (isPartnerExisting) {
                commandQueue.reportDeviceInfo(agent);
                commandQueue.reportDeviceInfo(BudRole.PARTNER);
            }
        }
    }

    /**
     * Sends a group chat volume setting with action 1 and each field narrowed to a byte, so values
     * above 127 wrap; for example, 200 becomes -56.
     */
    public final void sendGroupChatVolume(CommandRequest commandRequest, AirohaGroupChatVolumeSetting setting, boolean reportResult) {
        Context context = (Context) appHolder.contextRef.value;
        CommandManager commandQueue = this.commandQueue;
        CommandStage stage = new CommandStage(commandQueue, context, "GROUP_CHAT_VOLUME_CONTROL");
        stage.putByte((byte) 1, "action");
        stage.putByte((byte) setting.getDirection(), "direction");
        stage.putByte((byte) setting.getVolumeLevel(), "volume_level");
        stage.putByte((byte) setting.getMuteState(), "mute_state");
        stage.listener = new ResultUpdateTask(this, reportResult, commandRequest, 1);
        commandQueue.executeStage(stage);
    }

    /**
     * The notification carries no interval, so the value reported is the one stored in the running
     * flow's AUTO_POWER_OFF_INTERVAL parameter; a missing key is passed on as null.
     */
    @Override
    public final void notifySetAutoPowerOffStatus() {
        AirohaLogger logger = this.logger;
        String tag = this.tag;
        logger.d(tag, "function = notifySetAutoPowerOffStatus");
        FlowManager flowManager = this.flowManager;
        if (flowManager.runningFlow == null) {
            logger.d(tag, "error = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.AUTO_POWER_OFF);
        Integer interval = (Integer) flowManager.runningFlow.params.get("AUTO_POWER_OFF_INTERVAL");
        msg.setMsgContent(interval);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    // Reads type/value pairs that follow a two-byte header into the codec config.
    public final AirohaCodecConfig parseCodecConfig(byte[] data) {
        AirohaCodecConfig config = new AirohaCodecConfig();
        // At least two bytes are required. A two-byte array skips the loop and returns the config
        // with its default fields.
        byte count = data[0];
        byte type = data[1];
        int offset = 2;
        while (offset < data.length) {
            byte[] value;
            int next;
            // Type 1 fills samplingRate and type 2 fills frameDuration from one byte each. Type 4
            // fills frameSize from two bytes, passed to ByteUtil.bytesToInt second byte first. Any
            // other type pushes offset past the end, which stops the parse and keeps the fields
            // read so far.
            if (type != 1) {
                if (type != 2) {
                    if (type != 4) {
                        offset += data.length;
                        value = null;
                    } else {
                        next = offset + 2;
                        value = Arrays.copyOfRange(data, offset, next);
                        config.frameSize = ByteUtil.bytesToInt(value[1], value[0]);
                        offset = next;
                    }
                } else {
                    next = offset + 1;
                    value = Arrays.copyOfRange(data, offset, next);
                    config.frameDuration = value[0];
                    offset = next;
                }
            } else {
                next = offset + 1;
                value = Arrays.copyOfRange(data, offset, next);
                config.samplingRate = value[0];
                offset = next;
            }
            // After each value a length byte and the next type are read, and each type's size
            // comes from its branch above, not from this length byte. Example:
            // {3,1,8,1,2,10,2,4,0x78,0x00} sets samplingRate 8 and frameDuration 10, then
            // frameSize from 0x78 and 0x00, ending at offset 10.
            if (value != null && offset < data.length) {
                byte valueLength = data[offset];
                type = data[offset + 1];
                offset += 2;
            }
        }
        return config;
    }

    @Override
    public final void checkRunningFlow() {
        if (flowManager.runningFlow == null) {
            String tag = this.tag;
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    /**
     * Maps feature status codes 1 to 4 to user hints, while 0 and every other code give "unknown
     * error". For that reason notifyEnvironmentDetection calls it only for a nonzero status.
     */
    public final String getFeatureErrorMessage(byte code) {
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        return "unknown error";
                    }
                    return "Please turn off PassThrough.";
                }
                return "Please check feature enable status.";
            }
            return "Please check partner status.";
        }
        return "Please turn on ANC.";
    }

    /**
     * Turns unsolicited module events into listener notifications through notifyListeners, with no
     * running flow needed; unknown module ids are ignored. The meaning of value depends on the
     * module: a filter, a battery level, a TWS flag or a raw status.
     */
    @Override
    public final void onNotifyModuleEvent(int moduleId, int value) {
        if (moduleId == AirohaNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            AirohaAncSettings settings = ancSettings;
            // The new filter is stored before getUiAncFilterIndex is called, and the reported gain
            // is then taken from the cached ancSettings.
            settings.setAncPassthruFilter(value);
            int filterIndex = getUiAncFilterIndex();
            LinkedList<AirohaAncSettings> list = new LinkedList<>();
            AirohaAncSettings current = new AirohaAncSettings();
            current.setFilter(filterIndex);
            // ANC filters report the ANC gain, the passthrough variants report the passthrough
            // gain, and any other filter reports a gain of 0.0.
            if (filterIndex != AirohaAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                    && filterIndex != AirohaAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                    && filterIndex != AirohaAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                    && filterIndex != AirohaAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                if (filterIndex != AirohaAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                        && filterIndex != AirohaAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                        && filterIndex != AirohaAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()
                        && filterIndex != AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal()
                        && filterIndex != AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal()
                        && filterIndex != AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal()
                        && filterIndex != AirohaAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal()
                        && filterIndex != AirohaAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal()
                        && filterIndex != AirohaAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()) {
                    current.setGain(0.0);
                } else {
                    current.setGain(settings.getPassthruGain());
                }
            } else {
                current.setGain(settings.getAncGain());
            }
            list.add(current);
            AirohaAncStatusMsg msg = new AirohaAncStatusMsg(list);
            notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        if (moduleId == AirohaNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            AirohaBatteryInfo info = new AirohaBatteryInfo();
            // Each battery event fills only its own level and sets the other two to -1, so every
            // message carries one level.
            info.setMasterLevel(value);
            info.setSlaveLevel(-1);
            info.setBoxLevel(-1);
            AirohaBaseMsg msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.BATTERY_STATUS);
            msg.setMsgContent(info);
            notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        if (moduleId == AirohaNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            AirohaBatteryInfo info = new AirohaBatteryInfo();
            info.setMasterLevel(-1);
            info.setSlaveLevel(value);
            info.setBoxLevel(-1);
            AirohaBaseMsg msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.BATTERY_STATUS);
            msg.setMsgContent(info);
            notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        if (moduleId == AirohaNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            AirohaBatteryInfo info = new AirohaBatteryInfo();
            info.setMasterLevel(-1);
            info.setSlaveLevel(-1);
            info.setBoxLevel(value);
            AirohaBaseMsg msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.BATTERY_STATUS);
            msg.setMsgContent(info);
            notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        if (moduleId == AirohaNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            AirohaBaseMsg msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.TWS_STATUS);
            // Any nonzero value reports connected, and a new TWS status query is then started with
            // a null request.
            msg.setMsgContent(value != 0);
            notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
            getTwsConnectStatus(null);
            // Only the exact value 1 triggers onTwsConnected; a value of 2, for example, is
            // reported as connected without it.
            if (value == 1) {
                flowManager.twsListener.onTwsConnected();
                return;
            }
        } else {
            // The remaining modules forward the value unchanged under their matching message id.
            if (moduleId == AirohaNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
                AirohaBaseMsg msg = new AirohaBaseMsg();
                MessageUtil.setContent(msg, AirohaMessageID.TOUCH_STATUS, value);
                notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
                return;
            }
            if (moduleId == AirohaNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
                AirohaBaseMsg msg = new AirohaBaseMsg();
                MessageUtil.setContent(msg, AirohaMessageID.ADVANCED_PASSTHROUGH_STATUS, value);
                notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
                return;
            }
            if (moduleId == AirohaNotifyModuleId.NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.getValue()) {
                AirohaBaseMsg msg = new AirohaBaseMsg();
                MessageUtil.setContent(msg, AirohaMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, value);
                notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
                return;
            }
            if (moduleId == AirohaNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_STATUS.getValue()) {
                AirohaBaseMsg msg = new AirohaBaseMsg();
                MessageUtil.setContent(msg, AirohaMessageID.ENVIRONMENT_DETECTION_STATUS, value);
                notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
                return;
            }
            if (moduleId == AirohaNotifyModuleId.NOTIFY_WIND_DETECTION_STATUS.getValue()) {
                AirohaBaseMsg msg = new AirohaBaseMsg();
                MessageUtil.setContent(msg, AirohaMessageID.WIND_DETECTION_STATUS, value);
                notifyListeners(AirohaStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }
}
