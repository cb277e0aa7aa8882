/*
 * Turns device callbacks and API requests for a pair of earbuds or a headset into result messages
 * and queued command flows. Request methods build a RunningFlow with a command, message ID,
 * optional params map and start and end tasks, and hand it to the DeviceState queue. Device
 * notifications read the currently running flow and pass their result to updateResult, which
 * dispatches it to that flow on a new thread under the queue lock and then always advances the
 * queue. Unsolicited status goes through updateGlobalResult, which forwards only the message IDs
 * it lists. Agent and partner values are put in order by side using isAgentRight and the cached
 * agentIndex.
 */
package unnamed;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaAdaptiveEqInfo;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaBatteryInfo;
import com.airoha.sdk.api.message.AirohaEnvironmentDetectionInfo;
import com.airoha.sdk.api.message.AirohaGestureSettings;
import com.airoha.sdk.api.message.AirohaGroupChatContextInfoEncryptedData;
import com.airoha.sdk.api.message.AirohaLeAudioGroup;
import com.airoha.sdk.api.message.AirohaSidetoneInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.DeviceType;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public final class AirohaDeviceControlImpl extends BaseDeviceControl
        implements AirohaDeviceControl,
        DeviceNotifyCallback,
        WindInfoListener,
        FullAdaptiveAncListener,
        GameModeListener {

    public final String tag;
    public final AirohaLogger logger;

    /**
     * Holds the lock, the running flow and the queue that updateResult and every notification
     * callback read; a null runningFlow makes most callbacks return without reporting.
     */
    public final DeviceState flowManager;
    public final AirohaDevice agentDevice;
    public final AirohaDevice partnerDevice;
    /**
     * Set elsewhere and consumed by flushLeAudioState, which clears it after sending it.
     */
    public AirohaLeAudioGroup leAudioGroup;
    /**
     * Pending value that flushLeAudioState sends once as LEAUDIO_BIG_SYNC after the subgroup
     * message, then clears.
     */
    public Integer cachedValue;
    /**
     * Written from TWS_STATUS pushes in updateGlobalResult and mirrored into the flow manager;
     * volatile so callback threads see the latest value.
     */
    public volatile boolean isPartnerExisting;
    public final MmiManager mmiManager;
    public final AncPerformanceProcessor adaptiveEqFlow;

    public boolean ancSyncFlag;

    /**
     * Agent ANC status
     */
    public final AirohaAncSettings ancSettings;

    /**
     * Agent status
     */
    public volatile boolean isAgentRight;
    /**
     * Last adaptive EQ index reported by the agent, kept so a later partner report can be paired
     * with it; until the agent has reported, it still holds its earlier value.
     */
    public int agentIndex;

    /**
     * Both helpers prefix the text with the outcome and tag the message with the flow's messageId
     * so the listener can match it to its request.
     */
    public final void sendFail(RunningFlow flow, String message) {
        var msg = new AirohaBaseMsg();
        msg.setMessageId(flow.messageId);
        msg.setMsgContent("FAIL: ".concat(message));
        updateResult(AirohaStatusCode.STATUS_FAIL, msg);
    }

    public final void sendCancel(RunningFlow flow, String message) {
        var msg = new AirohaBaseMsg();
        msg.setMessageId(flow.messageId);
        msg.setMsgContent("CANCEL: ".concat(message));
        updateResult(AirohaStatusCode.STATUS_CANCEL, msg);
    }

    /**
     * Results must go through here so that exactly one runNext follows each result, whether or not
     * it was delivered.
     */
    public final void updateResult(AirohaStatusCode status, AirohaBaseMsg msg) {
        logger.d(tag, "function = updateResult");
        logger.d(tag, "result = " + new Gson().toJson(msg));

        // Try to get the lock, waiting at most three seconds
        try {
            // The untimed tryLock takes a free lock at once; only if that fails does the second
            // call wait up to 3000 ms. If both fail, the result is not dispatched, but the queue
            // still advances below.
            if (flowManager.lock.tryLock()
                    || flowManager.lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                var safeRunningFlow = flowManager.runningFlow;
                if (safeRunningFlow != null) {
                    // Dispatch runs on its own thread so the listener callback does not run while
                    // this thread holds the queue lock.
                    Thread t = new Thread(new ResultDispatchTask(this, safeRunningFlow, status, msg));
                    t.start();

                    FlowCommand command = flowManager.runningFlow.command;
                    if (command != null) {
                        if (command == FlowCommand.GET_SEALING_STATUS_WITH_MUSIC) {
                            // For this one command a further task is started after the result,
                            // besides the normal dispatch.
                            new Thread(new TaskRunner(this, 1)).start();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Catches the InterruptedException that the timed tryLock can throw, as well as any
            // failure during dispatch.
            logger.e(ex);
        } finally {
            // Unlock only when this thread holds the lock; after a failed tryLock, unlock would
            // throw IllegalMonitorStateException.
            if (flowManager.lock.isHeldByCurrentThread()) {
                flowManager.lock.unlock();
            }
        }
        // Runs even when the lock was not obtained or an exception occurred, so a failed result
        // cannot stall the queue.
        flowManager.runNext();
    }

    public final void updateGlobalResult(AirohaStatusCode status, AirohaBaseMsg msg) {
        logger.d(tag, "function = updateGlobalResult");
        // The listed IDs fall through to be pushed unchanged, TWS_STATUS is also pushed after it
        // updates the partner state, and any other ID returns silently without notifying anyone.
        switch (msg.getMsgID()) {
            case ADVANCED_PASSTHROUGH_STATUS,
                    WIND_DETECTION_STATUS,
                    ENVIRONMENT_DETECTION_STATUS,
                    ANC_STATUS,
                    ADAPTIVE_EQ_INDEX,
                    SHARE_MODE_STATE,
                    BATTERY_STATUS,
                    TOUCH_STATUS,
                    WIND_INFO,
                    LEAUDIO_BROADCAST_SOURCE,
                    LEAUDIO_SUBGROUP,
                    LEAUDIO_BIG_SYNC,
                    LEAUDIO_BIS_TERMINATED,
                    LEAUDIO_BIG_INFO,
                    GROUP_CHAT_NOTIFY_LIST_INFO,
                    GROUP_CHAT_NOTIFY_GROUP_FULL,
                    ENVIRONMENT_DETECTION_INFO,
                    ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS,
                    UNKNOWN_NOTIFY_FROM_DEVICE -> {
            }
            case TWS_STATUS -> {
                // Here the content must be a Boolean, since the cast unboxes it.
                isPartnerExisting = (boolean) msg.getMsgContent();
                flowManager.setPartnerExisting(isPartnerExisting);
                logger.d(tag, "variable = mIsPartnerExisting: " + isPartnerExisting);
            }
            default -> {
                return;
            }
        }

        logger.d(tag, "result = " + new Gson().toJson(msg));
        // Marks the message as a push so receivers can tell it apart from a reply to a request.
        msg.setPush(true);
        notifyGlobalResult(status, msg);
    }

    /*
     * Anc callback
     * */
    @Override
    public void notifySetAncPassThruGain() {
        logger.d(tag, "function = notifySetAncPassThruGain");
        var runningFlow = flowManager.runningFlow;
        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        AirohaAncSettings settings = ancSettings;
        // Reports the agent's ANC settings only when they are not being saved; in the saving case
        // this callback sends nothing.
        if (!settings.getSaveOrNot()) {
            LinkedList<AirohaAncSettings> ancSettingList = new LinkedList<>();
            ancSettingList.add(settings);
            AirohaAncStatusMsg msg = new AirohaAncStatusMsg(ancSettingList);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Sidetone level callback
     */
    @Override
    public void notifySidetoneLevel(short percent) {
        logger.d(tag, "function = notifySidetoneLevel");
        // The sidetone status carries the current ancSyncFlag together with the reported
        // percentage.
        var sidetoneInfo = new AirohaSidetoneInfo(ancSyncFlag, percent);
        var msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.SIDETONE_STATUS);
        msg.setMsgContent(sidetoneInfo);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void notifyAdaptiveEqIndex(BudRole which, byte index) {
        logger.d(tag, "notifyAdaptiveEqIndex");
        var runningFlow = flowManager.runningFlow;
        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        // The flow that asked for the index must have stored PARTNER_EXIST in its params, because
        // this cast unboxes the value.
        var partnerExist = (boolean) runningFlow.params.get(
                "PARTNER_EXIST"
        );
        if (which == BudRole.AGENT) {
            /*
             * Agent anc index feedback
             * */
            if (DeviceState.currentDevice.deviceType ==
                    DeviceType.HEADSET) {
                /*
                 * A headset reports both values in one byte:
                 * the low four bits and the high four bits.
                 * */
                var adaptiveEqInfo = new AirohaAdaptiveEqInfo(
                        index & 0x0f,
                        (index & 0xf0) >> 4
                );
                var msg = new AirohaBaseMsg();
                msg.setMessageId(AirohaMessageID.ADAPTIVE_EQ_INDEX);
                msg.setMsgContent(adaptiveEqInfo);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
            }
            /*
             * If not headset, send by agent.
             * */
            else if (!partnerExist) {
                // Only the agent's side is known, so the other side is -1; with the agent on the
                // right, the result is (-1, index).
                AirohaAdaptiveEqInfo adaptiveEqInfo = new AirohaAdaptiveEqInfo(
                        isAgentRight ? -1 : index,
                        isAgentRight ? index : -1
                );
                var msg = new AirohaBaseMsg();
                msg.setMessageId(AirohaMessageID.ADAPTIVE_EQ_INDEX);
                msg.setMsgContent(adaptiveEqInfo);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
            }
            // Cached for every agent report, including headsets, so the partner branch can combine
            // both sides.
            agentIndex = index;
        } else if (which == BudRole.PARTNER) {
            // The partner report completes the pair: with the agent on the right, the partner
            // index goes first and the cached agent index second, matching the agent-only order
            // above.
            AirohaAdaptiveEqInfo adaptiveEqInfo = new AirohaAdaptiveEqInfo(
                    isAgentRight ? index : agentIndex,
                    isAgentRight ? agentIndex : index
            );
            var msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.ADAPTIVE_EQ_INDEX);
            msg.setMsgContent(adaptiveEqInfo);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Battery listener
     */
    @Override
    public void notifyBatteryLevel(byte role, byte level) {

        logger.d(tag, "function = OnBattery: role: " + role + "; level: " + level);

        var safeRunningFlow = flowManager.runningFlow;
        if (safeRunningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        boolean update;

        // An agent report is final only when the flow is not waiting for the partner; any
        // non-agent role other than PARTNER stores its level but never triggers a report.
        if (role == BudRole.AGENT.getId()) {
            update = !safeRunningFlow.waitForPartner;
        } else {
            update = role == BudRole.PARTNER.getId();
        }
        if (role == BudRole.AGENT.getId()) {
            agentDevice.setBatteryInfo(level);
            if (update) {
                // With no partner value coming, the partner level is set to -1 so the reply does
                // not carry an earlier partner reading.
                partnerDevice.setBatteryInfo((byte) -1);
            }
        } else {
            partnerDevice.setBatteryInfo(level);
        }

        // Example: with waitForPartner set, agent 80 is only stored; a later partner 70 then
        // reports master 80 and slave 70 for GET_BATTERY_INFO.
        if (update &&
                safeRunningFlow.command ==
                        FlowCommand.GET_BATTERY_INFO) {
            /*
             * Agent updated battery status
             * */
            var battery = new AirohaBatteryInfo();
            battery.setMasterLevel(agentDevice.getBatteryInfo());
            battery.setSlaveLevel(partnerDevice.getBatteryInfo());
            var msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.BATTERY_STATUS);
            msg.setMsgContent(battery);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        }
    }

    public final void flushLeAudioState() {
        var safeLeAudioGroup = leAudioGroup;
        // The field is cleared before sending, so a second flush sends a null group instead of
        // repeating the first one.
        leAudioGroup = null;
        var msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.LEAUDIO_SUBGROUP);

        msg.setMsgContent(safeLeAudioGroup);
        updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        if (cachedValue != null) {
            int value = cachedValue;
            cachedValue = null;
            var bigMsg = new AirohaBaseMsg();
            bigMsg.setMessageId(AirohaMessageID.LEAUDIO_BIG_SYNC);
            // Sent after the subgroup message, so listeners get the group before the sync value.
            bigMsg.setMsgContent(value);
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, bigMsg);
        }
    }

    @Override
    public void notifySetKeyMap() {
        logger.d(tag, "function = notifySetKeyMap");
        var safeRunningFlow = flowManager.runningFlow;
        if (safeRunningFlow == null) {
            // Only logs; this callback sends no result and does not advance the queue.
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void notifyAdvancedPassthrough(byte settings) {
        var msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.ADVANCED_PASSTHROUGH_STATUS);
        // The raw byte is attached whether the status is success or failure.
        msg.setMsgContent(settings);

        // Only 0x00 and 0x01 are valid states
        if (settings != 0x00 && settings != 0x01) {
            updateResult(AirohaStatusCode.STATUS_FAIL, msg);
        } else {
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public void notifyEnvironmentDetectionInfo(EnvironmentDetectionData info) {
        logger.d(tag, "function = notifyEnvironmentDetectionInfo");
        var safeRunningFlow = flowManager.runningFlow;
        if (safeRunningFlow == null) {
            return;
        }
        // Ignores reports that arrive while any other command is running.
        if (safeRunningFlow.command !=
                FlowCommand.GET_ENVIRONMENT_DETECTION_INFO) {
            return;
        }
        var msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.ENVIRONMENT_DETECTION_INFO);
        // Agent and partner values are swapped when the agent is the right bud, so the last two
        // arguments follow the bud side rather than the bud role.
        var environmentDetectionInfo = isAgentRight
                ? new AirohaEnvironmentDetectionInfo(
                info.status,
                info.type,
                info.level,
                info.partnerValue,
                info.agentValue)
                : new AirohaEnvironmentDetectionInfo(
                info.status,
                info.type,
                info.level,
                info.agentValue,
                info.partnerValue);
        msg.setMsgContent(environmentDetectionInfo);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void notifyTouchStatus(byte status) {
        var msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.TOUCH_STATUS);
        msg.setMsgContent(status);

        // Only 0x00 and 0x01 are valid states
        if (status != 0x00 && status != 0x01) {
            updateResult(AirohaStatusCode.STATUS_FAIL, msg);
        } else {
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public void notifyAdaptiveEqDetectionRuntimeStatus(byte status, byte index) {
        logger.d(tag, "notifyAdaptiveEqDetectionRuntimeStatus");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        var msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
        // Zero means success and carries the index as an int; any other status is reported as a
        // failure with no content.
        if (status == 0x00) {
            msg.setMsgContent((int) index);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(AirohaStatusCode.STATUS_FAIL, msg);
        }
    }

    @Override
    public void notifyGameMicVolume(byte volume) {
        logger.d(tag, "function = notifyGameMicVolume");
        var msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.GAME_MIC_VOLUME);
        msg.setMsgContent(volume);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Device callback
     */
    @Override
    public void onStopped(final String reason) {
        logger.d(tag, "function = onStopped: " + reason);
        var safeRunningFlow = flowManager.runningFlow;
        if (safeRunningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        // failFlow returning false means the flow did not end itself, so a generic failure is sent
        // here to keep the queue moving.
        if (!failFlow(safeRunningFlow, reason)) {
            AirohaBaseMsg msg = null;
            // runningFlow is read again because failFlow may have changed it; if it is gone, a
            // null message goes to updateResult, which then only logs and advances the queue.
            var rf2 = flowManager.runningFlow;
            if (rf2 != null) {
                logger.d(tag, "onStopped: " + flowManager.runningFlow.command);
                msg = new AirohaBaseMsg();
                msg.setMessageId(
                        flowManager.runningFlow.messageId
                );
                msg.setMsgContent("FAIL: " + reason);
            }
            updateResult(AirohaStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * Adds one stage to the processor's queue and starts it; the stage fields are set before offer
     * so the stage is complete when startNextStage takes it.
     */
    public final void queueGetAdaptiveEqDetectionRuntimeStatus() {
        logger.d(tag, "doGetAdaptiveEqDetectionRuntimeStatus-begin");
        AncPerformanceProcessor processor = adaptiveEqFlow;
        ConcurrentLinkedQueue stageQueue = processor.stageQueue;
        AdvancedStage stage = new AdvancedStage(processor, 0);
        stage.stageCode = 24;
        stage.stageName = "AdvancedStageGetAdaptiveEqDetectionRuntimeStatus";
        stage.commandId = 2305;
        stage.commandType = 91;
        stageQueue.offer(stage);
        processor.startNextStage();
        logger.d(tag, "doGetAdaptiveEqDetectionRuntimeStatus-end");
    }

    @Override
    public void onResponseTimeout() {
        var safeRunningFlow = flowManager.runningFlow;
        if (safeRunningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        var reason = "TIMEOUT: " + flowManager.runningFlow.command;
        // As in onStopped, a false return means no result was delivered, so a timeout result is
        // built from the flow that is current at that point.
        if (!deliverResult(safeRunningFlow, AirohaStatusCode.STATUS_TIMEOUT, reason)) {
            AirohaBaseMsg msg = null;

            var rf2 = flowManager.runningFlow;
            if (rf2 != null) {
                logger.d(tag, "error = onResponseTimeout: " + flowManager.runningFlow.command);
                msg = new AirohaBaseMsg();
                msg.setMessageId(
                        flowManager.runningFlow.messageId
                );
                msg.setMsgContent("TIMEOUT: " + flowManager.runningFlow.command);
            }
            updateResult(AirohaStatusCode.STATUS_TIMEOUT, msg);
        }
    }

    /*
     * Gesture conversion helpers
     * */
    public final ArrayList<AirohaGestureSettings> toGestureSettings(List<GestureEntry> source) {
        var gestureSettingsList = new ArrayList<AirohaGestureSettings>();
        for (int i = 0; i < source.size(); i++) {
            gestureSettingsList.add(
                    new AirohaGestureSettings(
                            source.get(i).gestureId,
                            source.get(i).actionId)
            );
        }
        return gestureSettingsList;
    }

    /**
     * Reverse of toGestureSettings, with the same order and a new list.
     */
    public final ArrayList<GestureEntry> toGestureMappings(List<AirohaGestureSettings> gestures) {
        var gestureMappings = new ArrayList<GestureEntry>();
        for (int i = 0; i < gestures.size(); i++) {
            gestureMappings.add(
                    new GestureEntry(
                            gestures.get(i).getGestureId(),
                            gestures.get(i).getActionId())
            );
        }
        return gestureMappings;
    }

    @Override
    public void resetLeAudioBis(AirohaDeviceListener listener) {
        // Each request below only builds and queues a flow; nothing is sent until the flow manager
        // runs it, and the result comes back through the notification callbacks.
        var flow = new RunningFlow(
                FlowCommand.RESET_BIS,
                AirohaMessageID.LEAUDIO_BIS_RESET,
                listener
        );
        // The start task does the command's work and the end task runs when the flow finishes;
        // several flows share the same end task.
        flow.startAction = new FlowStepTask(this, 9);
        flow.endAction = new FlowStepTask(this, 21);
        flowManager.addFlow(flow);
    }

    @Override
    public void scanLeAudioBroadcastSource(int scanMode, AirohaDeviceListener listener) {
        var params = new HashMap<String, Object>();
        // Values are stored under fixed string keys in the flow's params, where the flow's tasks
        // look them up.
        params.put("KEY_BIS_SCAN_MODE", scanMode);
        var flow = new RunningFlow(
                FlowCommand.SCAN_BROADCAST_SOURCE_BIS,
                AirohaMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE,
                params,
                listener
        );
        flow.startAction = new FlowStepTask(this, 13);
        flow.endAction = new FlowStepTask(this, 21);
        flowManager.addFlow(flow);
    }

    @Override
    public void playLeAudioBisSubGroup(int index, AirohaDeviceListener listener) {
        var params = new HashMap<String, Object>();
        params.put("KEY_BIS_PLAY_INDEX", index);
        var flow = new RunningFlow(
                FlowCommand.PLAY_SUBGROUP_BIS,
                AirohaMessageID.LEAUDIO_PLAY_BIS,
                params,
                listener
        );
        flow.startAction = new FlowStepTask(this, 2);
        flow.endAction = new FlowStepTask(this, 21);
        flowManager.addFlow(flow);
    }

    @Override
    public void resetGestureStatus(int status, AirohaDeviceListener listener) {
        var params = new HashMap<String, Object>();
        params.put("RESET_GESTURE", status);
        var flow = new RunningFlow(
                FlowCommand.RESET_GESTURE_STATUS,
                AirohaMessageID.GESTURE_STATUS,
                params,
                listener
        );
        // No start or end task is set, so this flow runs with whatever default handling the flow
        // manager applies.
        flowManager.addFlow(flow);
    }

    @Override
    public void joinGroupChatInfo(
            int active,
            AirohaGroupChatContextInfoEncryptedData info,
            byte[] groupKey,
            AirohaDeviceListener listener) {
        var params = new HashMap<String, Object>();
        params.put("KEY_GROUP_CHAT_JOIN_INFO_ACTIVE", active);
        params.put("KEY_GROUP_CHAT_JOIN_INFO_CONTEXT_INFO_ENCRYPTED_DATA", info);
        params.put("KEY_GROUP_CHAT_JOIN_INFO_GROUP_KEY", groupKey);
        var flow = new RunningFlow(
                FlowCommand.JOIN_GROUP_CHAT_INFO,
                AirohaMessageID.GROUP_CHAT_JOIN_INFO,
                params,
                listener
        );
        // Unlike the other requests, the start task is a FlowActionTask; the encrypted context and
        // the group key are passed through the params map as given.
        flow.startAction = new FlowActionTask(this, 3);
        flow.endAction = new FlowStepTask(this, 21);
        flowManager.addFlow(flow);
    }

    @Override
    public void restoreAncUserTriggerCoef(AirohaDeviceListener listener) {
        logger.d(tag, "restoreAncUserTriggerCoef-begin");
        var flow = new RunningFlow(
                FlowCommand.RESTORE_ANC_USER_TRIGGER_COEF,
                AirohaMessageID.ANC_USER_TRIGGER_STATUS,
                listener
        );
        // Queued without params or start and end tasks, like resetGestureStatus.
        flowManager.addFlow(flow);
        logger.d(tag, "restoreAncUserTriggerCoef-end");
    }

    @Override
    public void resumeDsp(boolean leftRole, AirohaDeviceListener listener) {
        var params = new HashMap<String, Object>();
        // The chosen role travels as a Boolean param, the only input to this flow.
        params.put("KEY_DSP_RESUME_LEFT_ROLE", leftRole);
        var flow = new RunningFlow(
                FlowCommand.RESUME_DSP,
                AirohaMessageID.DSP_RESUME,
                params,
                listener
        );
        flowManager.addFlow(flow);
    }
}
