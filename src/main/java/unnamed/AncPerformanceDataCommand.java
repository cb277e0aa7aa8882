/*
 * Builds one request for adaptive ANC performance data selected by para and paraId, queues it
 * either directly or wrapped for relay, and validates the matching response. The constructor fixes
 * the tag, the expected identifiers and the header flag per variant. fillCmdQueue then enqueues
 * the packet and records it in pendingMap under the tag. handleResponse looks the packet up by
 * that tag, marks it Success or NotSend, and sets respSuccess and statusCode. On success it passes
 * the payload to the processor's notifyData together with a bud role.
 */
package unnamed;

public final class AncPerformanceDataCommand extends AncCommandHandler {

    // 0 sends to the agent directly, 1 relays to the partner
    public final int variant;
    public final byte instruction;
    public final byte para;
    public final byte paraId;

    public AncPerformanceDataCommand(AncPerformanceProcessor config, byte para, byte paraId, int variant){
        super(config);
        this.variant = variant;

        // Variant 1 also sets the relay fields expectedMagic, expectedFramedOpcode and hasHeader;
        // every other value sets up only the direct request.
        switch (variant) {
            case 1: {
                this.instruction = 0x0F;

                this.tag = "AncStageGetFullAdaptiveAncPerformanceDataRelay";
                this.expectedCmdId = 0x0D01;
                this.expectedOpcode = 0x5D;

                BudRole role = BudRole.AGENT;
                this.expectedMagic = 0x0E26;
                this.expectedFramedOpcode = 0x5B;
                this.hasHeader = true;

                this.para = para;
                this.paraId = paraId;
                return;
            }
            default: {
                this.instruction = 0x0F;

                this.tag = "AncStageGetFullAdaptiveAncPerformanceData";
                this.expectedCmdId = 0x0E26;
                this.expectedOpcode = 0x5B;

                BudRole role = BudRole.AGENT;

                this.para = para;
                this.paraId = paraId;
                return;
            }
        }
    }

    @Override
    public final void fillCmdQueue() {
        switch (variant) {
            case 0: {
                // The request ends with para and paraId, which a valid response must echo at
                // offsets 10 and 11.
                byte data[] = {0x00, instruction, 0x02, 0x00, para, paraId};
                CommandPacket2 newPacket = new CommandPacket2(data, (byte) 0x5A, expectedCmdId);
                this.cmdQueue.offer(newPacket);
                // Stored under tag so handleResponse can find the packet and update its status.
                this.pendingMap.put(this.tag, newPacket);
                return;
            }
            default: {
                byte data[] = {0x00, instruction, 0x02, 0x00, para, paraId};
                // The inner packet carries expectedMagic, the same identifier the direct variant
                // uses as expectedCmdId, before wrapCommand wraps it for relay.
                ChainedPacket relayPacket = wrapCommand(new CommandPacket2(data, (byte) 0x5A, expectedMagic));
                this.cmdQueue.offer(relayPacket);
                this.pendingMap.put(this.tag, relayPacket);
                return;
            }
        }
    }

    @Override
    public final void handleResponse(int cmdId, byte[] data, byte type, int length) {
        LogHelper.logPacket(data, "", new StringBuilder("resp packet: "), this.logger, this.tag);
        CommandPacket2 curPacket = (CommandPacket2) this.pendingMap.get(tag);

        // Both variants accept only responses carrying this identifier; any other cmdId takes the
        // failure branch at the end.
        if(cmdId == 0x0E26){
            // Offsets up to 11 are read below, so anything shorter than 12 bytes fails before
            // those reads.
            if(data.length < 12){
                this.respSuccess = false;
                this.statusCode = -1;
                curPacket.status = SendStatus.NotSend;
                return;
            }
            // The response echoes instruction, para and paraId
            int resp_instruction = data[7];
            int resp_subInstruction = data[10];
            int resp_para = data[11];

            if(resp_instruction != instruction){
                this.respSuccess = false;
                this.statusCode = -1;
                curPacket.status = SendStatus.NotSend;
                return;
            }

            if(resp_subInstruction != para){
                this.respSuccess = false;
                this.statusCode = -1;
                curPacket.status = SendStatus.NotSend;
                return;
            }

            if(resp_para != paraId){
                this.respSuccess = false;
                this.statusCode = -1;
                curPacket.status = SendStatus.NotSend;
                return;
            }

            // The payload length is combined from bytes 9 and 8 by ByteUtil.combineBytes; zero is
            // rejected as an empty payload.
            int dataLen = ByteUtil.combineBytes(data[9], data[8]);
            if(dataLen == 0x0){
                LogHelper.logDetail("data_len = ", dataLen, logger, tag);
                this.respSuccess = false;
                this.statusCode = -1;
                curPacket.status = SendStatus.NotSend;
                return;
            }
            // The payload starts at offset 10, so its length must fit in the bytes from there on:
            // a 16-byte response allows at most 6.
            if(dataLen < 0 || dataLen > data.length - 10){
                LogHelper.logDetail("data_len = ", dataLen, logger, tag);
                this.respSuccess = false;
                this.statusCode = -1;
                curPacket.status = SendStatus.NotSend;
                return;
            }
            curPacket.status = SendStatus.Success;
            this.respSuccess = true;
            this.statusCode = 0x0;
            byte dataArray[] = new byte[dataLen];
            // Because the copy starts at offset 10, the payload's first bytes are the echoed para
            // and, when the length is at least 2, paraId.
            System.arraycopy(data, 10, dataArray, 0x0, dataLen);

            // The relay variant sets hasHeader, so its data is reported as the partner's;
            // otherwise the data is reported as the agent's.
            BudRole role = (hasHeader)? BudRole.PARTNER : BudRole.AGENT;
            config.notifyData(role, paraId, dataArray);
            return;
        }
        else{
            this.respSuccess = false;
            this.statusCode = -1;
            curPacket.status = SendStatus.NotSend;
        }
    }

}
