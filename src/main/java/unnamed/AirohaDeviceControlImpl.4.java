/*
 * Turns device-control API calls into queued command flows, and turns device notifications back
 * into results. Each request method builds a RunningFlow holding a command type, the message ID
 * its result will carry, optional parameters and the caller's listener, then enqueues it on
 * flowManager. The notification callbacks (ANC status, ear canal compensation, voice assistant
 * index, auto pause and others) read flowManager.runningFlow to decide which flow a reply belongs
 * to. They report through updateResult or deliverResult. The ANC settings and ear canal
 * compensation objects are state shared across several callbacks of one flow, so what they hold
 * depends on the order in which replies arrive.
 */
package unnamed;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncUserTriggerSettings;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaEarCanalCompensationInfo;
import com.airoha.sdk.api.message.AirohaGroupChatContextInfo;
import com.airoha.sdk.api.message.AirohaPBPInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements several listener interfaces, so the same object that enqueues flows also receives the
 * device notifications that complete them.
 */
public final class AirohaDeviceControlImpl extends AirohaBaseControl implements AirohaDeviceControl, AncStatusListener, WindInfoListener, FullAdaptiveAncListener, GameModeListener {
    
    public final AirohaLogger logger;
    public final String tag;

    /**
     * Holds the flow queue and the current runningFlow; every callback here treats a null
     * runningFlow as having nothing to update.
     */
    public final DeviceState flowManager;
    public final MmiManager ancCommander;
    public final AncPerformanceProcessor performanceProcessor;
    /**
     * Filled in by notifyAncStatus and updateAncData while a flow runs; getUiAncFilterIndex reads
     * its filter back.
     */
    public final AirohaAncSettings ancSettings;

    /**
     * Volatile so a write on one thread is seen by callbacks on another; it decides whether an
     * agent voice assistant reply is reported at once.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Holds the agent's voice assistant index, stored by notifyGetVaIndex so that a later partner
     * reply can be compared against it.
     */
    public volatile int vaIndex;

    /**
     * Shared by notifyAncStatus, notifyEarCanalCompensationStatus and onAncTurnOn within one ear
     * canal compensation flow, each reading what the others stored.
     */
    public AirohaEarCanalCompensationInfo earCanalCompensation;

    @Override
    public void getAncSetting(AirohaDeviceListener deviceListener) {
        logger.d(tag, "function = getAncSetting-begin");
        // No step task or result listener is attached, so deliverResult returns false for this
        // flow instead of delivering content.
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_ANC_SETTINGS, AirohaMessageID.ANC_STATUS, deviceListener);
        flowManager.enqueue(runningFlow);
        logger.d(tag, "function = getAncSetting-end");
    }

    // Parses a sequence of length/type/value records.
    public AirohaPBPInfo parsePbpInfo(byte[] pbpData) {
        // Each record is a length byte, a type byte and length-1 value bytes, so the length also
        // counts the type byte. For input {3, 0x30, 97, 98}, L is 3, V is bytes 2 and 3, and name
        // becomes the UTF-8 text of those two bytes.
        AirohaPBPInfo pbpInfo = new AirohaPBPInfo();
        // Null input, or input shorter than two bytes, yields an empty info object rather than
        // null.
        if (pbpData == null || pbpData.length < 2) {
            return pbpInfo;
        }
        byte L = pbpData[0];
        byte T = pbpData[1];
        byte[] V;
        // cursor points at the type byte of the current record, not at its length byte.
        int cursor = 1;
        while (cursor < pbpData.length) {
            // L is a signed byte, so a length byte of 128 or more reads as negative and stops
            // parsing. A length of 0, or one that runs past the array end, stops it too.
            if (L < 1 || cursor + L > pbpData.length) {
                logger.d(tag, "invalid record length L= " + L);
                break;
            }
            // The value runs from just after the type byte up to cursor+L exclusive, giving L-1
            // bytes; with L of 1 it is empty.
            V = Arrays.copyOfRange(pbpData, cursor + 1, cursor + L);
            logger.d(tag, "L= " + L);
            logger.d(tag, "T= " + ByteUtil.toHex(T));
            LogUtil.logBytes(V, "", new StringBuilder("V= "), logger, tag);
            // Type bytes other than 0x16 and 0x30 fall through the switch, and that record is
            // skipped without error.
            switch(T) {
                case 0x16:
                    // Needs the first two value bytes to equal 82 and 24 and the length to be
                    // exactly 6, so V holds five bytes. The last three are stored in reverse
                    // order: V ending 1, 2, 3 gives an id of {3, 2, 1}.
                    if (V.length >= 5 && V[0] == 82 && V[1] == 24 && L == 6) {
                        pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                        LogUtil.logBytes(pbpInfo.id, "", new StringBuilder("pbpInfo.id= "), logger, tag);
                    } else if (V.length >= 3 && V[0] == 86 && V[1] == 24) {
                        // Only the lowest bit of the third value byte sets the flag: a value of 2
                        // gives false and 3 gives true.
                        pbpInfo.encrypted = (V[2] & 1) != 0;
                        LogUtil.logBoolean(new StringBuilder("pbpInfo.encrypted= "), pbpInfo.encrypted, logger, tag);
                    }
                    break;
                case 0x30:
                    pbpInfo.name = new String(V, StandardCharsets.UTF_8);
                    break;
            }
            // Moves cursor to the next record's length byte. Reading that byte then advances
            // cursor to the record's type byte, and a trailing length byte with no type after it
            // ends parsing.
            cursor += L;
            if (cursor < pbpData.length) {
                L = pbpData[cursor++];
                if (cursor >= pbpData.length) {
                    break;
                }
                T = pbpData[cursor];
            }
        }
        return pbpInfo;
    }

    @Override
    public void notifySetVaIndex() {
        // Only logs; this callback reports no result even when a flow is running.
        logger.d(tag, "function = notifySetVaIndex");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void checkGroupChatCapability(AirohaDeviceListener listener) {
        // The step task and result listener are both built with this controller, so the flow's
        // outcome comes back through deliverResult.
        RunningFlow runningFlow = new RunningFlow(FlowCommand.CHECK_GROUP_CHAT_CAPABILITY, AirohaMessageID.GROUP_CHAT_CHECK_CAPABILITY, listener);
        runningFlow.stepTask = new FlowStepTask(this, 22);
        runningFlow.resultListener = new CommandFlowCallback(this, 2);
        flowManager.enqueue(runningFlow);
    }

    /**
     * Prefixes the message through LogFormatter and reports failure via deliverResult. It returns
     * false when the flow has no result listener.
     */
    public boolean failFlow(RunningFlow runningFlow, String errorMsg) {
        String m = LogFormatter.format("FAIL: ", errorMsg);
        return deliverResult(runningFlow, AirohaStatusCode.STATUS_FAIL, m);
    }

    @Override
    public void createGroupChatInfo(int reserved, AirohaGroupChatContextInfo contextInfo, AirohaDeviceListener deviceListener) {
        // Parameters travel with the flow under fixed string keys, so any reader must use these
        // exact keys; the reserved argument is stored under the active key.
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_GROUP_CHAT_CREATE_INFO_ACTIVE", reserved);
        map.put("KEY_GROUP_CHAT_CREATE_INFO_CONTEXT_INFO", contextInfo);
        RunningFlow runningFlow = new RunningFlow(FlowCommand.CREATE_GROUP_CHAT_INFO, AirohaMessageID.GROUP_CHAT_CREATE_INFO, map, deviceListener);
        runningFlow.stepTask = new FlowStepTask(this, 4);
        runningFlow.resultListener = new FlowStepTask(this, 21);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void notifyAutoPause(byte status) {
        AirohaBaseMsg baseMsg = new AirohaBaseMsg();
        baseMsg.setMessageId(AirohaMessageID.AUTO_PAUSE);
        // A status of 0xFF (byte -1) reports failure. Any other value maps to a boolean, with 0 as
        // false and every other value as true.
        if ((status & 0xFF) == 255) {
            updateResult(AirohaStatusCode.STATUS_FAIL, baseMsg);
            return;
        }
        boolean b = status != 0;
        baseMsg.setMsgContent(b);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, baseMsg);
    }

    public void deliverStatusResult(RunningFlow runningFlow, byte status, Object content) {
        // Only status 0 counts as success; any nonzero byte, negative ones included, reports
        // failure.
        deliverResult(runningFlow, status == 0 ? AirohaStatusCode.STATUS_SUCCESS : AirohaStatusCode.STATUS_FAIL, content);
    }

    @Override
    public void deleteGroupChatInfo(int groupIndex, AirohaDeviceListener deviceListener) {
        HashMap<String, Object> map = new HashMap<>();
        // The group index is passed only through the parameter map, under the delete key.
        map.put("KEY_GROUP_CHAT_DELETE_INFO_GROUP_INDEX", groupIndex);
        RunningFlow runningFlow = new RunningFlow(FlowCommand.DELETE_GROUP_CHAT_INFO, AirohaMessageID.GROUP_CHAT_DELETE_INFO, map, deviceListener);
        runningFlow.stepTask = new FlowStepTask(this, 24);
        runningFlow.resultListener = new FlowStepTask(this, 21);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void updateAncData(byte[] ancData) {
        // ANC data is stored only while some flow is running; otherwise it is dropped.
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        ancSettings.setAncData(ancData);
    }

    public boolean deliverResult(RunningFlow runningFlow, AirohaStatusCode code, Object content) {
        // Wraps content in a message stamped with the flow's own message ID and hands it to the
        // flow's result listener, returning true. Flows enqueued without a listener, such as
        // getAncSetting, get false, and the content goes nowhere from here.
        AirohaBaseMsg baseMsg = new AirohaBaseMsg();
        baseMsg.setMessageId(runningFlow.messageId);
        baseMsg.setMsgContent(content);
        FlowResultListener resultListener = runningFlow.resultListener;
        if (resultListener != null) {
            resultListener.onResult(code, baseMsg);
            return true;
        }
        logger.i(tag, "ResultUpdate is null, it is old architecture flow.");
        return false;
    }

    @Override
    public void onAncTurnOn() {
        logger.d(tag, "OnAncTurnOn");
        // Reads the running flow once, and the branches pick the report from its command type.
        // Command types outside these three report nothing.
        RunningFlow runningFlow = flowManager.runningFlow;

        AirohaBaseMsg baseMsg;
        AirohaAncUserTriggerSettings userTriggerSetting;
        if (runningFlow != null && runningFlow.commandType == FlowCommand.RESTORE_ANC_USER_TRIGGER_COEF) {
            userTriggerSetting = new AirohaAncUserTriggerSettings();
            // A restore reports status 1 with the default filter and no offsets or coefficients.
            userTriggerSetting.setStatus(1);
            userTriggerSetting.setFilter(AncFileStore.DEFAULT_FILTER);
            baseMsg = new AirohaBaseMsg();
            baseMsg.setMessageId(AirohaMessageID.ANC_USER_TRIGGER_STATUS);
            baseMsg.setMsgContent(userTriggerSetting);
            this.updateResult(AirohaStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (runningFlow != null && runningFlow.commandType == FlowCommand.UPDATE_ANC_USER_TRIGGER_COEF) {
            userTriggerSetting = new AirohaAncUserTriggerSettings();
            userTriggerSetting.setStatus(0);
            userTriggerSetting.setFilter(AncFileStore.DEFAULT_FILTER);
            // Offsets and coefficients are read back from the parameters the update flow was
            // created with, under these exact keys.
            userTriggerSetting.setLeftAncOffset((Integer)flowManager.runningFlow.params.get("LEFT_USER_UNAWARE_THRESHOLD"));
            userTriggerSetting.setRightAncOffset((Integer)flowManager.runningFlow.params.get("RIGHT_USER_UNAWARE_THRESHOLD"));
            userTriggerSetting.setLeftAncData((byte[])flowManager.runningFlow.params.get("LEFT_USER_TRIGGER_COEF"));
            userTriggerSetting.setRightAncData((byte[])flowManager.runningFlow.params.get("RIGHT_USER_TRIGGER_COEF"));
            baseMsg = new AirohaBaseMsg();
            baseMsg.setMessageId(AirohaMessageID.ANC_USER_TRIGGER_STATUS);
            baseMsg.setMsgContent(userTriggerSetting);
            this.updateResult(AirohaStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (runningFlow != null && runningFlow.commandType == FlowCommand.SET_EAR_CANAL_COMPENSATION_STATUS) {
            baseMsg = new AirohaBaseMsg();
            baseMsg.setMessageId(AirohaMessageID.EAR_CANAL_COMPENSATION_STATUS);
            int filter;
            // Reports the compensation filter when compensation is on and the default filter
            // otherwise, the same choice notifyEarCanalCompensationStatus makes when applying a
            // filter.
            if (earCanalCompensation.getEarCanalCompensationOnOff() == 1) {
                filter = earCanalCompensation.getEarCanalCompensationFilter();
            } else {
                filter = earCanalCompensation.getDefaultFilter();
            }
            earCanalCompensation.setFilter(filter);
            baseMsg.setMsgContent(earCanalCompensation);
            this.updateResult(AirohaStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void notifyGetVaIndex(byte status, byte vaIndex) {
        logger.d(tag, "function = notifyGetVaIndex");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        // The status byte carries a bud role id. The agent's index is always stored, but it is
        // reported at once only when no partner exists; with a partner, the partner branch
        // reports.
        if (status == BudRole.AGENT.getId()) {
            if (!isPartnerExisting) {
                AirohaBaseMsg baseMsg = new AirohaBaseMsg();
                LogUtil.setParam(baseMsg, AirohaMessageID.MULTI_AI_STATUS, vaIndex);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, baseMsg);
            }
            this.vaIndex = vaIndex;
            return;
        }
        if (status == BudRole.PARTNER.getId()) {
            // Compares against the index stored from the agent reply. Agent 2 then partner 2
            // reports 2, while agent 2 then partner 1 fails the flow. A status matching neither
            // role is ignored.
            if (vaIndex == this.vaIndex) {
                AirohaBaseMsg baseMsg = new AirohaBaseMsg();
                LogUtil.setParam(baseMsg, AirohaMessageID.MULTI_AI_STATUS, vaIndex);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, baseMsg);
                return;
            }
            logger.d(tag, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
            sendFail(flowManager.runningFlow, "Agent and Partner have the different AI setting.");
        }
    }

    @Override
    public void notifyAncStatus(byte type, short level) {
        logger.d(tag, "notifyAncStatus");
        RunningFlow runningFlow = flowManager.runningFlow;
        // During an ear canal compensation read, only the mapped filter index is recorded, so that
        // notifyEarCanalCompensationStatus can compare against it; gain is left untouched.
        if (runningFlow != null && runningFlow.commandType == FlowCommand.GET_EAR_CANAL_COMPENSATION_STATUS) {
            int filter = toFilterIndex(type);
            earCanalCompensation.setFilter(filter);
        } else {
            logger.d(tag, "function = notifyAncStatus");
            runningFlow = flowManager.runningFlow;
            if (runningFlow == null) {
                logger.d(tag, "state = mRunningFlow is null");
                return;
            }
            // Level is in hundredths, so 250 becomes a gain of 2.5. The raw type byte is stored as
            // the filter.
            ancSettings.setAncGain(level / 100.0d);
            ancSettings.setAncPassthruFilter(type);
        }
    }

    @Override
    public void notifyEarCanalCompensationStatus(byte onOff, byte filter, byte defaultFilter) {
        logger.d(tag, "notifyEarCanalCompensationStatus");
        RunningFlow runningFlow = flowManager.runningFlow;
        if (runningFlow != null && runningFlow.commandType == FlowCommand.GET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalCompensation.setEarCanalCompensationStatus(onOff);
            earCanalCompensation.setEarCanalCompensationFilter(toFilterIndex(filter));
            earCanalCompensation.setDefaultFilter(toFilterIndex(defaultFilter));
            // The on/off flag becomes 1 only when the filter stored earlier by notifyAncStatus
            // equals the compensation filter and the device reports onOff 1. For example, a stored
            // 3, a compensation 3 and onOff 1 give 1, while a stored 2 gives 0.
            if (earCanalCompensation.getFilter() == toFilterIndex(filter) && onOff == 1) {
                earCanalCompensation.setEarCanalCompensationOnOff(1);
            } else {
                earCanalCompensation.setEarCanalCompensationOnOff(0);
            }
            AirohaBaseMsg baseMsg = new AirohaBaseMsg();
            baseMsg.setMessageId(AirohaMessageID.EAR_CANAL_COMPENSATION_STATUS);
            baseMsg.setMsgContent(earCanalCompensation);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (runningFlow != null && runningFlow.commandType == FlowCommand.SET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalCompensation.setEarCanalCompensationStatus(onOff);
            earCanalCompensation.setEarCanalCompensationFilter(toFilterIndex(filter));
            earCanalCompensation.setDefaultFilter(toFilterIndex(defaultFilter));
            // The on/off flag already on the object is checked against the device report: a flag
            // of 1 with the device not on fails with a message. Otherwise the raw filter byte, not
            // the toFilterIndex value, is applied, and onAncTurnOn later reports this SET flow.
            if (earCanalCompensation.getEarCanalCompensationOnOff() == 1 && onOff != 1) {
                AirohaBaseMsg baseMsg = new AirohaBaseMsg();
                baseMsg.setMessageId(AirohaMessageID.EAR_CANAL_COMPENSATION_STATUS);
                baseMsg.setMsgContent("Please do ear canal testing first.");
                updateResult(AirohaStatusCode.STATUS_FAIL, baseMsg);
            } else if (earCanalCompensation.getEarCanalCompensationOnOff() == 1) {
                performanceProcessor.applyAncFilter(filter);
            } else {
                performanceProcessor.applyAncFilter(defaultFilter);
            }
        }
    }

    @Override
    public void getAdvancedPassthroughStatus(AirohaDeviceListener listener) {
        // Like getAncSetting, this plain request attaches no step task or result listener and
        // leaves the flow manager to run it.
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_ADVANCED_PASSTHROUGH_STATUS,
                AirohaMessageID.ADVANCED_PASSTHROUGH_STATUS, listener);
        flowManager.enqueue(runningFlow);
    }

    public int getUiAncFilterIndex() {
        // Maps the raw filter stored by notifyAncStatus to the ordinal of the matching UI filter.
        // The value 8, and any value outside 0 to 14, returns 0.
        switch (ancSettings.getAncPassthruFilter()) {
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
            case 5:
                return AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
            case 6:
                return AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
            case 7:
                return AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
            case 9:
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 10:
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 11:
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            case 12:
                return AirohaAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal();
            case 13:
                return AirohaAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal();
            case 14:
                return AirohaAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal();
            default:
                return 0;
        }
    }

    @Override
    public void getAudioFeatureCapability(AirohaDeviceListener listener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_AUDIO_FEATURE_CAPABILITY,
                AirohaMessageID.AIROHA_FEATURE_CAPABILITIES, listener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getAutoPlayPauseStatus(AirohaDeviceListener listener) {
        logger.d(tag, "function = getAutoPlayPauseStatus");
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_AUTO_PLAY_PAUSE_STATUS,
                AirohaMessageID.AUTO_PAUSE, listener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getAutoPowerOffStatus(AirohaDeviceListener listener) {
        logger.d(tag, "function = getAutoPowerOffStatus");
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_AUTO_POWER_OFF_STATUS,
                AirohaMessageID.AUTO_POWER_OFF, listener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getBatteryInfo(AirohaDeviceListener listener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_BATTERY_INFO,
                AirohaMessageID.BATTERY_STATUS, listener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getConversationDenoisingSetting(AirohaDeviceListener deviceListener) {
        // Unlike the plain getters, this flow carries both a step task and a result listener built
        // with this controller, so its result passes through deliverResult.
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_CONVERSATION_DENOISING_SETTING,
                AirohaMessageID.CONVERSATION_DENOISING_SETTING, deviceListener);
        runningFlow.stepTask = new CommandFlowCallback(this, 1);
        runningFlow.resultListener = new CommandFlowCallback(this, 2);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getDeviceInfo(AirohaDeviceListener deviceListener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_DEVICE_INFO,
                AirohaMessageID.DEVICE_INFO, deviceListener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getDlHearingCompensationDrcLevelSetting(AirohaDeviceListener deviceListener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_DL_HEARING_COMPENSATION_DRC_LEVEL_SETTING,
                AirohaMessageID.DL_HEARING_COMPENSATION_DRC_LEVEL_SETTING, deviceListener);
        // Same shape as the denoising request, but the step task is a FlowStepTask rather than a
        // CommandFlowCallback.
        runningFlow.stepTask = new FlowStepTask(this, 1);
        runningFlow.resultListener = new CommandFlowCallback(this, 2);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getDlHearingCompensationDrcSwitchSetting(AirohaDeviceListener deviceListener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_DL_HEARING_COMPENSATION_DRC_SWITCH_SETTING,
                AirohaMessageID.DL_HEARING_COMPENSATION_DRC_SWITCH_SETTING, deviceListener);
        runningFlow.stepTask = new CommandFlowCallback(this, 5);
        runningFlow.resultListener = new CommandFlowCallback(this, 2);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getDynamicLRGestureStatus(int dynamicLRGesture, AirohaDeviceListener deviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        // The gesture value travels in the flow parameters under the dynamic LR gesture key.
        params.put("KEY_DYNAMIC_LR_GESTURE", dynamicLRGesture);
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_DYNAMIC_LR_GESTURE_STATUS,
                AirohaMessageID.DYNAMIC_LR_GESTURE_STATUS, params, deviceListener);
        runningFlow.stepTask = new FlowStepTask(this, 15);
        runningFlow.resultListener = new CommandFlowCallback(this, 2);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getAdaptiveEqDetectionRuntimeStatus(AirohaDeviceListener deviceListener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS,
                AirohaMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, deviceListener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getAdaptiveEqDetectionStatus(AirohaDeviceListener deviceListener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_ADAPTIVE_EQ_DETECTION_STATUS,
                AirohaMessageID.ADAPTIVE_EQ_DETECTION_STATUS, deviceListener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getAdaptiveEqInfo(AirohaDeviceListener deviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        // isPartnerExisting is boxed into the map at call time, so a later change to the field
        // does not alter this request.
        params.put("PARTNER_EXIST", isPartnerExisting);
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_ADAPTIVE_EQ_INDEX,
                AirohaMessageID.ADAPTIVE_EQ_INDEX, params, deviceListener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getAdaptiveEqOutOfEarDetectionStatus(AirohaDeviceListener deviceListener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
                AirohaMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, deviceListener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public void getAdaptiveEqSuspendUpdateStatus(AirohaDeviceListener deviceListener) {
        RunningFlow runningFlow = new RunningFlow(FlowCommand.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
                AirohaMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, deviceListener);
        flowManager.enqueue(runningFlow);
    }

    @Override
    public MmiMgr getAirohaMmiMgr() {
        // Returns the same manager instance held in ancCommander, not a new one.
        return ancCommander;
    }
}
