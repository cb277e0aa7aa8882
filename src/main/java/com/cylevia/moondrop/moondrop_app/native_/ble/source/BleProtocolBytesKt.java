/*
 * Encodes and decodes 16-bit integers in little-endian byte order. Out-of-range input logs a
 * warning. Encoding then returns null and decoding returns 0, so callers must check for these.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import unnamed.EventBus;
import unnamed.Log2;

public final class BleProtocolBytesKt {
   public static final byte[] encodeI16LittleEndian(int value) {
      byte[] result;
      // Accepts -32768 to 32767. For example, -2 becomes {0xFE, 0xFF}: the cast keeps the low
      // byte, and shifting by 8 brings the high byte down.
      if (-32768 <= value ? value < 32768 : false) {
         result = new byte[]{(byte)value, (byte)(value >> 8)};
      } else {
         Log2.w(EventBus.concat(value, "Signed 16-bit value out of range: "));
         result = null;
      }

      return result;
   }

   public static final byte[] encodeU16LittleEndian(int value) {
      byte[] result;
      // Accepts 0 to 65535. For example, 300 becomes {0x2C, 0x01}.
      if (value >= 0 && value < 65536) {
         result = new byte[]{(byte)value, (byte)(value >> 8)};
      } else {
         Log2.w(EventBus.concat(value, "Unsigned 16-bit value out of range: "));
         result = null;
      }

      return result;
   }

   /**
    * Example: {0xFE, 0xFF} reads as 65534 unsigned. Shifting left by 16 and then arithmetic right
    * by 16 gives -2. Too few bytes gives 0.
    */
   public static final int i16LittleEndian(byte[] bytes, int offset) {
      // sign-extend the unsigned 16-bit value
      return u16LittleEndian(bytes, offset) << 16 >> 16;
   }

   public static final int u16LittleEndian(byte[] bytes, int offset) {
      int result;
      if (bytes.length >= offset + 2) {
         result = u8(bytes[offset]) | u8(bytes[offset + 1]) << 8;
      } else {
         Log2.w(EventBus.concat(offset, "Need 2 bytes at offset "));
         result = 0;
      }

      return result;
   }

   /**
    * Masking undoes Java's sign extension, so byte -1 reads as 255.
    */
   public static final int u8(byte value) {
      return value & 255;
   }
}
