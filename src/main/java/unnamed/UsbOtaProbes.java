package unnamed;

/**
 * Starts the read-only USB OTA probe thread.
 */
public abstract class UsbOtaProbes {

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
