/*
 * Three stages whose entry list is built once from values() and then reused.
 */
package unnamed;

public enum CaptureStage {
   CAMERA,
   SCOPE,
   THREAD;

   private static final CompactList $ENTRIES = EnumEntries.of(values());

   public static CompactList getEntries() {
      return $ENTRIES;
   }
}
