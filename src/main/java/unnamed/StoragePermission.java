package unnamed;

/** Told when the user grants the app access to storage. */
public final class StoragePermission {
    private StoragePermission() {
    }

    public static void onGranted() {
        // Nothing in the app waits for this grant.
    }
}
