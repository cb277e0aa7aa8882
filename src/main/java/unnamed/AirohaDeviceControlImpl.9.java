/*
 * Turns app-level control calls into queued device requests and turns device notifications back
 * into results. Setter-style methods pack their arguments into a HashMap under string keys and
 * wrap it, with a flow type, a message ID and the caller's listener, in a CommandRequest. They
 * enqueue that request on the shared SessionState2, and a few attach success and failure
 * FlowStepTask continuations. The doGet methods either delegate a query to an MmiManager or offer
 * stage tasks to the adaptive-EQ AdvancedStageQueue and then call runNext. The notify callbacks
 * wrap device replies in messages for updateResult or update the agent and partner AirohaDevice
 * objects, and several of them act only while a flow is running.
 */
package unnamed;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaAncUserTriggerSettings;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaLeAudioSubGroup;
import com.airoha.sdk.api.message.AirohaSidetoneInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.AudioChannel;
import com.airoha.sdk.api.utils.DeviceType;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AirohaDeviceControlImpl extends BaseDeviceControl implements AirohaDeviceControl, DeviceNotifyCallback, AncControl, AudioControl, AncDataListener {

    public final String tag;

    public final AirohaLogger logger;

    /**
     * Written by notifyAgentIsRight, which also copies it into the static
     * CommandBuilder.agentRight; volatile because device callbacks may write it on a different
     * thread from the one that reads it.
     */
    public volatile boolean isAgentRight;

    /**
     * Read by doGetAdaptiveEqInfo, both to fill the PARTNER_EXIST parameter and to decide whether
     * a partner relay stage is queued.
     */
    public volatile boolean isPartnerExisting;

    /**
     * Snapshot of whether the ANC user trigger was active, taken in stopAncUserTrigger before the
     * stop request is queued.
     */
    public boolean ancUserTriggerRunning;

    /**
     * One shared instance that notifyGetPassThruGain mutates and reports on every call, so
     * successive results carry the same object.
     */
    public final AirohaAncSettings ancSettings;

    /**
     * Request queue and session state shared by all setters; its runningFlow being null makes
     * several notify callbacks ignore device reports.
     */
    public final SessionState2 flowManager;

    public final DeviceConnector appHolder;

    /**
     * Agent and partner devices whose channel and name are set by notifyAgentIsRight and
     * notifyDeviceName.
     */
    public final AirohaDevice agentDevice;

    public final AirohaDevice partnerDevice;

    /**
     * Used by doGetAncSettings to issue the share-mode and pass-through gain queries.
     */
    public final MmiManager ancCommander;

    /**
     * Target of the advanced-passthrough, in-ear (auto play/pause) and auto-power-off status
     * queries.
     */
    public final MmiManager featureFlow;

    public final MmiManager commandQueue;

    /**
     * Task queue for adaptive-EQ stages; callers offer tasks to its queue and then call runNext.
     */
    public final AdvancedStageQueue adaptiveEqFlow;

    /**
     * Queues a pure ANC gain change, adding a sync mode that depends on firmware capability.
     */
    @Override
    public final void setPureAncGain(double gain, AirohaDeviceListener listener) {
        this.logger.d(this.tag, "function = setPureAncGain-begin");
        SessionState2 sessionState = this.flowManager;
        // Stays -1 when the capabilities report no sync-mode support; becomes 2 when they do, so
        // the request always carries an ANC_SYNC_MODE entry.
        int syncMode = -1;
        if (sessionState.capabilities.isAncSyncModeSupport()) {
            this.logger.d(this.tag, "use new fw, setSyncMode(2)");
            syncMode = 2;
        }

        HashMap data = new HashMap<>();
        data.put("ANC_PASSTHRU_GAIN", gain);
        data.put("ANC_SYNC_MODE", syncMode);
        CommandRequest request = new CommandRequest(FlowType.SET_PURE_ANC_GAIN, AirohaMessageID.PURE_ANC_GAIN, data, listener);
        sessionState.enqueue(request);
        this.logger.d(this.tag, "function = setPureAncGain-end");
    }


    /**
     * The byte mode is boxed into the map as a Byte under SHARE_MODE_ONOFF.
     */
    @Override
    public final void setShareMode(byte mode, AirohaDeviceListener listener) {
        HashMap data = new HashMap<>();
        data.put("SHARE_MODE_ONOFF", mode);
        CommandRequest request = new CommandRequest(
                FlowType.SET_SHARE_MODE,
                AirohaMessageID.SHARE_MODE_STATE,
                data,
                listener
        );
        this.flowManager.enqueue(request);
    }


    @Override
    public final void setSidetoneState(AirohaSidetoneInfo info, AirohaDeviceListener listener) {
        // The level is cast to int only for logging; the whole info object, not its fields, goes
        // into the request.
        String msg = "function = setSidetoneStatus: isOn: " + info.isOn() + "; level: " + (int) info.getLevel();
        this.logger.d(this.tag, msg);

        HashMap data = new HashMap<>();
        data.put("KEY_SIDETONE_INFO", info);

        CommandRequest request = new CommandRequest(
                FlowType.SET_SIDETONE_STATUS,
                AirohaMessageID.SIDETONE_STATUS,
                data,
                listener
        );
        this.flowManager.enqueue(request);
    }


    @Override
    public final void setSmartSwitchStatus(int status, AirohaDeviceListener listener) {
        HashMap data = new HashMap();
        data.put("SMART_SWITCH_STATUS", status);
        CommandRequest request = new CommandRequest(
                FlowType.SET_SMART_SWITCH_STATUS,
                AirohaMessageID.SMART_SWITCH_STATUS,
                data,
                listener);
        this.flowManager.enqueue(request);
    }


    @Override
    public final void setSoundEventDetectionStatus(int status, AirohaDeviceListener listener) {
        HashMap data = new HashMap<>();
        data.put("KEY_SOUND_EVENT_DETECTION_STATUS", status);

        CommandRequest request = new CommandRequest(
                FlowType.SET_SOUND_EVENT_DETECTION_STATUS,
                AirohaMessageID.SOUND_EVENT_DETECTION_STATUS,
                data,
                listener
        );
        // Only this setter, stopLeAudioBis and playLeAudioBisSubGroup attach continuations; each
        // of the three uses code 21 for its failure step and a different code for its success
        // step.
        request.successStep = new FlowStepTask(this, 26);
        request.failureStep = new FlowStepTask(this, 21);
        this.flowManager.enqueue(request);
    }


    @Override
    public final void setTouchStatus(int status, AirohaDeviceListener listener) {
        HashMap data = new HashMap<>();
        data.put("TOUCH_STATUS", status);

        CommandRequest request = new CommandRequest(
                FlowType.SET_TOUCH_STATUS,
                AirohaMessageID.TOUCH_STATUS,
                data,
                listener
        );
        this.flowManager.enqueue(request);
    }


    @Override
    public final void setWindDetectionStatus(int status, AirohaDeviceListener listener) {
        this.logger.d(this.tag, "function = setWindDetectionStatus");
        HashMap data = new HashMap<>();
        data.put("KEY_WIND_DETECTION_STATUS", status);
        CommandRequest request = new CommandRequest(
                FlowType.SET_WIND_DETECTION_STATUS,
                AirohaMessageID.WIND_DETECTION_STATUS,
                data,
                listener
        );
        this.flowManager.enqueue(request);
    }


    /**
     * Only the input and output paths of the setting are sent; the rest of the settings object is
     * not read here.
     */
    @Override
    public final void startAncUserTrigger(AirohaAncUserTriggerSettings setting, AirohaDeviceListener listener) {
        this.logger.d(this.tag, "startAncUserTrigger-begin");
        HashMap data = new HashMap<>();
        data.put("ANC_USER_TRIGGER_INPUT_PATH", setting.getInputPath());
        data.put("ANC_USER_TRIGGER_OUTPUT_PATH", setting.getOutputPath());
        CommandRequest request = new CommandRequest(
                FlowType.START_ANC_USER_TRIGGER,
                AirohaMessageID.ANC_USER_TRIGGER_STATUS,
                data,
                listener
        );
        this.flowManager.enqueue(request);
        this.logger.d(this.tag, "startAncUserTrigger-end");
    }


    @Override
    public final void stopAncUserTrigger(AirohaDeviceListener listener) {
        this.logger.d(this.tag, "stopAncUserTrigger-begin");
        SessionState2 sessionState = this.flowManager;
        // Read before enqueueing, so it records the trigger state as it was before this stop
        // request is processed; assumes the session state is a StatusState.
        this.ancUserTriggerRunning = ((StatusState) sessionState.getState()).ancUserTriggerStatus.isActive();

        // Uses the constructor without a parameter map, since stopping needs no arguments.
        CommandRequest request = new CommandRequest(
                FlowType.STOP_ANC_USER_TRIGGER,
                AirohaMessageID.ANC_USER_TRIGGER_STATUS,
                listener
        );
        sessionState.enqueue(request);
        this.logger.d(this.tag, "stopAncUserTrigger-end");
    }


    @Override
    public final void stopLeAudioBis(final AirohaDeviceListener listener) {
        CommandRequest request = new CommandRequest(
                FlowType.STOP_BIS,
                AirohaMessageID.LEAUDIO_STOP_BIS,
                listener
        );
        // Same continuation pattern as setSoundEventDetectionStatus, but with success code 8.
        request.successStep = new FlowStepTask(this, 8);
        request.failureStep = new FlowStepTask(this, 21);
        this.flowManager.enqueue(request);
    }


    @Override
    public final void suspendDsp(boolean online, AirohaDeviceListener listener) {
        HashMap data = new HashMap<>();
        // The boolean argument is stored under the left-role key, so true or false here selects
        // the value of that key.
        data.put("KEY_DSP_SUSPEND_LEFT_ROLE", online);
        CommandRequest request = new CommandRequest(
                FlowType.SUSPEND_DSP,
                AirohaMessageID.DSP_SUSPEND,
                data,
                listener
        );
        this.flowManager.enqueue(request);
    }


    /**
     * Reports a pure-gain value to the current flow, or only logs when no flow is running.
     */
    @Override
    public final void notifySetPassThruPureGain(short gain) {
        this.logger.d(this.tag, "function = notifySetAncPassThruPureGainOnly");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        } else {
            AirohaBaseMsg msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.PURE_ANC_GAIN);
            msg.setMsgContent(gain);
            // The short gain is boxed as the message content unchanged, with no scaling, unlike
            // notifyGetPassThruGain.
            this.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Queues one adaptive-EQ detection-status stage and starts the queue.
     */
    public final void doGetAdaptiveEqDetectionStatus() {
        this.logger.d(this.tag, "doGetAdaptiveEqDetectionStatus-begin");
        AdvancedStageQueue adaptiveEqFlow = this.adaptiveEqFlow;
        ConcurrentLinkedQueue queue = adaptiveEqFlow.queue;
        // The stage is described entirely by the fields set below; 1 is passed to the constructor
        // as given.
        AdvancedStageTask command = new AdvancedStageTask(adaptiveEqFlow, 1);
        command.stageId = 23;
        command.name = "AdvancedStageGetAdaptiveEqDetectionStatus";
        command.cmdId = 2305;
        command.opcode = 91;
        queue.offer(command);
        // Called after offer so that the newly queued stage is present when the queue advances.
        adaptiveEqFlow.runNext();
        this.logger.d(this.tag, "doGetAdaptiveEqDetectionStatus-end");
    }

    @Override
    public final void notifyEnvironmentDetectionStatus2(byte error, byte status) {
        AirohaBaseMsg msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.ENVIRONMENT_DETECTION_STATUS);
        // Zero means success and the status is delivered; any other value is turned into a feature
        // error message and reported as a failure.
        if (error == 0) {
            // The byte is sign-extended, so a status byte of -1 is delivered as -1, not 255.
            int content = status;
            msg.setMsgContent(content);
            this.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        } else {
            String errorMessage = this.getFeatureErrorMessage(error);
            msg.setMsgContent(errorMessage);
            this.updateResult(AirohaStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * Adds the partner flag to the request's params, then queues one index query for a headset, or
     * for other device types an agent query plus, when a partner exists, a relay query aimed at
     * the partner.
     */
    public final void doGetAdaptiveEqInfo(CommandRequest request) {
        this.logger.d(this.tag, "doGetAdaptiveEqInfo-begin");
        LogUtils.log(new StringBuilder("mIsPartnerExisting = "), this.isPartnerExisting, this.logger, this.tag);
        // Mutates the caller's request, so later steps of that flow can read PARTNER_EXIST.
        request.params.put("PARTNER_EXIST", this.isPartnerExisting);
        // The device type is read from the static deviceInfo of SessionState2, not from this
        // instance.
        if (SessionState2.deviceInfo.deviceType == DeviceType.HEADSET) {
            AdvancedStageQueue adaptiveEqFlow = this.adaptiveEqFlow;
            adaptiveEqFlow.queue.offer(new GetAdaptiveEqIndexCommand(adaptiveEqFlow));
            adaptiveEqFlow.runNext();
        } else {
            boolean isPartnerExist = this.isPartnerExisting;
            AdvancedStageQueue adaptiveEqFlow = this.adaptiveEqFlow;
            ConcurrentLinkedQueue queue = adaptiveEqFlow.queue;
            queue.offer(new GetAdaptiveEqIndexCommand(adaptiveEqFlow));
            // The relay stage is queued after the agent stage, and runNext is called once after
            // both, so the queue holds them in that order.
            if (isPartnerExist) {
                // Relay the same query to the partner earbud.
                AdvancedStageQueue tempEqFlow = this.adaptiveEqFlow;
                GetAdaptiveEqIndexCommand relayCommand = new GetAdaptiveEqIndexCommand(tempEqFlow, 1);
                relayCommand.stageId = 21;
                relayCommand.name = "AdvancedStageGetAdaptiveEqIndexRelay";
                relayCommand.cmdId = 3329;
                relayCommand.opcode = 93;
                relayCommand.magic = 2305;
                relayCommand.framedOpcode = 91;
                relayCommand.hasHeader = true;
                // Directs this stage to the partner role; the other fields give it its own stage,
                // name and framing values.
                relayCommand.agent = DeviceRole.PARTNER;
                queue.offer(relayCommand);
            }
            adaptiveEqFlow.runNext();
        }
        this.logger.d(this.tag, "doGetAdaptiveEqInfo-end");
    }


    /**
     * Sends the left and right offsets as user-unaware thresholds and the left and right ANC data
     * as coefficients, all under the ANC user-trigger message ID.
     */
    @Override
    public final void updateAncUserTriggerCoef(AirohaAncUserTriggerSettings setting, AirohaDeviceListener listener) {
        this.logger.d(this.tag, "updateAncUserTriggerCoef-begin");
        HashMap data = new HashMap<>();
        data.put("LEFT_USER_UNAWARE_THRESHOLD", setting.getLeftAncOffset());
        data.put("RIGHT_USER_UNAWARE_THRESHOLD", setting.getRightAncOffset());
        data.put("LEFT_USER_TRIGGER_COEF", setting.getLeftAncData());
        data.put("RIGHT_USER_TRIGGER_COEF", setting.getRightAncData());
        CommandRequest request = new CommandRequest(
                FlowType.UPDATE_ANC_USER_TRIGGER_COEF,
                AirohaMessageID.ANC_USER_TRIGGER_STATUS,
                data,
                listener
        );
        this.flowManager.enqueue(request);
        this.logger.d(this.tag, "updateAncUserTriggerCoef-end");
    }

    @Override
    public final void notifyAutoPowerOffStatus(int second) {
        this.logger.d(this.tag, "function = notifyAutoPowerOffStatus");
        AirohaBaseMsg msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.AUTO_POWER_OFF);
        // Reported in seconds, delivered in minutes.
        int minutes = second / 60;
        // Integer division truncates: 150 seconds gives 2 and 59 seconds gives 0.
        msg.setMsgContent(minutes);
        this.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Queues one out-of-ear detection-status stage, explicitly aimed at the agent role, and starts
     * the queue.
     */
    public final void doGetAdaptiveEqOutOfEarDetectionStatus() {
        this.logger.d(this.tag, "doGetAdaptiveEqOutOfEarDetectionStatus-begin");
        AdvancedStageQueue adaptiveEqFlow = this.adaptiveEqFlow;
        ConcurrentLinkedQueue queue = adaptiveEqFlow.queue;
        GetAdaptiveEqIndexCommand command = new GetAdaptiveEqIndexCommand(adaptiveEqFlow, 2);
        command.stageId = 25;
        command.name = "AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus";
        command.cmdId = 2305;
        command.opcode = 91;
        command.agent = DeviceRole.AGENT;
        queue.offer(command);
        adaptiveEqFlow.runNext();
        this.logger.d(this.tag, "doGetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    /**
     * Reports the given bytes straight back as a successful SEND_CUSTOM_CMD result; nothing is
     * queued on the device here.
     */
    @Override
    public final void sendCustomCommand2(byte[] cmd) {
        AirohaBaseMsg msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.SEND_CUSTOM_CMD);
        msg.setMsgContent(cmd);
        this.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Delegates to featureFlow; the answer arrives through a later callback, not a return value.
     */
    public final void doGetAdvancedPassthroughStatus() {
        this.logger.d(this.tag, "function = doGetAdvancedPassthroughStatus-begin");
        this.featureFlow.getAdvancedPassthroughStatus();
        this.logger.d(this.tag, "function = doGetAdvancedPassthroughStatus-end");
    }

    /**
     * While a flow is running, stores a reported name on the agent device when the role matches
     * the agent ID, and on the partner device for any other role value.
     */
    @Override
    public final void notifyDeviceName(byte role, boolean isDefaultName, String deviceName) {
        StringBuilder builder = new StringBuilder("function = notifyDeviceName: role: ").append(role)
                .append("; deviceName: ").append(deviceName).append("; isDefault: ");
        LogUtils.log(builder, isDefaultName, this.logger, this.tag);
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        } else {
            // An empty name is dropped unless it is flagged as the default name; an empty default
            // name is still stored.
            if (deviceName.length() == 0 && !isDefaultName) {
                return;
            }

            if (role == DeviceRole.AGENT.getId()) {
                this.agentDevice.setDeviceName(deviceName);
            } else {
                this.partnerDevice.setDeviceName(deviceName);
            }
        }
    }


    /**
     * Issues the share-mode query before the pass-through gain query; both replies come back
     * through callbacks.
     */
    public final void doGetAncSettings() {
        this.logger.d(this.tag, "function = doGetAncSettings-begin");
        MmiManager commandBuilder = this.ancCommander;
        commandBuilder.getShareModeState();
        commandBuilder.getPassThruGain();
        this.logger.d(this.tag, "function = doGetAncSettings-end");
    }

    /**
     * Converts the device gain to the settings scale, then reports the shared ancSettings with its
     * filter and gain set from the UI filter index.
     */
    @Override
    public final void notifyGetPassThruGain(short gain) {
        this.logger.d(this.tag, "function = notifyGetPassThruGain");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        } else {
            AirohaAncSettings settings = this.ancSettings;
            // Divided as doubles, so a device value of 250 becomes 2.5 and -5 becomes -0.05.
            settings.setPassthruGain((double) gain / (double) 100);
            int passThruIndex = this.getUiAncFilterIndex();
            // The gain reported is the one queried for the UI filter index, which may differ from
            // the pass-through gain just stored.
            double passThruGain = settings.queryGain(passThruIndex);
            settings.setFilter(passThruIndex);
            settings.setGain(passThruGain);

            LinkedList<AirohaAncSettings> settingList = new LinkedList<>();
            // The single settings object is wrapped in a one-element list because
            // AirohaAncStatusMsg takes a list.
            settingList.add(settings);

            AirohaAncStatusMsg msg = new AirohaAncStatusMsg(settingList);
            this.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Auto play/pause status is read through the in-ear enable query on featureFlow.
     */
    public final void doGetAutoPlayPauseStatus() {
        this.logger.d(this.tag, "function = doGetAutoPlayPauseStatus-begin");
        this.featureFlow.getInearEnableStatus();
        this.logger.d(this.tag, "function = doGetAutoPlayPauseStatus-end");
    }

    /**
     * Records which side the agent is on and, while a flow is running, assigns stereo channels to
     * agent and partner.
     */
    @Override
    public final void notifyAgentIsRight(boolean isRight) {
        this.logger.d(this.tag, "function = notifyAgentIsRight: " + isRight);
        this.isAgentRight = isRight;
        // Both fields are updated before the runningFlow check, so the side is remembered even
        // when no flow is running.
        CommandBuilder.agentRight = isRight;
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        } else {
            AirohaDevice device;
            AudioChannel channel;
            // The partner always gets the opposite channel: true makes the agent right and the
            // partner left, false the reverse.
            if (isRight) {
                device = this.agentDevice;
                channel = AudioChannel.STEREO_RIGHT;
                device.setChannel(channel);
                device = this.partnerDevice;
                channel = AudioChannel.STEREO_LEFT;
                device.setChannel(channel);
            } else {
                device = this.agentDevice;
                channel = AudioChannel.STEREO_LEFT;
                device.setChannel(channel);
                device = this.partnerDevice;
                channel = AudioChannel.STEREO_RIGHT;
                device.setChannel(channel);
            }
        }
    }

    /**
     * Delegates to featureFlow; the reply reaches notifyAutoPowerOffStatus, which converts seconds
     * to minutes.
     */
    public final void doGetAutoPowerOffStatus() {
        this.logger.d(this.tag, "function = doGetAutoPowerOffStatus-begin");
        this.featureFlow.getAutoPowerOffStatus();
        this.logger.d(this.tag, "function = doGetAutoPowerOffStatus-end");
    }

    @Override
    public final void playLeAudioBisSubGroup(AirohaLeAudioSubGroup group, AirohaDeviceListener listener) {
        HashMap data = new HashMap<>();
        // The whole subgroup object is stored as the parameter under this key as written.
        data.put("KEY_BIS_PLAY_SBUGROUP", group);
        CommandRequest request = new CommandRequest(
                FlowType.PLAY_SUBGROUP_BIS,
                AirohaMessageID.LEAUDIO_PLAY_BIS,
                data,
                listener
        );
        // Same continuation pattern as stopLeAudioBis, but with success code 10.
        request.successStep = new FlowStepTask(this, 10);
        request.failureStep = new FlowStepTask(this, 21);
        this.flowManager.enqueue(request);
    }
}
