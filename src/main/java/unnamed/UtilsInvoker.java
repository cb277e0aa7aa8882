package unnamed;

import com.cylevia.moondrop.moondrop_app.native_.handlers.UtilsHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience wiring for calling UtilsHandler.runDecodeMixAndEncodeTask with preset params.
 */
public final class UtilsInvoker implements ResultSupplier {

   public final String key;
   public final UtilsHandler handler;
   public final List items;
   public final long timestamp;
   public final List extras;
   public final String tag;

   /**
    * Stores the parameters passed on when the task runs.
    */
   public UtilsInvoker(String key, UtilsHandler handler, List items, long timestamp, ArrayList extras, String tag) {
      // The lists are stored by reference, so caller changes made before invoke are seen by the
      // task.
      this.key = key;
      this.handler = handler;
      this.items = items;
      this.timestamp = timestamp;
      this.extras = extras;
      this.tag = tag;
   }

   /**
    * Delegates execution to the static helper with captured arguments.
    */
   @Override
   public Object invoke() {
      List extras = this.extras;
      String tag = this.tag;
      // Runs synchronously on the calling thread and returns the helper's result unchanged.
      return UtilsHandler.runDecodeMixAndEncodeTask(this.key, this.handler, this.items, this.timestamp, extras, tag);
   }
}
