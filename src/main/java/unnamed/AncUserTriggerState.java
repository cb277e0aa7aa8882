/*
 * Runs each step of a user-triggered ANC tuning flow through one state class, where an integer id
 * chooses what enter() and processMessage() do. Each step sends commands through the machine's
 * ancManager command sender to the agent, and to the partner when hasPartner is set. It then
 * handles AncResponse messages, storing progress flags and received data in the machine's
 * agentData and partnerData. A step picks its successor by setting exitMsgId and calling
 * postCommand with a target state; exit() then sends a message with that id, and any message
 * arriving before the step is left is forwarded with sendMessageCopy. Response errors and messages
 * 32, 33 and 34 lead to finalState, and the FinishState step turns the collected flags into a
 * status code before calling onEndFlowDone.
 */
package unnamed;

import android.os.Message;
import android.util.Log;

import com.airoha.libNativeAnc1568.NativeAnc1568;
import com.airoha.liblogger.AirohaLogger;

import java.util.Locale;

/**
 * One instance stands for one step of the flow. stateId fixes both the entry actions and the
 * message handler, so the id given to the constructor must match across enter(), processMessage()
 * and the name.
 */
public final class AncUserTriggerState extends AncCommands {

    /**
     * Owning machine set by every constructor; exit() and logEnter() log through it, so they work
     * even when machine is left unset.
     */
    public final AncUserTriggerStateMachine context;

    /**
     * Step selector: 0 runs calculate, 1 to 6 run the named steps, and any other value falls to
     * the update-coefficient branches of enter() and processMessage().
     */
    public int stateId;

    /**
     * Name used only in the enter/exit log lines; it is volatile because it can be read outside
     * the synchronized handlers.
     */
    public volatile String stateName;

    /**
     * Id of the message exit() sends when this step is left. -1 means none, and logEnter()
     * restores that on every entry. A positive value also marks that a transition is already
     * decided, so later messages are forwarded rather than handled.
     */
    public volatile int exitMsgId;

    /**
     * Reference used by all step logic. The two-argument constructor always sets it, while the
     * three-argument one leaves it null and stateId at 0.
     */
    public AncUserTriggerStateMachine machine;

    /**
     * Base initialisation only: it stores the owner, sets the placeholder name and clears
     * exitMsgId. The boolean and index arguments are not read here.
     */
    public AncUserTriggerState(AncUserTriggerStateMachine outerContext, boolean inOutter, int index) {
        this.context = outerContext;
        this.stateName = "BaseState";
        this.exitMsgId = -1;
    }

    /**
     * Builds a concrete step. Ids 1 to 7 get their own names, and 0 (like any id outside 1 to 7)
     * is named CalculateState. That matches case 0 of enter() and processMessage() for ids 0 to 7.
     */
    public AncUserTriggerState(AncUserTriggerStateMachine outerContext, int id) {
        this(outerContext, false, 0);
        this.stateId = id;
        switch (id) {
            case 1:
                this.machine = outerContext;
                this.stateName = "CheckScenarioState";
                return;
            case 2:
                this.machine = outerContext;
                this.stateName = "FinishState";
                return;
            case 3:
                this.machine = outerContext;
                this.stateName = "GetSzDataState";
                return;
            case 4:
                this.machine = outerContext;
                this.stateName = "RecordPzState";
                return;
            case 5:
                this.machine = outerContext;
                this.stateName = "RecordSzGetPzDataState";
                return;
            case 6:
                this.machine = outerContext;
                this.stateName = "RestoreCoefState";
                return;
            case 7:
                this.machine = outerContext;
                this.stateName = "UpdateCoefState";
                return;
            default:
                this.machine = outerContext;
                this.stateName = "CalculateState";
        }
    }

    /**
     * Entry actions for each step. Every branch first calls logEnter() so exitMsgId is back to -1,
     * then usually starts a timer, records a state label, updates progress text and sends the
     * step's opening command(s).
     */
    @Override
    public final void enter() {
        switch (this.stateId) {
            case 0:
                this.logEnter();
                // Reading the field makes sure AncCalculator is initialised before the native call.
                String calculatorTag = AncCalculator.TAG;
                int restoreOnStatus;
                // A failing native query is logged and turned into -1, so calculateState will not
                // take its retryCount == 1 branch.
                try {
                    restoreOnStatus = NativeAnc1568.getMobileStereoRestoreOn();
                } catch (Exception ex) {
                    Log.e("", ex.getMessage());
                    restoreOnStatus = -1;
                }

                // retryCount holds the native restore-on status. calculateState later compares it
                // with 1 to decide whether a mobileStatus of 2 loads calibration data.
                this.machine.retryCount = restoreOnStatus;
                this.machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "CalculateState: mRestoreOnStatus=%d", restoreOnStatus));
                this.machine.anc.updateProgress("Calculating ANC coefficient...");
                // This step's timer value (20000) is the largest passed in this class; the other
                // steps use 4000 to 10000.
                this.machine.startTimer(20000);
                return;
            case 1:
                this.logEnter();
                this.machine.startTimer(5000);
                return;
            case 2:
                this.logEnter();
                AdvancedStageQueue queue = this.machine.ancManager;
                AirohaLogger logger = this.machine.logger;
                // isCancelled set means the flow has already been ended, so entering again only
                // logs and sends nothing.
                if (this.machine.isCancelled) {
                    logger.d("AncUserTriggerStateMachine", "FinishState mIsFlowFinished=" + this.machine.isCancelled);
                    return;
                } else if (this.machine.isTerminated) {
                    this.machine.isCancelled = true;
                    this.machine.status = 11;
                    this.machine.onEndFlowDone();
                    logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW TERMINATED BY DEVICE!!!!");
                    return;
                } else {
                    this.machine.startTimer(5000);
                    this.machine.recordState("EndFlow");
                    logger.d("AncUserTriggerStateMachine", "FinishState: (both) start finish UT flow");
                    queue.commandSender.sendCommand(this.machine.buildQueryCommand(false, (byte) 0));
                    if (this.machine.hasPartner) {
                        queue.commandSender.sendCommand(this.machine.buildQueryCommand(true, (byte) 0));
                    }
                    return;
                }
            // Starts pulling Sz data from the agent. Packet numbering starts at 1, and
            // getSzDataState requests each further packet itself once the previous one arrives.
            case 3:
                this.logEnter();
                this.machine.anc.updateProgress("Receiving data...");
                this.machine.startTimer(5000);
                this.machine.recordState("PullAgentSz");
                this.machine.agentData.szPollPacketIndex = 1;
                this.machine.partnerData.szPollByteIndex = 0;
                this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: (agent) start request Sz data, szPollPacketIndex=1");
                // delayMs, timeoutMs and the packet index go into the request, and getSzDataState
                // accepts only replies whose payload bytes 3, 4 and 5 equal these same values.
                this.machine.ancManager.commandSender.sendCommand(this.machine.buildConfigCommand(false, this.machine.delayMs, this.machine.timeoutMs, this.machine.agentData.szPollPacketIndex));
                return;
            // Starts Pz recording on both devices with all three config values at 0. recordPzState
            // accepts only replies whose bytes 3 and 4 are 0.
            case 4:
                this.logEnter();
                this.machine.anc.updateProgress("Recording...");
                this.machine.startTimer(5000);
                this.machine.recordState("RecordPz");
                this.machine.logger.d("AncUserTriggerStateMachine", "RecordPzState: (both) start record Pz");
                AdvancedStageQueue recordQueue = this.machine.ancManager;
                recordQueue.commandSender.sendCommand(this.machine.buildConfigCommand(false, 0, 0, 0));
                if (this.machine.hasPartner) {
                    recordQueue.commandSender.sendCommand(this.machine.buildConfigCommand(true, 0, 0, 0));
                }
                return;
            // Starts Sz recording with timeoutMs as the third config value. recordSzGetPzDataState
            // checks byte 4 of the start and done replies against the same timeoutMs.
            case 5:
                this.logEnter();
                this.machine.startTimer(10000);
                this.machine.recordState("RecordSz");
                this.machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState: (both) start record Sz");
                AdvancedStageQueue recordSzQueue = this.machine.ancManager;
                int timeout = this.machine.timeoutMs;
                recordSzQueue.commandSender.sendCommand(this.machine.buildConfigCommand(false, 0, timeout, 0));
                if (this.machine.hasPartner) {
                    recordSzQueue.commandSender.sendCommand(this.machine.buildConfigCommand(true, 0, timeout, 0));
                }
                return;
            // Restore-coefficient step. restoreCoefState waits for a 3604 response from each
            // device, and the partner's command is passed through wrapPacket.
            case 6:
                this.logEnter();
                this.machine.anc.updateProgress("Restoring ANC coefficient...");
                this.machine.startTimer(4000);
                this.machine.recordState("RestoreCoef");
                this.machine.logger.d("AncUserTriggerStateMachine", "RestoreCoefState: (both) start restore coef");
                AdvancedStageQueue restoreQueue = this.machine.ancManager;
                restoreQueue.commandSender.sendCommand(new byte[]{});
                if (this.machine.hasPartner) {
                    restoreQueue.commandSender.sendCommand(this.machine.wrapPacket(new byte[]{}));
                    return;
                } else {
                    return;
                }
            // Update-coefficient step, used for id 7. It pushes the calculated coefficient packet
            // to the agent and, when present, to the partner.
            default:
                this.logEnter();
                this.machine.anc.updateProgress("Updating ANC coefficient...");
                this.machine.startTimer(4000);
                // isCoefUpdating is the gate finishState uses to pick one of the status codes 0 to
                // 4; without it none of those codes is set.
                this.machine.isCoefUpdating = true;
                this.machine.recordState("UpdateCoef");
                this.machine.logger.d("AncUserTriggerStateMachine", "UpdateCoefState: (both) start update coef");
                AdvancedStageQueue updateQueue = this.machine.ancManager;
                updateQueue.commandSender.sendCommand(this.machine.buildDataPacket(false));
                if (this.machine.hasPartner) {
                    updateQueue.commandSender.sendCommand(this.machine.buildDataPacket(true));
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * Runs when the machine leaves this step. If a transition set exitMsgId, a message with that
     * id is built on the machine's handler and sent, so the next step receives it.
     */
    @Override
    public final void exit() {
        this.context.logger.d("AncUserTriggerStateMachine", "exit ".concat(this.stateName));
        // The test is >= 0, so any id set by a handler is sent, while the -1 set by logEnter()
        // sends nothing.
        if (this.exitMsgId >= 0) {
            this.context.logger.d("AncUserTriggerStateMachine", "sendMessage " + this.exitMsgId);
            AncUserTriggerStateMachine target = this.context;
            int msgId = this.exitMsgId;
            target.sendMessage(Message.obtain(target.handler, msgId));
        }
    }

    /**
     * Sends each message to the handler for stateId. Every handler returns true, so this state
     * always reports the message as handled, even when it forwards it.
     */
    @Override
    public final boolean processMessage(Message msg) {
        switch (this.stateId) {
            case 0:
                return this.calculateState(msg);
            case 1:
                return this.checkScenarioState(msg);
            case 2:
                return this.finishState(msg);
            case 3:
                return this.getSzDataState(msg);
            case 4:
                return this.recordPzState(msg);
            case 5:
                return this.recordSzGetPzDataState(msg);
            case 6:
                return this.restoreCoefState(msg);
            default:
                return this.updateCoefState(msg);
        }
    }

    /**
     * Calculate step. Message 4 runs the coefficient calculation on the collected Pz/Sz results
     * and picks the next step; messages 32, 33 and 34 go to finalState.
     */
    private final boolean calculateState(Message msg) {
        synchronized (this) {
            this.machine.logger.d("AncUserTriggerStateMachine", "CalculateState message: " + msg.what);
            // Once a transition is chosen, later messages are re-queued with sendMessageCopy so
            // the next step can process them instead of this one.
            if (this.exitMsgId > 0) {
                this.machine.sendMessageCopy(msg);
                this.machine.logger.d("AncUserTriggerStateMachine", "CalculateState _exitMsgID:" + this.exitMsgId);
                return true;
            }

            // getSzDataState posts this step and then sends a message with what 4, which is what
            // starts the calculation here.
            if (msg.what == 4) {
                this.machine.recordState("CalculateAgent");
                DeviceData agentInput = this.machine.agentData;
                // AncCalculator.calculate returns null on failure; otherwise an array of five:
                // mobileStatus, uuThrd, coefficient bytes, feed-forward gain and gain status, in
                // that order, as the casts below read them.
                Object[] agentResult = AncCalculator.calculate(DeviceRole.AGENT, agentInput.filterStatus, agentInput.checkStatus, agentInput.pzResult, agentInput.szResult, agentInput.uuThrd);
                this.machine.recordState("CalculateAgentDone");
                Object[] partnerResult = null;
                // The partner is calculated only if the agent succeeded, so a failed agent run
                // skips partner work and goes straight to the failure branch.
                if (this.machine.hasPartner && agentResult != null) {
                    this.machine.recordState("CalculatePartner");
                    DeviceData partnerInput = this.machine.partnerData;
                    partnerResult = AncCalculator.calculate(DeviceRole.PARTNER, partnerInput.filterStatus, partnerInput.checkStatus, partnerInput.pzResult, partnerInput.szResult, partnerInput.uuThrd);
                    this.machine.recordState("CalculatePartnerDone");
                }

                // Results are stored only when every present device produced one; a partner result
                // of null with hasPartner set counts as a total failure.
                if (agentResult != null && (!this.machine.hasPartner || partnerResult != null)) {
                    this.machine.agentData.mobileStatus = (Integer) agentResult[0];
                    this.machine.agentData.uuThrd = (Integer) agentResult[1];
                    DeviceData agentData = this.machine.agentData;
                    agentData.resultCoef = (byte[]) agentResult[2];
                    agentData.ffGain = (Double) agentResult[3];
                    this.machine.agentData.ffGainStatus = (Integer) agentResult[4];
                    this.machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US,
                            "CalculateState: (%s) mobileStatus=%d, uuThrd=%d, resultCoef=%s, ffGain=%f, ffGainStatus=%d",
                            "agent",
                            this.machine.agentData.mobileStatus,
                            this.machine.agentData.uuThrd,
                            ByteUtils.toHexString(this.machine.agentData.resultCoef),
                            this.machine.agentData.ffGain,
                            this.machine.agentData.ffGainStatus));
                    if (this.machine.hasPartner) {
                        this.machine.partnerData.mobileStatus = (Integer) partnerResult[0];
                        this.machine.partnerData.uuThrd = (Integer) partnerResult[1];
                        DeviceData partnerData = this.machine.partnerData;
                        partnerData.resultCoef = (byte[]) partnerResult[2];
                        partnerData.ffGain = (Double) partnerResult[3];
                        this.machine.partnerData.ffGainStatus = (Integer) partnerResult[4];
                        this.machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US,
                                "CalculateState: (%s) mobileStatus=%d, uuThrd=%d, resultCoef=%s, ffGain=%f, ffGainStatus=%d",
                                "partner",
                                this.machine.partnerData.mobileStatus,
                                this.machine.partnerData.uuThrd,
                                ByteUtils.toHexString(this.machine.partnerData.resultCoef),
                                this.machine.partnerData.ffGain,
                                this.machine.partnerData.ffGainStatus));
                    }

                    AncUserTriggerStateMachine stateMachine = this.machine;
                    // Decision order: with retryCount 1, a mobileStatus of 2 on either side wins
                    // and marks isFlowRunning. Otherwise a gain status of 2 (isCalibrating) is
                    // checked before 3 (isWaitingResponse). For example, agent ffGainStatus 3 with
                    // partner 2 sets isCalibrating. In every case a failed loadCalibrationData
                    // sets isNotifying instead.
                    if (stateMachine.retryCount == 1 && (stateMachine.agentData.mobileStatus == 2 || stateMachine.partnerData.mobileStatus == 2)) {
                        boolean load = stateMachine.loadCalibrationData();
                        stateMachine = this.machine;
                        if (!load) {
                            stateMachine.isNotifying = true;
                        } else {
                            stateMachine.isFlowRunning = true;
                        }
                    } else {
                        DeviceData dev = stateMachine.agentData;
                        if (dev.ffGainStatus == 2 || stateMachine.partnerData.ffGainStatus == 2) {
                            boolean load = stateMachine.loadCalibrationData();
                            stateMachine = this.machine;
                            if (!load) {
                                stateMachine.isNotifying = true;
                            } else {
                                stateMachine.isCalibrating = true;
                            }
                        } else if (dev.ffGainStatus == 3 || stateMachine.partnerData.ffGainStatus == 3) {
                            boolean load = stateMachine.loadCalibrationData();
                            stateMachine = this.machine;
                            if (!load) {
                                stateMachine.isNotifying = true;
                            } else {
                                stateMachine.isWaitingResponse = true;
                            }
                        }
                    }

                    // isNotifying sends the flow to nextState with exit id 5. Every other result,
                    // including no special case at all, goes to idleState with exit id 4.
                    if (stateMachine.isNotifying) {
                        stateMachine.logger.d("AncUserTriggerStateMachine", "CalculateState: getDefaultCoef fail");
                        this.exitMsgId = 5;
                        stateMachine = this.machine;
                        stateMachine.postCommand(stateMachine.nextState);
                    } else {
                        this.exitMsgId = 4;
                        stateMachine = this.machine;
                        stateMachine.postCommand(stateMachine.idleState);
                    }
                } else {
                    // A failed calculation marks isNotifying, which finishState later reports as
                    // status 17.
                    AncUserTriggerStateMachine stateMachine = this.machine;
                    stateMachine.isNotifying = true;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "CalculateState: Calculate fail");
                    this.exitMsgId = 5;
                    stateMachine = this.machine;
                    stateMachine.postCommand(stateMachine.nextState);
                    return true;
                }
            } else if (msg.what == 32 || msg.what == 34 || msg.what == 33) {
                this.exitMsgId = 6;
                AncUserTriggerStateMachine stateMachine = this.machine;
                stateMachine.postCommand(stateMachine.finalState);
            }

            this.machine.logger.d("AncUserTriggerStateMachine", "CalculateState msg HANDLED");
            return true;
        }
    }

    /**
     * Check-scenario step. It runs this response chain: a 2305 response gives the current ANC
     * index, a 3606 response gives the default index and triggers the clear query, and 3603
     * replies confirm clear and then check on each device. After that it moves to agentState.
     */
    private final boolean checkScenarioState(Message msg) {
        synchronized (this) {
            this.machine.logger.d("AncUserTriggerStateMachine", "CheckScenarioState message: " + msg.what);
            if (this.exitMsgId > 0) {
                this.machine.sendMessageCopy(msg);
                this.machine.logger.d("AncUserTriggerStateMachine", "CheckScenarioState _exitMsgID:" + this.exitMsgId);
                return true;
            }

            AncUserTriggerStateMachine stateMachine;
            if (msg.what == 16) {
                AncResponse resp = (AncResponse) msg.obj;
                int raceId = resp.raceId;
                // Responses with any other raceId are not for this step; they are re-queued
                // unchanged and still reported as handled.
                if (raceId != 3603 && raceId != 2305 && raceId != 3606) {
                    this.machine.sendMessageCopy(msg);
                    this.machine.logger.d("AncUserTriggerStateMachine", "Not Response for CheckScenarioState _exitMsgID:" + this.exitMsgId);
                    return true;
                }

                // A 2305 reply signals failure through rawPacket[8], and the other two ids through
                // status. Failure sets isDataReceived, which finishState reports as status 12. A
                // 2305 packet shorter than 9 bytes does not count as a failure.
                if (raceId == 2305 && resp.rawPacket.length >= 9 && resp.rawPacket[8] != 0 || raceId != 2305 && resp.status != 0) {
                    this.machine.isDataReceived = true;
                    this.exitMsgId = 6;
                    stateMachine = this.machine;
                    stateMachine.postCommand(stateMachine.finalState);
                    return true;
                }

                byte[] dev;
                // rawPacket[9] becomes maxRetries and is copied into both devices' ancFilterIndex;
                // finishState later copies the agent's value into stageIndex.
                if (raceId == 2305 && resp.rawPacket.length >= 10) {
                    dev = resp.rawPacket;
                    stateMachine = this.machine;
                    stateMachine.maxRetries = dev[9];
                    stateMachine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "CheckScenarioState: mCurrentAncIndex=%d", stateMachine.maxRetries));
                    stateMachine = this.machine;
                    int ancIndex = stateMachine.maxRetries;
                    stateMachine.agentData.ancFilterIndex = ancIndex;
                    stateMachine.partnerData.ancFilterIndex = ancIndex;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "CheckScenarioState: get UT status");
                    this.machine.ancManager.commandSender.sendCommand(new byte[0]);
                } else if (raceId == 3606 && resp.payload.length >= 11 && resp.payload[3] == 2) {
                    this.machine.recordState("GetUTStatusDone");
                    stateMachine = this.machine;
                    stateMachine.defaultAncIndex = resp.payload[10];
                    stateMachine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "CheckScenarioState: mDefaultAncIndex=%d", stateMachine.defaultAncIndex));
                    this.machine.logger.d("AncUserTriggerStateMachine", "CheckScenarioState: (both) clear UT flow");
                    this.machine.ancManager.commandSender.sendCommand(this.machine.buildQueryCommand(false, (byte) 0));
                    if (this.machine.hasPartner) {
                        this.machine.ancManager.commandSender.sendCommand(this.machine.buildQueryCommand(true, (byte) 0));
                    }
                } else if (raceId == 3603 && resp.raceType == 93 && resp.payload.length >= 14 && resp.payload[12] == 15 && resp.payload[13] == 0) {
                    stateMachine = this.machine;
                    if (resp.isPartner) {
                        stateMachine.partnerData.isClearFlowDone = true;
                    } else {
                        stateMachine.agentData.isClearFlowDone = true;
                    }

                    stateMachine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "CheckScenarioState: (%s) isClearFlowDone=%s", resp.isPartner ? "partner" : "agent", resp.isPartner ?
                            stateMachine.partnerData.isClearFlowDone : stateMachine.agentData.isClearFlowDone));
                    // The check-scenario query (argument 1) goes out only once every present
                    // device has acknowledged the clear, so the two queries never overlap.
                    if (!this.machine.hasPartner && this.machine.agentData.isClearFlowDone || this.machine.hasPartner && this.machine.agentData.isClearFlowDone && this.machine.partnerData.isClearFlowDone) {
                        this.machine.logger.d("AncUserTriggerStateMachine", "CheckScenarioState: (both) start check scenario");
                        this.machine.ancManager.commandSender.sendCommand(this.machine.buildQueryCommand(false, (byte) 1));
                        if (this.machine.hasPartner) {
                            this.machine.ancManager.commandSender.sendCommand(this.machine.buildQueryCommand(true, (byte) 1));
                        }
                    }
                } else if (raceId == 3603 && resp.raceType == 93) {
                    dev = resp.payload;
                    if (dev.length >= 14 && dev[12] == 15 && dev[13] == 1) {
                        stateMachine = this.machine;
                        if (resp.isPartner) {
                            stateMachine.partnerData.isCheckScenario = true;
                        } else {
                            stateMachine.agentData.isCheckScenario = true;
                        }

                        stateMachine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "CheckScenarioState: (%s) isCheckScenario=%s", resp.isPartner ? "partner" : "agent", resp.isPartner ?
                                stateMachine.partnerData.isCheckScenario : stateMachine.agentData.isCheckScenario));
                    }
                }

                stateMachine = this.machine;
                DeviceData agent = stateMachine.agentData;
                DeviceData partner = stateMachine.partnerData;
                // All four flags (clear and check on each present device) are needed before the
                // step exits with id 1 toward agentState.
                if (!stateMachine.hasPartner && agent.isCheckScenario && agent.isClearFlowDone
                        || stateMachine.hasPartner && agent.isCheckScenario && agent.isClearFlowDone && partner.isCheckScenario && partner.isClearFlowDone) {
                    this.exitMsgId = 1;
                    stateMachine = this.machine;
                    stateMachine.postCommand(stateMachine.agentState);
                    this.machine.recordState("CheckScenarioDone");
                }
            } else if (msg.what == 32 || msg.what == 34 || msg.what == 33) {
                this.exitMsgId = 6;
                stateMachine = this.machine;
                stateMachine.postCommand(stateMachine.finalState);
            }

            this.machine.logger.d("AncUserTriggerStateMachine", "CheckScenarioState msg HANDLED");
            return true;
        }
    }

    /**
     * Finish step. It waits for finish acknowledgements and the ANC-on reply, then maps the flags
     * gathered across the flow to one status code and ends the flow exactly once through
     * isCancelled.
     */
    private final boolean finishState(Message msg) {
        synchronized (this) {
            this.machine.logger.d("AncUserTriggerStateMachine", "FinishState message: " + msg.what);
            AncUserTriggerStateMachine stateMachine = this.machine;
            // This check comes before the exitMsgId test, so once the flow has ended every message
            // is dropped here rather than forwarded.
            boolean flowFinished = stateMachine.isCancelled;
            if (flowFinished) {
                stateMachine.logger.d("AncUserTriggerStateMachine", "FinishState mIsFlowFinished=" + flowFinished);
                return true;
            } else if (this.exitMsgId > 0) {
                this.machine.sendMessageCopy(msg);
                this.machine.logger.d("AncUserTriggerStateMachine", "FinishState _exitMsgID:" + this.exitMsgId);
                return true;
            }

            if (msg.what == 16) {
                AncResponse resp = (AncResponse) msg.obj;
                int raceId = resp.raceId;
                // Only raceIds 3603 and 3590 belong to this step; everything else is re-queued.
                if (raceId != 3603 && raceId != 3590) {
                    this.machine.sendMessageCopy(msg);
                    this.machine.logger.d("AncUserTriggerStateMachine", "Not Response for FinishState _exitMsgID:" + this.exitMsgId);
                    return true;
                }

                byte[] bArr;
                // A 3603 type-91 payload starting with 2, 1 is re-queued instead of being handled,
                // so it never reaches the status or finish checks below.
                if (raceId == 3603 && resp.raceType == 91) {
                    bArr = resp.payload;
                    if (bArr.length >= 2 && bArr[0] == 2 && bArr[1] == 1) {
                        this.machine.sendMessageCopy(msg);
                        this.machine.logger.d("AncUserTriggerStateMachine", "Not Response for FinishState _exitMsgID:" + this.exitMsgId);
                        return true;
                    }
                }

                // Any error status here ends the flow right away with status 14, without waiting
                // for the other device.
                if (resp.status != 0) {
                    stateMachine = this.machine;
                    stateMachine.isAgentConnected = true;
                    stateMachine.status = 14;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW STOPPED BY RESPONSE ERROR!!!!");
                    this.machine.isCancelled = true;
                    this.machine.onEndFlowDone();
                    return true;
                }

                bArr = resp.payload;
                // A 3603 type-93 reply with bytes 12 and 13 equal to 15 and 0 marks that device as
                // finished. When all present devices are done, a single mode command goes to the
                // agent only.
                if (raceId == 3603 && resp.raceType == 93 && bArr.length >= 14 && bArr[12] == 15 && bArr[13] == 0) {
                    stateMachine = this.machine;
                    if (resp.isPartner) {
                        stateMachine.partnerData.isFinishFlowDone = true;
                    } else {
                        stateMachine.agentData.isFinishFlowDone = true;
                    }

                    stateMachine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "FinishState: (%s) isFinishFlowDone=%s", resp.isPartner ? "partner" : "agent", resp.isPartner ?
                            stateMachine.partnerData.isFinishFlowDone : stateMachine.agentData.isFinishFlowDone));
                    if (!this.machine.hasPartner && this.machine.agentData.isFinishFlowDone || this.machine.hasPartner && this.machine.agentData.isFinishFlowDone && this.machine.partnerData.isFinishFlowDone) {
                        this.machine.recordState("");
                        this.machine.logger.d("AncUserTriggerStateMachine", "FinishState: (both sync) start ANC on");
                        this.machine.ancManager.commandSender.sendCommand(this.machine.buildModeCommand());
                    }
                } else if (raceId == 3590 && bArr[0] == 10 || raceId == 3590 && bArr[0] == 11) {
                    this.machine.recordState("");
                    stateMachine = this.machine;
                    DeviceData agent = stateMachine.agentData;
                    agent.isAncOnDone = true;
                    stateMachine.partnerData.isAncOnDone = true;
                    stateMachine.stageIndex = agent.ancFilterIndex;
                }

                stateMachine = this.machine;
                DeviceData agent = stateMachine.agentData;
                DeviceData partner;
                // Stays in place while any device that passed check scenario has not finished, or
                // while the agent has no ANC-on yet. So for a device that never reached check
                // scenario, only the ANC-on reply is awaited.
                if (agent.isCheckScenario && !agent.isFinishFlowDone
                        || (stateMachine.hasPartner && (partner = stateMachine.partnerData).isCheckScenario && !partner.isFinishFlowDone || !agent.isAncOnDone)) {
                    return true;
                }

                // Status priority: isDataReceived 12, isStoppedByUser 10, isTimeout 16,
                // isSzDataReady 13, isAgentConnected 14, isFirDataReady 15, isNotifying 17. Only
                // when none is set does the coefficient outcome decide.
                if (stateMachine.isDataReceived) {
                    stateMachine.status = 12;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW TERMINATED BY CHECK SCENARIO FAIL!!!!");
                } else if (stateMachine.isStoppedByUser) {
                    stateMachine.status = 10;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW TERMINATED BY USER!!!!");
                } else if (stateMachine.isTimeout) {
                    stateMachine.status = 16;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW STOPPED BY TIMEOUT!!!!");
                } else if (stateMachine.isSzDataReady) {
                    stateMachine.status = 13;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW STOPPED BY SILENCE ENVIRONMENT!!!!");
                } else if (stateMachine.isAgentConnected) {
                    stateMachine.status = 14;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW STOPPED BY RESPONSE ERROR!!!!");
                } else if (stateMachine.isFirDataReady) {
                    stateMachine.status = 15;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW STOPPED BY WRONG DATA!!!!");
                } else if (stateMachine.isNotifying) {
                    stateMachine.status = 17;
                    stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW FINISHED (CALCULATE FAIL)!!!!");
                } else {
                    // With isCoefUpdating set, isFlowRunning gives 2, isCalibrating 3,
                    // isRestoreCoefChosen 1, isWaitingResponse 4, and none of these gives 0.
                    // Without isCoefUpdating, status is left as it was.
                    boolean coefUpdating = stateMachine.isCoefUpdating;
                    if (coefUpdating && stateMachine.isFlowRunning) {
                        stateMachine.status = 2;
                        stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW FINISHED (CHOOSE TO DEFAULT FILTER)!!!!");
                    } else if (coefUpdating && stateMachine.isCalibrating) {
                        stateMachine.status = 3;
                        stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW FINISHED (MISMATCHED EAR TIPS)!!!!");
                    } else if (coefUpdating && stateMachine.isRestoreCoefChosen) {
                        stateMachine.status = 1;
                        stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW FINISHED (RESTORE COEF)!!!!");
                    } else if (coefUpdating && stateMachine.isWaitingResponse) {
                        stateMachine.status = 4;
                        stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW FINISHED (LOOSE_WEARING)!!!!");
                    } else if (coefUpdating) {
                        stateMachine.status = 0;
                        stateMachine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW FINISHED (UPDATE COEF)!!!!");
                    }
                }

                // Setting isCancelled before onEndFlowDone makes any later message or re-entry
                // return early, so the end callback runs once through this path.
                stateMachine = this.machine;
                stateMachine.isCancelled = true;
                stateMachine.onEndFlowDone();
            } else if (msg.what == 32) {
                this.machine.isCancelled = true;
                this.machine.status = 16;
                this.machine.logger.d("AncUserTriggerStateMachine", "ANC USER TRIGGER FLOW STOPPED FORCIBLY BY NO RESPONSE!!!!");
                this.machine.onEndFlowDone();
            }

            this.machine.logger.d("AncUserTriggerStateMachine", "FinishState msg HANDLED");
            return true;
        }
    }

    /**
     * Sz-pull step. It fetches the recorded Sz data packet by packet, first from the agent and
     * then from the partner, then picks calculation or a fallback coefficient path from the parsed
     * status values.
     */
    private final boolean getSzDataState(Message msg) {
        synchronized (this) {
            this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState message: " + msg.what);
            if (this.exitMsgId > 0) {
                this.machine.sendMessageCopy(msg);
                this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState _exitMsgID:" + this.exitMsgId);
                return true;
            }

            AncUserTriggerStateMachine stateMachine;
            if (msg.what == 16) {
                AncResponse resp = (AncResponse) msg.obj;
                if (resp.raceId != 3606) {
                    this.machine.sendMessageCopy(msg);
                    this.machine.logger.d("AncUserTriggerStateMachine", "Not Response for GetSzDataState _exitMsgID:" + this.exitMsgId);
                    return true;
                }

                // A 3606 error status sets isAgentConnected, which finishState reports as status
                // 14.
                byte status = resp.status;
                if (status != 0) {
                    this.machine.isAgentConnected = true;
                    this.exitMsgId = 6;
                    stateMachine = this.machine;
                    stateMachine.postCommand(stateMachine.finalState);
                    return true;
                }

                if (resp.raceType == 93 && status == 0) {
                    byte[] bArr = resp.payload;
                    stateMachine = this.machine;
                    // A reply is accepted only if it has at least 9 payload bytes and its bytes 3
                    // and 4 echo delayMs and timeoutMs. Byte 5 must then equal the expected packet
                    // index, so a repeated or out-of-order packet is ignored.
                    if (bArr.length >= 9 && bArr[3] == stateMachine.delayMs && bArr[4] == stateMachine.timeoutMs) {
                        try {
                            boolean isPartner = resp.isPartner;
                            if (!isPartner && bArr[5] == stateMachine.agentData.szPollPacketIndex) {
                                stateMachine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "GetSzDataState: (agent) szPollPacketIndex=%d, payload_length=%d", stateMachine.agentData.szPollPacketIndex, bArr.length - 8));
                                // Data starts at payload offset 8. For example, a 72-byte payload
                                // copies 64 bytes into szData at szPollByteIndex, the packet index
                                // goes from 1 to 2 and the byte index from 0 to 64. An overrun of
                                // szData (sized from szDataSize) throws and is caught below.
                                System.arraycopy(resp.payload, 8, this.machine.agentData.szData, this.machine.agentData.szPollByteIndex, resp.payload.length - 8);
                                DeviceData agent = this.machine.agentData;
                                agent.szPollPacketIndex++;
                                agent.szPollByteIndex = resp.payload.length - 8 + agent.szPollByteIndex;
                                this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: (agent) szPollByteIndex=" + agent.szPollByteIndex);
                                agent = this.machine.agentData;
                                // The pull ends when the index passes szDataPacketCnt. For
                                // example, with 3 packets the third reply raises the index to 4
                                // and completes. parseSzData then runs once for that device.
                                if (agent.szPollPacketIndex > agent.szDataPacketCnt) {
                                    this.machine.recordState("PullAgentSzDone");
                                    this.machine.agentData.isPollSzDone = true;
                                    this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: (agent) isPollSzDone=true");
                                    this.machine.parseSzData(false);
                                } else {
                                    this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: (agent) start request Sz data, szPollPacketIndex=" + agent.szPollPacketIndex);
                                    stateMachine = this.machine;
                                    stateMachine.ancManager.commandSender.sendCommand(stateMachine.buildConfigCommand(false, stateMachine.delayMs, stateMachine.timeoutMs, stateMachine.agentData.szPollPacketIndex));
                                }

                                stateMachine = this.machine;
                                // The partner pull starts only after the agent's has completed, so
                                // the two pulls never interleave, and it restarts the partner
                                // counters at packet 1, byte 0.
                                if (stateMachine.hasPartner && stateMachine.agentData.isPollSzDone) {
                                    stateMachine.recordState("PullPartnerSz");
                                    DeviceData partner = this.machine.partnerData;
                                    partner.szPollPacketIndex = 1;
                                    partner.szPollByteIndex = 0;
                                    this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: (partner) start request Sz data, szPollPacketIndex=1");
                                    stateMachine = this.machine;
                                    stateMachine.ancManager.commandSender.sendCommand(stateMachine.buildConfigCommand(true, stateMachine.delayMs, stateMachine.timeoutMs, stateMachine.partnerData.szPollPacketIndex));
                                }
                            } else if (isPartner && bArr[5] == stateMachine.partnerData.szPollPacketIndex) {
                                stateMachine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "GetSzDataState: (partner) szPollPacketIndex=%d, payload_length=%d", stateMachine.partnerData.szPollPacketIndex, bArr.length - 8));
                                System.arraycopy(resp.payload, 8, this.machine.partnerData.szData, this.machine.partnerData.szPollByteIndex, resp.payload.length - 8);
                                DeviceData partner = this.machine.partnerData;
                                partner.szPollPacketIndex++;
                                partner.szPollByteIndex = resp.payload.length - 8 + partner.szPollByteIndex;
                                this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: (partner) szPollByteIndex=" + partner.szPollByteIndex);
                                partner = this.machine.partnerData;
                                if (partner.szPollPacketIndex > partner.szDataPacketCnt) {
                                    this.machine.recordState("PullPartnerSzDone");
                                    this.machine.partnerData.isPollSzDone = true;
                                    this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: (partner) isPollSzDone=true");
                                    this.machine.parseSzData(true);
                                } else {
                                    this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: (partner) start request Sz data, szPollPacketIndex=" + partner.szPollPacketIndex);
                                    stateMachine = this.machine;
                                    stateMachine.ancManager.commandSender.sendCommand(stateMachine.buildConfigCommand(true, stateMachine.delayMs, stateMachine.timeoutMs, stateMachine.partnerData.szPollPacketIndex));
                                }
                            }
                        } catch (Exception ex) {
                            this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: ERROR_WRONG_DATA");
                            this.machine.isFirDataReady = true;
                            this.exitMsgId = 6;
                            stateMachine = this.machine;
                            stateMachine.postCommand(stateMachine.finalState);
                        }
                    }
                }

                stateMachine = this.machine;
                DeviceData agent = stateMachine.agentData;
                DeviceData partner = stateMachine.partnerData;
                // Checked on every 3606 reply: nothing is decided until every present device is
                // both pulled and parsed. isSzParsed is not set in this class.
                if (!stateMachine.hasPartner && agent.isPollSzDone && agent.isSzParsed
                        || stateMachine.hasPartner && agent.isPollSzDone && agent.isSzParsed && partner.isPollSzDone && partner.isSzParsed) {
                    int agentCheck = agent.checkStatus;
                    int partnerCheck = partner.checkStatus;
                    // A checkStatus of 2 or 4, or a scenarioStatus of 2, on either device skips
                    // calculation and loads calibration data with isRestoreCoefChosen. The
                    // partner's values are tested even without a partner.
                    if (agentCheck != 2 && agentCheck != 4 && agent.scenarioStatus != 2
                            && partnerCheck != 2 && partnerCheck != 4 && partner.scenarioStatus != 2) {
                        // A filterStatus of 2 on either device also skips calculation, but a
                        // successful load then marks isFlowRunning rather than
                        // isRestoreCoefChosen.
                        if (agent.filterStatus != 2 && partner.filterStatus != 2) {
                            this.exitMsgId = 4;
                            stateMachine = this.machine;
                            stateMachine.postCommand(stateMachine.calculatingState);
                            // The explicit message with what 4 is what makes calculateState run;
                            // exit() also sends a message with the same id 4 when this step is
                            // left.
                            Message calculateMsg = new Message();
                            calculateMsg.what = 4;
                            this.machine.sendMessage(calculateMsg);
                        } else {
                            boolean load = stateMachine.loadCalibrationData();
                            stateMachine = this.machine;
                            if (!load) {
                                stateMachine.isNotifying = true;
                                stateMachine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: getDefaultCoef fail");
                                this.exitMsgId = 5;
                                stateMachine = this.machine;
                                stateMachine.postCommand(stateMachine.nextState);
                            } else {
                                stateMachine.isFlowRunning = true;
                                this.exitMsgId = 4;
                                stateMachine = this.machine;
                                stateMachine.postCommand(stateMachine.idleState);
                            }
                        }
                    } else {
                        // In both fallback paths a failed loadCalibrationData marks isNotifying
                        // and goes to nextState (id 5); success goes to idleState (id 4), skipping
                        // calculation.
                        boolean load = stateMachine.loadCalibrationData();
                        stateMachine = this.machine;
                        if (!load) {
                            stateMachine.isNotifying = true;
                            stateMachine.logger.d("AncUserTriggerStateMachine", "GetSzDataState: getDefaultCoef fail");
                            this.exitMsgId = 5;
                            stateMachine = this.machine;
                            stateMachine.postCommand(stateMachine.nextState);
                        } else {
                            stateMachine.isRestoreCoefChosen = true;
                            this.exitMsgId = 4;
                            stateMachine = this.machine;
                            stateMachine.postCommand(stateMachine.idleState);
                        }
                    }
                }
            } else if (msg.what == 32 || msg.what == 34 || msg.what == 33) {
                this.exitMsgId = 6;
                stateMachine = this.machine;
                stateMachine.postCommand(stateMachine.finalState);
            }

            this.machine.logger.d("AncUserTriggerStateMachine", "GetSzDataState msg HANDLED");
            return true;
        }
    }

    /**
     * Pz-record step. It waits for each device's start and done replies; the done reply gives the
     * Pz packet count and byte size and allocates the buffer used by the next step.
     */
    private final synchronized boolean recordPzState(Message msg) {
        this.machine.logger.d("AncUserTriggerStateMachine", "RecordPzState message: " + msg.what);
        if (this.exitMsgId > 0) {
            this.machine.sendMessageCopy(msg);
            this.machine.logger.d("AncUserTriggerStateMachine", "RecordPzState _exitMsgID:" + this.exitMsgId);
            return true;
        }

        AncUserTriggerStateMachine machine;
        if (msg.what == 16) {
            AncResponse resp = (AncResponse) msg.obj;
            if (resp.raceId != 3606) {
                this.machine.sendMessageCopy(msg);
                this.machine.logger.d("AncUserTriggerStateMachine", "Not Response for RecordPzState _exitMsgID:" + this.exitMsgId);
                return true;
            }

            byte status = resp.status;
            // An error status here sets isSzDataReady, which finishState reports as status 13.
            if (status != 0) {
                this.machine.isSzDataReady = true;
                this.exitMsgId = 6;
                machine = this.machine;
                machine.postCommand(machine.finalState);
                return true;
            }

            byte raceType = resp.raceType;
            byte[] bArr = resp.payload;
            // Type 91 with zero bytes 3 and 4 is the start acknowledgement; it is logged but does
            // not affect the exit test below.
            if (raceType == 91 && status == 0 && bArr.length >= 11 && bArr[3] == 0 && bArr[4] == 0) {
                machine = this.machine;
                if (resp.isPartner) {
                    machine.partnerData.isStartRecordPz = true;
                } else {
                    machine.agentData.isStartRecordPz = true;
                }

                machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "RecordPzState: (%s) isStartRecordPz=%s", resp.isPartner ? "partner" : "agent", resp.isPartner ?
                        machine.partnerData.isStartRecordPz : machine.agentData.isStartRecordPz));
            } else if (raceType == 93 && status == 0 && bArr.length >= 11 && bArr[3] == 0 && bArr[4] == 0) {
                if (resp.isPartner) {
                    DeviceData partner = this.machine.partnerData;
                    partner.isRecordPzDone = true;
                    partner.pzDataPacketCnt = bArr[8];
                    partner.pzDataSize = ByteUtils.toUInt16(bArr[10], bArr[9]);
                    machine = this.machine;
                    machine.partnerData.pzData = new byte[machine.partnerData.pzDataSize];
                } else {
                    DeviceData agent = this.machine.agentData;
                    agent.isRecordPzDone = true;
                    agent.pzDataPacketCnt = bArr[8];
                    agent.pzDataSize = ByteUtils.toUInt16(bArr[10], bArr[9]);
                    machine = this.machine;
                    machine.agentData.pzData = new byte[machine.agentData.pzDataSize];
                }

                boolean isPartner = resp.isPartner;
                DeviceData device = isPartner ? machine.partnerData : machine.agentData;
                machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "RecordPzState: (%s) isRecordPzDone=%s, pzDataPacketCnt=%d, pzDataSize=%d",
                        isPartner ? "partner" : "agent", device.isRecordPzDone, device.pzDataPacketCnt, device.pzDataSize));
            }

            machine = this.machine;
            // Once every present device reports Pz done, the step exits with id 2 toward
            // partnerState.
            if (!machine.hasPartner && machine.agentData.isRecordPzDone || machine.hasPartner && machine.agentData.isRecordPzDone && machine.partnerData.isRecordPzDone) {
                this.exitMsgId = 2;
                machine = this.machine;
                machine.postCommand(machine.partnerState);
                this.machine.recordState("RecordPzDone");
            }
        } else if (msg.what == 32 || msg.what == 34 || msg.what == 33) {
            this.exitMsgId = 6;
            machine = this.machine;
            machine.postCommand(machine.finalState);
        }

        this.machine.logger.d("AncUserTriggerStateMachine", "RecordPzState msg HANDLED");
        return true;
    }

    /**
     * Sz-record and Pz-pull step. It starts Sz recording, pulls the stored Pz data packet by
     * packet (agent first, then partner) while that runs, and exits when Sz is recorded and Pz is
     * pulled, parsed and checked on every device.
     */
    private final synchronized boolean recordSzGetPzDataState(Message msg) {
        this.machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState message: " + msg.what);
        if (this.exitMsgId > 0) {
            this.machine.sendMessageCopy(msg);
            this.machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState _exitMsgID:" + this.exitMsgId);
            return true;
        }

        AncUserTriggerStateMachine machine;
        if (msg.what == 16) {
            AncResponse resp = (AncResponse) msg.obj;
            if (resp.raceId != 3606) {
                this.machine.sendMessageCopy(msg);
                this.machine.logger.d("AncUserTriggerStateMachine", "Not Response for RecordSzGetPzDataState _exitMsgID:" + this.exitMsgId);
                return true;
            }

            byte status = resp.status;
            // A 3606 error here sets isAgentConnected (status 14).
            if (status != 0) {
                this.machine.isAgentConnected = true;
                this.exitMsgId = 6;
                machine = this.machine;
                machine.postCommand(machine.finalState);
                return true;
            }

            byte raceType = resp.raceType;
            byte[] bArr = resp.payload;
            // Replies are told apart by bytes 3 and 4: 0 and timeoutMs with type 91 is the Sz
            // start ack, with type 93 the Sz done reply, and delayMs and 0 with type 93 is a Pz
            // data packet.
            if (raceType == 91 && status == 0 && bArr.length >= 5 && bArr[3] == 0 && bArr[4] == this.machine.timeoutMs) {
                machine = this.machine;
                if (resp.isPartner) {
                    machine.partnerData.isStartRecordSz = true;
                } else {
                    machine.agentData.isStartRecordSz = true;
                }

                machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "RecordSzGetPzDataState: (%s) isStartRecordSz=%s", resp.isPartner ? "partner" : "agent", resp.isPartner ?
                        machine.partnerData.isStartRecordSz : machine.agentData.isStartRecordSz));
            } else if (raceType == 93 && status == 0 && bArr.length >= 11 && bArr[3] == 0 && bArr[4] == this.machine.timeoutMs) {
                if (resp.isPartner) {
                    this.machine.recordState("RecordPartnerSzDone");
                    DeviceData partner = this.machine.partnerData;
                    partner.isRecordSzDone = true;
                    byte[] data = resp.payload;
                    partner.szDataPacketCnt = data[8];
                    partner.szDataSize = ByteUtils.toUInt16(data[10], data[9]);
                    machine = this.machine;
                    machine.partnerData.szData = new byte[machine.partnerData.szDataSize];
                } else {
                    this.machine.recordState("RecordAgentSzDone");
                    DeviceData agent = this.machine.agentData;
                    agent.isRecordSzDone = true;
                    byte[] data = resp.payload;
                    agent.szDataPacketCnt = data[8];
                    agent.szDataSize = ByteUtils.toUInt16(data[10], data[9]);
                    machine = this.machine;
                    machine.agentData.szData = new byte[machine.agentData.szDataSize];
                }

                boolean isPartner = resp.isPartner;
                machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "RecordSzGetPzDataState: (%s) szDataPacketCnt=%d, szDataSize=%d", isPartner ? "partner" : "agent",
                        isPartner ? machine.partnerData.szDataPacketCnt : machine.agentData.szDataPacketCnt, isPartner ? machine.partnerData.szDataSize : machine.agentData.szDataSize));
            } else if (raceType == 93 && status == 0 && bArr.length >= 9 && bArr[3] == this.machine.delayMs && bArr[4] == 0) {
                machine = this.machine;
                try {
                    boolean isPartner = resp.isPartner;
                    if (!isPartner && bArr[5] == machine.agentData.pzPollPacketIndex) {
                        machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "RecordSzGetPzDataState: (agent) pzPollPacketIndex=%d, payload_length=%d", machine.agentData.pzPollPacketIndex, bArr.length - 8));
                        System.arraycopy(resp.payload, 8, this.machine.agentData.pzData, this.machine.agentData.pzPollByteIndex, resp.payload.length - 8);
                        DeviceData agent = this.machine.agentData;
                        agent.pzPollPacketIndex++;
                        agent.pzPollByteIndex = resp.payload.length - 8 + agent.pzPollByteIndex;
                        this.machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState: (agent) pzPollByteIndex=" + agent.pzPollByteIndex);
                        machine = this.machine;
                        agent = machine.agentData;
                        // After the last agent packet, isPollPzDone is set and parsePzData(false)
                        // runs; otherwise the next packet is requested with the new index.
                        if (agent.pzPollPacketIndex > agent.pzDataPacketCnt) {
                            agent.isPollPzDone = true;
                            machine.parsePzData(false);
                        } else {
                            machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState: (agent) start request Pz data, pzPollPacketIndex=" + agent.pzPollPacketIndex);
                            machine = this.machine;
                            machine.ancManager.commandSender.sendCommand(machine.buildConfigCommand(false, machine.delayMs, 0, machine.agentData.pzPollPacketIndex));
                        }

                        machine = this.machine;
                        // This test sits inside the agent branch, so the partner pull starts right
                        // after the agent's final packet, restarting from packet 1.
                        if (machine.hasPartner && machine.agentData.isPollPzDone) {
                            machine.recordState("PullAgentPzDataDone");
                            this.machine.recordState("PullPartnerPzData");
                            DeviceData partner = this.machine.partnerData;
                            partner.pzPollPacketIndex = 1;
                            partner.pzPollByteIndex = 0;
                            this.machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState: (partner) start request Pz data, pzPollPacketIndex=1");
                            machine = this.machine;
                            machine.ancManager.commandSender.sendCommand(machine.buildConfigCommand(true, machine.delayMs, 0, machine.partnerData.pzPollPacketIndex));
                        }
                    } else if (isPartner && bArr[5] == machine.partnerData.pzPollPacketIndex) {
                        machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "RecordSzGetPzDataState: (partner) pzPollPacketIndex=%d, payload_length=%d", machine.partnerData.pzPollPacketIndex, bArr.length - 8));
                        System.arraycopy(resp.payload, 8, this.machine.partnerData.pzData, this.machine.partnerData.pzPollByteIndex, resp.payload.length - 8);
                        DeviceData partner = this.machine.partnerData;
                        partner.pzPollPacketIndex++;
                        partner.pzPollByteIndex = resp.payload.length - 8 + partner.pzPollByteIndex;
                        this.machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState: (partner) pzPollByteIndex=" + partner.pzPollByteIndex);
                        machine = this.machine;
                        partner = machine.partnerData;
                        if (partner.pzPollPacketIndex > partner.pzDataPacketCnt) {
                            machine.recordState("PullPartnerPzDataDone");
                            machine = this.machine;
                            machine.partnerData.isPollPzDone = true;
                            machine.parsePzData(true);
                        } else {
                            machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState: (partner) start request partner Pz data, pzPollPacketIndex=" + partner.pzPollPacketIndex);
                            machine = this.machine;
                            machine.ancManager.commandSender.sendCommand(machine.buildConfigCommand(true, machine.delayMs, 0, machine.partnerData.pzPollPacketIndex));
                        }
                    }
                } catch (Exception ex) {
                    this.machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState: ERROR_WRONG_DATA");
                    this.machine.isFirDataReady = true;
                    this.exitMsgId = 6;
                    machine = this.machine;
                    machine.postCommand(machine.finalState);
                }
            }

            machine = this.machine;
            // Pulling waits until every present device has acknowledged Sz start. The agent index
            // check makes the first request go out only once, because it becomes 1 after that.
            if (!machine.hasPartner && machine.agentData.isStartRecordSz
                    || machine.hasPartner && machine.agentData.isStartRecordSz && machine.partnerData.isStartRecordSz) {
                // pzPollPacketIndex of 0 means no pull has begun; this relies on the counter being
                // 0 when the step starts.
                if (machine.agentData.pzPollPacketIndex == 0) {
                    machine.recordState("RecordSzStartNotify");
                    this.machine.recordState("PullAgentPzData");
                    machine = this.machine;
                    machine.agentData.pzPollPacketIndex = 1;
                    machine.partnerData.pzPollByteIndex = 0;
                    machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState: (agent) start request partner Pz data, pzPollPacketIndex=1");
                    machine = this.machine;
                    machine.ancManager.commandSender.sendCommand(machine.buildConfigCommand(false, machine.delayMs, 0, machine.agentData.pzPollPacketIndex));
                }
            }

            machine = this.machine;
            DeviceData agent = machine.agentData;
            DeviceData partner = machine.partnerData;
            // isPzParsed and isPzChecked are not set in this class, yet all four flags must be
            // true on each present device before the step can exit.
            boolean agentReady = agent.isRecordSzDone && agent.isPollPzDone && agent.isPzParsed && agent.isPzChecked;
            if (!machine.hasPartner && agentReady
                    || machine.hasPartner && agentReady && partner.isRecordSzDone && partner.isPollPzDone && partner.isPzParsed && partner.isPzChecked) {
                // Exit id 3 leads to currentState, where getSzDataState-style pulling of the
                // recorded Sz data is expected to follow.
                this.exitMsgId = 3;
                machine = this.machine;
                machine.postCommand(machine.currentState);
            }
        } else if (msg.what == 32 || msg.what == 34 || msg.what == 33) {
            this.exitMsgId = 6;
            machine = this.machine;
            machine.postCommand(machine.finalState);
        }

        this.machine.logger.d("AncUserTriggerStateMachine", "RecordSzGetPzDataState msg HANDLED");
        return true;
    }

    /**
     * Restore step. It waits for a 3604 acknowledgement from each device, resets both filter
     * indices to defaultAncIndex, then finishes through finalState.
     */
    private final boolean restoreCoefState(Message msg) {
        synchronized (this) {
            this.machine.logger.d("AncUserTriggerStateMachine", "RestoreCoefState message: " + msg.what);
            if (this.exitMsgId > 0) {
                this.machine.sendMessageCopy(msg);
                this.machine.logger.d("AncUserTriggerStateMachine", "RestoreCoefState _exitMsgID:" + this.exitMsgId);
                return true;
            }

            AncUserTriggerStateMachine machine;
            if (msg.what == 16) {
                AncResponse resp = (AncResponse) msg.obj;
                int raceId = resp.raceId;
                if (raceId != 3604) {
                    this.machine.sendMessageCopy(msg);
                    this.machine.logger.d("AncUserTriggerStateMachine", "Not Response for RestoreCoefState _exitMsgID:" + this.exitMsgId);
                    return true;
                }

                // Any error status sets isAgentConnected (status 14) and leaves at once.
                if (resp.status != 0) {
                    this.machine.isAgentConnected = true;
                    this.exitMsgId = 6;
                    machine = this.machine;
                    machine.postCommand(machine.finalState);
                    return true;
                }

                if (raceId == 3604) {
                    boolean isPartner = resp.isPartner;
                    machine = this.machine;
                    if (isPartner) {
                        machine.partnerData.isRestoreCoefDone = true;
                    } else {
                        machine.agentData.isRestoreCoefDone = true;
                    }

                    // Both devices' ancFilterIndex are reset on each acknowledgement, not only the
                    // acknowledging one, so they always end up equal to defaultAncIndex.
                    DeviceData agent = machine.agentData;
                    int ancIndex = machine.defaultAncIndex;
                    agent.ancFilterIndex = ancIndex;
                    DeviceData partner = machine.partnerData;
                    partner.ancFilterIndex = ancIndex;
                    machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "RestoreCoefState: (%s) isRestoreCoefDone=%s, ancFilterIndex=%d", isPartner ? "partner" : "agent", isPartner ?
                            partner.isRestoreCoefDone : agent.isRestoreCoefDone, !isPartner ? agent.ancFilterIndex : ancIndex));
                }

                machine = this.machine;
                // Exit id 6 is used here too, so the restore step reaches finalState the same way
                // an error would, and finishState relies on its flags to tell the cases apart.
                if (!machine.hasPartner && machine.agentData.isRestoreCoefDone || machine.hasPartner && machine.agentData.isRestoreCoefDone && machine.partnerData.isRestoreCoefDone) {
                    machine.recordState("RestoreCoefDone");
                    this.exitMsgId = 6;
                    machine = this.machine;
                    machine.postCommand(machine.finalState);
                }
            } else if (msg.what == 32 || msg.what == 34 || msg.what == 33) {
                this.exitMsgId = 6;
                machine = this.machine;
                machine.postCommand(machine.finalState);
            }

            this.machine.logger.d("AncUserTriggerStateMachine", "RestoreCoefState msg HANDLED");
            return true;
        }
    }

    /**
     * Update step. It waits for a 3604 acknowledgement from each device, takes the resulting
     * filter index from the reply and then moves to finalState.
     */
    private final boolean updateCoefState(Message msg) {
        synchronized (this) {
            this.machine.logger.d("AncUserTriggerStateMachine", "UpdateCoefState message: " + msg.what);
            if (this.exitMsgId > 0) {
                this.machine.sendMessageCopy(msg);
                this.machine.logger.d("AncUserTriggerStateMachine", "UpdateCoefState _exitMsgID:" + this.exitMsgId);
                return true;
            }

            AncUserTriggerStateMachine machine;
            if (msg.what == 16) {
                AncResponse resp = (AncResponse) msg.obj;
                int raceId = resp.raceId;
                if (raceId != 3604) {
                    this.machine.sendMessageCopy(msg);
                    this.machine.logger.d("AncUserTriggerStateMachine", "Not Response for UpdateCoefState _exitMsgID:" + this.exitMsgId);
                    return true;
                }

                if (resp.status != 0) {
                    this.machine.isAgentConnected = true;
                    this.exitMsgId = 6;
                    machine = this.machine;
                    machine.postCommand(machine.finalState);
                    return true;
                }

                if (raceId == 3604) {
                    byte[] bArr = resp.payload;
                    // Replies shorter than 2 bytes are ignored without setting a done flag, so the
                    // step keeps waiting for a usable one or a message 32 to 34.
                    if (bArr.length >= 2) {
                        boolean isPartner = resp.isPartner;
                        machine = this.machine;
                        if (isPartner) {
                            machine.partnerData.isUpdateCoefDone = true;
                        } else {
                            machine.agentData.isUpdateCoefDone = true;
                        }

                        // Payload byte 1 is the target filter index. The last acknowledgement
                        // received sets it for both devices, so the partner's reply overrides the
                        // agent's.
                        machine.stageIndexTarget = bArr[1];
                        machine.logger.d("AncUserTriggerStateMachine", String.format(Locale.US, "UpdateCoefState: (%s) isUpdateCoefDone=%s, mTargetAncIndex = %d",
                                isPartner ? "partner" : "agent", machine.agentData.isUpdateCoefDone, machine.stageIndexTarget));
                        machine = this.machine;
                        int stageIndex = machine.stageIndexTarget;
                        machine.agentData.ancFilterIndex = stageIndex;
                        machine.partnerData.ancFilterIndex = stageIndex;
                    }
                }

                machine = this.machine;
                // Completion requires every present device's acknowledgement; finishState then
                // reports isCoefUpdating-based status codes for this run.
                if (!machine.hasPartner && machine.agentData.isUpdateCoefDone || machine.hasPartner && machine.agentData.isUpdateCoefDone && machine.partnerData.isUpdateCoefDone) {
                    machine.recordState("UpdateCoefDone");
                    this.exitMsgId = 6;
                    machine = this.machine;
                    machine.postCommand(machine.finalState);
                }
            } else if (msg.what == 32 || msg.what == 34 || msg.what == 33) {
                this.exitMsgId = 6;
                machine = this.machine;
                machine.postCommand(machine.finalState);
            }

            this.machine.logger.d("AncUserTriggerStateMachine", "UpdateCoefState msg HANDLED");
            return true;
        }
    }

    /**
     * Called first in every enter() branch. Resetting exitMsgId to -1 lets a re-entered step
     * handle messages again instead of forwarding them, and stops exit() from sending a stale id.
     */
    public final void logEnter() {
        context.logger.d("AncUserTriggerStateMachine", "enter ".concat(stateName));
        exitMsgId = -1;
    }
}
