/*
 * Holds a copied four-byte header, a copied payload of at most 4096 bytes, and a checksum of that
 * payload from Sha2Hash.digest.
 */
package unnamed;

public final class PayloadBlock {
   public byte[] checksum;
   public byte[] header;
   public int length;
   public byte[] payload;
   public boolean valid;
   public boolean closed;

   public PayloadBlock(byte[] headerBytes, byte[] payloadBytes, int length) {
      // Above 4096 bytes the constructor returns early, leaving the arrays null, length zero and
      // valid false; otherwise headerBytes needs at least 4 bytes and payloadBytes at least
      // length, or arraycopy throws.
      if (length > 4096) {
         return;
      } else {
         this.header = new byte[4];
         this.payload = new byte[length];
         this.length = length;
         this.valid = true;
         this.closed = false;
         System.arraycopy(headerBytes, 0, this.header, 0, 4);
         System.arraycopy(payloadBytes, 0, this.payload, 0, length);
         this.checksum = Sha2Hash.digest(this.payload);
      }
   }
}
