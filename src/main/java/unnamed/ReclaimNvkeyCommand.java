/*
 * Asks a device to reclaim one nvkey. c builds a packet carrying the key, queues it in f and
 * records it in g under the command name a. j later writes the response status onto that recorded
 * packet. The constructor picks the name and codes, plain or relay, from mode, and c and j read
 * mode again to choose their branch.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ReclaimNvkeyCommand extends CommandBase {
    public final int mode;

    @Override
    public final void c() {
        int mode = this.mode;
        Map listeners = this.g;
        ConcurrentLinkedQueue commandQueue = this.f;
        short nvKey = this.nvkeyId;

        // Mode 0 queues the plain packet; every other mode goes through the wrapping branch below.
        switch (mode) {
            case 0: {
                byte[] data = ByteUtils.p(nvKey);
                // Both branches build the packet with the same type byte and command code; only
                // the queueing differs.
                CommandPacket packet = new CommandPacket(null, (byte) 0x5A, 0xA03);
                packet.d(data);
                commandQueue.offer(packet);
                // Recording the packet under a lets j find it again when the response arrives.
                listeners.put(
                    a,
                    packet
                );
                break;
            }
            default: {
                byte[] data = ByteUtils.p(nvKey);
                CommandPacket packet = new CommandPacket(null, (byte) 0x5A, 0xA03);
                packet.d(data);
                // Relay mode wraps the packet before queueing it.
                ChainedPacket wrapper = b(packet);
                commandQueue.offer(wrapper);

                listeners.put(
                    a,
                    wrapper
                );
                break;
            }
        }
    }

    @Override
    public final SendStatus j(byte[] eventData, byte status, int l) {
        // Both branches are identical: log the status, fetch the recorded packet and set its f.
        switch (mode) {
            case 0: {
                LogUtils.t("resp status: ",status, this.c, this.a);
                CommandPacket packet = (CommandPacket) g.get(a);
                SendStatus result;
                // A zero status marks success and clears i. A nonzero status marks the packet as
                // an error.
                if (status == 0) {
                    packet.f = SendStatus.Success;
                    result = SendStatus.Success;
                    i = 0;
                } else {
                    packet.f = SendStatus.Error;
                    result = SendStatus.Error;
                }
                return result;
            }
            default: {
                LogUtils.t("resp status: ",status, this.c, this.a);
                CommandPacket packet = (CommandPacket) g.get(a);
                SendStatus result;
                if (status == 0) {
                    packet.f = SendStatus.Success;
                    result = SendStatus.Success;
                    i = 0;
                } else {
                    packet.f = SendStatus.Error;
                    result = SendStatus.Error;
                }
                return result;
            }
        }
    }

    public ReclaimNvkeyCommand(FotaManager3 dispatcher, short nvkeyId, int mode) {
        super(dispatcher);

        this.mode = mode;
        // Mode 1 selects the relay name and codes and sets w; any other value uses the plain ones.
        switch (mode) {
            case 1: {
                this.a = "ReclaimNvkeyRelay";
                this.j = 0xD01;
                this.k = 0x5D;
                this.x = 0xA03;
                this.y = 0x5B;
                this.w = true;
                break;
            }
            default: {
                this.a = "ReclaimNvkey";
                this.j = 0xA03;
                this.k = 0x5B;
                break;
            }
        }

        // c reads nvkeyId when it builds the payload.
        this.nvkeyId = nvkeyId;
    }

    public final short nvkeyId;
}
