/*
 * Converts command requests and device notifications into results for whichever flow is currently
 * running in flowManager. The notification and response handlers first check
 * flowManager.runningFlow, then build SDK message objects and pass them to updateResult, or end
 * the flow through sendFail or sendCancel. The doGet methods either add MMI stages to a manager's
 * stageQueue and then call processStages, or hand the request to ancCommander. Partner presence
 * and device type decide whether relay stages are added, whether a request is cancelled, and which
 * device's report completes a flow. Full adaptive ANC performance data arrives in three packets
 * per device and is buffered in the fields until a response can be computed through the native ANC
 * library.
 */
package unnamed;
import com.airoha.libNativeAnc158x.NativeAnc158x;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaFullAdaptiveAncInfo;
import com.airoha.sdk.api.message.AirohaFullAdaptiveAncPerformanceInfo;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.message.AirohaGroupChatVolumeSetting;
import com.airoha.sdk.api.message.AirohaMyBudsInfo;
import com.airoha.sdk.api.message.AirohaMyBudsMsg;
import com.airoha.sdk.api.message.AirohaOTAInfo;
import com.airoha.sdk.api.message.AirohaOTAInfoMsg;
import com.airoha.sdk.api.message.AirohaWindInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.DeviceType;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AirohaDeviceControlImpl extends BaseDeviceControl implements AirohaDeviceControl, DeviceNotifyCallback, AncControl, AudioControl, AncDataListener {
    public AirohaGroupChatVolumeSetting groupChatVolume;
    public final String tag;
    public final AirohaLogger logger;
    /**
     * Copied from the running flow's DEVICE_CHANNEL parameter when a find-me stage succeeds.
     */
    public volatile int deviceChannel;
    public volatile int behavior;
    public volatile boolean isAgentRight;
    /**
     * Decides whether relay stages are queued, whether earbud requests are cancelled, and whether
     * the agent's or the partner's report completes a flow.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Set when the partner reports a successful NV reload during SET_MULTI_AI_STATUS, so that the
     * agent's later success can complete the flow.
     */
    public volatile boolean multiAiChanged;
    /**
     * Sent as the content of the MULTI_AI_STATUS result once the reload succeeds.
     */
    public volatile int aiIndex;
    public boolean ancUserTriggerRunning;
    /**
     * Holds the agent's 100-byte slice taken from its index-0 performance packet.
     */
    public byte[] agentFirstData;
    /**
     * Holds the agent's 1200 response bytes: 640 from packet 1 and 560 from packet 2, which is 300
     * four-byte floats. It must be at least 1200 bytes long.
     */
    public final byte[] agentPerformanceData;
    /**
     * Partner counterpart of agentFirstData, filled from the partner's index-0 packet.
     */
    public byte[] nvkeyPayload;
    /**
     * Partner counterpart of agentPerformanceData, with the same 1200-byte layout.
     */
    public final byte[] nvkeyBuffer;
    public int lastCount;
    public int agentIndex;
    /**
     * Returned as the single entry of an AirohaAncStatusMsg after a successful ANC settings write
     * or an ANC turn-off.
     */
    public final AirohaAncSettings ancSettings;
    /**
     * Shared flow state: the running flow, the device type and the FOTA status read by the
     * handlers.
     */
    public final SessionState2 flowManager;
    public final AirohaMmiManager ancCommander;
    public final AirohaMmiManager featureFlow;
    public final AirohaMmiManager commandQueue;
    public final AdvancedStageQueue adaptiveEqFlow;

    /**
     * Handles an NV reload result only for gesture set or reset flows and for multi-AI set flows.
     * Any other running flow is ignored.
     */
    @Override
    public final void notifyReloadNv(boolean success, byte role) {
        this.logger.d(this.tag, "function = notifyReloadNv");
        CommandRequest flow = this.flowManager.runningFlow;
        if (flow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        CommandType commandType = flow.commandType;
        if (commandType == CommandType.SET_GESTURE_STATUS || commandType == CommandType.RESET_GESTURE_STATUS) {
            this.logger.d(this.tag, "function = notifyReloadNv: SetGestureInfo status: " + success + "; role: " + role);
            // Processing continues only for an agent with no partner, or for the partner. With a
            // partner present, the agent's reload report is dropped and the partner's report
            // decides the outcome.
            if ((!(role == DeviceRole2.AGENT.getId()) || this.isPartnerExisting) && !(role == DeviceRole2.PARTNER.getId())) {
                return;
            }
            if (success) {
                // Pending gesture settings become the current ones only after the reload succeeds.
                // A failure leaves the previous settings in place.
                GestureTable.gestureSettings = GestureTable.pendingGestureSettings;
                AirohaGestureMsg gestureMsg = new AirohaGestureMsg(toGestureSettings(GestureTable.pendingGestureSettings));
                updateResult(AirohaStatusCode.STATUS_SUCCESS, gestureMsg);
                return;
            }
            String str = "SetGestureInfo has wrong status:" + success;
            this.logger.d(this.tag, "error = notifySetGestureInfo: " + str);
            sendFail(this.flowManager.runningFlow, str);
        } else if (commandType == CommandType.SET_MULTI_AI_STATUS) {
            // The partner's success only records a flag. The result is sent when the agent
            // reports.
            if ((role == DeviceRole2.PARTNER.getId()) && success) {
                this.multiAiChanged = true;
                return;
            }
            // The agent's success completes the flow if there is no partner or if the partner
            // already succeeded. Every other case falls through to sendFail, including a partner
            // failure and an agent success that arrives before the partner's.
            if ((role == DeviceRole2.AGENT.getId()) && success && (!this.isPartnerExisting || this.multiAiChanged)) {
                AirohaBaseMsg msg = new AirohaBaseMsg();
                msg.setMessageId(AirohaMessageID.MULTI_AI_STATUS);
                msg.setMsgContent(Integer.valueOf(this.aiIndex));
                updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                return;
            }
            this.logger.d(this.tag, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
            String str2 = "Set AI setting then reload Nv failed.";
            sendFail(this.flowManager.runningFlow, str2);
        }
    }

    /**
     * Queries the key map of the agent and, when a partner exists, of the partner through a relay.
     * The replies fill GestureTable.gestureSettings, which is cleared first.
     */
    public final void doGetGestureStatus() {
        this.logger.d(this.tag, "function = doGetGestureStatus-begin");
        GestureTable.gestureSettings.clear();
        this.logger.d(this.tag, "variable = mIsPartnerExisting: " + this.isPartnerExisting);
        AirohaMmiManager manager = this.commandQueue;
        boolean partnerExisting = this.isPartnerExisting;
        ConcurrentLinkedQueue stages = manager.stageQueue;
        RelayMmiStage stage = new KeyMapStage(manager, 2);
        stage.stageName = "MmiStageGetKeyMap";
        stage.raceId = 2560;
        stage.raceType = 91;
        stages.offer(stage);
        if (partnerExisting) {
            // Same key map request, relayed to the partner
            RelayMmiStage relayStage = new KeyMapStage(manager, 3);
            relayStage.stageName = "MmiStageGetKeyMapRelay";
            relayStage.raceId = 3329;
            relayStage.raceType = 93;
            // The relayed inner command carries the same raceId 2560 and raceType 91 as the direct
            // stage, wrapped in the relay's 3329/93 envelope.
            relayStage.relayRaceId = 2560;
            relayStage.relayRaceType = 91;
            relayStage.isRelay = true;
            stages.offer(relayStage);
        }
        // Both stages are queued before processing starts, so one processStages call runs the
        // direct query and any relay query.
        manager.processStages();
        this.logger.d(this.tag, "function = doGetGestureStatus-end");
    }

    /**
     * Earbuds without a partner are cancelled. A headset goes ahead whether or not a partner
     * exists, and the partner flag is passed on to getPeerKeyMap.
     */
    public final void doGetMultiAiStatus(CommandRequest request) {
        this.logger.d(this.tag, "function = doGetMultiAiStatus-begin");
        if (this.flowManager.deviceType == DeviceType.EARBUDS && !this.isPartnerExisting) {
            String str2 = "Partner is not found.";
            sendCancel(request, str2);
            this.logger.d(this.tag, "error = doGetMultiAiStatus: " + str2);
            this.logger.d(this.tag, "function = doGetMultiAiStatus-end");
            return;
        }
        this.ancCommander.getPeerKeyMap(this.isPartnerExisting);
        this.logger.d(this.tag, "function = doGetMultiAiStatus-end");
    }

    /**
     * Reports wind info for the running flow. A status of 0 means the data is valid, and any other
     * status is turned into an error message.
     */
    @Override
    public final void notifyWindInfo(byte status, byte[] data) {
        this.logger.d(this.tag, "notifyWindInfo");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.WIND_INFO);
        if (status == 0) {
            // The first two bytes are combined into an integer and divided by 100. A raw value of
            // 1234 becomes 12.34. The third byte is passed as the second field, so data needs at
            // least three bytes.
            msg.setMsgContent(new AirohaWindInfo(ByteUtils.bytesToInt(data[1], data[0]) / 100.0d, data[2]));
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        msg.setMsgContent(getFeatureErrorMessage(status));
        updateResult(AirohaStatusCode.STATUS_FAIL, msg);
    }

    /**
     * Answers from the FOTA status cached in flowManager without sending anything to the device.
     * Earbuds without a partner are cancelled first.
     */
    public final void doGetRunningOtaInfo(CommandRequest request) {
        this.logger.d(this.tag, "function = doGetRunningOTAInfo-begin");
        if (this.flowManager.deviceType == DeviceType.EARBUDS && !this.isPartnerExisting) {
            String str2 = "Partner is not found.";
            sendCancel(request, str2);
            this.logger.d(this.tag, "error = doGetRunningOTAInfo: " + str2);
            this.logger.d(this.tag, "function = doGetRunningOTAInfo-end");
            return;
        }
        AirohaOTAInfo otaInfo = new AirohaOTAInfo();
        otaInfo.setFotaStatus(this.flowManager.fotaStatus);
        AirohaOTAInfoMsg otaInfoMsg = new AirohaOTAInfoMsg(otaInfo);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, otaInfoMsg);
        this.logger.d(this.tag, "function = doGetRunningOTAInfo-end");
    }

    /**
     * The checks run in order, so a headset with no partner is cancelled with the "both of
     * earbuds" message rather than the headset one. Only partnered earbuds reach requestSyncInfo.
     */
    public final void doGetSealingStatus(CommandRequest request) {
        this.logger.d(this.tag, "function = doGetSealingStatus-begin");
        if (!this.isPartnerExisting) {
            this.logger.d(this.tag, "error = doGetSealingStatus: Please check both of earbuds exist.");
            sendCancel(request, "Please check both of earbuds exist.");
        } else if (this.flowManager.deviceType == DeviceType.HEADSET) {
            this.logger.d(this.tag, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            sendCancel(request, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
        } else {
            this.ancCommander.requestSyncInfo();
            this.logger.d(this.tag, "function = doGetSealingStatus-end");
        }
    }

    /**
     * Reports the device state as SMART_SWITCH_STATUS, shifted by one. A state of 0 is reported as
     * 1.
     */
    @Override
    public final void notifyGameModeState(byte state) {
        this.logger.d(this.tag, "function = notifyGameModeState");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg msg = new AirohaBaseMsg();
        msg.setMessageId(AirohaMessageID.SMART_SWITCH_STATUS);
        msg.setMsgContent(Integer.valueOf(state + 1));
        updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Uses the same partner and headset checks as doGetSealingStatus, then also requires the
     * SEALING_MUSIC_PATH file to exist.
     */
    public final void doGetSealingStatusWithMusic(CommandRequest request) {
        this.logger.d(this.tag, "function = doGetSealingStatus-begin");
        if (!this.isPartnerExisting) {
            this.logger.d(this.tag, "error = doGetSealingStatusWithMusic: Please check both of earbuds exist.");
            sendCancel(request, "Please check both of earbuds exist.");
        } else if (this.flowManager.deviceType == DeviceType.HEADSET) {
            this.logger.d(this.tag, "error = doGetSealingStatusWithMusic: Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            sendCancel(request, "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
        } else {
            String str = (String) request.params.get("SEALING_MUSIC_PATH");
            if (!new File(str).exists()) {
                String str2 = "Music file is not found: " + str;
                this.logger.d(this.tag, "error = doGetSealingStatusWithMusic: " + str2);
                sendCancel(request, str2);
                return;
            }
            // The music runs on its own thread, started before the sync-info request, so playback
            // and the sealing query overlap.
            new Thread(new TaskRunnable(1, this, (String) request.params.get("SEALING_MUSIC_PATH"), false)).start();
            this.logger.d(this.tag, "state = start music for sealing status: " + str);
            this.ancCommander.requestSyncInfo();
            this.logger.d(this.tag, "function = doGetSealingStatus-end");
        }
    }

    /**
     * Only logs when no flow is running. It neither fails nor cancels anything.
     */
    @Override
    public final void checkRunningFlow() {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        }
    }

    /**
     * Queues a single share-mode query stage on featureFlow and starts processing.
     */
    public final void doGetShareModeState() {
        this.logger.d(this.tag, "function = doGetShareModeState-begin");
        AirohaMmiManager manager = this.featureFlow;
        ConcurrentLinkedQueue stages = manager.stageQueue;
        MmiStage stage = new MmiQueryStage(manager, 2);
        stage.stageName = "MmiStageGetShareMode";
        stage.raceId = 2305;
        stage.raceType = 91;
        stages.offer(stage);
        manager.processStages();
        this.logger.d(this.tag, "function = doGetShareModeState-end");
    }

    /**
     * Chooses the result by the simple class name of the stage that succeeded.
     */
    @Override
    public final void OnRespSuccess(String str) {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (str.equals(FindRaceCommand.class.getSimpleName())) {
            this.logger.d(this.tag, "state = OnRespSuccess - MmiStageFindMe");
            AirohaMyBudsInfo myBudsInfo = new AirohaMyBudsInfo();
            CommandRequest flow = this.flowManager.runningFlow;
            if (flow != null) {
                // The channel and behavior are kept in fields as well as being placed in the
                // returned AirohaMyBudsInfo.
                this.deviceChannel = ((Integer) flow.params.get("DEVICE_CHANNEL")).intValue();
                this.behavior = ((Integer) this.flowManager.runningFlow.params.get("BEHAVIOR")).intValue();
                myBudsInfo.setTargetDeviceChannel(this.deviceChannel);
                myBudsInfo.setBehavior(this.behavior);
            }
            AirohaMyBudsMsg myBudsMsg = new AirohaMyBudsMsg(myBudsInfo);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, myBudsMsg);
        } else if (!this.isPartnerExisting && str.equals(SetClassicDeviceNameStage.class.getSimpleName())) {
            this.logger.d(this.tag, "state = OnRespSuccess - SetClassicDeviceName");
            AirohaBaseMsg msg = new AirohaBaseMsg();
            msg.setMessageId(AirohaMessageID.DEVICE_NAME);
            CommandRequest flow2 = this.flowManager.runningFlow;
            if (flow2 != null) {
                msg.setMsgContent((String) flow2.params.get("DEVICE_NAME"));
            }
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
        } else if (this.isPartnerExisting && str.equals(SetClassicDeviceNameRelayStage.class.getSimpleName())) {
            this.logger.d(this.tag, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            AirohaBaseMsg msg2 = new AirohaBaseMsg();
            msg2.setMessageId(AirohaMessageID.DEVICE_NAME);
            CommandRequest flow3 = this.flowManager.runningFlow;
            if (flow3 != null) {
                msg2.setMsgContent((String) flow3.params.get("DEVICE_NAME"));
            }
            updateResult(AirohaStatusCode.STATUS_SUCCESS, msg2);
        } else if (str.equals(WriteNvStage.class.getSimpleName())) {
            this.logger.d(this.tag, "state = OnRespSuccess - MmiStage_WriteNV");
            if (this.flowManager.runningFlow.commandType == CommandType.SET_ANC_SETTINGS) {
                LinkedList<AirohaAncSettings> linkedList = new LinkedList<>();
                linkedList.add(this.ancSettings);
                AirohaAncStatusMsg ancStatusMsg = new AirohaAncStatusMsg(linkedList);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, ancStatusMsg);
            }
        }
    }

    /**
     * Collects packets 0, 1 and 2 from each device. When the last expected packet arrives, it
     * converts the buffered data into gain arrays and reports them.
     */
    @Override
    public final void notifyFullAdaptiveAncPerformanceData(DeviceRole2 role, byte index, byte[] data) {
        logger.d(tag, "notifyFullAdaptiveAncPerformanceData");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        boolean downloadDone = false;
        int key = (Integer) flowManager.runningFlow.params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        boolean partnerExist = (Boolean) flowManager.runningFlow.params.get("PARTNER_EXIST");
        // Maps the ANC1 to ANC4 filter ordinals to slots 0 to 3. Any other value is used unchanged
        // as the slot.
        if (key == AirohaAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            key = 0;
        } else if (key == AirohaAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            key = 1;
        } else if (key == AirohaAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            key = 2;
        } else if (key == AirohaAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            key = 3;
        }
        if (role == DeviceRole2.AGENT) {
            if (index == 0) {
                // Takes 100 bytes starting at 7 + 103 × key. For key 2 that is bytes 213 to 312.
                agentFirstData = Arrays.copyOfRange(
                        data, 7 + (103 * key), 107 + (103 * key));
            } else if (index == 1) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 644),
                        0, agentPerformanceData, 0, 640);
            } else if (index == 2) {
                // copyOfRange yields 640 bytes, but only the first 560 are copied, filling bytes
                // 640 to 1199.
                System.arraycopy(Arrays.copyOfRange(data, 4, 644),
                        0, agentPerformanceData, 640, 560);
                // The agent's last packet finishes the download only when the flow says there is
                // no partner.
                downloadDone = !partnerExist;
            }
        } else if (role == DeviceRole2.PARTNER) {
            if (index == 0) {
                nvkeyPayload = Arrays.copyOfRange(
                        data, 7 + (103 * key), 107 + (103 * key));
            } else if (index == 1) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 644),
                        0, nvkeyBuffer, 0, 640);
            } else if (index == 2) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 644),
                        0, nvkeyBuffer, 640, 560);
                // The partner's last packet always triggers the computation and reads the agent
                // buffers as they stand, so the agent's packets must have arrived before this one.
                downloadDone = true;
            }
        }

        // Perform computation only if download is done (agent has downloaded and no partner/partner has downloaded)
        if (downloadDone) {
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(AirohaMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE);
            byte[] nvkey = agentFirstData;
            double[] freqResponse = new double[300];

            // Convert agent's performance data
            for (int i = 0; i < 300; i++) {
                // Each float is built from a four-byte group, passed highest index first. For i =
                // 1 the bytes used are 7, 6, 5 and 4.
                freqResponse[i] = ByteUtils.bytesToFloat(
                        agentPerformanceData[4 * i + 3],
                        agentPerformanceData[4 * i + 2],
                        agentPerformanceData[4 * i + 1],
                        agentPerformanceData[4 * i]
                );
            }
            // The native call takes the agent's 100-byte slice and the 300-point array. Elements 0
            // to 2 of its result are later cast to double arrays.
            Object[] agentGainData = NativeAnc158x.getParallelFFResponse(nvkey, freqResponse, 1.566751070108149);

            AirohaFullAdaptiveAncPerformanceInfo airohaFullAdaptiveAncPerformanceInfo;

            if (partnerExist) {
                byte[] partnerNvkey = nvkeyPayload;

                // Convert partner's performance data
                for (int i = 0; i < 300; i++) {
                    // The same array is refilled with partner data only after the agent call has
                    // returned.
                    freqResponse[i] = ByteUtils.bytesToFloat(
                            nvkeyBuffer[4 * i + 3],
                            nvkeyBuffer[4 * i + 2],
                            nvkeyBuffer[4 * i + 1],
                            nvkeyBuffer[4 * i]
                    );
                }
                Object[] partnerGainData = NativeAnc158x.getParallelFFResponse(partnerNvkey, freqResponse, 1.566751070108149);

                // When isAgentRight is true, the agent's gains fill the last three constructor
                // slots and the partner's fill the first three. Otherwise they are swapped. Each
                // group is passed in element order 2, 1, 0.
                if (isAgentRight) {
                    airohaFullAdaptiveAncPerformanceInfo = new AirohaFullAdaptiveAncPerformanceInfo(
                            true,
                            (double[]) partnerGainData[2],
                            (double[]) partnerGainData[1],
                            (double[]) partnerGainData[0],
                            (double[]) agentGainData[2],
                            (double[]) agentGainData[1],
                            (double[]) agentGainData[0]
                    );
                } else {
                    airohaFullAdaptiveAncPerformanceInfo = new AirohaFullAdaptiveAncPerformanceInfo(
                            true,
                            (double[]) agentGainData[2],
                            (double[]) agentGainData[1],
                            (double[]) agentGainData[0],
                            (double[]) partnerGainData[2],
                            (double[]) partnerGainData[1],
                            (double[]) partnerGainData[0]
                    );
                }
            } else {
                // With no partner, the flag is false and the three slots for the other side are
                // null.
                if (isAgentRight) {
                    airohaFullAdaptiveAncPerformanceInfo = new AirohaFullAdaptiveAncPerformanceInfo(
                            false,
                            null,
                            null,
                            null,
                            (double[]) agentGainData[2],
                            (double[]) agentGainData[1],
                            (double[]) agentGainData[0]
                    );
                } else {
                    airohaFullAdaptiveAncPerformanceInfo = new AirohaFullAdaptiveAncPerformanceInfo(
                            false,
                            (double[]) agentGainData[2],
                            (double[]) agentGainData[1],
                            (double[]) agentGainData[0],
                            null,
                            null,
                            null
                    );
                }
            }

            airohaBaseMsg.setMsgContent(airohaFullAdaptiveAncPerformanceInfo);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
        }
    }

    /**
     * Queries sidetone state (stage 4) and level (stage 3) with the same raceId 11395.
     * processStages is called after each stage is added, not once at the end.
     */
    public final void doGetSidetoneStatus() {
        this.logger.d(this.tag, "function = doGetSidetoneStatus-begin");
        AirohaMmiManager manager = this.featureFlow;
        ConcurrentLinkedQueue stages = manager.stageQueue;
        MmiStage stateStage = new MmiQueryStage(manager, 4);
        stateStage.stageName = "MmiStageGetSidetoneState";
        stateStage.raceId = 11395;
        stateStage.raceType = 91;
        stages.offer(stateStage);
        manager.processStages();
        ConcurrentLinkedQueue levelStages = manager.stageQueue;
        MmiStage levelStage = new MmiQueryStage(manager, 3);
        levelStage.stageName = "MmiStageGetSidetoneLevel";
        levelStage.raceId = 11395;
        levelStage.raceType = 91;
        levelStages.offer(levelStage);
        manager.processStages();
        this.logger.d(this.tag, "function = doGetSidetoneStatus-end");
    }

    /**
     * Reports the ANC settings only when the running flow's ANC_PASSTHRU_FILTER is 0. Any other
     * value produces no result.
     */
    @Override
    public final void notifyAncTurnOff() {
        this.logger.d(this.tag, "OnAncTurnOff");
        CommandRequest flow = this.flowManager.runningFlow;
        if (flow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        } else if (((Integer) flow.params.get("ANC_PASSTHRU_FILTER")).intValue() == 0) {
            LinkedList<AirohaAncSettings> linkedList = new LinkedList<>();
            linkedList.add(this.ancSettings);
            AirohaAncStatusMsg ancStatusMsg = new AirohaAncStatusMsg(linkedList);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, ancStatusMsg);
        }
    }

    /**
     * Hands the request to ancCommander.getDeviceState without doing any checks.
     */
    public final void doGetSmartSwitchStatus() {
        this.logger.d(this.tag, "function = doGetSmartSwitchStatus-begin");
        this.ancCommander.getDeviceState();
        this.logger.d(this.tag, "function = doGetSmartSwitchStatus-end");
    }

    /**
     * Acts only while a get or set full adaptive ANC status flow is running. Other flows get no
     * result.
     */
    @Override
    public final void notifyFullAdaptiveAncStatus(byte status, FullAdaptiveAncStatusData statusData) {
        this.logger.d(this.tag, "notifyFullAdaptiveAncStatus");
        CommandRequest flow = this.flowManager.runningFlow;
        if (flow != null) {
            CommandType commandType = flow.commandType;
            if (commandType == CommandType.GET_FULL_ADAPTIVE_ANC_STATUS || commandType == CommandType.SET_FULL_ADAPTIVE_ANC_STATUS) {
                AirohaBaseMsg msg = new AirohaBaseMsg();
                msg.setMessageId(AirohaMessageID.FULL_ADAPTIVE_ANC_STATUS);
                if (status == 0) {
                    byte state = statusData.status;
                    // Remaps raw states 10 to 1, 11 to 2 and 12 to 0. Any other value is passed
                    // through unchanged.
                    if (state == 10) {
                        state = 1;
                    } else if (state == 11) {
                        state = 2;
                    } else if (state == 12) {
                        state = 0;
                    }
                    msg.setMsgContent(new AirohaFullAdaptiveAncInfo(state, statusData.mode, statusData.level, statusData.leftValue, statusData.rightValue, statusData.reserved));
                    updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                    return;
                }
                // A nonzero status fails the flow with a message that has an ID but no content.
                updateResult(AirohaStatusCode.STATUS_FAIL, msg);
            }
        }
    }
}
