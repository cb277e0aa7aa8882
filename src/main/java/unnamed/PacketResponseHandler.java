/*
 * Sends one command and checks its reply: fillCmdQueue queues a packet built from the current
 * moduleId and param and records it in pendingMap under tag, and handleResponse later looks that
 * packet up by tag, sets its f to Success or NotSend, and updates respSuccess and statusCode.
 * fillCmdQueue must run first, because handleResponse uses the pending packet without a null
 * check.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

public final class PacketResponseHandler extends AncCommandHandler {
   public short moduleId;
   public int param;

   public PacketResponseHandler(AdvancedStageQueue queue) {
      super(queue);
   }

   @Override
   public final void fillCmdQueue() {
      byte[] moduleIdBytes = ByteUtils.p(this.moduleId);
      // Only the low 8 bits of param are sent, so param 300 goes out as 44.
      byte[] payload = new byte[]{moduleIdBytes[0], moduleIdBytes[1], (byte)this.param};
      CommandPacket2 packet = new CommandPacket2(payload, (byte)90, this.expectedCmdId);
      this.cmdQueue.offer(packet);
      this.pendingMap.put(this.tag, packet);
   }

   @Override
   public final void handleResponse(int opCode, byte[] packet, byte status, int type) {
      AirohaLogger logger = this.logger;
      String tag = this.tag;
      LogUtils.y(packet, "", new StringBuilder("resp packet: "), logger, tag);
      CommandPacket2 pending = (CommandPacket2)this.pendingMap.get(this.tag);
      // The length check runs before packet[8] is read, so packets shorter than 9 bytes count as
      // failure instead of throwing.
      if (opCode != 2304 || packet.length < 9 || packet[8] != 0) {
         this.respSuccess = false;
         this.statusCode = -1;
         pending.f = SendStatus.NotSend;
      } else {
         short receivedModuleId = ByteUtils.h(packet[7], packet[6]);
         LogUtils.t("module id = ", receivedModuleId, this.logger, this.tag);
         if (receivedModuleId != this.moduleId) {
            this.respSuccess = false;
            this.statusCode = -1;
            pending.f = SendStatus.NotSend;
         } else {
            pending.f = SendStatus.Success;
            this.respSuccess = true;
            this.statusCode = 0;
            // Reached only when byte 8 is 0, so config.d always receives 0 together with the low
            // byte of param.
            this.config.d(packet[8], (byte)this.param);
         }
      }

   }
}
