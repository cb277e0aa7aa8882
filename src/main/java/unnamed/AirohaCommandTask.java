/*
 * Builds, queues and interprets firmware-update commands for a paired audio device, one task per
 * numeric commandId. The constructor maps commandId to a name, opcodes and expected response
 * types; prepareRequest then builds the matching packet, puts it on pendingPacketQueue and usually
 * caches it under commandName; parseResponse later reads that cached packet back and records the
 * outcome on it and on the shared fotaManager. Ids with a "Relay" variant build the same inner
 * packet and pass it through wrapRelay. The commit ids 7 and 8 also change how completion is
 * judged.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public final class AirohaCommandTask extends AirohaCommand {
    /**
     * Selects the behaviour in the constructor, prepareRequest, isCompleted and parseResponse, so
     * one value must mean the same command in all four switches.
     */
    public final int commandId;

    /**
     * Sets only commandId; no name, opcode or response type is assigned here, so those fields keep
     * whatever the superclass gives them.
     */
    public AirohaCommandTask(FotaManager3 fotaManager, int commandId, boolean responseExpected) {
        super(fotaManager);
        this.commandId = commandId;
    }

    /**
     * Fills the per-command settings from commandId; ids 0, 3, 4 and any unlisted value fall into
     * the default branch.
     */
    public AirohaCommandTask(FotaManager3 fotaManager, int commandId) {
        super(fotaManager);
        this.commandId = commandId;

        switch (commandId) {
            // Relay entries send commandOpcode 3329 to the near device and carry the inner command
            // in relayOpcode, with relayResponseType describing the reply expected from the far
            // side.
            case 1:
                this.commandName = "00_GetAudioChannelRelay";
                this.commandOpcode = 3329;
                this.responseType = 93;
                this.relayOpcode = 2560;
                this.relayResponseType = 91;
                this.relayResponseExpected = true;
                break;
            case 2:
                this.commandName = "00_GetAvaDst";
                this.commandOpcode = 3328;
                // Only this command sets a response timeout, 3000, and it sets no responseType.
                this.responseTimeout = 3000;
                break;
            case 5:
                this.commandName = "01_StartTranscation";
                this.commandOpcode = 7178;
                this.responseType = 93;
                break;
            case 6:
                this.commandName = "01_StartTranscationRelay";
                this.commandOpcode = 3329;
                this.responseType = 93;
                this.relayOpcode = 7178;
                this.relayResponseType = 93;
                this.relayResponseExpected = true;
                break;
            case 7:
                this.commandName = "05_Commit";
                this.commandOpcode = 7170;
                this.responseType = 91;
                break;
            case 8:
                this.commandName = "05_CommitRelay";
                this.commandOpcode = 3329;
                this.responseType = 91;
                this.relayOpcode = 7170;
                this.relayResponseType = 91;
                this.relayResponseExpected = true;
                break;
            case 9:
                this.commandName = "05_DetachReset";
                this.commandOpcode = 7173;
                break;
            case 10:
                this.commandName = "05_DetachResetRelay";
                this.commandOpcode = 3329;
                this.responseType = 91;
                this.relayOpcode = 7173;
                this.relayResponseType = 91;
                // Unlike the other relay entries, no reply is expected from the far side for this
                // relayed command.
                this.relayResponseExpected = false;
                break;
            case 11:
                this.commandName = "SuspendDsp";
                this.commandOpcode = 3585;
                this.responseType = 91;
                break;
            case 12:
                this.commandName = "SuspendDspRelay";
                this.commandOpcode = 3329;
                this.responseType = 93;
                this.relayOpcode = 3585;
                this.relayResponseType = 91;
                this.relayResponseExpected = true;
                break;
            // Shared by ids 0, 3 and 4, so those three tasks get the same commandName and
            // therefore the same commandPacketCache key.
            default:
                this.commandName = "00_GetAudioChannel";
                this.commandOpcode = 2560;
                this.responseType = 91;
                break;
        }

    }

    /**
     * Must run before the packet is sent: it enqueues exactly one packet per call and, for most
     * ids, caches it so parseResponse can look it up by commandName.
     */
    @Override
    public final void prepareRequest() {
        switch (commandId) {
            case 0: {
                CommandPacket2 commandPacket = createCommandPacket(new byte[]{-75, -14});
                pendingPacketQueue.offer(commandPacket);
                commandPacketCache.put(commandName, commandPacket);
                return;
            }
            case 1: {
                // Same request as id 0, but wrapped so it is forwarded to the other device.
                ChainedPacket commandPacket = wrapRelay(createCommandPacket(new byte[]{-75, -14}));
                pendingPacketQueue.offer(commandPacket);
                commandPacketCache.put(commandName, commandPacket);
                return;
            }
            case 2: {
                // No payload is built here; ChainedPacket(1) supplies the request on its own.
                ChainedPacket commandPacket = new ChainedPacket(1);
                pendingPacketQueue.offer(commandPacket);
                commandPacketCache.put(commandName, commandPacket);
                return;
            }
            case 3:
                // agent's file system version
                try {
                    // The payload is a short of -256 followed by the ints 0 and 256, written in
                    // that order.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(ByteUtils.shortToBytes((short) -256));
                    out.write(ByteUtils.intToBytes(0));
                    out.write(ByteUtils.intToBytes(256));
                    out.close();
                    byte[] payload = out.toByteArray();
                    CommandPacket2 commandPacket2 = new CommandPacket2(null, (byte) 90, 7426);
                    commandPacket2.setPayload(payload);
                    pendingPacketQueue.offer(commandPacket2);
                    commandPacketCache.put(commandName, commandPacket2);
                } catch (Exception e) {
                    logger.e(e);
                }
                return;
            case 4:
                // partner's file system version
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(ByteUtils.shortToBytes((short) -256));
                    out.write(ByteUtils.intToBytes(0));
                    out.write(ByteUtils.intToBytes(256));
                    out.close();
                    byte[] payload = out.toByteArray();
                    CommandPacket2 commandPacket2 = new CommandPacket2(null, (byte) 90, 7426);
                    commandPacket2.setPayload(payload);
                    // The same request as id 3, passed through wrapRelay so it reaches the other
                    // device.
                    ChainedPacket commandPacket = wrapRelay(commandPacket2);
                    pendingPacketQueue.offer(commandPacket);
                    commandPacketCache.put(commandName, commandPacket);
                } catch (Exception e) {
                    logger.e(e);
                }
                return;
            case 5: {
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                // The payload is one count byte followed by one byte per step id; for 3 steps it
                // is 4 bytes. write(int) keeps only the low 8 bits, so each value must fit in a
                // byte.
                arrayOutputStream.write(steps.length);
                for (int i = 0; i < steps.length; i++) {
                    arrayOutputStream.write(steps[i].id);
                }

                byte[] payload = arrayOutputStream.toByteArray();
                CommandPacket2 commandPacket = new CommandPacket2(payload, (byte) 90, 7178);
                pendingPacketQueue.offer(commandPacket);
                commandPacketCache.put(commandName, commandPacket);
                return;
            }
            case 6: {
                ByteArrayOutputStream arrayOutputStream2 = new ByteArrayOutputStream();
                arrayOutputStream2.write(steps.length);
                for (int i = 0; i < steps.length; i++) {
                    arrayOutputStream2.write(steps[i].id);
                }

                byte[] payload = arrayOutputStream2.toByteArray();
                ChainedPacket startTaskRelayPacket = wrapRelay(new CommandPacket2(payload, (byte) 90, 7178));

                pendingPacketQueue.offer(startTaskRelayPacket);
                commandPacketCache.put(commandName, startTaskRelayPacket);
                return;
            }
            case 7: {
                ByteArrayOutputStream commitArrayOutputStream = new ByteArrayOutputStream();
                commitArrayOutputStream.write(steps.length);
                for (int i = 0; i < steps.length; i++) {
                    commitArrayOutputStream.write(steps[i].id);
                }

                byte[] commitByte = commitArrayOutputStream.toByteArray();
                CommandPacket2 commitPacket = new CommandPacket2(commitByte, (byte) 90, 7170);
                pendingPacketQueue.offer(commitPacket);
                commandPacketCache.put(commandName, commitPacket);
                // Marks that a commit went out; parseResponse clears this again if the device
                // rejects the commit.
                isCommitSent = true;
                return;
            }
            case 8: {
                ByteArrayOutputStream commitArrayOutputStream2 = new ByteArrayOutputStream();
                commitArrayOutputStream2.write(steps.length);
                for (int i = 0; i < steps.length; i++) {
                    commitArrayOutputStream2.write(steps[i].id);
                }

                byte[] commitByte2 = commitArrayOutputStream2.toByteArray();
                ChainedPacket commitRelayChainPacket = wrapRelay(new CommandPacket2(commitByte2, (byte) 90, 7170));

                pendingPacketQueue.offer(commitRelayChainPacket);
                commandPacketCache.put(commandName, commitRelayChainPacket);
                isCommitSent = true;
                return;
            }
            case 9:
                // Neither detach-reset id caches its packet, so no cached packet is updated for
                // them.
                pendingPacketQueue.offer(new CommandPacket2(null, (byte) 90, 7173));
                isCommitSent = true;
                return;
            case 10:
                pendingPacketQueue.offer(wrapRelay(new CommandPacket2(null, (byte) 90, 7173)));
                isCommitSent = true;
                return;
            case 11: {
                // SuspendDsp, like id 2, relies entirely on the ChainedPacket argument for its
                // content.
                ChainedPacket suspendDsp = new ChainedPacket(4);
                pendingPacketQueue.offer(suspendDsp);
                commandPacketCache.put(commandName, suspendDsp);
                return;
            }
            default: {
                // Reached by id 12 and any other unlisted id, which all send the relayed form of
                // SuspendDsp.
                ChainedPacket suspendDspRelay = wrapRelay(new ChainedPacket(4));
                pendingPacketQueue.offer(suspendDspRelay);
                commandPacketCache.put(commandName, suspendDspRelay);
                return;
            }
        }
    }

    /**
     * For the commit ids, completion means the device has finished rather than that a reply
     * arrived. If not yet finished, it calls fotaManager.waitForEvent(15000) and then returns
     * isFinished, so the answer reflects whatever the wait left behind.
     */
    @Override
    public boolean isCompleted() {
        // acts like just normal task except TASK_COMMIT
        switch (commandId) {
            case 7:
            case 8:
                if (!isFinished) {
                    logger.d(commandName, "wait for disconnected event with timeout 15 sec");
                    fotaManager.waitForEvent(15000);
                }
                return isFinished;
            default:
                return super.isCompleted();
        }
    }

    /**
     * Interprets a reply for this task's command, updates the cached packet's status and the retry
     * counter, and returns the status. Ids 5, 6 and 9 to 12 fall back to the superclass.
     */
    @Override
    public SendStatus parseResponse(byte[] response, byte errCode, int opt) {
        switch (commandId) {
            case 0: {
                CommonUtils.logValue("resp status: ", errCode, logger, commandName);
                CommandPacket2 commandPacket = (CommandPacket2) commandPacketCache.get(commandName);
                SendStatus status;

                // A reply of 13 bytes or more carries the device role at index 9; the feature is
                // enabled only when that role is 2.
                if (response.length >= 13) {
                    fotaManager.deviceRole = response[9];
                    if (fotaManager.deviceRole == 2) {
                        fotaManager.isEnabled = true;
                    } else {
                        fotaManager.isEnabled = false;
                    }

                    // The flag passed is the inverse of relayResponseExpected, so cached
                    // parameters are attributed to the near device unless a relay reply is
                    // expected.
                    fotaManager.cacheParams(response, !relayResponseExpected);
                    status = SendStatus.Success;
                    commandPacket.status = status;
                    currentRetryCount = 0;
                } else {
                    fotaManager.deviceRole = -1;
                    fotaManager.isEnabled = false;
                    status = SendStatus.Success;
                    commandPacket.status = status;
                    currentRetryCount = 0;
                }
                return status;
            }
            case 1: {
                CommonUtils.logValue("resp status: ", errCode, logger, commandName);
                CommandPacket2 commandPacket = (CommandPacket2) commandPacketCache.get(commandName);
                SendStatus status;

                // The relayed form only caches parameters, and it too returns Success whatever the
                // reply length.
                if (response.length >= 13) {
                    fotaManager.cacheParams(response, !relayResponseExpected);
                    status = SendStatus.Success;
                    commandPacket.status = status;
                    currentRetryCount = 0;
                } else {
                    status = SendStatus.Success;
                    commandPacket.status = status;
                    currentRetryCount = 0;
                }
                return status;
            }
            case 2: {
                ArrayList<DeviceEntry> dstList = new ArrayList<>();
                // Reads (type, id) byte pairs starting at offset 6 while a full pair fits. A
                // 10-byte reply yields pairs at 6 and 8, and an odd trailing byte is ignored.
                for (int i = 6; i < response.length - 1; i += 2) {
                    DeviceEntry info = new DeviceEntry();
                    info.type = response[i];
                    info.id = response[i + 1];
                    dstList.add(info);
                }

                DeviceEntry device = null;
                // Only the first entry with type 5 is used; later matches are ignored.
                for (DeviceEntry info : dstList) {
                    if (info.type == 5) {
                        device = info;
                        break;
                    }
                }

                CommandPacket2 commandPacket = (CommandPacket2) commandPacketCache.get(commandName);
                SendStatus status;

                // With no type 5 entry, the task fails with PARTNER_NOT_FOUND and the retry
                // counter is set to -1.
                if (device == null) {
                    fotaError = FotaErrorType.PARTNER_NOT_FOUND;
                    currentRetryCount = -1;
                    status = SendStatus.Error;
                    commandPacket.status = status;
                } else {
                    fotaManager.fotaSettings = device;
                    status = commandPacket.status = SendStatus.Success;
                    currentRetryCount = 0;
                }
                return status;
            }
            case 3: { // agent's filesystem version
                logger.d(commandName, "resp status: " + (int) errCode);
                LinkedList<Byte> tagList = new LinkedList<>();
                // Collects bytes from offset 7 up to the first 0 or -1 or the end of the reply. A
                // non-zero errCode leaves the list empty, which is reported as "Empty".
                if (errCode == 0) {
                    for (int i = 7; i < response.length; i++) {
                        byte value = response[i];
                        if (value == 0 || value == -1) {
                            break;
                        }
                        tagList.add(value);
                    }
                }

                // Unboxes the collected Bytes into a primitive array for the hex conversion below.
                currentRetryCount = 0;
                Object[] tmp = tagList.toArray();
                byte[] fsVersionBytes = null;
                try {
                    fsVersionBytes = new byte[tmp.length];
                    for (int i = 0; i < tmp.length; i++) {
                        fsVersionBytes[i] = (Byte) tmp[i];
                    }
                } catch (Exception e) {
                    logger.e(e);
                }

                // The bytes are rendered as a hex string, its spaces are removed, and the result
                // is decoded back into text.
                if (fsVersionBytes.length == 0) {
                    fotaManager.fileSystemTag = "Empty";
                } else {
                    String temp = ByteUtils.toHexString("", fsVersionBytes);
                    temp = temp.replace(" ", "");
                    fotaManager.fileSystemTag = ByteUtils.hexToString(temp);
                }

                fotaManager.logger.d("Airoha1562FotaMgr", "mAgentFsVersion= " + fotaManager.fileSystemTag);
                String agentSftw = fotaManager.fileSystemTag;
                // Each non-null registered listener receives the agent's identifier; the value is
                // also kept in fotaManager.fileSystemTag.
                for (FotaListener listener : (Collection<FotaListener>) fotaManager.eventDispatcher.listeners.values()) {
                    if (listener != null) {
                        listener.onSoftwareIdentifierResult(DeviceRole2.AGENT, agentSftw);
                    }
                }
                // Returns handleStatus(0) whatever errCode was, so a failed read is reported as
                // "Empty" rather than as an error.
                return handleStatus((byte) 0);
            }
            case 4: { // partner's filesystem version
                logger.d(commandName, "resp status: " + (int) errCode);
                LinkedList<Byte> tagList2 = new LinkedList<>();
                if (errCode == 0) {
                    for (int i = 7; i < response.length; i++) {
                        byte value = response[i];
                        if (value == 0 || value == -1) {
                            break;
                        }
                        tagList2.add(value);
                    }
                }

                currentRetryCount = 0;
                Object[] tmp = tagList2.toArray();
                byte[] fsVersionBytes2 = null;
                try {
                    fsVersionBytes2 = new byte[tmp.length];
                    for (int i = 0; i < tmp.length; i++) {
                        fsVersionBytes2[i] = (Byte) tmp[i];
                    }
                } catch (Exception e) {
                    logger.e(e);
                }

                // The partner value is only passed to listeners; unlike the agent branch, it is
                // not stored on fotaManager.
                String partnerSftw = "Empty";
                if (fsVersionBytes2.length != 0) {
                    String temp = ByteUtils.toHexString("", fsVersionBytes2);
                    temp = temp.replace(" ", "");
                    partnerSftw = ByteUtils.hexToString(temp);
                }

                for (FotaListener listener : (Collection<FotaListener>) fotaManager.eventDispatcher.listeners.values()) {
                    if (listener != null) {
                        listener.onSoftwareIdentifierResult(DeviceRole2.PARTNER, partnerSftw);
                    }
                }
                return handleStatus((byte) 0);
            }
            case 7:
            case 8: {
                CommonUtils.logValue("resp status: ", errCode, logger, commandName);
                CommandPacket2 commandPacket = (CommandPacket2) commandPacketCache.get(commandName);
                SendStatus status;

                // The error codes 0, -48 and -47 all count as an accepted commit; any other code
                // marks the packet as an error and clears isCommitSent.
                if (errCode != 0 && errCode != -48 && errCode != -47) {
                    status = SendStatus.Error;
                    commandPacket.status = status;
                    isCommitSent = false;
                    // Error code 21 also sets isFinished, so isCompleted returns true without
                    // waiting, and records BATTERY_LOW.
                    if (errCode == 21) {
                        this.isFinished = true;
                        this.fotaError = FotaErrorType.BATTERY_LOW;
                    }
                } else {
                    status = SendStatus.Success;
                    commandPacket.status = status;
                }
                return status;
            }
            default:
                return super.parseResponse(response, errCode, opt);
        }
    }
}
