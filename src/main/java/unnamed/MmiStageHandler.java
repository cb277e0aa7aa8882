/*
 * Runs one step of a staged device exchange, chosen by the stage number. sendStage builds that
 * step's request, offers it to commandQueue and records it in pendingCommands. handleResponse
 * later parses the reply for the same stage. It marks the recorded packet's sendStatus, sets
 * receiveStatus and resultCode when the stage completes, and forwards decoded values to listener
 * callbacks. Stage 0 stores its result in the static BaseStageHandler.agentReady. The key-map
 * stages copy that value, with the relay flag, into KeyActionCodec's static fields. Key-map reads
 * append to the static KeyActionTable.keyActions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The stage is fixed at construction, so one instance always sends and parses the same kind of
 * request.
 */
public final class MmiStageHandler extends BaseStageHandler {
    /**
     * The same value drives the switch in both sendStage and handleResponse, so a handler only
     * understands replies to its own request; values outside 0 to 12 fall into the IR branch of
     * both.
     */
    public final int stage;

    /**
     * The single-argument form always uses stage 2 and assigns commandId and expectedRespType
     * here; the two-argument form does not assign them.
     */
    public MmiStageHandler(AirohaMmiManager manager) {
        super(manager);
        stage = 2;

        // commandId is also the msgId that stages 1, 3, 11 and 12 compare replies against.
        commandId = 0x0D00;
        expectedRespType = 0x5B;
    }

    /**
     * Any int is accepted without a range check.
     */
    public MmiStageHandler(AirohaMmiManager manager, int stage) {
        super(manager);
        this.stage = stage;
    }

    @Override
    public final void sendStage() {
        // Every branch follows one pattern: build one packet, offer it to the queue, then record
        // it in pending under a key that handleResponse looks up to mark its sendStatus.
        int stage = this.stage;
        Map pending = this.pendingCommands;
        ConcurrentLinkedQueue queue = this.commandQueue;
        switch (stage) {
            case 0:
                // check agent channel
                CommandPacket cpCheckAgent = new CommandPacket(null, (byte) 0x5A, commandId);
                queue.offer(cpCheckAgent);
                // This literal key, not stageKey, is what handleResponse stage 0 reads back, so
                // both must change together.
                pending.put("MmiStageCheckAgentChannel", cpCheckAgent);
                break;

            case 1:
                // get ANC status (module id 5)
                byte[] data = ByteUtils.commandBytes((short) 0x0005);
                CommandPacket ancStatusPacket = new CommandPacket(data, (byte) 0x5A,  commandId);
                queue.offer(ancStatusPacket);
                pending.put(stageKey, ancStatusPacket);
                break;

            case 2:
                // Stage 2 queues a ChainedPacket built from the int 1 rather than a CommandPacket;
                // its reply is parsed without any msgId check.
                ChainedPacket partnerPacket = new ChainedPacket(1);
                queue.offer(partnerPacket);
                pending.put(stageKey, partnerPacket);
                break;

            case 3:
                // get game mode (module id 6)
                byte[] data3 = ByteUtils.commandBytes((short) 0x0006);
                CommandPacket gameModePacket = new CommandPacket(data3, (byte) 0x5A,  commandId);
                queue.offer(gameModePacket);
                pending.put(stageKey, gameModePacket);
                break;

            case 4:
                // get key map
                int offset = 100;
                // The payload is four bytes: the first two bytes of each commandBytes result, in
                // order, so both results need at least two bytes. It is sent with 0x0A00, the
                // msgId the reply branch checks, instead of commandId.
                byte[] part1 = ByteUtils.commandBytes((short) 0xF2E7);
                byte[] part2 = ByteUtils.commandBytes((short) offset);

                byte[] merged = new byte[]{part1[0], part1[1], part2[0], part2[1]};
                CommandPacket keyMapPacket = new CommandPacket( merged, (byte) 0x5A,  0x0A00);
                queue.offer(keyMapPacket);
                pending.put(stageKey, keyMapPacket);
                break;

            case 5:
                // get key map, chained
                byte[] part4 = ByteUtils.commandBytes((short) 0xF2E7);
                byte[] part5 = ByteUtils.commandBytes((short) 100);
                byte[] merged2 = new byte[]{part4[0], part4[1], part5[0], part5[1]};

                CommandPacket rootChainPkt = new CommandPacket( merged2, (byte) 0x5A, 0x0A00);
                // This is the same request as stage 4 but wrapped by chain(); the wrapper, not the
                // inner packet, is what gets queued and recorded.
                ChainedPacket keyMapChain = chain(rootChainPkt);

                queue.offer(keyMapChain);
                pending.put(stageKey, keyMapChain);
                break;

            case 6:
                // module id 7
                byte[] data4 = ByteUtils.commandBytes((short) 7);
                CommandPacket passThruPacket = new CommandPacket(data4, (byte) 0x5A,  commandId);
                queue.offer(passThruPacket);
                pending.put(stageKey, passThruPacket);
                break;

            case 7:
                // get VA index
                byte[] part7 = ByteUtils.commandBytes((short) 0xF2EA);
                byte[] part8 = ByteUtils.commandBytes((short) 100);

                byte[] merged3 = new byte[]{part7[0], part7[1], part8[0], part8[1]};

                CommandPacket vaIndexPacket = new CommandPacket( merged3, (byte) 0x5A,  0x0A00);
                queue.offer(vaIndexPacket);
                pending.put(stageKey, vaIndexPacket);
                break;

            case 8:
                // get VA index, chained
                byte[] part9 = ByteUtils.commandBytes((short) 0xF2EA);
                byte[] part10 = ByteUtils.commandBytes((short) 100);
                byte[] merged4 = new byte[]{part9[0], part9[1], part10[0], part10[1]};

                CommandPacket rootChainPkt2 = new CommandPacket( merged4, (byte) 0x5A, 0x0A00);
                // This is the chained variant of stage 7, with the wrapper queued and recorded.
                ChainedPacket vaIndexChain = chain(rootChainPkt2);

                queue.offer(vaIndexChain);
                pending.put(stageKey, vaIndexChain);
                break;

            case 9:
                // set key map
                KeyActionCodec.relay = this.relay;
                KeyActionCodec.agentReady = BaseStageHandler.agentReady;

                // Encodes KeyActionTable.entries and prefixes two bytes, 0xE7 then 0xF2. For
                // example, a 10-byte encoding gives a 12-byte payload with the encoding at offsets
                // 2 to 11.
                byte[] nextKeyMap = KeyActionCodec.encodeKeyActions(KeyActionTable.entries);
                byte[] payload = new byte[nextKeyMap.length + 2];
                payload[0] = (byte) 0xE7;
                payload[1] = (byte) 0xF2;

                System.arraycopy(nextKeyMap, 0, payload, 2, nextKeyMap.length);
                CommandPacket mapChain = new CommandPacket(payload, (byte) 0x5A,  commandId);

                queue.offer(mapChain);
                pending.put(stageKey, mapChain);

                break;

            case 10:
                // set key map, chained
                KeyActionCodec.relay = this.relay;
                KeyActionCodec.agentReady = BaseStageHandler.agentReady;

                byte[] chainKeyMap = KeyActionCodec.encodeKeyActions(KeyActionTable.entries);
                byte[] payload2 = new byte[chainKeyMap.length + 2];
                payload2[0] = (byte) 0xE7;
                payload2[1] = (byte) 0xF2;

                System.arraycopy(chainKeyMap, 0, payload2, 2, chainKeyMap.length);
                // Differs from stage 9 only in using relayCommandId and wrapping the packet with
                // chain().
                CommandPacket chainPkt = new CommandPacket( payload2, (byte) 0x5A,  relayCommandId);
                ChainedPacket chainKeyMapPkt = chain(chainPkt);

                queue.offer(chainKeyMapPkt);
                pending.put(stageKey, chainKeyMapPkt);
                break;

            case 11:
                // set peer key map
                KeyActionCodec.relay = this.relay;
                KeyActionCodec.agentReady = BaseStageHandler.agentReady;

                // Uses the alternate encoder and the prefix 0xEF then 0xF2; otherwise it is laid
                // out like stage 9.
                byte[] operatingKeyMaps = KeyActionCodec.encodeKeyActionsAlt(KeyActionTable.entries);
                byte[] payload3 = new byte[operatingKeyMaps.length + 2];
                payload3[0] = (byte) 0xEF;
                payload3[1] = (byte) 0xF2;

                System.arraycopy(operatingKeyMaps, 0, payload3, 2, operatingKeyMaps.length);
                CommandPacket mapChain2 = new CommandPacket( payload3, (byte) 0x5A,  commandId);

                queue.offer(mapChain2);
                pending.put(stageKey, mapChain2);

                break;

            case 12:
                // set peer key map, chained
                KeyActionCodec.relay = this.relay;
                KeyActionCodec.agentReady = BaseStageHandler.agentReady;
                byte[] chainKeyMapOpMode = KeyActionCodec.encodeKeyActionsAlt(KeyActionTable.entries);
                byte[] payloadChainOpMode = new byte[chainKeyMapOpMode.length + 2];
                payloadChainOpMode[0] = (byte) 0xEF;
                payloadChainOpMode[1] = (byte) 0xF2;
                System.arraycopy(chainKeyMapOpMode, 0, payloadChainOpMode, 2, chainKeyMapOpMode.length);

                // This is the relayCommandId, chained variant of stage 11.
                CommandPacket chainPktRoot = new CommandPacket( payloadChainOpMode, (byte) 0x5A,  relayCommandId);
                ChainedPacket chainPktOpMode = chain(chainPktRoot);

                queue.offer(chainPktOpMode);
                pending.put(stageKey, chainPktOpMode);
                break;

            default:
                // IR on/off query
                byte[] data5 = ByteUtils.commandBytes((short) 0xF2F0);
                byte[] data6 = ByteUtils.commandBytes((short) 0x01);
                byte[] irPayload = {data5[0], data5[1], data6[0], data6[1]};
                CommandPacket irPacket = new CommandPacket(irPayload, (byte) 0x5A, 0x0A00);
                queue.offer(irPacket);
                pending.put(stageKey, irPacket);
                break;
        }
    }

    @Override
    public final void handleResponse(int msgId, byte[] data, byte errCode, int msgType) {
        // Each branch decides from msgId or msgType and fixed offsets in data whether the reply is
        // its own. A branch that ignores a reply returns or breaks with receiveStatus and
        // resultCode unchanged.
        switch (stage) {
            case 0:
                // Only replies of type 0x5B are handled; the role flag is data[7], so a reply
                // needs at least 8 bytes.
                if (msgType == 0x5B) {
                    LogUtils.logValue("resp status: ",
                            errCode, logger, "MmiStageCheckAgentChannel"
                    );
                    CommandPacket pkt = (CommandPacket) pendingCommands.get("MmiStageCheckAgentChannel");
                    if (errCode == 0x00) {
                        pkt.sendStatus = SendStatus.Success;
                        // agentReady is static on BaseStageHandler, so this result is shared with
                        // later handlers, including the key-map stages that copy it into
                        // KeyActionCodec; this branch itself never sets receiveStatus or
                        // resultCode.
                        boolean roleOk = (data[7] == 0x01);
                        BaseStageHandler.agentReady = roleOk;
                        // Listeners come from manager.listenerManager here, while later branches
                        // use this.listenerManager; null entries are skipped.
                        for (DeviceNotifyCallback l3 : (Collection<DeviceNotifyCallback>) ((MultiListenerMgr) this.manager.listenerManager).listeners.values()) {
                            if (l3 != null) {
                                l3.notifyAgentIsRight(roleOk);
                            }
                        }
                    } else {
                        // On error the packet is marked NotSend, and agentReady and the listeners
                        // are left unchanged.
                        pkt.sendStatus = SendStatus.NotSend;
                    }
                }
                break;

            case 1:
                // Airoha module id 5 response
                LogUtils.logPacket(data, "", new StringBuilder("MmiStageGetAncStatus resp packet: "), logger, stageKey);
                // A reply is accepted only when msgId equals commandId and data[8] is 0; data[9]
                // is read later, so a matching reply must hold at least 10 bytes.
                if (msgId == commandId) {
                    if(data[8] == 0x00){
                        // Bytes 7 and 6 combine into the module id; a reply for any module but 5
                        // is ignored without touching status.
                        short moduleMetricId = ByteUtils.toShort(data[7], data[6]);
                        LogUtils.logValue("module id = ", moduleMetricId, logger, stageKey);

                        // Listeners are notified for module 5 even when errCode is non-zero; only
                        // sendStatus, receiveStatus and resultCode depend on it.
                        if(moduleMetricId == (short)5) {
                            CommandPacket metricPkt = (CommandPacket) pendingCommands.get(stageKey);
                            if (errCode == 0x00) {
                                metricPkt.sendStatus = SendStatus.Success;
                                receiveStatus = true;
                                resultCode = 0;
                            } else {
                                metricPkt.sendStatus = SendStatus.NotSend;
                            }

                            byte metricMode = data[9];
                            // Reply length picks the notification. With 13 or more bytes it
                            // reports the mode, the gain from bytes 10 and 11, and byte 12. With
                            // exactly 12 bytes it reports the mode and gain. With 10 or 11 bytes
                            // it reports the mode with a fixed gain of 100.
                            if(data.length >= 13) {
                                short metricValue2 = ByteUtils.toShort(data[11], data[10]);
                                byte metricValueNr = data[12];
                                for (DeviceNotifyCallback mmiCallback : (Collection<DeviceNotifyCallback>) this.listenerManager.listeners.values()) {
                                    if (mmiCallback != null) {
                                        mmiCallback.notifyAncStatusWithGain(
                                                metricMode,
                                                metricValue2,
                                                metricValueNr
                                        );
                                    }
                                }
                            }else if(data.length >= 12){
                                short metricValue2 = ByteUtils.toShort(data[11], data[10]);
                                for (DeviceNotifyCallback mmiCallback : (Collection<DeviceNotifyCallback>) this.listenerManager.listeners.values()) {
                                    if (mmiCallback != null) {
                                        mmiCallback.notifyAncGainStatus(
                                                metricMode,
                                                metricValue2
                                        );
                                    }
                                }
                            } else {
                                for (DeviceNotifyCallback mmiCallback : (Collection<DeviceNotifyCallback>) this.listenerManager.listeners.values()) {
                                    if (mmiCallback != null) {
                                        mmiCallback.notifyAncGainStatus(
                                                metricMode,
                                                ((short) 100)
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
                break;


            case 2:
                // look for the partner's entry (type 5) in the payload pairs
                ArrayList keyMap = new ArrayList();
                // Reads type/value pairs from index 6 while at least two bytes remain. For
                // example, a 10-byte reply gives pairs at 6-7 and 8-9, while an 11-byte reply
                // ignores its last byte.
                int index = 6;
                while (true) {
                    if (index < data.length - 1) {
                        DeviceEntry de = new DeviceEntry();
                        int oldBaseBt = index;
                        int index2 = index + 1;
                        de.type = data[oldBaseBt];
                        index = index + 2;
                        de.value = data[index2];
                        keyMap.add(de);
                    } else {
                        break;
                    }
                }
                DeviceEntry partnerExistEntry = null;
                // The first entry of type 5 is taken; if none exists, that is only logged.
                for (Object o : keyMap) {
                    if (((DeviceEntry) o).type == 5) {
                        partnerExistEntry = (DeviceEntry) o;
                        break;
                    }
                }
                if (partnerExistEntry == null) {
                    this.logger.d(this.stageKey, "partner not existing");
                }
                // The stage completes whatever the pairs contain and with no msgId or errCode
                // check; the pending packet's sendStatus is not changed.
                this.receiveStatus = true;
                this.resultCode = 0;
                break;

            case 3:
                // get game mode response
                LogUtils.logPacket(data, "", new StringBuilder("MmiStageGetGameMode resp packet: "), logger, stageKey);
                if (msgId == commandId) {
                    if(data[8] == 0x00){
                        // A reply for any module other than 6 leaves the packet and stage
                        // untouched; on a match this branch sets only sendStatus and notifies
                        // listeners whatever errCode is.
                        if (data[6] != 6) {
                            break;
                        }
                        byte gameStatus = data[9];

                        CommandPacket pkt10 = (CommandPacket) pendingCommands.get(stageKey);
                        if (errCode == 0x00) {
                            pkt10.sendStatus = SendStatus.Success;
                        } else {
                            pkt10.sendStatus = SendStatus.NotSend;
                        }
                        for (DeviceNotifyCallback mmiCallback4 : (Collection<DeviceNotifyCallback>) this.listenerManager.listeners.values()) {
                            if (mmiCallback4 != null) {
                                mmiCallback4.notifyGameModeState(
                                        gameStatus
                                );
                            }
                        }
                    }
                }
                break;

            case 4:
                this.logger.d(this.stageKey, StringUtil.format(
                        new StringBuilder("MmiStageGetKeyMap "),
                        this.relay ? "Relay" : "", " resp packet: ", data, ""
                ));
                // 0xA00 is the id the request was sent with; a reply shorter than 8 bytes has no
                // length field and is dropped.
                if (msgId == 0xA00) {
                    if (data.length < 8) {
                        return;
                    }
                    // A zero length field means no key actions are stored, so codec defaults are
                    // used; otherwise every byte from offset 8 is decoded. For example, a 20-byte
                    // reply passes 12 bytes to ByteUtils.decodeInt.
                    short keyMapSize = ByteUtils.toShort(data[7], data[6]);
                    LogUtils.logValue("MmiStageGetKeyMap resp length: ", keyMapSize, this.logger, this.stageKey);
                    if (keyMapSize == 0) {
                        this.logger.d(this.stageKey, "It doesn't exist key action setting.");

                        boolean hasRelay = this.relay;
                        boolean ready = BaseStageHandler.agentReady;
                        // The codec's static relay and agentReady fields are refreshed before each
                        // use, as in the key-map send stages.
                        KeyActionCodec.relay = hasRelay;
                        KeyActionCodec.agentReady = ready;

                        ArrayList defaults = KeyActionCodec.loadDefaults();
                        for (Object keyAction : defaults) {
                            // Actions are appended to the static KeyActionTable.keyActions; no
                            // branch in this class clears it, so repeated reads add to earlier
                            // entries.
                            KeyActionTable.keyActions.add((KeyAction) keyAction);
                        }

                        // The role id is PARTNER when relay is set and AGENT otherwise; every
                        // listener notification below makes the same choice.
                        this.listenerManager.notifyAgentStatus(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), defaults);
                    } else {
                        byte[] keyMapBytes = new byte[(data.length - 8)];
                        System.arraycopy(data, 8, keyMapBytes, 0, data.length - 8);

                        boolean hasRelay = this.relay;
                        boolean ready = BaseStageHandler.agentReady;
                        KeyActionCodec.relay = hasRelay;
                        KeyActionCodec.agentReady = ready;

                        ArrayList parsed = KeyActionCodec.parseKeyActions(ByteUtils.decodeInt(keyMapBytes));
                        for (Object keyAction : parsed) {
                            KeyActionTable.keyActions.add((KeyAction) keyAction);
                        }

                        this.listenerManager.notifyAgentStatus(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), parsed);
                    }
                    ((CommandPacket) this.pendingCommands.get(this.stageKey)).sendStatus = SendStatus.Success;
                    this.receiveStatus = true;
                    this.resultCode = 0;
                    return;
                }
                return;

            case 5:
                // Replies are handled exactly as in stage 4; the chained request does not change
                // how they are parsed.
                this.logger.d(this.stageKey, StringUtil.format(
                        new StringBuilder("MmiStageGetKeyMap "),
                        this.relay ? "Relay" : "", " resp packet: ", data, ""
                ));
                if (msgId == 0xA00) {
                    if (data.length < 8) {
                        return;
                    }
                    short keyMapSize = ByteUtils.toShort(data[7], data[6]);
                    LogUtils.logValue("MmiStageGetKeyMap resp length: ", keyMapSize, this.logger, this.stageKey);
                    if (keyMapSize == 0) {
                        this.logger.d(this.stageKey, "It doesn't exist key action setting.");

                        boolean hasRelay = this.relay;
                        boolean ready = BaseStageHandler.agentReady;
                        KeyActionCodec.relay = hasRelay;
                        KeyActionCodec.agentReady = ready;

                        ArrayList defaults = KeyActionCodec.loadDefaults();
                        for (Object keyAction : defaults) {
                            KeyActionTable.keyActions.add((KeyAction) keyAction);
                        }

                        this.listenerManager.notifyAgentStatus(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), defaults);
                    } else {
                        byte[] keyMapBytes = new byte[(data.length - 8)];
                        System.arraycopy(data, 8, keyMapBytes, 0, data.length - 8);

                        boolean hasRelay = this.relay;
                        boolean ready = BaseStageHandler.agentReady;
                        KeyActionCodec.relay = hasRelay;
                        KeyActionCodec.agentReady = ready;

                        ArrayList parsed = KeyActionCodec.parseKeyActions(ByteUtils.decodeInt(keyMapBytes));
                        for (Object keyAction : parsed) {
                            KeyActionTable.keyActions.add((KeyAction) keyAction);
                        }

                        this.listenerManager.notifyAgentStatus(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), parsed);
                    }
                    ((CommandPacket) this.pendingCommands.get(this.stageKey)).sendStatus = SendStatus.Success;
                    this.receiveStatus = true;
                    this.resultCode = 0;
                    return;
                }
                return;

            case 6:
                LogUtils.logPacket(data, "", new StringBuilder("resp packet: "), logger, stageKey);
                // A reply is accepted on msgId 0x901 with data[8] zero and module 7; the gain is
                // read from bytes 9 and 10, so at least 11 bytes are expected.
                if (msgId == 0x901) {
                    if(data[8] == 0x00){
                        short moduleMetricId = ByteUtils.toShort(data[7], data[6]);
                        LogUtils.logValue("module id = ", moduleMetricId, logger, stageKey);

                        if(moduleMetricId == (short)7) {

                            short passThroughGain = ByteUtils.toShort(data[10], data[9]);

                            CommandPacket passThruPacket = (CommandPacket) pendingCommands.get(stageKey);
                            if (errCode == 0x00) {
                                passThruPacket.sendStatus = SendStatus.Success;
                                receiveStatus = true;
                                resultCode = 0;
                            } else {
                                passThruPacket.sendStatus = SendStatus.NotSend;
                            }

                            // Listeners get the gain even when errCode is non-zero.
                            for (DeviceNotifyCallback mmiCallback7 : (Collection<DeviceNotifyCallback>) this.listenerManager.listeners.values()) {
                                if (mmiCallback7 != null) {
                                    mmiCallback7.notifyGetPassThruGain(passThroughGain);
                                }
                            }

                        }
                    }
                }
                break;

            case 7:
                this.logger.d(this.stageKey, StringUtil.format(
                        new StringBuilder("MmiStageGetVaIndex "),
                        this.relay ? "Relay" : "", " resp packet: ", data, ""
                ));
                if (msgId == 0xA00) {
                    // No length check comes before this read, so a reply shorter than 8 bytes
                    // throws ArrayIndexOutOfBoundsException. The reply is used only when the
                    // length field is 0 or the reply is exactly 9 bytes; any other reply leaves
                    // the stage unchanged.
                    short keymapSize = ByteUtils.toShort(data[7], data[6]);
                    if (keymapSize == 0 || data.length == 9) {
                        this.logger.d(this.stageKey, TextFormat.format(
                                new StringBuilder("MmiStageGetVaIndex "),
                                this.relay ? "Relay" : "", " nvkeyLength: ", keymapSize
                        ));

                        // A length field of 1 can only reach here in a 9-byte reply, so data[8]
                        // exists. For example, a 9-byte reply with length field 1 reports data[8],
                        // while length field 0 reports -1.
                        if (keymapSize == 1) {
                            byte vaIndex = data[8];
                            this.listenerManager.notifyStatusPair(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), vaIndex);
                        } else {
                            this.listenerManager.notifyStatusPair(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), (byte) -1);
                        }
                        ((CommandPacket) this.pendingCommands.get(this.stageKey)).sendStatus = SendStatus.Success;
                        this.receiveStatus = true;
                        this.resultCode = 0;
                        return;
                    }
                    return;
                }
                return;

            case 8:
                // Reply handling is the same as stage 7.
                this.logger.d(this.stageKey, StringUtil.format(
                        new StringBuilder("MmiStageGetVaIndex "),
                        this.relay ? "Relay" : "", " resp packet: ", data, ""
                ));
                if (msgId == 0xA00) {
                    short keymapSize = ByteUtils.toShort(data[7], data[6]);
                    if (keymapSize == 0 || data.length == 9) {
                        this.logger.d(this.stageKey, TextFormat.format(
                                new StringBuilder("MmiStageGetVaIndex "),
                                this.relay ? "Relay" : "", " nvkeyLength: ", keymapSize
                        ));

                        if (keymapSize == 1) {
                            byte vaIndex = data[8];
                            this.listenerManager.notifyStatusPair(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), vaIndex);
                        } else {
                            this.listenerManager.notifyStatusPair(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), (byte) -1);
                        }
                        ((CommandPacket) this.pendingCommands.get(this.stageKey)).sendStatus = SendStatus.Success;
                        this.receiveStatus = true;
                        this.resultCode = 0;
                        return;
                    }
                    return;
                }
                return;

            case 9:
                this.logger.d(this.stageKey, StringUtil.format(
                        new StringBuilder("MmiStageSetKeyMap "),
                        this.relay ? "Relay" : "", " resp packet: ", data, ""
                ));
                // The reply is expected on 0xA01 even though the request went out with commandId.
                // Listeners receive errCode before the packet status is set, so they hear about
                // failures too.
                if (msgId == 0xA01) {
                    CommandPacket setPkt = (CommandPacket) pendingCommands.get(stageKey);
                    this.listenerManager.notifyStateReset(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), errCode);

                    if (errCode == 0x00) {
                        setPkt.sendStatus = SendStatus.Success;
                        receiveStatus = true;
                        resultCode = 0;
                    } else {
                        setPkt.sendStatus = SendStatus.NotSend;
                    }
                }
                break;

            case 10:
                // Handling is the same as stage 9, for the chained relay request.
                this.logger.d(this.stageKey, StringUtil.format(
                        new StringBuilder("MmiStageSetKeyMap "),
                        this.relay ? "Relay" : "", " resp packet: ", data, ""
                ));
                if (msgId == 0xA01) {
                    CommandPacket pkt = (CommandPacket) pendingCommands.get(stageKey);

                    this.listenerManager.notifyStateReset(this.relay ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId(), errCode);

                    if (errCode == 0x00) {
                        pkt.sendStatus = SendStatus.Success;
                        receiveStatus = true;
                        resultCode = 0;
                    } else {
                        pkt.sendStatus = SendStatus.NotSend;
                    }
                }
                break;

            case 11:
                this.logger.d(this.stageKey, StringUtil.format(
                        new StringBuilder("MmiStageSetPeerKeyMap "),
                        this.relay ? "Relay" : "", " resp packet: ", data, ""
                ));
                // Only sendStatus is updated; receiveStatus and resultCode stay as they were,
                // unlike stages 9 and 10.
                if (msgId == commandId) {
                    CommandPacket pkt = (CommandPacket) pendingCommands.get(stageKey);
                    if (errCode == 0x00) {
                        pkt.sendStatus = SendStatus.Success;
                    } else {
                        pkt.sendStatus = SendStatus.NotSend;
                    }
                }
                break;

            case 12:
                // Handling is the same as stage 11.
                this.logger.d(this.stageKey, StringUtil.format(
                        new StringBuilder("MmiStageSetPeerKeyMap "),
                        this.relay ? "Relay" : "", " resp packet: ", data, ""
                ));
                if (msgId == commandId) {
                    CommandPacket pkt2 = (CommandPacket) pendingCommands.get(stageKey);
                    if (errCode == 0x00) {
                        pkt2.sendStatus = SendStatus.Success;
                    } else {
                        pkt2.sendStatus = SendStatus.NotSend;
                    }
                }
                break;

            default:
                // get IR on/off state response
                LogUtils.logPacket(data, "", new StringBuilder("MmiStage_IR_GetOnOff resp packet: "), logger, stageKey);
                // There is no msgId check here. A reply completes the stage only when it is
                // exactly 9 bytes and bytes 6 and 7 combine to 1; byte 8 is then taken as the
                // on/off state.
                CommandPacket b2 = (CommandPacket) pendingCommands.get(stageKey);

                if(data.length == 9){
                    if(ByteUtils.toShort(data[7], data[6]) == (short) 0x0001){
                        b2.sendStatus = SendStatus.Success;
                        receiveStatus = true;
                        resultCode = 0;

                        byte irOnOffStatus = data[8];

                        this.listenerManager.notifyIrOnOff(
                                irOnOffStatus
                        );
                    }
                    else{
                        // Any other reply is an explicit failure with resultCode -1 and
                        // receiveStatus false; the other branches leave these fields unchanged
                        // instead.
                        b2.sendStatus = SendStatus.NotSend;
                        receiveStatus = false;
                        resultCode = -1;
                    }
                }
                else {
                    b2.sendStatus = SendStatus.NotSend;
                    receiveStatus = false;
                    resultCode = -1;
                }
                break;
        }
    }
}
