/*
 * Sends one request on the OUT endpoint and then reads each candidate IN endpoint in list order.
 * It returns the first reply that parses as a framed message, either directly or through
 * receiveSpvBulk. The endpoint that produced it is remembered on the transmitter. A failed send,
 * no usable reply, or any exception returns a fresh copy of fallback, so callers never share that
 * array.
 */
package unnamed;

import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

final public class SpvReceiveTask implements Callable {
   public final UsbMessageTransmitter transmitter;
   public final byte[] request;
   public final byte[] fallback;
   public final ArrayList endpoints;
   public final byte[] buffer;
   public final int retryCount;

   public SpvReceiveTask(final UsbMessageTransmitter transmitter, final byte[] request, final byte[] fallback, final ArrayList endpoints, final byte[] buffer, final int retryCount) {
      this.transmitter = transmitter;
      this.request = request;
      this.fallback = fallback;
      this.endpoints = endpoints;
      this.buffer = buffer;
      this.retryCount = retryCount;
   }

   @Override
   public final Object call() {
      UsbMessageTransmitter transmitter = this.transmitter;
      byte[] request = this.request;
      byte[] fallback = this.fallback;
      ArrayList endpoints = this.endpoints;
      byte[] buffer = this.buffer;
      int retryCount = this.retryCount;

      try {
         // A negative bulkTransfer result, within the 500 ms timeout, means the request was not
         // sent, so no endpoint is read.
         if(transmitter.connection.bulkTransfer(transmitter.endpointOut, request, request.length, 500) < 0) {
            return fallback.clone();
         }

         Thread.sleep(10L);

         for(int i = 0; i < endpoints.size(); i++) {
            UsbEndpoint endpoint = (UsbEndpoint)endpoints.get(i);
            // The shared buffer is cleared before every read, so bytes left from an earlier
            // endpoint cannot be parsed as part of this reply.
            Arrays.fill(buffer, (byte)0);
            int received = transmitter.connection.bulkTransfer(endpoint, buffer, buffer.length, 500);
            byte[] message;
            parse: {
               if(received > 0 && received <= buffer.length) {
                  // Look for the 0x4B start byte within the first two bytes
                  int lastStart = Math.min(1, received - 1);
                  int start = 0;
                  while(true) {
                     if(start > lastStart) {
                        start = -1;
                        break;
                     }
                     if((buffer[start] & 255) == 75) {
                        break;
                     }
                     start++;
                  }

                  if(start >= 0) {
                     // At least 4 bytes must remain from the start byte, because byte 3 of the
                     // message is read as its length.
                     if(received - start < 4) {
                        message = null;
                        break parse;
                     }
                     message = Arrays.copyOfRange(buffer, start, received);
                  } else {
                     // Without a start byte, only replies of 3 or more bytes that begin with 1 or
                     // 128 are kept. The prepended 0x4B brings them to at least 4 bytes.
                     if(received < 3) {
                        message = null;
                        break parse;
                     }
                     int first = buffer[0] & 255;
                     if(first != 1 && first != 128) {
                        message = null;
                        break parse;
                     }
                     // Start byte missing: prepend it
                     message = new byte[received + 1];
                     message[0] = 75;
                     System.arraycopy(buffer, 0, message, 1, received);
                  }

                  // The required length is byte 3 plus 4; for example, byte 3 = 10 needs at least
                  // 14 bytes. Longer replies are returned whole.
                  int expectedLength = (message[3] & 255) + 4;
                  if(message.length < expectedLength) {
                     message = null;
                  }
               } else {
                  message = null;
               }
            }

            if(message == null) {
               // When the inline parse fails, receiveSpvBulk gets the same endpoint, buffer and
               // received count to try instead.
               message = transmitter.receiveSpvBulk(endpoint, buffer, received);
            }

            if(message != null) {
               transmitter.spvEndpointIn = endpoint;
               return message;
            }

            // Positive but unusable reads are logged for each endpoint. A failed read is logged
            // only when it happens on the last endpoint. The retry shown is retryCount + 1 out of
            // 3.
            if(received > 0) {
               Log.w("UsbMessageTransmitter", "Invalid SPV receive: requested 64 bytes, received " + received + " from " + UsbMessageTransmitter.describeEndpoint(endpoint) + ", raw=" + UsbMessageTransmitter.bytesToHexLimited(received, buffer) + " (retry " + (retryCount + 1) + "/3)");
            } else if(i == endpoints.size() - 1) {
               Log.w("UsbMessageTransmitter", "SPV receive failed on all endpoints, last result " + received + " from " + UsbMessageTransmitter.describeEndpoint(endpoint) + " (retry " + (retryCount + 1) + "/3)");
            }
         }

         return fallback.clone();
      } catch (Exception e) {
         Log.e("UsbMessageTransmitter", "Error in recvSpvMsg transfer", e);
         return fallback.clone();
      }
   }
}
