/*
 * Turns each device query into a CommandRequest that pairs a CommandType with the AirohaMessageID
 * its reply is matched under, carries the caller's listener and optional parameters, and passes it
 * to the shared flow manager. Some queries attach their own result and error handlers to the
 * request before it is handed over. Two queries only log an error and send nothing. Partner
 * presence is held in a volatile flag that setPartnerExisting updates, forwards to the flow
 * manager, and uses to answer a running TWS status query directly.
 */
package unnamed;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import java.util.HashMap;

/**
 * Implementation of {@link AirohaDeviceControl}
 *
 */

public final class AirohaDeviceControlImpl extends BaseDeviceControl implements AirohaDeviceControl,
        DeviceNotifyCallback, AncControl, AudioControl, AncDataListener{

    /**
     * Log tag passed with every logger call in this class.
     */
    public final String tag;
    public final AirohaLogger logger;
    /**
     * Volatile because setPartnerExisting writes it and other threads may read it; the volatile
     * write makes the new value visible to them without a lock.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Receives every CommandRequest built here through addFlow. Its runningFlow field is read to
     * find the request currently in progress.
     */
    public final SessionState2 flowManager;

    /**
     * Sends no parameters; the reply is expected under DYNAMIC_LR_STATUS, and the listener goes
     * inside the request, not to the flow manager.
     */
    @Override
    public final void getDynamicLRStatus(AirohaDeviceListener listener) {
        logger.d(tag, "function = getDynamicLRStatus");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_DYNAMIC_LR_STATUS,
                AirohaMessageID.DYNAMIC_LR_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    /**
     * The reply for this query is matched under ANC_USER_TRIGGER_STATUS, not under an ear-canal
     * ID, so code that handles that message ID must also handle this command type.
     */
    @Override
    public final void getEarCanalCompensationStatus(AirohaDeviceListener listener) {
        logger.d(tag, "getEarCanalCompensationStatus-begin");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_EAR_CANAL_COMPENSATION_STATUS,
                AirohaMessageID.ANC_USER_TRIGGER_STATUS,
                listener);
        flowManager.addFlow(flow);
        logger.d(tag, "getEarCanalCompensationStatus-end");
    }

    @Override
    public final void getEnvironmentDetectionInfo(AirohaDeviceListener listener) {
        logger.d(tag, "function = getEnvironmentDetectionInfo");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_ENVIRONMENT_DETECTION_INFO,
                AirohaMessageID.ENVIRONMENT_DETECTION_INFO,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getEnvironmentDetectionStatus(AirohaDeviceListener listener) {
        logger.d(tag, "function = getEnvironmentDetectionStatus");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_ENVIRONMENT_DETECTION_STATUS,
                AirohaMessageID.ENVIRONMENT_DETECTION_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getFindMyBuds(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_FIND_MY_BUDS,
                AirohaMessageID.FIND_ME_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int index, AirohaDeviceListener listener) {
        // Keys are plain strings, so the side that reads this map must use exactly
        // "KEY_FULL_ADAPTIVE_ANC_INDEX". The int is autoboxed to an Integer, and a reader must
        // cast it back to that type.
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_FULL_ADAPTIVE_ANC_INDEX", index);

        CommandRequest flow = new CommandRequest(
                CommandType.GET_FULL_ADAPTIVE_ANC_PERFORMANCE,
                AirohaMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE,
                params,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getFullAdaptiveAncStatus(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_FULL_ADAPTIVE_ANC_STATUS,
                AirohaMessageID.FULL_ADAPTIVE_ANC_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getGameChatMixRatio(AirohaDeviceListener listener) {
        logger.d(tag, "function = getGameChatMixRatio");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_GAME_CHAT_MIX_RATIO,
                AirohaMessageID.GAME_CHAT_MIX_RATIO,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getGameMicVolume(AirohaDeviceListener listener) {
        logger.d(tag, "function = getGameMicVolume");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_GAME_MIC_VOLUME,
                AirohaMessageID.GAME_MIC_VOLUME,
                listener);
        flowManager.addFlow(flow);
    }

    /**
     * The gesture number is passed through unchanged under the "GESTURE" key; this method does not
     * check its range.
     */
    @Override
    public final void getGestureStatus(int gesture, AirohaDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURE", gesture);

        CommandRequest flow = new CommandRequest(
                CommandType.GET_GESTURE_STATUS,
                AirohaMessageID.GESTURE_STATUS,
                params,
                listener);
        flowManager.addFlow(flow);
    }


    /**
     * Unlike the other group chat queries, this one uses a CommandFlowCallback as its result
     * handler, not a FlowStepTask. The error handler is the same CommandFlowCallback(this,2) that
     * every query in this class with custom handlers uses.
     */
    @Override
    public final void getGroupChatContextInfo(int groupIndex, AirohaDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GROUP_CHAT_GET_CONTEXT_INFO_GROUP_INDEX", groupIndex);

        CommandRequest flow = new CommandRequest(
                CommandType.GET_GROUP_CHAT_CONTEXT_INFO,
                AirohaMessageID.GROUP_CHAT_GET_CONTEXT_INFO,
                params,
                listener);
        // Both handlers are assigned before addFlow so the request is complete when the flow
        // manager receives it.
        flow.resultHandler = new CommandFlowCallback(this,4);
        flow.errorHandler = new CommandFlowCallback(this,2);

        flowManager.addFlow(flow);
    }

    @Override
    public final void getGroupChatListInfo(AirohaDeviceListener listener) {

        // Sends no parameters, unlike the context-info query, and gives its reply to a
        // FlowStepTask built with its own number.
        CommandRequest flow = new CommandRequest(
                CommandType.GET_GROUP_CHAT_LIST_INFO,
                AirohaMessageID.GROUP_CHAT_GET_LIST_INFO,
                listener);
        flow.resultHandler = new FlowStepTask(this,27);
        flow.errorHandler = new CommandFlowCallback(this,2);

        flowManager.addFlow(flow);
    }

    @Override
    public final void getGroupChatSwitchStatus(AirohaDeviceListener listener) {

        // The command type GET_GROUP_CHAT_SWITCH and the message ID GROUP_CHAT_SWITCH differ in
        // name from the method; replies must be matched by those two values.
        CommandRequest flow = new CommandRequest(
                CommandType.GET_GROUP_CHAT_SWITCH,
                AirohaMessageID.GROUP_CHAT_SWITCH,
                listener);
        flow.resultHandler = new FlowStepTask(this,28);
        flow.errorHandler = new CommandFlowCallback(this,2);

        flowManager.addFlow(flow);
    }

    @Override
    public final void getGroupChatVolumeControlSetting(AirohaDeviceListener listener) {

        CommandRequest flow = new CommandRequest(
                CommandType.GET_GROUP_CHAT_VOLUME_CONTROL_SETTING,
                AirohaMessageID.GROUP_CHAT_VOLUME_SETTING,
                listener);
        // Each FlowStepTask here is built with a different integer, so two queries never share a
        // result handler object.
        flow.resultHandler = new FlowStepTask(this,0);
        flow.errorHandler = new CommandFlowCallback(this,2);

        flowManager.addFlow(flow);
    }

    @Override
    public final void getLeAudioBisState(AirohaDeviceListener listener) {
        // The command type is GET_BIS_STATE, and the reply is matched under LEAUDIO_GET_BIS_STATE.
        CommandRequest flow = new CommandRequest(
                CommandType.GET_BIS_STATE,
                AirohaMessageID.LEAUDIO_GET_BIS_STATE,
                listener);

        flow.resultHandler = new FlowStepTask(this,12);
        flow.errorHandler = new CommandFlowCallback(this,2);
        flowManager.addFlow(flow);
    }

    /**
     * Only logs an error. No request is built and the listener is never called from here, so a
     * caller waiting on it gets no reply.
     */
    @Override
    public final void getLinkHistory(AirohaDeviceListener listener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getMultiAIStatus(AirohaDeviceListener listener) {
        logger.d(tag, "function = getMultiAIStatus-begin");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_MULTI_AI_STATUS,
                AirohaMessageID.MULTI_AI_STATUS,
                listener);
        flowManager.addFlow(flow);
        logger.d(tag, "function = getMultiAIStatus-end");
    }

    /**
     * Both values go into the same map. The boolean is boxed to Boolean and the short to Short, so
     * a reader must cast to those types; casting the ID to Integer would throw ClassCastException.
     */
    @Override
    public final void getNvkeyInfo(boolean isLeftRole, short value, AirohaDeviceListener listener) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_NVKEY_RESP_NVID_LEFT_ROLE", isLeftRole);
        params.put("KEY_NVKEY_RESP_NVID_ID", value);

        CommandRequest flow = new CommandRequest(
                CommandType.GET_NVKEY_RESP_NVID,
                AirohaMessageID.NVKEY_RESP_NVID,
                params,
                listener);
        flowManager.addFlow(flow);
    }

    /**
     * Like getLinkHistory, this only logs and never uses the listener.
     */
    @Override
    public final void getPairingModeState(AirohaDeviceListener listener) {
        logger.e(tag, "error = Not Support");
    }

    /**
     * The reply for the running OTA query is matched under FOTA_STATUS.
     */
    @Override
    public final void getRunningOTAInfo(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_RUNNING_OTA_INFO,
                AirohaMessageID.FOTA_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getSealingStatus(AirohaDeviceListener listener) {
        // Shares the SEALING_STATUS message ID with getSealingStatusWithMusic; only the command
        // type and the path parameter tell the two requests apart.
        CommandRequest flow = new CommandRequest(
                CommandType.GET_SEALING_STATUS,
                AirohaMessageID.SEALING_STATUS,
                listener);
        flowManager.addFlow(flow);

    }

    @Override
    public final void getSealingStatusWithMusic(String path, AirohaDeviceListener listener) {
        // The path string is stored as given under "SEALING_MUSIC_PATH"; this method does not
        // check it for null or existence.
        HashMap<String, Object> params = new HashMap<>();
        params.put("SEALING_MUSIC_PATH", path);
        CommandRequest flow = new CommandRequest(
                CommandType.GET_SEALING_STATUS_WITH_MUSIC,
                AirohaMessageID.SEALING_STATUS,
                params,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getShareModeState(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_SHARE_MODE_STATE,
                AirohaMessageID.SHARE_MODE_STATE,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getSidetoneState(AirohaDeviceListener listener) {
        logger.d(tag, "function = getSidetoneStatus");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_SIDETONE_STATUS,
                AirohaMessageID.SIDETONE_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getSmartSwitchStatus(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_SMART_SWITCH_STATUS,
                AirohaMessageID.SMART_SWITCH_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    /**
     * One of the queries with custom handlers: a FlowStepTask handles the result and the shared
     * CommandFlowCallback(this,2) handles errors.
     */
    @Override
    public final void getSoundEventDetectionStatus(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_SOUND_EVENT_DETECTION_STATUS,
                AirohaMessageID.SOUND_EVENT_DETECTION_STATUS,
                listener);

        flow.resultHandler = new FlowStepTask(this,17);
        flow.errorHandler = new CommandFlowCallback(this,2);

        flowManager.addFlow(flow);
    }

    /**
     * Same pattern as the sound event detection query, but its FlowStepTask is built with a
     * different integer.
     */
    @Override
    public final void getSoundEventInfo(AirohaDeviceListener listener) {

        CommandRequest flow = new CommandRequest(
                CommandType.GET_SOUND_EVENT_INFO,
                AirohaMessageID.SOUND_EVENT_INFO,
                listener);
        flow.resultHandler = new FlowStepTask(this,6);
        flow.errorHandler = new CommandFlowCallback(this,2);

        flowManager.addFlow(flow);
    }

    @Override
    public final void getTouchStatus(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_TOUCH_STATUS,
                AirohaMessageID.TOUCH_STATUS,
                listener);

        flowManager.addFlow(flow);
    }

    /**
     * Unlike the other queries, a running request of this type can also be finished by
     * setPartnerExisting, without a device reply.
     */
    @Override
    public final void getTwsConnectStatus(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_TWS_CONNECT_STATUS,
                AirohaMessageID.TWS_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getWindDetectionStatus(AirohaDeviceListener listener) {
        logger.d(tag, "function = getWindDetectionStatus");
        CommandRequest flow = new CommandRequest(
                CommandType.GET_WIND_DETECTION_STATUS,
                AirohaMessageID.WIND_DETECTION_STATUS,
                listener);
        flowManager.addFlow(flow);
    }

    @Override
    public final void getWindInfo(AirohaDeviceListener listener) {
        CommandRequest flow = new CommandRequest(
                CommandType.GET_WIND_INFO,
                AirohaMessageID.WIND_INFO,
                listener);
        flowManager.addFlow(flow);
    }

    /**
     * The flag is stored and passed to the flow manager before the running request is checked.
     * That way any result built below uses the value just set. For example,
     * setPartnerExisting(false) during a running TWS query makes the listener see false with
     * STATUS_SUCCESS.
     */
    @Override
    public final void setPartnerExisting(boolean isExisting) {
        logger.d(tag, "function = notifyPartnerIsExisting");
        isPartnerExisting = isExisting;
        flowManager.updatePartnerExisting(isPartnerExisting);
        // runningFlow is read once into a local variable so the null check and the type check look
        // at the same request, even if the field changes between them.
        CommandRequest flow = flowManager.runningFlow;
        // With no running request, the new state is only logged and stored; no result is reported.
        if (flow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        } else if (flow.commandType == CommandType.GET_TWS_CONNECT_STATUS) {
            // A pending TWS status query is answered directly with the new partner state
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            // The message ID is set to TWS_STATUS so the synthesized reply matches what
            // getTwsConnectStatus asked for.
            airohaBaseMsg.setMessageId(AirohaMessageID.TWS_STATUS);
            airohaBaseMsg.setMsgContent(isPartnerExisting);
            // updateResult is called with a success code even though the device sent no reply; the
            // message content is the Boolean partner state.
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
        }
    }

}
