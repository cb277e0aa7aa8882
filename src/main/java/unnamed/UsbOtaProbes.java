package unnamed;

/**
 * Starts the read-only USB OTA probe thread.
 */
public abstract class UsbOtaProbes {

   /** Queues the block on the main thread. */
   public static void postOnMain(ResultSupplier block, int flags) {
      new android.os.Handler(android.os.Looper.getMainLooper()).post(block::invoke);
   }

   public static void startReadOnlyProbe(ResultSupplier supplier, int provider) {
      // When flag 8 is set, the thread keeps its default name.
      String var = (provider & 8) != 0 ? null : "AbUsbOtaReadOnlyProbe";
      Thread thread = new ProbeThread(supplier, 1);
      if (var != null) {
         thread.setName(var);
      }
      thread.start();
   }
}
