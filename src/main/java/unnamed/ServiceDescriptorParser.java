/*
 * Parses a ByteBuffer into a Segment2 in one of two ways, chosen by type. Type 0 walks a
 * bit-packed section through nested length-prefixed loops with BitReader. It takes an ASCII name
 * from tag-2 descriptors of kind 3 and ASCII text from tag-21 descriptors, and joins the two into
 * one Entry per outer item. Any other type reads the buffer as a single Record made of two
 * strings, two longs and the remaining payload bytes.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public final class ServiceDescriptorParser extends Decoder {
   /**
    * 0 selects section parsing in parse; every other value selects the Record path.
    */
   public final int type;

   public ServiceDescriptorParser(int type) {
      super();
      this.type = type;
   }

   /**
    * Reads fields in a fixed order, two strings and then two longs, and copies whatever lies
    * between the reader's position and limit as the payload, so an exhausted input gives an empty
    * array.
    */
   public static Record readEntry(ExtractorInput input) {
      String first = input.readString();
      String second = input.readString();
      long firstValue = input.readLong();
      long secondValue = input.readLong();
      byte[] payload = Arrays.copyOfRange(input.data, input.position, input.limit);
      return new Record(first, second, firstValue, secondValue, payload);
   }

   @Override
   public final Segment2 parse(Header header, ByteBuffer buffer) {
      switch (type) {
         case 0: {
            byte tableId = buffer.get();
            Segment2 result = null;
            // Only table id 116 is parsed; any other first byte returns null.
            if (tableId == 116) {
               // array() only works on buffers with an accessible backing array.
               byte[] data = buffer.array();
               int limit = buffer.limit();
               BitReader reader = new BitReader(limit, data);
               reader.skipBits(12);
               int sectionLength = reader.readBits(12);
               // The last 4 bytes of the section are kept out of entry parsing, because sectionEnd
               // marks where the outer loop stops.
               int sectionEnd = reader.getBytePosition() + sectionLength - 4;
               reader.skipBits(44);
               reader.skipBytes(reader.readBits(12));
               reader.skipBits(16);
               ArrayList entries = new ArrayList<>();

               while (reader.getBytePosition() < sectionEnd) {
                  reader.skipBits(48);
                  int entryType = reader.readBits(8);
                  reader.skipBits(4);
                  int loopLength = reader.readBits(12);
                  int loopEnd = reader.getBytePosition() + loopLength;
                  String prefix = null;
                  String suffix = null;

                  while (reader.getBytePosition() < loopEnd) {
                     int tag = reader.readBits(8);
                     int length = reader.readBits(8);
                     int end = reader.getBytePosition() + length;
                     if (tag == 2) {
                        int kind = reader.readBits(16);
                        reader.skipBits(8);
                        if (kind == 3) {
                           while (reader.getBytePosition() < end) {
                              int nameLength = reader.readBits(8);
                              Charset charset = StandardCharsets.US_ASCII;
                              byte[] nameBytes = new byte[nameLength];
                              reader.readBytes(nameLength, nameBytes);
                              prefix = new String(nameBytes, charset);
                              int count = reader.readBits(8);
                              for (int i = 0; i < count; i++) {
                                 reader.skipBytes(reader.readBits(8));
                              }
                           }
                        }
                     } else if (tag == 21) {
                        Charset charset = StandardCharsets.US_ASCII;
                        byte[] textBytes = new byte[length];
                        reader.readBytes(length, textBytes);
                        suffix = new String(textBytes, charset);
                     }

                     // Jumping to end after each descriptor skips unknown tags and any bytes a
                     // known tag did not read.
                     reader.setPosition(end * 8);
                  }

                  // In the same way, loopEnd realigns the reader for the next outer item whatever
                  // the inner loop consumed.
                  reader.setPosition(loopEnd * 8);
                  // An entry is kept only when both pieces were found in this item. If a kind-3
                  // descriptor holds several names, the last one is used; for example, "ab" with
                  // "cd" gives "abcd".
                  if (prefix != null && suffix != null) {
                     String combined = prefix.concat(suffix);
                     entries.add(new Entry(entryType, combined));
                  }
               }

               // With no complete entries the method returns null rather than an empty segment.
               if (!entries.isEmpty()) {
                  result = new Segment2(entries);
               }
            }

            return result;
         }
         default: {
            Object empty = ExtractorInput.EMPTY;
            byte[] data = buffer.array();
            int limit = buffer.limit();
            PayloadProvider[] payloads = {readEntry(new ExtractorInput(limit, data))};
            return new Segment2(payloads);
         }
      }
   }
}
