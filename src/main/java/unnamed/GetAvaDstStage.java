/*
 * Runs one request/response exchange with a connected device, and the integer mode picks which
 * exchange it is. enqueueCommand builds the request for that mode, puts it on commandQueue and
 * stores it in packetMap under tag. handleResponse later fetches that packet from packetMap by the
 * same tag, reads the reply at fixed byte offsets, and sets the packet's sendStatus together with
 * the succeeded and stepIndex fields. It then reports the parsed value through listenerMgr, or
 * walks the listeners and pushes results into each FlowHandler that has a running request.
 * matchResponse decides which incoming replies belong to this stage. For the key action modes, the
 * relay and agentIsRight values are copied into static KeyActionStore fields before each
 * serialize, parse or default call.
 */
package unnamed;

import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaLinkDeviceStatus;
import com.airoha.sdk.api.message.AirohaLinkHistoryInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.AudioChannel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * All three methods switch on mode. Each method's default branch covers different modes: in
 * enqueueCommand it covers mode 10 and any unlisted value, in handleResponse it covers values
 * above 15 or below 0, and in matchResponse it covers everything except 7 and 8.
 */
public final class GetAvaDstStage extends BaseStage {
    /**
     * Chooses the request that is built and how its reply is parsed. It is fixed at construction
     * and read by every switch in this class.
     */
    public final int mode;

    /**
     * This constructor uses mode 3 and sets tag, expectedMsgId 0x0d00 and expectedCmd 0x5b. The
     * tag becomes the packetMap key, and the two ids are compared against replies in
     * matchResponse.
     */
    public GetAvaDstStage(StageContext context) {
        super(context);

        this.mode = 3;
        tag = "GetAvaDst";
        expectedMsgId = 0x0d00;
        expectedCmd = 0x5b;
    }

    /**
     * Only mode is set here. tag, expectedMsgId and expectedCmd keep the values BaseStage's
     * constructor leaves, and those values are still used as the packetMap key and in the id
     * checks below.
     */
    public GetAvaDstStage(StageContext context, int mode) {
        super(context);

        this.mode = mode;
    }

    @Override
    public boolean matchResponse(int msgId, int cmd, byte[] payloads) {
        // Modes 7 and 8 use a stricter match than the base class, because their replies share a
        // command and message id and differ only in the bytes that echo the request.
        switch (mode) {
            default:
                return super.matchResponse(msgId, cmd, payloads);
            case 7:
                // A mode 7 reply needs the expected command and message id, at least 10 bytes, and
                // bytes 7, 8 and 9 equal to 2, 1, 0. These are the same three bytes enqueueCommand
                // sends for mode 7. The length test comes first, so the index reads never run past
                // a short array.
                return cmd == expectedCmd && msgId == expectedMsgId
                        && payloads.length >= 10
                        && payloads[7] == 2 && payloads[8] == 1 && payloads[9] == 0;
            // Mode 8 applies the same checks but requires 2, 3, 0 at offsets 7 to 9, matching its
            // own request payload.
            case 8:
                return cmd == expectedCmd && msgId == expectedMsgId
                        && payloads.length >= 10
                        && payloads[7] == 2 && payloads[8] == 3 && payloads[9] == 0;
        }
    }

    @Override
    public final void enqueueCommand() {
        CommandPacket2 packet;
        ChainedPacket chain;
        switch (mode) {
            default:
                // Sends a request with no payload under expectedMsgId. This branch serves mode 10
                // and any mode without its own case.
                packet = new CommandPacket2(null, (byte) 0x5a, expectedMsgId);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 0:
                // Mode 0 sends the three bytes 0, 11, 1. handleResponse for mode 0 treats the
                // reply as valid only when byte 7 equals 11.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(0);
                baos.write(11);
                baos.write(1);
                packet = new CommandPacket2(baos.toByteArray(), (byte) 0x5a, expectedMsgId);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 1:
                // Mode 1 sends the short 5 as two bytes. handleResponse for mode 1 completes only
                // when the reply's module id, read from bytes 6 and 7, is also 5.
                byte[] buf = ByteUtils.toBytes((short) 5);
                packet = new CommandPacket2(buf, (byte) 0x5a, expectedMsgId);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 2:
                // Mode 2 hands its two payload bytes to createPacket instead of building a
                // CommandPacket2 directly.
                packet = createPacket(new byte[]{(byte) 0xb5, (byte) 0xf2});
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 3:
                // Mode 3 queues a ChainedPacket built with 1. handleResponse for mode 3 never
                // reads packetMap, so this entry's status is left as it is.
                chain = new ChainedPacket(1);
                commandQueue.offer(chain);
                packetMap.put(tag, chain);
                break;
            case 4:
                // Mode 4 sends the short 6 under message id 0x0901. handleResponse notifies
                // listeners only when reply byte 6 equals 6.
                byte[] modIdGame = ByteUtils.toBytes((short) 6);
                packet = new CommandPacket2(modIdGame, (byte) 0x5a, 0x0901);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 5:
                // Mode 5 sends an empty request under 0x0a0b. Its reply is processed only when it
                // arrives with msgId 0xa0b.
                packet = new CommandPacket2(null, (byte) 0x5a, 0x0a0b);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 6:
                // Mode 6 wraps the same empty 0x0a0b request with chainPacket. packet2, declared
                // here, is reassigned in case 12 because all cases of a switch share one scope.
                CommandPacket2 packet2 = new CommandPacket2(null, (byte) 0x5a, 0x0a0b);
                chain = chainPacket(packet2);
                commandQueue.offer(chain);
                packetMap.put(tag, chain);
                break;
            case 7:
                // Mode 7 sends 2, 1, 0, the bytes matchResponse later requires at reply offsets 7
                // to 9.
                byte[] payloads = {0x02, 0x01, 0x00};
                packet = new CommandPacket2(payloads, (byte) 0x5a, expectedMsgId);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 8:
                byte[] payloads2 = {0x02, 0x03, 0x00};
                packet = new CommandPacket2(payloads2, (byte) 0x5a, expectedMsgId);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 9:
                // Mode 9 sends the short 7 under expectedMsgId. handleResponse for mode 9 requires
                // module id 7 in the reply.
                byte[] modIdPassThru = ByteUtils.toBytes((short) 7);
                packet = new CommandPacket2(modIdPassThru, (byte) 0x5a, expectedMsgId);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 11:
                // Mode 11 sends four bytes under 0x0a00: the two bytes of 0xF2EA, then the two
                // bytes of 100, each pair in the byte order ByteUtils.toBytes produces.
                byte[] nvIndex = ByteUtils.toBytes((short) 0xF2EA);

                byte[] packetLength = ByteUtils.toBytes((short) 100);
                byte[] data = new byte[4];
                data[0] = nvIndex[0];
                data[1] = nvIndex[1];
                data[2] = packetLength[0];
                data[3] = packetLength[1];
                packet = new CommandPacket2(data, (byte) 0x5a, 0x0a00);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
            case 12:
                // Mode 12 builds the same four-byte 0xF2EA / 100 payload as mode 11, but sends it
                // through chainPacket.
                byte[] nv_Index = ByteUtils.toBytes((short) 0xF2EA);

                byte[] pkt_Length = ByteUtils.toBytes((short) 100);
                byte[] data2 = new byte[4];
                data2[0] = nv_Index[0];
                data2[1] = nv_Index[1];
                data2[2] = pkt_Length[0];
                data2[3] = pkt_Length[1];
                packet2 = new CommandPacket2(data2, (byte) 0x5a, 0x0a00);
                chain = chainPacket(packet2);
                commandQueue.offer(chain);
                packetMap.put(tag, chain);
                break;
            case 13:
                // The stage's relay and agentIsRight values are copied into KeyActionStore's
                // static fields first, so they are in place when serialize runs on
                // KeyActionData.current.
                KeyActionStore.relay = relay;
                KeyActionStore.agentIsRight = agentIsRight;
                byte[] packetData = KeyActionStore.serialize(KeyActionData.current);
                // Mode 13 queues the serialized key actions as a plain packet under 0x0a0a. Mode
                // 14 sends the same bytes wrapped by chainPacket.
                packet2 = new CommandPacket2(packetData, (byte) 0x5a, 0x0a0a);
                commandQueue.offer(packet2);
                packetMap.put(tag, packet2);
                break;
            case 14:
                KeyActionStore.relay = relay;
                KeyActionStore.agentIsRight = agentIsRight;
                byte[] pack_Data = KeyActionStore.serialize(KeyActionData.current);
                CommandPacket2 pack_2 = new CommandPacket2(pack_Data, (byte) 0x5a, 0x0a0a);
                chain = chainPacket(pack_2);
                commandQueue.offer(chain);
                packetMap.put(tag, chain);
                break;
            case 15:
                // Mode 15 sends the two bytes of 0xF2F3 and a requested length of 1 under 0x0a00.
                // handleResponse for mode 15 rejects any reply whose length field is not 1.
                byte[] nv_Indexes = ByteUtils.toBytes((short) 0xF2F3);

                byte[] pack_Lengths = ByteUtils.toBytes((short) 1);
                byte[] data4 = new byte[4];
                data4[0] = nv_Indexes[0];
                data4[1] = nv_Indexes[1];
                data4[2] = pack_Lengths[0];
                data4[3] = pack_Lengths[1];
                packet = new CommandPacket2(data4, (byte) 0x5a, 0x0a00);
                commandQueue.offer(packet);
                packetMap.put(tag, packet);
                break;
        }
    }

    @Override
    public final void handleResponse(int msgId, byte[] payloads, byte status, int requestId) {
        CommandPacket2 packet;
        switch (mode) {
            case 1:
                LogUtils.logPacket(payloads, "", new StringBuilder("MmiStageGetAncStatus resp packet: "), logger, tag);
                packet = (CommandPacket2) packetMap.get(tag);
                if (msgId == expectedMsgId) {
                    // Byte 8 of a mode 1 reply is a status. Any non-zero value marks the packet
                    // NotSend and leaves succeeded and stepIndex unchanged.
                    byte retStatus = payloads[8];
                    if (retStatus != 0) {
                        packet.sendStatus = SendStatus.NotSend;
                    } else {
                        // The module id is assembled by ByteUtils.toShort, with byte 7 passed
                        // first and byte 6 second.
                        int moduleId = ByteUtils.toShort(payloads[7], payloads[6]);
                        LogUtils.log("module id = ", moduleId, logger, tag);
                        // Only module id 5, the id that was requested, completes the stage. A
                        // successful reply carrying any other id leaves the packet status as it
                        // was.
                        if (moduleId == 5) {
                            succeeded = true;
                            stepIndex = 0;
                            packet.sendStatus = SendStatus.Success;
                            byte state = payloads[9];
                            short ancGain;
                            // The ANC gain comes from bytes 10 and 11 when the reply has at least
                            // 12 bytes. Shorter replies report the state from byte 9 with a gain
                            // of 100.
                            if (payloads.length >= 12) {
                                ancGain = ByteUtils.toShort(payloads[11], payloads[10]);
                                listenerMgr.notifyAncStatus(state, ancGain);
                            } else
                                listenerMgr.notifyAncStatus(state, (short) 100);
                        }
                    }
                }
                break;
            case 2:
                LogUtils.log("resp status: ", status, logger, tag);
                packet = (CommandPacket2) packetMap.get(tag);
                // Replies shorter than 13 bytes still mark the packet Success with stepIndex 0,
                // but they skip reading byte 9 and notify no one.
                if (payloads.length >= 13) {
                    // a value of 2 marks the agent as the right channel
                    boolean isRight;
                    if (payloads[9] == 2) {
                        agentIsRight = true;
                        isRight = true;
                    } else {
                        agentIsRight = false;
                        isRight = false;
                    }
                    // Every non-null listener is cast to NotifyHandler, and its FlowHandler always
                    // gets isAgentRight. The agent and partner channels are assigned only when
                    // that handler has a running request.
                    Iterator it7 = context.listenerMgr.listeners.values().iterator();
                    while (it7.hasNext()) {
                        Listener2 listener5 = (Listener2) it7.next();
                        if (listener5 != null) {
                            FlowHandler flowHandler5 = ((NotifyHandler) listener5).mgr;
                            flowHandler5.logger.d(flowHandler5.tag, "function = notifyAgentIsRight: " + isRight);
                            flowHandler5.isAgentRight = isRight;
                            if (flowHandler5.control.runningRequest == null) {
                                flowHandler5.logger.d(flowHandler5.tag, "state = mRunningFlow is null");
                            } else {
                                AirohaDevice agentDevice = flowHandler5.agentDevice;
                                // A right-side agent gets STEREO_RIGHT and its partner
                                // STEREO_LEFT; otherwise the two assignments are swapped.
                                if (isRight) {
                                    agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
                                    flowHandler5.partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
                                } else {
                                    agentDevice.setChannel(AudioChannel.STEREO_LEFT);
                                    flowHandler5.partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
                                }
                            }
                        }
                    }
                    packet.sendStatus = SendStatus.Success;
                    stepIndex = 0;
                } else {
                    packet.sendStatus = SendStatus.Success;
                    stepIndex = 0;
                }
                break;
            case 8:
                LogUtils.logPacket(payloads, "", new StringBuilder("resp packet: "), logger, tag);
                packet = (CommandPacket2) packetMap.get(tag);
                // Mode 8 needs a zero status and more than 10 bytes, so that index 10, which holds
                // the pairing mode state, exists.
                if (status == 0 && payloads.length > 10) {
                    packet.sendStatus = SendStatus.Success;
                    succeeded = true;
                    byte state2 = payloads[10];
                    listenerMgr.notifyPairingModeState(state2);
                } else {
                    packet.sendStatus = SendStatus.NotSend;
                }
                break;
            case 3:
                // The bytes from offset 6 onward are read as (kind, value) pairs. The bound i <
                // length - 1 keeps i + 1 inside the array. For an 11-byte reply this reads pairs
                // at 6-7 and 8-9 and ignores the odd byte at 10.
                List<DeviceEntry> entries = new ArrayList<>();
                for (int i = 6; i < payloads.length - 1; i += 2) {
                    DeviceEntry entry = new DeviceEntry();
                    entry.kind = payloads[i];
                    entry.value = payloads[i + 1];
                    entries.add(entry);
                }
                DeviceEntry device = null;
                // The first entry whose kind is 5 is taken as the partner, and later kind 5
                // entries are ignored.
                for (DeviceEntry e : entries) {
                    if (e.kind == 5) {
                        device = e;
                        break;
                    }
                }
                if (device == null) {
                    logger.d(tag, "partner not existing");
                }

                // context.partner is overwritten even with null, so a reply without a kind 5 entry
                // clears any earlier partner. This case does not change packet status, succeeded
                // or stepIndex.
                context.partner = device;
                MultiListenerMgr listeners = context.listenerMgr;
                if (device != null) {
                    listeners.notifyPartnerIsExisting(true);
                } else {
                    listeners.notifyPartnerIsExisting(false);
                }
                break;
            case 0:
                // Byte 7 must echo the 11 sent in the mode 0 request. Any other value marks the
                // request NotSend, succeeded false and stepIndex -1.
                byte retStatus2 = payloads[7];
                packet = (CommandPacket2) packetMap.get(tag);
                if (retStatus2 != 11) {
                    packet.sendStatus = SendStatus.NotSend;
                    succeeded = false;
                    stepIndex = -1;
                } else {
                    LogUtils.log("MmiStageAncOff resp status: ", status, logger, tag);
                    MultiListenerMgr listenerMgr2 = this.listenerMgr;
                    // Listeners receive STATUS_SUCCESS only when the status byte is 0.
                    Iterator it = listenerMgr2.listeners.values().iterator();
                    while (status == 0 && it.hasNext()) {
                        Listener2 listener = (Listener2) it.next();
                        if (listener != null) {
                            // Handlers without a running request are only logged. The others look
                            // up their request's ANC_PASSTHRU_FILTER parameter.
                            FlowHandler flowHandler = ((NotifyHandler) listener).mgr;
                            CommandRequest request = flowHandler.control.runningRequest;
                            if (request == null) {
                                flowHandler.logger.d(flowHandler.tag, "state = mRunningFlow is null");
                            } else {
                                int nFilterType = (int) request.params.get("ANC_PASSTHRU_FILTER");
                                // Only filter type 0 produces a result here: a single-element list
                                // holding the handler's current ancSettings, wrapped in an
                                // AirohaAncStatusMsg. Other filter types get no update from this
                                // reply.
                                if (nFilterType == 0) {
                                    LinkedList<AirohaAncSettings> list = new LinkedList<>();
                                    list.add(flowHandler.ancSettings);
                                    AirohaAncStatusMsg ancStatusMsg = new AirohaAncStatusMsg(list);
                                    flowHandler.updateResult(AirohaStatusCode.STATUS_SUCCESS, ancStatusMsg);
                                }
                            }
                        }
                    }
                    // The packet status follows the status byte alone, whether or not any listener
                    // was updated.
                    if (status == 0) {
                        packet.sendStatus = SendStatus.Success;
                    } else {
                        packet.sendStatus = SendStatus.NotSend;
                    }
                }
                break;
            case 9:
                LogUtils.logPacket(payloads, "", new StringBuilder("MmiStageGetPassThruGain resp packet: "), logger, tag);
                packet = (CommandPacket2) packetMap.get(tag);
                // Mode 9 accepts the reply only when msgId is 0x901. Other ids fall through
                // without touching the packet.
                if (msgId == 0x901) {
                    byte retStatus3 = payloads[8];
                    if (retStatus3 != 0) {
                        packet.sendStatus = SendStatus.NotSend;
                    } else {
                        int moduleId2 = ByteUtils.toShort(payloads[7], payloads[6]);
                        LogUtils.log("module id = ", moduleId2, logger, tag);
                        if (moduleId2 == 7) {
                            succeeded = true;
                            stepIndex = 0;
                            packet.sendStatus = SendStatus.Success;
                            // The pass-through gain is built from bytes 10 and 9 and scaled by
                            // 1/100 before storing, so a raw 250 becomes 2.5.
                            int ancPassThruGain = ByteUtils.toShort(payloads[10],payloads[9]);
                            MultiListenerMgr listenerMgr3 = this.listenerMgr;
                            Iterator it2 = listenerMgr3.listeners.values().iterator();
                            while (it2.hasNext()) {
                                Listener2 listener2 = (Listener2) it2.next();
                                if (listener2 != null) {
                                    FlowHandler flowHandler2 = ((NotifyHandler) listener2).mgr;
                                    flowHandler2.logger.d(flowHandler2.tag, "function = notifyGetPassThruGain");
                                    CommandRequest request2 = flowHandler2.control.runningRequest;
                                    if (request2 == null) {
                                        flowHandler2.logger.d(flowHandler2.tag, "state = mRunningFlow is null");
                                    } else {
                                        AirohaAncSettings anc = flowHandler2.ancSettings;
                                        anc.setPassthruGain(ancPassThruGain / 100.0);
                                        // After setting the pass-through gain, the handler's
                                        // current filter index is looked up. The gain for that
                                        // filter is queried and written back, so the message
                                        // carries the new pass-through gain alongside the current
                                        // filter and its gain.
                                        int filterType = flowHandler2.getAncFilterIndex();
                                        double ancGain2 = anc.queryGain(filterType);
                                        anc.setFilter(filterType);
                                        anc.setGain(ancGain2);
                                        LinkedList<AirohaAncSettings> list2 = new LinkedList<>();
                                        list2.add(anc);
                                        AirohaAncStatusMsg msg3 = new AirohaAncStatusMsg(list2);
                                        flowHandler2.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg3);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 5:
                logger.d(tag, HexUtil.concatHex(new StringBuilder("MmiStageGetKeyActionFromRam "), relay ? "Relay" : "", " resp packet: ", payloads, ""));
                // Mode 5 acts only on msgId 0xa0b. Replies with any other id leave the packet,
                // succeeded and stepIndex unchanged.
                if (msgId == 0xa0b) {
                    // A reply of six bytes or fewer carries no stored key actions, so
                    // KeyActionStore's default list is used instead.
                    if (payloads.length <= 6) {
                        logger.d(tag, "It doesn't exist key action setting.");
                        KeyActionStore.relay = relay;
                        KeyActionStore.agentIsRight = agentIsRight;
                        List<KeyAction> defaultList = KeyActionStore.defaultKeyActions();
                        for (KeyAction keyAction : defaultList) {
                            // Entries are appended to the static KeyActionData.entries without
                            // clearing it first, so repeated replies add to what is already there.
                            KeyActionData.entries.add(keyAction);
                        }
                        listenerMgr.notifyGetKeyMap((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId());
                    } else {
                        // Everything after the first six bytes is copied, decoded and parsed. A
                        // 20-byte reply, for example, yields 14 bytes starting at offset 6.
                        byte[] rawKeyAction = new byte[payloads.length - 6];
                        System.arraycopy(payloads, 6, rawKeyAction, 0, payloads.length - 6);
                        KeyActionStore.relay = relay;
                        KeyActionStore.agentIsRight = agentIsRight;
                        List<KeyAction> list3 = KeyActionStore.parseKeyActions(ByteUtils.decode(rawKeyAction));
                        for (KeyAction keyAction2 : list3) {
                            KeyActionData.entries.add(keyAction2);
                        }
                        listenerMgr.notifyGetKeyMap((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId());
                    }
                    // Both branches end the same way: the listener was told the device role, then
                    // the packet is marked Success with stepIndex 0.
                    packet = (CommandPacket2) packetMap.get(tag);
                    packet.sendStatus = SendStatus.Success;
                    succeeded = true;
                    stepIndex = 0;
                    break;
                }
                break;
            case 15:
                LogUtils.logPacket(payloads, "", new StringBuilder("MmiStage_GetTouchOnOff resp packet: "), logger, tag);
                packet = (CommandPacket2) packetMap.get(tag);
                // Mode 15 needs exactly 9 bytes: a length field at 6 and 7 and the touch state at
                // 8. Any other size fails with stepIndex -1.
                if (payloads.length != 9) {
                    packet.sendStatus = SendStatus.NotSend;
                    succeeded = false;
                    stepIndex = -1;
                    break;
                } else {
                    int length = ByteUtils.toShort(payloads[7], payloads[6]);
                    // The length field must be 1, the length requested in enqueueCommand.
                    // Otherwise the request is marked NotSend.
                    if (length != 1) {
                        packet.sendStatus = SendStatus.NotSend;
                        succeeded = false;
                        stepIndex = -1;
                    } else {
                        packet.sendStatus = SendStatus.Success;
                        succeeded = true;
                        stepIndex = 0;
                        byte state3 = payloads[8];
                        listenerMgr.notifyTouchOnOff(state3);
                        break;
                    }
                }
                break;
            case 11:
                logger.d(tag, HexUtil.concatHex(new StringBuilder("MmiStageGetVaIndex "), relay ? "Relay" : "", " resp packet: ", payloads, ""));
                // Only a 0xa00 reply is processed. The stored length is read from bytes 7 and 6.
                if (msgId == 0xa00) {
                    short pktLength = ByteUtils.toShort(payloads[7], payloads[6]);
                    // The reply is accepted when the length is 0 or the payload is exactly 9
                    // bytes. Length 1 reports the index in byte 8 as found; any other accepted
                    // length, such as 0, reports not found with 0xff. Replies meeting neither
                    // condition leave the packet untouched.
                    if (pktLength == 0 || payloads.length == 9) {
                        logger.d(tag, StringUtil.concat(new StringBuilder("MmiStageGetVaIndex "), relay ? "Relay" : "", " nvkeyLength: ", pktLength));
                        if (pktLength == 1) {
                            byte index = payloads[8];
                            listenerMgr.notifyGetVaIndex((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), true, index);
                        } else {
                            listenerMgr.notifyGetVaIndex((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), false, (byte) 0xff);
                        }
                        packet = (CommandPacket2) packetMap.get(tag);
                        packet.sendStatus = SendStatus.Success;
                        succeeded = true;
                        stepIndex = 0;
                        break;
                    }
                }
                break;
            case 13:
            case 14:
                logger.d(tag, HexUtil.concatHex(new StringBuilder("MmiStageSetKeyActionToRam "), relay ? "Relay" : "", " resp packet: ", payloads, ""));
                // The raw status is passed to notifyEnableState before the branch, so listeners
                // hear both success and failure. The packet becomes Success on 0 and NotSend
                // otherwise.
                if (msgId == 0xa0a) {
                    packet = (CommandPacket2) packetMap.get(tag);
                    MultiListenerMgr listenerMgr4 = this.listenerMgr;
                    DeviceRole2 role = relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT;
                    listenerMgr4.notifyEnableState(role.getId(), status);
                    if (status == 0) {
                        packet.sendStatus = SendStatus.Success;
                        succeeded = true;
                        stepIndex = 0;
                        break;
                    } else {
                        packet.sendStatus = SendStatus.NotSend;
                        break;
                    }
                }
                break;
            case 10:
                LogUtils.logPacket(payloads, "", new StringBuilder("resp packet: "), logger, tag);
                // In mode 10, byte 6 is a result code. Non-zero marks the packet Error with
                // stepIndex -1; zero marks it Success and reports byte 7. This case leaves
                // succeeded as it was.
                if (msgId == expectedMsgId) {
                    packet = (CommandPacket2) packetMap.get(tag);
                    byte result = payloads[6];
                    if (result != 0) {
                        StringUtil.appendStatus(result, new StringBuilder("status= "), logger, tag);
                        packet.sendStatus = SendStatus.Error;
                        stepIndex = -1;
                        break;
                    } else {
                        packet.sendStatus = SendStatus.Success;
                        byte index2 = payloads[7];
                        listenerMgr.notifyShareModeState(index2);
                        break;
                    }
                }
                break;
            case 7:
                LogUtils.logPacket(payloads, "", new StringBuilder("resp packet: "), logger, tag);
                packet = (CommandPacket2) packetMap.get(tag);
                // Mode 7 needs a zero status and more than 10 bytes, because the record count sits
                // at index 10 and the records follow from 11.
                if (status == 0 && payloads.length > 10) {
                    byte recordCount = payloads[10];
                    LinkedList<byte[]> records = new LinkedList<>();
                    int offset = 11;
                    // Fixed 37-byte records are copied until the count is reached or the next
                    // record would overrun. A 85-byte reply gives 11+37=48 and 48+37=85, so two
                    // records. recordCount is a signed byte, so values above 127 read as negative
                    // and produce none.
                    for (int i = 0; i < recordCount && offset + 37 <= payloads.length; i++) {
                        int disclose = offset + 37;
                        byte[] record = Arrays.copyOfRange(payloads, offset, disclose);
                        records.add(record);
                        offset = disclose;
                    }

                    packet.sendStatus = SendStatus.Success;
                    succeeded = true;
                    MultiListenerMgr listenerMgr5 = this.listenerMgr;
                    // The count logged and passed on is the one the device reported, which can
                    // exceed the number of whole records actually copied.
                    LogUtils.log("notifyLinkHistory: count= ", recordCount, listenerMgr5.logger, "AirohaMmiListenerMgr");
                    Iterator it4 = listenerMgr5.listeners.values().iterator();
                    while (it4.hasNext()) {
                        Listener2 listener3 = (Listener2) it4.next();
                        if (listener3 != null) {
                            FlowHandler flowHandler3 = ((NotifyHandler) listener3).mgr;
                            LogUtils.log("function = notifyLinkHistory: count: ", recordCount, flowHandler3.logger, flowHandler3.tag);
                            CommandRequest request3 = flowHandler3.control.runningRequest;
                            if (request3 == null) {
                                flowHandler3.logger.d(flowHandler3.tag, "state = mRunningFlow is null");
                            } else {
                                // Each handler with a running request gets a fresh linkStatusList
                                // built from every record, replacing any earlier list.
                                flowHandler3.linkStatusList = new ArrayList<>();
                                Iterator it5 = records.iterator();
                                while (it5.hasNext()) {
                                    byte[] array = (byte[]) it5.next();
                                    // Record layout: byte 0 is passed as both of the first two
                                    // constructor arguments, bytes 1 to 6 as the address, and
                                    // bytes 7 to 36 as the remaining 30 bytes.
                                    byte b = array[0];
                                    byte[] address = Arrays.copyOfRange(array, 1, 7);
                                    byte[] bytes = Arrays.copyOfRange(array, 7, 37);
                                    AirohaLinkDeviceStatus msg22 = new AirohaLinkDeviceStatus(b, b, address, bytes);
                                    flowHandler3.linkStatusList.add(msg22);
                                }
                                AirohaLinkHistoryInfo linkHistoryInfo = new AirohaLinkHistoryInfo(flowHandler3.linkStatusList);
                                AirohaBaseMsg msg4 = new AirohaBaseMsg();
                                msg4.setMessageId(AirohaMessageID.LINK_HISTORY);
                                msg4.setMsgContent(linkHistoryInfo);
                                flowHandler3.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg4);
                            }
                        }
                    }
                } else {
                    packet.sendStatus = SendStatus.NotSend;
                }
                break;
            case 4:
                LogUtils.logPacket(payloads, "", new StringBuilder("resp packet: "), logger, tag);
                if (msgId == expectedMsgId) {
                    packet = (CommandPacket2) packetMap.get(tag);
                    // A non-zero byte 8 marks the request Error and succeeded false but does not
                    // change stepIndex.
                    if (payloads[8] != 0) {
                        succeeded = false;
                        packet.sendStatus = SendStatus.Error;
                        break;
                    } else {
                        succeeded = true;
                        packet.sendStatus = SendStatus.Success;
                        // Only a reply whose byte 6 is 6, the requested module, notifies handlers.
                        // The value in byte 9 is sent incremented by one, so 0 is reported as 1.
                        // Other modules end as Success with no notification.
                        if (payloads[6] == 6) {
                            byte smartSwitchValue = payloads[9];
                            MultiListenerMgr listenerMgr6 = this.listenerMgr;
                            Iterator it6 = listenerMgr6.listeners.values().iterator();
                            while (it6.hasNext()) {
                                Listener2 listener4 = (Listener2) it6.next();
                                if (listener4 != null) {
                                    FlowHandler flowHandler4 = ((NotifyHandler) listener4).mgr;
                                    flowHandler4.logger.d(flowHandler4.tag, "function = notifyGameModeState");
                                    CommandRequest request4 = flowHandler4.control.runningRequest;
                                    if (request4 == null) {
                                        flowHandler4.logger.d(flowHandler4.tag, "state = mRunningFlow is null");
                                    } else {
                                        AirohaBaseMsg msg5 = new AirohaBaseMsg();
                                        msg5.setMessageId(AirohaMessageID.SMART_SWITCH_STATUS);
                                        msg5.setMsgContent(smartSwitchValue + 1);
                                        flowHandler4.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg5);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            case 12:
                logger.d(tag, HexUtil.concatHex(new StringBuilder("MmiStageGetVaIndex "), relay ? "Relay" : "", " resp packet: ", payloads, ""));
                if (msgId == 0xa00) {
                    // Mode 12 parses exactly as mode 11: length 1 with a 9-byte reply reports byte
                    // 8, and length 0 reports not found with 0xff.
                    short pktLength2 = ByteUtils.toShort(payloads[7], payloads[6]);
                    if (pktLength2 == 0 || payloads.length == 9) {
                        logger.d(tag, StringUtil.concat(new StringBuilder("MmiStageGetVaIndex "), relay ? "Relay" : "", " nvkeyLength: ", pktLength2));
                        if (pktLength2 == 1) {
                            byte index3 = payloads[8];
                            listenerMgr.notifyGetVaIndex((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), true, index3);
                        } else {
                            listenerMgr.notifyGetVaIndex((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), false, (byte) 0xff);
                        }
                        packet = (CommandPacket2) packetMap.get(tag);
                        packet.sendStatus = SendStatus.Success;
                        succeeded = true;
                        stepIndex = 0;
                        break;
                    }
                }
                break;
            case 6:
                logger.d(tag, HexUtil.concatHex(new StringBuilder("MmiStageGetKeyActionFromRam "), relay ? "Relay" : "", " resp packet: ", payloads, ""));
                // Mode 6 repeats mode 5: defaults when six bytes or fewer arrive, otherwise the
                // bytes from offset 6 are parsed, and either way the result is appended to the
                // shared entries.
                if (msgId == 0xa0b) {
                    if (payloads.length <= 6) {
                        logger.d(tag, "It doesn't exist key action setting.");
                        KeyActionStore.relay = relay;
                        KeyActionStore.agentIsRight = agentIsRight;
                        List<KeyAction> defaultList2 = KeyActionStore.defaultKeyActions();
                        for (KeyAction keyAction3 : defaultList2) {
                            KeyActionData.entries.add(keyAction3);
                        }
                        listenerMgr.notifyGetKeyMap((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId());
                    } else {
                        byte[] rawKeyAction2 = new byte[payloads.length - 6];
                        System.arraycopy(payloads, 6, rawKeyAction2, 0, payloads.length - 6);
                        KeyActionStore.relay = relay;
                        KeyActionStore.agentIsRight = agentIsRight;
                        List<KeyAction> list4 = KeyActionStore.parseKeyActions(ByteUtils.decode(rawKeyAction2));
                        for (KeyAction keyAction4 : list4) {
                            KeyActionData.entries.add(keyAction4);
                        }
                        listenerMgr.notifyGetKeyMap((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId());
                    }
                    packet = (CommandPacket2) packetMap.get(tag);
                    packet.sendStatus = SendStatus.Success;
                    succeeded = true;
                    stepIndex = 0;
                    break;
                }
                break;
            default:
                // The default reply must be exactly 7 bytes, with the on/off state in byte 6. Any
                // other size fails with stepIndex -1.
                LogUtils.logPacket(payloads, "", new StringBuilder("MmiStage_IR_GetOnOff resp packet: "), logger, tag);
                packet = (CommandPacket2) packetMap.get(tag);
                if (payloads.length != 7) {
                    packet.sendStatus = SendStatus.NotSend;
                    succeeded = false;
                    stepIndex = -1;
                    break;
                } else {
                    packet.sendStatus = SendStatus.Success;
                    succeeded = true;
                    stepIndex = 0;
                    byte state4 = payloads[6];
                    listenerMgr.notifyIrOnOff(state4);
                    break;
                }
        }
    }


}
