/*
 * Not a device: where the device stand-ins tell that one of them took a complete firmware image,
 * for whoever plays the phone's user (the start example) to show it.
 */
package standins;

public final class FirmwareTaken {
    /** Hears each complete image a device stand-in takes. */
    public interface Listener {
        void taken(String kind, String address, byte[] image);
    }

    public static volatile Listener listener;

    private FirmwareTaken() {
    }

    static void report(String kind, String address, byte[] image) {
        Listener current = listener;
        if (current != null) {
            current.taken(kind, address, image);
        }
    }
}
