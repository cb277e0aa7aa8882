/*
 * Adapts the device-control API to a single agent earbud or headset with an optional partner,
 * turning API calls into device commands and device notifications back into results. Most public
 * setters and getters either log "Not Support" or pack their arguments into a CommandRequest and
 * submit it to flowManager. execFlow later runs the request by issuing mmiManager calls or queuing
 * stages. Replies come back through the DeviceNotifyCallback methods, which update the shared
 * ancSettings, the two AirohaDevice objects, KeyActionTable and the partner and side flags. They
 * then finish the running request through updateResult, or push unsolicited news through
 * updateGlobalResult. Most notify handlers do nothing while flowManager has no running request, so
 * a command must be submitted and started before its replies can complete it.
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
import com.airoha.sdk.api.message.AirohaBatteryInfo;
import com.airoha.sdk.api.message.AirohaCmdSettings;
import com.airoha.sdk.api.message.AirohaDeviceInfoMsg;
import com.airoha.sdk.api.message.AirohaDlhcDrcLevelSetting;
import com.airoha.sdk.api.message.AirohaDlhcDrcSwitchSetting;
import com.airoha.sdk.api.message.AirohaEarCanalCompensationInfo;
import com.airoha.sdk.api.message.AirohaFullAdaptiveAncInfo;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.message.AirohaGestureSettings;
import com.airoha.sdk.api.message.AirohaGroupChatContextInfo;
import com.airoha.sdk.api.message.AirohaGroupChatContextInfoEncryptedData;
import com.airoha.sdk.api.message.AirohaLeAudioBroadcastSource;
import com.airoha.sdk.api.message.AirohaLeAudioSubGroup;
import com.airoha.sdk.api.message.AirohaMyBudsInfo;
import com.airoha.sdk.api.message.AirohaMyBudsMsg;
import com.airoha.sdk.api.message.AirohaNvkeyInfo;
import com.airoha.sdk.api.message.AirohaOTAInfo;
import com.airoha.sdk.api.message.AirohaOTAInfoMsg;
import com.airoha.sdk.api.message.AirohaSealingInfo;
import com.airoha.sdk.api.message.AirohaSidetoneInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaNotifyModuleId;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.AudioChannel;
import com.airoha.sdk.api.utils.ConnectionProtocol;
import com.airoha.sdk.api.utils.DeviceRole;
import com.airoha.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each instance serves one connection: it is both the API object callers use and the listener
 * mmiManager reports to. Request state is shared through flowManager.runningFlow, and the cached
 * device state is held in the fields below. Those fields are volatile because notify callbacks may
 * run on a different thread from execFlow.
 */
public final class AB155xDeviceControl extends BaseDeviceControl implements AirohaDeviceControl, DeviceNotifyCallback {
    /**
     * Used as the log tag and also as the key under which this object registers itself with
     * mmiManager in the constructor.
     */
    public final String tag = "AB155xDeviceControl";
    public final AirohaLogger logger = AirohaLogger.getInstance();
    /**
     * One settings object is kept for the whole session. execFlow case 8 writes it, and the ANC
     * notify handlers update its filter, gains and NV data. It is the object placed in the
     * AirohaAncStatusMsg lists returned for get and set requests.
     */
    public final AirohaAncSettings ancSettings = new AirohaAncSettings();
    /**
     * Gives access to the running request, the result lock, the device type, the platform context,
     * the FOTA status and the submit and flushQueue calls that drive the request queue.
     */
    public final SessionState2 flowManager;
    public final AirohaDevice agentDevice;
    /**
     * Built empty in the constructor with only the agent's preferred protocol copied. The
     * device-info, name, firmware and battery handlers fill it when the partner side reports.
     */
    public final AirohaDevice partnerDevice;
    public final AirohaMmiManager mmiManager;
    /**
     * Cached find-my-buds target and behavior. They are written only when a FindMeStage succeeds
     * in OnRespSuccess and are read back by execFlow case 17, so both are 0 until a set has
     * succeeded.
     */
    public volatile int deviceChannel = 0;
    public volatile int behavior = 0;
    /**
     * Written by notifyAgentIsRight. When true, odd gesture ids and the second sealing byte belong
     * to the partner (left) side. When false, even gesture ids belong to the partner and the agent
     * reports the left side.
     */
    public volatile boolean agentIsRight = false;
    /**
     * Updated by notifyPartnerExisting and by a TWS_STATUS push in updateGlobalResult. execFlow
     * copies it into each request it starts, so battery handling uses the value at start time
     * while other handlers read this live field.
     */
    public volatile boolean partnerExisting = false;
    /**
     * Set when the partner reports a successful NV reload during SET_MULTI_AI_STATUS and cleared
     * when that request starts. The agent's later success completes the request only if the flag
     * is set, or if there is no partner.
     */
    public volatile boolean aiSettingPending = false;
    /**
     * The index requested by the last SET_MULTI_AI_STATUS. It is stored before the partner check
     * and returned as the result content on success.
     */
    public volatile int multiAiIndex = 0;
    /**
     * Holds the agent's reported voice-assistant index so the partner's report can be compared
     * with it in notifyGetVaIndex.
     */
    public volatile int vaIndex = 0;

    /**
     * Finds the connection session by the agent's target address and builds the mmiManager on it.
     * The constructor then registers this object for callbacks, so notifications can arrive as
     * soon as construction ends.
     */
    public AB155xDeviceControl(SessionState2 flowManager, AirohaConnector connector) {
        super(5);
        this.flowManager = flowManager;
        AirohaDevice device = connector.device;
        this.agentDevice = device;
        AirohaConnectionManager connectionManager = connector.connectionManager;
        String targetAddr = device.getTargetAddr();
        ConnectionSession session = connectionManager.getSession(targetAddr);
        AirohaDevice airohaDevice = new AirohaDevice();
        this.partnerDevice = airohaDevice;
        airohaDevice.setPreferredProtocol(device.getPreferredProtocol());
        if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            device.getTargetAddr();
            TransportType transportType = TransportType.SPP;
            BleMode bleMode = BleMode.AUTO;
            UUID uuid = ClientConfigUuids.uuid;
            UUID uuid1 = ClientConfigUuids.uuid;
            UUID uuid2 = ClientConfigUuids.uuid;
            device.getRelatedDeviceMAC();
        } else {
            device.getTargetAddr();
            TransportType transportType2 = TransportType.SPP;
            UUID uuid = ClientConfigUuids.uuid;
        }
        // Every command in execFlow goes through this manager: it owns the stage queue and
        // processNextStage call that the queued-stage cases use directly.
        AirohaMmiManager airohaMmiManager = new AirohaMmiManager(session, flowManager.context, 2);
        this.mmiManager = airohaMmiManager;
        // Registers this object with the manager under the tag key, which is how the notify and
        // OnRespSuccess methods below receive device replies.
        airohaMmiManager.addListener("AB155xDeviceControl", this);
        airohaMmiManager.pollPending = true;
    }

    /**
     * Builds a log-only text form of a KeyAction list. For example, entries (1,5) and (2,7) give
     * "<GestureID,ActionID> <1,5> <2,7> ". A null or empty list gives "null".
     */
    public final String gestureListToString(List list) {
        if (list != null && list.size() != 0) {
            String m = "<GestureID,ActionID> ";
            for (KeyAction next : (List<KeyAction>) list) {
                m = m + "<" + next.gestureId + "," + next.actionId + "> ";
            }
            return m;
        }
        return "null";
    }

    /**
     * Copies each AirohaGestureSettings into a new KeyAction with the same gesture and action id,
     * keeping the order. The list must not be null, since size() is called on it directly.
     */
    public final ArrayList toGestureInfoList(List list) {
        ArrayList arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(new KeyAction(((AirohaGestureSettings) list.get(i)).getGestureId(),
                    ((AirohaGestureSettings) list.get(i)).getActionId()));
        }
        return arrayList;
    }

    /**
     * Inverse of toGestureInfoList: turns KeyAction entries into AirohaGestureSettings for the
     * gesture result messages. The order is kept, and an empty list gives an empty result.
     */
    public final ArrayList toGestureSettings(List list) {
        ArrayList arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(new AirohaGestureSettings(((KeyAction) list.get(i)).gestureId, ((KeyAction) list.get(i)).actionId));
        }
        return arrayList;
    }

    /**
     * Maps the device-side filter id kept in ancSettings to a UI_ANC_FILTER ordinal, the reverse
     * of the mapping in execFlow case 8. For example, device id 5 gives the PassThrough1 ordinal.
     * Any id outside 0..7 falls back to 0, the same value the OFF case yields if OFF is the first
     * constant.
     */
    public final int getAncFilterIndex() {
        switch (this.ancSettings.getAncPassthruFilter()) {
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
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 6:
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 7:
                return AirohaAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            default:
                return 0;
        }
    }

    /**
     * Ends a request with STATUS_CANCEL. The message id comes from the given request and the
     * reason is prefixed with "CANCEL: ". Delivery goes through updateResult, which sends it only
     * to whichever request is running at that moment.
     */
    public final void cancelFlow(CommandRequest commandRequest, String str) {
        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
        airohaBaseMsg.setMessageId(commandRequest.messageId);
        airohaBaseMsg.setMsgContent("CANCEL: " + str);
        updateResult(AirohaStatusCode.STATUS_CANCEL, airohaBaseMsg);
    }

    /**
     * Same as cancelFlow but reports STATUS_FAIL with a "FAIL: " prefix. The gesture, AI and
     * reload-NV handlers use it when a device reply cannot satisfy the running request.
     */
    public final void failFlow(CommandRequest commandRequest, String str) {
        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
        airohaBaseMsg.setMessageId(commandRequest.messageId);
        airohaBaseMsg.setMsgContent("FAIL: " + str);
        updateResult(AirohaStatusCode.STATUS_FAIL, airohaBaseMsg);
    }

    /**
     * The three state checks below only log when no request is running; they change no state and
     * return nothing.
     */
    @Override
    public final void checkFlowEmpty() {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void checkFlowPresent() {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void checkFlowRunning() {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        }
    }

    /**
     * Like every "Not Support" method in this class, this only logs at error level and never calls
     * the listener, so a caller waiting on the listener receives no callback.
     */
    @Override
    public final void checkGroupChatCapability(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void createGroupChatInfo(int i, AirohaGroupChatContextInfo airohaGroupChatContextInfo, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void deleteGroupChatInfo(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    /**
     * Runs the request that flowManager hands over. It switches on the ordinal of the request's
     * type, so reordering CommandType constants changes which branch runs. Returning true means
     * only that the type was handled: most branches just send commands, and the result arrives
     * later through a notify callback or OnRespSuccess. Unknown types return false.
     */
    @Override
    public final boolean execFlow(CommandRequest commandRequest) {
        this.logger.d(this.tag, "function = execFlow");
        this.logger.d(this.tag, "execFlow: " + commandRequest.type);
        // Snapshots the partner flag into the request, so a later change of the live flag does not
        // change how many battery replies this request waits for.
        commandRequest.partnerExisting = this.partnerExisting;
        // Logs the full request as JSON through Gson, including its parameter map.
        this.logger.d(this.tag, "variable = " + new Gson().toJson(commandRequest));
        switch (commandRequest.type.ordinal()) {
            // Device info: queries the agent, then also the partner when one exists. notifyFwInfo
            // builds the result: from the agent alone without a partner, otherwise when the
            // partner report arrives, carrying both devices.
            case 5:
                this.logger.d(this.tag, "function = doGetDeviceInfo-begin");
                this.mmiManager.getDeviceInfo();
                this.mmiManager.sendRoleState(DeviceRole2.AGENT);
                this.agentDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
                this.mmiManager.getFwVersion(DeviceRole2.AGENT);
                this.mmiManager.setRole(DeviceRole2.AGENT);
                // With a partner the pair is marked as TWS master and slave, and only the agent is
                // connectable. Without one the agent is a plain MASTER.
                if (this.partnerExisting) {
                    this.mmiManager.sendRoleState(DeviceRole2.PARTNER);
                    this.mmiManager.getFwVersion(DeviceRole2.PARTNER);
                    this.mmiManager.setRole(DeviceRole2.PARTNER);
                    this.agentDevice.setRole(DeviceRole.TWS_MASTER);
                    this.agentDevice.setConnectable(true);
                    this.partnerDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
                    this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    this.partnerDevice.setConnectable(false);
                } else {
                    this.agentDevice.setRole(DeviceRole.MASTER);
                    this.agentDevice.setConnectable(true);
                }
                this.logger.d(this.tag, "function = doGetDeviceInfo-end");
                return true;
            case 6:
                this.logger.d(this.tag, "function = setDeviceName-begin");
                // Earbuds need both sides for a name change, so a missing partner cancels at once.
                // OnRespSuccess completes the request when the single-device or relay name stage
                // succeeds, depending on whether a partner exists.
                if (this.flowManager.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
                    cancelFlow(commandRequest, "Partner is not found.");
                    this.logger.d(this.tag, "error = setDeviceName: Partner is not found.");
                } else {
                    this.mmiManager.setDeviceName((String) commandRequest.params.get("DEVICE_NAME"), this.partnerExisting);
                }
                this.logger.d(this.tag, "function = setDeviceName-end");
                return true;
            // Reads share-mode state and pass-through gain. notifyGetPassThruGain completes the
            // request from the cached ancSettings after the gain reply.
            case 7:
                this.logger.d(this.tag, "function = doGetAncSettings-begin");
                this.mmiManager.getShareModeState();
                this.mmiManager.getPassThruGain();
                this.logger.d(this.tag, "function = doGetAncSettings-end");
                return true;
            // Expects all five keys that setAncSetting puts in the map. A missing key fails when
            // it is unboxed, and a value of another boxed type fails its cast.
            case 8: {
                this.logger.d(this.tag, "function = doSetAncSettings-begin");
                int intValue = ((Integer) commandRequest.params.get("ANC_PASSTHRU_FILTER")).intValue();
                double doubleValue = ((Double) commandRequest.params.get("ANC_PASSTHRU_GAIN")).doubleValue();
                boolean booleanValue = ((Boolean) commandRequest.params.get("ANC_SAVE_OR_NOT")).booleanValue();
                int intValue2 = ((Integer) commandRequest.params.get("ANC_FILTER_MODE")).intValue();
                int intValue3 = ((Integer) commandRequest.params.get("ANC_SYNC_MODE")).intValue();
                this.ancSettings.setSaveOrNot(booleanValue);
                this.ancSettings.setAncMode(intValue2);
                // Starts from the cached gains so that only the gain of the chosen filter's kind
                // changes. Setting an ANC filter keeps the last pass-through gain, and the other
                // way round.
                double ancGain = this.ancSettings.getAncGain();
                double passthruGain = this.ancSettings.getPassthruGain();
                // device-side filter id: 1-4 ANC, 5-7 pass-through, 0 off
                int passthruFilter;
                // Indexes the enum values directly, so a filter outside the enum's range throws.
                // Example: PassThrough2 with gain 1.5 sets passthruGain to 1.5 and passthruFilter
                // to 6, leaving ancGain as it was.
                switch (AirohaAncSettings.UI_ANC_FILTER.values()[intValue]) {
                    case ANC1:
                        ancGain = doubleValue;
                        passthruFilter = 1;
                        break;
                    case ANC2:
                        ancGain = doubleValue;
                        passthruFilter = 2;
                        break;
                    case ANC3:
                        ancGain = doubleValue;
                        passthruFilter = 3;
                        break;
                    case ANC4:
                        ancGain = doubleValue;
                        passthruFilter = 4;
                        break;
                    case PassThrough1:
                        passthruGain = doubleValue;
                        passthruFilter = 5;
                        break;
                    case PassThrough2:
                        passthruGain = doubleValue;
                        passthruFilter = 6;
                        break;
                    case PassThrough3:
                        passthruFilter = 7;
                        passthruGain = doubleValue;
                        break;
                    default:
                        passthruFilter = 0;
                        break;
                }
                this.ancSettings.setAncGain(ancGain);
                this.ancSettings.setPassthruGain(passthruGain);
                this.ancSettings.setAncPassthruFilter(passthruFilter);
                this.ancSettings.setGain(doubleValue);
                this.ancSettings.setFilter(intValue);
                // The sync mode becomes a byte: -1 stays -1 (0xFF), and other values are truncated
                // to their low 8 bits, so 3 stays 3 and 300 becomes 44.
                byte b = -1;
                if (intValue3 != -1) {
                    b = (byte) intValue3;
                }
                // Filter 0 switches ANC and pass-through off with a single command and skips the
                // gain, NV read and NV write. notifyAncPassthruOff completes the request because
                // the request's filter parameter is 0.
                if (passthruFilter == 0) {
                    this.mmiManager.setRoleStatus(b);
                    return true;
                }
                // When saving, a ReadNvStage for the same NV key is queued ahead of the mode and
                // gain commands, so its reply is handled before the write that follows.
                if (booleanValue) {
                    this.logger.d(this.tag, "function = readAncNV");
                    AirohaMmiManager airohaMmiManager = this.mmiManager;
                    ConcurrentLinkedQueue stageQueue = airohaMmiManager.stageQueue;
                    ReadNvStage readNvStage = new ReadNvStage(airohaMmiManager);
                    // ANC settings NV key
                    readNvStage.nvKeyId = 57740;
                    DeviceRole2 role = DeviceRole2.AGENT;
                    stageQueue.offer(readNvStage);
                    airohaMmiManager.processNextStage();
                }
                // Sends the filter, the mode and the sync byte, then the gain in hundredths. The
                // double is cast to short, so 1.5 sends 150, 0.999 truncates to 99, and gains
                // above 327.67 do not fit in a short.
                this.mmiManager.setDeviceParams((byte) passthruFilter, (byte) intValue2, b);
                this.mmiManager.setPassThruGain((short) (doubleValue * 100.0d), b, false);
                // Builds the 6-byte NV record: a flag byte, the filter id, then ANC gain and
                // pass-through gain as hundredths, two bytes each from ByteUtils.shortToBytes. For
                // example, filter 2 with ANC gain 0.8 puts 2 in byte 1 and the two bytes of 80 in
                // bytes 2 and 3.
                if (booleanValue) {
                    this.logger.d(this.tag, "function = saveAncSettingToNv");
                    int ancPassthruFilter = this.ancSettings.getAncPassthruFilter();
                    double ancGain2 = this.ancSettings.getAncGain();
                    double passthruGain2 = this.ancSettings.getPassthruGain();
                    byte[] ancData = this.ancSettings.getAncData();
                    byte[] bArr = new byte[6];
                    // Copies the first byte of the cached NV data with bit 0 set for a non-zero
                    // filter, or cleared otherwise, keeping its other bits. getAncData must
                    // therefore hold at least one byte, as set by notifyAncData.
                    if (ancPassthruFilter != 0) {
                        bArr[0] = (byte) (ancData[0] | 0x01);
                    } else {
                        bArr[0] = (byte) (ancData[0] & 254);
                    }
                    bArr[1] = (byte) ancPassthruFilter;
                    byte[] p = ByteUtils.shortToBytes((short) (ancGain2 * 100.0d));
                    bArr[2] = p[0];
                    bArr[3] = p[1];
                    byte[] p2 = ByteUtils.shortToBytes((short) (passthruGain2 * 100.0d));
                    bArr[4] = p2[0];
                    bArr[5] = p2[1];
                    // With saving on, the request is completed by OnRespSuccess when a
                    // WriteNvStage succeeds. Without saving, notifySetAncPassThruGain completes
                    // it.
                    this.mmiManager.sendPacket(57740, this.partnerExisting, bArr);
                }
                this.logger.d(this.tag, "function = doSetAncSettings-end");
                return true;
            }
            // Queues a query stage and starts the queue at once; notifyAutoPause turns the reply
            // byte into the boolean result. The numeric ids on the stage are passed through
            // unchanged.
            case 11: {
                this.logger.d(this.tag, "function = doGetAutoPlayPauseStatus-begin");
                AirohaMmiManager airohaMmiManager = this.mmiManager;
                ConcurrentLinkedQueue stageQueue = airohaMmiManager.stageQueue;
                BaseStage stage = new QueryStage(airohaMmiManager, 13);
                stage.stageName = "MmiStage_IR_GetOnOff";
                stage.raceId = 2560;
                stage.raceType = 91;
                stage.waitResponse = true;
                stageQueue.offer(stage);
                airohaMmiManager.processNextStage();
                this.logger.d(this.tag, "function = doGetAutoPlayPauseStatus-end");
                return true;
            }
            // Encodes the boolean as 1 or 0 in a set-value stage. The reply also comes through
            // notifyAutoPause, which reports the new state or fails on 0xFF.
            case 12: {
                this.logger.d(this.tag, "function = doSetAutoPlayPauseStatus-begin");
                int onOff = ((Boolean) commandRequest.params.get("AUTO_PAUSE_ONOFF")).booleanValue() ? 1 : 0;
                AirohaMmiManager airohaMmiManager = this.mmiManager;
                ConcurrentLinkedQueue stageQueue = airohaMmiManager.stageQueue;
                SetValueStage stage = new SetValueStage(airohaMmiManager, 5);
                stage.stageName = "MmiStage_IR_SetOnOff";
                stage.value = (byte) onOff;
                stage.raceId = 10;
                stage.raceType = 91;
                stage.waitResponse = true;
                stageQueue.offer(stage);
                airohaMmiManager.processNextStage();
                this.logger.d(this.tag, "function = doSetAutoPlayPauseStatus-end");
                return true;
            }
            // Earbuds without a partner are cancelled. Otherwise the key-map query goes out, and
            // the MULTI_AI_STATUS answer is built in notifyGetVaIndex.
            case 15:
                this.logger.d(this.tag, "function = doGetMultiAiStatus-begin");
                if (this.flowManager.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
                    cancelFlow(commandRequest, "Partner is not found.");
                    this.logger.d(this.tag, "error = doGetMultiAiStatus: Partner is not found.");
                } else {
                    this.mmiManager.getPeerKeyMap(this.partnerExisting);
                }
                this.logger.d(this.tag, "function = doGetMultiAiStatus-end");
                return true;
            // The index is stored before the partner check, so a cancelled request still leaves
            // multiAiIndex changed. The pending flag is cleared so that a partner success left
            // over from an earlier request cannot complete this one.
            case 16:
                this.logger.d(this.tag, "function = doSetMultiAiStatus-begin");
                this.multiAiIndex = ((Integer) commandRequest.params.get("MULTIAI")).intValue();
                this.logger.d(this.tag, "variable = Ai index: " + this.multiAiIndex);
                if (this.flowManager.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
                    cancelFlow(commandRequest, "Partner is not found.");
                    this.logger.d(this.tag, "error = doSetMultiAiStatus: Partner is not found.");
                    this.logger.d(this.tag, "function = doSetMultiAiStatus-end");
                    return true;
                }
                this.aiSettingPending = false;
                this.mmiManager.setAgentStatus(this.partnerExisting, (byte) this.multiAiIndex);
                this.logger.d(this.tag, "function = doSetMultiAiStatus-end");
                return true;
            // Answers at once from the cached fields without contacting the device, so the result
            // reflects the last successful set, or 0 and 0 before any.
            case 17: {
                this.logger.d(this.tag, "function = doGetFindMyBuds-begin");
                AirohaMyBudsInfo airohaMyBudsInfo = new AirohaMyBudsInfo();
                airohaMyBudsInfo.setTargetDeviceChannel(this.deviceChannel);
                airohaMyBudsInfo.setBehavior(this.behavior);
                AirohaBaseMsg airohaMyBudsMsg = new AirohaMyBudsMsg(airohaMyBudsInfo);
                airohaMyBudsMsg.setMsgContent(airohaMyBudsInfo);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaMyBudsMsg);
                this.logger.d(this.tag, "function = doGetFindMyBuds-end");
                return true;
            }
            // Translates API values into device bytes. Channel 0 or 3 becomes 2, 1 stays 1,
            // anything else becomes 0. Behavior 1, 2 and 3 set bit pairs (bit1,bit0) = (0,1),
            // (1,0) and (1,1); anything else is (0,0). Example: channel 3 with behavior 3 calls
            // setDeviceConfig(1, 1, 2).
            case 18: {
                this.logger.d(this.tag, "function = doSetFindMyBuds-begin");
                int intValue4 = ((Integer) commandRequest.params.get("DEVICE_CHANNEL")).intValue();
                int intValue5 = ((Integer) commandRequest.params.get("BEHAVIOR")).intValue();
                int channel;
                if (intValue4 == 0 || intValue4 == 3) {
                    channel = 2;
                } else if (intValue4 == 1) {
                    channel = 1;
                } else {
                    channel = 0;
                }
                int behaviorBit0;
                int behaviorBit1 = 0;
                if (intValue5 == 1) {
                    behaviorBit0 = 1;
                } else if (intValue5 == 2) {
                    behaviorBit0 = 0;
                    behaviorBit1 = 1;
                } else if (intValue5 == 3) {
                    behaviorBit0 = 1;
                    behaviorBit1 = 1;
                } else {
                    behaviorBit0 = 0;
                }
                // The bytes are passed as bit1, then bit0, then channel. OnRespSuccess completes
                // the request when the FindMeStage succeeds, caching the requested channel and
                // behavior at that point.
                this.mmiManager.setDeviceConfig((byte) behaviorBit1, (byte) behaviorBit0, (byte) channel);
                this.logger.d(this.tag, "function = doSetFindMyBuds-end");
                return true;
            }
            // Empties the current table before the query, so notifyGetKeyMap answers only from
            // entries gathered after this point. It answers once the last expected role has
            // reported.
            case 19:
                this.logger.d(this.tag, "function = doGetGestureStatus-begin");
                KeyActionTable.current.clear();
                this.logger.d(this.tag, "variable = mIsPartnerExisting: " + this.partnerExisting);
                this.mmiManager.getKeyMap(this.partnerExisting);
                this.logger.d(this.tag, "function = doGetGestureStatus-end");
                return true;
            // Stages the requested gestures in KeyActionTable.pending; nothing is committed to the
            // current table until the device confirms in notifyReloadNv.
            case 20: {
                this.logger.d(this.tag, "function = doSetGestureStatus-begin");
                List list = (List) commandRequest.params.get("GESTURELIST");
                this.logger.d(this.tag, "variable = From API: gesture info: " + gestureListToString(toGestureInfoList(list)));
                this.logger.d(this.tag, "variable = Got Before: gesture info: " + gestureListToString(KeyActionTable.current));
                KeyActionTable.pending = toGestureInfoList(list);
                // Without a partner, any gesture on the partner's side cancels the whole request.
                // For example, with the agent on the right the partner parity is 1, so gesture 3
                // (3 % 2 == 1) is refused.
                if (!this.partnerExisting) {
                    // gestures of the other side belong to the missing partner
                    int partnerParity = this.agentIsRight ? 1 : 0;
                    for (int i3 = 0; i3 < KeyActionTable.pending.size(); i3++) {
                        if (((KeyAction) KeyActionTable.pending.get(i3)).gestureId % 2 == partnerParity) {
                            this.logger.d(this.tag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                            cancelFlow(commandRequest, "SetGestureInfo to partner; but partner does not exist.");
                            return true;
                        }
                    }
                }
                // Gesture ids 9 and 10 and action ids 210 and 211 are refused for this chip. The
                // first offending entry cancels the request before anything is sent.
                for (int i4 = 0; i4 < KeyActionTable.pending.size(); i4++) {
                    KeyAction keyAction = (KeyAction) KeyActionTable.pending.get(i4);
                    String str;
                    if (keyAction.gestureId == 9 || keyAction.gestureId == 10) {
                        str = "AB155x doesn't support gesture (DLONG)";
                    } else if (keyAction.actionId == 210 || keyAction.actionId == 211) {
                        str = "AB155x doesn't support gesture action (SHARE_MODE_SWITCH/SHARE_MODE_FOLLOWER_SWITCH)";
                    } else {
                        str = "";
                    }
                    if (str != "") {
                        this.logger.d(this.tag, "error = SetGestureStatus: " + str);
                        cancelFlow(commandRequest, str);
                        return true;
                    }
                }
                // keep the current entries of gestures that the request does not touch
                for (int i5 = 0; i5 < KeyActionTable.current.size(); i5++) {
                    boolean z = false;
                    for (int i6 = 0; i6 < list.size(); i6++) {
                        if (((AirohaGestureSettings) list.get(i6)).getGestureId() == ((KeyAction) KeyActionTable.current.get(i5)).gestureId) {
                            z = true;
                            break;
                        }
                    }
                    // Gestures absent from the request are appended from the current table. For
                    // example, current (1,a),(2,b) with request (2,c) gives pending (2,c),(1,a),
                    // so one set call rewrites the full map.
                    if (!z) {
                        KeyActionTable.pending.add(KeyActionTable.current.get(i5));
                    }
                }
                this.logger.d(this.tag, "state = To set after Combined: gesture info: " + gestureListToString(KeyActionTable.pending));
                this.logger.d(this.tag, "variable = mIsPartnerExisting: " + this.partnerExisting);
                // Sends the combined pending map to one or both sides. The reload-NV reply from
                // the last side commits it as current and returns it.
                this.mmiManager.setKeyMap(this.partnerExisting);
                this.logger.d(this.tag, "function = doSetGestureStatus-end");
                return true;
            }
            // RESET_GESTURE 255 clears everything by sending an empty map. 254 drops even gesture
            // ids and 253 drops odd ones, keeping the other side's entries. Example: current
            // (1,a),(2,b),(3,c) reset with 254 gives (1,a),(3,c).
            case 21: {
                this.logger.d(this.tag, "function = doResetGestureStatus-begin");
                int intValue6 = ((Integer) commandRequest.params.get("RESET_GESTURE")).intValue();
                if (intValue6 == 255) {
                    KeyActionTable.pending = new ArrayList<>();
                } else {
                    this.logger.d(this.tag, "variable = mIsAgentRight: " + this.agentIsRight);
                    // Refuses to reset the partner's side when no partner exists: odd ids are the
                    // partner's when the agent is right (253), and even ids when it is left (254).
                    if ((!this.partnerExisting && this.agentIsRight && intValue6 == 253) || (!this.partnerExisting && !this.agentIsRight && intValue6 == 254)) {
                        this.logger.d(this.tag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                        cancelFlow(commandRequest, "ResetGestureInfo to partner; but partner does not exist.");
                        return true;
                    }
                    // Any value other than 254 takes parity 1 here, so values besides 253, 254 and
                    // 255 pass the partner check and then drop odd ids like 253.
                    int i7 = intValue6 == 254 ? 0 : 1;
                    this.logger.d(this.tag, "variable = Reset gesture ID: " + intValue6);
                    this.logger.d(this.tag, "variable = Got Before: gesture info: " + gestureListToString(KeyActionTable.current));
                    ArrayList arrayList = new ArrayList<>();
                    for (int i = 0; i < KeyActionTable.current.size(); i++) {
                        if (((KeyAction) KeyActionTable.current.get(i)).gestureId % 2 != i7) {
                            arrayList.add(KeyActionTable.current.get(i));
                        }
                    }
                    KeyActionTable.pending = arrayList;
                }
                this.logger.d(this.tag, "variable = To set after Combined: gesture info: " + gestureListToString(KeyActionTable.pending));
                this.logger.d(this.tag, "variable = mIsPartnerExisting: " + this.partnerExisting);
                this.mmiManager.setKeyMap(this.partnerExisting);
                this.logger.d(this.tag, "function = doResetGestureStatus-end");
                return true;
            }
            // Answers at once with flowManager's FOTA status. Earbuds without a partner are
            // cancelled.
            case 24:
                this.logger.d(this.tag, "function = doGetRunningOTAInfo-begin");
                if (this.flowManager.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
                    cancelFlow(commandRequest, "Partner is not found.");
                    this.logger.d(this.tag, "error = doGetRunningOTAInfo: Partner is not found.");
                } else {
                    AirohaOTAInfo airohaOTAInfo = new AirohaOTAInfo();
                    airohaOTAInfo.setFotaStatus(this.flowManager.fotaStatus);
                    AirohaOTAInfoMsg airohaOTAInfoMsg = new AirohaOTAInfoMsg(airohaOTAInfo);
                    updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaOTAInfoMsg);
                }
                this.logger.d(this.tag, "function = doGetRunningOTAInfo-end");
                return true;
            // Refreshes device info and queues a query. notifyPartnerExisting completes the
            // request, because the running type is GET_TWS_CONNECT_STATUS.
            case 25: {
                this.logger.d(this.tag, "function = doGetTwsConnectStatus-begin");
                AirohaMmiManager airohaMmiManager = this.mmiManager;
                airohaMmiManager.getDeviceInfo();
                airohaMmiManager.stageQueue.offer(new QueryStage(airohaMmiManager));
                airohaMmiManager.processNextStage();
                this.logger.d(this.tag, "function = doGetTwsConnectStatus-end");
                return true;
            }
            // The partner check runs first, so a headset without a partner gets the "both earbuds"
            // reason rather than the headset one. notifyLeakageDetectionStatus builds the sealing
            // result.
            case 27:
                this.logger.d(this.tag, "function = doGetSealingStatus-begin");
                if (!this.partnerExisting) {
                    this.logger.d(this.tag, "error = doGetSealingStatus: Please check both of earbuds exist.");
                    cancelFlow(commandRequest, "Please check both of earbuds exist.");
                    return true;
                } else if (this.flowManager.deviceType == DeviceType.HEADSET) {
                    this.logger.d(this.tag, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                    cancelFlow(commandRequest, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                    return true;
                } else {
                    this.mmiManager.requestSyncInfo();
                    this.logger.d(this.tag, "function = doGetSealingStatus-end");
                    return true;
                }
            // Asks the agent, then the partner only if the snapshot says one exists. notifyBattery
            // waits for the last of these replies before answering.
            case 29:
                this.logger.d(this.tag, "function = doGetBatteryInfo-begin");
                this.mmiManager.sendAgentCommand(DeviceRole2.AGENT.getId());
                if (commandRequest.partnerExisting) {
                    this.mmiManager.sendAgentCommand(DeviceRole2.PARTNER.getId());
                }
                this.logger.d(this.tag, "function = doGetBatteryInfo-end");
                return true;
            // The SMART_SWITCH_STATUS answer comes from the game-mode notify handlers, which
            // report 1 or 2.
            case 33:
                this.logger.d(this.tag, "function = doGetSmartSwitchStatus-begin");
                this.mmiManager.getDeviceState();
                this.logger.d(this.tag, "function = doGetSmartSwitchStatus-end");
                return true;
            // Status 1 disables pass-through and 2 enables it. Any other value sends nothing, so
            // no device reply follows for this request.
            case 34: {
                this.logger.d(this.tag, "function = doSetSmartSwitchStatus-begin");
                int intValue7 = ((Integer) commandRequest.params.get("SMART_SWITCH_STATUS")).intValue();
                if (intValue7 == 1) {
                    this.mmiManager.setPassthroughEnable(false);
                } else if (intValue7 == 2) {
                    this.mmiManager.setPassthroughEnable(true);
                }
                this.logger.d(this.tag, "function = doSetSmartSwitchStatus-end");
                return true;
            }
            // Sends the caller's raw bytes with the requested response type;
            // notifyCustomCommandResponse returns the device's bytes unchanged as a success.
            case 37: {
                byte[] bArr2 = (byte[]) commandRequest.params.get("SEND_CUSTOM_CMD");
                this.mmiManager.sendCustomCommand(((Byte) commandRequest.params.get("RESP_CUSTOM_TYPE")).byteValue(), bArr2);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The adaptive EQ family is unsupported here: each method only logs, and the listener is never
     * called.
     */
    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqInfo(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdvancedPassthroughStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    /**
     * Exposes the same manager that execFlow drives, typed as MmiManager.
     */
    @Override
    public final MmiManager getAirohaMmiMgr() {
        return this.mmiManager;
    }

    /**
     * The request has no parameters; execFlow case 7 runs it, and its result carries the
     * ANC_STATUS message id.
     */
    @Override
    public final void getAncSetting(AirohaDeviceListener airohaDeviceListener) {
        this.logger.d(this.tag, "function = getAncSetting-begin");
        this.flowManager.submit(new CommandRequest(CommandType.GET_ANC_SETTINGS, AirohaMessageID.ANC_STATUS, airohaDeviceListener));
        this.logger.d(this.tag, "function = getAncSetting-end");
    }

    @Override
    public final void getAudioFeatureCapability(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getAutoPlayPauseStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.d(this.tag, "function = getAutoPlayPauseStatus");
        this.flowManager.submit(new CommandRequest(CommandType.GET_AUTO_PLAY_PAUSE_STATUS, AirohaMessageID.AUTO_PAUSE, airohaDeviceListener));
    }

    @Override
    public final void getAutoPowerOffStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    /**
     * Battery requests carry no parameters; the count of expected replies comes from the partner
     * snapshot taken in execFlow.
     */
    @Override
    public final void getBatteryInfo(AirohaDeviceListener airohaDeviceListener) {
        this.flowManager.submit(new CommandRequest(CommandType.GET_BATTERY_INFO, AirohaMessageID.BATTERY_STATUS, airohaDeviceListener));
    }

    @Override
    public final void getConversationDenoisingSetting(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getDeviceInfo(AirohaDeviceListener airohaDeviceListener) {
        this.flowManager.submit(new CommandRequest(CommandType.GET_DEVICE_INFO, AirohaMessageID.DEVICE_INFO, airohaDeviceListener));
    }

    @Override
    public final void getDlHearingCompensationDrcLevelSetting(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getDlHearingCompensationDrcSwitchSetting(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getDynamicLRGestureStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not support");
    }

    @Override
    public final void getDynamicLRStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getEarCanalCompensationStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getEnvironmentDetectionInfo(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getEnvironmentDetectionStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getFindMyBuds(AirohaDeviceListener airohaDeviceListener) {
        this.flowManager.submit(new CommandRequest(CommandType.GET_FIND_MY_BUDS, AirohaMessageID.FIND_ME_STATUS, airohaDeviceListener));
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getGameChatMixRatio(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getGameMicVolume(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    /**
     * GESTURE selects the answer in notifyGetKeyMap: 255 returns all entries, 254 and 253 return
     * the even or odd side, and any other value returns that single gesture id.
     */
    @Override
    public final void getGestureStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("GESTURE", i);
        this.flowManager.submit(new CommandRequest(CommandType.GET_GESTURE_STATUS, AirohaMessageID.GESTURE_STATUS, hashMap, airohaDeviceListener));
    }

    @Override
    public final void getGroupChatContextInfo(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getGroupChatListInfo(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getGroupChatSwitchStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getGroupChatVolumeControlSetting(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getLeAudioBisState(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getLinkHistory(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getMultiAIStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.d(this.tag, "function = getMultiAIStatus-begin");
        this.flowManager.submit(new CommandRequest(CommandType.GET_MULTI_AI_STATUS, AirohaMessageID.MULTI_AI_STATUS, airohaDeviceListener));
        this.logger.d(this.tag, "function = getMultiAIStatus-end");
    }

    @Override
    public final void getNvkeyInfo(boolean z, short s, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void getPairingModeState(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getRunningOTAInfo(AirohaDeviceListener airohaDeviceListener) {
        this.flowManager.submit(new CommandRequest(CommandType.GET_RUNNING_OTA_INFO, AirohaMessageID.FOTA_STATUS, airohaDeviceListener));
    }

    @Override
    public final void getSealingStatus(AirohaDeviceListener airohaDeviceListener) {
        this.flowManager.submit(new CommandRequest(CommandType.GET_SEALING_STATUS, AirohaMessageID.SEALING_STATUS, airohaDeviceListener));
    }

    @Override
    public final void getSealingStatusWithMusic(String str, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getShareModeState(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getSidetoneState(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getSmartSwitchStatus(AirohaDeviceListener airohaDeviceListener) {
        this.flowManager.submit(new CommandRequest(CommandType.GET_SMART_SWITCH_STATUS, AirohaMessageID.SMART_SWITCH_STATUS, airohaDeviceListener));
    }

    @Override
    public final void getSoundEventDetectionStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getSoundEventInfo(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getTouchStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getTwsConnectStatus(AirohaDeviceListener airohaDeviceListener) {
        this.flowManager.submit(new CommandRequest(CommandType.GET_TWS_CONNECT_STATUS, AirohaMessageID.TWS_STATUS, airohaDeviceListener));
    }

    @Override
    public final void getWindDetectionStatus(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getWindInfo(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void joinGroupChatInfo(int i, AirohaGroupChatContextInfoEncryptedData airohaGroupChatContextInfoEncryptedData, byte[] bArr, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    /**
     * The side flag is stored even when no request is running, so later gesture and sealing
     * decisions see it. The device channels are set only while a request runs.
     */
    @Override
    public final void notifyAgentIsRight(boolean z) {
        this.logger.d(this.tag, "function = notifyAgentIsRight: " + z);
        this.agentIsRight = z;
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (z) {
            this.agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            this.partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            this.agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            this.partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    /**
     * Caches the raw NV data whose first byte becomes the flag byte of the record written in
     * execFlow case 8.
     */
    @Override
    public final void notifyAncData(byte[] bArr) {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.ancSettings.setAncData(bArr);
    }

    /**
     * The gain arrives in hundredths, so 150 becomes 1.5. The byte is stored as the device-side
     * filter id that getAncFilterIndex later maps.
     */
    @Override
    public final void notifyAncGainStatus(byte b, short s) {
        this.logger.d(this.tag, "function = notifyAncStatus");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.ancSettings.setAncGain(s / 100.0d);
        this.ancSettings.setAncPassthruFilter(b);
    }

    /**
     * Completes a set-to-off request and nothing else. It reads ANC_PASSTHRU_FILTER from the
     * running request, so the running request must carry that key, as a SET_ANC_SETTINGS request
     * does.
     */
    @Override
    public final void notifyAncPassthruOff() {
        CommandRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (((Integer) runningFlow.params.get("ANC_PASSTHRU_FILTER")).intValue() == 0) {
            LinkedList<AirohaAncSettings> linkedList = new LinkedList<>();
            linkedList.add(this.ancSettings);
            AirohaAncStatusMsg airohaAncStatusMsg = new AirohaAncStatusMsg(linkedList);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaAncStatusMsg);
        }
    }

    /**
     * Same update as notifyAncGainStatus; the third argument is not used.
     */
    @Override
    public final void notifyAncStatusWithGain(byte b, short s, byte b2) {
        this.logger.d(this.tag, "function = notifyAncStatus(byte status, short gain, byte mode)");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.ancSettings.setAncGain(s / 100.0d);
        this.ancSettings.setAncPassthruFilter(b);
    }

    /**
     * Serves both get and set auto-pause. 0xFF fails the request, and any other byte reports
     * whether it is non-zero. There is no running-request check here because updateResult drops
     * results when nothing is running.
     */
    @Override
    public final void notifyAutoPause(byte b) {
        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
        airohaBaseMsg.setMessageId(AirohaMessageID.AUTO_PAUSE);
        // 0xFF reports a failed query
        if ((b & 0xFF) == 255) {
            updateResult(AirohaStatusCode.STATUS_FAIL, airohaBaseMsg);
            return;
        }
        airohaBaseMsg.setMsgContent(b != 0);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
    }

    /**
     * Stores each side's level and answers only on the last expected reply. If the request's
     * snapshot says a partner exists, the agent's reply waits and the partner's answers. Otherwise
     * the agent's reply answers and sets the partner level to -1. Example: agent 80 then partner
     * 70 gives master 80 and slave 70.
     */
    @Override
    public final void notifyBattery(byte b, byte b2) {
        this.logger.d(this.tag, "function = OnBattery: role: " + b + "; level: " + b2);
        SessionState2 sessionState2 = this.flowManager;
        if (sessionState2.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        // only the last role to report answers the request
        boolean z = true;
        // An agent report is the last one only when the snapshot has no partner. Any other role
        // counts as last only if it is the partner id.
        if (b == DeviceRole2.AGENT.getId() ? sessionState2.runningFlow.partnerExisting : b != DeviceRole2.PARTNER.getId()) {
            z = false;
        }
        if (b == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setBatteryInfo(b2);
            if (z) {
                this.partnerDevice.setBatteryInfo(-1);
            }
        } else {
            this.partnerDevice.setBatteryInfo(b2);
        }
        if (z && sessionState2.runningFlow.type == CommandType.GET_BATTERY_INFO) {
            AirohaBatteryInfo airohaBatteryInfo = new AirohaBatteryInfo();
            airohaBatteryInfo.setMasterLevel(this.agentDevice.getBatteryInfo());
            airohaBatteryInfo.setSlaveLevel(this.partnerDevice.getBatteryInfo());
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(AirohaMessageID.BATTERY_STATUS);
            airohaBaseMsg.setMsgContent(airohaBatteryInfo);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
        }
    }

    /**
     * Finishes a SEND_CUSTOM_CMD request with the reply bytes as content.
     */
    @Override
    public final void notifyCustomCommandResponse(byte[] bArr) {
        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
        airohaBaseMsg.setMessageId(AirohaMessageID.SEND_CUSTOM_CMD);
        airohaBaseMsg.setMsgContent(bArr);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
    }

    /**
     * An empty name that is not the default is skipped, so it does not overwrite a stored name.
     * Reports from any role other than the agent go to the partner device.
     */
    @Override
    public final void notifyDeviceName(byte b, boolean z, String str) {
        this.logger.d(this.tag, "function = notifyDeviceName: role: " + b + "; deviceName: " + str + "; isDefault: " + z);
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (str.length() == 0 && !z) {
            return;
        }
        if (b == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setDeviceName(str);
        } else {
            this.partnerDevice.setDeviceName(str);
        }
    }

    /**
     * Fills VID from the first string and both PID and MID from the second. An agent report
     * completes the device-info request only when no partner exists. A partner report completes it
     * with both devices, agent first.
     */
    @Override
    public final void notifyFwInfo(byte b, String str, String str2) {
        this.logger.d(this.tag, "function = notifyFwInfo: role: " + b);
        if (b == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setDeviceVid(str);
            this.agentDevice.setDevicePid(str2);
            this.agentDevice.setDeviceMid(str2);
            if (!this.partnerExisting) {
                LinkedList<AirohaDevice> linkedList = new LinkedList<>();
                linkedList.add(this.agentDevice);
                AirohaDeviceInfoMsg airohaDeviceInfoMsg = new AirohaDeviceInfoMsg(linkedList);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaDeviceInfoMsg);
            }
            return;
        }
        this.partnerDevice.setDeviceVid(str);
        this.partnerDevice.setDevicePid(str2);
        this.partnerDevice.setDeviceMid(str2);
        LinkedList<AirohaDevice> linkedList2 = new LinkedList<>();
        linkedList2.add(this.agentDevice);
        linkedList2.add(this.partnerDevice);
        AirohaDeviceInfoMsg airohaDeviceInfoMsg2 = new AirohaDeviceInfoMsg(linkedList2);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaDeviceInfoMsg2);
    }

    /**
     * Only stores the version string; the device-info result is sent later by notifyFwInfo.
     */
    @Override
    public final void notifyFwVersion(byte b, String str) {
        this.logger.d(this.tag, "function = notifyFwVersion: role: " + (int) b + "; version: " + str);
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (b == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setFirmwareVer(str);
        } else {
            this.partnerDevice.setFirmwareVer(str);
        }
    }

    /**
     * Reports game mode as smart-switch status: true becomes 2 and false becomes 1, the same codes
     * setSmartSwitchStatus accepts.
     */
    @Override
    public final void notifyGameModeChanged(boolean z) {
        this.logger.d(this.tag, "function = onGameModeStateChanged");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
        airohaBaseMsg.setMessageId(AirohaMessageID.SMART_SWITCH_STATUS);
        airohaBaseMsg.setMsgContent(z ? 2 : 1);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
    }

    /**
     * Shifts the device state up by one, so 0 reports 1 and 1 reports 2.
     */
    @Override
    public final void notifyGameModeState(byte b) {
        this.logger.d(this.tag, "function = notifyGameModeState");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
        airohaBaseMsg.setMessageId(AirohaMessageID.SMART_SWITCH_STATUS);
        airohaBaseMsg.setMsgContent(b + 1);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
    }

    /**
     * Acts only for GET_GESTURE_STATUS and only on the last expected role: the agent when there is
     * no partner, otherwise the partner. Earlier reports just let the table fill up.
     */
    @Override
    public final void notifyGetKeyMap(byte b) {
        this.logger.d(this.tag, "function = notifyGetKeyMap");
        CommandRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (runningFlow.type == CommandType.GET_GESTURE_STATUS) {
            // only the last role to report answers the request
            boolean isLastReport = b == DeviceRole2.AGENT.getId() ? !this.partnerExisting : b == DeviceRole2.PARTNER.getId();
            int intValue = ((Integer) this.flowManager.runningFlow.params.get("GESTURE")).intValue();
            ArrayList arrayList = new ArrayList<>();
            // The all-gestures answer leaves out ids 9 and 10 and succeeds even when nothing is
            // left.
            if (intValue == 255) {
                if (isLastReport) {
                    for (int i = 0; i < KeyActionTable.current.size(); i++) {
                        if (((KeyAction) KeyActionTable.current.get(i)).gestureId != 9 && ((KeyAction) KeyActionTable.current.get(i)).gestureId != 10) {
                            arrayList.add((KeyAction) KeyActionTable.current.get(i));
                        }
                    }
                    this.logger.d(this.tag, "state = GetGestureInfo: return all gesture info: " + gestureListToString(arrayList));
                    AirohaGestureMsg airohaGestureMsg = new AirohaGestureMsg(toGestureSettings(arrayList));
                    updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaGestureMsg);
                }
            } else if (intValue != 254 && intValue != 253) {
                // A single gesture returns the first matching entry as a fresh copy. If no entry
                // has that id, the request fails.
                if (isLastReport) {
                    for (KeyAction next : (List<KeyAction>) KeyActionTable.current) {
                        if (next.gestureId == intValue) {
                            KeyAction keyAction = new KeyAction();
                            keyAction.gestureId = next.gestureId;
                            keyAction.actionId = next.actionId;
                            arrayList.add(keyAction);
                            this.logger.d(this.tag, "variable = GetGestureInfo: total gesture info: " + gestureListToString(KeyActionTable.current));
                            this.logger.d(this.tag, "variable = GetGestureInfo: returned gesture info: " + gestureListToString(arrayList));
                            AirohaGestureMsg airohaGestureMsg2 = new AirohaGestureMsg(toGestureSettings(arrayList));
                            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaGestureMsg2);
                            return;
                        }
                    }
                    this.logger.d(this.tag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                    failFlow(this.flowManager.runningFlow, "It can't get corresponding gesture action id.");
                }
            } else if (isLastReport) {
                int parity = intValue == 254 ? 0 : 1;
                for (KeyAction next2 : (List<KeyAction>) KeyActionTable.current) {
                    if (next2.gestureId != 9 && next2.gestureId != 10 && next2.gestureId % 2 == parity) {
                        KeyAction keyAction2 = new KeyAction();
                        keyAction2.gestureId = next2.gestureId;
                        keyAction2.actionId = next2.actionId;
                        arrayList.add(keyAction2);
                    }
                }
                if (arrayList.size() > 0) {
                    this.logger.d(this.tag, "variable = GetGestureInfo: total gesture info: " + gestureListToString(KeyActionTable.current));
                    this.logger.d(this.tag, "variable = GetGestureInfo: returned gesture info: " + gestureListToString(arrayList));
                    AirohaGestureMsg airohaGestureMsg3 = new AirohaGestureMsg(toGestureSettings(arrayList));
                    updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaGestureMsg3);
                    return;
                }
                this.logger.d(this.tag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                failFlow(this.flowManager.runningFlow, "It can't get corresponding gesture action id.");
            }
        }
    }

    /**
     * Completes GET_ANC_SETTINGS. It stores the pass-through gain, converts the cached device
     * filter id to a UI index, and asks ancSettings for that filter's gain, so the reply order the
     * query relies on is share mode first and gain last.
     */
    @Override
    public final void notifyGetPassThruGain(short s) {
        this.logger.d(this.tag, "function = notifyGetPassThruGain");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.ancSettings.setPassthruGain(s / 100.0d);
        int ancFilterIndex = getAncFilterIndex();
        double queryGain = this.ancSettings.queryGain(ancFilterIndex);
        this.ancSettings.setFilter(ancFilterIndex);
        this.ancSettings.setGain(queryGain);
        LinkedList<AirohaAncSettings> linkedList = new LinkedList<>();
        linkedList.add(this.ancSettings);
        AirohaAncStatusMsg airohaAncStatusMsg = new AirohaAncStatusMsg(linkedList);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaAncStatusMsg);
    }

    /**
     * Without a partner, the agent's index is the answer. With a partner, the agent's index is
     * stored and the partner's reply must match it. A match succeeds, and a mismatch fails with
     * both values differing. The comparison uses whatever vaIndex holds, so the agent report must
     * come first. Other role ids are ignored.
     */
    @Override
    public final void notifyGetVaIndex(byte b, byte b2) {
        this.logger.d(this.tag, "function = notifyGetVaIndex");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (b == DeviceRole2.AGENT.getId()) {
            if (!this.partnerExisting) {
                AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                airohaBaseMsg.setMessageId(AirohaMessageID.MULTI_AI_STATUS);
                airohaBaseMsg.setMsgContent((int) b2);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
            }
            this.vaIndex = b2;
            return;
        }
        if (b == DeviceRole2.PARTNER.getId()) {
            if (b2 == this.vaIndex) {
                AirohaBaseMsg airohaBaseMsg2 = new AirohaBaseMsg();
                airohaBaseMsg2.setMessageId(AirohaMessageID.MULTI_AI_STATUS);
                airohaBaseMsg2.setMsgContent((int) b2);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg2);
                return;
            }
            this.logger.d(this.tag, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
            failFlow(this.flowManager.runningFlow, "Agent and Partner have the different AI setting.");
        }
    }

    /**
     * Only a reply whose status byte is 0 and whose 3-byte payload starts with 1 is turned into a
     * result. Byte 1 is the agent's side and byte 2 the partner's. Example: agent on the right
     * with payload [1, 40, 60] gives right 40 and left 60.
     */
    @Override
    public final void notifyLeakageDetectionStatus(byte b, byte[] bArr) {
        this.logger.d(this.tag, "function = notifyLeakageDetectionStatus");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (b == 0 && bArr[0] == 1 && bArr.length == 3) {
            AirohaSealingInfo airohaSealingInfo = new AirohaSealingInfo();
            if (this.agentIsRight) {
                airohaSealingInfo.setRightSealing(bArr[1]);
                airohaSealingInfo.setLeftSealing(bArr[2]);
            } else {
                airohaSealingInfo.setLeftSealing(bArr[1]);
                airohaSealingInfo.setRightSealing(bArr[2]);
            }
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(AirohaMessageID.SEALING_STATUS);
            airohaBaseMsg.setMsgContent(airohaSealingInfo);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
        }
    }

    /**
     * The flag and flowManager are updated before the running-request check, so the partner state
     * is tracked even with no request. Only a running TWS status request is answered.
     */
    @Override
    public final void notifyPartnerExisting(boolean z) {
        this.logger.d(this.tag, "function = notifyPartnerIsExisting");
        this.partnerExisting = z;
        this.flowManager.onPartnerExisting(this.partnerExisting);
        CommandRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (runningFlow.type == CommandType.GET_TWS_CONNECT_STATUS) {
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(AirohaMessageID.TWS_STATUS);
            airohaBaseMsg.setMsgContent(this.partnerExisting);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
        }
    }

    /**
     * Returns the reported gain value as it arrives, in the PURE_ANC_GAIN message.
     */
    @Override
    public final void notifyPureGainOnly(short s) {
        this.logger.d(this.tag, "function = notifySetAncPassThruPureGainOnly");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
        airohaBaseMsg.setMessageId(AirohaMessageID.PURE_ANC_GAIN);
        airohaBaseMsg.setMsgContent(s);
        updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
    }

    /**
     * Handles the NV reload that follows a gesture or AI write; reloads during other request types
     * are ignored.
     */
    @Override
    public final void notifyReloadNv(boolean z, byte b) {
        this.logger.d(this.tag, "function = notifyReloadNv");
        CommandRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        CommandType commandType = runningFlow.type;
        if (commandType == CommandType.SET_GESTURE_STATUS || commandType == CommandType.RESET_GESTURE_STATUS) {
            this.logger.d(this.tag, "function = notifyReloadNv: SetGestureInfo status: " + z + "; role: " + b);
            // For gestures, only the last expected role decides. A failure ends the request.
            // Success makes the pending table current and returns it, so the next set or get
            // starts from what the device accepted.
            if (b == DeviceRole2.AGENT.getId() ? !this.partnerExisting : b == DeviceRole2.PARTNER.getId()) {
                if (!z) {
                    String str = "SetGestureInfo has wrong status =" + z;
                    this.logger.d(this.tag, "error = notifySetGestureInfo: " + str);
                    failFlow(this.flowManager.runningFlow, str);
                    return;
                }
                KeyActionTable.current = KeyActionTable.pending;
                AirohaGestureMsg airohaGestureMsg = new AirohaGestureMsg(toGestureSettings(KeyActionTable.pending));
                updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaGestureMsg);
            }
        } else if (commandType == CommandType.SET_MULTI_AI_STATUS) {
            if (b == DeviceRole2.PARTNER.getId() && z) {
                this.aiSettingPending = true;
                return;
            }
            if (b == DeviceRole2.AGENT.getId() && z && (!this.partnerExisting || this.aiSettingPending)) {
                AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
                airohaBaseMsg.setMessageId(AirohaMessageID.MULTI_AI_STATUS);
                airohaBaseMsg.setMsgContent(this.multiAiIndex);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
                return;
            }
            this.logger.d(this.tag, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
            failFlow(this.flowManager.runningFlow, "Set AI setting then reload Nv failed.");
        }
    }

    /**
     * Completes an unsaved ANC set. When saving was requested, the WriteNvStage success in
     * OnRespSuccess finishes it instead.
     */
    @Override
    public final void notifySetAncPassThruGain() {
        this.logger.d(this.tag, "function = notifySetAncPassThruGain");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (!this.ancSettings.getSaveOrNot()) {
            LinkedList<AirohaAncSettings> linkedList = new LinkedList<>();
            linkedList.add(this.ancSettings);
            AirohaAncStatusMsg airohaAncStatusMsg = new AirohaAncStatusMsg(linkedList);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaAncStatusMsg);
        }
    }

    /**
     * The key-map and VA-index set acknowledgements only log; those requests finish in
     * notifyReloadNv.
     */
    @Override
    public final void notifySetKeyMap() {
        this.logger.d(this.tag, "function = notifySetKeyMap");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifySetVaIndex() {
        this.logger.d(this.tag, "function = notifySetVaIndex");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
        }
    }

    /**
     * Pushes raw bytes from unrecognized device notifications to global listeners. The object must
     * be a byte array, and other module ids are ignored.
     */
    @Override
    public final void notifyUnknownStatus(int i, Object obj) {
        if (i == AirohaNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(AirohaMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            airohaBaseMsg.setMsgContent((byte[]) obj);
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
        }
    }

    /**
     * Turns unsolicited device status into pushed results, independent of any running request.
     */
    @Override
    public final void notifyUpdateDeviceStatus(int i, int i2) {
        this.logger.d(this.tag, "function = notifyUpdateDeviceStatus");
        // The ANC push uses a new settings object that carries only the UI filter and the gain of
        // that filter's kind, 0 when the filter is off, while the cached ancSettings gets the new
        // filter id.
        if (i == AirohaNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            this.ancSettings.setAncPassthruFilter(i2);
            int ancFilterIndex = getAncFilterIndex();
            LinkedList<AirohaAncSettings> linkedList = new LinkedList<>();
            AirohaAncSettings airohaAncSettings = new AirohaAncSettings();
            airohaAncSettings.setFilter(ancFilterIndex);
            if (ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.ANC1.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.ANC2.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.ANC3.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                airohaAncSettings.setGain(this.ancSettings.getAncGain());
            } else if (ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                airohaAncSettings.setGain(this.ancSettings.getPassthruGain());
            } else {
                airohaAncSettings.setGain(0.0d);
            }
            linkedList.add(airohaAncSettings);
            AirohaAncStatusMsg airohaAncStatusMsg = new AirohaAncStatusMsg(linkedList);
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, airohaAncStatusMsg);
        } else if (i == AirohaNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            AirohaBatteryInfo airohaBatteryInfo = new AirohaBatteryInfo();
            airohaBatteryInfo.setMasterLevel(i2);
            airohaBatteryInfo.setSlaveLevel(-1);
            airohaBatteryInfo.setBoxLevel(-1);
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(AirohaMessageID.BATTERY_STATUS);
            airohaBaseMsg.setMsgContent(airohaBatteryInfo);
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
        } else if (i == AirohaNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            AirohaBatteryInfo airohaBatteryInfo2 = new AirohaBatteryInfo();
            airohaBatteryInfo2.setMasterLevel(-1);
            airohaBatteryInfo2.setSlaveLevel(i2);
            airohaBatteryInfo2.setBoxLevel(-1);
            AirohaBaseMsg airohaBaseMsg2 = new AirohaBaseMsg();
            airohaBaseMsg2.setMessageId(AirohaMessageID.BATTERY_STATUS);
            airohaBaseMsg2.setMsgContent(airohaBatteryInfo2);
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg2);
        } else if (i == AirohaNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            AirohaBatteryInfo airohaBatteryInfo3 = new AirohaBatteryInfo();
            airohaBatteryInfo3.setMasterLevel(-1);
            airohaBatteryInfo3.setSlaveLevel(-1);
            airohaBatteryInfo3.setBoxLevel(i2);
            AirohaBaseMsg airohaBaseMsg3 = new AirohaBaseMsg();
            airohaBaseMsg3.setMessageId(AirohaMessageID.BATTERY_STATUS);
            airohaBaseMsg3.setMsgContent(airohaBatteryInfo3);
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg3);
        } else if (i == AirohaNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            AirohaBaseMsg airohaBaseMsg4 = new AirohaBaseMsg();
            airohaBaseMsg4.setMessageId(AirohaMessageID.TWS_STATUS);
            airohaBaseMsg4.setMsgContent(i2 != 0);
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg4);
            getTwsConnectStatus(null);
            if (i2 == 1) {
                this.flowManager.stateHelper.run();
            }
        } else if (i == AirohaNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            AirohaBaseMsg airohaBaseMsg5 = new AirohaBaseMsg();
            airohaBaseMsg5.setMessageId(AirohaMessageID.TOUCH_STATUS);
            airohaBaseMsg5.setMsgContent(i2);
            updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg5);
        }
    }

    /**
     * Completes requests whose only confirmation is a stage finishing, matched by the stage
     * class's simple name.
     */
    @Override
    public final void OnRespSuccess(String str) {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        // The find-my-buds success caches the requested channel and behavior, so later
        // GET_FIND_MY_BUDS requests report them.
        if (str.equals(FindMeStage.class.getSimpleName())) {
            this.logger.d(this.tag, "state = OnRespSuccess - MmiStageFindMe");
            AirohaMyBudsInfo airohaMyBudsInfo = new AirohaMyBudsInfo();
            CommandRequest runningFlow = this.flowManager.runningFlow;
            if (runningFlow != null) {
                this.deviceChannel = (Integer) runningFlow.params.get("DEVICE_CHANNEL");
                this.behavior = (Integer) this.flowManager.runningFlow.params.get("BEHAVIOR");
                airohaMyBudsInfo.setTargetDeviceChannel(this.deviceChannel);
                airohaMyBudsInfo.setBehavior(this.behavior);
            }
            AirohaMyBudsMsg airohaMyBudsMsg = new AirohaMyBudsMsg(airohaMyBudsInfo);
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaMyBudsMsg);
            return;
        }
        // The expected stage depends on the partner flag: the plain name stage without a partner
        // and the relay stage with one. The other stage's success is ignored.
        if (!this.partnerExisting && str.equals(SetDeviceNameStage.class.getSimpleName())) {
            this.logger.d(this.tag, "state = OnRespSuccess - SetClassicDeviceName");
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(AirohaMessageID.DEVICE_NAME);
            CommandRequest runningFlow = this.flowManager.runningFlow;
            if (runningFlow != null) {
                airohaBaseMsg.setMsgContent((String) runningFlow.params.get("DEVICE_NAME"));
            }
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
            return;
        }
        if (this.partnerExisting && str.equals(SetDeviceNameRelayStage.class.getSimpleName())) {
            this.logger.d(this.tag, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            AirohaBaseMsg airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(AirohaMessageID.DEVICE_NAME);
            CommandRequest runningFlow = this.flowManager.runningFlow;
            if (runningFlow != null) {
                airohaBaseMsg.setMsgContent((String) runningFlow.params.get("DEVICE_NAME"));
            }
            updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaBaseMsg);
            return;
        }
        // An NV write completes only a SET_ANC_SETTINGS request, returning the settings cached by
        // execFlow case 8.
        if (str.equals(WriteNvStage.class.getSimpleName())) {
            this.logger.d(this.tag, "state = OnRespSuccess - MmiStage_WriteNV");
            if (this.flowManager.runningFlow.type == CommandType.SET_ANC_SETTINGS) {
                LinkedList<AirohaAncSettings> linkedList = new LinkedList<>();
                linkedList.add(this.ancSettings);
                AirohaAncStatusMsg airohaAncStatusMsg = new AirohaAncStatusMsg(linkedList);
                updateResult(AirohaStatusCode.STATUS_SUCCESS, airohaAncStatusMsg);
            }
        }
    }

    /**
     * Fails the running request with STATUS_TIMEOUT, using its message id and naming its type in
     * the content.
     */
    @Override
    public final void onResponseTimeout() {
        SessionState2 sessionState2 = this.flowManager;
        CommandRequest runningFlow = sessionState2.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg airohaBaseMsg;
        if (runningFlow != null) {
            this.logger.d(this.tag, "error = onResponseTimeout: " + sessionState2.runningFlow.type);
            airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(sessionState2.runningFlow.messageId);
            airohaBaseMsg.setMsgContent("TIMEOUT: " + sessionState2.runningFlow.type);
        } else {
            airohaBaseMsg = null;
        }
        updateResult(AirohaStatusCode.STATUS_TIMEOUT, airohaBaseMsg);
    }

    /**
     * Ends the running request with STATUS_FAIL and the given reason after "FAIL: ".
     */
    @Override
    public final void onStopped(String str) {
        this.logger.d(this.tag, "function = onStopped: " + str);
        SessionState2 sessionState2 = this.flowManager;
        CommandRequest runningFlow = sessionState2.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        AirohaBaseMsg airohaBaseMsg;
        if (runningFlow != null) {
            this.logger.d(this.tag, "onStopped: " + sessionState2.runningFlow.type);
            airohaBaseMsg = new AirohaBaseMsg();
            airohaBaseMsg.setMessageId(sessionState2.runningFlow.messageId);
            airohaBaseMsg.setMsgContent("FAIL: " + str);
        } else {
            airohaBaseMsg = null;
        }
        updateResult(AirohaStatusCode.STATUS_FAIL, airohaBaseMsg);
    }

    @Override
    public final void playLeAudioBisSubGroup(AirohaLeAudioSubGroup airohaLeAudioSubGroup, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void playLeAudioBisSubGroup(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    /**
     * RESET_GESTURE uses the codes handled in execFlow case 21: 255 for all, 254 and 253 for one
     * side.
     */
    @Override
    public final void resetGestureStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("RESET_GESTURE", i);
        this.flowManager.submit(new CommandRequest(CommandType.RESET_GESTURE_STATUS, AirohaMessageID.GESTURE_STATUS, hashMap, airohaDeviceListener));
    }

    @Override
    public final void resetLeAudioBis(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void restoreAncUserTriggerCoef(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void resumeDsp(boolean z, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void scanLeAudioBroadcastSource(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void selectLeAudioBroadcastSource(AirohaLeAudioBroadcastSource airohaLeAudioBroadcastSource, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    /**
     * execFlow reads RESP_CUSTOM_TYPE back through a Byte cast, so the stored response type must
     * box to Byte.
     */
    @Override
    public final void sendCustomCommand(AirohaCmdSettings airohaCmdSettings, AirohaDeviceListener airohaDeviceListener) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("SEND_CUSTOM_CMD", airohaCmdSettings.getCommand());
        hashMap.put("RESP_CUSTOM_TYPE", airohaCmdSettings.getRespType());
        this.flowManager.submit(new CommandRequest(CommandType.SEND_CUSTOM_CMD, AirohaMessageID.SEND_CUSTOM_CMD, hashMap, airohaDeviceListener));
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setAdvancedPassthroughStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setAncPtInEarDetection(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    /**
     * The five keys are the ones execFlow case 8 unboxes. The flag decides whether the settings
     * are also written to NV, which changes which callback completes the request.
     */
    @Override
    public final void setAncSetting(AirohaAncSettings airohaAncSettings, boolean z, AirohaDeviceListener airohaDeviceListener) {
        this.logger.d(this.tag, "function = setAncSetting-begin");
        HashMap hashMap = new HashMap<>();
        hashMap.put("ANC_PASSTHRU_FILTER", airohaAncSettings.getFilter());
        hashMap.put("ANC_PASSTHRU_GAIN", airohaAncSettings.getGain());
        hashMap.put("ANC_SAVE_OR_NOT", z);
        hashMap.put("ANC_FILTER_MODE", airohaAncSettings.getAncMode());
        hashMap.put("ANC_SYNC_MODE", airohaAncSettings.getSyncMode());
        this.flowManager.submit(new CommandRequest(CommandType.SET_ANC_SETTINGS, AirohaMessageID.ANC_STATUS, hashMap, airohaDeviceListener));
        this.logger.d(this.tag, "function = setAncSetting-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean z, AirohaDeviceListener airohaDeviceListener) {
        this.logger.d(this.tag, "function = setAutoPlayPauseStatus: enableOrNot:" + z);
        HashMap hashMap = new HashMap<>();
        hashMap.put("AUTO_PAUSE_ONOFF", z);
        this.flowManager.submit(new CommandRequest(CommandType.SET_AUTO_PLAY_PAUSE_STATUS, AirohaMessageID.AUTO_PAUSE, hashMap, airohaDeviceListener));
    }

    @Override
    public final void setAutoPowerOffStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setConversationDenoisingEqMode(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setConversationDenoisingNrOffset(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setConversationDenoisingPtGainLevel(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setConversationDenoisingSwitchOn(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setDeviceLink(byte[] bArr, int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setDeviceName(String str, AirohaDeviceListener airohaDeviceListener) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("DEVICE_NAME", str);
        this.flowManager.submit(new CommandRequest(CommandType.SET_DEVICE_NAME, AirohaMessageID.DEVICE_NAME, hashMap, airohaDeviceListener));
    }

    @Override
    public final void setDlHearingCompensationDrcLevelSetting(AirohaDlhcDrcLevelSetting airohaDlhcDrcLevelSetting, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setDlHearingCompensationDrcSwitchSetting(AirohaDlhcDrcSwitchSetting airohaDlhcDrcSwitchSetting, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setDynamicLRGestureStatus(List list, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not support");
    }

    @Override
    public final void setDynamicLRStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setEarCanalCompensationStatus(AirohaEarCanalCompensationInfo airohaEarCanalCompensationInfo, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    /**
     * The raw API channel and behavior are stored; execFlow case 18 translates them, and
     * OnRespSuccess caches them unchanged.
     */
    @Override
    public final void setFindMyBuds(int i, int i2, AirohaDeviceListener airohaDeviceListener) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("DEVICE_CHANNEL", i);
        hashMap.put("BEHAVIOR", i2);
        this.flowManager.submit(new CommandRequest(CommandType.SET_FIND_MY_BUDS, AirohaMessageID.FIND_ME_STATUS, hashMap, airohaDeviceListener));
    }

    @Override
    public final void setFullAdaptiveAncStatus(int i, AirohaFullAdaptiveAncInfo airohaFullAdaptiveAncInfo, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setGameChatMixRatio(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setGameMicVolume(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    /**
     * The list must hold AirohaGestureSettings, since execFlow case 20 casts each entry to that
     * type.
     */
    @Override
    public final void setGestureStatus(List list, AirohaDeviceListener airohaDeviceListener) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("GESTURELIST", list);
        this.flowManager.submit(new CommandRequest(CommandType.SET_GESTURE_STATUS, AirohaMessageID.GESTURE_STATUS, hashMap, airohaDeviceListener));
    }

    @Override
    public final void setGroupChatInfoActiveSwitchStatus(int i, int i2, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setGroupChatSwitchStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setGroupChatVolumeControlSetting(List list, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] bArr, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    /**
     * MULTIAI is unboxed as an Integer in execFlow case 16 and echoed back as the result content.
     */
    @Override
    public final void setMultiAIStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.d(this.tag, "function = setMultiAIStatus-begin");
        HashMap hashMap = new HashMap<>();
        hashMap.put("MULTIAI", i);
        this.flowManager.submit(new CommandRequest(CommandType.SET_MULTI_AI_STATUS, AirohaMessageID.MULTI_AI_STATUS, hashMap, airohaDeviceListener));
        this.logger.d(this.tag, "function = setMultiAIStatus-end");
    }

    @Override
    public final void setNvkeyInfo(AirohaNvkeyInfo airohaNvkeyInfo, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setPairingModeState(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setPureAncGain(double d, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void setShareMode(byte b, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setSidetoneState(AirohaSidetoneInfo airohaSidetoneInfo, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    /**
     * Only values 1 and 2 lead to a device command in execFlow case 34.
     */
    @Override
    public final void setSmartSwitchStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("SMART_SWITCH_STATUS", i);
        this.flowManager.submit(new CommandRequest(CommandType.SET_SMART_SWITCH_STATUS, AirohaMessageID.SMART_SWITCH_STATUS, hashMap, airohaDeviceListener));
    }

    @Override
    public final void setSoundEventDetectionStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setTouchStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setWindDetectionStatus(int i, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "error = Not Support");
    }

    @Override
    public final void startAncUserTrigger(AirohaAncUserTriggerSettings airohaAncUserTriggerSettings, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void stopAncUserTrigger(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void stopLeAudioBis(AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    @Override
    public final void suspendDsp(boolean z, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    /**
     * Pushes only the message ids listed. Any other id is dropped without logging the result. A
     * TWS_STATUS message must hold a Boolean, which also becomes the new partner flag and is
     * passed to flowManager before the push.
     */
    public final void updateGlobalResult(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
        this.logger.d(this.tag, "function = updateGlobalResult");
        switch (airohaBaseMsg.getMsgID()) {
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case TOUCH_STATUS:
            case ADVANCED_PASSTHROUGH_STATUS:
            case ENVIRONMENT_DETECTION_INFO:
            case ADAPTIVE_EQ_INDEX:
            case ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case WIND_INFO:
            case LEAUDIO_BROADCAST_SOURCE:
            case LEAUDIO_SUBGROUP:
            case LEAUDIO_BIG_SYNC:
            case LEAUDIO_BIS_TERMINATED:
            case LEAUDIO_SET_BROADCAST_CODE:
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                break;
            case TWS_STATUS:
                this.partnerExisting = ((Boolean) airohaBaseMsg.getMsgContent()).booleanValue();
                this.flowManager.onPartnerExisting(this.partnerExisting);
                this.logger.d(this.tag, "variable = mIsPartnerExisting: " + this.partnerExisting);
                break;
            default:
                return;
        }
        this.logger.d(this.tag, "result = " + new Gson().toJson(airohaBaseMsg));
        // Marks the message as a push, not a reply, before dispatchResult sends it on.
        airohaBaseMsg.setPush(true);
        dispatchResult(airohaStatusCode, airohaBaseMsg);
    }

    @Override
    public final void updateAncUserTriggerCoef(AirohaAncUserTriggerSettings airohaAncUserTriggerSettings, AirohaDeviceListener airohaDeviceListener) {
        this.logger.e(this.tag, "Not Support");
    }

    /**
     * Delivers a result to the running request. It takes flowManager's lock, first without waiting
     * and then for up to 3000 ms. If it gets the lock and a request is running, a new thread runs
     * ResultDispatchTask with this object, that request, the status and the message. Without the
     * lock or a running request the result is dropped.
     */
    public final void updateResult(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {
        SessionState2 sessionState2 = this.flowManager;
        this.logger.d(this.tag, "function = updateResult");
        this.logger.d(this.tag, "result = " + new Gson().toJson(airohaBaseMsg));
        ReentrantLock reentrantLock = sessionState2.lock;
        try {
            // The plain tryLock can succeed at once even when other threads are waiting; only if
            // it fails does the timed attempt wait. An interrupt during the wait reaches the catch
            // and is logged.
            if (reentrantLock.tryLock() || reentrantLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                CommandRequest runningFlow = sessionState2.runningFlow;
                if (runningFlow != null) {
                    new Thread(new ResultDispatchTask(this, runningFlow, airohaStatusCode, airohaBaseMsg, 0)).start();
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
        } finally {
            // The lock is released only if this thread holds it, since both attempts may have
            // failed.
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        // flushQueue runs after the lock is released and whether or not a result was dispatched.
        sessionState2.flushQueue();
    }
}
