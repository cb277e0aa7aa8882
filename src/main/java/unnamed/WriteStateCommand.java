/*
 * Builds a command that writes one state value for each entry of STATE_ENTRIES, sent either
 * directly or through a relay wrapper. The constructor sets the command's name and codes by kind.
 * encode() serialises the entries, queues the resulting packet and records it in pending under the
 * command's name.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class WriteStateCommand extends AirohaCommand {
   public final int kind;
   public final int value;

   public WriteStateCommand(final FotaManager fotaManager, final int value, final int kind) {
      super(fotaManager);

      this.kind = kind;
      // Here kind 1 selects the relay naming and reply fields; every other value selects the
      // direct form.
      switch (kind) {
         case 1:
            this.name = "WriteStateRelay";
            this.typeCode = 3329;
            this.flags = 93;
            this.replyCode = 7174;
            this.replyFlags = 93;
            this.requiresReply = true;
            break;
         default:
            this.name = "WriteState";
            this.typeCode = 7174;
            this.flags = 93;
      }
      this.value = value;
   }

   @Override
   public void encode() {
      switch (this.kind) {
         case 0: {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // The entry count takes one byte, because ByteArrayOutputStream.write(int) keeps only
            // the low eight bits, so counts are recorded modulo 256.
            out.write(STATE_ENTRIES.length);

            for(int i = 0; i < STATE_ENTRIES.length; ++i) {
               StateEntry e = STATE_ENTRIES[i];
               out.write(e.id);
               // Every entry gets the same value, cut to 16 bits by the cast: 70000 becomes 4464.
               short s = (short)this.value;

               try {
                  out.write(ByteUtils.toBytes(s));
               } catch (IOException ex) {
                  // On failure encode() returns before queueing, so no packet is sent.
                  ex.printStackTrace();

                  return;
               }
            }

            byte[] contentBytes = out.toByteArray();
            CommandPacket packet = new CommandPacket(contentBytes, (byte)90, 7174);
            this.queue.offer(packet);
            this.pending.put(this.name, packet);

            return;
         }
         default: {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            out.write(STATE_ENTRIES.length);

            for(int i = 0; i < STATE_ENTRIES.length; ++i) {
               StateEntry e1 = STATE_ENTRIES[i];
               out.write(e1.id);
               short s1 = (short)this.value;

               try {
                  out.write(ByteUtils.toBytes(s1));
               } catch (IOException ex) {
                  ex.printStackTrace();

                  return;
               }
            }

            byte[] b = out.toByteArray();
            CommandPacket basePacket = new CommandPacket(b, (byte)90, 7174);
            // In encode(), any kind other than 0 wraps the packet through chain before queueing
            // it.
            RelayCommandPacket cmd = this.chain(basePacket);
            this.queue.offer(cmd);
            this.pending.put(this.name, cmd);
         }
      }
   }
}
