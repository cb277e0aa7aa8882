/*
 * Builds one device command per instance, chosen by mode, and decodes the reply that comes back
 * for it. sendPacket puts a CommandPacket2 on the shared queue and records it in packets under
 * this.tag. In the relay variants (modes 3, 5, 7, 9 and the default) the packet is first wrapped
 * by buildRelay. handleResponse later finds that entry by the same tag and sets its status,
 * usually together with succeeded and result. From mode 2 upward, each even mode and the next one
 * share the same payload and reply handling, differing mainly in relaying and in which expected id
 * they use. Results reach listeners through the manager.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaFeatureCapabilities;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The mode is fixed at construction, so one instance always sends and parses the same kind of
 * command. A different command needs a new instance.
 */
public final class CommandFlow extends CommandBuilder {

    /**
     * Selects the branch in both sendPacket and handleResponse. Any value other than 0 to 10 falls
     * to the default branch, which sends an empty relayed command.
     */
    public final int mode;

    public CommandFlow(AirohaMmiManager manager, int mode) {
        super(manager);
        this.mode = mode;
    }

    @Override
    public final void sendPacket() {
        // These locals alias the inherited map and queue. Every mode both offers its packet to the
        // queue and stores it under this.tag, and the stored entry is what handleResponse later
        // looks up.
        Map pkts = packets;
        ConcurrentLinkedQueue q = queue;

        CommandPacket2 cmd;
        switch (mode) {
            case 0: {
                byte[] payload = new byte[]{0x00, 0x01, 0x00, 0x00, 0x00, 0x00};
                cmd = new CommandPacket2(payload, (byte) 0x5A, this.expectedId);
                q.offer(cmd);
                pkts.put(this.tag, cmd);
                break;
            }
            case 1: {
                byte[] payload = new byte[]{0x30, 0x00};
                cmd = new CommandPacket2(payload, (byte) 0x5A, this.expectedId);
                q.offer(cmd);
                pkts.put(this.tag, cmd);
                // Only mode 1 sets the timer before sending, to 1000. Once a matching reply
                // arrives, handleResponse raises it to 2000.
                timer.timeout = 1000;
                break;
            }
            case 2: {
                // MmiStageGetKeyMap for direct agent
                byte[] opcode = ByteUtils.toBytes((short) 0xF2D6);
                byte[] count = ByteUtils.toBytes((short) 100);
                byte[] payload = new byte[]{opcode[0], opcode[1], count[0], count[1]};
                CommandPacket2 p = new CommandPacket2(payload, (byte) 0x5A, 0xA00);
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            case 3: {
                // MmiStageGetKeyMap for relay agent
                byte[] opcode = ByteUtils.toBytes((short) 0xF2D6);
                byte[] count = ByteUtils.toBytes((short) 100);
                byte[] payload = new byte[]{opcode[0], opcode[1], count[0], count[1]};
                // Same four-byte payload as mode 2. Here the map stores the wrapper returned by
                // buildRelay rather than the inner packet.
                CommandPacket p = this.buildRelay(new CommandPacket2(payload, (byte) 0x5A, 0xA00));
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            case 4: {
                // A null payload sends the command with no body under expectedId. Mode 5 sends the
                // same command through buildRelay under expectedRelayId.
                CommandPacket2 p = new CommandPacket2(null, (byte) 0x5A, this.expectedId);
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            case 5: {
                CommandPacket p = this.buildRelay(new CommandPacket2(null, (byte) 0x5A, this.expectedRelayId));
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            case 6: {
                // MmiStageSetKeyMap for direct agent
                boolean relay = this.relay;
                boolean flip = defaultFlip;
                CommandCodec.reversed = relay;
                CommandCodec.flipParity = flip;
                byte[] encoded = CommandCodec.encodeSequence(GestureTable.sequence);
                byte[] prefix = new byte[]{(byte) 0xd6, (byte) 0xf2};
                // The payload is the two-byte prefix followed by the encoding. For example, a
                // 10-byte encoding gives a 12-byte fullPayload, with the prefix at indices 0 to 1
                // and the encoding at 2 to 11.
                byte[] fullPayload = new byte[prefix.length + encoded.length];
                System.arraycopy(prefix, 0, fullPayload, 0, prefix.length);
                System.arraycopy(encoded, 0, fullPayload, prefix.length, encoded.length);
                CommandPacket2 p = new CommandPacket2(fullPayload, (byte) 0x5A, this.expectedId);
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            case 7: {
                // MmiStageSetKeyMap for relay agent
                boolean relay = this.relay;
                boolean flip = defaultFlip;
                CommandCodec.reversed = relay;
                CommandCodec.flipParity = flip;
                // Identical build to mode 6, except the result goes through buildRelay and is
                // matched against expectedRelayId.
                byte[] encoded = CommandCodec.encodeSequence(GestureTable.sequence);
                byte[] prefix = new byte[]{(byte) 0xd6, (byte) 0xf2};
                byte[] fullPayload = new byte[prefix.length + encoded.length];
                System.arraycopy(prefix, 0, fullPayload, 0, prefix.length);
                System.arraycopy(encoded, 0, fullPayload, prefix.length, encoded.length);
                CommandPacket p = this.buildRelay(new CommandPacket2(fullPayload, (byte) 0x5A, this.expectedRelayId));
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            case 8: {
                // MmiStageSetPeerKeyMap for direct agent
                boolean relay = this.relay;
                boolean flip = defaultFlip;
                CommandCodec.reversed = relay;
                CommandCodec.flipParity = flip;
                // The peer variant uses encodeInverted instead of encodeSequence and a different
                // prefix. The buffer is assembled the same way as in mode 6.
                byte[] encoded = CommandCodec.encodeInverted(GestureTable.sequence);
                byte[] prefix = new byte[]{(byte) 0xef, (byte) 0xf2};
                byte[] fullPayload = new byte[prefix.length + encoded.length];
                System.arraycopy(prefix, 0, fullPayload, 0, prefix.length);
                System.arraycopy(encoded, 0, fullPayload, prefix.length, encoded.length);
                CommandPacket2 p = new CommandPacket2(fullPayload, (byte) 0x5A, this.expectedId);
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            case 9: {
                // MmiStageSetPeerKeyMap for relay agent
                boolean relay = this.relay;
                boolean flip = defaultFlip;
                CommandCodec.reversed = relay;
                CommandCodec.flipParity = flip;
                // Mode 8's inverted payload, sent relayed under expectedRelayId.
                byte[] encoded = CommandCodec.encodeInverted(GestureTable.sequence);
                byte[] prefix = new byte[]{(byte) 0xef, (byte) 0xf2};
                byte[] fullPayload = new byte[prefix.length + encoded.length];
                System.arraycopy(prefix, 0, fullPayload, 0, prefix.length);
                System.arraycopy(encoded, 0, fullPayload, prefix.length, encoded.length);
                CommandPacket p = this.buildRelay(new CommandPacket2(fullPayload, (byte) 0x5A, this.expectedRelayId));
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            case 10: {
                // Mode 10 sends the same empty command as mode 4. The two differ only on reply,
                // where mode 10 notifies a DSP suspend instead of a resume.
                CommandPacket2 p = new CommandPacket2(null, (byte) 0x5A, this.expectedId);
                q.offer(p);
                pkts.put(this.tag, p);
                break;
            }
            default: {
                // Covers every remaining mode value: an empty relayed command under
                // expectedRelayId, answered with a DSP suspend notice like mode 10.
                CommandPacket p = this.buildRelay(new CommandPacket2(null, (byte) 0x5A, this.expectedRelayId));
                q.offer(p);
                pkts.put(this.tag, p);
            }
        }
    }

    /**
     * Dispatches on the same mode that chose the request. event is compared either with expectedId
     * or with the fixed ids 2560 and 2561. A flags value of 0 is treated as success in modes 1 and
     * 6 to 9, and modes 4, 5, 10 and the default forward flags to the manager.
     */
    @Override
    public final void handleResponse(int event, byte[] data, byte flags, int seq) {
        switch (this.mode) {
            case 0: {
                AirohaLogger log = this.logger;
                String tg = this.tag;
                LogUtils.appendHexAndLog(data, "", new StringBuilder("resp packet: "), log, tg);

                // Looked up before the check so that both the success branch and the failure
                // branch can set its status.
                CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);

                // A reply counts only if its id matches and it is at least 14 bytes long. The
                // first 8 bytes are skipped, and the rest, at least 6 bytes, is parsed as feature
                // capabilities. For example, a 20-byte reply gives carried bytes 8 to 19, which is
                // 12 bytes.
                if (event == expectedId && data.length >= 14) {
                    pkt.status = SendStatus.Success;
                    succeeded = true;
                    result = 0;

                    int len = data.length;
                    byte[] carried = new byte[len - 8];
                    System.arraycopy(data, 8, carried, 0, len - 8);

                    MultiListenerMgr m = this.manager;
                    Collection<AudioControl> c = m.listeners.values();
                    // Each non-null listener is cast to AirohaDeviceControlImpl. Listeners with no
                    // running flow only log. Each of the others gets its own capabilities object
                    // stored on its flow manager, plus a success message.
                    for (AudioControl l : c) {
                        if (l != null) {
                            AirohaDeviceControlImpl impl = ((AirohaDeviceControlImpl) l);
                            if (impl.flowManager.runningFlow == null) {
                                AirohaLogger audioLogger = impl.logger;
                                String audioTag = impl.tag;
                                audioLogger.d(audioTag, "state = mRunningFlow is null");
                            } else {
                                SessionState2 st = impl.flowManager;
                                AirohaFeatureCapabilities caps = new AirohaFeatureCapabilities(carried);
                                st.features = caps;

                                AirohaBaseMsg msg = new AirohaBaseMsg();
                                msg.setMessageId(AirohaMessageID.AIROHA_FEATURE_CAPABILITIES);
                                msg.setMsgContent(caps);
                                impl.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                            }
                        }
                    }
                } else {
                    // A wrong id or a short reply marks failure: result is -1 and the packet is
                    // NotSend.
                    succeeded = false;
                    result = -1;
                    pkt.status = SendStatus.NotSend;
                }
                break;
            }
            case 1: {
                AirohaLogger log = this.logger;
                String tg = this.tag;
                LogUtils.appendHexAndLog(data, "", new StringBuilder("resp packet: "), log, tg);

                CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);

                // A match requires the reply's bytes 7 and 8 to be 0x30 and 0x00, the same two
                // bytes mode 1 sent as its payload.
                boolean match = data.length >= 9
                        && data[7] == 0x30
                        && data[8] == 0x00;
                if (event != expectedId || !match) {
                    pkt.status = SendStatus.NotSend;
                    succeeded = false;
                    result = -1;
                } else {
                    // For a matching reply, flags 0 means success, and data[9] is delivered as the
                    // DYNAMIC_LR_STATUS value. A non-zero flags value marks the packet NotSend and
                    // leaves succeeded and result unchanged.
                    if (flags == 0) {
                        pkt.status = SendStatus.Success;
                        succeeded = true;

                        MultiListenerMgr m = this.manager;
                        byte val = data[9];
                        Collection<AudioControl> c = m.listeners.values();
                        for (AudioControl l : c) {
                            if (l != null) {
                                AirohaDeviceControlImpl impl = ((AirohaDeviceControlImpl) l);
                                if (impl.flowManager.runningFlow != null) {
                                    AirohaBaseMsg msg = new AirohaBaseMsg();
                                    LogUtils.setMessageByte(msg, AirohaMessageID.DYNAMIC_LR_STATUS, val);
                                    impl.updateResult(AirohaStatusCode.STATUS_SUCCESS, msg);
                                } else {
                                    AirohaLogger audioLogger = impl.logger;
                                    String audioTag = impl.tag;
                                    audioLogger.d(audioTag, "state = mRunningFlow is null");
                                }
                            }
                        }
                    } else {
                        pkt.status = SendStatus.NotSend;
                    }
                    // The timer moves to 2000 for any matching reply, whatever the flags.
                    this.timer.timeout = 2000;
                }
                break;
            }
            case 2: {
                // MmiStageGetKeyMap direct agent response
                AirohaLogger agentLogger = this.logger;
                String agentTag = this.tag;
                String roleStr = this.relay ? "Relay" : "";
                agentLogger.d(agentTag, EventBus.buildPacketLog(new StringBuilder("MmiStageGetKeyMap "), roleStr,
                        " resp packet: ", data, ""));

                // A reply with another id, or shorter than 8 bytes, is ignored and leaves status,
                // succeeded and result as they were.
                if (event != 2560 || data.length < 8) break;

                // toShort receives data[7] first and data[6] second. This is the same argument
                // order modes 4, 5, 10 and the default use for data[3] and data[2].
                byte hi = data[7];
                byte lo = data[6];
                short resplen = ByteUtils.toShort(hi, lo);

                AirohaLogger dbgLogger = this.logger;
                String dbgTag = this.tag;
                LogUtils.logValue("MmiStageGetKeyMap resp length: ", resplen, dbgLogger, dbgTag);

                // A zero length means the device reports no key action setting, so
                // CommandCodec.buildDefaults supplies the entries. In both branches the entries
                // are added to the static GestureTable.gestures without clearing it first.
                if (resplen == 0) {
                    AirohaLogger nilLogger = this.logger;
                    String nilTag = this.tag;
                    nilLogger.d(nilTag, "It doesn't exist key action setting.");

                    boolean relay = this.relay;
                    boolean flip = defaultFlip;
                    CommandCodec.reversed = relay;
                    CommandCodec.flipParity = flip;
                    ArrayList<GestureEntry> defaults = CommandCodec.buildDefaults();

                    for (GestureEntry e : defaults) {
                        GestureTable.gestures.add(e);
                    }

                    MultiListenerMgr gestureNotifier = this.manager;
                    // relay selects PARTNER, otherwise AGENT. The role's id is the address the
                    // manager reports the entries for.
                    int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                    gestureNotifier.notifyAgentStatus(targetAddr, defaults);
                } else {
                    // Everything from byte 8 onward is the key-map body. It is converted to a hex
                    // string and parsed by CommandCodec.parseHexString, after the static codec
                    // flags are set for this flow.
                    int extractLen = data.length;
                    byte[] extracted = new byte[extractLen - 8];
                    System.arraycopy(data, 8, extracted, 0, extractLen - 8);

                    boolean relay = this.relay;
                    boolean flip = defaultFlip;
                    CommandCodec.reversed = relay;
                    CommandCodec.flipParity = flip;
                    String asciHex = ByteUtils.toHexString(extracted);
                    ArrayList<GestureEntry> gestures = CommandCodec.parseHexString(asciHex);

                    for (GestureEntry e : gestures) {
                        GestureTable.gestures.add(e);
                    }

                    MultiListenerMgr gestureNotifier = this.manager;
                    int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                    gestureNotifier.notifyAgentStatus(targetAddr, gestures);
                }

                ((CommandPacket2) this.packets.get(this.tag)).status = SendStatus.Success;
                // Any reply that passes the id and length check ends in success, whether it used
                // the defaults or the parsed entries.
                this.succeeded = true;
                this.result = 0;
                break;
            }
            case 3: {
                // MmiStageGetKeyMap relay agent response
                AirohaLogger agentLogger = this.logger;
                String agentTag = this.tag;
                String roleStr = this.relay ? "Relay" : "";
                agentLogger.d(agentTag, EventBus.buildPacketLog(new StringBuilder("MmiStageGetKeyMap "), roleStr,
                        " resp packet: ", data, ""));

                // Handled exactly like mode 2, with the same 2560 id and 8-byte minimum. Relaying
                // only changed how the request was sent.
                if (event != 2560 || data.length < 8) break;

                byte hi = data[7];
                byte lo = data[6];
                short resplen = ByteUtils.toShort(hi, lo);

                AirohaLogger dbgLogger = this.logger;
                String dbgTag = this.tag;
                LogUtils.logValue("MmiStageGetKeyMap resp length: ", resplen, dbgLogger, dbgTag);

                if (resplen == 0) {
                    AirohaLogger nilLogger = this.logger;
                    String nilTag = this.tag;
                    nilLogger.d(nilTag, "It doesn't exist key action setting.");

                    boolean relay = this.relay;
                    boolean flip = defaultFlip;
                    CommandCodec.reversed = relay;
                    CommandCodec.flipParity = flip;
                    ArrayList<GestureEntry> defaults = CommandCodec.buildDefaults();

                    for (GestureEntry e : defaults) {
                        GestureTable.gestures.add(e);
                    }

                    MultiListenerMgr gestureNotifier = this.manager;
                    int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                    // As in mode 2, the entries are appended to the shared table and reported for
                    // the role chosen by relay.
                    gestureNotifier.notifyAgentStatus(targetAddr, defaults);
                } else {
                    int extractLen = data.length;
                    byte[] extracted = new byte[extractLen - 8];
                    System.arraycopy(data, 8, extracted, 0, extractLen - 8);

                    boolean relay = this.relay;
                    boolean flip = defaultFlip;
                    CommandCodec.reversed = relay;
                    CommandCodec.flipParity = flip;
                    String asciHex = ByteUtils.toHexString(extracted);
                    ArrayList<GestureEntry> gestures = CommandCodec.parseHexString(asciHex);

                    for (GestureEntry e : gestures) {
                        GestureTable.gestures.add(e);
                    }

                    MultiListenerMgr gestureNotifier = this.manager;
                    int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                    gestureNotifier.notifyAgentStatus(targetAddr, gestures);
                }

                ((CommandPacket2) this.packets.get(this.tag)).status = SendStatus.Success;
                this.succeeded = true;
                this.result = 0;
                break;
            }
            case 4: {
                // Success is set for any reply, without comparing event to an id. Bytes 2 and 3
                // are read only for the log. flags is forwarded to notifyDspResume for the partner
                // or agent role.
                short payloadLen = ByteUtils.toShort(data[3], data[2]);
                LogUtils.logValue("resp length: ", payloadLen, this.logger, this.tag);

                CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);
                this.succeeded = true;
                this.result = 0;
                pkt.status = SendStatus.Success;

                int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                this.manager.notifyDspResume(targetAddr, flags);
                break;
            }
            case 5: {
                // Same handling as mode 4: unconditional success and a DSP resume notice.
                short payloadLen = ByteUtils.toShort(data[3], data[2]);
                LogUtils.logValue("resp length: ", payloadLen, this.logger, this.tag);

                CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);
                this.succeeded = true;
                this.result = 0;
                pkt.status = SendStatus.Success;

                int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                this.manager.notifyDspResume(targetAddr, flags);
                break;
            }
            case 6: {
                // MmiStageSetKeyMap direct agent response
                AirohaLogger agentLogger = this.logger;
                String agentTag = this.tag;
                String roleStr = this.relay ? "Relay" : "";
                agentLogger.d(agentTag, EventBus.buildPacketLog(new StringBuilder("MmiStageSetKeyMap "), roleStr,
                        " resp packet: ", data, ""));

                // Only id 2561 is handled, and any other id leaves everything unchanged. The
                // manager receives the raw flags in notifyStateReset before flags decides success,
                // so it is notified on failure as well.
                if (event == 2561) {
                    CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);

                    int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                    this.manager.notifyStateReset(targetAddr, flags);

                    if (flags == 0) {
                        pkt.status = SendStatus.Success;
                        succeeded = true;
                        result = 0;
                    } else {
                        pkt.status = SendStatus.NotSend;
                    }
                }
                break;
            }
            case 7: {
                // MmiStageSetKeyMap relay agent response
                AirohaLogger agentLogger = this.logger;
                String agentTag = this.tag;
                String roleStr = this.relay ? "Relay" : "";
                agentLogger.d(agentTag, EventBus.buildPacketLog(new StringBuilder("MmiStageSetKeyMap "), roleStr,
                        " resp packet: ", data, ""));

                // Same handling as mode 6: id 2561, a reset notice, then success only when flags
                // is 0.
                if (event == 2561) {
                    CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);

                    int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                    this.manager.notifyStateReset(targetAddr, flags);

                    if (flags == 0) {
                        pkt.status = SendStatus.Success;
                        succeeded = true;
                        result = 0;
                    } else {
                        pkt.status = SendStatus.NotSend;
                    }
                }
                break;
            }
            case 8: {
                // MmiStageSetPeerKeyMap direct agent response
                AirohaLogger agentLogger = this.logger;
                String agentTag = this.tag;
                String roleStr = this.relay ? "Relay" : "";
                agentLogger.d(agentTag, EventBus.buildPacketLog(new StringBuilder("MmiStageSetPeerKeyMap "), roleStr,
                        " resp packet: ", data, ""));

                // Unlike modes 6, 7 and 9, this branch compares event with expectedId and sends no
                // reset notice. It updates only the packet status and leaves succeeded and result
                // as they were.
                if (event == expectedId) {
                    CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);
                    if (flags == 0) {
                        pkt.status = SendStatus.Success;
                    } else {
                        pkt.status = SendStatus.NotSend;
                    }
                }
                break;
            }
            case 9: {
                // MmiStageSetKeyMap relay agent response
                AirohaLogger agentLogger = this.logger;
                String agentTag = this.tag;
                String roleStr = this.relay ? "Relay" : "";
                agentLogger.d(agentTag, EventBus.buildPacketLog(new StringBuilder("MmiStageSetKeyMap "), roleStr,
                        " resp packet: ", data, ""));

                // Handled like modes 6 and 7, including the fixed 2561 id and the reset notice
                // sent before the flags check.
                if (event == 2561) {
                    CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);

                    int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                    this.manager.notifyStateReset(targetAddr, flags);

                    if (flags == 0) {
                        pkt.status = SendStatus.Success;
                        succeeded = true;
                        result = 0;
                    } else {
                        pkt.status = SendStatus.NotSend;
                    }
                }
                break;
            }
            case 10: {
                // Same pattern as mode 4, but the manager is told of a DSP suspend rather than a
                // resume.
                short payloadLen = ByteUtils.toShort(data[3], data[2]);
                LogUtils.logValue("resp length: ", payloadLen, this.logger, this.tag);

                CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);
                this.succeeded = true;
                this.result = 0;
                pkt.status = SendStatus.Success;

                int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                this.manager.notifyDspSuspend(targetAddr, flags);
                break;
            }
            default: {
                // Mirrors mode 10 for every other mode value: unconditional success and a suspend
                // notice carrying flags.
                short payloadLen = ByteUtils.toShort(data[3], data[2]);
                LogUtils.logValue("resp length: ", payloadLen, this.logger, this.tag);

                CommandPacket2 pkt = (CommandPacket2) this.packets.get(this.tag);
                this.succeeded = true;
                this.result = 0;
                pkt.status = SendStatus.Success;

                int targetAddr = (this.relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId();
                this.manager.notifyDspSuspend(targetAddr, flags);
            }
        }
    }
}
