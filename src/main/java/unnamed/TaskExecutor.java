/*
 * Runs DispatchTasks either on an ExecutorService (mode 0) or by posting them to the main thread
 * through a Handler (mode 1).
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public final class TaskExecutor implements TaskDispatcher {
   public final int mode;
   public final Object target;

   public TaskExecutor(final ExecutorService executorService) {
      super();

      this.mode = 0;
      this.target = executorService;
   }

   public TaskExecutor() {
      super();

      this.mode = 1;
      // An asynchronous Handler's messages are not held back by synchronization barriers in the
      // main looper's queue.
      Handler handler = Handler.createAsync(Looper.getMainLooper());
      this.target = handler;
   }

   @Override
   public void dispatch(final DispatchTask task) {
      switch (this.mode) {
         case 0:
            ((ExecutorService)this.target).execute(task);
            return;
         default:
            ((Handler)this.target).post(task);
      }
   }
}
