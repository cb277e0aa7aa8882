/*
 * Fans device, firmware-update and GATT events out to the listeners registered in one shared
 * concurrent map, with one instance of this class per listener kind. The final type chosen at
 * construction selects the branch in methods that switch on it, and each branch casts the map's
 * values to one concrete class, so the map must hold only values of that class. Most flow-related
 * handlers check whether the flow handler has a running flow, then build an AirohaBaseMsg with a
 * message ID and content and pass it to notifyResult with a status code, or to notifyFlowError.
 * The GATT and host callbacks lock on the manager while they walk the map and route each event to
 * an entry's GattControl or listener. The constructor sets only type, so listenerMap and logger
 * must be assigned before any notify or GATT method is called.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaBatteryInfo;
import com.airoha.sdk.api.message.AirohaDeviceInfoMsg;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.message.AirohaMyBudsInfo;
import com.airoha.sdk.api.message.AirohaMyBudsMsg;
import com.airoha.sdk.api.message.AirohaNvkeyInfo;
import com.airoha.sdk.api.message.AirohaShareModeInfo;
import com.airoha.sdk.api.ota.FotaSettings;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.FotaStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds no registration logic of its own; callers fill the public listenerMap directly, and each
 * public method walks its current values once per event.
 */
public final class MultiListenerMgr {
    /**
     * Chooses the branch in the methods that switch on it; the switches test 1, 2, 5, 6 and 7, and
     * any other value falls into their default branches. Methods without a switch ignore it and
     * cast every value to a single class.
     */
    public final int type;

    /**
     * Records only the branch selector; the map and logger stay null until the owner assigns them.
     */
    public MultiListenerMgr(int type) {
        this.type = type;
    }

    /**
     * Raw map keyed by String names (onHostInitialized2 and onHostPacketReceived2 cast the keys to
     * String); its value class depends on which methods are used: NotifyHandler,
     * DeviceControlImpl, DeviceNotifyCallback, AncControl2, AncDataListener, GattEntry, FotaEntry,
     * DeviceSession, HostStateListener, HostEventListener, FotaListener or ListenerEntry.
     */
    public ConcurrentHashMap listenerMap;

    /**
     * Shared by the manager-level log lines; a null value here makes the first logging call throw.
     */
    public AirohaLogger logger;

    /**
     * Passes only the status byte on: with type 7 the values are treated as DeviceControlImpl,
     * otherwise as DeviceNotifyCallback, and the list argument is not forwarded to either.
     */
    public void notifyAgentStatus(byte b, ArrayList infoList) {
        switch (this.type) {
            case 7:
                Iterator it = this.listenerMap.values().iterator();
                while (it.hasNext()) {
                    AudioControl audioControl = (AudioControl) it.next();
                    if (audioControl != null) {
                        DeviceControlImpl controlImpl = (DeviceControlImpl) audioControl;
                        controlImpl.onAgentStatus(b);
                    }
                }
                return;
            default:
                Iterator it2 = this.listenerMap.values().iterator();
                while (it2.hasNext()) {
                    DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it2.next();
                    if (notifyCallback != null) {
                        notifyCallback.onAgentStatus(b);
                    }
                }
                return;
        }
    }

    /**
     * Has no type switch, so it is meant for a map of DeviceNotifyCallback values; any other value
     * class makes the cast throw ClassCastException.
     */
    public void notifyStatusPair(byte b, byte b2) {
        Iterator it = this.listenerMap.values().iterator();
        while (it.hasNext()) {
            DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it.next();
            if (notifyCallback != null) {
                notifyCallback.onStatusPair(b, b2);
            }
        }
    }

    /**
     * Resolves the voice-assistant index that each bud reports and turns it into a MULTI_AI_STATUS
     * result for the running flow. It relies on the agent reporting before the partner, because
     * the partner branch compares against the agentVaIndex stored by the agent branch. A report
     * from a role that is neither agent nor partner changes nothing.
     */
    public void notifyGetVaIndex(byte role, boolean isSettingExist, byte b) {
        Iterator it = this.listenerMap.values().iterator();
        while (it.hasNext()) {
            Listener2 listener2 = (Listener2) it.next();
            if (listener2 != null) {
                NotifyHandler notifyHandler2 = (NotifyHandler) listener2;
                FlowHandler flowHandler = notifyHandler2.flowHandler;
                flowHandler.logger.d(flowHandler.tag, "function = notifyGetVaIndex");
                FlowHandler flowHandler2 = notifyHandler2.flowHandler;
                RunningFlow runningFlow = flowHandler2.state.runningFlow;
                // Without a running flow the report is only logged, and agentVaIndex is not
                // updated either.
                if (runningFlow == null) {
                    flowHandler2.logger.d(flowHandler2.tag, "state = mRunningFlow is null");
                } else {
                    // The agent answers on its own only when no partner exists; with a partner the
                    // value is kept so the partner's later report can be checked against it.
                    if (role == BudRole.AGENT.getId()) {
                        FlowHandler flowHandler3 = notifyHandler2.flowHandler;
                        if (isSettingExist) {
                            if (!flowHandler3.partnerExisting) {
                                AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                                LogUtil.fillMessage(airohaBaseMsg, AirohaMessageID.MULTI_AI_STATUS, b);
                                notifyHandler2.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
                            }
                            // Stored whether or not a result was sent, so a two-bud flow can
                            // compare the partner's answer with this value.
                            notifyHandler2.flowHandler.agentVaIndex = b;
                        } else {
                            flowHandler3.logger.d(flowHandler3.tag, "notifyGetVaIndex: Agent doesn't exist AI setting.");
                        }
                    } else {
                        // Example: the agent stored 2, then the partner reports 2 and the flow
                        // succeeds with content 2; if the partner reports 3 instead, the flow ends
                        // with the "different AI setting" error, and a partner without a setting
                        // also ends the flow with an error.
                        if (role == BudRole.PARTNER.getId()) {
                            FlowHandler flowHandler4 = notifyHandler2.flowHandler;
                            if (isSettingExist) {
                                if (b == flowHandler4.agentVaIndex) {
                                    AirohaBaseMsg airohaBaseMsg2 = new AirohaBaseMsg();
                                    LogUtil.fillMessage(airohaBaseMsg2, AirohaMessageID.MULTI_AI_STATUS, b);
                                    notifyHandler2.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg2);
                                } else {
                                    FlowHandler flowHandler5 = notifyHandler2.flowHandler;
                                    flowHandler5.logger.d(flowHandler5.tag, "notifyGetVaIndex: Agent and Partner have the different AI setting.");
                                    FlowHandler flowHandler6 = notifyHandler2.flowHandler;
                                    flowHandler6.notifyFlowError(flowHandler6.state.runningFlow, "Agent and Partner have the different AI setting.");
                                }
                            } else {
                                flowHandler4.logger.d(flowHandler4.tag, "notifyGetVaIndex: Partner doesn't exist AI setting.");
                                FlowHandler flowHandler7 = notifyHandler2.flowHandler;
                                flowHandler7.notifyFlowError(flowHandler7.state.runningFlow, "Partner doesn't exist AI setting.");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports the on/off state of the in-ear sensor. Type 5 answers the running flow with an
     * AUTO_PAUSE message, type 6 forwards to AncControl2, and the default branch forwards to
     * DeviceNotifyCallback.
     */
    public void notifyIrOnOff(byte state) {
        Iterator iterator;
        Object obj;
        switch (type) {
            case 5:
                iterator = listenerMap.values().iterator();
                while (iterator.hasNext()) {
                    Listener2 listener = (Listener2) iterator.next();
                    if (listener != null) {
                        final NotifyHandler handler = ((NotifyHandler) listener);
                        FlowHandler this_flowHandler = handler.flowHandler;

                        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                        airohaBaseMsg.setMessageId(AirohaMessageID.AUTO_PAUSE);
                        // A state of -1 marks failure and leaves the message without content. Any
                        // other byte is turned into a boolean, so 1 becomes true and 0 becomes
                        // false. Unlike other type 5 handlers, this branch does not check for a
                        // running flow before calling notifyResult.
                        if (state == -1) {
                            this_flowHandler.notifyResult(AirohaStatusCode.STATUS_FAIL, airohaBaseMsg);
                        } else {
                            airohaBaseMsg.setMsgContent(state != 0);
                            this_flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
                        }
                    }
                }
                return;
            case 6:
                logger.d("AirohaMmiListenerMgr", "notifyIrOnOff: " + state);
                iterator = listenerMap.values().iterator();
                while (iterator.hasNext()) {
                    obj = iterator.next();
                    if (obj != null) {
                        AncControl2 control2 = (AncControl2) obj;
                        control2.onIrOnOff(state);
                    }
                }
                return;
            default:
                logger.d("AirohaMmiListenerMgr", "notifyIrOnOff: " + state);
                iterator = listenerMap.values().iterator();
                while (iterator.hasNext()) {
                    obj = iterator.next();
                    if (obj != null) {
                        DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) obj;
                        notifyCallback.onIrOnOff(state);
                    }
                }
                return;
        }
    }

    /**
     * Answers an NVKEY read for the running DeviceControlImpl flow; b is the responding role, b2
     * the status byte, s the key id and bArr the payload handed to AirohaNvkeyInfo.
     */
    public void notifyNvkeyResponse(byte b, byte b2, short s, byte[] bArr) {
        Iterator iterator = listenerMap.values().iterator();
        while (iterator.hasNext()) {
            AudioControl audioControl = (AudioControl) iterator.next();
            if (audioControl != null) {
                DeviceControlImpl controlImpl = (DeviceControlImpl) audioControl;
                if (controlImpl.deviceState.runningFlow == null) {
                    AirohaLogger airohaLogger = controlImpl.logger;
                    String str = controlImpl.tag;
                    airohaLogger.d(str, "state = mRunningFlow is null");
                } else {
                    AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                    airohaBaseMsg.setMessageId(AirohaMessageID.NVKEY_RESP_NVID);
                    // The first AirohaNvkeyInfo argument is the agent-role test flipped by
                    // roleSwitched. Example: b equal to the agent id with roleSwitched false gives
                    // true; the same b with roleSwitched true gives false, so the report is
                    // attributed to the other bud.
                    airohaBaseMsg.setMsgContent(new AirohaNvkeyInfo((b == BudRole.AGENT.getId()) != controlImpl.roleSwitched, s, bArr));
                    // Only a status byte of 0 counts as success; every other value, including
                    // negative bytes, is sent as STATUS_FAIL with the same message.
                    controlImpl.sendResult(b2 == 0 ? AirohaStatusCode.STATUS_SUCCESS : AirohaStatusCode.STATUS_FAIL, airohaBaseMsg);
                }
            }
        }
    }

    /**
     * Logs the state and then casts every value straight to NotifyHandler, so this method needs a
     * map of NotifyHandler values whatever the type.
     */
    public void notifyPairingModeState(byte b) {
        logger.d("AirohaMmiListenerMgr", "notifyPairingModeState: state= " + b);
        Iterator it = this.listenerMap.values().iterator();
        while (it.hasNext()) {
            Listener2 listener2 = (Listener2) it.next();
            if (listener2 != null) {
                ((NotifyHandler) listener2).onPairingModeState(b);
            }
        }
    }

    /**
     * Records whether the partner bud is present, then answers a pending TWS status query. The
     * flag is written even when no flow is running, so later battery, device-info, voice-assistant
     * and key-map handlers see the current value.
     */
    public void notifyPartnerIsExisting(boolean isExit) {
        Iterator iterator = listenerMap.values().iterator();
        while (iterator.hasNext()) {
            Listener2 listener = (Listener2) iterator.next();
            if (listener != null) {
                NotifyHandler handler = ((NotifyHandler) listener);
                FlowHandler this_flowHandler = handler.flowHandler;
                RunningFlow runningFlow;

                this_flowHandler.logger.d(this_flowHandler.tag, "function = notifyPartnerIsExisting");
                // The handler's flag is set first and then copied into the shared device state, so
                // both views agree before any result is built from them.
                handler.flowHandler.partnerExisting = isExit;
                this_flowHandler.state.setPartnerExisting(this_flowHandler.partnerExisting);

                this_flowHandler = handler.flowHandler;

                if (this_flowHandler.state.runningFlow == null) {
                    this_flowHandler.logger.d(this_flowHandler.tag, "state = mRunningFlow is null");
                } else {
                    runningFlow = this_flowHandler.state.runningFlow;
                    // Only a GET_TWS_CONNECT_STATUS flow gets a TWS_STATUS result here; any other
                    // running flow is left untouched and waits for its own response.
                    if (runningFlow.command == FlowCommand.GET_TWS_CONNECT_STATUS) {
                        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                        airohaBaseMsg.setMessageId(AirohaMessageID.TWS_STATUS);
                        airohaBaseMsg.setMsgContent(handler.flowHandler.partnerExisting);
                        handler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
                    }
                }
            }
        }
    }

    /**
     * Turns per-bud transfer progress into one overall percentage and forwards it through
     * updateProgress. Type 2 works on DeviceSession values and their Ab1562FotaControl, with
     * several TWS mappings; the default branch works on FotaEntry values and their
     * Ab155xFotaControl with a simpler split in halves.
     */
    public void notifyProgressChanged(int progress, BudRole budRole) {
        switch (type) {
            case 2:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    DeviceSession deviceSession = (DeviceSession) it.next();
                    if (deviceSession != null) {
                        // The role's ordinal is what gets logged and compared with
                        // BudRole.PARTNER.getId() below.
                        int ordinal = budRole.ordinal();
                        Ab1562FotaControl fotaControl = deviceSession.control;
                        AirohaLogger controlLogger = fotaControl.logger;
                        controlLogger.d("AB1562FotaControl", LogUtil.formatPair(ordinal, progress, "function = onProgressChanged: role: ", "; progress: "));
                        // Reports of exactly 0 or 100, and any report while fotaSettings is null,
                        // fall through to the "skip this progress update" log and do not change
                        // the stored progress.
                        if (progress != 0 && progress != 100) {
                            FotaSettings fotaSettings = fotaControl.fotaSettings;
                            if (fotaSettings != null) {
                                // In background mode a report of 50 is dropped with no log line,
                                // unlike the other skipped reports.
                                if (fotaSettings.isBackgroundFOTA() && progress == 50) {
                                    continue;
                                }
                                // Without TWS the raw value is stored and shown unchanged, e.g. a
                                // report of 37 shows 37.
                                if (!fotaControl.twsMode) {
                                    fotaControl.progress = progress;
                                    fotaControl.updateProgress(progress);
                                    continue;
                                }
                                if (fotaControl.hasPartner) {
                                    // With an active partner the range is split by role, and
                                    // integer division truncates toward zero. Partner: 50 gives
                                    // 75, 80 gives 15 + 75 = 90. Agent: 50 gives 50, 80 gives 65,
                                    // and 20 gives -15 + 50 = 35.
                                    if (fotaControl.partnerActive) {
                                        if (ordinal == BudRole.PARTNER.getId()) {
                                            if (progress == 50) {
                                                fotaControl.progress = 75;
                                            } else {
                                                fotaControl.progress = ((progress - 50) / 2) + 75;
                                            }
                                        } else if (progress == 50) {
                                            fotaControl.progress = progress;
                                        } else {
                                            fotaControl.progress = ((progress - 50) / 2) + 50;
                                        }
                                    } else if (fotaControl.progress != 50) {
                                        fotaControl.progress = progress / 2;
                                        if (ordinal == BudRole.PARTNER.getId()) {
                                            fotaControl.progress += 25;
                                        }
                                    }
                                } else {
                                    // With no partner the agent fills 0 to 50 and the partner 50
                                    // to 100: a report of 60 gives 30 for the agent and 80 for the
                                    // partner.
                                    fotaControl.progress = progress / 2;
                                    if (ordinal == BudRole.PARTNER.getId()) {
                                        fotaControl.progress += 50;
                                    }
                                }
                                // Whichever TWS branch ran, the value shown is the one just stored
                                // in the control.
                                fotaControl.updateProgress(fotaControl.progress);
                                continue;
                            }
                        }
                        controlLogger.d("AB1562FotaControl", "state = skip this progress update!");
                    }
                }
                return;
            default:
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    // The default branch halves progress in TWS mode and adds 50 in the partner
                    // stage; the role argument is read but does not affect the result.
                    FotaEntry fotaEntry = (FotaEntry) it2.next();
                    if (fotaEntry != null) {
                        budRole.ordinal();
                        Ab155xFotaControl fotaControl2 = fotaEntry.control;
                        fotaControl2.progress = progress;
                        int shown;
                        // Example: in TWS mode the partner stage reports 100, giving 50 + 50 = 100
                        // stored in the control and 99 shown; a non-TWS report of 60 stores 60 and
                        // shows 59. The one-lower adjustment touches only the shown value, not the
                        // stored one.
                        if (fotaControl2.twsMode) {
                            shown = progress / 2;
                            fotaControl2.progress = shown;
                            if (fotaControl2.partnerStage) {
                                shown += 50;
                                fotaControl2.progress = shown;
                            }
                        } else {
                            shown = progress;
                        }
                        // Values above half are reported one lower.
                        if (shown > 50) {
                            shown--;
                        }
                        fotaControl2.updateProgress(shown);
                    }
                }
                return;
        }
    }

    /**
     * Converts the status byte into an enabled flag, with 0 meaning enabled and any other value
     * disabled, and passes it with b to the listener class chosen by type: NotifyHandler for 5,
     * DeviceControlImpl for 7, DeviceNotifyCallback otherwise.
     */
    public void notifyEnableState(byte b, byte b2) {
        switch (type) {
            case 5:
                for (Listener2 listener2 : (Collection<Listener2>) listenerMap.values()) {
                    if (listener2 != null) {
                        if (b2 == 0) {
                            ((NotifyHandler) listener2).onEnableState(true, b);
                        } else {
                            ((NotifyHandler) listener2).onEnableState(false, b);
                        }
                    }
                }
                return;
            case 7:
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    AudioControl audioControl = (AudioControl) it2.next();
                    if (audioControl != null) {
                        if (b2 == 0) {
                            ((DeviceControlImpl) audioControl).onEnableState(true, b);
                        } else {
                            ((DeviceControlImpl) audioControl).onEnableState(false, b);
                        }
                    }
                }
                return;
            default:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it.next();
                    if (notifyCallback != null) {
                        if (b2 == 0) {
                            notifyCallback.onEnableState(true, b);
                        } else {
                            notifyCallback.onEnableState(false, b);
                        }
                    }
                }
                return;
        }
    }

    /**
     * Answers a DSP resume request for the running DeviceControlImpl flow; the content is the role
     * test flipped by roleSwitched, the same derivation as the NVKEY response, and a status byte
     * of 0 alone means success.
     */
    public void notifyDspResume(byte b, byte b2) {
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AudioControl audioControl = (AudioControl) it.next();
            if (audioControl != null) {
                DeviceControlImpl controlImpl = (DeviceControlImpl) audioControl;
                if (controlImpl.deviceState.runningFlow == null) {
                    AirohaLogger airohaLogger2 = controlImpl.logger;
                    String str2 = controlImpl.tag;
                    airohaLogger2.d(str2, "state = mRunningFlow is null");
                } else {
                    AirohaBaseMsg airohaBaseMsg2 = new AirohaBaseMsg();
                    airohaBaseMsg2.setMessageId(AirohaMessageID.DSP_RESUME);
                    airohaBaseMsg2.setMsgContent((b == BudRole.AGENT.getId()) != controlImpl.roleSwitched);
                    controlImpl.sendResult(b2 == 0 ? AirohaStatusCode.STATUS_SUCCESS : AirohaStatusCode.STATUS_FAIL, airohaBaseMsg2);
                }
            }
        }
    }

    /**
     * With type 5 both status branches do the same thing, logging when no flow is running, and
     * neither sends a result; the default branch calls onFlowState with no arguments whatever the
     * status byte is.
     */
    public void notifyFlowState(byte b, byte b2) {
        switch (type) {
            case 5:
                for (Listener2 listener2 : (Collection<Listener2>) listenerMap.values()) {
                    if (listener2 != null) {
                        if (b2 == 0) {
                            FlowHandler flowHandler = ((NotifyHandler) listener2).flowHandler;
                            if (flowHandler.state.runningFlow == null) {
                                flowHandler.logger.d(flowHandler.tag, "state = mRunningFlow is null");
                            }
                        } else {
                            FlowHandler flowHandler2 = ((NotifyHandler) listener2).flowHandler;
                            if (flowHandler2.state.runningFlow == null) {
                                flowHandler2.logger.d(flowHandler2.tag, "state = mRunningFlow is null");
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it.next();
                    if (notifyCallback != null) {
                        if (b2 == 0) {
                            notifyCallback.onFlowState();
                        } else {
                            notifyCallback.onFlowState();
                        }
                    }
                }
                return;
        }
    }

    /**
     * Both status branches call the same onStateReset, so the status byte does not change what
     * listeners receive; type 7 targets DeviceControlImpl and other types DeviceNotifyCallback.
     */
    public void notifyStateReset(byte b, byte b2) {
        switch (type) {
            case 7:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    AudioControl audioControl = (AudioControl) it.next();
                    if (audioControl != null) {
                        if (b2 == 0) {
                            DeviceControlImpl controlImpl = (DeviceControlImpl) audioControl;
                            controlImpl.onStateReset();
                        } else {
                            DeviceControlImpl controlImpl2 = (DeviceControlImpl) audioControl;
                            controlImpl2.onStateReset();
                        }
                    }
                }
                return;
            default:
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it2.next();
                    if (notifyCallback != null) {
                        if (b2 == 0) {
                            notifyCallback.onStateReset();
                        } else {
                            notifyCallback.onStateReset();
                        }
                    }
                }
                return;
        }
    }

    /**
     * Completes a set-share-mode flow: status 0 sends a SHARE_MODE_STATE success carrying
     * STATE_SET_SUCCESS, and any other status ends the flow with an error that includes the status
     * in hex.
     */
    public void notifySetShareModeStatus(byte b) {
        logger.d("AirohaMmiListenerMgr", "notifySetShareModeStatus: status= " + b);
        Iterator iterator3 = listenerMap.values().iterator();
        while (iterator3.hasNext()) {
            Listener2 listener2 = (Listener2) iterator3.next();
            if (listener2 != null) {
                FlowHandler f2 = ((NotifyHandler) listener2).flowHandler;
                f2.logger.d(f2.tag, "function = notifySetShareModeStatus: " + b);
                RunningFlow runningFlow = f2.state.runningFlow;
                if (runningFlow == null) {
                    f2.logger.d(f2.tag, "state = mRunningFlow is null");
                } else if (b != 0) {
                    f2.notifyFlowError(runningFlow, "Failed to set share mode: status= " + ByteUtil.toHexString(b));
                } else {
                    AirohaShareModeInfo shareModeInfo = new AirohaShareModeInfo(AirohaShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
                    AirohaBaseMsg m = new AirohaBaseMsg();
                    m.setMessageId(AirohaMessageID.SHARE_MODE_STATE);
                    m.setMsgContent(shareModeInfo);
                    f2.notifyResult(AirohaStatusCode.STATUS_SUCCESS, m);
                }
            }
        }
    }

    /**
     * For type 5 this only logs, in either status branch, and sends no result; the default branch
     * calls onSetVaIndex with no arguments.
     */
    public void notifySetVaIndex(byte b, byte b2) {
        switch (type) {
            case 5:
                for (Listener2 listener2 : (Collection<Listener2>) listenerMap.values()) {
                    if (listener2 != null) {
                        if (b2 == 0) {
                            FlowHandler flowHandler3 = ((NotifyHandler) listener2).flowHandler;
                            flowHandler3.logger.d(flowHandler3.tag, "function = notifySetVaIndex");
                            if (flowHandler3.state.runningFlow == null) {
                                flowHandler3.logger.d(flowHandler3.tag, "state = mRunningFlow is null");
                            }
                        } else {
                            FlowHandler flowHandler4 = ((NotifyHandler) listener2).flowHandler;
                            flowHandler4.logger.d(flowHandler4.tag, "function = notifySetVaIndex");
                            if (flowHandler4.state.runningFlow == null) {
                                flowHandler4.logger.d(flowHandler4.tag, "state = mRunningFlow is null");
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it.next();
                    if (notifyCallback != null) {
                        if (b2 == 0) {
                            notifyCallback.onSetVaIndex();
                        } else {
                            notifyCallback.onSetVaIndex();
                        }
                    }
                }
                return;
        }

    }

    /**
     * Hands the raw characteristic bytes to each entry's transport for parsing. Unlike the other
     * GATT callbacks it does not lock on the manager, and it casts every value to GattEntry
     * without a null check.
     */
    public void onGattCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        Iterator it = listenerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            GattEntry e = (GattEntry) entry.getValue();
            GattControl gattControl = e.gattControl;
            GattControl.logger.d(gattControl.tag, "function = onGattCharacteristicChanged");
            gattControl.transport.onDataReceived(characteristic.getValue());
        }
    }

    /**
     * Reports a share-mode state change. Type 5 stores the state in the flow handler and sends
     * SHARE_MODE_STATE; other types forward the byte to AncControl2.
     */
    public void notifyShareModeState(byte b) {
        switch (type) {
            case 5:
                logger.d("AirohaMmiListenerMgr", "notifyShareModeState: state= " + b);
                for (Listener2 listener2 : (Collection<Listener2>) listenerMap.values()) {
                    if (listener2 != null) {
                        NotifyHandler notifyHandler2 = (NotifyHandler) listener2;

                        FlowHandler flowHandler = notifyHandler2.flowHandler;
                        flowHandler.logger.d(flowHandler.tag, "function = notifyShareModeState: state: " + b);
                        // Stored before the message is built, so the flow handler holds the latest
                        // state even if delivery fails later.
                        notifyHandler2.flowHandler.shareModeState = b;

                        AirohaShareModeInfo airohaShareModeInfo = new AirohaShareModeInfo(b);
                        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                        airohaBaseMsg.setMessageId(AirohaMessageID.SHARE_MODE_STATE);
                        airohaBaseMsg.setMsgContent(airohaShareModeInfo);

                        FlowHandler flowHandler2 = notifyHandler2.flowHandler;
                        // Without a running flow the message still goes out through
                        // notifyWithoutFlow, so a state change that no request asked for still
                        // reaches the app.
                        if (flowHandler2.state.runningFlow == null) {
                            flowHandler2.logger.d(flowHandler2.tag, "state = mRunningFlow is null");
                            notifyHandler2.flowHandler.notifyWithoutFlow(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
                        } else {
                            flowHandler2.notifyResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
                        }
                    }
                }
                return;
            default:
                logger.d("AirohaMmiListenerMgr", "notifyShareModeState: state= " + b);
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    AncControl2 ancControl2 = (AncControl2) it.next();
                    if (ancControl2 != null) {
                        ancControl2.onShareModeState(b);
                    }
                }
                return;
        }
    }

    /**
     * Forwards the short value unchanged to every AncControl2.
     */
    public void notifyStatusValue(short value) {
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncControl2 ancControl2 = (AncControl2) it.next();
            if (ancControl2 != null) {
                ancControl2.onStatusValue(value);
            }
        }
    }

    /**
     * Locks on this manager, so GATT callbacks that take the same lock run one at a time, then
     * posts message 12 to each GattControl's handler through postMessage. The device address is
     * read for the log line, so gatt2 must not be null.
     */
    public void onGattConnected(BluetoothGatt gatt2) {
        synchronized (this) {
            logger.d("GattListenerMgr", "state = onGattConnected: " + gatt2.getDevice().getAddress());
            Set<Map.Entry> entrySet = listenerMap.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                GattEntry e2 = (GattEntry) e.getValue();
                GattControl gattControl = e2.gattControl;
                GattControl.logger.d(gattControl.tag, "function = onGattConnected");
                Message obtain = Message.obtain(gattControl.handler, 12);
                gattControl.postMessage(obtain);
            }
        }
    }

    /**
     * Same pattern as onGattConnected but with message 22, so each control learns of the
     * disconnect on its own handler thread and not on the Bluetooth callback thread.
     */
    public void onGattDisconnected(BluetoothGatt gatt2) {
        synchronized (this) {
            logger.d("GattListenerMgr", "state = onGattDisconnected: " + gatt2.getDevice().getAddress());
            Set<Map.Entry> entrySet = listenerMap.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                GattEntry e2 = (GattEntry) e.getValue();
                GattControl gattControl = e2.gattControl;
                GattControl.logger.d(gattControl.tag, "function = onGattDisconnected");
                Message obtain = Message.obtain(gattControl.handler, 22);
                gattControl.postMessage(obtain);
            }
        }
    }

    public void notifyStringEvent(String str, int i, byte b) {
        // No registered listener handles this event.
        for (ListenerEntry listenerEntry : (Collection<ListenerEntry>) listenerMap.values()) {
        }
    }

    /**
     * Mirrors notifyDspResume for a DSP_SUSPEND result: the content is the role test flipped by
     * roleSwitched, and status 0 means success.
     */
    public void notifyDspSuspend(byte b, byte b2) {
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AudioControl audioControl = (AudioControl) it.next();
            if (audioControl != null) {
                DeviceControlImpl controlImpl = (DeviceControlImpl) audioControl;
                if (controlImpl.deviceState.runningFlow == null) {
                    controlImpl.logger.d(controlImpl.tag, "state = mRunningFlow is null");
                } else {
                    AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                    airohaBaseMsg.setMessageId(AirohaMessageID.DSP_SUSPEND);
                    airohaBaseMsg.setMsgContent((b == BudRole.AGENT.getId()) != controlImpl.roleSwitched);
                    controlImpl.sendResult(b2 == 0 ? AirohaStatusCode.STATUS_SUCCESS : AirohaStatusCode.STATUS_FAIL, airohaBaseMsg);
                }
            }
        }
    }

    /**
     * Reports the touch-control state. Type 5 answers the running flow with a TOUCH_STATUS message
     * whose content is the byte widened to int; other types forward the byte to AncControl2.
     */
    public void notifyTouchOnOff(final byte b) {
        Iterator it;
        Object next;
        switch (type) {
            case 5:
                logger.d("AirohaMmiListenerMgr", "notifyTouchOnOff: " + b);
                it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    Listener2 listener2 = (Listener2) it.next();
                    if (listener2 != null) {
                        NotifyHandler notifyHandler2 = (NotifyHandler) listener2;
                        FlowHandler flowHandler = notifyHandler2.flowHandler;
                        try {
                            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                            airohaBaseMsg.setMessageId(AirohaMessageID.TOUCH_STATUS);
                            airohaBaseMsg.setMsgContent((int) b);
                            // A byte of -1 is sent as STATUS_FAIL, and the message still carries
                            // -1 as its content.
                            if (b == -1) {
                                flowHandler.notifyResult(AirohaStatusCode.STATUS_FAIL, airohaBaseMsg);
                            } else {
                                flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
                            }
                        } catch (Exception e) {
                            // An exception while building or sending the result is logged and
                            // turned into a flow error, so one failing handler does not stop the
                            // loop over the remaining listeners.
                            flowHandler.logger.e(e);
                            flowHandler.notifyFlowError(flowHandler.state.runningFlow, "notifyTouchOnOff got exception");
                        }
                    }
                }
                break;

            default:
                logger.d("AirohaMmiListenerMgr", "notifyTouchOnOff: " + b);
                it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    next = it.next();
                    if (next != null) {
                        AncControl2 ancControl2 = (AncControl2) next;
                        ancControl2.onTouchOnOff(b);
                    }
                }
                break;

        }
    }

    /**
     * Handles the end of an image transfer. Type 2 chooses a final percentage and decides whether
     * the partner bud still needs its turn; the default branch goes straight to 100 and the reboot
     * status.
     */
    public void notifyTransferCompleted() {
        switch (type) {
            case 2:
                logger.d("AirohaFotaExListenerMgr", "TransferCompleted");
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    DeviceSession deviceSession = (DeviceSession) it.next();
                    if (deviceSession != null) {
                        Ab1562FotaControl fotaControl = deviceSession.control;
                        AirohaLogger controlLogger = fotaControl.logger;
                        DeviceState deviceState = fotaControl.deviceState;
                        controlLogger.d("AB1562FotaControl", "function = onTransferCompleted");
                        // Nothing happens unless settings exist and the device state still marks
                        // the update as running, so a late or repeated completion after the update
                        // has stopped is ignored.
                        if (fotaControl.fotaSettings != null && deviceState.fotaRunning) {
                            // With a partner, the shown value is 100 only when the version strings
                            // match the constants tested here, otherwise 50; with no partner it is
                            // 100.
                            if (fotaControl.hasPartner) {
                                if (!fotaControl.twsMode) {
                                    if (fotaControl.versionInfo.version.equals("02 22")) {
                                        fotaControl.updateProgress(100);
                                    } else {
                                        fotaControl.updateProgress(50);
                                    }
                                } else if (fotaControl.twsVersionInfo.agentVersion.equals("03 22")
                                        && fotaControl.twsVersionInfo.partnerVersion.equals("03 22")) {
                                    fotaControl.updateProgress(100);
                                } else {
                                    fotaControl.updateProgress(50);
                                }
                            } else {
                                fotaControl.updateProgress(100);
                            }
                            // With a partner that is not yet updated and foreground mode, a
                            // SessionTask thread starts the next stage and the loop moves on
                            // without marking a reboot; otherwise the update is marked finished
                            // and moves to STATUS_REBOOT.
                            if (fotaControl.hasPartner && !fotaControl.partnerUpdated && !fotaControl.fotaSettings.isBackgroundFOTA()) {
                                new Thread(new SessionTask(deviceSession, 0)).start();
                                continue;
                            }
                            deviceState.fotaRunning = false;
                            deviceState.fotaStatus = FotaStatus.STATUS_REBOOT;
                            fotaControl.updateStatus(deviceState.fotaStatus);
                        }
                    }
                }
                return;
            default:
                logger.d("AirohaFotaExListenerMgr", "TransferCompleted");
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    FotaEntry fotaEntry = (FotaEntry) it2.next();
                    if (fotaEntry != null) {
                        Ab155xFotaControl fotaControl2 = fotaEntry.control;
                        fotaControl2.logger.d("AB155xFotaControl", "function = onTransferCompleted");
                        // The default branch does not split by bud: it shows 100, clears the
                        // running flag and reports STATUS_REBOOT in that order, so listeners see
                        // the progress before the status.
                        fotaControl2.updateProgress(100);
                        DeviceState deviceState2 = fotaControl2.deviceState;
                        deviceState2.fotaRunning = false;
                        deviceState2.fotaStatus = FotaStatus.STATUS_REBOOT;
                        fotaControl2.updateStatus(deviceState2.fotaStatus);
                    }
                }
                return;
        }
    }

    /**
     * Only stores which side the agent is on in each Ab1562FotaControl; no listener is called.
     */
    public void notifyAgentChannelReceived(boolean flag) {
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            DeviceSession deviceSession = (DeviceSession) it.next();
            if (deviceSession != null) {
                Ab1562FotaControl fotaControl = deviceSession.control;
                fotaControl.logger.d("AB1562FotaControl", "function = onAgentChannelReceived: isRightSide: " + flag);
                fotaControl.isRightSide = flag;
            }
        }

    }

    /**
     * Passes the message id and payload untouched to every AncDataListener; the payload's class
     * depends on the caller.
     */
    public void notifyEventData(int msgId, Object obj) {
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onEventData(msgId, obj);
            }
        }
    }

    /**
     * Forwards the role and wind-detection status bytes unchanged; as with the other adaptive-ANC
     * and detection methods below, it logs once and casts values to AncDataListener.
     */
    public void notifyWindDetectionStatus(byte role, byte status) {
        logger.d("AirohaAncListenerMgr", "notifyWindDetectionStatus");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onWindDetectionStatus(role, status);
            }
        }
    }

    /**
     * Has no type switch and forwards both ints to DeviceNotifyCallback values.
     */
    public void notifyIntPair(int i1, int i2) {
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it.next();
            if (notifyCallback != null) {
                notifyCallback.onIntPair(i1, i2);
            }
        }
    }

    public void notifyAdaptiveEqDetectionStatus(byte role, byte status) {
        logger.d("AirohaAncListenerMgr", "notifyAdaptiveEqDetectionStatus");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onAdaptiveEqDetectionStatus(role, status);
            }
        }
    }

    public void notifyAdaptiveEqIndex(BudRole role, byte state) {
        logger.d("AirohaAncListenerMgr", "notifyAdaptiveEqIndex");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onAdaptiveEqIndex(role, state);
            }
        }
    }

    /**
     * Unlike the other GATT callbacks this delegates to the entry itself, passing the failure code
     * to GattEntry.onGattFailed under the manager lock.
     */
    public void onGattFailed(BluetoothGatt gatt2, int i) {
        synchronized (this) {
            logger.d("GattListenerMgr", "state = onGattFailed: " + gatt2.getDevice().getAddress());
            Set<Map.Entry> entrySet = listenerMap.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                GattEntry e2 = (GattEntry) e.getValue();
                e2.onGattFailed(i);
            }
        }

    }

    public void notifyAdaptiveEqOutOfEarDetectionStatus(BudRole role, byte state) {
        logger.d("AirohaAncListenerMgr", "notifyAdaptiveEqOutOfEarDetectionStatus");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onAdaptiveEqOutOfEarDetectionStatus(role, state);
            }
        }
    }

    /**
     * Caps each transport's maximum payload at the new MTU minus the header, and lowers it only.
     */
    public void onGattMtuChanged(BluetoothGatt gatt2, int i) {
        synchronized (this) {
            logger.d("GattListenerMgr", "state = onGattMtuChanged: " + gatt2.getDevice().getAddress());
            Set<Map.Entry> entrySet = listenerMap.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                GattEntry e2 = (GattEntry) e.getValue();
                GattControl gattControl = e2.gattControl;
                GattControl.logger.d(gattControl.tag, "function = onGattMtuChanged: " + i);
                // ATT header takes 3 bytes of the MTU
                int i2 = i - 3;
                GattState gattState = (GattState) gattControl.transport.state;
                // Example: an MTU of 23 gives 20, so a stored maximum of 256 drops to 20; a later
                // MTU of 517 gives 514, which is larger than 20 and leaves the maximum at 20.
                if (i2 < gattState.maxPayloadSize) {
                    gattState.maxPayloadSize = i2;
                }
            }
        }
    }

    /**
     * Only logs the discovery for each entry; the per-entry work happens in the later GATT
     * callbacks.
     */
    public void onGattServicesDiscovered() {
        synchronized (this) {
            Set<Map.Entry> entrySet = listenerMap.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                GattEntry e2 = (GattEntry) e.getValue();
                GattControl.logger.d(e2.gattControl.tag, "function = onGattServicesDiscovered");
            }
        }
    }

    public void notifyAdaptiveEqSuspendUpdateStatus(byte b, byte b2) {
        logger.d("AirohaAncListenerMgr", "notifyAdaptiveEqSuspendUpdateStatus");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onAdaptiveEqSuspendUpdateStatus(b, b2);
            }
        }
    }

    public void notifyAdvancedPassthroughOnOff(byte b) {
        logger.d("AirohaMmiListenerMgr", "notifyAdvancedPassthroughOnOff: " + b);
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncControl2 ancControl2 = (AncControl2) it.next();
            if (ancControl2 != null) {
                ancControl2.onAdvancedPassthroughOnOff(b);
            }
        }
    }

    /**
     * Converts the timeout into host error 3020 raised through the host-state manager held by each
     * transport's GattState; the task name is used only in the log.
     */
    public void onGattTaskTimeout(String str) {
        synchronized (this) {
            Set<Map.Entry> entrySet = listenerMap.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                GattEntry e2 = (GattEntry) e.getValue();
                GattControl gattControl = e2.gattControl;
                GattControl.logger.d(gattControl.tag, "function = onGattTaskTimeout: " + str);
                GattState gattState = (GattState) gattControl.transport.state;
                gattState.hostStateListenerMgr.onHostError2(3020);
            }
        }
    }

    /**
     * Sends message 32 directly with handler.sendMessage, and skips a control whose handler is
     * still null instead of failing.
     */
    public void onGattTxRxInitialized() {
        synchronized (this) {
            Set<Map.Entry> entrySet = listenerMap.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                GattEntry e2 = (GattEntry) e.getValue();
                GattControl gattControl = e2.gattControl;
                GattControl.logger.d(gattControl.tag, "function = onGattTxRxInitialized");
                Handler handler = gattControl.handler;
                if (handler == null) {
                    continue;
                }
                handler.sendMessage(Message.obtain(handler, 32));
            }
        }
    }

    /**
     * Copies the reported ANC values into the flow handler's settings while a flow is running,
     * without sending a result; a later WriteNV response can send these settings. The gain is
     * stored as hundredths: s = 250 becomes 2.5 and s = -50 becomes -0.5.
     */
    public void notifyAncStatus(byte by, short s) {
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            Listener2 listener2 = (Listener2) it.next();
            if (listener2 != null) {
                FlowHandler flowHandler = ((NotifyHandler) listener2).flowHandler;
                AirohaAncSettings ancSettings = flowHandler.ancSettings;
                flowHandler.logger.d(flowHandler.tag, "function = notifyAncStatus");
                if (flowHandler.state.runningFlow == null) {
                    flowHandler.logger.d(flowHandler.tag, "state = mRunningFlow is null");
                } else {
                    ancSettings.setAncGain(((double) s) / 100.0);
                    ancSettings.setAncPassthruFilter(by);
                }
            }
        }
    }

    /**
     * Tells each entry's transport that the link is waiting to be ready, under the manager lock
     * like the other GATT callbacks.
     */
    public void onGattWaitingReady() {
        synchronized (this) {
            Set<Map.Entry> entrySet = listenerMap.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                GattEntry e2 = (GattEntry) e.getValue();
                GattControl gattControl = e2.gattControl;
                GattControl.logger.d(gattControl.tag, "function = onGattWaitingReady");
                gattControl.transport.onWaitingReady();
            }
        }
    }

    /**
     * Looks up the text for the error type and reports it through notifyAppListenerError, where
     * the text is only logged.
     */
    public void notifyStageError(FotaCommandType fotaCommandType, FotaErrorType fotaErrorType) {
        String b = FotaErrorTexts.describe(fotaErrorType);
        notifyAppListenerError(fotaCommandType, fotaErrorType, b);
    }

    /**
     * Logs before taking the lock and then calls onHostError on every value as a
     * HostStateListener; the lock keeps this call from running at the same time as other methods
     * that lock on this manager.
     */
    public void onHostError2(final int errorCode) {
        logger.d("HostStateListenerMgr", "function = onHostError: " + errorCode);
        synchronized (this) {
            Iterator it = listenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                ((HostStateListener) entry.getValue()).onHostError(errorCode);
            }
        }

    }

    /**
     * Listeners receive the stage and error as enum ordinals, so reordering either enum changes
     * the numbers they see.
     */
    public void notifyAppListenerError(FotaCommandType stageEnum, FotaErrorType errorEnum, String str) {
        logger.d("Airoha1562FotaListenerMgr", "notifyAppListenerError: " + str);
        Iterator iterator3 = listenerMap.values().iterator();
        while (iterator3.hasNext()) {
            FotaListener listener2 = (FotaListener) iterator3.next();
            if (listener2 != null) {
                listener2.onError(stageEnum.ordinal(), errorEnum.ordinal());
            }
        }
    }

    /**
     * The count is logged before the lock is taken, so it can differ from the number of listeners
     * that are then notified if the map changes in between.
     */
    public void onHostInitialized2() {
        logger.d("HostStateListenerMgr", "function = onHostInitialized()");
        logger.d("HostStateListenerMgr", "variable = mNameListenerMap count: " + listenerMap.size());
        synchronized (this) {
            Iterator it = listenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                AirohaLogger airohaLogger = logger;
                airohaLogger.d("HostStateListenerMgr", "variable = listener name: " + ((String) entry.getKey()));
                ((HostStateListener) entry.getValue()).onHostInitialized();
            }
        }
    }

    /**
     * Resolves the battery alert to its text and passes all three values on to
     * notifyFotaAppListenerError.
     */
    public void notifyFotaError(ClientVersionCommand clientVersionCommand, BatteryAlert batteryAlert) {
        String b = BatteryAlertTexts.describe(batteryAlert);
        notifyFotaAppListenerError(clientVersionCommand, batteryAlert, b);
    }

    public void onHostPacketReceived2(byte[] bArr) {
        try {
            ConcurrentHashMap concurrentHashMap = listenerMap;
            // Other listeners get the packet first; the MMI manager only gets it if none handled it.
            for (Map.Entry entry : (Set<Map.Entry>) concurrentHashMap.entrySet()) {
                if (!((String) entry.getKey()).equalsIgnoreCase("AirohaMmiMgr")) {
                    HostEventListener hostEventListener = (HostEventListener) entry.getValue();
                    // A true return means the packet was consumed, so no later listener, including
                    // the MMI manager, receives it. ConcurrentHashMap gives no fixed iteration
                    // order, so which non-MMI listener sees the packet first is not set.
                    if (hostEventListener.onHostPacketReceived(bArr)) {
                        return;
                    }
                }
            }
            if (concurrentHashMap.containsKey("AirohaMmiMgr")) {
                HostEventListener hostEventListener2 = (HostEventListener) concurrentHashMap.get("AirohaMmiMgr");
                hostEventListener2.onHostPacketReceived(bArr);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Routes an update error to nested managers: each ListenerEntry whose kind is not 0 leads
     * through its FotaClient owner to that client's fotaExListenerMgr, whose FotaEntry values get
     * the stage and error ordinals.
     */
    public void notifyFotaAppListenerError(ClientVersionCommand clientVersionCommand, BatteryAlert batteryAlert, String str) {
        logger.d("AirohaFotaListenerMgr", "notifyAppListenerError: " + str);
        for (ListenerEntry listenerEntry : (Collection<ListenerEntry>) this.listenerMap.values()) {
            if (listenerEntry != null) {
                int stage = clientVersionCommand.ordinal();
                int error = batteryAlert.ordinal();
                // Entries of kind 0 are skipped; any other kind requires the owner to be a
                // FotaClient, or the cast throws.
                switch (listenerEntry.kind) {
                    case 0:
                        break;
                    default:
                        MultiListenerMgr exListenerMgr = ((FotaClient) listenerEntry.owner).fotaExListenerMgr;
                        exListenerMgr.logger.d("AirohaFotaExListenerMgr",
                                LogUtil.formatPair(stage, error, "notifyError(), stageEnum= ", ", errorEnum= "));
                        for (FotaEntry fotaEntry : (Collection<FotaEntry>) exListenerMgr.listenerMap.values()) {
                            if (fotaEntry != null) {
                                fotaEntry.notifyError(stage, error);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Ends a request that got no reply. Type 5 reports STATUS_TIMEOUT to the running flow; other
     * types hand the event to DeviceControlImpl.onResponseTimeout.
     */
    public void onResponseTimeout2() {
        switch (type) {
            case 5:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    Listener2 listener2 = (Listener2) it.next();
                    if (listener2 != null) {
                        FlowHandler flowHandler = ((NotifyHandler) listener2).flowHandler;
                        DeviceState state = flowHandler.state;
                        if (state.runningFlow == null) {
                            flowHandler.logger.d(flowHandler.tag, "state = mRunningFlow is null");
                        } else {
                            flowHandler.logger.d(flowHandler.tag, "onResponseTimeout: " + state.runningFlow.command);
                            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                            // The timeout result reuses the running flow's own message id, so the
                            // app matches it to the request that timed out; the text content names
                            // the command.
                            airohaBaseMsg.setMessageId(state.runningFlow.messageId);
                            airohaBaseMsg.setMsgContent("TIMEOUT: " + state.runningFlow.command);
                            flowHandler.notifyResult(AirohaStatusCode.STATUS_TIMEOUT, airohaBaseMsg);
                        }
                    }
                }
                return;
            default:
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    AudioControl audioControl = (AudioControl) it2.next();
                    if (audioControl != null) {
                        DeviceControlImpl controlImpl = (DeviceControlImpl) audioControl;
                        controlImpl.onResponseTimeout();
                    }
                }
                return;
        }
    }

    /**
     * Marks the update finished after the device reboots: both branches clear the running flag and
     * report STATUS_SUCCEED, differing only in the control class they read.
     */
    public void notifyAppListenerRebooted() {
        Iterator it;
        Object next;
        switch (type) {
            case 2:
                logger.d("AirohaFotaExListenerMgr", "notifyAppListenerRebooted");
                it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    next = it.next();
                    if (next != null) {
                        DeviceSession deviceSession = (DeviceSession) next;
                        Ab1562FotaControl fotaControl = deviceSession.control;
                        DeviceState deviceState = fotaControl.deviceState;
                        fotaControl.logger.d("AB1562FotaControl", "function = onDeviceRebooted");
                        deviceState.fotaRunning = false;
                        deviceState.fotaStatus = FotaStatus.STATUS_SUCCEED;
                        fotaControl.updateStatus(deviceState.fotaStatus);
                    }
                }
                return;
            default:
                it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    next = it.next();
                    if (next != null) {
                        Ab155xFotaControl fotaControl2 = ((FotaEntry) next).control;
                        AirohaLogger airohaLogger = fotaControl2.logger;
                        DeviceState deviceState = fotaControl2.deviceState;
                        airohaLogger.d("AB155xFotaControl", "function = onDeviceRebooted");
                        deviceState.fotaRunning = false;
                        deviceState.fotaStatus = FotaStatus.STATUS_SUCCEED;
                        fotaControl2.updateStatus(deviceState.fotaStatus);
                    }
                }
                return;
        }

    }

    /**
     * Reports that the link stopped, with the reason string, to the listener class selected by
     * type: AncDataListener for 1, the running flow for 5, AncControl2 for 6, DeviceControlImpl
     * for 7, DeviceNotifyCallback otherwise.
     */
    public void onStopped2(String str) {
        switch (type) {
            case 1:
                logger.d("AirohaAncListenerMgr", "onStopped: " + str);
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    AncDataListener ancDataListener = (AncDataListener) it.next();
                    if (ancDataListener != null) {
                        ancDataListener.onStopped(str);
                    }
                }
                return;
            case 5:
                for (Listener2 listener2 : (Collection<Listener2>) listenerMap.values()) {
                    if (listener2 != null) {
                        FlowHandler flowHandler = ((NotifyHandler) listener2).flowHandler;
                        DeviceState state = flowHandler.state;
                        flowHandler.logger.d(flowHandler.tag, "onStopped: " + str);
                        if (state.runningFlow == null) {
                            flowHandler.logger.d(flowHandler.tag, "state = mRunningFlow is null");
                        } else {
                            flowHandler.logger.d(flowHandler.tag, "onStopped: " + state.runningFlow.command);
                            AirohaBaseMsg airohaBaseMsg2 = new AirohaBaseMsg();
                            airohaBaseMsg2.setMessageId(state.runningFlow.messageId);
                            // The pending request fails with the stop reason as text content and
                            // the flow's own message id.
                            airohaBaseMsg2.setMsgContent("FAIL: " + str);
                            flowHandler.notifyResult(AirohaStatusCode.STATUS_FAIL, airohaBaseMsg2);
                        }
                    }
                }
                return;
            case 6:
                logger.d("AirohaMmiListenerMgr", "onStopped: " + str);
                Iterator it7 = listenerMap.values().iterator();
                while (it7.hasNext()) {
                    AncControl2 ancControl2 = (AncControl2) it7.next();
                    if (ancControl2 != null) {
                        ancControl2.onStopped(str);
                    }
                }
                return;
            case 7:
                logger.d("AirohaMmiListenerMgr", "onStopped: " + str);
                Iterator it8 = listenerMap.values().iterator();
                while (it8.hasNext()) {
                    AudioControl audioControl = (AudioControl) it8.next();
                    if (audioControl != null) {
                        DeviceControlImpl controlImpl = (DeviceControlImpl) audioControl;
                        controlImpl.onStopped(str);
                    }
                }
                return;
            default:
                logger.d("AirohaMmiListenerMgr", "onStopped: " + str);
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it2.next();
                    if (notifyCallback != null) {
                        notifyCallback.onStopped(str);
                    }
                }
                return;
        }
    }

    /**
     * Logs the message once at manager level and passes nothing to the listeners.
     */
    public void notifyFotaMessage(String str) {
        logger.d("AirohaFotaListenerMgr", str);
        // No registered listener handles this message.
        for (ListenerEntry listenerEntry : (Collection<ListenerEntry>) listenerMap.values()) {
        }
    }

    /**
     * Notifies every FotaListener and then clears the static single-action flag, so the flag is
     * reset after listeners have run and not before.
     */
    public void notifySingleAction(SingleFotaAction singleFotaAction) {
        logger.d("Airoha1562FotaListenerMgr", "notifySingleAction: " + singleFotaAction);
        Iterator iterator3 = listenerMap.values().iterator();
        while (iterator3.hasNext()) {
            FotaListener listener2 = (FotaListener) iterator3.next();
            if (listener2 != null) {
                listener2.onSingleAction(singleFotaAction);
            }
        }
        if (FotaStage.singleActionFlag) {
            FotaStage.singleActionFlag = false;
        }
    }

    /**
     * Maps the name of the stage that just succeeded to a flow result. Type 5 compares the name
     * with the simple class names of known stages; other types pass the name to
     * DeviceControlImpl.OnRespSuccess.
     */
    public void notifyRespSuccess(final String str) {
        switch (type) {
            case 5:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    Listener2 listener2 = (Listener2) it.next();
                    if (listener2 != null) {
                        NotifyHandler handler = (NotifyHandler) listener2;
                        FlowHandler flowHandler = handler.flowHandler;
                        if (flowHandler.state.runningFlow == null) {
                            flowHandler.logger.d(flowHandler.tag, "state = mRunningFlow is null");
                        } else {
                            // For find-me, the channel and behavior come from the running flow's
                            // parameters, are stored on the flow handler and are echoed back in an
                            // AirohaMyBudsMsg.
                            if (str.equals(FindMeStage.class.getSimpleName())) {
                                flowHandler.logger.d(flowHandler.tag, "OnRespSuccess - MmiStageFindMe");
                                AirohaMyBudsInfo airohaMyBudsInfo2 = new AirohaMyBudsInfo();
                                RunningFlow runningFlow2 = handler.flowHandler.state.runningFlow;
                                if (runningFlow2 != null) {
                                    handler.flowHandler.deviceChannel = (Integer) runningFlow2.params.get("DEVICE_CHANNEL");
                                    FlowHandler flowHandler4 = handler.flowHandler;
                                    flowHandler4.behavior = (Integer) flowHandler4.state.runningFlow.params.get("BEHAVIOR");
                                    airohaMyBudsInfo2.setTargetDeviceChannel(handler.flowHandler.deviceChannel);
                                    airohaMyBudsInfo2.setBehavior(handler.flowHandler.behavior);
                                }
                                handler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, new AirohaMyBudsMsg(airohaMyBudsInfo2));
                            } else if (!flowHandler.partnerExisting && str.equals(ClassicNameStage.class.getSimpleName())) {
                                handler.flowHandler.logger.d(handler.flowHandler.tag, "OnRespSuccess - SetClassicDeviceName");
                                AirohaBaseMsg airohaBaseMsg3 = new AirohaBaseMsg();
                                airohaBaseMsg3.setMessageId(AirohaMessageID.DEVICE_NAME);
                                RunningFlow runningFlow3 = handler.flowHandler.state.runningFlow;
                                if (runningFlow3 != null) {
                                    airohaBaseMsg3.setMsgContent((String) runningFlow3.params.get("DEVICE_NAME"));
                                }
                                handler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg3);
                            } else if (handler.flowHandler.partnerExisting && str.equals(RelayStatusCommand.class.getSimpleName())) {
                                handler.flowHandler.logger.d(handler.flowHandler.tag, "OnRespSuccess - SetClassicDeviceNameRelay");
                                AirohaBaseMsg airohaBaseMsg4 = new AirohaBaseMsg();
                                airohaBaseMsg4.setMessageId(AirohaMessageID.DEVICE_NAME);
                                RunningFlow runningFlow4 = handler.flowHandler.state.runningFlow;
                                if (runningFlow4 != null) {
                                    airohaBaseMsg4.setMsgContent((String) runningFlow4.params.get("DEVICE_NAME"));
                                }
                                handler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg4);
                            } else if (str.equals(WriteNvStage.class.getSimpleName())) {
                                handler.flowHandler.logger.d(handler.flowHandler.tag, "OnRespSuccess - MmiStage_WriteNV");
                                if (handler.flowHandler.state.runningFlow.command == FlowCommand.SET_ANC_SETTINGS) {
                                    LinkedList<AirohaAncSettings> linkedList = new LinkedList<>();
                                    linkedList.add(handler.flowHandler.ancSettings);
                                    handler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, new AirohaAncStatusMsg(linkedList));
                                }
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    AudioControl audioControl = (AudioControl) it2.next();
                    if (audioControl != null) {
                        ((DeviceControlImpl) audioControl).OnRespSuccess(str);
                    }
                }
                return;
        }
    }

    /**
     * Only the time is forwarded to AncControl2; the status byte appears in the log alone.
     */
    public void notifyAutoPowerOffStatus(int time, byte b) {
        logger.d("AirohaMmiListenerMgr", "notifyAutoPowerOffStatus: status" + ByteUtil.toHexString(b) + ", time = " + time);
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncControl2 ancControl2 = (AncControl2) it.next();
            if (ancControl2 != null) {
                ancControl2.onAutoPowerOffStatus(time);
            }
        }
    }

    /**
     * Collects each bud's battery level and answers GET_BATTERY_INFO once the expected buds have
     * reported.
     */
    public void notifyBatteryStatus(byte role, byte level) {
        Iterator iterator = listenerMap.values().iterator();
        while (iterator.hasNext()) {
            Listener2 listener = (Listener2) iterator.next();
            if (listener != null) {
                NotifyHandler notifyHandler = ((NotifyHandler) listener);
                FlowHandler this_flowHandler = notifyHandler.flowHandler;
                RunningFlow runningFlow;
                this_flowHandler.logger.d(this_flowHandler.tag, LogUtil.formatPair(role, level, "function = OnBattery, variable = role: ", "; level: "));
                this_flowHandler = notifyHandler.flowHandler;
                if (this_flowHandler.state.runningFlow == null) {
                    this_flowHandler.logger.d(this_flowHandler.tag, "state = mRunningFlow is null");
                } else {
                    // Report once the last expected bud has answered.
                    boolean flag = (role == BudRole.AGENT.getId()) ? (!notifyHandler.flowHandler.partnerExisting) : (role == BudRole.PARTNER.getId());
                    FlowHandler flowHandler3 = this_flowHandler;
                    // The level is stored before the ready check, and any role other than the
                    // agent id is stored on the partner device.
                    if (role == BudRole.AGENT.getId()) {
                        flowHandler3.agentDevice.setBatteryInfo(level);
                    } else {
                        flowHandler3.partnerDevice.setBatteryInfo(level);
                    }

                    // Example with a partner: the agent reports 80 and is stored with no result
                    // sent; the partner then reports 60 and the result carries master 80 and slave
                    // 60. Without a partner the agent report alone sends the result.
                    if (flag) {
                        runningFlow = this_flowHandler.state.runningFlow;
                        if (runningFlow.command == FlowCommand.GET_BATTERY_INFO) {
                            AirohaBatteryInfo info = new AirohaBatteryInfo();
                            info.setMasterLevel(this_flowHandler.agentDevice.getBatteryInfo());
                            info.setSlaveLevel(this_flowHandler.partnerDevice.getBatteryInfo());

                            AirohaBaseMsg msg = new AirohaBaseMsg();
                            msg.setMessageId(AirohaMessageID.BATTERY_STATUS);
                            msg.setMsgContent(info);
                            this_flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Type 5 records the name on the matching bud while a flow is running; other types forward all
     * three values to DeviceNotifyCallback.
     */
    public void notifyDeviceName(byte role, boolean isDefault, String deviceName) {
        switch (type) {
            case 5:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    Listener2 listener2 = (Listener2) it.next();
                    if (listener2 != null) {
                        FlowHandler flowHandler = ((NotifyHandler) listener2).flowHandler;
                        flowHandler.logger.d(flowHandler.tag, "function = notifyDeviceName, variable = role: " + ((int) role) + "; deviceName: " + deviceName + "; isDefault: " + isDefault);
                        if (flowHandler.state.runningFlow == null) {
                            flowHandler.logger.d(flowHandler.tag, "state = mRunningFlow is null");
                        } else if (deviceName.length() != 0 || isDefault) {
                            if (role == BudRole.AGENT.getId()) {
                                flowHandler.agentDevice.setDeviceName(deviceName);
                            } else {
                                flowHandler.partnerDevice.setDeviceName(deviceName);
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    DeviceNotifyCallback notifyCallback = (DeviceNotifyCallback) it2.next();
                    if (notifyCallback != null) {
                        notifyCallback.onDeviceName(role, isDefault, deviceName);
                    }
                }
                return;
        }
    }

    public void notifyEnvironmentDetectionInfo(EnvironmentDetectionData environmentDetectionData) {
        logger.d("AirohaAncListenerMgr", "notifyEnvironmentDetectionInfo");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onEnvironmentDetectionInfo(environmentDetectionData);
            }
        }
    }

    public void notifyEnvironmentDetectionStatus(byte role, byte state) {
        logger.d("AirohaAncListenerMgr", "notifyEnvironmentDetectionStatus");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onEnvironmentDetectionStatus(role, state);
            }
        }
    }

    /**
     * Reports the error with the Unknown command stage, since no stage is given; the error text is
     * only logged.
     */
    public void notifyFotaExError(FotaErrorType fotaErrorType) {
        logger.d("AirohaFotaExListenerMgr", "notifyError: ".concat(FotaErrorTexts.describe(fotaErrorType)));
        Iterator iterator3 = listenerMap.values().iterator();
        while (iterator3.hasNext()) {
            DeviceSession deviceSession = (DeviceSession) iterator3.next();
            if (deviceSession != null) {
                deviceSession.notifyError(FotaCommandType.Unknown.ordinal(), fotaErrorType.ordinal());
            }
        }
    }

    /**
     * As with notifyFotaExError, the stage is fixed to the Unknown ordinal and listeners receive
     * ordinals only.
     */
    public void notifyFotaErrorCode(BatteryAlert batteryAlert) {
        logger.d("AirohaFotaExListenerMgr", "notifyError: ".concat(BatteryAlertTexts.describe(batteryAlert)));
        Iterator iterator3 = listenerMap.values().iterator();
        while (iterator3.hasNext()) {
            FotaEntry fotaEntry = (FotaEntry) iterator3.next();
            if (fotaEntry != null) {
                fotaEntry.notifyError(ClientVersionCommand.Unknown.ordinal(), batteryAlert.ordinal());
            }
        }
    }

    public void notifyFullAdaptiveAncPerformanceData(BudRole role, byte status, byte[] performanceData) {
        logger.d("AirohaAncListenerMgr", "notifyFullAdaptiveAncPerformanceData");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onFullAdaptiveAncPerformanceData(role, status, performanceData);
            }
        }
    }

    public void notifyFullAdaptiveAncStatus(byte b, FullAdaptiveAncStatusData fullAdaptiveAncStatusData) {
        logger.d("AirohaAncListenerMgr", "notifyFullAdaptiveAncStatus");
        Iterator it = listenerMap.values().iterator();
        while (it.hasNext()) {
            AncDataListener ancDataListener = (AncDataListener) it.next();
            if (ancDataListener != null) {
                ancDataListener.onFullAdaptiveAncStatus(b, fullAdaptiveAncStatusData);
            }
        }
    }

    /**
     * Records vendor and product ids per bud and answers the device-info request. Type 5 handles
     * this itself; other types pass the role id to DeviceControlImpl.onFwInfo.
     */
    public void notifyFwInfo(BudRole role, String vid, String pid) {
        switch (type) {
            case 5:
                Iterator it = listenerMap.values().iterator();
                while (it.hasNext()) {
                    Listener2 listener2 = (Listener2) it.next();
                    if (listener2 != null) {
                        byte id = role.getId();
                        NotifyHandler handler = (NotifyHandler) listener2;
                        FlowHandler flowHandler = handler.flowHandler;
                        flowHandler.logger.d(flowHandler.tag, "function = notifyFwInfo, variable = role: " + ((int) id));
                        if (id == BudRole.AGENT.getId()) {
                            flowHandler.agentDevice.setDeviceVid(vid);
                            handler.flowHandler.agentDevice.setDevicePid(pid);
                            // The product id is also written as the device's mid.
                            handler.flowHandler.agentDevice.setDeviceMid(pid);
                            // The agent's report completes the request only when no partner
                            // exists; otherwise the partner's report below sends both devices
                            // together.
                            if (!handler.flowHandler.partnerExisting) {
                                LinkedList<AirohaDevice> linkedList = new LinkedList<>();
                                linkedList.add(handler.flowHandler.agentDevice);
                                handler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, new AirohaDeviceInfoMsg(linkedList));
                            }
                        } else {
                            // Any role other than the agent is treated as the partner, and the
                            // result lists the agent first and then the partner.
                            flowHandler.partnerDevice.setDeviceVid(vid);
                            handler.flowHandler.partnerDevice.setDevicePid(pid);
                            handler.flowHandler.partnerDevice.setDeviceMid(pid);
                            LinkedList<AirohaDevice> linkedList2 = new LinkedList<>();
                            linkedList2.add(handler.flowHandler.agentDevice);
                            linkedList2.add(handler.flowHandler.partnerDevice);
                            handler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, new AirohaDeviceInfoMsg(linkedList2));
                        }
                    }
                }
                return;
            default:
                Iterator it2 = listenerMap.values().iterator();
                while (it2.hasNext()) {
                    AudioControl audioControl = (AudioControl) it2.next();
                    if (audioControl != null) {
                        byte id2 = role.getId();
                        DeviceControlImpl controlImpl = (DeviceControlImpl) audioControl;
                        controlImpl.onFwInfo(id2, vid, pid);
                    }
                }
                return;
        }
    }

    public void notifyGameModeState(boolean enable) {
        Iterator iterator2 = listenerMap.values().iterator();
        while (iterator2.hasNext()) {
            Listener2 listener2 = (Listener2) iterator2.next();
            if (listener2 != null) {
                FlowHandler f2 = ((NotifyHandler) listener2).flowHandler;
                f2.logger.d(f2.tag, "onGameModeStateChanged");
                if (f2.state.runningFlow == null) {
                    f2.logger.d(f2.tag, "state = mRunningFlow is null");
                } else {
                    AirohaBaseMsg m = new AirohaBaseMsg();
                    m.setMessageId(AirohaMessageID.SMART_SWITCH_STATUS);
                    // The enable flag is encoded for SMART_SWITCH_STATUS as 2 when on and 1 when
                    // off.
                    m.setMsgContent(enable ? 2 : 1);
                    f2.notifyResult(AirohaStatusCode.STATUS_SUCCESS, m);
                }
            }
        }
    }

    /**
     * Answers GET_GESTURE_STATUS from the static gesture table once the expected bud has reported;
     * the requested gesture id is read from the running flow's GESTURE parameter.
     */
    public void notifyGetKeyMap(byte b) {
        Iterator iterator = listenerMap.values().iterator();
        while (iterator.hasNext()) {
            Listener2 listener = (Listener2) iterator.next();
            if (listener != null) {
                NotifyHandler notifyHandler = ((NotifyHandler) listener);
                FlowHandler this_flowHandler = notifyHandler.flowHandler;
                this_flowHandler.logger.d(this_flowHandler.tag, "function = notifyGetKeyMap");
                this_flowHandler = notifyHandler.flowHandler;
                if (this_flowHandler.state.runningFlow == null) {
                    this_flowHandler.logger.d(this_flowHandler.tag, "state = mRunningFlow is null");
                } else if (this_flowHandler.state.runningFlow.command == FlowCommand.GET_GESTURE_STATUS) {
                    // Same readiness rule as battery reports: the agent's report is enough only
                    // without a partner, the partner's report always is, and any other role value
                    // sends nothing.
                    boolean flag = false;
                    if (b == BudRole.AGENT.getId()) {
                        flag = !notifyHandler.flowHandler.partnerExisting;
                    } else if (b == BudRole.PARTNER.getId()) {
                        flag = true;
                    }
                    final int id = ((Integer) notifyHandler.flowHandler.state.runningFlow.params.get("GESTURE")).intValue();
                    ArrayList<GestureEntry> gestures = new ArrayList<>();
                    if (id == 255) {
                        // 255 requests every gesture
                        if (flag) {
                            final FlowHandler f2 = notifyHandler.flowHandler;
                            f2.logger.d(f2.tag, "GetGestureInfo: return all gesture info = " + FlowHandler.describeGestures(KeyActionData.gestures));
                            notifyHandler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, new AirohaGestureMsg(FlowHandler.toGestureList(KeyActionData.gestures)));
                        }
                    } else if (id == 254 || id == 253) {
                        // 254 selects even gesture ids, 253 odd ones
                        if (flag) {
                            // Example: with table ids 1, 2, 3 and 4, a request of 254 keeps 2 and
                            // 4, and 253 keeps 1 and 3. Each match is copied into a new
                            // GestureEntry so the result does not share objects with the table.
                            int remainder = 1;
                            if (id == 254) {
                                remainder = 0;
                            }
                            List<GestureEntry> actionEntries = (List<GestureEntry>) KeyActionData.gestures;
                            for (GestureEntry e2 : actionEntries) {
                                if ((e2.gestureId % 2) == remainder) {
                                    GestureEntry r = new GestureEntry();
                                    r.gestureId = e2.gestureId;
                                    r.actionId = e2.actionId;
                                    gestures.add(r);
                                }
                            }
                            int sz = gestures.size();
                            FlowHandler f3 = notifyHandler.flowHandler;
                            // If the table has no entry of the requested parity the flow ends with
                            // an error and no empty list is sent.
                            if (sz > 0) {
                                AirohaLogger airohaLogger = f3.logger;
                                String tag = f3.tag;
                                airohaLogger.d(tag, "GetGestureInfo: total gesture info = " + FlowHandler.describeGestures(KeyActionData.gestures));
                                FlowHandler f4 = notifyHandler.flowHandler;
                                f4.logger.d(f4.tag, "GetGestureInfo: returned gesture info = " + FlowHandler.describeGestures(gestures));
                                notifyHandler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, new AirohaGestureMsg(FlowHandler.toGestureList(gestures)));
                            } else {
                                AirohaLogger airohaLogger2 = f3.logger;
                                String tag2 = f3.tag;
                                airohaLogger2.d(tag2, "notifyGetGestureInfo: It can't get corresponding gesture action id.");
                                FlowHandler f5 = notifyHandler.flowHandler;
                                f5.notifyFlowError(f5.state.runningFlow, "It can't get corresponding gesture action id.");
                            }
                        }
                    } else if (flag) {
                        // For one specific id only the first matching entry is returned; if none
                        // matches, the flow ends with the "can't get corresponding gesture action
                        // id" error.
                        boolean found = false;
                        for (GestureEntry e3 : (List<GestureEntry>) KeyActionData.gestures) {
                            if (e3.gestureId == id) {
                                GestureEntry r2 = new GestureEntry();
                                r2.gestureId = e3.gestureId;
                                r2.actionId = e3.actionId;
                                gestures.add(r2);
                                AirohaLogger f6 = notifyHandler.flowHandler.logger;
                                String t2 = notifyHandler.flowHandler.tag;
                                f6.d(t2, "GetGestureInfo: total gesture info = " + FlowHandler.describeGestures(KeyActionData.gestures));
                                FlowHandler f7 = notifyHandler.flowHandler;
                                f7.logger.d(f7.tag, "GetGestureInfo: returned gesture info = " + FlowHandler.describeGestures(gestures));
                                notifyHandler.flowHandler.notifyResult(AirohaStatusCode.STATUS_SUCCESS, new AirohaGestureMsg(FlowHandler.toGestureList(gestures)));
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            FlowHandler f8 = notifyHandler.flowHandler;
                            f8.logger.d(f8.tag, "notifyGetGestureInfo: It can't get corresponding gesture action id.");
                            FlowHandler f9 = notifyHandler.flowHandler;
                            f9.notifyFlowError(f9.state.runningFlow, "It can't get corresponding gesture action id.");
                        }
                    }
                }
            }
        }
    }
}
