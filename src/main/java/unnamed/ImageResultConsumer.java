/*
 * Takes a ProcessingResult and, unless its request was aborted, runs a DispatchTask for it on the
 * owner's appContext used as an Executor. An aborted result gets its image closed instead. Mode 0
 * creates task kind 1, and any other mode creates kind 0.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ImageResultConsumer implements Consumer3 {

   public final int mode;
   public final UsbConnectionManager owner;

   public ImageResultConsumer(UsbConnectionManager owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void accept(Object output) {
      try {
         ProcessingResult result = (ProcessingResult) output;
         switch (this.mode) {
            case 0:
               // Closing the image releases it because no task will take ownership of it.
               if (result.request.tracker.aborted) {
                  result.image.close();
                  return;
               }
               ((Executor) this.owner.appContext).execute(new DispatchTask(this.owner, result, 1));
               return;
            default:
               // This is the same abort check as mode 0, but the skip is also logged.
               if (result.request.tracker.aborted) {
                  Logger3.log("ProcessingNode", "The postview image is closed due to request aborted");
                  result.image.close();
               } else {
                  ((Executor) this.owner.appContext).execute(new DispatchTask(this.owner, result, 0));
               }
         }
      } catch (Throwable thrown) {
         // Any failure, including a ClassCastException from the casts, is rethrown unchanged.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked, so the original Throwable itself is thrown. The return type
      // only lets the caller write throw.
      throw (T) thrown;
   }
}
