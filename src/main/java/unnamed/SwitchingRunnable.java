/*
 * Runnable that carries a receiver, two arguments and a timestamp, and on run calls one of four
 * targets chosen by kind. The Object fields are cast to the types that kind expects. A mismatched
 * pairing therefore fails with ClassCastException only when run executes, not at construction.
 */
package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.factoryspp.FactorySppClient;
import com.cylevia.moondrop.moondrop_app.native_.handlers.CronetHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.CronetHandler$handleDownload$callback$1;

public final class SwitchingRunnable implements Runnable {

   public final Object receiver;
   public final Object first;
   public final Object second;
   public final long timestamp;
   public final int kind;

   public SwitchingRunnable(long timestamp, Object receiver, int kind, Object first, Object second) {
      this.kind = kind;
      this.receiver = receiver;
      this.first = first;
      this.timestamp = timestamp;
      this.second = second;
   }

   /**
    * Fixes kind at 3, which run handles in its default branch by passing the context, client,
    * message and timestamp to FactorySppClient.process.
    */
   public SwitchingRunnable(UsbContext context, FactorySppClient client, String message, long timestamp) {
      this.kind = 3;
      this.receiver = context;
      this.first = client;
      this.second = message;
      this.timestamp = timestamp;
   }

   @Override
   public void run() {
      switch (this.kind) {
         // Kinds 0 and 1 both deliver to a ResultHandler with the same request and timestamp, and
         // differ only in sending a Response or a Payload.
         case 0:
            ((ResultHandler) this.receiver).onResponse((Request) this.first, this.timestamp, (Response) this.second);
            return;
         case 1:
            ((ResultHandler) this.receiver).onPayload((Request) this.first, this.timestamp, (Payload) this.second);
            return;
         case 2:
            CronetHandler$handleDownload$callback$1.postProgress(((CronetHandler) this.receiver), (String) this.first, this.timestamp, (DownloadCallback) this.second);
            return;
         // Any kind other than 0, 1 or 2 lands here, not only 3.
         default:
            FactorySppClient.process((UsbContext) this.receiver, (FactorySppClient) this.first, (String) this.second, this.timestamp);
      }
   }
}
