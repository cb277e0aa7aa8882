/*
 * Lazily supplies data-store objects for a DataStoreContext, chosen by kind. Kind 0 returns the
 * storage of the context's lazily held FileDataStore. Every other kind builds a new FileDataStore
 * on the config's canonical file, first claiming that path in a static set so a second store on
 * the same file fails.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public final class LazyDataStore extends Lambda implements ResultSupplier {

  public final int kind;
  public final DataStoreContext context;

  public LazyDataStore(DataStoreContext context, int kind) {
    super(0);
    this.kind = kind;
    this.context = context;
  }

   @Override
   public final Object invoke() {
      try {
         switch (this.kind) {
            case 0:
               return ((FileDataStore)this.context.lazyStore.getValue()).storage;
            default:
               DataStoreConfig config = this.context.config;
               // Canonicalising collapses "." and ".." segments and resolves symbolic links, so
               // two spellings of one file claim the same path.
               File canonicalFile = ((File)config.fileProvider.invoke()).getCanonicalFile();
               // The contains check and the add run under one lock, so two threads racing on the
               // same file cannot both pass.
               synchronized(DataStoreConfig.lock) {
                  String absolutePath = canonicalFile.getAbsolutePath();
                  Set activePaths = DataStoreConfig.activePaths;
                  if (activePaths.contains(absolutePath)) {
                     String message = "There are multiple DataStores active for the same file: " + absolutePath + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).";
                     throw new IllegalStateException(message.toString());
                  }
                  activePaths.add(absolutePath);
               }

               return new FileDataStore(canonicalFile, (DataStoreSerializer)config.serializerProvider.invoke(canonicalFile), new FileStorageScope(canonicalFile, 0));
         }
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Type erasure makes this cast a no-op, so the original IOException propagates unchanged
      // while the signature stays unchecked.
      throw (T) thrown;
   }
}
